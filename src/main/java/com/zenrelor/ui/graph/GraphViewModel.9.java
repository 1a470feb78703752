package com.zenrelor.ui.graph;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.Operation;
import com.zenrelor.entities.RateTradeGraphCandle;
import com.zenrelor.entities.RatesRequest;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.entities.WebPubSubMessageMgr;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Holds the candles of the shown graph, requests rates through the broker account's pub/sub group
 * and merges live prices into the newest candles.
 */
public class GraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener
{
    private static volatile Object  RateRequestMessageLock=new Object();
    /**
     * When true, ticks leave POC, VAL and VAH untouched.
     */
    private static boolean          POCInfoRequestInProgress;

    public static int		    BatchCandlesCount = 1000;
    private static int		    BatchStartPosition = 0;
    public static boolean           AddedCandlesToCalculateEma;
    public static boolean		    IsDeltaRequest;

    private String                  GraphMode;

    public WebPubSubMessageMgr      PubSubMessageMgr;
    /**
     * Holds the EMA warm-up candles plus the visible ones, oldest first.
     */
    public volatile List<TradeGraphCandle>      TradeGraphCandlesToNotify = new ArrayList<>();
    public volatile TradeGraph      CurrentTradeGraph;

    private volatile List<RateTradeGraphCandle> RateTradeGraphCandles = new ArrayList<>();

    public static volatile RatesRequest         RatesRequestInProgress;

    public enum RatesRequestDirection {
        Right,
        Left,
    }

