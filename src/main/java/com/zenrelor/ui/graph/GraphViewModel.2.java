package com.zenrelor.ui.graph;

import androidx.lifecycle.MutableLiveData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

/**
 * View model for the graph screen header. Each server call retries itself through
 * HttpUtils.RetryThreadHandler while the app is in the foreground. The retry state travels in the
 * two Integer arguments, which are null on a first call.
 */
public class GraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {
    /**
     * Read by SetTradingAccountSymbolSimulation and SetCrossTrend, so it must be assigned, with a
     * selected trading account, before either is called.
     */
    public UserAuthorization Authorization;
    /**
     * Has no value until SetSymbolGraphHeaderInfo succeeds. The other two server methods edit the
     * held object in place, so before that they hit a null, log an error and retry.
     */
    public MutableLiveData<GraphHeaderInfo> SymbolGraphHeaderInfo = new MutableLiveData<GraphHeaderInfo>();

    /**
     * Header state for one symbol, built from the comma-separated reply of
     * GetTradingAccountSymbolInfoForGraphHeader.
     */
    public class GraphHeaderInfo{
        public String Symbol;
        public String SuggestedTrend;
        public String Trend;
        public boolean IsSimulated;
        public boolean IsEnabled;

        public GraphHeaderInfo(String symbol, String suggestedTrend, String trend, boolean isSimulated, boolean isEnabled){
            Symbol = symbol;
            SuggestedTrend = suggestedTrend;
            Trend = trend;
            IsSimulated = isSimulated;
            IsEnabled = isEnabled;
        }
    }

    // ---------- SERVER METHODS

