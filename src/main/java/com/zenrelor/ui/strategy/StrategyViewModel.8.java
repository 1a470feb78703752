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
 * View model that pushes strategy settings to the server and mirrors each accepted value in a
 * LiveData field. Every setter uses the same retry scheme. The first call passes null for
 * retryCount and errorRetryIndex. Each retry is re-posted after 2000 ms, with retryCount counting
 * down from HttpUtils.RetryCount.
 */
public class StrategyViewModel extends Route66ViewModel {

    /**
     * A field changes only after a valid server response, and takes the requested value only when
     * the body is exactly "OK". Until one of these succeeds the field holds no value, so a first
     * non-"OK" answer posts null.
     */
    public MutableLiveData<Double> SizeSettingsMaxEur = new MutableLiveData<>();
    public MutableLiveData<Double> SizeSettingsFixedSize = new MutableLiveData<>();
    public MutableLiveData<Integer> AlertPersistency = new MutableLiveData<>();
    public MutableLiveData<Integer> PatternPersistency = new MutableLiveData<>();


    /**
     * Must be set before any setter runs. The size setters read its selected trading account and
     * the persistency setters read its user id.
     */
    private UserAuthorization Authorization;

    /******************** SET METHODS *****************/

    public void SetSizeSettingsMaxEurSetting(Double maxEur, Integer retryCount, Integer errorRetryIndex) {
        // The gate receives both counters and stops the call here, without sending a request, when
        // it returns false. This is the only place a retry chain ends while the app stays in the
        // foreground.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        String methodName = "SetSizeSettingsMaxEurByAccountNumber";
        RequestParams requestParams = new RequestParams();

        // Uses the first account flagged IsSelected; get() throws NoSuchElementException when none
        // is selected. Every retry re-enters this method, so a retry goes to whichever account is
        // selected at that moment, not necessarily the original one.
        TradingAccount currentAccount = Authorization.TradingAccounts.stream().filter(a -> a.IsSelected).findFirst().get();
        requestParams.put("brokerName", currentAccount.BrokerName);
        requestParams.put("accountNumber", currentAccount.AccountNumber);
        requestParams.put("maxEur", maxEur.toString());
        HttpUtils.post(methodName, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // When this reports an unauthorized status, the handler stops with no retry and no
                // log.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                // Retries only while the app is in the foreground. In the background the failure
                // is logged as ERROR and the chain ends.
                if(MainActivity.AppIsForegroundRunning) {
                    // A first call passes RetryCount to its retry, and later calls pass one less.
                    // errorRetryIndex is passed unchanged because this is a transport failure, not
                    // a bad response.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSizeSettingsMaxEurSetting(maxEur,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000L);
                    // With RetryCount 3, the original call (null) and the first retry (3) both
                    // give 0 here, so this INFO entry can be written for each of them. The second
                    // retry (2) gives 1 and stays silent.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessage = methodName + " - " + throwable.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessage,
                                null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exceptionMessage = methodName + " - " + throwable.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, null, stackTrace,
                            getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // A body that fails this check is never applied to the field. It is retried with
                // errorRetryIndex increased, like a failure.
                if (HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    try
                    {
                        // Only the exact body "OK" applies the requested value. Any other valid
                        // body re-posts the current value, so observers are notified again with an
                        // unchanged, possibly null, value.
                        boolean isProcessed = responseBody.equals("OK");
                        try {
                            // postValue hands the value over to the main thread, so this can run
                            // on the response thread. Any exception here is swallowed and the call
                            // still counts as a success.
                            SizeSettingsMaxEur.postValue(isProcessed ? maxEur : SizeSettingsMaxEur.getValue());
                        }
                        catch (Exception ex) {}
                    }
                    catch (Exception ex)
                    {
                        // The raw body is logged wrapped in a JSON-shaped string next to the stack
                        // trace.
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String responseBody2 = null;
                        try { responseBody2 = "{ \"responseBody\": \"" + responseBody + "\" }"; }
                        catch (Exception e) {}
                        LogEntry logEntry = new LogEntry(
                                LogEntry.LogLevel.ERROR,
                                ex.getMessage(),
                                responseBody2,
                                stackTrace,
                                getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);

                        // This path retries with errorRetryIndex raised by one, starting from 0
                        // when it was null. It returns before the network is marked OK.
                        if(MainActivity.AppIsForegroundRunning) {
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSizeSettingsMaxEurSetting(maxEur,
                                    retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        }
                        return;
                    }
                    // Reached only after a valid response, whether or not the body was "OK".
                    MainActivity.SetNetworkOk();
                    // True from the second retry on. With RetryCount 3 the calls pass null, 3, 2,
                    // so only the third call and later give a difference above zero.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0){
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + methodName,
                                null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else {
                    // Outside the foreground an invalid response is dropped with neither a retry
                    // nor a log.
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSizeSettingsMaxEurSetting(maxEur,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        // Only the first invalid response in a chain is logged. Later ones arrive
                        // with errorRetryIndex above 0 and stay silent.
                        if(errorRetryIndex==null || errorRetryIndex == 0) {
                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                        }
                    }
                }

            }
        }, 15000);
    }

    /**
     * Same scheme as SetSizeSettingsMaxEurSetting, sending fixedSize for the selected account.
     * fixedSize must be non-null.
     */
    public void SetSizeSettingsFixedSizeSetting(Double fixedSize, Integer retryCount, Integer errorRetryIndex) {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        String methodName = "SetSizeSettingsFixedSizeByAccountNumber";
        RequestParams requestParams = new RequestParams();

        // Throws NoSuchElementException when no account is selected. It is re-read on every retry,
        // so a changed selection redirects the retry.
        TradingAccount currentAccount = Authorization.TradingAccounts.stream().filter(a -> a.IsSelected).findFirst().get();
        requestParams.put("brokerName", currentAccount.BrokerName);
        requestParams.put("accountNumber", currentAccount.AccountNumber);
        requestParams.put("fixedSize", fixedSize.toString());
        HttpUtils.post(methodName, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                if(MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSizeSettingsFixedSizeSetting(fixedSize,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000L);
                    // With RetryCount 3, both the original call and the first retry give 0 here
                    // and log an INFO entry.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessage = methodName + " - " + throwable.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessage,
                                null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else{
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exceptionMessage = methodName + " - " + throwable.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, null, stackTrace,
                            getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    try
                    {
                        // Only "OK" applies fixedSize; any other valid body re-posts the current
                        // value.
                        boolean isProcessed = responseBody.equals("OK");
                        try {
                            SizeSettingsFixedSize.postValue(isProcessed ? fixedSize : SizeSettingsFixedSize.getValue());
                        }
                        catch (Exception ex) {}
                    }
                    catch (Exception ex)
                    {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String responseBody2 = null;
                        try { responseBody2 = "{ \"responseBody\": \"" + responseBody + "\" }"; }
                        catch (Exception e) {}
                        LogEntry logEntry = new LogEntry(
                                LogEntry.LogLevel.ERROR,
                                ex.getMessage(),
                                responseBody2,
                                stackTrace,
                                getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);

                        if(MainActivity.AppIsForegroundRunning) {
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSizeSettingsFixedSizeSetting(fixedSize,
                                    retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        }
                        return;
                    }
                    MainActivity.SetNetworkOk();
                    // Logs only from the second retry on, as in SetSizeSettingsMaxEurSetting.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0){
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + methodName,
                                null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                    }
                }
                else {
                    if(MainActivity.AppIsForegroundRunning) {
                        // Outside the foreground an invalid response is neither retried nor
                        // logged.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSizeSettingsFixedSizeSetting(fixedSize,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        if(errorRetryIndex==null || errorRetryIndex == 0) {
                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                        }
                    }
                }

            }
        }, 15000);
    }

    /**
     * Same scheme, but the request carries only the user id and minutes, with no broker or
     * account. minutes must be non-null.
     */
    public void SetAlertPersistencySetting(Integer minutes, Integer retryCount, Integer errorRetryIndex) {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        String methodName = "SetAlertPersistencyByAccountNumber";
        RequestParams requestParams = new RequestParams();

        // The user id is read again on every retry, since each retry re-enters this method.
        requestParams.put("userId", Authorization.UserId);
        requestParams.put("minutes", minutes.toString());
        HttpUtils.post(methodName, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                if(MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAlertPersistencySetting(minutes,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000L);
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessage = methodName + " - " + throwable.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessage,
                                null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else{
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exceptionMessage = methodName + " - " + throwable.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, null, stackTrace,
                            getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    try
                    {
                        // Only "OK" applies minutes; any other valid body re-posts the current,
                        // possibly null, value.
                        boolean isProcessed = responseBody.equals("OK");
                        try {
                            AlertPersistency.postValue(isProcessed ? minutes : AlertPersistency.getValue());
                        }
                        catch (Exception ex) {}
                    }
                    catch (Exception ex)
                    {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String responseBody2 = null;
                        try { responseBody2 = "{ \"responseBody\": \"" + responseBody + "\" }"; }
                        catch (Exception e) {}
                        LogEntry logEntry = new LogEntry(
                                LogEntry.LogLevel.ERROR,
                                ex.getMessage(),
                                responseBody2,
                                stackTrace,
                                getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);

                        if(MainActivity.AppIsForegroundRunning) {
                            // Counts as an error retry, so errorRetryIndex goes up by one.
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAlertPersistencySetting(minutes,
                                    retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        }
                        return;
                    }
                    MainActivity.SetNetworkOk();
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0){
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + methodName,
                                null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else {
                    if(MainActivity.AppIsForegroundRunning) {
                        // Invalid responses raise errorRetryIndex, and only the first one in a
                        // chain is logged.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAlertPersistencySetting(minutes,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        if(errorRetryIndex==null || errorRetryIndex == 0) {
                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                        }
                    }
                }

            }
        }, 15000);
    }

    /**
     * Same scheme as SetAlertPersistencySetting, sending the user id and minutes only. minutes
     * must be non-null.
     */
    public void SetPatternPersistencySetting(Integer minutes, Integer retryCount, Integer errorRetryIndex) {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        String methodName = "SetPatternPersistencyByAccountNumber";
        RequestParams requestParams = new RequestParams();

        requestParams.put("userId", Authorization.UserId);
        requestParams.put("minutes", minutes.toString());
        HttpUtils.post(methodName, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                if(MainActivity.AppIsForegroundRunning) {
                    // A transport failure keeps errorRetryIndex unchanged; only retryCount goes
                    // down.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetPatternPersistencySetting(minutes,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000L);
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessage = methodName + " - " + throwable.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessage,
                                null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else{
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exceptionMessage = methodName + " - " + throwable.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, null, stackTrace,
                            getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    try
                    {
                        // Only "OK" applies minutes; any other valid body re-posts the current
                        // value.
                        boolean isProcessed = responseBody.equals("OK");
                        try {
                            PatternPersistency.postValue(isProcessed ? minutes : PatternPersistency.getValue());
                        }
                        catch (Exception ex) {}
                    }
                    catch (Exception ex)
                    {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String responseBody2 = null;
                        try { responseBody2 = "{ \"responseBody\": \"" + responseBody + "\" }"; }
                        catch (Exception e) {}
                        LogEntry logEntry = new LogEntry(
                                LogEntry.LogLevel.ERROR,
                                ex.getMessage(),
                                responseBody2,
                                stackTrace,
                                getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);

                        if(MainActivity.AppIsForegroundRunning) {
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetPatternPersistencySetting(minutes,
                                    retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        }
                        return;
                    }
                    // Reached only after a valid response, whether or not the body was "OK".
                    MainActivity.SetNetworkOk();
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0){
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + methodName,
                                null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else {
                    if(MainActivity.AppIsForegroundRunning) {
                        // Outside the foreground an invalid response is neither retried nor
                        // logged.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetPatternPersistencySetting(minutes,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        if(errorRetryIndex==null || errorRetryIndex == 0) {
                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                        }
                    }
                }

            }
        }, 15000);
    }
}
