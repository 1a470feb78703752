package com.zenrelor.ui.graph;

import android.util.Base64;

import androidx.lifecycle.MutableLiveData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.ClosedOperationLog;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.RateTradeGraphCandle;
import com.zenrelor.entities.RatesRequest;
import com.zenrelor.entities.Resistence;
import com.zenrelor.entities.Support;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.TradingAccountSymbol;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.OperationMessagesParser;
import com.zenrelor.utils.Route66GzipUtil;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Fetches closed operation logs over HTTP. It also rebuilds graph candles from rates messages that
 * arrive in batches and are consumed by a polling loop.
 */
public class GraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {

    /**
     * Static and public: the default of 1000 is overwritten in CLOSED mode and then applies to
     * every instance.
     */
    public static int BatchCandlesCount = 1000;
    private static int BatchStartPosition = 0;
    private String GraphMode;

    /**
     * Static, so at most one rates request is tracked across all instances. It is non-null while
     * its batches are being assembled.
     */
    public static volatile RatesRequest RatesRequestInProgress = null;
    public static volatile boolean ReloadRatesRequestAtConnectionInProgress = false;
    public UserAuthorization Authorization;

    public volatile TradeGraph CurrentTradeGraph;
    /**
     * The list is reassigned rather than appended to. Candles found in it by start time are
     * updated in place during the merge.
     */
    public volatile List<TradeGraphCandle> TradeGraphCandlesToNotify = new ArrayList<TradeGraphCandle>();
    private volatile List<RateTradeGraphCandle> RateTradeGraphCandles = new ArrayList<RateTradeGraphCandle>();

    public MutableLiveData<List<ClosedOperationLog>> ClosedOperationLogs = new MutableLiveData<>();
    /**
     * Static guard against overlapping closed-log requests. It is set before posting and cleared
     * after a successful parse or on a failure while the app is not in the foreground.
     */
    private static boolean ClosedOperationLogsRequestInProgress = false;

    public ReloadRatesRequestAtConnection ExecuteReloadRatesRequestAtConnection = null;

    /**
     * Guards message processing. The other lock guards only the queue list.
     */
    private static volatile Object RateResponseMessageLock = new Object();
    private static Object RatesResponsesInternalQueueSyncLock = new Object();
    private List<String> RatesResponsesInternalQueue = new ArrayList<String>();

    /**
     * Returns false when the retry check fails or a rates request is in progress. Otherwise it
     * returns true, even if a closed-log request was already running and nothing new was sent. A
     * null retryCount marks the first attempt, and each retry then counts down from
     * HttpUtils.RetryCount.
     */
    public boolean SetClosedOperationLogs(String symbolGroupId, Integer retryCount, Integer errorRetryIndex) {
        if(MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex) == false) {
            return false;
        }

