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
 * ViewModel for the strategy switches. Each LiveData below is filled only by the private method of
 * matching name, which posts to the endpoint of the same name. On a transport failure or an
 * invalid reply it retries every 2000 ms while the app stays in the foreground.
 */
public class StrategyViewModel extends Route66ViewModel {

    /**
     * Live data to track that trading is enabled
     */
    public MutableLiveData<Boolean> IsTradingEnabled = new MutableLiveData<>();

    /**
     * Live data to track that automatic stop loss is enabled
     */
    public MutableLiveData<Boolean> IsAutomaticStopLossEnabled = new MutableLiveData<>();

    /**
     * Live data to track that automatic suggestion for automated signals is enabled
     */
    public MutableLiveData<Boolean> AutomaticSuggestionForAutomatedSignals = new MutableLiveData<>();

    /**
     * Live data to track that automatic suggestion for manual signals is enabled
     */
    public MutableLiveData<Boolean> AutomaticSuggestionForManualSignals = new MutableLiveData<>();


    /**
     * Live data to track that automatic partial close at minimum profit is enabled
     */
    public MutableLiveData<Boolean> AutomaticMinProfitPartialClose = new MutableLiveData<>();


    /**
     * Fetches the trading flag and posts it to IsTradingEnabled. Call with null for both counters;
     * retries fill them in.
     */
    private void IsTradingEnabledByAccountNumber(final RequestParams params, final Integer RetryNumber, final Integer errorRetryIndex){
        if(!MainActivity.CheckRetryNumberAndManageMessages(RetryNumber, errorRetryIndex)) return;

        HttpUtils.post("IsTradingEnabledByAccountNumber", params, new TextHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An unauthorized status ends the request here, with no retry and no log entry.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                // Retries are scheduled only while the app is in the foreground. In the background
                // the failure is logged once as ERROR and the chain ends.
                if(MainActivity.AppIsForegroundRunning){
                    HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> IsTradingEnabledByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex), 2000);
                    // True only when RetryNumber is null or equals RetryCount. With RetryCount 3,
                    // the reason is logged for the original call and for the retry carrying 3, but
                    // not for those carrying 2 or 1.
                    if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) == 0){
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "IsTradingEnabledByAccountNumber" + " - " + throwable.getMessage();
                        // Logged as INFO because the request is still being retried.
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(),throwable);
                String message = "IsTradingEnabledByAccountNumber" + " - " + throwable.getMessage();
                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(!HttpUtils.IsValidResponse(responseString.toString())) {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> IsTradingEnabledByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex + 1), 2000);
                        // Only the first invalid reply in a chain is logged, so repeated bad
                        // replies do not flood the log.
                        if (errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    // In the background an invalid reply is dropped without a log entry, and the
                    // flag keeps whatever value it had.
                    return;
                }
                try {
                    // Only the exact text ENABLED counts. Any other valid reply, including a
                    // different case or trailing whitespace, posts false. postValue lets this run
                    // off the main thread; observers receive the value on the main thread.
                    IsTradingEnabled.postValue(responseString.equals("ENABLED"));
                } catch (Exception ex) {

                }

                // Reached after every valid reply, even if posting the flag threw, because the
                // catch above is empty.
                MainActivity.SetNetworkOk();
                // True only when RetryNumber is below RetryCount. With RetryCount 3, a success on
                // the retry carrying 3 is not logged, but one carrying 2 or 1 is.
                if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) > 0){
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "IsTradingEnabledByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

        }, 15000);
    }


    /**
     * Same retry scheme as IsTradingEnabledByAccountNumber. Here the reply may carry
     * comma-separated fields, and only the first one sets IsAutomaticStopLossEnabled.
     */
    private void IsAutomaticStopLossEnabledByAccountNumber(final RequestParams params, final Integer RetryNumber, final Integer errorRetryIndex){
        if(!MainActivity.CheckRetryNumberAndManageMessages(RetryNumber, errorRetryIndex)) return;

        HttpUtils.post("IsAutomaticStopLossEnabledByAccountNumber", params, new TextHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning){
                    HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> IsAutomaticStopLossEnabledByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex), 2000);
                    if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) == 0){
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "IsAutomaticStopLossEnabledByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                String message = "IsAutomaticStopLossEnabledByAccountNumber" + " - " + throwable.getMessage();
                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(!HttpUtils.IsValidResponse(responseString.toString())) {
                    if(MainActivity.AppIsForegroundRunning){
                        HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> IsAutomaticStopLossEnabledByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex + 1), 2000);
                        if(errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                try {
                    String respText = responseString.toString();
                    // "ENABLED,5" gives true and "DISABLED" gives false. An empty string splits
                    // into one empty field, so resp[0] exists and false is posted.
                    String[] resp = respText.split(",");
                    IsAutomaticStopLossEnabled.postValue(resp[0].equals("ENABLED"));
                }catch (Exception ex){

                }

                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) > 0){
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "IsAutomaticStopLossEnabledByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

        }, 15000);
    }

    /**
     * Fetches the switch for suggestions on automated signals and posts it to
     * AutomaticSuggestionForAutomatedSignals. Retries follow IsTradingEnabledByAccountNumber.
     */
    private void AutomaticSuggestionForAutomatedSignalsByAccountNumber(final RequestParams params, final Integer RetryNumber, final Integer errorRetryIndex){
        if(!MainActivity.CheckRetryNumberAndManageMessages(RetryNumber, errorRetryIndex)) return;

        HttpUtils.post("AutomaticSuggestionForAutomatedSignalsByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning){
                    HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> AutomaticSuggestionForAutomatedSignalsByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex), 2000);
                    if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) == 0){
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "AutomaticSuggestionForAutomatedSignalsByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                String message = "AutomaticSuggestionForAutomatedSignalsByAccountNumber" + " - " + throwable.getMessage();
                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(!HttpUtils.IsValidResponse(responseString.toString())) {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> AutomaticSuggestionForAutomatedSignalsByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex + 1), 2000);
                        if (errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                try {
                    // Unlike the stop-loss reply, this one is compared whole, so a reply such as
                    // "ENABLED,5" posts false.
                    AutomaticSuggestionForAutomatedSignals.postValue(responseString.equals("ENABLED"));
                }catch (Exception ex){

                }

                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) > 0){
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "AutomaticSuggestionForAutomatedSignalsByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Fetches the switch for suggestions on manual signals and posts it to
     * AutomaticSuggestionForManualSignals. Retries follow IsTradingEnabledByAccountNumber.
     */
    private void AutomaticSuggestionForManualSignalsByAccountNumber(final RequestParams params, final Integer RetryNumber, final Integer errorRetryIndex){
        if(!MainActivity.CheckRetryNumberAndManageMessages(RetryNumber, errorRetryIndex)) return;

        HttpUtils.post("AutomaticSuggestionForManualSignalsByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> AutomaticSuggestionForManualSignalsByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex), 2000);
                    if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) == 0){
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "AutomaticSuggestionForManualSignalsByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                String message = "AutomaticSuggestionForManualSignalsByAccountNumber" + " - " + throwable.getMessage();
                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(!HttpUtils.IsValidResponse(responseString.toString())) {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> AutomaticSuggestionForManualSignalsByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex + 1), 2000);
                        if (errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                try {
                    // Compared whole, as for automated signals; anything but exactly ENABLED posts
                    // false.
                    AutomaticSuggestionForManualSignals.postValue(responseString.equals("ENABLED"));
                }catch (Exception ex){

                }
                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) > 0){
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "AutomaticSuggestionForManualSignalsByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }


    /**
     * Fetches the switch for partial close at minimum profit and posts it to
     * AutomaticMinProfitPartialClose. Retries follow IsTradingEnabledByAccountNumber.
     */
    private void AutomaticMinProfitPartialCloseByAccountNumber(final RequestParams params, final Integer RetryNumber, final Integer errorRetryIndex){
        if(!MainActivity.CheckRetryNumberAndManageMessages(RetryNumber, errorRetryIndex)) return;

        HttpUtils.post("AutomaticMinProfitPartialCloseByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> AutomaticMinProfitPartialCloseByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex), 2000);
                    if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) == 0){
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "AutomaticMinProfitPartialCloseByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                // Reached only when the app is not in the foreground, so a failure there ends as a
                // single ERROR entry with no retry.
                String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                String message = "AutomaticMinProfitPartialCloseByAccountNumber" + " - " + throwable.getMessage();
                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if(!HttpUtils.IsValidResponse(responseString.toString())) {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> AutomaticMinProfitPartialCloseByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex + 1), 2000);
                        if (errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                try{
                    // Compared whole; anything but exactly ENABLED posts false.
                    AutomaticMinProfitPartialClose.postValue(responseString.equals("ENABLED"));
                }catch (Exception ex){

                }

                MainActivity.SetNetworkOk();
                // With RetryCount 3, a success on the retry carrying 2 or 1 is logged; the
                // original call and the retry carrying 3 are not.
                if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) > 0){
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "AutomaticMinProfitPartialCloseByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }


}
