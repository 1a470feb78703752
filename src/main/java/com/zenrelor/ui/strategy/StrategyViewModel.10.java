package com.zenrelor.ui.strategy;

import androidx.lifecycle.MutableLiveData;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.Notifications;
import com.zenrelor.entities.Signal;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;
import java.util.List;
import java.util.stream.Collectors;

/**
 * View model for the strategy screen. Every setter posts to the server for the selected trading
 * account, retries every 2 seconds while the app is in the foreground, and publishes results with
 * postValue so callbacks may run off the main thread.
 */
public class StrategyViewModel extends Route66ViewModel {
    public MutableLiveData<List<Signal>> Signals = new MutableLiveData<List<Signal>>();
    public MutableLiveData<Boolean> PatternIsTestaSpalleEnabled = new  MutableLiveData<Boolean>();
    public MutableLiveData<Boolean> PatternIsFractalEnabled = new MutableLiveData<Boolean>();
    public MutableLiveData<Boolean> PatternIsEngulfingEnabled = new MutableLiveData<Boolean>();
    public MutableLiveData<String> StatisticsStartDate = new MutableLiveData<String>();

    private UserAuthorization Authorization;

    /**
     * Saves the statistics start date for the selected account and publishes it to
     * StatisticsStartDate only if the server answers "OK". Callers pass null for both counters.
     * Retries call back in with the counters advanced.
     */
    public void SetStatisticsStartDateSetting(String startDate, Integer retryCount, Integer errorRetry) {
        RequestParams parameters = new RequestParams();
        String apiMethod = "SetStatisticsStartDateByAccountNumber";
        // Precondition: Authorization is set and one trading account is selected. If none is
        // selected, get() throws NoSuchElementException to the caller before any request is sent.
        TradingAccount account = Authorization.TradingAccounts.stream().filter(x -> x.IsSelected == true).findFirst().get();
        parameters.put("brokerName", account.BrokerName);
        parameters.put("accountNumber", account.AccountNumber);
        parameters.put("startDate", startDate);

        HttpUtils.post(apiMethod, parameters, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!HttpUtils.IsValidResponse(responseString.toString())) {
                    if (MainActivity.AppIsForegroundRunning == true) {
                        // An invalid body is retried after 2 seconds. Nothing reaches LiveData,
                        // and the network is not marked OK.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // With HttpUtils.RetryCount of 3, the first call passes null, its
                            // retry passes 3 and the next ones 2, 1, and so on, so the first retry
                            // still counts as no retry yet. errorRetry only grows on invalid
                            // responses or processing errors.
                            SetStatisticsStartDateSetting(startDate, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetry == null ? 0 : errorRetry) + 1);
                        }, 2000L);
                        // Only the first invalid response in a chain is logged. Later ones arrive
                        // with errorRetry of 1 or more.
                        if (errorRetry == null || errorRetry == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    return;
                }

