package com.zenrelor.ui.graph;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.Operation;
import com.zenrelor.entities.RatesRequest;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds the graph being shown and publishes rebuilt candle lists through
 * TradeGraphCandlesToNotify. Static flags keep pattern and automated-signal history requests from
 * overlapping.
 */
public class GraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {

    public volatile TradeGraph CurrentTradeGraph;
    public volatile List<TradeGraphCandle> TradeGraphCandlesToNotify = new ArrayList<>();
    public UserAuthorization Authorization;

    public static volatile RatesRequest RatesRequestInProgress;

    /**
     * Allows one request of each kind at a time across all instances. It is cleared only on
     * success or when a failed request gives up in the background.
     */
    private static boolean PatternInfoRequestInProgress;
    private static boolean AutomatedSignalInfoRequestInProgress;

//    Get Pattern Info
    private void GetSymbolStatPatternHistory(String symbolTemp, String positionType, String openCandleDateTimeFrom, String openCandleDateTimeTo, String timeframe, Integer retryCount, Integer connectionErrorIndex) {

        // Stops once the retry budget is spent. retryCount counts down per attempt and
        // connectionErrorIndex counts up on bad responses.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, connectionErrorIndex)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("symbol", symbolTemp);
        params.put("positionType", positionType);
        params.put("timeframe", timeframe);
        params.put("openDateTimeFrom", openCandleDateTimeFrom);
        params.put("openDateTimeTo", openCandleDateTimeTo);
        HttpUtils.post("GetSymbolStatPatternHistory", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Unauthorized responses are left to MainActivity: no retry, and the in-progress
                // flag is not cleared here.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    // Retries after 2 s with one less attempt; a null count restarts from the full
                    // budget. A transport failure keeps connectionErrorIndex, while an invalid
                    // body or a parse error raises it.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatPatternHistory(symbolTemp, positionType, openCandleDateTimeFrom, openCandleDateTimeTo, timeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, connectionErrorIndex), 2000);

                    // True only on the first attempt (retryCount null or equal to RetryCount).
                    // With RetryCount 3 the first call logs and the retry with 2 does not.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
//                        first failure, log it
                        String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String logDescription = "GetSymbolStatPatternHistory" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + logDescription, null, logStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // In the background there is no retry, so the flag must be released here or
                    // later requests would never start.
                    PatternInfoRequestInProgress = false;
                    String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String logDescription = "GetSymbolStatPatternHistory" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, logDescription, null, logStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (!HttpUtils.IsValidResponse(responseString.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatPatternHistory(symbolTemp, positionType, openCandleDateTimeFrom, openCandleDateTimeTo, timeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, connectionErrorIndex + 1), 2000);

                        // Logs only the first invalid response of a chain so retries do not flood
                        // the log.
                        if (connectionErrorIndex == null || connectionErrorIndex == 0) {
//                            first failure, log it
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {

                        List<TradeGraphCandle> totalTradeGraphCandles = GetCandlesFilledWithPatternInfos(responseString.toString(), timeframe, positionType);

                        if (CurrentTradeGraph != null) {
//                            skip the candles used only to warm up the EMAs
                            CurrentTradeGraph.TradeGraphCandles = totalTradeGraphCandles.subList(GetMaxEmaPeriod() + 1, totalTradeGraphCandles.size());

                            CurrentTradeGraph.PatternInfosHistorySet = true;
                        }
                        PatternInfoRequestInProgress = false;

                        // Observers get the full list, warm-up candles included, while the graph
                        // keeps only the trimmed view. The volatile field is swapped for a new
                        // list rather than changed in place.
                        TradeGraphCandlesToNotify = totalTradeGraphCandles;
                    } catch (Exception ex) {
                        String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String logDescription = ex.getMessage();
                        String logAdditionalData = null;
                        try {
                            logAdditionalData = "{ \"responseBody\": \"" + responseString + "\" }";
                        } catch (Exception exc) {
//                        log response failed
                        }
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, logDescription, logAdditionalData, logStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                        if (MainActivity.AppIsForegroundRunning) {
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatPatternHistory(symbolTemp, positionType, openCandleDateTimeFrom, openCandleDateTimeTo, timeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, connectionErrorIndex + 1), 2000);
                        }
                        // Skips SetNetworkOk and the success-after-retry log, because the retry
                        // posted above owns the outcome.
                        return;
                    }

                    MainActivity.SetNetworkOk();
                    // Logs only when at least one retry happened before this success.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetSymbolStatPatternHistory", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
            }
        }, 15000);
    }
