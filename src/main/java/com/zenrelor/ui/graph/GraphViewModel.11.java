package com.zenrelor.ui.graph;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.Operation;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * CurrentTradeGraph is volatile, so a graph assigned on one thread is seen by the others.
 */
public class GraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {

    //region Inner Classes

    public static class ReloadRatesRequestAtConnection {
        public String Symbol;
        public String TradingAccountSymbol;
        public String BrokerName;
        public String AccountNumber;
        public String Timeframe;
        public String GraphMode;
        public int BatchCandlesCount;
        public RatesRequestDirection Direction;
        public Date FromDateTimeUTC;
        public Date ToDateTimeUTC;
        public boolean ForceFullLoading;

        public ReloadRatesRequestAtConnection(String symbol, String tradingAccountSymbol, String brokerName, String accountNumber, String timeframe, String graphMode, int batchCandlesCount, Date fromDateTimeUTC, Date toDateTimeUTC, RatesRequestDirection direction, boolean forceFullLoading)
        {
            this.Symbol = symbol;
            this.TradingAccountSymbol = tradingAccountSymbol;
            this.BrokerName = brokerName;
            this.AccountNumber = accountNumber;
            this.Timeframe = timeframe;
            this.GraphMode = graphMode;
            this.BatchCandlesCount = batchCandlesCount;
            this.Direction = direction;
            this.FromDateTimeUTC = fromDateTimeUTC;
            this.ToDateTimeUTC = toDateTimeUTC;
            this.ForceFullLoading = forceFullLoading;
        }
    }

    public class OperationRequestResult
    {
        public OperationRequestResult(String operationType, String reqId, Boolean result, String ticket)
        {
            this.OperationType = operationType;
            this.ReqId = reqId;
            this.Result = result;
            this.Ticket = ticket;
        }

        public String OperationType;
        public String ReqId;
        public Boolean Result;
        public String Ticket;
    }

    public class GraphHeaderInfo {
        public String Symbol;
        public String SuggestedTrend;
        public String Trend;
        public boolean IsSimulated;
        public boolean IsEnabled;

        public GraphHeaderInfo(String symbol, String suggestedTrend, String trend, boolean isSimulated, boolean isEnabled)
        {
            this.Symbol = symbol;
            this.SuggestedTrend = suggestedTrend;
            this.Trend = trend;
            this.IsSimulated = isSimulated;
            this.IsEnabled = isEnabled;
        }
    }

    public class OpenSuggestions {
        public String Symbol;
        public String TradingAccountSymbol;
        public String PositionType;
        public Double StopLoss;
        public Double TakeProfit;
        public Double MinProfit;

        public OpenSuggestions(String symbol, String tradingAccountSymbol, String positionType, Double stopLoss, Double takeProfit, Double minProfit)
        {
            this.Symbol = symbol;
            this.TradingAccountSymbol = tradingAccountSymbol;
            this.PositionType = positionType;
            this.StopLoss = stopLoss;
            this.TakeProfit = takeProfit;
            this.MinProfit = minProfit;
        }
    }

    //endregion

    //region Types

    public enum RatesRequestDirection {
        Right,
        Left
    }

    //endregion

    //region Properties

    public volatile TradeGraph CurrentTradeGraph;

    //endregion

