// Stand-in for the Stripe Android SDK (billing): written from the callers in this app; it answers unpaid.
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {
    /** The stand-in calls no Stripe service, so the publishable key is not used. */
    public static void init(Context context, String publishableKey) {
    }
}
