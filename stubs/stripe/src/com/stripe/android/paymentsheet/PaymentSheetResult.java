// Stand-in for the Stripe Android SDK (billing): written from the callers in this app; it answers unpaid.
package com.stripe.android.paymentsheet;

/** How a presented sheet ended. */
public abstract class PaymentSheetResult {
    public static final class Completed extends PaymentSheetResult {
    }

    public static final class Canceled extends PaymentSheetResult {
    }

    public static final class Failed extends PaymentSheetResult {
        private final Throwable error;

        public Failed(Throwable error) {
            this.error = error;
        }

        public Throwable getError() { return error; }
    }
}
