package com.zenrelor.ui.graph;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

/**
 * Each request method posts once and, while the app is in the foreground, re-enters itself after
 * 2000 ms on an invalid response or a failure. retryNumber is null on the first call, RetryCount
 * on the first retry, and one less on each retry after that.
 */
public class GraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {

    /** Requests the backend to change the EMA graph visibility and periods. */
    public void SetGraphEmaVisible(final UserAuthorization auth, final String isEmaVisible, final Integer ema1Period, final Integer ema2Period, final Integer retryNumber, final Integer errorRetryPos) {
        // Every attempt, including each scheduled retry, passes through this gate first, so a
        // false result here is what ends a retry chain.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPos)) {
            return;
        }

        final String method = "SetGraphEmaVisible";
        String ema1PeriodNumber = "0";
        if (ema1Period != null) {
            ema1PeriodNumber = ema1Period.toString();
        }

        String ema2PeriodNumber = "0";
        if (ema2Period != null) {
            ema2PeriodNumber = ema2Period.toString();
        }

        // Missing periods are sent as 0, e.g. ema1Period 9 and ema2Period null give "9,0".
        String emaPeriods = String.format("%s,%s", ema1PeriodNumber, ema2PeriodNumber);
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", auth.UserId);
        requestParams.put("isVisible", isEmaVisible);
        requestParams.put("emaPeriods", emaPeriods);

