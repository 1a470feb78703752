package com.zenrelor.ui.graph;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.RatesRequest;
import com.zenrelor.entities.Resistence;
import com.zenrelor.entities.Support;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds the displayed trade graph and loads its EMA values, resistances, supports and macro info.
 * It also implements the web pub-sub listener interface.
 */
public class GraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {
    public UserAuthorization Authorization;
    public volatile TradeGraph CurrentTradeGraph;

    /**
     * These flags are static, so one request of each kind runs at a time across all instances. A
     * non-null RatesRequestInProgress blocks all three fetches and makes late responses be
     * dropped.
     */
    public static volatile RatesRequest RatesRequestInProgress;
    private static boolean MacroInfoRequestInProgress;
    private static boolean ResistencesRequestInProgress;
    private static boolean SupportsRequestInProgress;

    private Object FillResistencesDataSyncLock = new Object();
    private Object FillSupportsDataSyncLock = new Object();

    /**
     * Fills Ema1 and Ema2 on every candle in list order; an EMA whose period entry is null becomes
     * NaN instead. GraphEmaPeriods needs at least two entries, since both indices are read.
     */
    private void SetEma(List<TradeGraphCandle> candles) {

        Integer ema1Period = Authorization.GraphEmaPeriods.get(0);
        Integer ema2Period = Authorization.GraphEmaPeriods.get(1);

        TradeGraphCandle lastCandle = null;
        for(TradeGraphCandle candle : candles) {

            if(ema1Period != null)
                candle.Ema1 = getEma(1, candle, lastCandle);
            else
                candle.Ema1 = Float.NaN;

            if(ema2Period != null)
                candle.Ema2 = getEma(2, candle, lastCandle);
            else
                candle.Ema2 = Float.NaN;

            lastCandle = candle;
        }
    }

    /**
     * Returns one EMA step for emaNumber 1 or 2. period2 ends up holding that EMA's configured
     * period, so callers must only pass a number whose period entry is non-null, or unboxing
     * throws. The first candle seeds the series with its own close.
     */
    private float getEma(int emaNumber, TradeGraphCandle candle, TradeGraphCandle lastCandle) {

        int period1 = emaNumber == 1 ? Authorization.GraphEmaPeriods.get(0) : 0;
        int period2 = emaNumber == 2 ? Authorization.GraphEmaPeriods.get(1) : period1;

        // Standard EMA weight k = 2 / (period + 1); a period of 9 gives k = 0.2.
        double smoothing = 2.0 / (period2 + 1);
        if(lastCandle == null)
            return candle.Close;
        else {
            // The base is the previous candle's value of the same EMA, so candles must be visited
            // oldest first.
            float emaForCurrLevel1 = emaNumber == 1 ? lastCandle.Ema1 : 0;
            float emaForCurrLevel2 = emaNumber == 2 ? lastCandle.Ema2 : emaForCurrLevel1;
            // With k = 0.2, a previous EMA of 100 and a close of 110 give 110 * 0.2 + 100 * 0.8 =
            // 102.
            return Double.valueOf(candle.Close * smoothing + emaForCurrLevel2 * (1 - smoothing)).floatValue();
        }
    }

    /**
     * Fetches resistances once per graph: only when the graph matches symbol, account, broker and
     * timeframe and ResistencesSet is still false.
     */
    public void SetTradeGraphCandlesToNotifyResistences(String symbol, String mainTimeframeStartValue, String accountNumber, String marketBrokerNumber, String mainTimeframeEndValue) {

        if(!IsRunning || !IsConnected(false)
                || RatesRequestInProgress != null
                || ResistencesRequestInProgress)
            return;

        // The flag is raised before the graph checks, so each branch below must either clear it or
        // pass it to the request, whose callbacks clear it.
        ResistencesRequestInProgress = true;

        if(CurrentTradeGraph != null
                && CurrentTradeGraph.Symbol.equals(symbol)
                && CurrentTradeGraph.AccountNumber.equals(accountNumber)
                && CurrentTradeGraph.BrokerName.equals(marketBrokerNumber)
                && CurrentTradeGraph.Timeframe.equals(mainTimeframeEndValue)) {
            if(!CurrentTradeGraph.ResistencesSet)
            {
                GetSymbolStatResistencesPersistedBySymbolAndAccountNumber(symbol, mainTimeframeStartValue, accountNumber, marketBrokerNumber, mainTimeframeEndValue, HttpUtils.RetryCount, 0);
            }
            else
            {
                ResistencesRequestInProgress = false;
            }
        }
        else
        {
            ResistencesRequestInProgress = false;
        }
    }

