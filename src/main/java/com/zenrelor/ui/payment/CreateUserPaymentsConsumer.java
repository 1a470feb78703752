package com.zenrelor.ui.payment;

import com.zenrelor.entities.Feature;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Holds six values and passes them, together with each accepted item, to
 * PaymentViewModel._lambda$CreateUserPayments$12.
 */
public final class CreateUserPaymentsConsumer implements Consumer {
    public final Integer number;
    public final Date firstDate;
    public final Date secondDate;
    public final Optional optional;
    public final List firstList;
    public final List secondList;

    public CreateUserPaymentsConsumer(Integer num, Date date, Date date2, Optional optional, List list, List list2) {
        this.number = num;
        this.firstDate = date;
        this.secondDate = date2;
        this.optional = optional;
        this.firstList = list;
        this.secondList = list2;
    }

    /**
     * The raw Consumer accepts any object, but the cast means only Feature items are valid.
     */
    public final void accept(Object obj) {
        PaymentViewModel._lambda$CreateUserPayments$12(this.number, this.firstDate, this.secondDate, this.optional, this.firstList, this.secondList, (Feature) obj);
    }
}
