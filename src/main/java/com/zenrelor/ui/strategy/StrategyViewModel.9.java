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
 * View model for four strategy settings. Each setter sends one value to the server and keeps
 * retrying from the retry handler while the app is in the foreground. The matching LiveData is
 * updated only from the server's reply.
 */
public class StrategyViewModel extends Route66ViewModel
{
    private UserAuthorization Authorization;
    /**
     * In this class these values are written only with postValue from HTTP callbacks. Observers
     * receive them asynchronously, and a requested value appears only after the server answers
     * "OK".
     */
    public MutableLiveData<String> SizeSettingsType= new MutableLiveData<>();
    public MutableLiveData<Integer> SignalPersistency= new MutableLiveData<>();
    public MutableLiveData<String> TradingTimeframe= new MutableLiveData<>();
    public MutableLiveData<String> PatternTimeframe= new MutableLiveData<>();

    /**
     * This function uses an HTTP request to set the signal persistency.
     * If the answer from the server is positive, function exits,
     * otherwise, request is sent again.
     * If the app is not running in foreground, the retry process stops.
     *
     * @param minutes The signal persistency in minutes.
     * @param retryCount: The retry counter that is used to retry a failed request.
     * @param errorRetryIndex: The retry index of an error.
     */
    public void SetSignalPersistencySetting(Integer minutes, Integer retryCount, Integer errorRetryIndex)
    {
        // Every attempt, the first one and each scheduled retry, passes through this gate. A false
        // result ends the chain before any request is built.
        if(MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex) == false)
            return;

