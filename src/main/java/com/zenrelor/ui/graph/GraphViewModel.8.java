package com.zenrelor.ui.graph;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.AlertEngulfing;
import com.zenrelor.entities.AlertGeneric;
import com.zenrelor.entities.AlertTestaSpalle;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.Operation;
import com.zenrelor.entities.RatesRequest;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.entities.WebPubSubMessageMgr;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Holds the graph on screen and the candle list to publish. Attaches alert markers to candles,
 * from server history or from an operation's last alert message, and requests symbol ticks over
 * pub-sub.
 */
public class GraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {
    /**
     * Static, so only one history request can be in flight across all instances. It is cleared on
     * a successful parse, on a failure while in the background, or when there are no candles.
     */
    private static boolean AlertInfoRequestInProgress = false;
    /**
     * While non-null, SetTradeGraphCandlesToNotifyAlertInfosHistory does nothing.
     */
    public static volatile RatesRequest RatesRequestInProgress;
    public volatile TradeGraph CurrentTradeGraph;
    private Operation MissingTicketGraphOperation;

    // WEB PUB SUB
    public WebPubSubMessageMgr PubSubMessageMgr;
    /**
     * Replaced as a whole rather than edited in place, so readers of the volatile field see either
     * the old list or the new one.
     */
    public volatile List<TradeGraphCandle> TradeGraphCandlesToNotify = new ArrayList<>();


