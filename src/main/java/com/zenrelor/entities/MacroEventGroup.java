/*
 * Keyed by country code; the constructor sets only CountryCode and leaves the value id and the
 * ImageView null until assigned.
 */
package com.zenrelor.entities;

import android.widget.ImageView;

public class MacroEventGroup {
    public String CountryCode;
    public Integer CalendarCountryEventValueId;
    public ImageView CountryFlagImageView;

    public MacroEventGroup(String countryCode) {
        this.CountryCode = countryCode;
    }
}
