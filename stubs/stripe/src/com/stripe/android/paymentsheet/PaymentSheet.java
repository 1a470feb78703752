// Stand-in for the Stripe Android SDK (billing): written from the callers in this app; it answers unpaid.
package com.stripe.android.paymentsheet;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/**
 * The sheet where a user would enter a card. There is no Stripe here: a presented sheet is
 * answered by {@link #answer}, which by default is the user closing it (Canceled, no card saved).
 */
public class PaymentSheet {
    /** Answers a presented sheet; runs on a background thread. */
    public interface Answer {
        PaymentSheetResult answer(String setupIntentClientSecret);
    }

    /** ONLY test code may replace this (e.g. to save a card with the backend stand-in and answer Completed). */
    public static volatile Answer answer = setupIntentClientSecret -> new PaymentSheetResult.Canceled();

    private final PaymentSheetResultCallback callback;

    public PaymentSheet(Fragment fragment, PaymentSheetResultCallback callback) {
        this.callback = callback;
    }

    /** The result reaches the callback on the main looper. */
    public void presentWithSetupIntent(String setupIntentClientSecret, Configuration configuration) {
        Answer current = answer;
        new Thread(() -> {
            PaymentSheetResult result;
            try {
                result = current.answer(setupIntentClientSecret);
            } catch (RuntimeException e) {
                result = new PaymentSheetResult.Failed(e);
            }
            PaymentSheetResult finalResult = result;
            new Handler(Looper.getMainLooper()).post(() -> callback.onPaymentSheetResult(finalResult));
        }, "PaymentSheet").start();
    }

    public static class CustomerConfiguration {
        private final String id;
        private final String ephemeralKeySecret;

        public CustomerConfiguration(String id, String ephemeralKeySecret) {
            this.id = id;
            this.ephemeralKeySecret = ephemeralKeySecret;
        }
    }

    public static class Configuration {
        private final String merchantDisplayName;
        private final CustomerConfiguration customer;
        private final boolean allowsDelayedPaymentMethods;

        private Configuration(Builder builder) {
            merchantDisplayName = builder.merchantDisplayName;
            customer = builder.customer;
            allowsDelayedPaymentMethods = builder.allowsDelayedPaymentMethods;
        }

        public static class Builder {
            private final String merchantDisplayName;
            private CustomerConfiguration customer;
            private boolean allowsDelayedPaymentMethods;

            public Builder(String merchantDisplayName) {
                this.merchantDisplayName = merchantDisplayName;
            }

            public Builder customer(CustomerConfiguration customer) {
                this.customer = customer;
                return this;
            }

            public Builder allowsDelayedPaymentMethods(boolean allowsDelayedPaymentMethods) {
                this.allowsDelayedPaymentMethods = allowsDelayedPaymentMethods;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