                boolean isOk;
                try {
                    isOk = responseString.equals("OK") == true;
                } catch (Exception ex) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String message = ex.getMessage();
                    String requestBody = null;
                    try {
                        requestBody = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception exx) {  }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, requestBody, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    // A processing error is logged with the response body and then retried like an
                    // invalid response, counting up errorRetry.
                    if (MainActivity.AppIsForegroundRunning == true) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetStatisticsStartDateSetting(startDate, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetry == null ? 0 : errorRetry) + 1);
                        }, 2000L);
                    }
                    return;
                }

                try {
                    if (isOk)
                        StatisticsStartDate.postValue(startDate);
                    else
                        StatisticsStartDate.postValue(StatisticsStartDate.getValue());
                } catch (Exception ex) {  }

                // The network is marked OK only after a valid response has been handled. Any
                // return above skips this.
                MainActivity.SetNetworkOk();
                // This holds from the second retry on. With RetryCount 3, a success on a call that
                // got retryCount 2 gives 3 - 2 = 1 and is logged.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + apiMethod, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                // An unauthorized status ends the chain with no retry and no log here.
                if (MainActivity.CheckUnauthorizedResponse(statusCode) == true) return;

                // Retries are scheduled only while the app is in the foreground. In the background
                // a failure is logged as an error and the chain stops.
                if (MainActivity.AppIsForegroundRunning == true) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        // A network failure still counts down retryCount but passes errorRetry on
                        // unchanged, so errorRetry counts only invalid responses and processing
                        // errors.
                        SetStatisticsStartDateSetting(startDate, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetry);
                    }, 2000L);
                    // This holds for the first call (null) and its first retry (RetryCount), so
                    // the cause is logged at most twice per chain, not once per attempt.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                        String message = apiMethod + " - " + error.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String message = apiMethod + " - " + error.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Turns one named pattern on or off for the selected account. The server's answer then updates
     * the matching Pattern*Enabled flag and the notification list of registered pattern types.
     */
    public void SetPatternEnabledSetting(String pattern, boolean enabled, Notifications route66Notifications, Integer retryCount, Integer errorRetry) {
        RequestParams parameters = new RequestParams();
        String apiMethod = "SetPatternEnabledByAccountNumber";
        TradingAccount account = Authorization.TradingAccounts.stream().filter(x -> x.IsSelected == true).findFirst().get();
        parameters.put("brokerName", account.BrokerName);
        parameters.put("accountNumber", account.AccountNumber);
        parameters.put("patternName", pattern);
        // Booleans go to the server as 1 or 0.
        parameters.put("isEnabled", enabled == true ? 1 : 0);

        HttpUtils.post(apiMethod, parameters, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!HttpUtils.IsValidResponse(responseString.toString())) {
                    if (MainActivity.AppIsForegroundRunning == true) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetPatternEnabledSetting(pattern, enabled, route66Notifications, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetry == null ? 0 : errorRetry) + 1);
                        }, 2000L);
                        // Same rule as the other setters: the invalid-response retry is logged
                        // only once per chain.
                        if (errorRetry == null || errorRetry == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    return;
                }

                try {
                    // Edits go into a new list built from the registered types. Observers see the
                    // change only when it is posted below.
                    List<Notifications.PatternType> enabledPatterns = route66Notifications.RegisteredPatternTypes.getValue().stream().collect(Collectors.toList());
                    switch (pattern) {
                        case "PatternTestaSpalle":
                            // Only "ENABLED" and "NOT ENABLED" change state. Any other valid body
                            // leaves the flag alone, but the list is still posted unchanged.
                            if (responseString.equals("ENABLED") == true) {
                                try { PatternIsTestaSpalleEnabled.postValue(true); } catch (Exception ex) {  }
                                // Types are matched by upper-cased enum name, and a type is added
                                // only if it is absent, so the list never gets duplicates.
                                if (enabledPatterns.stream().filter(x -> x.name().toUpperCase().equals("PATTERNTESTASPALLE")).count() == 0)
                                    enabledPatterns.add(Notifications.PatternType.PatternTestaSpalle);
                            }
                            if (responseString.equals("NOT ENABLED") == true) {
                                try { PatternIsTestaSpalleEnabled.postValue(false); } catch (Exception ex) {  }
                                if (enabledPatterns.stream().filter(x -> x.name().toUpperCase().equals("PATTERNTESTASPALLE")).findFirst().isPresent() == true)
                                    enabledPatterns.remove(Notifications.PatternType.PatternTestaSpalle);
                            }
                            break;
                        case "PatternFractal":
                            if (responseString.equals("ENABLED") == true) {
                                try { PatternIsFractalEnabled.postValue(true); } catch (Exception ex) {  }
                                if (enabledPatterns.stream().filter(x -> x.name().toUpperCase().equals("PATTERNFRACTAL")).count() == 0)
                                    enabledPatterns.add(Notifications.PatternType.PatternFractal);
                            }
                            if (responseString.equals("NOT ENABLED") == true) {
                                try { PatternIsFractalEnabled.postValue(false); } catch (Exception ex) {  }
                                if (enabledPatterns.stream().filter(x -> x.name().toUpperCase().equals("PATTERNFRACTAL")).findFirst().isPresent() == true)
                                    enabledPatterns.remove(Notifications.PatternType.PatternFractal);
                            }
                            break;
                        case "PatternEngulfing":
                            if (responseString.equals("ENABLED") == true) {
                                try { PatternIsEngulfingEnabled.postValue(true); } catch (Exception ex) {  }
                                if (enabledPatterns.stream().filter(x -> x.name().toUpperCase().equals("PATTERNENGULFING")).count() == 0)
                                    enabledPatterns.add(Notifications.PatternType.PatternEngulfing);
                            }
                            if (responseString.equals("NOT ENABLED") == true) {
                                try { PatternIsEngulfingEnabled.postValue(false); } catch (Exception ex) {  }
                                if (enabledPatterns.stream().filter(x -> x.name().toUpperCase().equals("PATTERNENGULFING")).findFirst().isPresent() == true)
                                    enabledPatterns.remove(Notifications.PatternType.PatternEngulfing);
                            }
                            break;
                    }

                    // This posts even when the pattern name matched no case, so observers always
                    // get a fresh list after a valid response.
                    try { route66Notifications.RegisteredPatternTypes.postValue(enabledPatterns); } catch (Exception ex) {  }
                } catch (Exception ex) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String message = ex.getMessage();
                    String requestBody = null;
                    try {
                        requestBody = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception exx) {  }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, requestBody, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if (MainActivity.AppIsForegroundRunning == true) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetPatternEnabledSetting(pattern, enabled, route66Notifications, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetry == null ? 0 : errorRetry) + 1);
                        }, 2000L);
                    }
                    return;
                }

                MainActivity.SetNetworkOk();
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + apiMethod, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode) == true) return;

                if (MainActivity.AppIsForegroundRunning == true) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        SetPatternEnabledSetting(pattern, enabled, route66Notifications, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetry);
                    }, 2000L);
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                        String message = apiMethod + " - " + error.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String message = apiMethod + " - " + error.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Updates one signal's enabled, simulated and notification-only flags for the selected
     * account. The signal inside Signals is updated from the server's answer, then the list is
     * posted again.
     */
    public void SetEnabledSignal(String signal, boolean enabled, boolean isSimulated, boolean onlyNotification, Integer retryCount, Integer errorRetry) {
        RequestParams parameters = new RequestParams();
        String apiMethod = "SetTradingAccountSignal";
        TradingAccount account = Authorization.TradingAccounts.stream().filter(x -> x.IsSelected == true).findFirst().get();
        parameters.put("brokerName", account.BrokerName);
        parameters.put("accountNumber", account.AccountNumber);
        parameters.put("signal", signal);
        parameters.put("isEnabled", enabled == true ? 1 : 0);
        parameters.put("isSimulated", isSimulated == true ? 1 : 0);
        parameters.put("onlyNotification", onlyNotification == true ? 1 : 0);

        HttpUtils.post(apiMethod, parameters, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!HttpUtils.IsValidResponse(responseString.toString())) {
                    if (MainActivity.AppIsForegroundRunning == true) {
                        // Unlike the other setters, this path retries without logging.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetEnabledSignal(signal, enabled, isSimulated, onlyNotification, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetry == null ? 0 : errorRetry) + 1);
                        }, 2000L);
                    }
                    return;
                }

                try {
                    // The flag comes from the server's answer, not from the requested value.
                    // Simulation and notification flags are taken from the request.
                    Signals.getValue().stream().filter(x -> com.zenrelor.entities.Signal.equals(signal)).findFirst().get().IsEnabled = responseString.equals("ENABLED") == true;
                    Signals.getValue().stream().filter(x -> com.zenrelor.entities.Signal.equals(signal)).findFirst().get().IsSimulated = isSimulated;
                    Signals.getValue().stream().filter(x -> com.zenrelor.entities.Signal.equals(signal)).findFirst().get().OnlyNotification = onlyNotification;
                } catch (Exception ex) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String message = ex.getMessage();
                    String requestBody = null;
                    try {
                        requestBody = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception exx) {  }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, requestBody, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if (MainActivity.AppIsForegroundRunning == true) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetEnabledSignal(signal, enabled, isSimulated, onlyNotification, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetry == null ? 0 : errorRetry) + 1);
                        }, 2000L);
                    }
                    return;
                }

                // The signal was changed in place, so the same list is posted again only to make
                // observers refresh.
                try { Signals.postValue(Signals.getValue()); } catch (Exception ex) {  }

                MainActivity.SetNetworkOk();
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + apiMethod, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode) == true) return;

                if (MainActivity.AppIsForegroundRunning == true) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        SetEnabledSignal(signal, enabled, isSimulated, onlyNotification, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetry);
                    }, 2000L);
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                        String message = apiMethod + " - " + error.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String message = apiMethod + " - " + error.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

}