    public void SetSymbolGraphHeaderInfo(UserAuthorization authorization, String symbol, Integer currentCallNumber, Integer currentTimeoutLogIndex){
        // Fetches the header for symbol and posts it. The first account in TradingAccounts with
        // IsSelected set is used; if none is selected, get() throws NoSuchElementException before
        // any request is made. Pass null for both counters on a first call.
        if(!MainActivity.CheckRetryNumberAndManageMessages(currentCallNumber, currentTimeoutLogIndex))
            return;

        // select only one account each time
        TradingAccount tradingAccountSelected = authorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();

        RequestParams Params = new RequestParams();
        Params.put("symbol", symbol);
        Params.put("brokerName", tradingAccountSelected.BrokerName);
        Params.put("accountNumber", tradingAccountSelected.AccountNumber);

        HttpUtils.post("GetTradingAccountSymbolInfoForGraphHeader", Params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // An unauthorized status ends the chain here, with no retry and no log.
                if (MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                // Transport failures are retried only while the app is in the foreground. In the
                // background they are logged as ERROR and dropped.
                if (MainActivity.AppIsForegroundRunning) {

                    // call this method again; the retry limit is checked when it starts
                    int updatedCallNumber = (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber - 1);
                    // Across retries the call number goes null, RetryCount, RetryCount - 1 and so
                    // on. With RetryCount 3 the attempts carry null, 3, 2, 1. The timeout log
                    // index is passed on unchanged here because it counts only invalid or
                    // unparsable replies. The retry runs 2000 ms later.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        SetSymbolGraphHeaderInfo(authorization, symbol, updatedCallNumber, currentTimeoutLogIndex);
                    }, 2000);

                    // log only on first time
                    int executedRetries = HttpUtils.RetryCount - (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber);
                    // With RetryCount 3, calls carrying null or 3 both give 0 here, and a call
                    // carrying 2 gives 1.
                    if (executedRetries == 0) {
                        String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "GetTradingAccountSymbolInfoForGraphHeader" + " - " + throwable.getMessage();
                        // Inside the handler, this is the anonymous TextHttpResponseHandler, so
                        // getClass() names that class, not GraphViewModel.
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, errorStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else{
                    String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String message = "GetTradingAccountSymbolInfoForGraphHeader" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, errorStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // A body rejected by HttpUtils.IsValidResponse is retried like a failure, but it
                // also advances the timeout log index. Null counts as 0, so the first such retry
                // carries 1.
                if (!HttpUtils.IsValidResponse(responseString.toString())) {

                    // In the background an invalid body is dropped without a log.
                    if(MainActivity.AppIsForegroundRunning){
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetSymbolGraphHeaderInfo(authorization, symbol, (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber - 1), (currentTimeoutLogIndex == null ? 0 : currentTimeoutLogIndex) + 1);
                        }, 2000);

                        // log only on first time
                        if (currentTimeoutLogIndex == null || currentTimeoutLogIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                GraphHeaderInfo graphHeaderInfo;

                try {
                    String responseStringItemSeparator = ",";
                    // Expects at least four comma-separated fields: suggested trend, trend,
                    // simulation flag and enabled flag. Extra fields are ignored. For example,
                    // "A,B,SIMULATED,ENABLED" gives SuggestedTrend "A", Trend "B", and IsSimulated
                    // and IsEnabled true. The flags match only those exact upper-case words; any
                    // other text gives false. split drops trailing empty fields, so "A,B,," yields
                    // two items. Fewer than four items throws into the catch below.
                    graphHeaderInfo = new GraphHeaderInfo(
                            symbol,
                            responseString.toString().split(responseStringItemSeparator)[0],
                            responseString.toString().split(responseStringItemSeparator)[1],
                            responseString.toString().split(responseStringItemSeparator)[2].equals("SIMULATED"),
                            responseString.toString().split(responseStringItemSeparator)[3].equals("ENABLED")
                    );
                } catch (Exception e) {

                    // A parse failure is logged as ERROR together with the raw body, then retried
                    // like an invalid reply, which advances the timeout log index.
                    String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String message = e.getMessage();

                    String content = null;
                    try {
                        content = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception exception) { }

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, content, errorStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    // Unlike a transport failure, a parse failure in the background is still
                    // logged, just not retried.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetSymbolGraphHeaderInfo(authorization, symbol, (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber - 1), (currentTimeoutLogIndex == null ? 0 : currentTimeoutLogIndex) + 1);
                        }, 2000);
                    }
                    return;
                }

                try {
                    // postValue, unlike setValue, may be called from any thread. Observers receive
                    // the value later on the main thread.
                    SymbolGraphHeaderInfo.postValue(graphHeaderInfo);
                } catch (Exception exception){ }

                // The network is marked OK only after a body has been parsed and posted.
                MainActivity.SetNetworkOk();
                // With RetryCount 3, a success on the call carrying 1 gives 2 here and logs the
                // recovery.
                int executedRetries = HttpUtils.RetryCount - (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber);
                if(executedRetries > 0)
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountSymbolInfoForGraphHeader", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }


    /**
     * Sends the simulation flag for symbol on the selected account of Authorization, as
     * "SIMULATED" or "REAL". The current header's IsSimulated is then updated from the reply.
     * Account selection and the retry flow follow the same rules as SetSymbolGraphHeaderInfo.
     */
    public void SetTradingAccountSymbolSimulation(String symbol, String trend, boolean isSimulated, Integer currentCallNumber, Integer currentTimeoutLogIndex){
        if(!MainActivity.CheckRetryNumberAndManageMessages(currentCallNumber, currentTimeoutLogIndex))
            return;

        RequestParams Params = new RequestParams();

        // select only one account each time
        TradingAccount tradingAccountSelected = Authorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();

        Params.put("brokerName", tradingAccountSelected.BrokerName);
        Params.put("accountNumber", tradingAccountSelected.AccountNumber);
        Params.put("symbol", symbol);
        Params.put("trend", trend);
        Params.put("isSimulated", isSimulated ? "SIMULATED" : "REAL");

        HttpUtils.post("SetTradingAccountSymbolSimulation", Params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning) {

                    // call this method again; the retry limit is checked when it starts
                    int updatedCallNumber = (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber - 1);
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        SetTradingAccountSymbolSimulation(symbol, trend, isSimulated, updatedCallNumber, currentTimeoutLogIndex);
                    }, 2000);

                    // log only on first time
                    int executedRetries = HttpUtils.RetryCount - (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber);
                    if (executedRetries == 0) {
                        String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "SetTradingAccountSymbolSimulation" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, errorStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String message = "SetTradingAccountSymbolSimulation" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, errorStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (!HttpUtils.IsValidResponse(responseString.toString())) {

                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetTradingAccountSymbolSimulation(symbol, trend, isSimulated, (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber - 1), (currentTimeoutLogIndex == null ? 0 : currentTimeoutLogIndex) + 1);
                        }, 2000);

                        // log only on first time
                        if (currentTimeoutLogIndex == null || currentTimeoutLogIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                try {
                    // This reply is separated by ';', not ','. The flag is read from the 28th
                    // field, index 27, so a shorter reply throws into the catch. So does a call
                    // made before any header value has been set.
                    String responseStringItemSeparator = ";";

                    // Edits the object LiveData already holds. Observers are not told until the
                    // postValue below.
                    SymbolGraphHeaderInfo.getValue().IsSimulated = responseString.toString().split(responseStringItemSeparator)[27].equals("SIMULATED");
                } catch (Exception e) {

                    String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String message = e.getMessage();

                    String content = null;
                    try {
                        content = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception exception) { }

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, content, errorStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetTradingAccountSymbolSimulation(symbol, trend, isSimulated, (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber - 1), (currentTimeoutLogIndex == null ? 0 : currentTimeoutLogIndex) + 1);
                        }, 2000);
                    }
                    return;
                }

