/*
 * Fetches, through HttpUtils.post, the selected trading account's enabled patterns and the user's
 * enabled notification types. It parses each comma-separated reply and publishes the result with
 * postValue on one of two LiveData fields. Each method first asks
 * MainActivity.CheckRetryNumberAndManageMessages whether to go on. While the app is in the
 * foreground, an invalid reply, a parse error or an HTTP failure reschedules the same method 2000
 * ms later on HttpUtils.RetryThreadHandler with retries reduced by one. errorRetry counts only
 * invalid replies and parse errors, and an unauthorized status ends the chain.
 */
package com.zenrelor.entities;

import android.os.Handler;

import androidx.lifecycle.MutableLiveData;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.utils.HttpUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Notifications {
    /**
     * Replaced as a whole on each successfully parsed GetUserNotifications reply; Macro is always
     * part of the posted list.
     */
    public MutableLiveData<List<NotificationType>> RegisteredNotificationTypes = new MutableLiveData<>();
    /**
     * Replaced as a whole on each successfully parsed GetTradingAccountPatterns reply; left
     * unchanged when no account is selected.
     */
    public MutableLiveData<List<PatternType>> RegisteredPatternTypes = new MutableLiveData<>();

    /**
     * Constant names must match the reply text exactly, because parsing uses valueOf. An unknown
     * enabled name throws IllegalArgumentException, which is handled as a parse error.
     */
    public enum PatternType {
        PatternTestaSpalle,
        PatternEngulfing,
        PatternFractal
    }

    /**
     * Reply names are mapped with valueOf, so an unknown enabled name fails parsing and triggers a
     * retry.
     */
    public enum NotificationType {
        Open,
        Close,
        PartialClose,
        MinProfitReached,
        Macro,

        Bollinger,
        Bruciatura,
        Engulfing,
        EngulfingSfondamentoSupporto,
        GrowingOverAverage,
        MancatoSfondamento,
        SfondamentoPoc,
        SuperamentoLimite,
        TestaSpalleConLimite,
        TestaSpalleDopoPrimoTentativo,
        TestaSpalleSfondamentoNeckLine,
        ToccatoPoc,
        Pattern,
        AutomatedSignal
    }

    /**
     * Pass null for both counters on the first call; retries then starts from HttpUtils.RetryCount
     * on the first reschedule. Requires authorization.TradingAccounts to be non-null. With no
     * selected account, nothing is sent and nothing is posted.
     */
    public void RetrievePatterns(UserAuthorization authorization, Integer retries, Integer errorRetry) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retries, errorRetry))
            return;

        RequestParams params = new RequestParams();
        // Only the first account with IsSelected set is used.
        Optional<TradingAccount> selectedTradingAccount = authorization.TradingAccounts.stream().filter(a -> a.IsSelected).findFirst();
        if (selectedTradingAccount.isPresent()) {
            TradingAccount ta = selectedTradingAccount.get();
            params.put("brokerName", ta.BrokerName);
            params.put("accountNumber", ta.AccountNumber);

            String method = "GetTradingAccountPatterns";
            HttpUtils.post(method, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    if (!HttpUtils.IsValidResponse(response.toString())) {
                        if (MainActivity.AppIsForegroundRunning) {
                            Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                            // Counter example: first call with nulls, then the next call gets
                            // RetryCount and errorRetry 1, and a second invalid reply gives
                            // RetryCount minus 1 and errorRetry 2.
                            handler.postDelayed(() -> RetrievePatterns(authorization, retries == null ? HttpUtils.RetryCount : retries-1, (errorRetry == null ? 0 : errorRetry) + 1), 2000);

                            // Only the first invalid reply of a chain is logged; later ones retry
                            // silently.
                            if (errorRetry == null || errorRetry == 0) {
                                LogStorage.saveLog(new LogEntry(
                                        LogEntry.LogLevel.INFO,
                                        "RETRY DUE TO: NOT VALID RESPONSE",
                                        null,
                                        LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                        this.getClass().getName(),
                                        LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        }
                        // Returns without posting, so observers keep the previous list.
                        return;
                    }
                    try {
                        // Parse the comma-separated "name:...:state" entries of the response
                        String[] patternSplits = response.toString().split(",");
                        List<PatternType> patterns = new ArrayList<>();
                        for (String pattern : patternSplits) {
                            // For an entry such as "PatternFractal:a:ENABLED", the name is field 0
                            // and the state is field 2. An entry with fewer than three fields
                            // throws and lands in the catch below. Disabled entries never reach
                            // valueOf.
                            String name = pattern.split(":")[0];
                            Boolean isEnabled = pattern.split(":")[2].equals("ENABLED");
                            if (isEnabled) {
                                patterns.add(PatternType.valueOf(name));
                            }
                        }
                        // Posts an empty list when no entry is enabled.
                        RegisteredPatternTypes.postValue(patterns);

                    } catch (Exception ex) {
                        // extract error and log it
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String responseString = null;
                        String message = ex.getMessage();
                        try {
                            // Wraps the raw reply so the log entry carries the body that failed to
                            // parse.
                            responseString = "{ " +
                                    "\"responseBody\": \"" + response + "\" " +
                                    "}";
                        } catch (Exception ee) { }
                        LogStorage.saveLog(
                                new LogEntry(LogEntry.LogLevel.ERROR,
                                        message,
                                        responseString,
                                        stackTrace,
                                        this.getClass().getName(),
                                        LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        // retry for error
                        if (MainActivity.AppIsForegroundRunning) {
                            Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                            // A parse failure retries the same way as an invalid reply, raising
                            // errorRetry, but only in the foreground.
                            handler.postDelayed(() -> RetrievePatterns(authorization, retries == null ? HttpUtils.RetryCount : retries-1, (errorRetry == null ? 0 : errorRetry) + 1), 2000);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorMsg, Throwable throwable) {
                    // An unauthorized status ends the chain with no retry and no log.
                    if (MainActivity.CheckUnauthorizedResponse(statusCode))
                        return;
                    if (MainActivity.AppIsForegroundRunning) {
                        Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                        // A transport failure lowers retries but passes errorRetry on unchanged.
                        handler.postDelayed(() -> RetrievePatterns(authorization, retries == null ? HttpUtils.RetryCount : retries-1, errorRetry), 2000);

                        // Logs only the first failure of a chain: with RetryCount 5, retries null
                        // gives 5 minus 5, which is 0, so it logs; retries 4 gives 1, so it does
                        // not.
                        if (HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries) == 0) {
                            String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                            String message = method + " - " + throwable.getMessage();
                            LogStorage.saveLog(new LogEntry(
                                    LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: " + message,
                                    null,
                                    stackTrace,
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    } else {
                        // In the background nothing is rescheduled, and the failure is logged at
                        // ERROR level instead.
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = method + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(
                                LogEntry.LogLevel.ERROR,
                                message,
                                null,
                                stackTrace,
                                this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
            }, 5000);
        }
    }

    /**
     * Follows the same retry scheme as RetrievePatterns, keyed by authorization.UserId and passing
     * 15000 to HttpUtils.post. On success it also calls SetNetworkOk and logs a recovery after
     * retries.
     */
    public void RetrieveNotifications(UserAuthorization authorization, Integer retries, Integer errorRetry) {

        if (!MainActivity.CheckRetryNumberAndManageMessages(retries, errorRetry))
            return;

        RequestParams params = new RequestParams();
        String method = "GetUserNotifications";

        params.put("userId", authorization.UserId);
        HttpUtils.post(method, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                        handler.postDelayed(() -> RetrieveNotifications(authorization, retries == null ? HttpUtils.RetryCount : retries-1, (errorRetry == null ? 0 : errorRetry) + 1), 2000);

                        if (errorRetry == null || errorRetry == 0) {
                            LogStorage.saveLog(new LogEntry(
                                    LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: NOT VALID RESPONSE",
                                    null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    return;
                }
                try {
                    // Parse the comma-separated "name:state" entries of the response
                    String[] notificationSplits = response.toString().split(",");
                    List<NotificationType> types = new ArrayList<>();
                    for (String notification : notificationSplits) {
                        String name = notification.split(":")[0];
                        // Entries are "name:state" with the state in field 1. An enabled
                        // "Bollinger:ENABLED" is kept only when IsAuthorized("ALERT") holds, while
                        // Open, Close, PartialClose and MinProfitReached are kept whenever they
                        // are enabled.
                        Boolean isEnabled = notification.split(":")[1].equals("ENABLED");
                        if (isEnabled && (MainActivity.IsAuthorized("ALERT") || NotificationType.valueOf(name) == NotificationType.Open || NotificationType.valueOf(name) == NotificationType.Close || NotificationType.valueOf(name) == NotificationType.PartialClose || NotificationType.valueOf(name) == NotificationType.MinProfitReached)) {
                            types.add(NotificationType.valueOf(name));
                        }
                    }
                    // Macro is appended unconditionally, so an enabled Macro entry in the reply
                    // appears twice in the list.
                    types.add(NotificationType.valueOf("Macro"));

                    RegisteredNotificationTypes.postValue(types);

                } catch (Exception ex) {
                    // extract error and log it
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String responseString = null;
                    String message = ex.getMessage();
                    try {
                        responseString = "{ " +
                                "\"responseBody\": \"" + response + "\" " +
                                "}";
                    } catch (Exception ee) { }
                    LogStorage.saveLog(
                            new LogEntry(LogEntry.LogLevel.ERROR,
                                    message,
                                    responseString,
                                    stackTrace,
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    // retry for error
                    if (MainActivity.AppIsForegroundRunning) {
                        Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                        handler.postDelayed(() -> RetrieveNotifications(authorization, retries == null ? HttpUtils.RetryCount : retries-1, (errorRetry == null ? 0 : errorRetry) + 1), 2000);
                    }
                    // Skips SetNetworkOk and the recovery log when parsing failed.
                    return;
                }
                MainActivity.SetNetworkOk();

                // True only after at least one retry: with RetryCount 5 and retries 3, 5 minus 3
                // is 2, which is greater than 0, so success is logged; the first call with retries
                // null gives 0 and no log.
                if (HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries) > 0) {
                    LogStorage.saveLog(new LogEntry(
                            LogEntry.LogLevel.INFO,
                            "EXECUTED SUCCESSFULLY AFTER RETRY: " + method,
                            null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                            this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorMsg, Throwable throwable) {

                if (MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning) {
                    Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                    // Same as for patterns: retries drops by one while errorRetry is passed
                    // through unchanged.
                    handler.postDelayed(() -> RetrieveNotifications(authorization, retries == null ? HttpUtils.RetryCount : retries-1, errorRetry), 2000);

                    // Logs only when retries is null or still equals RetryCount, that is, on the
                    // first failure.
                    if (HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = method + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(
                                LogEntry.LogLevel.INFO,
                                "RETRY DUE TO: " + message,
                                null,
                                stackTrace,
                                this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // When the app is not in the foreground, the chain stops here and the failure
                    // is logged at ERROR level.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String message = method + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(
                            LogEntry.LogLevel.ERROR,
                            message,
                            null,
                            stackTrace,
                            this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

}