    private void GetSymbolStatResistencesPersistedBySymbolAndAccountNumber(
            String symbol,
            String mainTimeframeStartValue,
            String accountNumber,
            String marketBrokerNumber,
            String mainTimeframeEndValue,
            final Integer retryCount,
            Integer errorRetryIndex) {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex))
            return;

        RequestParams params = new RequestParams();
        params.put("brokerName", marketBrokerNumber);
        params.put("accountNumber", accountNumber);
        params.put("symbol", symbol);
        // mainTimeframeStartValue is sent as positionType, while mainTimeframeEndValue is the
        // timeframe compared against the graph.
        params.put("positionType", mainTimeframeStartValue);
        params.put("timeframe", mainTimeframeEndValue);

        HttpUtils.post("GetSymbolStatResistencesPersistedBySymbolAndAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, final String response, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode))return;
                if(MainActivity.AppIsForegroundRunning)
                {
                    // Network failures retry after 2 seconds with one fewer retry but keep
                    // errorRetryIndex unchanged; only invalid or unparsable responses advance it.
                    // A null retryCount restarts from HttpUtils.RetryCount.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatResistencesPersistedBySymbolAndAccountNumber(symbol, mainTimeframeStartValue, accountNumber, marketBrokerNumber, mainTimeframeEndValue, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000L);//2 seconds
                    // The difference is zero only on the first attempt, so a failing request logs
                    // its retry reason once rather than on every retry.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                    {
                        String stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String errormessage = "GetSymbolStatResistencesPersistedBySymbolAndAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + errormessage, null, stacktrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else
                {
                    // In the background no retry is scheduled, so the flag is released here to let
                    // a later call start over.
                    ResistencesRequestInProgress = false;
                    String stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String errormessage = "GetSymbolStatResistencesPersistedBySymbolAndAccountNumber" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errormessage, null, stacktrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String response) {
                // Invalid responses retry like failures but advance errorRetryIndex. The INFO
                // entry is written only for the first of them.
                if(!HttpUtils.IsValidResponse(response.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatResistencesPersistedBySymbolAndAccountNumber(symbol, mainTimeframeStartValue, accountNumber, marketBrokerNumber, mainTimeframeEndValue, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000L);//2 seconds
                        if(errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }

                    return;
                }

                try{
                    // Each data type has its own lock: resistance and support callbacks don't
                    // block each other, but two resistance responses can't interleave their
                    // updates.
                    synchronized(FillResistencesDataSyncLock)
                    {
                        // The response is dropped if the graph changed or rates are reloading meanwhile
                        boolean isCurrentGraph;
                        try{
                            // Any exception here, such as CurrentTradeGraph or one of its fields
                            // being null, counts as a stale graph. Only symbol and timeframe are
                            // rechecked, not account or broker.
                            isCurrentGraph = CurrentTradeGraph.Symbol.equals(symbol)
                                    && CurrentTradeGraph.Timeframe.equals(mainTimeframeEndValue)
                                    && RatesRequestInProgress == null;
                        }
                        catch(Exception ex){
                            isCurrentGraph = false;
                        }
                        if(isCurrentGraph) {
                            List<Resistence> resistences = new ArrayList<>();
                            // An empty body is a valid answer meaning no resistances, and it still
                            // marks them as set.
                            if (!response.equals("")) {
                                // The body is items separated by ";", each "price" or
                                // "price:level". "1.2345:3" gives price 1.2345 and level 3, and
                                // "1.2345" gives level null.
                                List<String> resistencesList = Arrays.stream(response.toString().split(";")).collect(Collectors.toList());
                                resistencesList.forEach((r) -> {
                                    Double price = Double.parseDouble(r.split(":")[0]);
                                    Integer level = r.split(":").length == 1 ? null : Integer.parseInt(r.split(":")[1]);
                                    resistences.add(new Resistence(price, level));
                                });
                            }
                            // The old list is emptied before the new one replaces it, so anything
                            // still holding the old reference sees no resistances.
                            CurrentTradeGraph.Resistences.clear();
                            CurrentTradeGraph.Resistences = resistences;

                            CurrentTradeGraph.ResistencesSet = true;
                            ResistencesRequestInProgress = false;
                        }
                        else
                        {
                            ResistencesRequestInProgress = false;
                            return;
                        }
                    }
                }
                catch (Exception ex)
                {
                    // A parse error logs the raw body and retries with errorRetryIndex advanced;
                    // the in-progress flag stays raised meanwhile.
                    String stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String errormessage = ex.getMessage();
                    String data = null;
                    try{
                        data = "{ \"responseBody\": \"" + response + "\" }";
                    }
                    catch (Exception exc){
                        ;
                    }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errormessage, data, stacktrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatResistencesPersistedBySymbolAndAccountNumber(symbol, mainTimeframeStartValue, accountNumber, marketBrokerNumber, mainTimeframeEndValue, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000L);//2 seconds
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                // Success after at least one retry is logged once, so recovered failures show up
                // in the log.
                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetSymbolStatResistencesPersistedBySymbolAndAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Same flow as resistances, using SupportsSet, SupportsRequestInProgress and their own lock.
     */
    public void SetTradeGraphCandlesToNotifySupports(String symbol, String mainTimeframeStartValue, String accountNumber, String marketBrokerNumber, String mainTimeframeEndValue) {

        if(!IsRunning || !IsConnected(false)
                || RatesRequestInProgress != null
                || SupportsRequestInProgress)
            return;

        SupportsRequestInProgress = true;

        if(CurrentTradeGraph != null
                && CurrentTradeGraph.Symbol.equals(symbol)
                && CurrentTradeGraph.AccountNumber.equals(accountNumber)
                && CurrentTradeGraph.BrokerName.equals(marketBrokerNumber)
                && CurrentTradeGraph.Timeframe.equals(mainTimeframeEndValue)) {
            if(!CurrentTradeGraph.SupportsSet)
            {
                GetSymbolStatSupportsPersistedBySymbolAndAccountNumber(symbol, mainTimeframeStartValue, accountNumber, marketBrokerNumber, mainTimeframeEndValue, HttpUtils.RetryCount, 0);
            }
            else
            {
                SupportsRequestInProgress = false;
            }
        }
        else
        {
            SupportsRequestInProgress = false;
        }
    }

    private void GetSymbolStatSupportsPersistedBySymbolAndAccountNumber(
            String symbol,
            String mainTimeframeStartValue,
            String accountNumber,
            String marketBrokerNumber,
            String mainTimeframeEndValue,
            final Integer retryCount,
            Integer errorRetryIndex) {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex))
            return;

        RequestParams params = new RequestParams();
        params.put("brokerName", marketBrokerNumber);
        params.put("accountNumber", accountNumber);
        params.put("symbol", symbol);
        params.put("positionType", mainTimeframeStartValue);
        params.put("timeframe", mainTimeframeEndValue);

        HttpUtils.post("GetSymbolStatSupportsPersistedBySymbolAndAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, final String response, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode))return;
                if(MainActivity.AppIsForegroundRunning)
                {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatSupportsPersistedBySymbolAndAccountNumber(symbol, mainTimeframeStartValue, accountNumber, marketBrokerNumber, mainTimeframeEndValue, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000L);//2 seconds
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                    {
                        String stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String errormessage = "GetSymbolStatSupportsPersistedBySymbolAndAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + errormessage, null, stacktrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else
                {
                    SupportsRequestInProgress = false;
                    String stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String errormessage = "GetSymbolStatSupportsPersistedBySymbolAndAccountNumber" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errormessage, null, stacktrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String response) {
                if(!HttpUtils.IsValidResponse(response.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatSupportsPersistedBySymbolAndAccountNumber(symbol, mainTimeframeStartValue, accountNumber, marketBrokerNumber, mainTimeframeEndValue, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000L);//2 seconds
                        if(errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                try{
                    synchronized(FillSupportsDataSyncLock)
                    {
                        // The response is dropped if the graph changed or rates are reloading meanwhile
                        boolean isCurrentGraph;
                        try{
                            isCurrentGraph = CurrentTradeGraph.Symbol.equals(symbol)
                                    && CurrentTradeGraph.Timeframe.equals(mainTimeframeEndValue)
                                    && RatesRequestInProgress == null;
                        }
                        catch(Exception ex){
                            isCurrentGraph = false;
                        }
                        if(isCurrentGraph) {

                            List<Support> supports = new ArrayList<>();
                            // Support items are bare prices separated by ";". An item with a
                            // ":level" suffix fails to parse and leads to a retry.
                            if(!response.equals("")){
                                List<String> supportList = Arrays.stream(response.toString().split(";")).collect(Collectors.toList());
                                supportList.forEach((s) -> {
                                    Double price = Double.parseDouble(s.toString());
                                    supports.add(new Support(price));
                                });
                            }
                            CurrentTradeGraph.Supports.clear();
                            CurrentTradeGraph.Supports = supports;

                            CurrentTradeGraph.SupportsSet = true;
                            SupportsRequestInProgress = false;
                        }
                        else
                        {
                            SupportsRequestInProgress = false;
                            return;
                        }
                    }
                }
                catch (Exception ex)
                {
                    String stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String errormessage = ex.getMessage();
                    String data = null;
                    try{
                        data = "{ \"responseBody\": \"" + response + "\" }";
                    }
                    catch (Exception exc){
                        ;
                    }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errormessage, data, stacktrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatSupportsPersistedBySymbolAndAccountNumber(symbol, mainTimeframeStartValue, accountNumber, marketBrokerNumber, mainTimeframeEndValue, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000L);//2 seconds
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetSymbolStatSupportsPersistedBySymbolAndAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Requests calendar events covering the span of the loaded candles, once per graph.
     */
    public void SetTradeGraphCandlesToNotifyMacroInfosHistory(String symbol, String accountNumber, String marketBrokerNumber, String mainTimeframeValue) {

        if(!IsRunning || !IsConnected(false)
                || RatesRequestInProgress != null
                || MacroInfoRequestInProgress)
            return;

        MacroInfoRequestInProgress = true;

        if(CurrentTradeGraph != null
                && CurrentTradeGraph.Symbol.equals(symbol)
                && CurrentTradeGraph.AccountNumber.equals(accountNumber)
                && CurrentTradeGraph.BrokerName.equals(marketBrokerNumber)
                && CurrentTradeGraph.Timeframe.equals(mainTimeframeValue))
        {
            if(!CurrentTradeGraph.MacroInfosHistorySet)
            {
                // Works on a copy so the first and last candles come from the same snapshot even
                // if TradeGraphCandles changes meanwhile.
                List<TradeGraphCandle> graphCandles = CurrentTradeGraph.TradeGraphCandles.stream().collect(Collectors.toList());
                if(graphCandles.stream().count() > 0)
                {
                    // "D" means a daily candle of 1440 minutes. Any other value must parse as a
                    // minute count, or parseInt throws.
                    int timeframe = mainTimeframeValue.equals("D") ? 24*60 : Integer.parseInt(mainTimeframeValue);

                    Date candleStartDate = graphCandles.get(0).StartCandleDateTimeUTC;
                    Date lastCandleStartDate = graphCandles.get((int) graphCandles.stream().count() - 1).StartCandleDateTimeUTC;
                    Calendar c = Calendar.getInstance();
                    c.setTime(lastCandleStartDate);
                    // The end is the last candle's start plus one timeframe, so its whole period
                    // is covered. A last candle starting at 14:00 on "15" ends the range at 14:15.
                    c.add(Calendar.MINUTE, timeframe);
                    Date candleToDate = c.getTime();

                    DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
                    // The 12-character minute stamp gets "00" seconds appended, giving a 14-digit
                    // yyyyMMddHHmmss value.
                    String startTime = df.format(candleStartDate) + "00";
                    String endTime = df.format(candleToDate) + "00";

                    GetCalendarEventBasedOnTradingAccountSettings(symbol, startTime, endTime, mainTimeframeValue, HttpUtils.RetryCount, 0);
                }
                else
                {
                    // With no candles there is no range to ask for, so macro info is marked set
                    // and never requested for this graph.
                    CurrentTradeGraph.MacroInfosHistorySet = true;
                    MacroInfoRequestInProgress = false;
                }
            }
            else
                MacroInfoRequestInProgress = false;
        }
        else
            MacroInfoRequestInProgress = false;
    }

}
