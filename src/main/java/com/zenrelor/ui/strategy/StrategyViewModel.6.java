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
 * Pushes three per-account settings to the server. Each setting has a LiveData that mirrors the
 * server's answer. All three setters share one retry flow: a 2000 ms delay on a retry thread, with
 * a retryCount and an errorRetryCounter carried between attempts.
 */
public class StrategyViewModel extends Route66ViewModel{

    private UserAuthorization Authorization;

    /**
     * These values change only when the server replies "ENABLED" or "NOT ENABLED". The isEnabled
     * value that was sent is never written here, so observers see confirmed state only.
     */
    public MutableLiveData<Boolean> IsTradingEnabled = new MutableLiveData<Boolean>();
    public MutableLiveData<Boolean> IsAutomaticStopLossEnabled = new MutableLiveData<Boolean>();
    public MutableLiveData<Boolean> AutomaticSuggestionForAutomatedSignals = new MutableLiveData<Boolean>();


    /**
     * Callers pass null for both counters on the first attempt. Retries pass HttpUtils.RetryCount
     * and then decrement it, so with RetryCount 3 the attempts get null, 3, 2, 1, and so on.
     */
    public void SetTradingEnabledSetting(boolean isEnabled, Integer retryCount, Integer errorRetryCounter)
    {
        // The retry loop stops here when this check returns false. It also stops on a handled
        // response, an unauthorized status, or the app leaving the foreground.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryCounter)){
            return;
        }