    public void SetOperationSymbolInfos(final Operation operation, final Integer retryNumber, final Integer errorRetryIndex)
    {
        // Manage max retry count in case of issues - Then return without executing current operation
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryIndex))
        {
            return;
        }

        String requestUri = "GetSymbolInfos";

        RequestParams params = new RequestParams();
        params.put("symbol", operation.Symbol);

        HttpUtils.post(requestUri, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An unauthorized status is neither retried nor logged here.
                if(!MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // Network failures pass errorRetryIndex through unchanged, so only invalid
                        // or unparsable responses advance it. The first retry starts the countdown
                        // at HttpUtils.RetryCount, and each later retry passes one less.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetOperationSymbolInfos(operation,retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1,errorRetryIndex),2000);

                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String logMessage = requestUri + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + logMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    } else {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String logMessage = requestUri + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, logMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                // Retry when the server answers with a response that is not valid
                String responseStringString = responseString.toString();
                if(!HttpUtils.IsValidResponse(responseStringString))
                {
                    // Retry after 2 seconds
                    if (MainActivity.AppIsForegroundRunning) {
                        // An invalid response counts as an error retry. errorRetryIndex goes from
                        // null to 1, then 2, and so on, which keeps the INFO log below to the
                        // first occurrence.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetOperationSymbolInfos(operation, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryIndex == null ? 1 : errorRetryIndex + 1), 2000);

                        if (errorRetryIndex == null || errorRetryIndex == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                try {
                    String response = responseString.toString();
                    // The response must split into exactly three colon-separated parts. The first
                    // is ignored, and the second and third are pip size and pip value, so
                    // "X:0.0001:10" gives PipSize 0.0001 and PipValue 10.
                    String[] responseParts = response.split(":");
                    // Any other part count leaves the operation untouched, yet the request is
                    // still treated as a success below.
                    if (responseParts.length == 3) {
                        Double pipSize = Double.parseDouble(responseParts[1]);
                        Double pipValue = Double.parseDouble(responseParts[2]);
                        operation.PipSize = pipSize;
                        operation.PipValue = pipValue;
                    }
                }
                catch(Exception ex)
                {
                    // Get stack trace, message and response
                    Exception e = ex;
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String logMessage = e.getMessage();
                    String responseDetails = null;
                    try {
                        responseDetails = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception innerEx) {
                        // Do nothing if invalid response
                    }

                    // Log Message Stack Trace request details and return
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, logMessage, responseDetails, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    // Retry if application is running in foreground
                    if (MainActivity.AppIsForegroundRunning) {
                        // A number that fails to parse is logged with the raw body and retried
                        // like an invalid response. In the background it is only logged.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetOperationSymbolInfos(operation, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryIndex == null ? 1 : errorRetryIndex + 1), 2000);
                    }

                    return;
                }

                // Request succeeded: mark network as ok
                MainActivity.SetNetworkOk();

                // Log completed after retry
                if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0)
                {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + requestUri, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    //region Models

    //region TradeGraph

    public void ResetTradeGraphCandlesToUseCloseInsteadOfOpenPrice()
    {
        if(CurrentTradeGraph != null && CurrentTradeGraph.TradeGraphCandles != null) {
            // Flagged candles are collected into a list first, and only then are their flag and
            // OpenPrice reset, so the stream is not walking the flags it clears.
            List<TradeGraphCandle> graphCandles = CurrentTradeGraph.TradeGraphCandles.stream().filter(x -> x.UseOpenPriceInsteadOfClose).collect(Collectors.toList());
            graphCandles.forEach(x -> {
                x.UseOpenPriceInsteadOfClose = false;
                x.OpenPrice = 0f;
            });
        }
    }

    public void SetTradeGraphCandlesVisibilityBeforeDateTimeUTC(Date dt) {
        if(CurrentTradeGraph != null && CurrentTradeGraph.TradeGraphCandles != null) {
            // Date.compareTo returns only -1, 0 or 1, so "== 1" means strictly after dt. Together
            // with the next filter, every candle ends up visible exactly when it starts at or
            // before dt. A null dt throws as soon as a candle is compared.
            CurrentTradeGraph.TradeGraphCandles.stream().filter(c1 -> c1.StartCandleDateTimeUTC.compareTo(dt) == 1).forEach(c2 -> c2.Visible = false);
        }

        if(CurrentTradeGraph != null && CurrentTradeGraph.TradeGraphCandles != null) {
            CurrentTradeGraph.TradeGraphCandles.stream().filter(c1 -> c1.StartCandleDateTimeUTC.compareTo(dt) <= 0).forEach(c2 -> c2.Visible = true);
        }
    }

    /**
     * This returns the last visible candle in list order, or null when there is no graph, no
     * candles, or nothing visible.
     */
    public TradeGraphCandle GetLastVisibleTradeGraphCandleForCurrentGraph() {
        if(CurrentTradeGraph != null && CurrentTradeGraph.TradeGraphCandles != null) {
            List<TradeGraphCandle> tradeGraphCandles = CurrentTradeGraph.TradeGraphCandles.stream().filter(c1 -> c1.Visible).collect(Collectors.toList());
            if(tradeGraphCandles.stream().count() > 0) {
                return tradeGraphCandles.get((int) tradeGraphCandles.stream().count() - 1);
            }
        }

        return null;
    }

    public TradeGraphCandle GetCandleAtDate(Date date){
        if(CurrentTradeGraph != null && CurrentTradeGraph.TradeGraphCandles != null){
            // This returns the last candle, in list order, whose start is at or before the date.
            // It is the candle covering the date only if the list is ordered by ascending start
            // time, and it is null when the date precedes every candle.
            List<TradeGraphCandle> tradeGraphCandles = CurrentTradeGraph.TradeGraphCandles.stream().filter(c1 -> c1.StartCandleDateTimeUTC.compareTo(date) <= 0).collect(Collectors.toList());
            if(tradeGraphCandles.stream().count() > 0) {
                return tradeGraphCandles.get((int) (tradeGraphCandles.stream().count() - 1));
            }
        }

        return null;
    }

    /**
     * The count is the index distance between the candles covering the two dates. With candles at
     * 10:00, 10:05 and 10:10, fromDate 10:02 maps to index 0 and toDate 10:11 to index 2, giving
     * 2. The result is 0 if either date precedes all candles, and negative if toDate maps to an
     * earlier candle than fromDate.
     */
    public int GetCandlesCountBetweenDates(Date fromDate, Date toDate){

        TradeGraphCandle fromCandle = null;
        if(CurrentTradeGraph != null && CurrentTradeGraph.TradeGraphCandles != null){
            List<TradeGraphCandle> tradeGraphCandles = CurrentTradeGraph.TradeGraphCandles.stream().filter(c1 -> c1.StartCandleDateTimeUTC.compareTo(fromDate) <= 0).collect(Collectors.toList());
            if(tradeGraphCandles.stream().count() > 0) {
                fromCandle = tradeGraphCandles.get((int) (tradeGraphCandles.stream().count() - 1));
            }
        }

        TradeGraphCandle toCandle = null;
        if(CurrentTradeGraph != null && CurrentTradeGraph.TradeGraphCandles != null){
            List<TradeGraphCandle> tradeGraphCandles = CurrentTradeGraph.TradeGraphCandles.stream().filter(c1 -> c1.StartCandleDateTimeUTC.compareTo(toDate) <= 0).collect(Collectors.toList());
            if(tradeGraphCandles.stream().count() > 0) {
                toCandle = tradeGraphCandles.get((int) (tradeGraphCandles.stream().count() - 1));
            }
        }

        int count = 0;
        if(fromCandle != null && toCandle != null && CurrentTradeGraph != null && CurrentTradeGraph.TradeGraphCandles != null){
            // indexOf finds the first candle equal to the one selected, so the count assumes each
            // candle appears once in the list.
            int idxFromCandle = CurrentTradeGraph.TradeGraphCandles.indexOf(fromCandle);
            int idxToCandle = CurrentTradeGraph.TradeGraphCandles.indexOf(toCandle);

            count = idxToCandle - idxFromCandle;
        }

        return count;
    }

    //endregion

    //endregion
}
