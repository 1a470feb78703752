package com.zenrelor.ui.strategy;

import androidx.lifecycle.MutableLiveData;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.Signal;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Holds the strategy screen's LiveData and loads it from the server, with one retry chain per
 * request.
 */
public class StrategyViewModel extends Route66ViewModel {
    public MutableLiveData<List<Signal>> Signals = new MutableLiveData<>();
    private UserAuthorization Authorization;
    public MutableLiveData<Boolean> PatternIsTestaSpalleEnabled = new MutableLiveData<>();
    public MutableLiveData<Boolean> PatternIsFractalEnabled = new MutableLiveData<>();
    public MutableLiveData<Boolean> PatternIsEngulfingEnabled = new MutableLiveData<>();
    public MutableLiveData<String> StatisticsStartDate = new MutableLiveData<>();

    /**
     * Each attempt counts retryNumber down from HttpUtils.RetryCount, and null counts as a fresh
     * start. Transport failures pass errorNumber on unchanged. Invalid responses add one to it.
     * This keeps network trouble apart from bad content.
     */
    private void StatisticsStartDateByAccountNumber(RequestParams paramsUser, Integer retryNumber, Integer errorNumber) {
        // Every scheduled retry re-enters through this check, so it decides whether the chain goes
        // on.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorNumber)) return;

        HttpUtils.post("StatisticsStartDateByAccountNumber", paramsUser,
            new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                    // An unauthorized status ends the chain here, with no retry and no log.
                    if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                    // retry operation
                    if (MainActivity.AppIsForegroundRunning) {
                        // Retries are scheduled two seconds apart, and only while the app is in
                        // the foreground. In the background the failure is logged as an error and
                        // the chain stops.
                        HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> StatisticsStartDateByAccountNumber(paramsUser, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorNumber), 2000);
                        // RetryCount minus retryNumber is zero only on the first attempt, so the
                        // retry reason is logged once per chain. With RetryCount 3, only the
                        // attempt passed 3 logs here. Later attempts, passed 2, 1 and so on, stay
                        // silent.
                        if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                            String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            String eMessage = "StatisticsStartDateByAccountNumber" + " - " + e.getMessage();
                            // Inside the anonymous handler, this.getClass() names the handler
                            // class, not StrategyViewModel.
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + eMessage, null, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    } else {
                        String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String eMessage = "StatisticsStartDateByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, eMessage, null, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // validate and update ui
                    if (HttpUtils.IsValidResponse(response.toString())) {
                        try {
                            StatisticsStartDate.postValue(response.toString());
                        } catch (Exception e) {
                        }

                        MainActivity.SetNetworkOk();
                        // A positive gap means at least one earlier attempt failed, so only a
                        // chain that recovered writes this entry.
                        if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "StatisticsStartDateByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    } else {
                        // retry operation
                        if (MainActivity.AppIsForegroundRunning) {
                            HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> StatisticsStartDateByAccountNumber(paramsUser, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber + 1), 2000);
                            // Only the first invalid response in a chain is logged, since
                            // errorNumber grows by one with each.
                            if(errorNumber == null || (errorNumber == 0))
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }
            },
            15000
        );
    }
    public void SetSettings(UserAuthorization userAuthorization) {
        Authorization = userAuthorization;
        RequestParams paramsTradingAccount = new RequestParams();
        // Precondition: at least one trading account must be selected, or get() throws
        // NoSuchElementException. If several are selected, the first one in the list wins.
        TradingAccount ta = userAuthorization.TradingAccounts.stream().filter(s -> s.IsSelected).findFirst().get();

        paramsTradingAccount.put("brokerName", ta.BrokerName);
        paramsTradingAccount.put("accountNumber", ta.AccountNumber);

        RequestParams paramsUser = new RequestParams();
        paramsUser.put("userId", Authorization.UserId);

        // Each call below gets its own full retry budget and an error count of zero, and retries
        // independently of the others.
        IsTradingEnabledByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        IsAutomaticStopLossEnabledByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        AutomaticSuggestionForAutomatedSignalsByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        AutomaticSuggestionForManualSignalsByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        AutomaticMinProfitPartialCloseByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        // These three requests carry only the userId. The others carry broker name and account
        // number.
        AlertPersistencyByAccountNumber(paramsUser, HttpUtils.RetryCount, 0);
        PatternPersistencyByAccountNumber(paramsUser, HttpUtils.RetryCount, 0);
        SignalPersistencyByAccountNumber(paramsUser, HttpUtils.RetryCount, 0);
        SizeSettingsMaxEurByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        SizeSettingsFixedSizeByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        SizeSettingsTypeByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        MinProfitPartialClosePercentageByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount,0 );
        TradingTimeframeByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        PatternTimeframeByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        IsAutomaticCloseEnabledByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        StatisticsStartDateByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
    }

    /**
     * Loads the three pattern switches for the selected account. Parse failures are counted like
     * invalid responses and retried.
     */
    public void SetPatterns(UserAuthorization userAuthorization, Integer retryNumber, Integer errorNumber) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorNumber)) return;

        Authorization = userAuthorization;

        RequestParams paramsTradingAccount = new RequestParams();
        TradingAccount ta = userAuthorization.TradingAccounts.stream().filter(s -> s.IsSelected).findFirst().get();

        paramsTradingAccount.put("brokerName", ta.BrokerName);
        paramsTradingAccount.put("accountNumber", ta.AccountNumber);

        HttpUtils.post("GetTradingAccountPatterns", paramsTradingAccount,
            new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                    if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                    // retry operation
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> SetPatterns(userAuthorization, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber), 2000);
                        if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                            String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            String eMessage = "GetTradingAccountPatterns" + " - " + e.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + eMessage, null, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    } else {
                        String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String eMessage = "GetTradingAccountPatterns" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, eMessage, null, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // validate and update ui
                    if (HttpUtils.IsValidResponse(response.toString())) {
                        try {
                            // The body is a comma-separated list of name:value:state entries.
                            // "PatternFractal:x:ENABLED" posts true to PatternIsFractalEnabled.
                            // Any state other than exactly "ENABLED" posts false.
                            String[] patterns = response.toString().split(",");

                            for (String pat : patterns) {
                                // An entry with fewer than three colon fields throws here, and the
                                // catch below logs the body and schedules a retry. Entries handled
                                // before it have already been posted.
                                String name = pat.split(":")[0];
                                String value = pat.split(":")[1];
                                Boolean enabled = pat.split(":")[2].equals("ENABLED");

                                // Names match case-insensitively, but states do not. Unknown names
                                // are skipped.
                                switch (name.toUpperCase()) {
                                    case "PATTERNTESTASPALLE":
                                        try { PatternIsTestaSpalleEnabled.postValue(enabled); } catch (Exception e) { }
                                        break;
                                    case "PATTERNFRACTAL":
                                        try { PatternIsFractalEnabled.postValue(enabled);     } catch (Exception e) { }
                                        break;
                                    case "PATTERNENGULFING":
                                        try { PatternIsEngulfingEnabled.postValue(enabled);   } catch (Exception e) { }
                                        break;
                                }
                            }
                        } catch (Exception ex) {
                            String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                            String exceptionMessageString = ex.getMessage();
                            String exceptionData = null;
                            try {
                                // The raw body is embedded as it is, to show what failed to parse.
                                exceptionData = "{ \"responseBody\": \"" + response + "\" }";
                            }
                            catch (Exception exc) { }

                            // Parse failures are logged at error level with the response body. A
                            // retry with errorNumber raised follows, but only in the foreground.
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessageString, exceptionData, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                            if (MainActivity.AppIsForegroundRunning) {
                                HttpUtils.RetryThreadHandler
                                    .getHandler()
                                    .postDelayed(() -> SetPatterns(userAuthorization, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber + 1), 2000);
                            }

                            return;
                        }

                        // The network is marked ok only after the response passes validation and
                        // parses.
                        MainActivity.SetNetworkOk();
                        if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountPatterns", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    } else {
                        // retry operation
                        if (MainActivity.AppIsForegroundRunning) {
                            HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> SetPatterns(userAuthorization, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber + 1), 2000);
                            if(errorNumber == null || (errorNumber == 0))
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }
            },
            15000
        );
    }
    /**
     * Loads the signal list for the selected account, with the same retry rules as the other
     * requests.
     */
    public void GetSignals(UserAuthorization userAuthorization, Integer retryNumber, Integer errorNumber) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorNumber)) return;

        Authorization = userAuthorization;

        RequestParams paramsTradingAccount = new RequestParams();

        // Unlike SetSettings and SetPatterns, this method does not throw when no account is
        // selected.
        Optional<TradingAccount> tradingAcc = userAuthorization.TradingAccounts.stream().filter(s -> s.IsSelected).findFirst();
        if(tradingAcc.isPresent()) {
            TradingAccount ta = tradingAcc.get();
            paramsTradingAccount.put("brokerName", ta.BrokerName);
            paramsTradingAccount.put("accountNumber", ta.AccountNumber);

            HttpUtils.post("GetTradingAccountSignals", paramsTradingAccount,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                        if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                        // retry operation
                        if (MainActivity.AppIsForegroundRunning) {
                            HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> GetSignals(userAuthorization, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber), 2000);
                            if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                                String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                                String eMessage = "GetTradingAccountSignals" + " - " + e.getMessage();
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + eMessage, null, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        } else {
                            String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            String eMessage = "GetTradingAccountSignals" + " - " + e.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, eMessage, null, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        // validate and update ui

                        List<Signal> signals;
                        if (HttpUtils.IsValidResponse(response.toString())) {
                            try {
                                // Each entry is name:flags, with four semicolon-separated flags in
                                // a fixed order. "A:ENABLED;x;ONLYNOTIFICATION;x" gives enabled
                                // and onlyNotification true, and simulated and internal false. A
                                // flag is true only on an exact keyword match.
                                String[] signalRes = response.toString().split(",");

                                // The list is built in full before posting, so a failed parse
                                // leaves the previous Signals value untouched.
                                signals = new ArrayList<>();
                                for (String sig : signalRes) {
                                    String name = sig.split(":")[0];
                                    Boolean enabled = sig.split(":")[1].split(";")[0].equals("ENABLED");
                                    Boolean isSimulated = sig.split(":")[1].split(";")[1].equals("SIMULATED");
                                    Boolean onlyNotification = sig.split(":")[1].split(";")[2].equals("ONLYNOTIFICATION");
                                    // An entry with fewer than four flags, or with no colon,
                                    // throws here and the whole response counts as an error.
                                    Boolean isInternal = sig.split(":")[1].split(";")[3].equals("ISINTERNAL");

                                    // The Signal constructor takes isInternal before isSimulated,
                                    // which is not the order they are parsed in.
                                    signals.add(new Signal(name, enabled, isInternal, isSimulated, onlyNotification));
                                }
                            }
                            catch (Exception ex) {
                                String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                                String exceptionMessageString = ex.getMessage();
                                String exceptionData = null;
                                try {
                                    exceptionData = "{ \"responseBody\": \"" + response + "\" }";
                                }
                                catch (Exception exc) { }

                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessageString, exceptionData, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                                if (MainActivity.AppIsForegroundRunning) {
                                    HttpUtils.RetryThreadHandler
                                        .getHandler()
                                        .postDelayed(() -> GetSignals(userAuthorization, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber + 1), 2000);
                                }

                                return;
                            }

                            try {
                                // postValue can be called from any thread, and observers receive
                                // the value on the main thread.
                                Signals.postValue(signals);
                            } catch (Exception e) {
                            }

                            MainActivity.SetNetworkOk();
                            if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountSignals", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        } else {
                            // retry operation
                            if (MainActivity.AppIsForegroundRunning) {
                                HttpUtils.RetryThreadHandler
                                    .getHandler()
                                    .postDelayed(() -> GetSignals(userAuthorization, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber + 1), 2000);
                                if(errorNumber == null || (errorNumber == 0))
                                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        }
                    }
                },
                15000
            );
        } else {
            try {
                // With no account selected no request is made. Reposting the current value, which
                // may be null, still notifies observers.
                Signals.postValue(Signals.getValue());
            } catch (Exception e) {
            }
        }
    }

}