//    Get Pattern Info


    //    Get Automated Signal Infos History
    public void SetTradeGraphCandlesToNotifyAutomatedSignalInfosHistory(String symbol, String accountNumber, String brokerName, String timeframe, Operation operation) {
        if (!IsRunning || !IsConnected(false)) {
            return;
        }

        // A rates request is still filling the graph, so a range taken now would be incomplete.
        if (RatesRequestInProgress != null) {
//            waiting for getting the complete graph
            return;
        }

        // Ignores signals for anything other than the graph on screen.
        if (CurrentTradeGraph == null || !CurrentTradeGraph.Symbol.equals(symbol) || !CurrentTradeGraph.AccountNumber.equals(accountNumber) || !CurrentTradeGraph.BrokerName.equals(brokerName) || !CurrentTradeGraph.Timeframe.equals(timeframe)) {
            return;
        }

        if (!CurrentTradeGraph.AutomatedSignalInfosHistorySet) {

            if (!AutomatedSignalInfoRequestInProgress) {
                // Set before the request so a second call does not start a duplicate. The request
                // callbacks clear it.
                AutomatedSignalInfoRequestInProgress = true;

                // Works on a copy so the range below stays fixed if TradeGraphCandles is replaced
                // while the request runs.
                final List<TradeGraphCandle> currentTradeGraphCandles = CurrentTradeGraph.TradeGraphCandles.stream().collect(Collectors.toList());

                if (currentTradeGraphCandles.stream().count() > 0) {

                    // A non-numeric timeframe throws NumberFormatException here, before any
                    // request is sent.
                    if (!timeframe.equals("D")) {
//                        non-daily timeframes must be numeric
                        Integer.parseInt(timeframe);
                    }

                    Date openDateTimeFrom = currentTradeGraphCandles.get(0).StartCandleDateTimeUTC;
                    Date lastCandleTimeUTC = currentTradeGraphCandles.get((int) currentTradeGraphCandles.stream().count() - 1).StartCandleDateTimeUTC;

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(lastCandleTimeUTC);

                    // The range runs from the open of the first candle to the close of the last
                    // one, so signals inside the last candle are included.
                    Date closeDateTimeTo = GetCloseDateTimeFromOpenDateTime(timeframe, calendar);

                    // Both bounds go out as 14 digits, year to second, with no separators.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

                    GetTradingAccountStatAutomatedSignalHistory(symbol, sdf.format(openDateTimeFrom), sdf.format(closeDateTimeTo), HttpUtils.RetryCount, 0);
                } else {
                    // An empty graph has no range to ask for. Marking the history as set sends the
                    // next call to the notify branch instead of retrying forever.
                    CurrentTradeGraph.AutomatedSignalInfosHistorySet = true;
                    AutomatedSignalInfoRequestInProgress = false;
                }

            }
        } else {
//            notify of graph of automated signals infos
            final List<TradeGraphCandle> totalTradeGraphCandles = GetCandlesFilledWithAutomatedSignalInfos(operation.LastAutomatedSignalMessage);

            if (CurrentTradeGraph != null) {
//                skip the candles used only to warm up the EMAs
                CurrentTradeGraph.TradeGraphCandles = totalTradeGraphCandles.subList(GetMaxEmaPeriod() + 1, totalTradeGraphCandles.size());
            }

            // History is already loaded, so only the latest automated signal message is merged in.
            // Unlike the request path, a short list here is not caught.
            TradeGraphCandlesToNotify = totalTradeGraphCandles;
        }
    }

    private void GetTradingAccountStatAutomatedSignalHistory(String symbol, String openCandleDateTimeFrom, String openCandleDateTimeTo, Integer retryCount, Integer connectionErrorIndex) {

        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, connectionErrorIndex)) {
            return;
        }

        // Uses the first selected account; get() throws NoSuchElementException when none is
        // selected.
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected == true).findFirst().get();

        RequestParams params = new RequestParams();
        params.put("symbol", symbol);
        params.put("brokerName", tradingAccount.BrokerName);
        params.put("accountNumber", tradingAccount.AccountNumber);
        params.put("openDateTimeFrom", openCandleDateTimeFrom);
        params.put("openDateTimeTo", openCandleDateTimeTo);
        HttpUtils.post("GetTradingAccountStatAutomatedSignalHistory", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetTradingAccountStatAutomatedSignalHistory(symbol, openCandleDateTimeFrom, openCandleDateTimeTo, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, connectionErrorIndex), 2000);

                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
//                        first failure, log it
                        String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String logDescription = "GetTradingAccountStatAutomatedSignalHistory" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + logDescription, null, logStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // Releases the flag when giving up in the background, as in the pattern
                    // request.
                    AutomatedSignalInfoRequestInProgress = false;
                    String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String logDescription = "GetTradingAccountStatAutomatedSignalHistory" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, logDescription, null, logStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (!HttpUtils.IsValidResponse(responseString.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetTradingAccountStatAutomatedSignalHistory(symbol, openCandleDateTimeFrom, openCandleDateTimeTo, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, connectionErrorIndex + 1), 2000);

                        if (connectionErrorIndex == null || connectionErrorIndex == 0) {
//                            first failure, log it
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {

                        List<TradeGraphCandle> totalTradeGraphCandles = GetCandlesFilledWithAutomatedSignalInfos(responseString.toString());

                        if (CurrentTradeGraph != null) {
//                            skip the candles used only to warm up the EMAs
                            CurrentTradeGraph.TradeGraphCandles = totalTradeGraphCandles.subList(GetMaxEmaPeriod() + 1, totalTradeGraphCandles.size());

                            // Marking the history as set routes later calls to the merge branch
                            // instead of a new request.
                            CurrentTradeGraph.AutomatedSignalInfosHistorySet = true;
                        }
                        AutomatedSignalInfoRequestInProgress = false;

                        TradeGraphCandlesToNotify = totalTradeGraphCandles;
                    } catch (Exception ex) {
                        String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String logDescription = ex.getMessage();
                        String logAdditionalData = null;
                        try {
                            logAdditionalData = "{ \"responseBody\": \"" + responseString + "\" }";
                        } catch (Exception exc) {
//                        log response failed
                        }
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, logDescription, logAdditionalData, logStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                        if (MainActivity.AppIsForegroundRunning) {
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetTradingAccountStatAutomatedSignalHistory(symbol, openCandleDateTimeFrom, openCandleDateTimeTo, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, connectionErrorIndex + 1), 2000);
                        }
                        return;
                    }

                    MainActivity.SetNetworkOk();
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountStatAutomatedSignalHistory", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
            }
        }, 15000);
    }
//    Get Automated Signal Infos History
}