        RequestParams rp = new RequestParams();
        // Unlike the other setters, this request identifies the user by UserId rather than by
        // broker name and account number.
        rp.put("userId", Authorization.UserId);
        rp.put("minutes", minutes.toString());
        HttpUtils.post("SetSignalPersistencyByAccountNumber", rp, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // An unauthorized status ends the chain with neither a retry nor a log entry.
                // Handling it is left to CheckUnauthorizedResponse.
                if(MainActivity.CheckUnauthorizedResponse(statusCode) == true)
                    return;

                // In the background a transport failure is logged at ERROR and no retry is
                // scheduled. The setting stays unsent until something calls this method again.
                if(MainActivity.AppIsForegroundRunning == false)
                {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exOrResMessage = "SetSignalPersistencyByAccountNumber" + " - " + throwable.getMessage();
                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);
                }
                else
                {
                    //we only retry to execute failed request if app is running in foreground
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        // A null retryCount marks the initial call, so the first retry starts the
                        // countdown at HttpUtils.RetryCount and each further retry passes one
                        // less. The retry runs two seconds after this failure, and
                        // CheckRetryNumberAndManageMessages at the top of the method decides
                        // whether it goes ahead. errorRetryIndex is passed on unchanged because
                        // this is a transport failure, not an invalid response.
                        SetSignalPersistencySetting(minutes, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex);
                    }, 2 * 1000);

                    // This difference is how many retries were scheduled before this call, with a
                    // null retryCount counted as none. Taking RetryCount as 3 for illustration:
                    // the initial call (null) gives 3 - 3 = 0, the first retry (3) also gives 0,
                    // and the second retry (2) gives 1. So this INFO entry is written for each of
                    // the first two transport failures of a chain.
                    if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) == 0)
                    {
                        //let's log only if it is the first failure
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exOrResMessage = "SetSignalPersistencyByAccountNumber" + " - " + throwable.getMessage();
                        LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(newLogEntry);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                if(HttpUtils.IsValidResponse(responseString.toString()) == false)
                {
                    // In the background an invalid response ends the chain without any log entry,
                    // while a transport failure in the background is logged at ERROR.
                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute failed request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // An invalid response advances errorRetryIndex as well as counting
                            // retryCount down. Once transport failures and invalid responses mix
                            // in one chain, the two counters no longer move together.
                            SetSignalPersistencySetting(minutes, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);

                        // Only the first invalid response of a chain is logged. Later ones are
                        // tracked through errorRetryIndex alone.
                        if(errorRetryIndex == null || errorRetryIndex == 0)
                        {
                            //let's log only if it is the first failure
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                // A valid response that is not "OK" still counts as having reached the server. The
                // network is marked as OK and no retry is scheduled.
                boolean isSuccessful = false;
                try
                {
                    // The comparison is exact and case-sensitive. Anything but the bare string
                    // "OK", including the same text with surrounding whitespace, leaves the stored
                    // setting unchanged.
                    isSuccessful = responseString.equals("OK");
                }
                catch(Exception ex)
                {
                    // An exception here is logged at ERROR every time, not only on the first
                    // failure. In the foreground it is then retried in the same way as an invalid
                    // response.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String exOrResMessage = ex.getMessage();
                    String errorMessage = null;
                    try
                    {
                        // The raw body is wrapped in a JSON-like string without escaping, so
                        // quotes inside the body appear unchanged in the log entry.
                        errorMessage = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch(Exception ex2)
                    {
                    }

                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, errorMessage, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);

                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute the request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // This is the same step as for an invalid response: retryCount counts
                            // down and errorRetryIndex advances.
                            SetSignalPersistencySetting(minutes, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);
                    }

                    return;
                }

                try
                {
                    // A valid reply other than "OK" re-posts the current value instead of the
                    // requested one. Observers are therefore notified again with the unchanged
                    // setting.
                    if(isSuccessful == true)
                        SignalPersistency.postValue(minutes);
                    else
                        SignalPersistency.postValue(SignalPersistency.getValue());
                }
                catch(Exception ex)
                {
                }

                //everything is OK, so if Network was not available we set it as OK
                MainActivity.SetNetworkOk();

                // This is the same difference as in the failure handler. With RetryCount 3, calls
                // made with null or 3 give 0 and write nothing. Calls made with 2 or less give 1
                // or more and record that the request went through only after retrying.
                if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) > 0)
                {
                    //log only if retry succeeded
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetSignalPersistencyByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * This function uses an HTTP request to set the trading timeframe.
     * If the answer from the server is positive, function exits,
     * otherwise, request is sent again.
     * If the app is not running in foreground, the retry process stops.
     *
     * @param tradingTimeframe The specified trading timeframe.
     * @param retryCount: The retry counter that is used to retry a failed request.
     * @param errorRetryIndex: The retry index of an error.
     */
    public void SetTradingTimeframeSetting(String tradingTimeframe, Integer retryCount, Integer errorRetryIndex)
    {
        if(MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex) == false)
            return;

        RequestParams rp = new RequestParams();
        // Only the first account with IsSelected set is used, and get() throws
        // NoSuchElementException when none is selected. Each retry re-enters this method, so the
        // account is looked up again on every attempt. If the selection changes between attempts,
        // the retry is sent for the newly selected account.
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();
        rp.put("brokerName", tradingAccount.BrokerName);
        rp.put("accountNumber", tradingAccount.AccountNumber);
        rp.put("tradingTimeframe", tradingTimeframe.toString());
        HttpUtils.post("SetTradingTimeframeByAccountNumber", rp, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                if(MainActivity.CheckUnauthorizedResponse(statusCode) == true)
                    return;

                if(MainActivity.AppIsForegroundRunning == false)
                {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exOrResMessage = "SetTradingTimeframeByAccountNumber" + " - " + throwable.getMessage();
                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);
                }
                else
                {
                    //we only retry to execute failed request if app is running in foreground
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        SetTradingTimeframeSetting(tradingTimeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex);
                    }, 2 * 1000);

                    // Same first-failure rule as in SetSignalPersistencySetting: with RetryCount
                    // 3, calls made with null or 3 both give 0 and log.
                    if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) == 0)
                    {
                        //let's log only if it is the first failure
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exOrResMessage = "SetTradingTimeframeByAccountNumber" + " - " + throwable.getMessage();
                        LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(newLogEntry);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                if(HttpUtils.IsValidResponse(responseString.toString()) == false)
                {
                    // In the background an invalid response ends the chain silently, while a
                    // transport failure is logged at ERROR.
                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute failed request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetTradingTimeframeSetting(tradingTimeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);

                        if(errorRetryIndex == null || errorRetryIndex == 0)
                        {
                            //let's log only if it is the first failure
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                boolean isSuccessful = false;
                try
                {
                    isSuccessful = responseString.equals("OK");
                }
                catch(Exception ex)
                {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String exOrResMessage = ex.getMessage();
                    String errorMessage = null;
                    try
                    {
                        errorMessage = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch(Exception ex2)
                    {
                    }

                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, errorMessage, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);

                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute the request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetTradingTimeframeSetting(tradingTimeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);
                    }

                    return;
                }

                try
                {
                    // As in SetSignalPersistencySetting, a reply other than "OK" re-posts the
                    // current timeframe so observers are notified with the unchanged value.
                    if(isSuccessful == true)
                        TradingTimeframe.postValue(tradingTimeframe);
                    else
                        TradingTimeframe.postValue(TradingTimeframe.getValue());
                }
                catch(Exception ex)
                {
                }

                //everything is OK, so if Network was not available we set it as OK
                MainActivity.SetNetworkOk();

                // Same rule as in SetSignalPersistencySetting: logging starts only from the second
                // retry, when retryCount is below RetryCount.
                if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) > 0)
                {
                    //log only if retry succeeded
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetTradingTimeframeByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * This function uses an HTTP request to set the size setting type.
     * If the answer from the server is positive, function exits,
     * otherwise, request is sent again.
     * If the app is not running in foreground, the retry process stops.
     *
     * @param sizeSettings The specified size settings.
     * @param retryCount: The retry counter that is used to retry a failed request.
     * @param errorRetryIndex: The retry index of an error.
     */
    public void SetSizeSettingsTypeSetting(String sizeSettings, Integer retryCount, Integer errorRetryIndex)
    {
        if(MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex) == false)
            return;

        RequestParams rp = new RequestParams();
        // Same selection rule as in SetTradingTimeframeSetting: the first selected account, looked
        // up again on every retry, and an exception if none is selected.
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();
        rp.put("brokerName", tradingAccount.BrokerName);
        rp.put("accountNumber", tradingAccount.AccountNumber);
        rp.put("sizeSettingsType", sizeSettings);
        HttpUtils.post("SetSizeSettingsTypeByAccountNumber", rp, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                if(MainActivity.CheckUnauthorizedResponse(statusCode) == true)
                    return;

                if(MainActivity.AppIsForegroundRunning == false)
                {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exOrResMessage = "SetSizeSettingsTypeByAccountNumber" + " - " + throwable.getMessage();
                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);
                }
                else
                {
                    //we only retry to execute failed request if app is running in foreground
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        SetSizeSettingsTypeSetting(sizeSettings, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex);
                    }, 2 * 1000);

                    if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) == 0)
                    {
                        //let's log only if it is the first failure
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exOrResMessage = "SetSizeSettingsTypeByAccountNumber" + " - " + throwable.getMessage();
                        LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(newLogEntry);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                if(HttpUtils.IsValidResponse(responseString.toString()) == false)
                {
                    // In the background an invalid response ends the chain silently, while a
                    // transport failure is logged at ERROR.
                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute failed request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetSizeSettingsTypeSetting(sizeSettings, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);

                        if(errorRetryIndex == null || errorRetryIndex == 0)
                        {
                            //let's log only if it is the first failure
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                boolean isSuccessful = false;
                try
                {
                    isSuccessful = responseString.equals("OK");
                }
                catch(Exception ex)
                {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String exOrResMessage = ex.getMessage();
                    String errorMessage = null;
                    try
                    {
                        errorMessage = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch(Exception ex2)
                    {
                    }

                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, errorMessage, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);

                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute the request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetSizeSettingsTypeSetting(sizeSettings, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);
                    }

                    return;
                }

                try
                {
                    // As in SetSignalPersistencySetting, a reply other than "OK" re-posts the
                    // current size settings type so observers are notified with the unchanged
                    // value.
                    if(isSuccessful == true)
                        SizeSettingsType.postValue(sizeSettings);
                    else
                        SizeSettingsType.postValue(SizeSettingsType.getValue());
                }
                catch(Exception ex)
                {
                }

                //everything is OK, so if Network was not available we set it as OK
                MainActivity.SetNetworkOk();

                // Same rule as in SetSignalPersistencySetting: logging starts only from the second
                // retry, when retryCount is below RetryCount.
                if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) > 0)
                {
                    //log only if retry succeeded
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetSizeSettingsTypeByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * This function uses an HTTP request to set the pattern timeframe.
     * If the answer from the server is positive, function exits,
     * otherwise, request is sent again.
     * If the app is not running in foreground, the retry process stops.
     *
     * @param patternTimeframe The specified pattern timeframe.
     * @param retryCount: The retry counter that is used to retry a failed request.
     * @param errorRetryIndex: The retry index of an error.
     */
    public void SetPatternTimeframeSetting(String patternTimeframe, Integer retryCount, Integer errorRetryIndex)
    {
        if(MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex) == false)
            return;

        RequestParams rp = new RequestParams();
        // Same selection rule as in SetTradingTimeframeSetting: the first selected account, looked
        // up again on every retry, and an exception if none is selected.
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();
        rp.put("brokerName", tradingAccount.BrokerName);
        rp.put("accountNumber", tradingAccount.AccountNumber);
        rp.put("patternTimeframe", patternTimeframe.toString());
        HttpUtils.post("SetPatternTimeframeByAccountNumber", rp, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                if(MainActivity.CheckUnauthorizedResponse(statusCode) == true)
                    return;

                if(MainActivity.AppIsForegroundRunning == false)
                {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exOrResMessage = "SetPatternTimeframeByAccountNumber" + " - " + throwable.getMessage();
                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);
                }
                else
                {
                    //we only retry to execute failed request if app is running in foreground
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        SetPatternTimeframeSetting(patternTimeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex);
                    }, 2 * 1000);

                    if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) == 0)
                    {
                        //let's log only if it is the first failure
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exOrResMessage = "SetPatternTimeframeByAccountNumber" + " - " + throwable.getMessage();
                        LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(newLogEntry);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                if(HttpUtils.IsValidResponse(responseString.toString()) == false)
                {
                    // In the background an invalid response ends the chain silently, while a
                    // transport failure is logged at ERROR.
                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute failed request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetPatternTimeframeSetting(patternTimeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);

                        if(errorRetryIndex == null || errorRetryIndex == 0)
                        {
                            //let's log only if it is the first failure
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                boolean isSuccessful = false;
                try
                {
                    isSuccessful = responseString.equals("OK");
                }
                catch(Exception ex)
                {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String exOrResMessage = ex.getMessage();
                    String errorMessage = null;
                    try
                    {
                        errorMessage = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch(Exception ex2)
                    {
                    }

                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, errorMessage, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);

                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute the request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetPatternTimeframeSetting(patternTimeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);
                    }

                    return;
                }

                try
                {
                    // As in SetSignalPersistencySetting, a reply other than "OK" re-posts the
                    // current pattern timeframe so observers are notified with the unchanged
                    // value.
                    if(isSuccessful == true)
                        PatternTimeframe.postValue(patternTimeframe);
                    else
                        PatternTimeframe.postValue(PatternTimeframe.getValue());
                }
                catch(Exception ex)
                {
                }

                //everything is OK, so if Network was not available we set it as OK
                MainActivity.SetNetworkOk();

                // Same rule as in SetSignalPersistencySetting: logging starts only from the second
                // retry, when retryCount is below RetryCount.
                if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) > 0)
                {
                    //log only if retry succeeded
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetPatternTimeframeByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

}
