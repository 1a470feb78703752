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
 * ViewModel that holds five strategy settings as LiveData. Each setting is loaded by posting to
 * the endpoint of the same name and filled from the text reply. All five loaders share one retry
 * scheme.
 */
public class StrategyViewModel extends Route66ViewModel {

    /**
     * Holds the raw reply text of SizeSettingsTypeByAccountNumber.
     */
    public MutableLiveData<String> SizeSettingsType = new MutableLiveData<>();

    /**
     * Filled by parsing the reply as a whole integer; it stays unchanged when parsing fails.
     */
    public MutableLiveData<Integer> MinProfitPartialClosePercentage = new MutableLiveData<>();

    public MutableLiveData<String> TradingTimeframe = new MutableLiveData<>();

    public MutableLiveData<String> PatternTimeframe = new MutableLiveData<>();

    /**
     * True only when the reply is exactly ENABLED.
     */
    public MutableLiveData<Boolean> IsAutomaticCloseEnabled = new MutableLiveData<>();

    /**
     * RetryCount is null on the first call and counts down on each retry. ErrorRetryIndex stays
     * null until an invalid response has been seen.
     */
    private void SizeSettingsTypeByAccountNumber(final RequestParams params, final Integer RetryCount, final Integer ErrorRetryIndex)
    {
        // Each attempt first asks MainActivity whether the chain may go on. A false result ends it
        // before any request is sent.
        if (!MainActivity.CheckRetryNumberAndManageMessages(RetryCount, ErrorRetryIndex))
            return;

        HttpUtils.post("SizeSettingsTypeByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // When CheckUnauthorizedResponse returns true the failure ends here, with no retry
                // and no log.
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning)
                {
                    // A transport failure retries after 2000 ms. The count is stepped down but
                    // ErrorRetryIndex is left as it is, since only invalid responses advance that
                    // index. Every attempt reuses the same params object.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SizeSettingsTypeByAccountNumber(params,
                            RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex), 2000);

