/*
 * Holds an authorization, three texts, two flags, two dates and two numbers from construction.
 * When run, it passes them to the callback's
 * _lambda$onFailure$0$com_zenrelor_ui_trade_TradeViewModel$5 method, so whatever thread or queue
 * runs this Runnable decides when that call happens.
 */
package com.zenrelor.ui.trade;

import com.zenrelor.entities.UserAuthorization;

import java.util.Date;

public final class TradeViewModel5OnFailureTask implements Runnable {
    public final TradeViewModel$5 callback;
    public final UserAuthorization authorization;
    public final Integer secondNumber;
    public final String firstText;
    public final String secondText;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final Date firstDate;
    public final Date secondDate;
    public final String thirdText;
    public final Integer firstNumber;

    /**
     * The constructor takes firstNumber before secondNumber, which comes last, and this order
     * differs from the field declarations. Both are Integer, so swapping them at a call site would
     * still compile.
     */
    public TradeViewModel5OnFailureTask(TradeViewModel$5 callback, UserAuthorization authorization, String firstText, String secondText, boolean firstFlag, boolean secondFlag, Date firstDate, Date secondDate, String thirdText, Integer firstNumber, Integer secondNumber) {
        this.callback = callback;
        this.authorization = authorization;
        this.firstText = firstText;
        this.secondText = secondText;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.firstDate = firstDate;
        this.secondDate = secondDate;
        this.thirdText = thirdText;
        this.firstNumber = firstNumber;
        this.secondNumber = secondNumber;
    }

    @Override
    public final void run() {
        // Arguments are forwarded in constructor order, not field order. The Date fields hold the
        // caller's objects, so changes made to them after construction are seen when this runs.
        this.callback._lambda$onFailure$0$com_zenrelor_ui_trade_TradeViewModel$5(this.authorization, this.firstText, this.secondText, this.firstFlag, this.secondFlag, this.firstDate, this.secondDate, this.thirdText, this.firstNumber, this.secondNumber);
    }
}