                try {
                    // Posting the same instance again still dispatches to observers, which is what
                    // makes the in-place edit visible.
                    SymbolGraphHeaderInfo.postValue(SymbolGraphHeaderInfo.getValue());
                } catch (Exception exception){ }

                MainActivity.SetNetworkOk();
                int executedRetries = HttpUtils.RetryCount - (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber);
                if (executedRetries > 0)
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetTradingAccountSymbolSimulation", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }

    /**
     * Sends trend for symbol on the selected account of Authorization through
     * SetTradingAccountSymbolTrend_NoStatistics, then stores the reply as the header's Trend.
     * Retry rules match the other two methods.
     */
    public void SetCrossTrend(String symbol, String trend, Integer currentCallNumber, Integer currentTimeoutLogIndex) {

        if(!MainActivity.CheckRetryNumberAndManageMessages(currentCallNumber, currentTimeoutLogIndex))
            return;

        RequestParams Params = new RequestParams();

        // select only one account each time
        TradingAccount tradingAccountSelected = Authorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();

        Params.put("brokerName", tradingAccountSelected.BrokerName);
        Params.put("accountNumber", tradingAccountSelected.AccountNumber);
        Params.put("symbol", symbol);
        Params.put("trend", trend);

        HttpUtils.post("SetTradingAccountSymbolTrend_NoStatistics", Params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning) {

                    // call this method again; the retry limit is checked when it starts
                    int updatedCallNumber = (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber - 1);
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        SetCrossTrend(symbol, trend, updatedCallNumber, currentTimeoutLogIndex);
                    }, 2000);

                    // log only on first time
                    int executedRetries = HttpUtils.RetryCount - (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber);
                    if (executedRetries == 0) {
                        String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "SetTradingAccountSymbolTrend_NoStatistics" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, errorStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String message = "SetTradingAccountSymbolTrend_NoStatistics" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, errorStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (!HttpUtils.IsValidResponse(responseString.toString())) {

                    if(MainActivity.AppIsForegroundRunning){
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetCrossTrend(symbol, trend, (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber - 1), (currentTimeoutLogIndex == null ? 0 : currentTimeoutLogIndex) + 1);
                        }, 2000);

                        // log only on first time
                        if (currentTimeoutLogIndex == null || currentTimeoutLogIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                try {
                    // The whole body, unsplit, becomes Trend. A missing header value is the only
                    // failure this line can raise.
                    SymbolGraphHeaderInfo.getValue().Trend = responseString.toString();
                } catch (Exception e) {

                    String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String message = e.getMessage();

                    String content = null;
                    try {
                        content = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception exception) { }

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, content, errorStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetCrossTrend(symbol, trend, (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber - 1), (currentTimeoutLogIndex == null ? 0 : currentTimeoutLogIndex) + 1);
                        }, 2000);
                    }
                    return;
                }

                try {
                    SymbolGraphHeaderInfo.postValue(SymbolGraphHeaderInfo.getValue());
                } catch (Exception exception){ }

                MainActivity.SetNetworkOk();
                int executedRetries = HttpUtils.RetryCount - (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber);
                if (executedRetries > 0)
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetTradingAccountSymbolTrend_NoStatistics", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }



   }