    public void ExecuteRatesRequest(String symbol, String brokerSymbol, String brokerName, String accountNumber, String timeframe, String graphMode, int candlesCount, Date fromDate, Date toDate, RatesRequestDirection direction, boolean fullReload, UserAuthorization authorization)
    {
        // A null symbol changes no request state.
        if(symbol==null)
            return;

        // The lock is static, so requests from every instance serialize on it. It covers only the
        // state updates; the send runs later on the executor, outside the lock.
        synchronized (RateRequestMessageLock)
        {
            String newRequestId = UUID.randomUUID().toString().toUpperCase();

            RatesRequestInProgress = new RatesRequest(symbol, brokerSymbol, accountNumber, brokerName, timeframe, graphMode, candlesCount, fromDate, toDate, direction, fullReload, authorization, newRequestId.toUpperCase());

            GraphMode = graphMode;
            int refreshInternalCandlesCount = candlesCount;
            int refreshInternalCandlesIndex = 0;
            boolean isDeltaRequest = false;
            boolean addedCandlesToCalculateEma = true;

            // A request is incremental only for the same symbol, broker, account and timeframe,
            // and only without fullReload. graphMode is not part of the match.
            if(CurrentTradeGraph!=null && CurrentTradeGraph.Symbol.equals(symbol) && CurrentTradeGraph.BrokerName.equals(brokerName) && CurrentTradeGraph.AccountNumber.equals(accountNumber) && CurrentTradeGraph.Timeframe.equals(timeframe) && !fullReload)
            {
                List<TradeGraphCandle> tradeGraphCandles = CurrentTradeGraph.TradeGraphCandles;
                // Sorts the current graph's list in place, oldest first. The comparator never
                // returns 0, so candles with equal start times get no defined order. The Right
                // branch reads the last element as the newest candle and needs at least one.
                Collections.sort(tradeGraphCandles, new Comparator<TradeGraphCandle>()
                {
                    @Override
                    public int compare(TradeGraphCandle candleFirst, TradeGraphCandle candleSecond)
                    {
                        return candleFirst.StartCandleDateTimeUTC.before(candleSecond.StartCandleDateTimeUTC)?-1:1;
                    }
                });

                if (direction == RatesRequestDirection.Right)
                {
                    Date lastCandleStartDate = tradeGraphCandles.get((int)tradeGraphCandles.stream().count() - 1).StartCandleDateTimeUTC;
                    Calendar currentDateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                    // minutes elapsed since the last candle, after stripping whole days and whole hours
                    long totalMillisPassed = currentDateTime.getTime().getTime() - lastCandleStartDate.getTime();
                    long totalMillisPassedResidual = totalMillisPassed - (int)(totalMillisPassed / (24 * 60 * 60 * 1000L)) * (24 * 60 * 60 * 1000);
                    // minutesPassed is always 0..59. Example: 1 day, 2 h and 37 min since the last
                    // candle start gives 37.
                    int minutesPassed = (int)(totalMillisPassedResidual - (int)(totalMillisPassedResidual / (60 * 60 * 1000L)) * (60 * 60 * 1000)) / (60 * 1000);

                    // "D" counts as 1440 minutes. With "5" and 37 minutes this is max(7, 12) = 12,
                    // then 13 after the increment. Because minutesPassed stays under 60,
                    // timeframes of 60 and up always land on the floor of 12.
                    refreshInternalCandlesCount = Math.max(minutesPassed/Integer.parseInt(timeframe.equals("D") ? "1440" : timeframe), 12 );
                    refreshInternalCandlesCount++;
                    // BatchCandlesCount holds the candlesCount of the previous request, or 1000
                    // before any. Above it, the refresh is capped and EMA warm-up candles are
                    // added. Otherwise only the recent candles are fetched as a delta.
                    if(refreshInternalCandlesCount>BatchCandlesCount) {
                        refreshInternalCandlesCount = BatchCandlesCount;
                        addedCandlesToCalculateEma = true;
                    }
                    else{
                        addedCandlesToCalculateEma = false;
                        isDeltaRequest = true;
                    }
                }
                else {
                    addedCandlesToCalculateEma = false;
                }
                // Left scrolls into history. The offset is the number of candles already held, so
                // the request starts past them, and EMA warm-up candles are added.
                if(direction == RatesRequestDirection.Left)
                {
                    refreshInternalCandlesIndex = (int)tradeGraphCandles.stream().count();
                    isDeltaRequest = true;
                    addedCandlesToCalculateEma = true;
                }
            }

            // A full request starts a new graph and a new notify list. A delta keeps both but
            // clears the history flags, so macro, POC, pattern and signal info are applied again.
            if(!isDeltaRequest)
            {
                TradeGraphCandlesToNotify = new ArrayList<>();
                CurrentTradeGraph = new TradeGraph(symbol, brokerName, accountNumber, timeframe);
            }
            else{
                CurrentTradeGraph.MacroInfosHistorySet = false;
                CurrentTradeGraph.POCInfosHistorySet = false;
                CurrentTradeGraph.PatternInfosHistorySet = false;
                CurrentTradeGraph.AutomatedSignalInfosHistorySet = false;
            }
            // Clearing first also empties the old list for anything still holding that reference.
            RateTradeGraphCandles.clear();
            RateTradeGraphCandles = new ArrayList<>();

            int requestCandlesCount = refreshInternalCandlesCount;
            // The extra GetMaxEmaPeriod()+1 candles warm up the EMA. The same count is dropped
            // from the front when candles are published to CurrentTradeGraph.
            if(addedCandlesToCalculateEma) requestCandlesCount += GetMaxEmaPeriod() + 1;

            String ratesMessage = "";
            if(fromDate==null && toDate==null)
                ratesMessage = String.format("COPYRATES,APPPURPOSE,%s,%s,%s,%s,%s,%s", "CANDLESCOUNT", brokerSymbol, String.valueOf(requestCandlesCount), timeframe, String.valueOf(refreshInternalCandlesIndex), newRequestId);
            if(fromDate!=null && toDate != null)
            {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String fromDateString = simpleDateFormat.format(fromDate);
                String toDateString = simpleDateFormat.format(toDate);

                ratesMessage = String.format("COPYRATES,APPPURPOSE,%s,%s,%s,%s,%s,%s,%s,%s", "FROMTODATETIMEUTC", brokerSymbol, String.valueOf(requestCandlesCount), timeframe, String.valueOf(refreshInternalCandlesIndex), newRequestId, fromDateString, toDateString);
            }

            final String groupName = String.format("OperationCommandGroup_%s_%s", brokerName, accountNumber);

            final String finalMessage = ratesMessage;

            // These fields are static, so every instance shares them. The next Right refresh is
            // capped against BatchCandlesCount.
            BatchCandlesCount = candlesCount;
            AddedCandlesToCalculateEma = addedCandlesToCalculateEma;
            IsDeltaRequest = isDeltaRequest;
            BatchStartPosition = refreshInternalCandlesIndex;

            // Started before the send is queued, under the new request id.
            ManageRatesResponseMessageCycle(newRequestId);

            // Sends only while connected. If not connected, or if the send throws, the same
            // runnable reschedules itself after 1 s with the same message and request id. There is
            // no retry limit; it stops only after a successful send.
            MainActivity.GetExecutorService().execute(new Runnable() {
                @Override
                public void run() {

                    try
                    {
                        if(IsConnected(true))
                        {
                            PubSubMessageMgr.pubSubClient.sendToGroup(groupName, finalMessage);

                            String logParameters = null;
                            try
                            {
                                logParameters = "{ \"message\": \"" + finalMessage + "\" }";
                            } catch (Exception ee) {}

                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.TRACE, "RICHIESTA DATI GRAFICO INVIATA", logParameters, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);

                            return;
                        }
                    } catch (Exception ex) {
                        String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String logMessage = ex.getMessage();

                        String logParameters = null;
                        try
                        {
                            logParameters = "{ \"message\": \"" + finalMessage + "\" }";
                        } catch (Exception ee) {}

                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, logMessage, logParameters, logStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }

                    MainActivity.GetExecutorService().schedule(this, 1, TimeUnit.SECONDS);
                }
            });
        }
    }

    /**
     * Merges the live price of the matching operation into the newest candles, recomputes the EMA
     * and republishes the visible slice. Any exception inside the try is logged and swallowed.
     */
    public void SetTradeGraphCandlesToNotify(UserAuthorization authorization, String currentSymbol, String brokerName, String accountNumber, String filterKey, String positionType, List<Operation> operations, String timeframe)
    {
        // This runs before the try, so with no selected trading account get() throws
        // NoSuchElementException to the caller.
        TradingAccount tradingAccount = authorization.TradingAccounts.stream().filter(ta->ta.IsSelected).findFirst().get();

        try
        {
            if(!IsRunning)
                return;

            if(!IsConnected(false))
                return;

            // Ticks are ignored while RatesRequestInProgress is set.
            if(RatesRequestInProgress!=null)
                return;

            if(operations == null)
                return;

            Operation currentOperation = null;
            boolean currentOperationFoundInCurrentCross = false;
            if(operations != null)
            {
                // Takes the first operation for the symbol. Its position type must match unless
                // filterKey is null.
                Optional<Operation> currentOperationParam = operations.stream().filter(op -> op.Symbol.equals(currentSymbol)
                    && (op.PositionType.equals(positionType) || filterKey == null)).collect(Collectors.toList()).stream().findFirst();

                currentOperationFoundInCurrentCross = currentOperationParam.isPresent();
                if(currentOperationFoundInCurrentCross)
                    currentOperation = currentOperationParam.get();
            }

            if(currentOperationFoundInCurrentCross)
            {
                if(currentOperation.TickDateTimeUTC != null)
                {
                    Date tickDate = currentOperation.TickDateTimeUTC;
                    Date candleTimeToBind = null;

                    // OPEN binds the tick to the candle it falls in. Fixed timeframes floor the
                    // tick time: 10:37:42 gives 10:37 for "1", 10:35 for "5", 10:30 for "15" and
                    // 10:00 for "60".
                    if (GraphMode.equals("OPEN")) {
                        Calendar calendar = Calendar.getInstance();

                        calendar.setTime(tickDate);

                        if (timeframe.equals("1")) {
                            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                        }

                        if (timeframe.equals("5")) {
                            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE) - calendar.get(Calendar.MINUTE) % 5, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                        }

                        if (timeframe.equals("15")) {
                            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE) - calendar.get(Calendar.MINUTE) % 15, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                        }

                        if (timeframe.equals("60")) {
                            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                        }

                        // 240 and D step from the last candle instead of flooring the tick. With
                        // the last candle at 08:00, a tick at 12:05 binds to 12:00 and a tick at
                        // 11:59 binds to 08:00. A tick more than one bar ahead still binds only to
                        // the next bar. Both branches need a non-empty notify list.
                        if (timeframe.equals("240")) {

                            Calendar lastCandleCalendarTime = Calendar.getInstance();
                            lastCandleCalendarTime.setTime(TradeGraphCandlesToNotify.get((int) TradeGraphCandlesToNotify.stream().count() - 1).StartCandleDateTimeUTC);
                            int lastBarHour = lastCandleCalendarTime.get(Calendar.HOUR_OF_DAY);
                            int lastBarDay = lastCandleCalendarTime.get(Calendar.DAY_OF_MONTH);
                            int lastBarMonth = lastCandleCalendarTime.get(Calendar.MONTH);
                            int lastBarYear = lastCandleCalendarTime.get(Calendar.YEAR);
                            lastCandleCalendarTime.add(Calendar.HOUR_OF_DAY, 4);
                            Date nextBarDate = lastCandleCalendarTime.getTime();
                            int nextBarHour = lastCandleCalendarTime.get(Calendar.HOUR_OF_DAY);
                            int nextBarDay = lastCandleCalendarTime.get(Calendar.DAY_OF_MONTH);
                            int nextBarMonth = lastCandleCalendarTime.get(Calendar.MONTH);
                            int nextBarYear = lastCandleCalendarTime.get(Calendar.YEAR);

                            boolean tickAfterNextCandleStart = tickDate.compareTo(nextBarDate) >= 0;
                            calendar.set(tickAfterNextCandleStart ? nextBarYear : lastBarYear, tickAfterNextCandleStart ? nextBarMonth : lastBarMonth, tickAfterNextCandleStart ? nextBarDay : lastBarDay, tickAfterNextCandleStart ? nextBarHour : lastBarHour, 0, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                        }

                        if (timeframe.equals("D")) {

                            Calendar lastCandleCalendarTime = Calendar.getInstance();
                            lastCandleCalendarTime.setTime(TradeGraphCandlesToNotify.get((int) TradeGraphCandlesToNotify.stream().count() - 1).StartCandleDateTimeUTC);
                            int lastBarHour = lastCandleCalendarTime.get(Calendar.HOUR_OF_DAY);
                            int lastBarDay = lastCandleCalendarTime.get(Calendar.DAY_OF_MONTH);
                            int lastBarMonth = lastCandleCalendarTime.get(Calendar.MONTH);
                            int lastBarYear = lastCandleCalendarTime.get(Calendar.YEAR);
                            lastCandleCalendarTime.add(Calendar.DAY_OF_MONTH, 1);
                            Date nextBarDate = lastCandleCalendarTime.getTime();
                            int nextBarHour = lastCandleCalendarTime.get(Calendar.HOUR_OF_DAY);
                            int nextBarDay = lastCandleCalendarTime.get(Calendar.DAY_OF_MONTH);
                            int nextBarMonth = lastCandleCalendarTime.get(Calendar.MONTH);
                            int nextBarYear = lastCandleCalendarTime.get(Calendar.YEAR);

                            calendar.set(tickDate.compareTo(nextBarDate) >= 0 ? nextBarYear : lastBarYear, tickDate.compareTo(nextBarDate) >= 0 ? nextBarMonth : lastBarMonth, tickDate.compareTo(nextBarDate) >= 0 ? nextBarDay : lastBarDay, tickDate.compareTo(nextBarDate) >= 0 ? nextBarHour : lastBarHour, 0, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                        }

                        candleTimeToBind = calendar.getTime();

                    }

                    // CLOSED always updates the newest candle. candleTimeToBind is computed only
                    // in OPEN mode.
                    Date candleDate = GraphMode.equals("CLOSED") ? TradeGraphCandlesToNotify.get((int) TradeGraphCandlesToNotify.stream().count() - 1).StartCandleDateTimeUTC : candleTimeToBind;
                    Optional<TradeGraphCandle> tradeGraphCandleBinded = TradeGraphCandlesToNotify.stream().filter(c -> c.StartCandleDateTimeUTC.equals(candleDate)).findFirst();

                    TradeGraphCandle currentCandleBinded = null;

                    float bidValue = currentOperation.PriceCurrent.floatValue();
                    if (tradeGraphCandleBinded.isPresent()) {
                        currentCandleBinded = tradeGraphCandleBinded.get();
                        currentCandleBinded.Close = bidValue;
                        if (bidValue > currentCandleBinded.ShadowHigh) currentCandleBinded.ShadowHigh = bidValue;
                        if (bidValue < currentCandleBinded.ShadowLow) currentCandleBinded.ShadowLow = bidValue;
                        currentCandleBinded.Spread = currentOperation.PriceASK.floatValue() - currentOperation.PriceBID.floatValue();
                    } else {

                        float lastCandleClose = TradeGraphCandlesToNotify.stream().count() > 0 ? TradeGraphCandlesToNotify.get((int) TradeGraphCandlesToNotify.stream().count() - 1).Close : bidValue;
                        float spread = currentOperation.PriceASK.floatValue() - currentOperation.PriceBID.floatValue();
                        currentCandleBinded = new TradeGraphCandle(candleDate, Math.max(lastCandleClose, bidValue), Math.min(lastCandleClose, bidValue), lastCandleClose, bidValue, spread);
                        TradeGraphCandlesToNotify.add(currentCandleBinded);
                        TradeGraphCandlesToNotify.remove(0);
                    }

                    // This block is skipped while a POC info request is in progress. Values come
                    // from the operation only on the account's trading timeframe. Any value still
                    // zero is inherited from the preceding candle, so the bound candle must not be
                    // first in the list.
                    if(!POCInfoRequestInProgress)
                    {
                        if(timeframe.equals(tradingAccount.TradingTimeframe))
                        {
                            currentCandleBinded.VAL = currentOperation.VAL.floatValue();
                            currentCandleBinded.VAH = currentOperation.VAH.floatValue();
                            currentCandleBinded.POC = currentOperation.POC.floatValue();
                        }

                        if(currentCandleBinded.POC == 0)
                            currentCandleBinded.POC = TradeGraphCandlesToNotify.get(TradeGraphCandlesToNotify.indexOf(currentCandleBinded)-1).POC;
                        if(currentCandleBinded.VAL == 0)
                            currentCandleBinded.VAL = TradeGraphCandlesToNotify.get(TradeGraphCandlesToNotify.indexOf(currentCandleBinded)-1).VAL;
                        if(currentCandleBinded.VAH == 0)
                            currentCandleBinded.VAH = TradeGraphCandlesToNotify.get(TradeGraphCandlesToNotify.indexOf(currentCandleBinded)-1).VAH;
                        currentCandleBinded.POCInfosSet = true;
                    }

                    // The EMA runs over the whole notify list, warm-up candles included.
                    SetEma(TradeGraphCandlesToNotify);
                }

                // Published only if the graph still shows this symbol, broker, account and
                // timeframe.
                if(CurrentTradeGraph != null && CurrentTradeGraph.Symbol.equals(currentSymbol) && CurrentTradeGraph.BrokerName.equals(brokerName) && CurrentTradeGraph.AccountNumber.equals(accountNumber) && CurrentTradeGraph.Timeframe.equals(timeframe))
                {
                    // subList is a view backed by TradeGraphCandlesToNotify, not a copy, and it
                    // skips the EMA warm-up candles. It is reassigned after every tick because the
                    // add/remove above invalidates the previous view.
                    CurrentTradeGraph.TradeGraphCandles = TradeGraphCandlesToNotify.subList(GetMaxEmaPeriod()+1, TradeGraphCandlesToNotify.size());
                }
            }

        } catch (Exception e) {
            String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
            String logMessage = e.getMessage();

            String logParameters = null;
            try
            {
                logParameters = "{ \"cross\": \"" + currentSymbol + "\" }";
            } catch (Exception ee) {}

            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, logMessage, logParameters, logStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
            LogStorage.saveLog(logEntry);

        }
    }

    /**
     * Posts the support/resistance visibility flag for the user. retryExecutionNumber is null on
     * the first call. Retries run every 2 s, starting at HttpUtils.RetryCount and counting down.
     */
    public void SetGraphResistenceSupportVisible(UserAuthorization authorization, String isVisible, Integer retryExecutionNumber, Integer mustExecuteRetry)
    {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryExecutionNumber, mustExecuteRetry)) return;

        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", authorization.UserId);
        requestParams.put("isVisible", isVisible);

        TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {

                // An unauthorized response ends the cycle with no retry.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                // Retries happen only while the app is in the foreground. Otherwise the failure is
                // logged as ERROR and dropped.
                if(MainActivity.AppIsForegroundRunning){
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphResistenceSupportVisible(authorization, isVisible, retryExecutionNumber == null ? HttpUtils.RetryCount : retryExecutionNumber - 1, mustExecuteRetry), 2 * 1000);
                    // The first call (null) and the first retry (RetryCount) both give 0, so only
                    // those two failures are logged.
                    if (HttpUtils.RetryCount - (retryExecutionNumber == null ? HttpUtils.RetryCount :  retryExecutionNumber) == 0) {
                        String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String logMessage = "SetGraphResistenceSupportVisible" + " - " + throwable.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + logMessage, null, logStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String logMessage = "SetGraphResistenceSupportVisible" + " - " + throwable.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, logMessage, null, logStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, final String responseString) {

                // A success callback with an invalid body is retried too. mustExecuteRetry counts
                // these retries, and only the first is logged.
                if (!HttpUtils.IsValidResponse(responseString.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphResistenceSupportVisible(authorization, isVisible, retryExecutionNumber == null ? HttpUtils.RetryCount : retryExecutionNumber - 1, mustExecuteRetry + 1), 2 * 1000);
                        if(mustExecuteRetry == null || mustExecuteRetry == 0) {
                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                        }
                    }
                    return;
                }
                else {
                    MainActivity.SetNetworkOk();
                }

                // Logged only once retryExecutionNumber has dropped below RetryCount.
                if (HttpUtils.RetryCount - (retryExecutionNumber == null ? HttpUtils.RetryCount :  retryExecutionNumber) > 0) {
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetGraphResistenceSupportVisible", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }

            }
        };

        // Timeout in milliseconds.
        int RequestTimeout = 15000;
        HttpUtils.post("SetGraphResistenceSupportVisible", requestParams, textHttpResponseHandler, RequestTimeout);
    }

    /**
     * Same request and retry rules as SetGraphResistenceSupportVisible, applied to the POC
     * visibility flag.
     */
    public void SetGraphPocVisible(UserAuthorization authorization, String isVisible, Integer retryExecutionNumber, Integer mustExecuteRetry)
    {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryExecutionNumber, mustExecuteRetry)) return;

        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", authorization.UserId);
        requestParams.put("isVisible", isVisible);

        TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {

                if(MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if(MainActivity.AppIsForegroundRunning){
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphPocVisible(authorization, isVisible, retryExecutionNumber == null ? HttpUtils.RetryCount : retryExecutionNumber - 1, mustExecuteRetry), 2 * 1000);
                    if (HttpUtils.RetryCount - (retryExecutionNumber == null ? HttpUtils.RetryCount :  retryExecutionNumber) == 0) {
                        String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String logMessage = "SetGraphPocVisible" + " - " + throwable.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + logMessage, null, logStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String logMessage = "SetGraphPocVisible" + " - " + throwable.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, logMessage, null, logStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, final String responseString) {

                if (!HttpUtils.IsValidResponse(responseString.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphPocVisible(authorization, isVisible, retryExecutionNumber == null ? HttpUtils.RetryCount : retryExecutionNumber - 1, mustExecuteRetry + 1), 2 * 1000);
                        if(mustExecuteRetry == null || mustExecuteRetry == 0) {
                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                        }
                    }
                    return;
                }
                else {
                    MainActivity.SetNetworkOk();
                }

                if (HttpUtils.RetryCount - (retryExecutionNumber == null ? HttpUtils.RetryCount :  retryExecutionNumber) > 0) {
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetGraphPocVisible", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }
        };

        int RequestTimeout = 15000;
        HttpUtils.post("SetGraphPocVisible", requestParams, textHttpResponseHandler, RequestTimeout);
    }
}
