/*
 * Represents one payment of a user's package and works out its display status from the payment
 * day, a supplied current instant, the subscription fields and the payment cycle flags. The
 * constructor stores the raw values, turns the creation string and the payment day into dates,
 * then calls SetStatus. SetStatus is private and runs only from the constructor, so the status is
 * fixed for the NowDateTimeUtc given at construction. SetStatus tries rules for a payment due
 * today, then for one overdue, then for one still ahead, and keeps the first that matches. Any
 * case none of them covers leaves PaymentStatus and PaymentStatusDescription null. Clone builds
 * its copy through the same constructor.
 */
package com.zenrelor.entities;

import com.zenrelor.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserPayment
{
    /**
     * Set only by SetStatus; PaymentStatus stays null when no rule matches.
     */
    public enum PaymentStatusType { Immediate, Today, InProgress, Failed, Delay, Scheduled }

    public Integer Id;
    public String CreationDateString;
    public String PaymentStatusDescription;
    public PaymentStatusType PaymentStatus;
    public String PaymentType;
    public String PaymentDateString;
    public String CodPackage;
    public String PaymentPeriod;
    public Integer ExpertAdvisorLicenseCount;
    public Double Price;
    public Boolean PaymentCycleStarted;
    public Boolean PaymentCycleCompleted;
    public Boolean IsExpired;
    public String SubscriptionId;
    public Boolean SubscriptionToBeCreated;
    public String NextScheduledPaymentPeriod;
    public Double NextScheduledPaymentPrice;
    public List<UserPaymentFeature> Features = new ArrayList<>();
    /**
     * Reference instant for the status; SetStatus reads it with its time of day replaced by
     * 04:00:00.000.
     */
    public Date NowDateTimeUtc;
    public Date CreationDate;
    public Date PaymentDateUtc;

    public Date GetPaymentDateUtc() { return PaymentDateUtc; }

    public UserPayment(Integer id,
                       String creationDateString,
                       String paymentType,
                       String paymentDateString,
                       String codPackage,
                       String paymentPeriod,
                       Integer expertAdvisorLicenseCount,
                       boolean isExpired,
                       double price,
                       boolean paymentCycleStarted,
                       boolean paymentCycleCompleted,
                       String subscriptionId,
                       Boolean subscriptionToBeCreated,
                       Double nextScheduledPaymentPrice,
                       String nextScheduledPaymentPeriod,
                       Date nowDateTimeUtc) throws ParseException
    {
        this.Id = id;
        this.Price = price;
        this.CreationDateString = creationDateString;
        this.NowDateTimeUtc = nowDateTimeUtc;
        this.PaymentType = paymentType;
        this.PaymentDateString = paymentDateString;
        this.CodPackage = codPackage;
        this.PaymentPeriod = paymentPeriod;
        this.ExpertAdvisorLicenseCount = expertAdvisorLicenseCount;
        this.PaymentCycleStarted = paymentCycleStarted;
        this.PaymentCycleCompleted = paymentCycleCompleted;
        this.IsExpired = isExpired;
        this.SubscriptionId = subscriptionId;
        this.SubscriptionToBeCreated = subscriptionToBeCreated;
        this.NextScheduledPaymentPeriod = nextScheduledPaymentPeriod;
        this.NextScheduledPaymentPrice = nextScheduledPaymentPrice;

        // CreationDate is parsed here but not read by SetStatus.
        this.CreationDate = DateUtils.GetDateFromString(creationDateString, "yyyyMMddHHmmss");
        // paymentDateString is a yyyyMMdd day. Appending "040000" turns it into that day at
        // 04:00:00, the same time of day SetStatus gives to now, so the two instants compare by
        // day.
        Date d = DateUtils.GetDateFromString(paymentDateString + "040000", "yyyyMMddHHmmss");

        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Milliseconds are forced to zero to match how now is normalized in SetStatus. A same-day
        // payment and now then compare as exactly equal, which keeps that case out of the past and
        // future branches.
        c.set(Calendar.MILLISECOND,0);
        this.PaymentDateUtc = c.getTime();
        // Must run last, since it reads PaymentDateUtc, NowDateTimeUtc, the subscription fields
        // and the cycle flags set above.
        SetStatus();
    }

    /**
     * Goes through the constructor, so dates are reparsed and the status is recomputed from the
     * stored NowDateTimeUtc rather than copied. Features starts empty in the clone.
     */
    public UserPayment Clone() throws ParseException
    {
        UserPayment clone = new UserPayment(this.Id,
                                            this.CreationDateString,
                                            this.PaymentType,
                                            this.PaymentDateString,
                                            this.CodPackage,
                                            this.PaymentPeriod,
                                            this.ExpertAdvisorLicenseCount,
                                            this.IsExpired,
                                            this.Price,
                                            this.PaymentCycleStarted,
                                            this.PaymentCycleCompleted,
                                            this.SubscriptionId,
                                            this.SubscriptionToBeCreated,
                                            this.NextScheduledPaymentPrice,
                                            this.NextScheduledPaymentPeriod,
                                            this.NowDateTimeUtc);
        return clone;
    }

    private void SetStatus()
    {
        // Guard that lets only the first matching rule assign a status; each later block checks it
        // before doing anything.
        Boolean paymentStatusSetted = false;

        // Calendar.getInstance uses the default time zone, so year, month and day below are read
        // in that zone for both instants.
        Calendar paymentDateUtcCalendar = Calendar.getInstance();
        paymentDateUtcCalendar.setTime(this.PaymentDateUtc);
        
        Calendar nowDateTimeUtcCalendar = Calendar.getInstance();
        nowDateTimeUtcCalendar.setTime(this.NowDateTimeUtc);
        // Moving now to 04:00:00.000 of its own day makes the compareTo tests below compare days
        // only. A now at 23:30 on the day after the payment becomes 04:00 that day and is greater.
        // A now at 01:00 on the payment day becomes 04:00 and is equal.
        nowDateTimeUtcCalendar.set(Calendar.HOUR_OF_DAY,4);
        nowDateTimeUtcCalendar.set(Calendar.MINUTE,0);
        nowDateTimeUtcCalendar.set(Calendar.SECOND, 0);
        nowDateTimeUtcCalendar.set(Calendar.MILLISECOND,0);

        // Payment status = Immediate or Today
        // (Now is equal to payment date)
        if (((nowDateTimeUtcCalendar.get(Calendar.YEAR) == paymentDateUtcCalendar.get(Calendar.YEAR)) && (nowDateTimeUtcCalendar.get(Calendar.MONTH) == paymentDateUtcCalendar.get(Calendar.MONTH)) && (nowDateTimeUtcCalendar.get(Calendar.DATE) == paymentDateUtcCalendar.get(Calendar.DATE))))
        {
            // Same day, with no subscription id and none to be created, means a manual payment due
            // now.
            if (this.SubscriptionId == null && !this.SubscriptionToBeCreated)
            {
                this.PaymentStatus = PaymentStatusType.Immediate;
                this.PaymentStatusDescription = "PAGAMENTO DA ESEGUIRE";
                paymentStatusSetted = true;
            }
            if (!paymentStatusSetted) // Second condition
            {
                // A subscription exists, so the two cycle flags pick Today (neither set),
                // InProgress (started only) or Failed (both set). Started false with completed
                // true matches none of these. Because the dates are equal, the later branches skip
                // it too, so the status stays null; the same happens on the payment day whenever
                // SubscriptionToBeCreated is true.
                if (this.SubscriptionId != null && !SubscriptionToBeCreated)
                {
                    if (!paymentStatusSetted) // Third condition
                    {
                        if (!this.PaymentCycleStarted && !this.PaymentCycleCompleted)
                        {
                            this.PaymentStatus = PaymentStatusType.Today;
                            this.PaymentStatusDescription = "PAGAMENTO AUTOMATICO IN CORSO";
                            paymentStatusSetted = true;
                        }
                    }

                    // Fourth condition
                    // Payment status = inProgress
                    // (Payment cycle started and not completed)
                    if (!paymentStatusSetted) {
                        if (this.PaymentCycleStarted && !this.PaymentCycleCompleted) {
                            this.PaymentStatus = PaymentStatusType.InProgress;
                            this.PaymentStatusDescription = "PAGAMENTO AUTOMATICO IN CORSO";
                            paymentStatusSetted = true;
                        }
                    }

                    // Fifth condition
                    // Payment status = failed
                    // (Payment cycle started and completed)
                    if (!paymentStatusSetted) {
                        if (this.PaymentCycleStarted && this.PaymentCycleCompleted) {
                            this.PaymentStatus = PaymentStatusType.Failed;
                            this.PaymentStatusDescription = "PAGAMENTO AUTOMATICO FALLITO";
                            paymentStatusSetted = true;
                        }
                    }
                }
            }
        }

        // Sixth condition
        // Payment status = delay
        // (Now is after payment date and subscription exists)
        if (!paymentStatusSetted)
        {
            // Overdue rules apply only when a subscription id exists; an overdue payment without
            // one gets no status.
            if ((nowDateTimeUtcCalendar.getTime().compareTo(paymentDateUtcCalendar.getTime()) > 0))
            {
                if (!paymentStatusSetted)
                {
                    if (this.SubscriptionId != null)
                    {
                        if (!paymentStatusSetted) // Seventh condition
                        {
                            // Payment status = delay
                            // (Payment not performed)
                            if (!this.PaymentCycleStarted && !this.PaymentCycleCompleted)
                            {
                                // Overdue, with a subscription whose cycle never started.
                                this.PaymentStatus = PaymentStatusType.Delay;
                                this.PaymentStatusDescription = "PAGAMENTO AUTOMATICO IN CORSO";
                                paymentStatusSetted = true;
                            }

                            // Payment status = inProgress
                            // (Payment cycle started and not completed)
                            if (!paymentStatusSetted) {
                                if (this.PaymentCycleStarted && !this.PaymentCycleCompleted) {
                                    this.PaymentStatus = PaymentStatusType.InProgress;
                                    this.PaymentStatusDescription = "PAGAMENTO AUTOMATICO IN CORSO";
                                    paymentStatusSetted = true;
                                }
                            }

                            // Payment status = failed
                            // (Payment cycle started and completed)
                            if (!paymentStatusSetted) {
                                if (this.PaymentCycleStarted && this.PaymentCycleCompleted) {
                                    this.PaymentStatus = PaymentStatusType.Failed;
                                    this.PaymentStatusDescription = "PAGAMENTO AUTOMATICO FALLITO";
                                    paymentStatusSetted = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // 8th condition
        // Payment status = scheduled
        // (Now is before payment date and subscription started or sheduled)
        if (!paymentStatusSetted)
        {
            // The payment day is later than today.
            if ((nowDateTimeUtcCalendar.getTime().compareTo(paymentDateUtcCalendar.getTime()) < 0))
            {
                if (!paymentStatusSetted)
                {
                    // Equivalent to having a subscription id or, failing that,
                    // SubscriptionToBeCreated being true.
                    if (this.SubscriptionId != null || (this.SubscriptionId == null && this.SubscriptionToBeCreated))
                    {
                        if (!paymentStatusSetted) // 9th condition
                        {
                            // Payment status = scheduled
                            // (Payment cycle not started)
                            if (!this.PaymentCycleStarted && !this.PaymentCycleCompleted)
                            {
                                // Scheduled needs both cycle flags false; a future payment with a
                                // started cycle keeps a null status.
                                this.PaymentStatus = PaymentStatusType.Scheduled;
                                this.PaymentStatusDescription = "PAGAMENTO AUTOMATICO PROGRAMMATO";
                            }
                        }
                    }
                }
            }
        }
    }
}