        RequestParams params = new RequestParams();
        // At least one account must have IsSelected set, or get() throws NoSuchElementException
        // before any request is sent. If several are selected, the first in list order is used.
        TradingAccount selectedAccount = this.Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
        params.put("brokerName", selectedAccount.BrokerName);
        params.put("accountNumber", selectedAccount.AccountNumber);
        // The server receives the flag as 1 or 0, not as true or false.
        params.put("isEnabled", isEnabled ? 1 : 0);
        HttpUtils.post("SetTradingEnabledByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (!HttpUtils.IsValidResponse(responseBody.toString())){

                    // Retries are scheduled only while the app is in the foreground. In the
                    // background, an invalid body is dropped with no retry and no log.
                    if (MainActivity.AppIsForegroundRunning) {

                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // An invalid body counts against both counters: retryCount goes down
                            // by one and errorRetryCounter goes up by one.
                            SetTradingEnabledSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter == null ? 1 : errorRetryCounter + 1);
                        }, 2000);

                        // This logs only when the first invalid-response retry is scheduled, so a
                        // run of bad bodies produces a single INFO entry.
                        if (errorRetryCounter == null || errorRetryCounter == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                try{

                    // Any other valid body leaves the LiveData unchanged but still counts as
                    // success below.
                    if (responseBody.equals("ENABLED")){

                        // Exceptions from postValue are swallowed here and never reach the outer
                        // catch.
                        try {
                            // postValue is used because LiveData accepts it from any thread. The
                            // value reaches observers later, on the main thread.
                            IsTradingEnabled.postValue(true);
                        } catch (Exception exc){}

                    }

                    if (responseBody.equals("NOT ENABLED")){
                        try {
                            IsTradingEnabled.postValue(false);
                        } catch (Exception exc){}
                    }

                } catch (Exception exc){

                    String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exc);
                    String logMessage = exc.getMessage();
                    String logException = null;
                    try {
                        // The body is wrapped as-is in a JSON-like string for the log. Quotes
                        // inside it are not escaped.
                        logException = "{ \"responseBody\": \"" + responseBody + "\" }";
                    } catch (Exception exc2){}
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, logMessage, logException, logStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // An exception in handling is retried like an invalid body: retryCount
                            // is decremented and errorRetryCounter is incremented.
                            SetTradingEnabledSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter == null ? 1 : errorRetryCounter + 1);
                        }, 2000);
                    }

                    return;
                }

                // This is reached only for a valid body that did not throw.
                MainActivity.SetNetworkOk();

                // This is true only once retryCount is below RetryCount. With RetryCount 3, a
                // success on the attempt given 2 logs, but a success on the first retry (given 3)
                // does not.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    String successStackTrace = LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace());
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetTradingEnabledByAccountNumber", null, successStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An unauthorized status ends the flow with no retry and no log. Handling is left
                // to MainActivity.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed( () -> {
                        // A transport failure keeps errorRetryCounter unchanged and decrements
                        // only retryCount. This keeps network errors separate from bad-body
                        // errors.
                        SetTradingEnabledSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter);
                    } , 2000);

                    // The difference is 0 for the original call (null) and for the first retry
                    // (RetryCount). Only those two attempts log "RETRY DUE TO".
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessageString = "SetTradingEnabledByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessageString, null, stackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // In the background a failure is not retried and is logged as ERROR instead.
                    String stackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                    String exceptionMessageString = "SetTradingEnabledByAccountNumber" + " - " + throwable.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessageString, null, stackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Same flow as SetTradingEnabledSetting, applied to SetAutomaticStopLossEnabledByAccountNumber
     * and IsAutomaticStopLossEnabled.
     */
    public void SetAutomaticStopLossEnabledSetting(boolean isEnabled, Integer retryCount, Integer errorRetryCounter)
    {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryCounter)){
            return;
        }

        RequestParams params = new RequestParams();
        // Throws NoSuchElementException if no account is selected.
        TradingAccount selectedAccount = this.Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
        params.put("brokerName", selectedAccount.BrokerName);
        params.put("accountNumber", selectedAccount.AccountNumber);
        params.put("isEnabled", isEnabled ? 1 : 0);
        HttpUtils.post("SetAutomaticStopLossEnabledByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (!HttpUtils.IsValidResponse(responseBody.toString())){

                    if (MainActivity.AppIsForegroundRunning) {

                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetAutomaticStopLossEnabledSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter == null ? 1 : errorRetryCounter + 1);
                        }, 2000);

                        if (errorRetryCounter == null || errorRetryCounter == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                try{
                    // Bodies other than these two leave IsAutomaticStopLossEnabled unchanged.
                    if (responseBody.equals("ENABLED")){
                        try {
                            IsAutomaticStopLossEnabled.postValue(true);
                        } catch (Exception exc){}
                    }

                    if (responseBody.equals("NOT ENABLED")){
                        try {
                            IsAutomaticStopLossEnabled.postValue(false);
                        } catch (Exception exc){}
                    }

                } catch (Exception exc){

                    String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exc);
                    String logMessage = exc.getMessage();
                    String logException = null;
                    try {
                        logException = "{ \"responseBody\": \"" + responseBody + "\" }";
                    } catch (Exception exc2){}
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, logMessage, logException, logStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetAutomaticStopLossEnabledSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter == null ? 1 : errorRetryCounter + 1);
                        }, 2000);
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    String successStackTrace = LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace());
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetAutomaticStopLossEnabledByAccountNumber", null, successStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed( () -> {
                        // errorRetryCounter passes through unchanged on transport failures.
                        SetAutomaticStopLossEnabledSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter);
                    } , 2000);

                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessageString = "SetAutomaticStopLossEnabledByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessageString, null, stackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String stackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                    String exceptionMessageString = "SetAutomaticStopLossEnabledByAccountNumber" + " - " + throwable.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessageString, null, stackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Same flow as SetTradingEnabledSetting, applied to
     * SetAutomaticSuggestionForAutomatedSignalsByAccountNumber and
     * AutomaticSuggestionForAutomatedSignals.
     */
    public void SetAutomaticSuggestionForAutomatedSignalsSetting(boolean isEnabled, Integer retryCount, Integer errorRetryCounter)
    {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryCounter)){
            return;
        }

        RequestParams params = new RequestParams();
        // Throws NoSuchElementException if no account is selected.
        TradingAccount selectedAccount = this.Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
        params.put("brokerName", selectedAccount.BrokerName);
        params.put("accountNumber", selectedAccount.AccountNumber);
        params.put("isEnabled", isEnabled ? 1 : 0);
        HttpUtils.post("SetAutomaticSuggestionForAutomatedSignalsByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (!HttpUtils.IsValidResponse(responseBody.toString())){

                    if (MainActivity.AppIsForegroundRunning) {

                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetAutomaticSuggestionForAutomatedSignalsSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter == null ? 1 : errorRetryCounter + 1);
                        }, 2000);

                        if (errorRetryCounter == null || errorRetryCounter == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                try{
                    // Bodies other than these two leave AutomaticSuggestionForAutomatedSignals
                    // unchanged.
                    if (responseBody.equals("ENABLED")){
                        try {
                            AutomaticSuggestionForAutomatedSignals.postValue(true);
                        } catch (Exception exc){}
                    }

                    if (responseBody.equals("NOT ENABLED")){
                        try {
                            AutomaticSuggestionForAutomatedSignals.postValue(false);
                        } catch (Exception exc){}
                    }

                } catch (Exception exc){

                    String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exc);
                    String logMessage = exc.getMessage();
                    String logException = null;
                    try {
                        logException = "{ \"responseBody\": \"" + responseBody + "\" }";
                    } catch (Exception exc2){}
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, logMessage, logException, logStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetAutomaticSuggestionForAutomatedSignalsSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter == null ? 1 : errorRetryCounter + 1);
                        }, 2000);
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    String successStackTrace = LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace());
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetAutomaticSuggestionForAutomatedSignalsByAccountNumber", null, successStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed( () -> {
                        // errorRetryCounter passes through unchanged on transport failures.
                        SetAutomaticSuggestionForAutomatedSignalsSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter);
                    } , 2000);

                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessageString = "SetAutomaticSuggestionForAutomatedSignalsByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessageString, null, stackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String stackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                    String exceptionMessageString = "SetAutomaticSuggestionForAutomatedSignalsByAccountNumber" + " - " + throwable.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessageString, null, stackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

}
