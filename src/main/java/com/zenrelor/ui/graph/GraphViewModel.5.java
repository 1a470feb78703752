package com.zenrelor.ui.graph;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.RatesRequest;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.entities.TradeGraphCandleMacroInfo;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class GraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {

    //region Variables

    public UserAuthorization Authorization;

    /**
     * The volatile fields are replaced whole after a fill, so readers see either the old list or
     * the new one.
     */
    public volatile TradeGraph CurrentTradeGraph;
    /**
     * This holds the full candle list, including the leading candles that are trimmed from
     * CurrentTradeGraph.
     */
    public volatile List<TradeGraphCandle> TradeGraphCandlesToNotify = new ArrayList<>();

    private static boolean MacroInfoRequestInProgress;
    private static boolean POCInfoRequestInProgress;
    private Object FillPocDataSyncLock = new Object();

    /**
     * While this is non-null, POC requests do not start and POC answers are dropped.
     */
    public static volatile RatesRequest RatesRequestInProgress = null;
    //endregion

    private void GetCalendarEventBasedOnTradingAccountSettings(String symbol, String startCandleDateTimeFromString, String closeCandleDateTimeToString, String timeframe, Integer retryCount, Integer errorRetryIndex) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex))
            return;

        // If no account is selected, get() throws before any request is sent.
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();

        String requestName = "GetCalendarEventBasedOnTradingAccountSettings";
        RequestParams params = new RequestParams();
        params.put("symbol", symbol);
        params.put("dateTimeFrom", startCandleDateTimeFromString);
        params.put("dateTimeTo", closeCandleDateTimeToString);
        params.put("brokerName", tradingAccount.BrokerName);
        params.put("accountNumber", tradingAccount.AccountNumber);

        HttpUtils.post(requestName, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (!HttpUtils.IsValidResponse(responseString.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            GetCalendarEventBasedOnTradingAccountSettings(symbol, startCandleDateTimeFromString, closeCandleDateTimeToString, timeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2000L);

                        // A null or zero index marks the first invalid answer in a row, so the
                        // retry is logged once.
                        if (errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }

                    return;
                }

                try {

                    // This is a shallow copy. The candles are the same objects the field holds, so
                    // clearing their infos shows through the field at once. Only the list
                    // reference is swapped at the end.
                    List<TradeGraphCandle> tradeGraphCandlesToNotify = TradeGraphCandlesToNotify.stream().collect(Collectors.toList());

                    tradeGraphCandlesToNotify.forEach(c -> {
                        c.MacroInfosSet = false;
                        c.TradeGraphCandleMacroInfos.clear();
                    });

                    // On an empty response every candle is cleared and MacroInfosSet stays false.
                    // The flag becomes true only after a non-empty response.
                    if (!responseString.equals("")) {

                        // Entries are separated by "_" and fields by ";" as
                        // id;yyyyMMddHHmmss;info. Text after a further ";" in info is dropped.
                        List<String> pocInfoEntries = Arrays.stream(responseString.toString().split("_")).collect(Collectors.toList());

                        pocInfoEntries.forEach(macroInfoEntry -> {

                            String[] macroInfoStringValues = macroInfoEntry.split(";");

                            Integer id = Integer.parseInt(macroInfoStringValues[0]);
                            String dateTimeStringValue = macroInfoStringValues[1];
                            String info = macroInfoStringValues[2];

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            Calendar dateTimeFromCalendar = Calendar.getInstance();

                            try {
                                dateTimeFromCalendar.setTime(sdf.parse(dateTimeStringValue));
                            } catch (ParseException ex) {
                                throw new RuntimeException(ex);
                            }

                            // The parsed time is moved back by the returned number of seconds
                            // before it is compared with the candles' UTC start times.
                            dateTimeFromCalendar.add(Calendar.SECOND, -DateUtils.GetRefBrokerPastDateUtcOffsetDiffComparedToNow(dateTimeFromCalendar.getTime()));

                            Date dateTimeFrom = dateTimeFromCalendar.getTime();

                            // This takes the last candle that starts at or before the event, so
                            // the list must be in ascending start order. If the event precedes
                            // every candle, the list is empty, get(-1) throws, and the catch below
                            // logs and schedules a retry.
                            List<TradeGraphCandle> tradeGraphCandles = tradeGraphCandlesToNotify.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(dateTimeFrom) <= 0).collect(Collectors.toList());

                            TradeGraphCandle tradeGraphCandle = tradeGraphCandles.get((int)tradeGraphCandles.stream().count() - 1);

                            // "D" means 1440 minutes. Any other timeframe must be a number of
                            // minutes, or parseInt throws.
                            Integer timeframeMinValue = timeframe.equals("D") ? 1440 : Integer.parseInt(timeframe);

                            Calendar closeCandleDateTimeUTC = Calendar.getInstance();
                            closeCandleDateTimeUTC.setTime(tradeGraphCandle.StartCandleDateTimeUTC);
                            closeCandleDateTimeUTC.add(Calendar.MINUTE, timeframeMinValue);

                            TradeGraphCandleMacroInfo MacroInfo = new TradeGraphCandleMacroInfo(id, info, dateTimeFrom);
                            // True only when the event lies strictly past the chosen candle's
                            // close. With timeframe 15, an event at 10:20 on a 10:00 candle that
                            // has no later candle is after the candle. An event at exactly 10:15
                            // is not.
                            MacroInfo.IsAfterCandle = dateTimeFrom.compareTo(closeCandleDateTimeUTC.getTime()) > 0 ? true : false;

                            tradeGraphCandle.TradeGraphCandleMacroInfos.add(MacroInfo);
                        });

                        tradeGraphCandlesToNotify.forEach(x -> x.MacroInfosSet = true);
                    }

                    if (CurrentTradeGraph != null) {
                        // The first GetMaxEmaPeriod() + 1 candles stay in the notify list but are
                        // left out of the shown graph. If it returns 50 and there are 300 candles,
                        // the graph gets indices 51 to 299, which is 249 candles. subList is a
                        // view backed by the copied list.
                        CurrentTradeGraph.TradeGraphCandles = tradeGraphCandlesToNotify.subList(GetMaxEmaPeriod() + 1, tradeGraphCandlesToNotify.size());
                        CurrentTradeGraph.MacroInfosHistorySet = true;
                    }

                    // The flag is cleared and the list is published only after a complete fill.
                    // While retries are pending, the flag stays set.
                    MacroInfoRequestInProgress = false;
                    TradeGraphCandlesToNotify = tradeGraphCandlesToNotify;
                } catch (Exception ex) {

                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String message = ex.getMessage();
                    String detail = null;
                    try {
                        detail = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception exDetails) {
                    }

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, detail, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            GetCalendarEventBasedOnTradingAccountSettings(symbol, startCandleDateTimeFromString, closeCandleDateTimeToString, timeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2000L);
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                // retryCount counts down from HttpUtils.RetryCount, so a positive difference means
                // at least one retry happened. With RetryCount 5 and retryCount 3, two retries
                // came before this success.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + requestName, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning) {

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        // A network failure keeps errorRetryIndex unchanged, while an invalid or
                        // unparsable answer adds one. Both use up one retryCount.
                        GetCalendarEventBasedOnTradingAccountSettings(symbol, startCandleDateTimeFromString, closeCandleDateTimeToString, timeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex);
                    }, 2000L);

                    // This logs only on the first failure, while retryCount still equals
                    // HttpUtils.RetryCount.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + requestName + " - " + throwable.getMessage(), null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {

                    // In the background nothing is retried, so the flag is cleared here and a
                    // later call can start again.
                    MacroInfoRequestInProgress = false;

                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, requestName + " - " + throwable.getMessage(), null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    public void SetTradeGraphCandlesToNotifyPocInfosHistory(String symbol, String accountNumber, String brokerName, String timeframe) {

        // Only one POC request runs at a time, and none starts while a rates request is pending.
        // The flag is static, so it is shared by every instance.
        if (IsRunning && IsConnected(false) && RatesRequestInProgress == null && !POCInfoRequestInProgress) {

            POCInfoRequestInProgress = true;

            // Only the graph currently shown is filled. For any other graph the flag is released
            // straight away.
            if (CurrentTradeGraph != null && CurrentTradeGraph.Symbol.equals(symbol)
                    && CurrentTradeGraph.AccountNumber.equals(accountNumber)
                    && CurrentTradeGraph.BrokerName.equals(brokerName)
                    && CurrentTradeGraph.Timeframe.equals(timeframe)) {

                if (!CurrentTradeGraph.POCInfosHistorySet) {
                    List<TradeGraphCandle> tradeGraphCandlesWithPocInfoNotSet = CurrentTradeGraph.TradeGraphCandles.stream().filter(x -> !x.POCInfosSet).collect(Collectors.toList());

                    if (tradeGraphCandlesWithPocInfoNotSet.stream().count() > 0) {

                        Integer timeframeMinValue = timeframe.equals("D") ? 1440 : Integer.parseInt(timeframe);

                        // The unset candles are taken in list order, so the first and last are
                        // assumed to be the earliest and latest.
                        Date dateTimeFrom = tradeGraphCandlesWithPocInfoNotSet.get(0).StartCandleDateTimeUTC;
                        Date dateTimeTo = tradeGraphCandlesWithPocInfoNotSet.get((int) (tradeGraphCandlesWithPocInfoNotSet.stream().count() - 1)).StartCandleDateTimeUTC;

                        // The server is asked by close times, which are the open time plus the
                        // timeframe. With timeframe 15, unset candles opening at 10:00 and 12:00
                        // give a range of 10:15 to 12:15.
                        Calendar closeCandleDateTimeFromCalendarUTC = Calendar.getInstance();
                        closeCandleDateTimeFromCalendarUTC.setTime(dateTimeFrom);
                        closeCandleDateTimeFromCalendarUTC.add(Calendar.MINUTE, timeframeMinValue);
                        Date closeCandleDateTimeFrom = closeCandleDateTimeFromCalendarUTC.getTime();

                        Calendar closeCandleDateTimeToCalendarUTC = Calendar.getInstance();
                        closeCandleDateTimeToCalendarUTC.setTime(dateTimeTo);
                        closeCandleDateTimeToCalendarUTC.add(Calendar.MINUTE, timeframeMinValue);
                        Date closeCandleDateTimeTo = closeCandleDateTimeToCalendarUTC.getTime();

                        // Minute precision, matching the yyyyMMddHHmm close times in the answer.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");

                        String closeCandleDateTimeFromString = sdf.format(closeCandleDateTimeFrom);
                        String closeCandleDateTimeToString = sdf.format(closeCandleDateTimeTo);

                        GetSymbolStatPOCHistory(symbol, closeCandleDateTimeFromString, closeCandleDateTimeToString, dateTimeFrom, timeframe, HttpUtils.RetryCount, 0);
                    } else {
                        // With no candles at all, POCInfosHistorySet stays false, so a later call
                        // can try again.
                        if (CurrentTradeGraph.TradeGraphCandles.stream().count() > 0)
                            CurrentTradeGraph.POCInfosHistorySet = true;

                        POCInfoRequestInProgress = false;
                    }
                } else {
                    POCInfoRequestInProgress = false;
                }
            } else {
                POCInfoRequestInProgress = false;
            }
        }
    }

    private void GetSymbolStatPOCHistory(String symbol, String closeCandleDateTimeFromString, String closeCandleDateTimeToString, Date startCandleDateTimeFrom, String timeframe, Integer retryCount, Integer errorRetryIndex) {

        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex))
            return;

        String requestName = "GetSymbolStatPOCHistory";
        RequestParams params = new RequestParams();
        params.put("symbol", symbol);
        params.put("closeDateTimeFrom", closeCandleDateTimeFromString);
        params.put("closeDateTimeTo", closeCandleDateTimeToString);
        params.put("timeframe", timeframe);

        HttpUtils.post(requestName, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (!HttpUtils.IsValidResponse(responseString)) {
                    // This retries whether or not the app is in the foreground, after 2 seconds.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        GetSymbolStatPOCHistory(symbol, closeCandleDateTimeFromString, closeCandleDateTimeToString, startCandleDateTimeFrom, timeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                    }, 2000L);

                    return;
                }

                try {

                    // Responses fill candles one at a time per view model, so two fills never
                    // interleave on the shared candle objects.
                    synchronized (FillPocDataSyncLock) {

                        // The answer is dropped when the shown graph changed or a rates request is running
                        boolean requestOutdated;
                        try {
                            // A null CurrentTradeGraph throws here and counts as outdated.
                            requestOutdated = !CurrentTradeGraph.Symbol.equals(symbol) || !CurrentTradeGraph.Timeframe.equals(timeframe) || RatesRequestInProgress != null;
                        } catch (Exception ex) {
                            requestOutdated = true;
                        }

                        if (requestOutdated) {
                            POCInfoRequestInProgress = false;
                            return;
                        }

                        List<TradeGraphCandle> tradeGraphCandlesToNotify = TradeGraphCandlesToNotify.stream().collect(Collectors.toList());

                        if (!responseString.equals("")) {

                            // Entries are separated by ";" and fields by ":". Field 1 is the close
                            // time as yyyyMMddHHmm, and fields 2 to 4 are VAL, POC and VAH. Field
                            // 0 is not read.
                            List<String> pocInfoEntries = Arrays.stream(responseString.toString().split(";")).collect(Collectors.toList());

                            pocInfoEntries.forEach(pocInfoEntry -> {

                                String[] pocInfoStringValues = pocInfoEntry.split(":");

                                String dateTimeStringValue = pocInfoStringValues[1];

                                Calendar closeCandleDateTimeUTCCalendar = Calendar.getInstance();
                                // Calendar months are zero-based, hence the -1, so characters 4 to
                                // 6 reading "03" become month 2. The fields are set in the default
                                // time zone.
                                closeCandleDateTimeUTCCalendar.set(Integer.parseInt(dateTimeStringValue.substring(0, 4)), Integer.parseInt(dateTimeStringValue.substring(4, 6)) - 1, Integer.parseInt(dateTimeStringValue.substring(6, 8)), Integer.parseInt(dateTimeStringValue.substring(8, 10)), Integer.parseInt(dateTimeStringValue.substring(10, 12)), 00);
                                // getInstance carries the current milliseconds. Clearing them
                                // keeps the strict start-time comparison exact.
                                closeCandleDateTimeUTCCalendar.set(Calendar.MILLISECOND, 0);

                                Date closeCandleDateTimeUTC = closeCandleDateTimeUTCCalendar.getTime();

                                Double valueVAL = Double.parseDouble(pocInfoStringValues[2]);
                                Double valuePOC = Double.parseDouble(pocInfoStringValues[3]);
                                Double valueVAH = Double.parseDouble(pocInfoStringValues[4]);

                                // The comparison is strict, so a close time equal to a candle's
                                // start goes to the earlier candle. With timeframe 15, a close at
                                // 10:15 fills the 10:00 candle, not the 10:15 one.
                                List<TradeGraphCandle> tradeGraphCandles = tradeGraphCandlesToNotify.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(closeCandleDateTimeUTC) < 0).collect(Collectors.toList());

                                TradeGraphCandle tradeGraphCandle = null;

                                // An entry that closes before every candle's start is ignored.
                                if (tradeGraphCandles.stream().count() > 0)
                                    tradeGraphCandle = tradeGraphCandles.get((int) (tradeGraphCandles.stream().count() - 1));

                                if (tradeGraphCandle != null) {
                                    tradeGraphCandle.VAL = valueVAL.floatValue();
                                    tradeGraphCandle.POC = valuePOC.floatValue();
                                    tradeGraphCandle.VAH = valueVAH.floatValue();

                                    tradeGraphCandle.POCInfosSet = true;
                                }
                            });
                        }

                        // Candles from the request's first open time onward that got no entry copy
                        // VAL, POC and VAH from the candle just before them. Run in ascending
                        // order, a gap of several candles repeats one value. The candle at index 0
                        // keeps its own values, but it is still marked as set.
                        List<TradeGraphCandle> llista = tradeGraphCandlesToNotify.stream().filter(tradeGraphCandle -> (tradeGraphCandle.StartCandleDateTimeUTC.after(startCandleDateTimeFrom) || tradeGraphCandle.StartCandleDateTimeUTC.equals(startCandleDateTimeFrom)) && !tradeGraphCandle.POCInfosSet).collect(Collectors.toList());

                        // TRATTA I CASI IN CUI NON VIENE IMPOSTATO IL POC
                        llista.forEach(tradeGraphCandle -> {
                            if (tradeGraphCandlesToNotify.indexOf(tradeGraphCandle) > 0) {
                                tradeGraphCandle.VAL = tradeGraphCandlesToNotify.get(tradeGraphCandlesToNotify.indexOf(tradeGraphCandle) - 1).VAL;
                                tradeGraphCandle.POC = tradeGraphCandlesToNotify.get(tradeGraphCandlesToNotify.indexOf(tradeGraphCandle) - 1).POC;
                                tradeGraphCandle.VAH = tradeGraphCandlesToNotify.get(tradeGraphCandlesToNotify.indexOf(tradeGraphCandle) - 1).VAH;
                            }

                            tradeGraphCandle.POCInfosSet = true;
                        });

                        if (CurrentTradeGraph != null) {
                            CurrentTradeGraph.TradeGraphCandles = tradeGraphCandlesToNotify.subList(GetMaxEmaPeriod() + 1, tradeGraphCandlesToNotify.size());
                            CurrentTradeGraph.POCInfosHistorySet = true;
                        }

                        POCInfoRequestInProgress = false;
                        TradeGraphCandlesToNotify = tradeGraphCandlesToNotify;
                    }
                } catch (Exception ex) {

                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String message = ex.getMessage();
                    String detail = null;
                    try {
                        detail = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception exDetails) {
                    }

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, detail, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            GetSymbolStatPOCHistory(symbol, closeCandleDateTimeFromString, closeCandleDateTimeToString, startCandleDateTimeFrom, timeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2000L);
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + requestName, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning) {

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        GetSymbolStatPOCHistory(symbol, closeCandleDateTimeFromString, closeCandleDateTimeToString, startCandleDateTimeFrom, timeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex);
                    }, 2000L);

                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + requestName + " - " + throwable.getMessage(), null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {

                    // This is the only failure path that frees the POC flag. A foreground retry
                    // keeps it set.
                    POCInfoRequestInProgress = false;

                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, requestName + " - " + throwable.getMessage(), null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * This moves the given Calendar back by one candle and changes it in place. An unlisted
     * timeframe returns the time unchanged.
     */
    public static Date GetOpenDateTimeFromCloseDateTime(String timeframe, Calendar closeCandleDateTimeUTC) {

        if (timeframe.equals("1")) {
            closeCandleDateTimeUTC.add(Calendar.MINUTE, -1);
        }

        if (timeframe.equals("5")) {
            closeCandleDateTimeUTC.add(Calendar.MINUTE, -5);
        }

        if (timeframe.equals("15")) {
            closeCandleDateTimeUTC.add(Calendar.MINUTE, -15);
        }

        if (timeframe.equals("60")) {
            closeCandleDateTimeUTC.add(Calendar.MINUTE, -60);
        }

        if (timeframe.equals("240")) {
            closeCandleDateTimeUTC.add(Calendar.MINUTE, -240);
        }

        if (timeframe.equals("D")) {
            closeCandleDateTimeUTC.add(Calendar.MINUTE, -1440);
        }

        return closeCandleDateTimeUTC.getTime();
    }

    /**
     * This moves the given Calendar forward by one candle and changes it in place. An unlisted
     * timeframe returns the time unchanged.
     */
    public static Date GetCloseDateTimeFromOpenDateTime(String timeframe, Calendar openCandleDateTimeUTC) {

        if (timeframe.equals("1")) {
            openCandleDateTimeUTC.add(Calendar.MINUTE, 1);
        }

        if (timeframe.equals("5")) {
            openCandleDateTimeUTC.add(Calendar.MINUTE, 5);
        }

        if (timeframe.equals("15")) {
            openCandleDateTimeUTC.add(Calendar.MINUTE, 15);
        }

        if (timeframe.equals("60")) {
            openCandleDateTimeUTC.add(Calendar.MINUTE, 60);
        }

        if (timeframe.equals("240")) {
            openCandleDateTimeUTC.add(Calendar.MINUTE, 240);
        }

        if (timeframe.equals("D")) {
            openCandleDateTimeUTC.add(Calendar.MINUTE, 1440);
        }

        return openCandleDateTimeUTC.getTime();
    }
}