        if (RatesRequestInProgress == null) {
            if (!ClosedOperationLogsRequestInProgress) {
                ClosedOperationLogsRequestInProgress = true;
                // Needs a selected trading account, otherwise get() throws NoSuchElementException.
                TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(x->x.IsSelected==true).findFirst().get();

                RequestParams params = new RequestParams();
                params.put("brokerName", tradingAccount.BrokerName);
                params.put("accountNumber", tradingAccount.AccountNumber);
                params.put("symbolGroupId", symbolGroupId);

                String methodName = "GetClosedOperationLog";
                HttpUtils.post(methodName, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                            return;
                        }
                        if (MainActivity.AppIsForegroundRunning) {
                            // Retries after 2 s. The first retry passes HttpUtils.RetryCount and
                            // later ones decrement it.
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetClosedOperationLogs(symbolGroupId, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex), 2000);

                            // logghiamo solo al primo tentativo fallito
                            if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                                String exeptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), t);
                                String message = "GetClosedOperationLog" + " - " + t.getMessage();
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, exeptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        } else {
                            ClosedOperationLogsRequestInProgress = false;
                            String exeptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), t);
                            String message = "GetClosedOperationLog" + " - " + t.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, exeptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {

                        if (!HttpUtils.IsValidResponse(responseBody.toString())) {
                            if (MainActivity.AppIsForegroundRunning) {
                                // An invalid body retries with errorRetryIndex increased, and it
                                // logs only on the first such retry.
                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetClosedOperationLogs(symbolGroupId, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1), 2000);
                                if(errorRetryIndex == null || errorRetryIndex == 0) {
                                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                                }
                            }

                        } else {
                            try {
                                List<ClosedOperationLog>operationLogsLightList = new ArrayList<ClosedOperationLog>();
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                // Rows are separated by '|' and fields by ';', by position from 0
                                // to 23. An empty or missing field leaves the default. An empty
                                // segment still yields a row with all defaults.
                                List<String> rateList = Arrays.stream(responseBody.toString().split("\\|")).collect(Collectors.toList());

                                rateList.forEach(x-> {
                                    ClosedOperationLog operationLogsLightRow = new ClosedOperationLog();
                                    String[] arr = x.split(";");

                                    if (arr.length > 0 && !arr[0].equals("")) {
                                        operationLogsLightRow.ActionType = arr[0];
                                    }
                                    if (arr.length > 1 && !arr[1].equals("")) {
                                        try {
                                            // The time is parsed in the device's default time
                                            // zone. A parse error, like a bad number below, is
                                            // rethrown and reaches the outer catch, which logs and
                                            // retries.
                                            operationLogsLightRow.ActionTimeUTC = formatter.parse(arr[1]);
                                        } catch (ParseException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                    if (arr.length > 2 && !arr[2].equals("")) {
                                        operationLogsLightRow.Symbol = arr[2];
                                    }
                                    if (arr.length > 3 && !arr[3].equals("")) {
                                        operationLogsLightRow.PositionType = arr[3];
                                    }
                                    if (arr.length > 4 && !arr[4].equals("")) {
                                        operationLogsLightRow.Ticket = arr[4];
                                    }
                                    if (arr.length > 5 && !arr[5].equals("")) {
                                        operationLogsLightRow.Signal = arr[5];
                                    }
                                    if (arr.length > 6 && !arr[6].equals("")) {
                                        operationLogsLightRow.OpenPrice =  Double.parseDouble(arr[6]);
                                    }
                                    if (arr.length > 7 && !arr[7].equals("")) {
                                        operationLogsLightRow.OpenPriceBID =  Double.parseDouble(arr[7]);
                                    }
                                    if (arr.length > 8 && !arr[8].equals("")) {
                                        operationLogsLightRow.OpenPriceASK =  Double.parseDouble(arr[8]);
                                    }
                                    if (arr.length > 9 && !arr[9].equals("")) {
                                        operationLogsLightRow.OpenPipSize =  Double.parseDouble(arr[9]);
                                    }
                                    if (arr.length > 10 && !arr[10].equals("")) {
                                        operationLogsLightRow.OpenPipValue =  Double.parseDouble(arr[10]);
                                    }
                                    if (arr.length > 11 && !arr[11].equals("")) {
                                        operationLogsLightRow.OpenVolume =  Double.parseDouble(arr[11]);
                                    }
                                    if (arr.length > 12 && !arr[12].equals("")) {
                                        operationLogsLightRow.StopLoss =  Double.parseDouble(arr[12]);
                                    }
                                    if (arr.length > 13 && !arr[13].equals("")) {
                                        operationLogsLightRow.TakeProfit =  Double.parseDouble(arr[13]);
                                    }
                                    if (arr.length > 14 && !arr[14].equals("")) {
                                        operationLogsLightRow.TakeProfitMin = Double.parseDouble(arr[14]);
                                    }
                                    if (arr.length > 15 && !arr[15].equals("")) {
                                        operationLogsLightRow.MinProfitPartialClosePercentage = Integer.parseInt(arr[15]);
                                    }
                                    if (arr.length > 16 && !arr[16].equals("")) {
                                        operationLogsLightRow.ClosePrice =  Double.parseDouble(arr[16]);
                                    }
                                    if (arr.length > 17 && !arr[17].equals("")) {
                                        operationLogsLightRow.Profit =  Double.parseDouble(arr[17]);
                                    }
                                    if (arr.length > 18 && !arr[18].equals("")) {
                                        operationLogsLightRow.ClosePipSize =  Double.parseDouble(arr[18]);
                                    }
                                    if (arr.length > 19 && !arr[19].equals("")) {
                                        operationLogsLightRow.ClosePipValue =  Double.parseDouble(arr[19]);
                                    }
                                    if (arr.length > 20 && !arr[20].equals("")) {
                                        operationLogsLightRow.CloseVolume =  Double.parseDouble(arr[20]);
                                    }
                                    if (arr.length > 21 && !arr[21].equals("")) {
                                        // Entries are separated by '_', each written "value" or
                                        // "value:length". Example: "1.2345:12_1.24" gives (1.2345,
                                        // 12) and (1.24, null).
                                        List<String> resistenceslist = Arrays.stream(arr[21].split("_")).collect(Collectors.toList());
                                        resistenceslist.forEach(y -> {
                                            Double resistenceValue = Double.parseDouble(y.split(":")[0]);
                                            Integer resistenceLength = y.split(":").length > 1 ? Integer.valueOf(Integer.parseInt(y.split(":")[1])) : null;
                                            operationLogsLightRow.Resistences.add(new Resistence(resistenceValue, resistenceLength));
                                        });
                                    }
                                    if (arr.length > 22 && !arr[22].equals("")) {
                                        List<String> supportslist = Arrays.stream(arr[22].split("_")).collect(Collectors.toList());
                                        // Supports are plain values separated by '_'.
                                        supportslist.forEach(y -> operationLogsLightRow.Supports.add(new Support(Double.parseDouble(y))));
                                    }
                                    if (arr.length > 23 && !arr[23].equals("")) {
                                        // Any non-empty value other than SIMULATED gives false.
                                        operationLogsLightRow.IsSimulated =  arr[23].equals("SIMULATED") ? true : false;
                                    }
                                    operationLogsLightList.add(operationLogsLightRow);
                                });

                                try {
                                    // postValue is used because this callback can run off the main
                                    // thread. Errors from posting are ignored.
                                    ClosedOperationLogs.postValue(operationLogsLightList);
                                }
                                catch (Exception ex) {

                                }

                                ClosedOperationLogsRequestInProgress = false;

                            } catch (Exception ex) {
                                String exeptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                                String message = ex.getMessage();
                                String exceptionAdditionalInfos_RICH_VALUE = null;
                                try
                                {
                                    exceptionAdditionalInfos_RICH_VALUE = "{ \"responseBody\": \"" + responseBody + "\" }";
                                }
                                catch (Exception ex2)
                                {
                                    // in silence please...
                                }
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, exceptionAdditionalInfos_RICH_VALUE, exeptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                                if (MainActivity.AppIsForegroundRunning) {
                                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetClosedOperationLogs(symbolGroupId, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1), 2000);
                                }
                                // A parse failure skips SetNetworkOk and the success log.
                                return;
                            }

                            MainActivity.SetNetworkOk();
                            // Logs only when at least one retry took place, that is when
                            // retryCount is below RetryCount.
                            if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetClosedOperationLog", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        }
                    }
                }, 15000);
            }
            // True whether or not a new request was issued.
            return true;
        } else {
            return false;
        }

    }

    // accoda il messaggio; l'elaborazione avviene in ManageRatesResponseMessageCycle
    private void ManageRatesResponseMessage(String base64Message) throws IOException {
        synchronized (RatesResponsesInternalQueueSyncLock) {

            // Duplicates are kept, and each is processed in turn.
            RatesResponsesInternalQueue.add(base64Message);
        }
    }

    /**
     * Starts the consumer for one rates request. It empties the queue first, so messages left from
     * an earlier request are discarded. It then processes one queued message per pass on the
     * executor.
     */
    private void ManageRatesResponseMessageCycle(final String cycleRatesRequestId) {
        synchronized (RatesResponsesInternalQueueSyncLock) {
            RatesResponsesInternalQueue.clear();
        }

        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                String ratesRequestId = cycleRatesRequestId;

                // solo per la richiesta in corso
                if (RatesRequestInProgress != null && RatesRequestInProgress.RatesRequestId.toUpperCase().equals(ratesRequestId.toUpperCase())) {
                    Optional<String> nextMessage = Optional.empty();
                    Optional<String> nextMessageToSet = nextMessage;

                    synchronized (RatesResponsesInternalQueueSyncLock) {
                        // The head message is only peeked. It is removed at the end of processing,
                        // so messages added meanwhile keep their place.
                        nextMessageToSet = RatesResponsesInternalQueue.stream().findFirst();
                    }
                    if (nextMessageToSet.isPresent()) {

                        String base64Message = nextMessageToSet.get();
                        // Messages are Base64 of gzip-compressed text.
                        byte[] decodedMessageBytes = Base64.decode(base64Message, Base64.DEFAULT);
                        String utf8_responseBody = null;
                        try {
                            utf8_responseBody = Route66GzipUtil.decompress(decodedMessageBytes);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        boolean executedAndMustReturn = false;
                        // Processing of rates messages is serialized across all instances, because
                        // the lock is static.
                        synchronized (RateResponseMessageLock) {

                            TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(x -> x.IsSelected == true).findFirst().get();
                            String brokerName = null;
                            String accountNumber = null;
                            String symbol_EnumString = null;
                            String timeframe_EnumString = null;

                            // Field 0 holds "prefix:key". Every other ';' field is one candle.
                            String[] rawMessageArr = utf8_responseBody.split(";");

                            // The key is '_' separated. [1] is the broker, [2] the account, [3]
                            // the candle count in this message, [4] the batch number passed to
                            // RateTradeGraphCandle, [5] the total number of batches expected, [6]
                            // the use mode, [7] the server GMT offset in seconds and [8] the rates
                            // request id.
                            String messageKey = rawMessageArr[0].split(":")[1];
                            brokerName = messageKey.split("_")[1];
                            accountNumber = messageKey.split("_")[2];
                            String ratesRequestId_EnumString = messageKey.split("_")[8];

                            // A message for another request id is ignored and then removed from
                            // the queue.
                            if (RatesRequestInProgress != null && RatesRequestInProgress.RatesRequestId.toUpperCase().equals(ratesRequestId_EnumString.toUpperCase())) {

                                symbol_EnumString = RatesRequestInProgress.Symbol;
                                timeframe_EnumString = RatesRequestInProgress.Timeframe;

                                List<TradeGraphCandle> rateTradeGraphCandle = new ArrayList<TradeGraphCandle>();
                                int numberOfCandles = Integer.parseInt(messageKey.split("_")[3]);
                                int ratesResponseCount = Integer.parseInt(messageKey.split("_")[4]);
                                int currentRatesResponseCount = Integer.parseInt(messageKey.split("_")[5]);
                                String useMode = messageKey.split("_")[6];
                                Integer serverGmtOffset = Integer.parseInt(messageKey.split("_")[7]);


                                if (useMode.equals("APPPURPOSE")) {


                                    // The key field plus one field per candle must equal the
                                    // declared count. Otherwise the whole request is reissued with
                                    // the same parameters. The return leaves this message in the
                                    // queue and schedules no further poll from this cycle.
                                    if(numberOfCandles != rawMessageArr.length - 1) {
                                        // se la sequenza non mi torna devo interrompere e rieseguire da capo
                                        MainActivity.GetExecutorService().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                ExecuteRatesRequest(RatesRequestInProgress.Symbol, RatesRequestInProgress.TradingAccountSymbol, RatesRequestInProgress.BrokerName, RatesRequestInProgress.AccountNumber, RatesRequestInProgress.Timeframe, RatesRequestInProgress.GraphMode, RatesRequestInProgress.BatchCandlesCount, RatesRequestInProgress.FromDateTimeUTC, RatesRequestInProgress.ToDateTimeUTC, RatesRequestInProgress.Direction, true, RatesRequestInProgress.Authorization);
                                            }
                                        });
                                        return;
                                    }

                                    // Reads back to front, so candles are appended in the reverse
                                    // of message order. Index 0 is the key field, and its date is
                                    // expected to start with "BATCH:", so it is skipped.
                                    for (int i = rawMessageArr.length -1; i >= 0; i--) {

                                        String rateDate = OperationMessagesParser.RatesResponseItemString_GetRateDate(rawMessageArr[i]);

                                        if(!rateDate.startsWith("BATCH:")) {
                                            // The candle date is in server time with minute
                                            // precision. It is parsed in the device time zone and
                                            // then shifted by the server offset.
                                            DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                                            Date date=null;
                                            try {
                                                date = formatter.parse(rateDate);
                                            } catch (ParseException e) {
                                                throw new RuntimeException(e);
                                            }
                                            // conversione dall'ora del server a UTC
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.setTime(date);
                                            // serverGmtOffset is in seconds. It becomes minutes
                                            // and is subtracted to turn server time into UTC.
                                            // Example: 7200 → 120 → −120 minutes, so 14:00 server
                                            // time becomes 12:00 UTC. Integer division drops any
                                            // part of a minute.
                                            int num = (serverGmtOffset/60) * -1;

                                            calendar.add(Calendar.MINUTE, num);

                                            Date rateDate_utc = calendar.getTime();

                                            // l'apertura coincide con la chiusura della candela precedente
                                            float candleOpen = Double.valueOf(Double.parseDouble(OperationMessagesParser.RatesResponseItemString_GetOpen(rawMessageArr[i]))).floatValue();
                                            if (rateTradeGraphCandle.stream().count() > 0) {
                                                if (rateTradeGraphCandle.stream().count() > 0) {
                                                    TradeGraphCandle lastCandle = rateTradeGraphCandle.get((int) rateTradeGraphCandle.stream().count() - 1);
                                                    candleOpen = lastCandle.Close;
                                                }
                                            }
                                            float candleClose = Double.valueOf(Double.parseDouble(OperationMessagesParser.RatesResponseItemString_GetClose(rawMessageArr[i]))).floatValue();
                                            float high = Double.valueOf(Double.parseDouble(OperationMessagesParser.RatesResponseItemString_GetHigh(rawMessageArr[i]))).floatValue();
                                            float low = Double.valueOf(Double.parseDouble(OperationMessagesParser.RatesResponseItemString_GetLow(rawMessageArr[i]))).floatValue();
                                            float spread = Double.valueOf(Double.parseDouble(OperationMessagesParser.RatesResponseItemString_GetSpread(rawMessageArr[i]))).floatValue();

                                            rateTradeGraphCandle.add(new TradeGraphCandle(rateDate_utc, high, low, candleOpen, candleClose, spread));
                                        }
                                    }



                                    RateTradeGraphCandles.add(new RateTradeGraphCandle(symbol_EnumString, brokerName, accountNumber, timeframe_EnumString, ratesResponseCount, rateTradeGraphCandle));
                                    List<RateTradeGraphCandle> allRateTradeCandles = RateTradeGraphCandles.stream().collect(Collectors.toList());
                                    // Merging waits until the number of collected batches equals
                                    // the total in the key. Earlier batches are only stored, and
                                    // their messages are dequeued.
                                    if (allRateTradeCandles.stream().count() == currentRatesResponseCount) {

                                        List<TradeGraphCandle> currentTradeGraphCandles_local = TradeGraphCandlesToNotify.stream().collect(Collectors.toList());
                                        TradeGraphCandle currentTradeGraphLastCandle = null;
                                        if (currentTradeGraphCandles_local.stream().count() > 0) {
                                            currentTradeGraphLastCandle = currentTradeGraphCandles_local.get((int) currentTradeGraphCandles_local.stream().count() - 1);
                                        }

                                        // ordine decrescente per numero di batch
                                        Collections.sort(allRateTradeCandles, new Comparator<RateTradeGraphCandle>() {
                                            @Override
                                            public int compare(RateTradeGraphCandle o1, RateTradeGraphCandle o2) {
                                                // Higher batch numbers come first.
                                                return o1.CandleBatchNumber > o2.CandleBatchNumber ? -1 : 1;
                                            }
                                        });

                                        // la prima candela di ogni batch apre sulla chiusura dell'ultima del batch precedente
                                        AtomicBoolean isFirst = new AtomicBoolean(true);
                                        allRateTradeCandles.forEach(x -> {
                                            if (!isFirst.get()) {
                                                // indexOf finds the previous batch by equality, so
                                                // each batch is expected to appear once.
                                                RateTradeGraphCandle prevBatch_x = allRateTradeCandles.get(allRateTradeCandles.indexOf(x) - 1);
                                                List<TradeGraphCandle> candleBatch_xPRE = prevBatch_x.Candles;
                                                TradeGraphCandle firstCandlex = x.Candles.get(0);
                                                firstCandlex.Open = candleBatch_xPRE.get((int) candleBatch_xPRE.stream().count() - 1).Close;
                                            }
                                            isFirst.set(false);
                                        });

                                        List<TradeGraphCandle> allTradeGraphCandles = new ArrayList<TradeGraphCandle>();
                                        allRateTradeCandles.forEach(x -> allTradeGraphCandles.addAll(x.Candles));

                                        List<TradeGraphCandle> finalList = new ArrayList<TradeGraphCandle>();

                                        // A candle whose start time is already present updates
                                        // that existing object in place, so references to it see
                                        // the new values. Otherwise the candle is appended.
                                        allTradeGraphCandles.forEach(y ->
                                                {
                                                    Optional<TradeGraphCandle> search = currentTradeGraphCandles_local.stream().filter(k -> k.StartCandleDateTimeUTC.equals(y.StartCandleDateTimeUTC)).findFirst();
                                                    if (search.isPresent()) {
                                                        search.get().Open = y.Open;
                                                        search.get().Close = y.Close;
                                                        search.get().ShadowHigh = y.ShadowHigh;
                                                        search.get().ShadowLow = y.ShadowLow;
                                                        search.get().Spread = y.Spread;
                                                        search.get().UseOpenPriceInsteadOfClose = y.UseOpenPriceInsteadOfClose;
                                                    }
                                                    else {
                                                        currentTradeGraphCandles_local.add(y);
                                                    }
                                                }
                                        );

                                        // Restores ascending start-time order after appends,
                                        // because the merge adds new candles at the end.
                                        Collections.sort(currentTradeGraphCandles_local, new Comparator<TradeGraphCandle>() {
                                            @Override
                                            public int compare(TradeGraphCandle o1, TradeGraphCandle o2) {
                                                return o1.StartCandleDateTimeUTC.before(o2.StartCandleDateTimeUTC) ? -1 : 1;
                                            }
                                        });

                                        if(GraphMode.equals("CLOSED")){
                                            // BatchCandlesCount is static, so this value carries
                                            // over to every instance and to later requests.
                                            // Example: 1201 merged candles and a max EMA period of
                                            // 200 give 1201 − 201 = 1000.
                                            BatchCandlesCount = ((int)currentTradeGraphCandles_local.stream().count() - (GetMaxEmaPeriod() + 1));
                                        }

                                        if (CurrentTradeGraph != null) {
                                            CurrentTradeGraph.TradeGraphCandles = currentTradeGraphCandles_local;
                                            // EMA is computed on the full merged list before
                                            // trimming, so the candles kept still have EMA values
                                            // that drew on the older history. listNotify is copied
                                            // after SetEma and before trimming, so the notify list
                                            // keeps every candle.
                                            SetEma(CurrentTradeGraph.TradeGraphCandles);
                                            List<TradeGraphCandle> listNotify = CurrentTradeGraph.TradeGraphCandles.stream().collect(Collectors.toList());
                                            // Drops the oldest candles from the front until the
                                            // count is at most BatchCandlesCount +
                                            // BatchStartPosition. Example: 1200 candles with 1000
                                            // + 0 removes 200. In CLOSED mode the limit is size −
                                            // (max EMA period + 1), so exactly the max period + 1
                                            // oldest candles are removed.
                                            while((int)CurrentTradeGraph.TradeGraphCandles.stream().count() > BatchCandlesCount + BatchStartPosition) {
                                                CurrentTradeGraph.TradeGraphCandles.remove(0);
                                            }

                                            TradeGraphCandlesToNotify = listNotify;
                                        }

                                        // Clearing the request stops the polling loop at its next
                                        // id check and lets SetClosedOperationLogs run again.
                                        RatesRequestInProgress = null; // reset that instance, PLEASE
                                        ReloadRatesRequestAtConnectionInProgress = false;
                                        ExecuteReloadRatesRequestAtConnection = null;

                                        executedAndMustReturn = true;
                                    }
                                }
                            }
                        }
                        synchronized (RatesResponsesInternalQueueSyncLock)
                        {
                            // List.remove drops only the first equal entry, so a duplicate message
                            // is processed again on a later pass.
                            RatesResponsesInternalQueue.remove(base64Message);
                        }
                        // Returning here schedules no further poll, which ends the cycle once all
                        // batches are merged.
                        if(executedAndMustReturn) {
                            return;
                        }
                    }

                    // riprova dopo 50 ms per i messaggi successivi
                    MainActivity.GetExecutorService().schedule(this,50, TimeUnit.MILLISECONDS);
                }
            }
        });
    }
}
