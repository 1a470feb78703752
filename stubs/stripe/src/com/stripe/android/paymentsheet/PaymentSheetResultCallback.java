// Stand-in for the Stripe Android SDK (billing): written from the callers in this app; it answers unpaid.
package com.stripe.android.paymentsheet;

public interface PaymentSheetResultCallback {
    void onPaymentSheetResult(PaymentSheetResult paymentSheetResult);
}