    /**
     * Works on a copy of TradeGraphCandlesToNotify and returns it; the caller swaps it in. The
     * candle objects are not copied, so alert lists are changed on the shared candles. An empty
     * alertInfos returns the copy unchanged. A malformed entry throws out of this method, because
     * the substring, split index, parseInt and Optional.get calls are not guarded.
     */
    private List<TradeGraphCandle> GetCandlesFilledWithAlertInfos(String alertInfos, String timeframe) {
        List<TradeGraphCandle> tradeGraphCandles = this.TradeGraphCandlesToNotify.stream().collect(Collectors.toList());

        if (!alertInfos.equals("")) {
            // Entries are separated by '|'; each entry starts with the alert date (yyyyMMddHHmm) and
            // carries the '_'-separated alerts in the third ',' field of its third ';' field
            String[] ArrayAlertInfos = alertInfos.toString().split("\\|");

            ZoneOffset utcOffset = DateUtils.GetOffsetBetweenLocalAndUtc();

            List<String> ArrayMethodAlertInfosToManage = Arrays.stream(ArrayAlertInfos).collect(Collectors.toList());

            ArrayMethodAlertInfosToManage.forEach((String methodAlertInfosToManage) -> {
                String year, month, day, hour, minute;

                String openCandleDateString = methodAlertInfosToManage.split(";")[0];

                year = openCandleDateString.substring(0, 4);
                month = openCandleDateString.substring(4, 6);
                day = openCandleDateString.substring(6, 8);
                hour = openCandleDateString.substring(8, 10);
                minute = openCandleDateString.substring(10, 12);
                Calendar cal = Calendar.getInstance();
                // Calendar months are 0-based, so "07" from the string becomes month 6. The time
                // is read in the device's default time zone.
                cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), 0);
                // Calendar.getInstance() carries the current milliseconds. They must be cleared,
                // or the equals() lookups against candle start times would never match.
                cal.set(Calendar.MILLISECOND, 0);
                Date openCandleDate = cal.getTime();

                cal.add(Calendar.SECOND, utcOffset.getTotalSeconds());

                // last candle that starts before the alert date
                Date openCandleDateAlertInfos = openCandleDate;
                List<TradeGraphCandle> candleAlertInfo = tradeGraphCandles.stream().filter(w -> w.StartCandleDateTimeUTC.compareTo(openCandleDateAlertInfos) < 0).collect(Collectors.toList());
                // Takes the candle at the highest list index among those starting before the alert
                // time. With no such candle, the entry is skipped.
                TradeGraphCandle fnoCandle = candleAlertInfo.stream().count() > 0 ? candleAlertInfo.get((int) (candleAlertInfo.stream().count() - 1)) : null;

                if (fnoCandle != null) {
                    cal.setTime(fnoCandle.StartCandleDateTimeUTC);
                    cal.add(Calendar.SECOND, utcOffset.getTotalSeconds());
                    // The candle start shifted by the local-to-UTC offset. With an offset of
                    // +02:00, getTotalSeconds() is 7200, so a 10:00 start becomes 12:00.
                    Date fnoPreviousCandle = cal.getTime();

                    // Each alert is "NAME:arg1:arg2..." and is taken from the third ',' field of
                    // the third ';' field. Fewer fields throw ArrayIndexOutOfBoundsException.
                    List<String> ArrayAlerts = Arrays.stream(methodAlertInfosToManage.split(";")[2].split(",")[2].split("_")).collect(Collectors.toList());

                    for (String alertInfo : ArrayAlerts) {
                        // Alert names not listed here are ignored.
                        switch (alertInfo.split(":")[0]) {
                            case "BRUCIATURA":
                            case "BOLLINGER":
                            case "MACRO":
                            case "MANCATOSFONDAMENTO":
                            case "TOCCATOPOC":
                            case "SUPERAMENTOLIMITE":
                            case "SFONDAMENTOPOC":
                                AlertGeneric.AlertTypeEnum agat = AlertGeneric.GetAlertTypeEnum(alertInfo.split(":")[0]);
                                // Removing before adding keeps at most one marker per alert type
                                // and alert time on a candle. This lets the same message be
                                // applied twice, once from history and again from
                                // LastAlertMessage, without duplicates.
                                fnoCandle.AlertGenerics.removeIf(rowAG -> rowAG.AlertType.equals(agat) && rowAG.AlertDateTime.equals(openCandleDate));
                                fnoCandle.AlertGenerics.add(new AlertGeneric(agat, openCandleDate, fnoPreviousCandle));
                                break;
                            case "ENGULFING":
                            case "ENGULFINGSFONDAMENTOSUPPORTO":
                                AlertEngulfing.AlertTypeEnum engAlertType = AlertEngulfing.GetAlertTypeEnum(alertInfo.split(":")[0]);
                                TradeGraphCandle secondCandle;
                                TradeGraphCandle firstCandle;
                                // EngulfingSfondamentoSupporto names its second candle by start
                                // time in the first ':' argument. findFirst().get() throws
                                // NoSuchElementException when no candle starts exactly then. Plain
                                // ENGULFING uses the candle just before fnoCandle in list order.
                                if (engAlertType.equals(AlertEngulfing.AlertTypeEnum.EngulfingSfondamentoSupporto)) {
                                    String eoCloseCandleString = alertInfo.split(":")[1];
                                    year = eoCloseCandleString.substring(0, 4);
                                    month = eoCloseCandleString.substring(4, 6);
                                    day = eoCloseCandleString.substring(6, 8);
                                    hour = eoCloseCandleString.substring(8, 10);
                                    minute = eoCloseCandleString.substring(10, 12);
                                    cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), 0);
                                    cal.set(Calendar.MILLISECOND, 0);
                                    Date eoDate = cal.getTime();

                                    secondCandle = tradeGraphCandles.stream().filter(x -> x.StartCandleDateTimeUTC.equals(eoDate)).findFirst().get();
                                } else {
                                    // If fnoCandle is at index 0, get(-1) throws.
                                    secondCandle = tradeGraphCandles.get(tradeGraphCandles.indexOf(fnoCandle) - 1);
                                }
                                // firstCandle is the candle just before secondCandle in list
                                // order. A secondCandle at index 0 throws.
                                firstCandle = tradeGraphCandles.get(tradeGraphCandles.indexOf(secondCandle) - 1);

                                fnoCandle.AlertEngulfings.removeIf(rowAg -> rowAg.AlertType.equals(engAlertType) && rowAg.AlertDateTime.equals(openCandleDate));
                                firstCandle.AlertEngulfings.removeIf(rowAg -> rowAg.AlertType.equals(engAlertType) && rowAg.AlertDateTime.equals(openCandleDate));
                                secondCandle.AlertEngulfings.removeIf(rowAg -> rowAg.AlertType.equals(engAlertType) && rowAg.AlertDateTime.equals(openCandleDate));

                                fnoCandle.AlertEngulfings.add(new AlertEngulfing(AlertEngulfing.CandleTypeEnum.AlertCandle, engAlertType, openCandleDate, fnoPreviousCandle));
                                firstCandle.AlertEngulfings.add(new AlertEngulfing(AlertEngulfing.CandleTypeEnum.FirstCandle, engAlertType, openCandleDate, fnoPreviousCandle));
                                secondCandle.AlertEngulfings.add(new AlertEngulfing(AlertEngulfing.CandleTypeEnum.SecondCandle, engAlertType, openCandleDate, fnoPreviousCandle));
                                break;
                            case "TESTASPALLEDOPOPRIMOTENTATIVO":
                            case "TESTASPALLECONLIMITE":
                            case "TESTASPALLESFONDAMENTONECKLINE":
                                // These alerts carry five yyyyMMddHHmm timestamps in ':' fields 1
                                // to 5. A missing field throws.
                                AlertTestaSpalle.AlertTypeEnum taType = AlertTestaSpalle.GetAlertTypeEnum(alertInfo.split(":")[0]);
                                String eoOpenCandleString = alertInfo.split(":")[1];
                                String eoCloseCandleValue = alertInfo.split(":")[2];
                                String sfENBarString = alertInfo.split(":")[3];
                                String sfENHighLowString = alertInfo.split(":")[4];
                                String sfENOpenCloseBodyString = alertInfo.split(":")[5];

                                year = eoOpenCandleString.substring(0, 4);
                                month = eoOpenCandleString.substring(4, 6);
                                day = eoOpenCandleString.substring(6, 8);
                                hour = eoOpenCandleString.substring(8, 10);
                                minute = eoOpenCandleString.substring(10, 12);
                                cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), 0);
                                cal.set(Calendar.MILLISECOND, 0);
                                Date eoOpenCandle = cal.getTime();

                                year = eoCloseCandleValue.substring(0, 4);
                                month = eoCloseCandleValue.substring(4, 6);
                                day = eoCloseCandleValue.substring(6, 8);
                                hour = eoCloseCandleValue.substring(8, 10);
                                minute = eoCloseCandleValue.substring(10, 12);
                                cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), 0);
                                cal.set(Calendar.MILLISECOND, 0);
                                Date eoCloseCandle = cal.getTime();

                                year = sfENBarString.substring(0, 4);
                                month = sfENBarString.substring(4, 6);
                                day = sfENBarString.substring(6, 8);
                                hour = sfENBarString.substring(8, 10);
                                minute = sfENBarString.substring(10, 12);
                                cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), 0);
                                cal.set(Calendar.MILLISECOND, 0);
                                Date sfENBar = cal.getTime();

                                year = sfENHighLowString.substring(0, 4);
                                month = sfENHighLowString.substring(4, 6);
                                day = sfENHighLowString.substring(6, 8);
                                hour = sfENHighLowString.substring(8, 10);
                                minute = sfENHighLowString.substring(10, 12);
                                cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), 0);
                                cal.set(Calendar.MILLISECOND, 0);
                                Date sfENHighLow = cal.getTime();

                                year = sfENOpenCloseBodyString.substring(0, 4);
                                month = sfENOpenCloseBodyString.substring(4, 6);
                                day = sfENOpenCloseBodyString.substring(6, 8);
                                hour = sfENOpenCloseBodyString.substring(8, 10);
                                minute = sfENOpenCloseBodyString.substring(10, 12);
                                cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), 0);
                                cal.set(Calendar.MILLISECOND, 0);
                                Date sfENOpenCloseBody = cal.getTime();

                                Date ppEOOpenCandleDate = eoOpenCandle;
                                Optional<TradeGraphCandle> lsOpenCandle = tradeGraphCandles.stream().filter(x -> x.StartCandleDateTimeUTC.equals(ppEOOpenCandleDate)).findFirst();
                                Date ppEOClose = eoCloseCandle;
                                Optional<TradeGraphCandle> lsHighLow = tradeGraphCandles.stream().filter(x -> x.StartCandleDateTimeUTC.equals(ppEOClose)).findFirst();
                                Date ppSFEN1 = sfENBar;
                                Optional<TradeGraphCandle> testaOpenCandle = tradeGraphCandles.stream().filter(x -> x.StartCandleDateTimeUTC.equals(ppSFEN1)).findFirst();
                                Date ppSFEN2 = sfENHighLow;
                                Optional<TradeGraphCandle> testaHighLow = tradeGraphCandles.stream().filter(x -> x.StartCandleDateTimeUTC.equals(ppSFEN2)).findFirst();
                                Date ppSFEN3 = sfENOpenCloseBody;
                                Optional<TradeGraphCandle> rsOpenCandle = tradeGraphCandles.stream().filter(x -> x.StartCandleDateTimeUTC.equals(ppSFEN3)).findFirst();

                                // Unlike the engulfing case, a candle that cannot be found here
                                // skips the whole alert without throwing.
                                if (lsOpenCandle.isPresent() && lsHighLow.isPresent() && testaOpenCandle.isPresent() && testaHighLow.isPresent() && rsOpenCandle.isPresent()) {
                                    fnoCandle.AlertTestaSpalles.removeIf(rowAt -> rowAt.AlertType.equals(taType) && rowAt.AlertDateTime.equals(openCandleDate));
                                    lsOpenCandle.get().AlertTestaSpalles.removeIf(rowAt -> rowAt.AlertType.equals(taType) && rowAt.AlertDateTime.equals(openCandleDate));
                                    lsHighLow.get().AlertTestaSpalles.removeIf(rowAt -> rowAt.AlertType.equals(taType) && rowAt.AlertDateTime.equals(openCandleDate));
                                    testaOpenCandle.get().AlertTestaSpalles.removeIf(rowAt -> rowAt.AlertType.equals(taType) && rowAt.AlertDateTime.equals(openCandleDate));
                                    testaHighLow.get().AlertTestaSpalles.removeIf(rowAt -> rowAt.AlertType.equals(taType) && rowAt.AlertDateTime.equals(openCandleDate));
                                    rsOpenCandle.get().AlertTestaSpalles.removeIf(rowAt -> rowAt.AlertType.equals(taType) && rowAt.AlertDateTime.equals(openCandleDate));

                                    fnoCandle.AlertTestaSpalles.add(new AlertTestaSpalle(AlertTestaSpalle.CandleTypeEnum.AlertCandle, taType, openCandleDate, fnoPreviousCandle));
                                    lsOpenCandle.get().AlertTestaSpalles.add(new AlertTestaSpalle(AlertTestaSpalle.CandleTypeEnum.SpallaSinistra, taType, openCandleDate, fnoPreviousCandle));
                                    lsHighLow.get().AlertTestaSpalles.add(new AlertTestaSpalle(AlertTestaSpalle.CandleTypeEnum.FirstMinMax, taType, openCandleDate, fnoPreviousCandle));
                                    testaOpenCandle.get().AlertTestaSpalles.add(new AlertTestaSpalle(AlertTestaSpalle.CandleTypeEnum.Testa, taType, openCandleDate, fnoPreviousCandle));
                                    testaHighLow.get().AlertTestaSpalles.add(new AlertTestaSpalle(AlertTestaSpalle.CandleTypeEnum.SpallaSinistra, taType, openCandleDate, fnoPreviousCandle));
                                    rsOpenCandle.get().AlertTestaSpalles.add(new AlertTestaSpalle(AlertTestaSpalle.CandleTypeEnum.SpallaSinistra, taType, openCandleDate, fnoPreviousCandle));
                                }
                                break;
                        }
                    }
                }
            });
        }
        return tradeGraphCandles;
    }

    /**
     * Does nothing unless the view model is running and connected, no rates request is pending,
     * and the current graph matches symbol, account, broker and timeframe. The first call requests
     * the alert history once. Later calls apply only the operation's LastAlertMessage.
     */
    public void SetTradeGraphCandlesToNotifyAlertInfosHistory(String symbol, String positionType, String accountNumber, String brokerName, String timeframe, Date newestCandleStartCandleDateTimeUTC, Operation currentTradeGraphOperation) {
        if (!IsRunning || !IsConnected(false)) return;

        DateFormat candleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        if (RatesRequestInProgress != null) return;
        if (this.CurrentTradeGraph == null) return;
        if (this.CurrentTradeGraph.Symbol.equals(symbol) && this.CurrentTradeGraph.AccountNumber.equals(accountNumber) && this.CurrentTradeGraph.BrokerName.equals(brokerName) && this.CurrentTradeGraph.Timeframe.equals(timeframe)) {
            if (!this.CurrentTradeGraph.AlertInfosHistorySet) {
                if (!AlertInfoRequestInProgress) {
                    AlertInfoRequestInProgress = true;
                    List<TradeGraphCandle> tradeGraphCandles = this.CurrentTradeGraph.TradeGraphCandles.stream().collect(Collectors.toList());
                    if (tradeGraphCandles.stream().count() > 0) {
                        // The last index is treated as the oldest candle. The newest date goes as
                        // the range start and this one as the end.
                        Date oldestCandleStartCandleDateTimeUTC = tradeGraphCandles.get((int) tradeGraphCandles.stream().count() - 1).StartCandleDateTimeUTC;
                        GetSymbolStatAlertHistory(symbol, positionType, timeframe, candleDateFormat.format(newestCandleStartCandleDateTimeUTC), candleDateFormat.format(oldestCandleStartCandleDateTimeUTC), HttpUtils.RetryCount, 0);
                    } else {

                        this.CurrentTradeGraph.PatternInfosHistorySet = true;
                        AlertInfoRequestInProgress = false;
                    }
                }
            } else {
                if (currentTradeGraphOperation != null) {
                    List<TradeGraphCandle> tradeGraphCandles = GetCandlesFilledWithAlertInfos(currentTradeGraphOperation.LastAlertMessage, timeframe);
                    if (this.CurrentTradeGraph != null) {
                        // subList returns a view backed by tradeGraphCandles, and that same list
                        // becomes TradeGraphCandlesToNotify on the next line, so the graph and the
                        // notify list share storage. Indices 0 to GetMaxEmaPeriod() are left out
                        // of the graph. For example, a max EMA period of 20 drops indices 0
                        // through 20. A list shorter than that throws IndexOutOfBoundsException.
                        this.CurrentTradeGraph.TradeGraphCandles = tradeGraphCandles.subList(this.GetMaxEmaPeriod() + 1, tradeGraphCandles.size());
                    }
                    this.TradeGraphCandlesToNotify = tradeGraphCandles;
                }
            }
        }
    }

    private void GetSymbolStatAlertHistory(String symbol, String positionType, String timeframe, String openCandleDateTimeFrom, String openCandleDateTimeTo, Integer httpRetryCount, Integer errorRetryIndex) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(httpRetryCount, errorRetryIndex))
            return;

        RequestParams httpParams = new RequestParams();
        httpParams.put("symbol", symbol);
        httpParams.put("positionType", positionType);
        httpParams.put("timeframe", timeframe);
        httpParams.put("openDateTimeFrom", openCandleDateTimeFrom);
        httpParams.put("openDateTimeTo", openCandleDateTimeTo);

        HttpUtils.post("GetSymbolStatAlertHistory", httpParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning) {
                    // A null count counts as a full budget. Each retry uses one, 2 seconds later,
                    // and network failures do not raise errorRetryIndex.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatAlertHistory(symbol, positionType, timeframe, openCandleDateTimeFrom, openCandleDateTimeTo, httpRetryCount == null ? HttpUtils.RetryCount : httpRetryCount - 1, errorRetryIndex), 2000);

                    // Logs only on the first failed attempt. For example, with RetryCount 5 the
                    // first call passes 5 and 5 - 5 = 0 logs. The retry passes 4, giving 1, so
                    // nothing is logged.
                    if ((HttpUtils.RetryCount - (httpRetryCount == null ? HttpUtils.RetryCount : httpRetryCount)) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "GetSymbolStatAlertHistory" + " - " + throwable.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    // In the background there is no retry, so the flag is released to let a later
                    // call ask again.
                    AlertInfoRequestInProgress = false;

                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String message = "GetSymbolStatAlertHistory" + " - " + throwable.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (!HttpUtils.IsValidResponse(responseBody.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // Invalid bodies and parse failures raise errorRetryIndex as well as using
                        // one retry.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatAlertHistory(symbol, positionType, timeframe, openCandleDateTimeFrom, openCandleDateTimeTo, httpRetryCount == null ? HttpUtils.RetryCount : httpRetryCount - 1, errorRetryIndex + 1), 2000);

                        // Only the first invalid response is logged.
                        if (errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + "NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                List<TradeGraphCandle> tradeGraphCandels = null;
                try {
                    tradeGraphCandels = GetCandlesFilledWithAlertInfos(responseBody.toString(), timeframe);
                    // The graph may have been cleared while the request was in flight. The candles
                    // are still published to TradeGraphCandlesToNotify.
                    if (CurrentTradeGraph != null) {
                        // The graph list is a subList view of the list published as
                        // TradeGraphCandlesToNotify, with the first GetMaxEmaPeriod() + 1 candles
                        // left out.
                        CurrentTradeGraph.TradeGraphCandles = tradeGraphCandels.subList(GetMaxEmaPeriod() + 1, tradeGraphCandels.size());
                        CurrentTradeGraph.AlertInfosHistorySet = true;
                    }

                    // Released only after a successful parse. On an exception the flag stays set
                    // while the retry is pending.
                    AlertInfoRequestInProgress = false;
                    TradeGraphCandlesToNotify = tradeGraphCandels;
                } catch (Exception ex) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String message = ex.getMessage();
                    String messageContext = null;
                    try {
                        messageContext = "{ \"responseBody\": \"" + responseBody + "\" }";
                    } catch (Exception ex1) {
                    }
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, message, messageContext, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);

                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatAlertHistory(symbol, positionType, timeframe, openCandleDateTimeFrom, openCandleDateTimeTo, httpRetryCount == null ? HttpUtils.RetryCount : httpRetryCount - 1, errorRetryIndex + 1), 2000);
                    }

                    return;
                }

                MainActivity.SetNetworkOk();
                // A positive difference means this success came after at least one retry.
                if ((HttpUtils.RetryCount - (httpRetryCount == null ? HttpUtils.RetryCount : httpRetryCount)) > 0)
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetSymbolStatAlertHistory", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }

    /**
     * Sends "GETSYMBOLTICKS,<symbol>,<deviceId>" to the group for this account and timeframe.
     */
    public void ExecuteSymbolTickRequest(String brokerName, String symbol, String accountNumber, String timeframe, Operation operation, UserAuthorization userAuthorization) {
        final String groupName = String.format("OperationCommandGroup_%s_%s", accountNumber, timeframe);
        String message = String.format("GETSYMBOLTICKS,%s,%s", symbol, userAuthorization.DeviceId.toString());

        MissingTicketGraphOperation = operation;

        // keeps retrying every second until the request has been sent
        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (IsConnected(true)) {
                        PubSubMessageMgr.pubSubClient.sendToGroup(groupName, message);
                        return;
                    }
                } catch (Exception ex) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String exceptionMessage = ex.getMessage();
                    String messageContext = null;

                    try {
                        messageContext = "{ \"message\": \"" + message + "\" }";
                    } catch (Exception ex1) {
                    }
                    // Inside the anonymous Runnable, this.getClass() names the Runnable's class,
                    // not GraphViewModel.
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, messageContext, stackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }

                // Reschedules itself every second, with no limit on attempts, until a send goes
                // through while connected.
                MainActivity.GetExecutorService().schedule(this, 1, TimeUnit.SECONDS);
            }
        });
    }
}