                    // Attempts so far are HttpUtils.RetryCount minus RetryCount, with null counted
                    // as zero. With HttpUtils.RetryCount of 3 the chain passes null, 3, 2, 1,
                    // giving 0, 0, 1, 2, so this INFO line is written for both the first call and
                    // the first retry.
                    if ((HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) == 0)) {

                        String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                        String message = "SizeSettingsTypeByAccountNumber" + " - " + error.getMessage();

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, Stacktrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    }
                }
                else {
                    // Outside the foreground a failure is logged as ERROR and the chain ends with
                    // no further attempt.
                    String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                    String message = "SizeSettingsTypeByAccountNumber" + " - " + error.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, Stacktrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {


                if (!HttpUtils.IsValidResponse(responseBody.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // An invalid body goes through retrySizeSettingsTypeByAccountNumber, which
                        // steps RetryCount down and also moves ErrorRetryIndex from null to 1 or
                        // up by one.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> retrySizeSettingsTypeByAccountNumber(params, RetryCount, ErrorRetryIndex), 2000);

                        // Only the first invalid response of a chain is logged, while
                        // ErrorRetryIndex is still null or 0.
                        if (ErrorRetryIndex == null || ErrorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    // In the background an invalid body is dropped with no retry and no log, and
                    // SetNetworkOk is never reached.
                    return;
                }

                try{
                    // postValue may be called from any thread, unlike setValue. Any exception here
                    // is dropped, and SetNetworkOk still runs below.
                    SizeSettingsType.postValue(responseBody.toString());
                }
                catch (Exception ex)
                {}

                MainActivity.SetNetworkOk();


                // This uses the same arithmetic as the failure path. A success is reported as
                // after retry only from the second retry on, because the first retry receives
                // HttpUtils.RetryCount itself and yields zero.
                if (HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SizeSettingsTypeByAccountNumber", null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                }

            }

            // Steps the remaining count down, starting from HttpUtils.RetryCount when it is null,
            // and counts invalid responses from 1.
            private void retrySizeSettingsTypeByAccountNumber(RequestParams params, Integer RetryCount, Integer ErrorRetryIndex) {
                SizeSettingsTypeByAccountNumber(params, RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex == null ? 1 : ErrorRetryIndex + 1);
            }

        }, 15000);
    }


    /**
     * Same retry scheme as SizeSettingsTypeByAccountNumber. The reply is parsed as an integer.
     */
    private void MinProfitPartialClosePercentageByAccountNumber(final RequestParams params, final Integer RetryCount, final Integer ErrorRetryIndex)
    {
        if (!MainActivity.CheckRetryNumberAndManageMessages(RetryCount, ErrorRetryIndex))
            return;

        HttpUtils.post("MinProfitPartialClosePercentageByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning)
                {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> MinProfitPartialClosePercentageByAccountNumber(params,
                            RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex), 2000);

                    if ((HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) == 0)) {

                        String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                        String message = "MinProfitPartialClosePercentageByAccountNumber" + " - " + error.getMessage();

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, Stacktrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    }
                }
                else {
                    String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                    String message = "MinProfitPartialClosePercentageByAccountNumber" + " - " + error.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, Stacktrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {


                if (!HttpUtils.IsValidResponse(responseBody.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // An invalid body advances ErrorRetryIndex as well as stepping the count
                        // down.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> retryMinProfitPartialClosePercentageByAccountNumber(params, RetryCount, ErrorRetryIndex), 2000);

                        if (ErrorRetryIndex == null || ErrorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    // In the background an invalid body ends the chain silently.
                    return;
                }

                try
                {
                    // A body that is not a plain integer makes parseInt throw. The exception is
                    // swallowed, the LiveData keeps its old value, and SetNetworkOk is still
                    // called.
                    MinProfitPartialClosePercentage.postValue(Integer.parseInt(responseBody.toString()));
                }
                catch (Exception ex)
                {

                }

                MainActivity.SetNetworkOk();


                if (HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "MinProfitPartialClosePercentageByAccountNumber", null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                }

            }

            private void retryMinProfitPartialClosePercentageByAccountNumber(RequestParams params, Integer RetryCount, Integer ErrorRetryIndex) {
                // Starts from HttpUtils.RetryCount when null and counts invalid responses from 1.
                MinProfitPartialClosePercentageByAccountNumber(params, RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex == null ? 1 : ErrorRetryIndex + 1);
            }

        }, 15000);
    }


    /**
     * Same retry scheme as SizeSettingsTypeByAccountNumber. The reply text is posted as it is.
     */
    private void TradingTimeframeByAccountNumber(final RequestParams params, final Integer RetryCount, final Integer ErrorRetryIndex)
    {
        if (!MainActivity.CheckRetryNumberAndManageMessages(RetryCount, ErrorRetryIndex))
            return;

        HttpUtils.post("TradingTimeframeByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning)
                {
                    // A transport failure keeps ErrorRetryIndex and steps only the count down.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> TradingTimeframeByAccountNumber(params,
                            RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex), 2000);

                    if ((HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) == 0)) {

                        String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                        String message = "TradingTimeframeByAccountNumber" + " - " + error.getMessage();

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, Stacktrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    }
                }
                else {
                    String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                    String message = "TradingTimeframeByAccountNumber" + " - " + error.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, Stacktrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {


                if (!HttpUtils.IsValidResponse(responseBody.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> retryTradingTimeframeByAccountNumber(params, RetryCount, ErrorRetryIndex), 2000);

                        if (ErrorRetryIndex == null || ErrorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    // In the background an invalid body ends the chain silently, without
                    // SetNetworkOk.
                    return;
                }

                try
                {
                    TradingTimeframe.postValue(responseBody.toString());
                }
                catch (Exception ex)
                {}

                MainActivity.SetNetworkOk();


                if (HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "TradingTimeframeByAccountNumber", null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                }

            }

            private void retryTradingTimeframeByAccountNumber(RequestParams params, Integer RetryCount, Integer ErrorRetryIndex) {
                TradingTimeframeByAccountNumber(params, RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex == null ? 1 : ErrorRetryIndex + 1);
            }

        }, 15000);
    }


    /**
     * Same retry scheme as SizeSettingsTypeByAccountNumber. The reply text is posted as it is.
     */
    private void PatternTimeframeByAccountNumber(final RequestParams params, final Integer RetryCount, final Integer ErrorRetryIndex)
    {
        if (!MainActivity.CheckRetryNumberAndManageMessages(RetryCount, ErrorRetryIndex))
            return;

        HttpUtils.post("PatternTimeframeByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning)
                {
                    // A transport failure keeps ErrorRetryIndex and steps only the count down.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> PatternTimeframeByAccountNumber(params,
                            RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex), 2000);

                    if ((HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) == 0)) {

                        String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                        String message = "PatternTimeframeByAccountNumber" + " - " + error.getMessage();

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, Stacktrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    }
                }
                else {
                    String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                    String message = "PatternTimeframeByAccountNumber" + " - " + error.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, Stacktrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {


                if (!HttpUtils.IsValidResponse(responseBody.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> retryPatternTimeframeByAccountNumber(params, RetryCount, ErrorRetryIndex), 2000);

                        if (ErrorRetryIndex == null || ErrorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    // In the background an invalid body ends the chain silently, without
                    // SetNetworkOk.
                    return;
                }

                try
                {
                    PatternTimeframe.postValue(responseBody.toString());
                }
                catch (Exception ex)
                {}

                MainActivity.SetNetworkOk();


                if (HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "PatternTimeframeByAccountNumber", null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                }

            }

            private void retryPatternTimeframeByAccountNumber(RequestParams params, Integer RetryCount, Integer ErrorRetryIndex) {
                PatternTimeframeByAccountNumber(params, RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex == null ? 1 : ErrorRetryIndex + 1);
            }

        }, 15000);
    }

    /**
     * Same retry scheme as SizeSettingsTypeByAccountNumber. The reply becomes a Boolean by exact
     * match on ENABLED.
     */
    private void IsAutomaticCloseEnabledByAccountNumber(final RequestParams params, final Integer RetryCount, final Integer ErrorRetryIndex)
    {
        if (!MainActivity.CheckRetryNumberAndManageMessages(RetryCount, ErrorRetryIndex))
            return;

        HttpUtils.post("IsAutomaticCloseEnabledByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning)
                {
                    // A transport failure keeps ErrorRetryIndex and steps only the count down.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> IsAutomaticCloseEnabledByAccountNumber(params,
                            RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex), 2000);

                    if ((HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) == 0)) {

                        String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                        String message = "IsAutomaticCloseEnabledByAccountNumber" + " - " + error.getMessage();

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, Stacktrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    }
                }
                else {
                    String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                    String message = "IsAutomaticCloseEnabledByAccountNumber" + " - " + error.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, Stacktrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {


                if (!HttpUtils.IsValidResponse(responseBody.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> retryIsAutomaticCloseEnabledByAccountNumber(params, RetryCount, ErrorRetryIndex), 2000);

                        if (ErrorRetryIndex == null || ErrorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    // In the background an invalid body ends the chain silently, without
                    // SetNetworkOk.
                    return;
                }

                try{
                    // Only the exact, case-sensitive text ENABLED maps to true. Any other valid
                    // body posts false.
                    IsAutomaticCloseEnabled.postValue(responseBody.equals("ENABLED"));
                }
                catch (Exception ex)
                {}

                MainActivity.SetNetworkOk();


                // Reported only from the second retry on, as in the other loaders.
                if (HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "IsAutomaticCloseEnabledByAccountNumber", null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                }

            }

            private void retryIsAutomaticCloseEnabledByAccountNumber(RequestParams params, Integer RetryCount, Integer ErrorRetryIndex) {
                IsAutomaticCloseEnabledByAccountNumber(params, RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex == null ? 1 : ErrorRetryIndex + 1);
            }

        }, 15000);
    }
}
