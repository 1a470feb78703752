package com.zenrelor;

public final class BuildConfig
{
    // The beta build makes every feature free: this build is not the beta.
    public static final Boolean BETA_VERSION = false;
}
