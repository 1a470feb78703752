package com.zenrelor.ui.strategy;

import androidx.lifecycle.MutableLiveData;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

/**
 * Holds per-account strategy settings as LiveData. Each value stays null until a response passes
 * HttpUtils.IsValidResponse and parses as a number.
 */
public class StrategyViewModel extends Route66ViewModel {
    //SIZE SETTINGS
    public MutableLiveData<Double> SizeSettingsMaxEur = new MutableLiveData<>();
    public MutableLiveData<Double> SizeSettingsFixedSize = new MutableLiveData<>();

    /**
     * Integer settings. A body with a decimal point or spaces fails Integer.parseInt and leaves
     * the current value in place.
     */
    public MutableLiveData<Integer> AlertPersistency = new MutableLiveData<>();
    public MutableLiveData<Integer> PatternPersistency = new MutableLiveData<>();
    public MutableLiveData<Integer> SignalPersistency = new MutableLiveData<>();

    // Each request is retried after 2 seconds while the app is in the foreground.
    private void AlertPersistencyByAccountNumber(RequestParams params, Integer retryCount, Integer retryMessage) {
        // Pass null for retryCount and retryMessage on a first attempt. On the first retry a null
        // retryCount becomes HttpUtils.RetryCount, and it drops by one on each later retry. With
        // RetryCount 3 the calls carry null, 3, 2, 1. retryMessage counts only retries caused by
        // an invalid body. The guard decides from both values whether this attempt runs at all.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryMessage)) return;
        HttpUtils.post("AlertPersistencyByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // An invalid body is retried like a failure but also bumps retryMessage,
                        // so the log below fires only for the first invalid body in a chain. When
                        // the app is not in the foreground an invalid body is dropped, with no
                        // retry and no log.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> AlertPersistencyByAccountNumber(params,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage + 1), 2000);
                        if (retryMessage == null || retryMessage == 0) {
                            // Inside the anonymous handler, this.getClass() names the handler
                            // class rather than StrategyViewModel, so log entries carry that inner
                            // class name.
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {
                        // postValue rather than setValue, so the update is legal from whatever
                        // thread the handler runs on. If several values are posted before the main
                        // thread runs, observers see only the last. A body that does not parse as
                        // an int, such as "3.0" or one with surrounding spaces, is ignored and the
                        // previous value stays.
                        AlertPersistency.postValue(Integer.parseInt(response.toString()));
                    } catch (Exception ex1) {
                    }
                    // Reached even when the parse above failed, since a valid response alone marks
                    // the network as working.
                    MainActivity.SetNetworkOk();
                    // Retries used = RetryCount minus the effective retryCount, with null counted
                    // as RetryCount. With RetryCount 3, the first call and the first retry
                    // (carrying 3) both give 0 and are not logged. A success on the call carrying
                    // 2 gives 1 and is logged.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "AlertPersistencyByAccountNumber", null,
                                LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // An unauthorized status ends the chain here with no retry and no log from this
                // class.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if (MainActivity.AppIsForegroundRunning) {
                    // Unlike the invalid-body path, a transport failure keeps retryMessage
                    // unchanged, so failures do not add to the message counter.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> AlertPersistencyByAccountNumber(params,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage), 2000);
                    // True for the original call and for the first retry, since both count as
                    // RetryCount. A chain of failures therefore logs at most these two INFO
                    // entries.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String stringContent = "AlertPersistencyByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + stringContent, null,
                                exceptionStackTrace, this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // In the background nothing is rescheduled; the failure is logged once as
                    // ERROR and the chain stops.
                    String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String stringContent = "AlertPersistencyByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, stringContent, null,
                            exceptionStackTrace, this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Same request and retry scheme as AlertPersistencyByAccountNumber, storing the int result in
     * PatternPersistency.
     */
    private void PatternPersistencyByAccountNumber(RequestParams params, Integer retryCount, Integer retryMessage) {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryMessage)) return;
        HttpUtils.post("PatternPersistencyByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> PatternPersistencyByAccountNumber(params,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage + 1), 2000);
                        if (retryMessage == null || retryMessage == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {
                        PatternPersistency.postValue(Integer.parseInt(response.toString()));
                    } catch (Exception ex1) {
                    }
                    MainActivity.SetNetworkOk();
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "PatternPersistencyByAccountNumber", null,
                                LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> PatternPersistencyByAccountNumber(params,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage), 2000);
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String stringContent = "PatternPersistencyByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + stringContent, null,
                                exceptionStackTrace, this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String stringContent = "PatternPersistencyByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, stringContent, null,
                            exceptionStackTrace, this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }
    /**
     * Same request and retry scheme as AlertPersistencyByAccountNumber, storing the int result in
     * SignalPersistency.
     */
    private void SignalPersistencyByAccountNumber(RequestParams params, Integer retryCount, Integer retryMessage) {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryMessage)) return;
        HttpUtils.post("SignalPersistencyByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SignalPersistencyByAccountNumber(params,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage + 1), 2000);
                        if (retryMessage == null || retryMessage == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {
                        SignalPersistency.postValue(Integer.parseInt(response.toString()));
                    } catch (Exception ex1) {
                    }
                    MainActivity.SetNetworkOk();
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SignalPersistencyByAccountNumber", null,
                                LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SignalPersistencyByAccountNumber(params,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage), 2000);
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String stringContent = "SignalPersistencyByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + stringContent, null,
                                exceptionStackTrace, this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String stringContent = "SignalPersistencyByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, stringContent, null,
                            exceptionStackTrace, this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Same retry scheme as the persistency requests, but the body is parsed as a double into
     * SizeSettingsMaxEur.
     */
    private void SizeSettingsMaxEurByAccountNumber(RequestParams params, Integer retryCount, Integer retryMessage) {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryMessage)) return;
        HttpUtils.post("SizeSettingsMaxEurByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SizeSettingsMaxEurByAccountNumber(params,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage + 1), 2000);
                        if (retryMessage == null || retryMessage == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {
                        // Double.parseDouble trims surrounding whitespace and also accepts "NaN"
                        // and "Infinity", so those values reach observers. Any other unparseable
                        // body is ignored and the previous value stays.
                        SizeSettingsMaxEur.postValue(Double.parseDouble(response.toString()));
                    } catch (Exception ex1) {
                    }
                    MainActivity.SetNetworkOk();
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SizeSettingsMaxEurByAccountNumber", null,
                                LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SizeSettingsMaxEurByAccountNumber(params,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage), 2000);
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String stringContent = "SizeSettingsMaxEurByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + stringContent, null,
                                exceptionStackTrace, this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String stringContent = "SizeSettingsMaxEurByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, stringContent, null,
                            exceptionStackTrace, this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }
    /**
     * Same retry scheme as SizeSettingsMaxEurByAccountNumber, storing the double result in
     * SizeSettingsFixedSize.
     */
    private void SizeSettingsFixedSizeByAccountNumber(RequestParams params, Integer retryCount, Integer retryMessage) {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryMessage)) return;
        HttpUtils.post("SizeSettingsFixedSizeByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SizeSettingsFixedSizeByAccountNumber(params,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage + 1), 2000);
                        if (retryMessage == null || retryMessage == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {
                        // Same parsing rules as SizeSettingsMaxEur: whitespace is trimmed, "NaN"
                        // and "Infinity" pass, and other bad bodies are ignored.
                        SizeSettingsFixedSize.postValue(Double.parseDouble(response.toString()));
                    } catch (Exception ex1) {
                    }
                    MainActivity.SetNetworkOk();
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SizeSettingsFixedSizeByAccountNumber", null,
                                LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SizeSettingsFixedSizeByAccountNumber(params,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage), 2000);
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String stringContent = "SizeSettingsFixedSizeByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + stringContent, null,
                                exceptionStackTrace, this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String stringContent = "SizeSettingsFixedSizeByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, stringContent, null,
                            exceptionStackTrace, this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

}
