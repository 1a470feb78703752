/*
 * Adapts PaymentViewModel.AddPaymentFeature to a Consumer<Feature> so it can be passed to forEach
 * or similar calls over features. The six context values are fixed when the object is built, and
 * each accepted feature is forwarded with them.
 */
package com.zenrelor.ui.payment;

import com.zenrelor.entities.Feature;
import com.zenrelor.entities.UserPayment;
import com.zenrelor.entities.UserPaymentFeature;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Holds six values and passes them, together with each accepted feature, to
 * PaymentViewModel.AddPaymentFeature.
 */
public final class CreateUserPaymentsConsumer implements Consumer<Feature> {
    public final Integer userId;
    public final Date nowDateTimeUtc;
    public final Date scheduledPaymentDate;
    public final Optional<UserPayment> scheduledPayment;
    /**
     * Both lists are stored as references, not copied, so every accept call sees the same list
     * instances the caller holds.
     */
    public final List<UserPaymentFeature> featuresToAnticipate;
    public final List<Feature> paymentFeatures;

    public CreateUserPaymentsConsumer(Integer userId, Date nowDateTimeUtc, Date scheduledPaymentDate, Optional<UserPayment> scheduledPayment, List<UserPaymentFeature> featuresToAnticipate, List<Feature> paymentFeatures) {
        this.userId = userId;
        this.nowDateTimeUtc = nowDateTimeUtc;
        this.scheduledPaymentDate = scheduledPaymentDate;
        this.scheduledPayment = scheduledPayment;
        this.featuresToAnticipate = featuresToAnticipate;
        this.paymentFeatures = paymentFeatures;
    }

    public final void accept(Feature feature) {
        PaymentViewModel.AddPaymentFeature(this.userId, this.nowDateTimeUtc, this.scheduledPaymentDate, this.scheduledPayment, this.featuresToAnticipate, this.paymentFeatures, feature);
    }
}