        HttpUtils.post(method, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseText) {
                if (HttpUtils.IsValidResponse(responseText.toString())) {
                    MainActivity.SetNetworkOk();

                    // The difference is above zero only once retryNumber has dropped below
                    // RetryCount. With RetryCount 3, the first call (null) and the first retry (3)
                    // log nothing, while success on the retry with 2 logs.
                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("EXECUTED SUCCESSFULLY AFTER RETRY: %s", method), null, LogStorage.GetLogStackTrace(stack), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    // In the background an invalid response is dropped, with no retry and no log
                    // entry.
                    if (!MainActivity.AppIsForegroundRunning) {
                        return;
                    }

                    // errorRetryPos counts only invalid-response retries: null or n becomes 1 or
                    // n+1 here. The failure path passes it on unchanged. E.g. with RetryCount 3,
                    // two invalid responses then a failure give retries (3, 1), (2, 2), (1, 2).
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphEmaVisible(auth, isEmaVisible, ema1Period, ema2Period, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, (errorRetryPos == null ? 0 : errorRetryPos) + 1), 2000);

                    // Only the first invalid response in a chain is logged, since later retries
                    // here carry errorRetryPos 1 or more.
                    if (errorRetryPos == null || errorRetryPos == 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                LogEntry logEntry;
                StackTraceElement[] stack;

                // Returns before any retry is scheduled, so an unauthorized status never repeats
                // the request.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    // Same 2000 ms retry as above, but errorRetryPos is kept as it is, so failures
                    // do not advance that count.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphEmaVisible(auth, isEmaVisible, ema1Period, ema2Period, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPos), 2000);

                    // Unlike the other request methods, this logs a failure retry only when
                    // retryNumber is null or equals RetryCount, which covers the first call and
                    // the first retry. Later failures retry without a log entry.
                    if ((HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) == 0) {
                        stack = Thread.currentThread().getStackTrace();
                        String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                        String errorLine2 = method + " - " + error.getMessage();
                        logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("RETRY DUE TO: %s", errorLine2), null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    // In the background the failure ends the chain and is logged at ERROR level
                    // instead of INFO.
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.ERROR, errorLine2, null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                }
            }
        }, 15000);
    }

    /** Requests the backend to change the fractal graph visibility and period. */
    public void SetGraphFractalVisible(final UserAuthorization auth, String isFractalVisible, final Integer fractalPeriod, final Integer retryNumber, final Integer errorRetryPos) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPos)) {
            return;
        }

        final String method = "SetGraphFractalVisible";
        // A missing period is sent as "2".
        String fractalPeriodNumber = "2";
        if (fractalPeriod != null) {
            fractalPeriodNumber = fractalPeriod.toString();
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", auth.UserId);
        requestParams.put("isVisible", isFractalVisible);
        requestParams.put("period", fractalPeriodNumber);

        HttpUtils.post(method, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseText) {
                if (HttpUtils.IsValidResponse(responseText.toString())) {
                    MainActivity.SetNetworkOk();

                    // Logs success only after retryNumber has dropped below RetryCount. See
                    // SetGraphEmaVisible for a worked example.
                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("EXECUTED SUCCESSFULLY AFTER RETRY: %s", method), null, LogStorage.GetLogStackTrace(stack), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    if (!MainActivity.AppIsForegroundRunning) {
                        return;
                    }

                    // Invalid response: retry in 2000 ms and advance errorRetryPos, the same as in
                    // SetGraphEmaVisible.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphFractalVisible(auth, isFractalVisible, fractalPeriod, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, (errorRetryPos == null ? 0 : errorRetryPos) + 1), 2000);

                    if (errorRetryPos == null || errorRetryPos == 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                LogEntry logEntry;
                StackTraceElement[] stack;

                // Returns before any retry is scheduled, so an unauthorized status never repeats
                // the request.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    // Failure retry keeps errorRetryPos unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphFractalVisible(auth, isFractalVisible, fractalPeriod, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPos), 2000);

                    // Every foreground failure here is logged at INFO, not only the first two
                    // attempts as in SetGraphEmaVisible.
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("RETRY DUE TO: %s", errorLine2), null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                } else {
                    // In the background the chain stops and the failure is logged at ERROR level.
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.ERROR, errorLine2, null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                }
            }
        }, 15000);
    }

    /** Requests the backend to change the pattern graph visibility. */
    public void SetGraphPatternVisible(final UserAuthorization auth, String isPatternVisible, final Integer retryNumber, final Integer errorRetryPos) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPos)) {
            return;
        }

        final String method = "SetGraphPatternVisible";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", auth.UserId);
        requestParams.put("isVisible", isPatternVisible);

        HttpUtils.post(method, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseText) {
                if (HttpUtils.IsValidResponse(responseText.toString())) {
                    MainActivity.SetNetworkOk();

                    // Logs success only after retryNumber has dropped below RetryCount, so a
                    // success on the first call or the first retry is not logged.
                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("EXECUTED SUCCESSFULLY AFTER RETRY: %s", method), null, LogStorage.GetLogStackTrace(stack), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    // In the background an invalid response is dropped without a retry or a log
                    // entry.
                    if (!MainActivity.AppIsForegroundRunning) {
                        return;
                    }

                    // Invalid-response retry: retryNumber moves toward zero and errorRetryPos
                    // grows by one.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphPatternVisible(auth, isPatternVisible, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, (errorRetryPos == null ? 0 : errorRetryPos) + 1), 2000);

                    if (errorRetryPos == null || errorRetryPos == 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                LogEntry logEntry;
                StackTraceElement[] stack;

                // Returns before any retry is scheduled, so an unauthorized status never repeats
                // the request.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    // Failure retry keeps errorRetryPos unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphPatternVisible(auth, isPatternVisible, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPos), 2000);

                    // Every foreground failure here is logged at INFO.
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("RETRY DUE TO: %s", errorLine2), null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                } else {
                    // In the background the chain stops and the failure is logged at ERROR level.
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.ERROR, errorLine2, null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                }
            }
        }, 15000);
    }

    /** Requests the backend to change the alert graph visibility. */
    public void SetGraphAlertVisible(final UserAuthorization auth, final String isVisible, final Integer retryNumber, final Integer errorRetryPos) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPos)) {
            return;
        }

        final String method = "SetGraphAlertVisible";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", auth.UserId);
        requestParams.put("isVisible", isVisible);

        HttpUtils.post(method, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseText) {
                if (HttpUtils.IsValidResponse(responseText.toString())) {
                    MainActivity.SetNetworkOk();

                    // Logs success only after retryNumber has dropped below RetryCount, so a
                    // success on the first call or the first retry is not logged.
                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("EXECUTED SUCCESSFULLY AFTER RETRY: %s", method), null, LogStorage.GetLogStackTrace(stack), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    // In the background an invalid response is dropped without a retry or a log
                    // entry.
                    if (!MainActivity.AppIsForegroundRunning) {
                        return;
                    }

                    // Invalid-response retry: retryNumber moves toward zero and errorRetryPos
                    // grows by one.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphAlertVisible(auth, isVisible, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, (errorRetryPos == null ? 0 : errorRetryPos) + 1), 2000);

                    if (errorRetryPos == null || errorRetryPos == 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                LogEntry logEntry;
                StackTraceElement[] stack;

                // Returns before any retry is scheduled, so an unauthorized status never repeats
                // the request.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    // Failure retry keeps errorRetryPos unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphAlertVisible(auth, isVisible, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPos), 2000);

                    // Every foreground failure here is logged at INFO.
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("RETRY DUE TO: %s", errorLine2), null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                } else {
                    // In the background the chain stops and the failure is logged at ERROR level.
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.ERROR, errorLine2, null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                }
            }
        }, 15000);
    }

    /** Requests the backend to change the macro graph time frames. */
    public void SetGraphMacroVisible(final UserAuthorization auth, final String graphMacroTimeFrames, final Integer retryNumber, final Integer errorRetryPos) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPos)) {
            return;
        }

        final String method = "SetGraphMacroVisible";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", auth.UserId);
        // The time frames string is sent as the value of the isVisible key, the key the other
        // graph requests use for their visibility flag.
        requestParams.put("isVisible", graphMacroTimeFrames);

        HttpUtils.post(method, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseText) {
                if (HttpUtils.IsValidResponse(responseText.toString())) {
                    MainActivity.SetNetworkOk();

                    // Logs success only after retryNumber has dropped below RetryCount, so a
                    // success on the first call or the first retry is not logged.
                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("EXECUTED SUCCESSFULLY AFTER RETRY: %s", method), null, LogStorage.GetLogStackTrace(stack), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    // In the background an invalid response is dropped without a retry or a log
                    // entry.
                    if (!MainActivity.AppIsForegroundRunning) {
                        return;
                    }

                    // Invalid-response retry: retryNumber moves toward zero and errorRetryPos
                    // grows by one.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphMacroVisible(auth, graphMacroTimeFrames, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, (errorRetryPos == null ? 0 : errorRetryPos) + 1), 2000);

                    if (errorRetryPos == null || errorRetryPos == 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                LogEntry logEntry;
                StackTraceElement[] stack;

                // Returns before any retry is scheduled, so an unauthorized status never repeats
                // the request.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    // Failure retry keeps errorRetryPos unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphMacroVisible(auth, graphMacroTimeFrames, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPos), 2000);

                    // Every foreground failure here is logged at INFO.
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("RETRY DUE TO: %s", errorLine2), null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                } else {
                    // In the background the chain stops and the failure is logged at ERROR level.
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.ERROR, errorLine2, null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                }
            }
        }, 15000);
    }

}
