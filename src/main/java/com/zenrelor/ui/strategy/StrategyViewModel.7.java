package com.zenrelor.ui.strategy;

import androidx.lifecycle.MutableLiveData;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

/**
 * Setters that send strategy settings for the selected trading account to the server, retry
 * failed requests, and publish the resulting state to live data.
 */
public class StrategyViewModel extends Route66ViewModel {

    /**
     * Holds the trading accounts. Every setter needs one of them to have IsSelected set.
     */
    private UserAuthorization Authorization;

    /**
     * These hold the last state the server confirmed, and are set only from a server response.
     */
    public MutableLiveData<Boolean> AutomaticSuggestionForManualSignals = new MutableLiveData<>();
    public MutableLiveData<Boolean> AutomaticMinProfitPartialClose = new MutableLiveData<>();
    public MutableLiveData<Integer> MinProfitPartialClosePercentage = new MutableLiveData<>();

    public void SetAutomaticSuggestionForManualSignalsSetting(boolean isEnabled, Integer retryNumber,
                                                              Integer errorRetryNumber) {
        // Both counters go to CheckRetryNumberAndManageMessages. When it returns false the chain
        // ends here and no request is sent.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryNumber))
            return;

        RequestParams params = new RequestParams();
        // get() throws NoSuchElementException when no account has IsSelected set, before anything
        // is sent. Only the first selected account is used.
        TradingAccount selectedTradingAccount =
                Authorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();
        params.put("brokerName", selectedTradingAccount.BrokerName);
        params.put("accountNumber", selectedTradingAccount.AccountNumber);
        // The flag is sent as 1 or 0, not as a boolean.
        params.put("isEnabled", isEnabled == true ? 1 : 0);

        HttpUtils.post("SetAutomaticSuggestionForManualSignalsByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {

                // Unauthorized responses are handed to MainActivity and end the chain with no
                // retry and no log.
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                // Retries run only while the app is in the foreground. In the background the
                // failure is logged once as ERROR and the setting is not resent.
                if (MainActivity.AppIsForegroundRunning) {
                    // Transport failures lower retryNumber but pass errorRetryNumber on unchanged.
                    // Only invalid or unprocessable bodies raise it. The first retry always starts
                    // at RetryCount. Each retry waits 2000 ms on RetryThreadHandler and resends
                    // the same isEnabled.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAutomaticSuggestionForManualSignalsSetting(isEnabled,
                            retryNumber == null ? HttpUtils.RetryCount : retryNumber-1, errorRetryNumber),
                            2000L);
                    // This holds for the first call (null) and for the first retry (retryNumber
                    // equal to RetryCount). So at most two transport failures per chain are
                    // logged, and later ones retry without a log.
                    if(retryNumber == null ||
                            (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String message = "SetAutomaticSuggestionForManualSignalsByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message,
                                null, stackTrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String message = "SetAutomaticSuggestionForManualSignalsByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message,
                            null, stackTrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // response will be string.
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    // A body that fails IsValidResponse counts as an error retry: errorRetryNumber
                    // goes from null to 1, then rises by one on each retry. In the background such
                    // a body is dropped with no log.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAutomaticSuggestionForManualSignalsSetting(isEnabled,
                                retryNumber == null ? HttpUtils.RetryCount : retryNumber-1,
                                errorRetryNumber == null ? 1 : errorRetryNumber+1),
                                2000L);

                        // Only the first invalid body in a chain is logged.
                        if(errorRetryNumber == null || errorRetryNumber == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + "NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    return;
                }

                try {
                    // Live data changes only for these two exact bodies. Any other valid body
                    // leaves it as it was but still marks the network OK below. postValue is used
                    // because it may be called from any thread.
                    if (response.equals("ENABLED")) {
                        try { AutomaticSuggestionForManualSignals.postValue(true); } catch (Exception o) {}
                    }
                    else if (response.equals("NOT ENABLED")) {
                        try { AutomaticSuggestionForManualSignals.postValue(false); } catch (Exception o) {}
                    }
                } catch (Exception o) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), o);
                    String message = o.getMessage();
                    String parameters = null;
                    try { parameters = "{ \"responseBody\": \"" + response + "\" }"; } catch (Exception i) {}
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, parameters,
                            stackTrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAutomaticSuggestionForManualSignalsSetting(isEnabled,
                                retryNumber == null ? HttpUtils.RetryCount : retryNumber-1,
                                errorRetryNumber == null ? 1 : errorRetryNumber+1),
                                2000L);
                    }

                    return;
                }

                // Reached only after a valid body was handled without an exception.
                MainActivity.SetNetworkOk();
                // retryNumber counts down from RetryCount, so RetryCount minus it is the number of
                // earlier retries, with null counted as zero. Say RetryCount is 3: the first call
                // passes null (0), the first retry 3 (0) and the second retry 2 (1). A success is
                // logged here only from the second retry on.
                if((HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " +
                            "SetAutomaticSuggestionForManualSignalsByAccountNumber",
                            null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                            getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

        }, 15000);

    }

    /**
     * Follows the same request, retry and logging rules as
     * SetAutomaticSuggestionForManualSignalsSetting. It calls
     * SetAutomaticMinProfitPartialCloseByAccountNumber and publishes the answer to
     * AutomaticMinProfitPartialClose.
     */
    public void SetAutomaticMinProfitPartialCloseSetting(boolean isEnabled, Integer retryNumber,
                                                         Integer errorRetryNumber) {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryNumber)) return;

        RequestParams params = new RequestParams();
        // Throws when no account is selected, before the request is sent.
        TradingAccount selectedTradingAccount =
                Authorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();
        params.put("brokerName", selectedTradingAccount.BrokerName);
        params.put("accountNumber", selectedTradingAccount.AccountNumber);
        params.put("isEnabled", isEnabled == true ? 1 : 0);

        HttpUtils.post("SetAutomaticMinProfitPartialCloseByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {

                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning) {
                    // As above, a transport failure lowers only retryNumber and keeps
                    // errorRetryNumber.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAutomaticMinProfitPartialCloseSetting(isEnabled,
                            retryNumber == null ? HttpUtils.RetryCount : retryNumber-1, errorRetryNumber),
                            2000L);
                    // Logs only the failures of the first call and of the first retry.
                    if(retryNumber == null ||
                            (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String message = "SetAutomaticMinProfitPartialCloseByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message,
                                null, stackTrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String message = "SetAutomaticMinProfitPartialCloseByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message,
                            null, stackTrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // response will be string.
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    // An invalid body raises errorRetryNumber. In the background it is dropped
                    // without a log.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAutomaticMinProfitPartialCloseSetting(isEnabled,
                                retryNumber == null ? HttpUtils.RetryCount : retryNumber-1,
                                errorRetryNumber == null ? 1 : errorRetryNumber+1),
                                2000L);

                        if(errorRetryNumber == null || errorRetryNumber == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + "NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    return;
                }

                try {
                    // Only "ENABLED" or "NOT ENABLED" changes AutomaticMinProfitPartialClose.
                    // Other valid bodies leave it unchanged.
                    if (response.equals("ENABLED")) {
                        try { AutomaticMinProfitPartialClose.postValue(true); } catch (Exception o) {}
                    }
                    else if (response.equals("NOT ENABLED")) {
                        try { AutomaticMinProfitPartialClose.postValue(false); } catch (Exception o) {}
                    }
                } catch (Exception o) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), o);
                    String message = o.getMessage();
                    String parameters = null;
                    try { parameters = "{ \"responseBody\": \"" + response + "\" }"; } catch (Exception i) {}
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, parameters,
                            stackTrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAutomaticMinProfitPartialCloseSetting(isEnabled,
                                retryNumber == null ? HttpUtils.RetryCount : retryNumber-1,
                                errorRetryNumber == null ? 1 : errorRetryNumber+1),
                                2000L);
                    }

                    return;
                }

                MainActivity.SetNetworkOk();
                // As in the first setter, a success on the first retry is not logged, because
                // retryNumber then equals RetryCount.
                if((HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " +
                            "SetAutomaticMinProfitPartialCloseByAccountNumber",
                            null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                            getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);

    }

    /**
     * Sends a percentage instead of a flag. The server answers "OK" when it accepts it.
     */
    public void SetMinProfitPartialClosePercentageSetting(Integer percentage, Integer retryNumber,
                                                          Integer errorRetryNumber) {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryNumber)) return;

        RequestParams params = new RequestParams();
        TradingAccount selectedTradingAccount =
                Authorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();
        params.put("brokerName", selectedTradingAccount.BrokerName);
        params.put("accountNumber", selectedTradingAccount.AccountNumber);
        // A null percentage throws NullPointerException here, before any request is made.
        params.put("percentage", percentage.toString());

        HttpUtils.post("SetMinProfitPartialClosePercentageByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {

                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning) {
                    // Each retry resends the same percentage after 2000 ms. Only retryNumber is
                    // lowered.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMinProfitPartialClosePercentageSetting(percentage,
                            retryNumber == null ? HttpUtils.RetryCount : retryNumber-1, errorRetryNumber),
                            2000L);
                    // Logs only the failures of the first call and of the first retry.
                    if(retryNumber == null ||
                            (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String message = "SetMinProfitPartialClosePercentageByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message,
                                null, stackTrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String message = "SetMinProfitPartialClosePercentageByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message,
                            null, stackTrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // response will be string.
                if(!HttpUtils.IsValidResponse(response.toString()))
                {
                    // An invalid body raises errorRetryNumber. In the background it is dropped
                    // without a log.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMinProfitPartialClosePercentageSetting(percentage,
                                retryNumber == null ? HttpUtils.RetryCount : retryNumber-1,
                                errorRetryNumber == null ? 1 : errorRetryNumber+1),
                                2000L);

                        if(errorRetryNumber == null || errorRetryNumber == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + "NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                // Handling response from API.
                try { if (response.equals("OK")) {
                    try { MinProfitPartialClosePercentage.postValue(percentage); } catch (Exception o) {}
                } else {
                    try { MinProfitPartialClosePercentage.postValue(MinProfitPartialClosePercentage.getValue()); } catch (Exception o) {}
                }} catch (Exception o) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), o);
                    String message = o.getMessage();
                    String parameters = null;
                    try { parameters = "{ \"responseBody\": \"" + response + "\" }"; } catch (Exception i) {}
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, parameters,
                            stackTrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMinProfitPartialClosePercentageSetting(percentage,
                                retryNumber == null ? HttpUtils.RetryCount : retryNumber-1,
                                errorRetryNumber == null ? 1 : errorRetryNumber+1),
                                2000L);
                    }

                    return;
                }

                // Reached only after a valid body was handled without an exception.
                MainActivity.SetNetworkOk();
                if((HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " +
                            "SetMinProfitPartialClosePercentageByAccountNumber",
                            null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                            getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

        }, 15000);
    }
}
