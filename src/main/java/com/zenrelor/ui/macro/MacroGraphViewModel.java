/*
 * Loads and holds the data behind a macro-economic calendar graph and two candle graphs, a main
 * one and a focus one, and publishes each through the LiveData fields that observers read. The
 * filter lists and the per-event value series come from HTTP posts. Their handlers parse delimited
 * text, retry after 2000 ms while the app is in the foreground, and log failures. Candles are
 * requested by sending a COPYRATES command to a pub/sub group. Replies arrive through
 * onMessageReceived, are queued, and are drained by one polling task that matches each reply to
 * the pending main or focus request by its request id. CreateGraphSocket must run before any rates
 * request or message, because those paths use the manager and the authorization it stores.
 */
package com.zenrelor.ui.macro;

import android.util.Base64;

import androidx.lifecycle.MutableLiveData;

import com.azure.messaging.webpubsub.client.models.GroupMessageEvent;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.MacroCalendarCountryEventFilterItem;
import com.zenrelor.entities.MacroCalendarCountryFilterItem;
import com.zenrelor.entities.MacroGraph;
import com.zenrelor.entities.MacroGraphPoint;
import com.zenrelor.entities.MacroGraphSeries;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.RateTradeGraphCandle;
import com.zenrelor.entities.RatesRequest;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.entities.WebPubSubMessageMgr;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.OperationMessagesParser;
import com.zenrelor.utils.Route66GzipUtil;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class MacroGraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {

    /**
     * Tells which of the two pending requests a rates reply belongs to. TradeGraph replies feed
     * CurrentTradeGraph and TradeGraphFocus replies feed CurrentTradeGraphFocus.
     */
    private enum RatesRequestType {
        TradeGraph, TradeGraphFocus
    }

    /**
     * Static, so this one lock guards the reply queue and the cycle counter for every instance of
     * the view model, even though each instance has its own queue and counter.
     */
    private static Object RatesResponsesInternalQueueSyncLock = new Object();
    /**
     * The focus request whose replies are still awaited. The polling task matches it by
     * RatesRequestId and sets it back to null once its graph is posted;
     * ClearCurrentTradeGraphFocus also nulls it.
     */
    public RatesRequest RatesRequestFocusInProgress;
    /**
     * The main request whose replies are still awaited. It is nulled once its graph is posted, and
     * also by ClearCurrentTradeGraph and DestroyGraphSocket, after which late replies carrying its
     * id are ignored.
     */
    public RatesRequest RatesRequestInProgress;
    /**
     * The outputs are written with postValue from executor and network callbacks, which hands the
     * value over to the main thread.
     */
    public MutableLiveData<TradeGraph> CurrentTradeGraphFocus = new MutableLiveData<>();
    public MutableLiveData<TradeGraph> CurrentTradeGraph = new MutableLiveData<>();
    public MutableLiveData<MacroGraph> CurrentMacroGraph = new MutableLiveData<>();
    /**
     * Set by CreateGraphSocket. It is used to send rate commands and to check the connection, so a
     * rates request sent before that call has no manager to use.
     */
    public WebPubSubMessageMgr PubSubMessageMgr;
    /**
     * Set by CreateGraphSocket. Each received message looks up its selected trading account, so it
     * must hold exactly one account with IsSelected set, or at least one.
     */
    public UserAuthorization Authorization;
    /**
     * Held while the analysis reply handler replaces a series in CurrentMacroGraph, so two
     * handlers cannot interleave their remove and add steps.
     */
    private Object MacroGraphSyncLock = new Object();
    /**
     * Serialises the building and registering of main-graph requests.
     */
    private Object RateRequestMessageLock = new Object();
    /**
     * Serialises the building and registering of focus-graph requests, independently of the main
     * ones.
     */
    private Object RateRequestFocusMessageLock = new Object();
    /**
     * Held by the polling task while it parses one reply and merges it into the pending request's
     * partial packets and graph.
     */
    private Object RateResponseMessageLock = new Object();
    /**
     * Symbol, broker and account of the last main request. They label the TradeGraph built when
     * that request's last packet arrives.
     */
    private String TradeGraphSymbol;
    private String TradeGraphBrokerName;
    private String TradeGraphAccountNumber;
    /**
     * Symbol, broker and account of the last focus request. They label the focus TradeGraph.
     */
    private String TradeGraphFocusSymbol;
    private String TradeGraphFocusBrokerName;
    private String TradeGraphFocusAccountNumber;
    /**
     * Partial replies gathered for main requests, one entry per packet. The graph is built when
     * their count equals the packet total carried in the reply header. ClearCurrentTradeGraph
     * empties the list.
     */
    private List<RateTradeGraphCandle> RateTradeGraphCandles = new ArrayList<RateTradeGraphCandle>();
    /**
     * Partial replies gathered for focus requests, counted against the packet total in the same
     * way. ClearCurrentTradeGraphFocus empties the list.
     */
    private List<RateTradeGraphCandle> RateTradeGraphFocusCandles = new ArrayList<RateTradeGraphCandle>();
    public MutableLiveData<List<MacroCalendarCountryFilterItem>> MacroCalendarCountryFilterItems = new MutableLiveData<>();
    public MutableLiveData<List<MacroCalendarCountryEventFilterItem>> MacroCalendarCountryEventFilterItems = new MutableLiveData<>();
    /**
     * Raw Base64 reply texts in arrival order. ManageRatesResponseMessage appends to it, and the
     * polling task reads and removes from the front.
     */
    private List<String> RatesResponsesInternalQueue = new ArrayList<String>();
    /**
     * Raised by each ManageRatesResponseMessageCycle call. A polling task ends as soon as this no
     * longer equals the id it started with, so only the newest task keeps working.
     */
    private int RatesResponsesCycleId = 0;

    /**
     * Empties the series list in place without posting it, so observers only see the change the
     * next time CurrentMacroGraph is posted.
     */
    public void ClearCurrentMacroGraph()
    {
        if (CurrentMacroGraph.isInitialized())
            CurrentMacroGraph.getValue().MacroSeries.clear();
    }
    /**
     * Drops the shown main candles and any partial packets gathered so far. It then forgets the
     * pending main request, so replies that still arrive for it no longer match.
     */
    public void ClearCurrentTradeGraph()
    {
        if (CurrentTradeGraph.isInitialized())
            CurrentTradeGraph.getValue().TradeGraphCandles.clear();
        RateTradeGraphCandles.clear();
        RatesRequestInProgress = null;
    }
    /**
     * Removes every series with the given event id and reposts the same graph object so observers
     * redraw. This needs CurrentMacroGraph to already hold a value. Unlike the analysis handler,
     * it does not take MacroGraphSyncLock.
     */
    public void RemoveMacroSeries(Integer calendarCountryEventId)
    {
        CurrentMacroGraph.getValue().MacroSeries.removeIf(p->p.CalendarCountryEventId.equals(calendarCountryEventId));
        try {
            CurrentMacroGraph.postValue(CurrentMacroGraph.getValue());
        }
        catch (Exception e2)
        {

        }
    }
    /**
     * Focus counterpart of ClearCurrentTradeGraph: it clears the focus candles and partial packets
     * and forgets the pending focus request.
     */
    public void ClearCurrentTradeGraphFocus()
    {
        if (CurrentTradeGraphFocus.isInitialized())
            CurrentTradeGraphFocus.getValue().TradeGraphCandles.clear();
        RateTradeGraphFocusCandles.clear();
        RatesRequestFocusInProgress = null;
    }

    /**
     * Registers this view model as the manager's message listener and keeps the authorization that
     * reply handling reads. Call it before any rates request.
     */
    public void CreateGraphSocket(UserAuthorization authorization, WebPubSubMessageMgr webPubSubMessageMgr) {
        PubSubMessageMgr = webPubSubMessageMgr;
        PubSubMessageMgr.setWebPubSubMessageListener(this);

        Authorization = authorization;

    }

    /**
     * Unregisters the listener and forgets the pending main request. The focus request and the
     * stored manager are left as they are.
     */
    public void DestroyGraphSocket() {
        PubSubMessageMgr.removeWebPubSubMessageListener(this);

        RatesRequestInProgress = null;
    }

    /**
     * True only when the app-wide connection flag holds true, a manager is set, and the manager's
     * own IsConnected check, given the same argument, also passes.
     */
    public boolean IsConnected(boolean checkWebSocketRealConnectionStatus) {
        // isInitialized is checked first, so a flag that was never set is not read and unboxed as
        // a Boolean.
        boolean connectionIsAlive = (MainActivity.ConnectionAlive.isInitialized() && MainActivity.ConnectionAlive.getValue());
        if (connectionIsAlive && PubSubMessageMgr != null && PubSubMessageMgr.IsConnected(checkWebSocketRealConnectionStatus))
            return true;
        else
            return false;
    }

    /**
     * Posts GetCalendarCountries and publishes the parsed country list. retryCount is null on the
     * first call and drops by one on each retry. The second argument counts retries caused by
     * invalid replies. Both are passed to MainActivity.CheckRetryNumberAndManageMessages, and the
     * chain ends when it returns false.
     */
    public void SetMacroCalendarCountryFilterItems(Integer retryCount, Integer httpErrorAlreadyNotifiedMessageScheduleIndex)
    {
        if (MainActivity.CheckRetryNumberAndManageMessages(retryCount, httpErrorAlreadyNotifiedMessageScheduleIndex) == false)
            return;

        // The handler runs after this method has returned. Results reach callers only through
        // MacroCalendarCountryFilterItems.
        HttpUtils.post("GetCalendarCountries", new RequestParams(), new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable extendedInfos) {
                Integer maxRetryNumber = HttpUtils.RetryCount;
                // A status that CheckUnauthorizedResponse reports as unauthorized ends the chain
                // here, with no retry and no log.
                if (MainActivity.CheckUnauthorizedResponse(statusCode) == true)
                    return;
                // In the foreground the call is repeated after 2000 ms with the count lowered by
                // one; a null count becomes RetryCount - 1. In the background the failure is only
                // logged as an error and nothing is rescheduled.
                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMacroCalendarCountryFilterItems(retryCount == null ? HttpUtils.RetryCount - 1 : retryCount - 1, httpErrorAlreadyNotifiedMessageScheduleIndex), 2000);
                    // The difference is zero when this attempt's count equals RetryCount, as on
                    // the first call where the count is null. So the cause is logged at the start
                    // of a chain rather than on every retry.
                    if (maxRetryNumber - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), extendedInfos);
                        String responseMessage = "GetCalendarCountries" + " - " + extendedInfos.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + responseMessage, null, exceptionTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String exceptionTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), extendedInfos);
                    String responseMessage = "GetCalendarCountries" + " - " + extendedInfos.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, responseMessage, null, exceptionTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Integer maxRetryNumber = HttpUtils.RetryCount;
                // A reply that arrives but fails HttpUtils.IsValidResponse is treated like a
                // failure. In the foreground it is retried after 2000 ms with the notification
                // index raised by one; a null index counts as 0, so the first such retry gets 1.
                if (HttpUtils.IsValidResponse(responseString.toString()) == false) {
                    if (MainActivity.AppIsForegroundRunning == true) {
                        {

                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMacroCalendarCountryFilterItems(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (httpErrorAlreadyNotifiedMessageScheduleIndex == null ? 0 : httpErrorAlreadyNotifiedMessageScheduleIndex) + 1), 2000);
                                // Only the first invalid reply of a chain, with the index null or
                                // 0, is logged.
                                if (httpErrorAlreadyNotifiedMessageScheduleIndex == null || httpErrorAlreadyNotifiedMessageScheduleIndex == 0) {
                                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                                }


                        }
                    }


                    return;
                }

                try {
                    // An empty body publishes nothing and keeps the previous list, yet it still
                    // counts as success below.
                    if (responseString.equals("") == false) {
                        List<MacroCalendarCountryFilterItem> result = new ArrayList<>();

                        // Entries are separated by '_' and each one is 'id;countryCode'. For
                        // example '3;US_7;EU' yields (3, US) and (7, EU). A non-numeric id or a
                        // missing ';' throws, and the catch below logs it and retries.
                        Arrays.stream(responseString.toString().split("_")).collect(Collectors.toList()).forEach(item->{
                            Integer CalendarCountryId = Integer.parseInt(item.split(";")[0]);
                            String CountryCode = item.split(";")[1];
                            result.add(new MacroCalendarCountryFilterItem(CalendarCountryId, CountryCode));
                        });

                        try {
                            MacroCalendarCountryFilterItems.postValue(result);
                        } catch (Exception e) {

                        }
                    }

                } catch (Exception e) {
                    // Parse errors log the raw body and then retry exactly like an invalid reply,
                    // raising the notification index.
                    String exceptionTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String responseMessage = e.getMessage();
                    String additionalInfo;
                    try {
                        additionalInfo = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception ee) {

                        additionalInfo = null;
                    }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, responseMessage, additionalInfo, exceptionTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning == true) {


                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMacroCalendarCountryFilterItems(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (httpErrorAlreadyNotifiedMessageScheduleIndex == null ? 0 : httpErrorAlreadyNotifiedMessageScheduleIndex) + 1), 2000);

                    }

                    return;
                }

                // Reached only after a valid reply has been parsed without error. A positive
                // difference means that at least one retry came before this success, and that is
                // logged.
                MainActivity.SetNetworkOk();
                if (maxRetryNumber - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetCalendarCountries", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15 * 1000);
    }

    /**
     * Same request, retry and logging flow as SetMacroCalendarCountryFilterItems, applied to
     * GetCalendarCountryEvents and publishing MacroCalendarCountryEventFilterItems.
     */
    public void SetMacroCalendarCountryEventFilterItems(Integer retryCount, Integer httpErrorAlreadyNotifiedMessageScheduleIndex)
    {
        if (MainActivity.CheckRetryNumberAndManageMessages(retryCount, httpErrorAlreadyNotifiedMessageScheduleIndex) == false)
            return;

        HttpUtils.post("GetCalendarCountryEvents", new RequestParams(), new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable extendedInfos) {
                Integer maxRetryNumber = HttpUtils.RetryCount;
                if (MainActivity.CheckUnauthorizedResponse(statusCode) == true)
                    return;
                if (MainActivity.AppIsForegroundRunning) {
                    // On a failed request a null count restarts at RetryCount here, where the
                    // country loader uses RetryCount - 1.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMacroCalendarCountryEventFilterItems(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, httpErrorAlreadyNotifiedMessageScheduleIndex), 2000);
                    if (maxRetryNumber - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), extendedInfos);
                        String responseMessage = "GetCalendarCountryEvents" + " - " + extendedInfos.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + responseMessage, null, exceptionTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String exceptionTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), extendedInfos);
                    String responseMessage = "GetCalendarCountryEvents" + " - " + extendedInfos.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, responseMessage, null, exceptionTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Integer maxRetryNumber = HttpUtils.RetryCount;
                // An invalid reply retries with the notification index raised by one, and only the
                // first one of a chain is logged.
                if (HttpUtils.IsValidResponse(responseString.toString()) == false) {
                    if (MainActivity.AppIsForegroundRunning == true) {
                        {

                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMacroCalendarCountryEventFilterItems(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (httpErrorAlreadyNotifiedMessageScheduleIndex == null ? 0 : httpErrorAlreadyNotifiedMessageScheduleIndex) + 1), 2000);
                            if (httpErrorAlreadyNotifiedMessageScheduleIndex == null || httpErrorAlreadyNotifiedMessageScheduleIndex == 0) {
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }


                        }
                    }


                    return;
                }

                try {
                    // An empty body leaves the previous event list in place.
                    if (responseString.equals("") == false) {
                        List<MacroCalendarCountryEventFilterItem> result = new ArrayList<>();

                        // Entries are separated by '|' and fields by '_'. Field 0 is the country
                        // id, 1 the event code, 2 and 3 go to the unit-of-measure description, 4
                        // holds the notes and 5 the event id. For example '3_CPI_a_b_n_42' gives
                        // country 3, event 42, code CPI and notes n.
                        Arrays.stream(responseString.toString().split("\\|")).collect(Collectors.toList()).forEach(item->{
                            Integer CalendarCountryId = Integer.parseInt(item.split("_")[0]);
                            String EventCode = item.split("_")[1];
                            String UnitOfMeasureCode = item.split("_")[3];
                            String Notes = item.split("_")[4];
                            // Fields 2 and 3 are combined by
                            // MacroViewModel.GetMacroUnitOfMeasureDescription; only the resulting
                            // description is stored.
                            String MacroUnitOfMeasureDescription = MacroViewModel.GetMacroUnitOfMeasureDescription(item.split("_")[2], UnitOfMeasureCode);
                            Integer CalendarCountryEventId = Integer.parseInt(item.split("_")[5]);
                            result.add(new MacroCalendarCountryEventFilterItem(CalendarCountryId, CalendarCountryEventId, MacroUnitOfMeasureDescription, Notes, EventCode));
                        });

                        try {
                            MacroCalendarCountryEventFilterItems.postValue(result);
                        } catch (Exception e) {

                        }
                    }

                } catch (Exception e) {
                    // Parse errors log the raw body and retry with the notification index raised.
                    String exceptionTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String responseMessage = e.getMessage();
                    String additionalInfo;
                    try {
                        additionalInfo = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception ee) {

                        additionalInfo = null;
                    }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, responseMessage, additionalInfo, exceptionTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning == true) {


                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMacroCalendarCountryEventFilterItems(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (httpErrorAlreadyNotifiedMessageScheduleIndex == null ? 0 : httpErrorAlreadyNotifiedMessageScheduleIndex) + 1), 2000);

                    }

                    return;
                }

                // Success after one or more retries is logged once, at INFO level.
                MainActivity.SetNetworkOk();
                if (maxRetryNumber - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetCalendarCountryEvents", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15 * 1000);
    }


    /**
     * Returns the last focus candle, in list order, whose start is at or before date, or null when
     * there is no graph or no such candle. Graphs built from replies are sorted by ascending
     * start, so starts at 10:00, 10:05 and 10:10 with a date of 10:07 give the 10:05 candle.
     */
    public TradeGraphCandle GetTradeGraphFocusCandleAtDate(Date date)
    {
        if (CurrentTradeGraphFocus!=null
                && CurrentTradeGraphFocus.getValue() !=null
                && CurrentTradeGraphFocus.getValue().TradeGraphCandles !=null)
        {
            // filter keeps the list order, so the last element kept is the latest qualifying
            // start.
            List<TradeGraphCandle> elements = CurrentTradeGraphFocus.getValue().TradeGraphCandles.stream().filter(p->p.StartCandleDateTimeUTC.compareTo(date) <= 0).collect(Collectors.toList());
            if (elements.stream().count() > 0)
                return elements.get((int)(elements.stream().count() - 1));
            else
                return null;
        }
        else
            return null;
    }

    /**
     * The same lookup, but date is first moved back by the offset that DateUtils returns for it,
     * applied as seconds. With an offset of 7200, a date of 12:00 is looked up as 10:00.
     */
    public TradeGraphCandle GetTradeGraphFocusCandleAtDateConsideringBrokerOffset(Date date)
    {
        int offset = DateUtils.GetRefBrokerPastDateUtcOffsetDiffComparedToNow(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, -offset);
        Date brokerDate = cal.getTime();
        if (CurrentTradeGraphFocus!=null
                && CurrentTradeGraphFocus.getValue() !=null
                && CurrentTradeGraphFocus.getValue().TradeGraphCandles !=null)
        {
            List<TradeGraphCandle> elements = CurrentTradeGraphFocus.getValue().TradeGraphCandles.stream().filter(p->p.StartCandleDateTimeUTC.compareTo(brokerDate) <= 0).collect(Collectors.toList());
            if (elements.stream().count() > 0)
                return elements.get((int)(elements.stream().count() - 1));
            else
                return null;
        }
        else
            return null;
    }

    /**
     * Fetches one event's values over roughly a year and stores them as a series in
     * CurrentMacroGraph, replacing any series with the same event id. The series has one point per
     * day of the range, and each value the server returns overwrites the point for its day. The
     * name, unit and country parameters only label the series; the last two drive the same retry
     * scheme as the filter loaders.
     */
    public void SetMacroGraphCalendarEventAnalysis(Integer calendarCountryEventId, Integer calendarCountryEventValueId, String eventUnitOfMeasure, String countryCode, String getMacroName, Date calendarEventFullTime, Integer retryCount, Integer httpErrorAlreadyNotifiedMessageScheduleIndex)
    {
        if (MainActivity.CheckRetryNumberAndManageMessages(retryCount, httpErrorAlreadyNotifiedMessageScheduleIndex) == false)
            return;

        Date refDate;
        // The range is anchored at a local midnight given in UTC: that of the event time, or that
        // of today when no time is passed.
        if (calendarEventFullTime == null)
            refDate = DateUtils.GetLocalMidnightInUtc();
        else
            refDate = DateUtils.GetLocalMidnightInUtcFromUtcDate(calendarEventFullTime);

        // The range runs from the first day of the month one year before the anchor to one day
        // after it. An anchor on 15 June gives 1 June of the previous year up to 16 June.
        Date tempDate = DateUtils.AddYearsToDateTime(refDate, -1);
        Date beginDate = tempDate;
        tempDate = DateUtils.AddDaysToDateTime(refDate, 1);
        Date endDate = tempDate;

        beginDate = DateUtils.GetDateFirstDayOfMonth(beginDate);

        // Both bounds are sent in yyyyMMddHHmmss and parsed back below to lay out the daily
        // points.
        String fromDate = DateUtils.FormatDateTime(beginDate, "yyyyMMddHHmmss", ZoneOffset.UTC);
        String toDate = DateUtils.FormatDateTime(endDate, "yyyyMMddHHmmss", ZoneOffset.UTC);

        RequestParams params = new RequestParams();
        params.put("calendarCountryEventId", calendarCountryEventId);
        params.put("calendarCountryEventValueId", calendarCountryEventValueId);
        params.put("fromDate", fromDate);
        params.put("toDate", toDate);

        HttpUtils.post("GetCalendarEventAnalysis", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable extendedInfos) {
                Integer maxRetryNumber = HttpUtils.RetryCount;
                if (MainActivity.CheckUnauthorizedResponse(statusCode) == true)
                    return;
                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMacroGraphCalendarEventAnalysis(calendarCountryEventId, calendarCountryEventValueId, eventUnitOfMeasure, countryCode, getMacroName, calendarEventFullTime,retryCount == null ? HttpUtils.RetryCount : retryCount - 1, httpErrorAlreadyNotifiedMessageScheduleIndex), 2000);
                    if (maxRetryNumber - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), extendedInfos);
                        String responseMessage = "GetCalendarEventAnalysis" + " - " + extendedInfos.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + responseMessage, null, exceptionTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String exceptionTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), extendedInfos);
                    String responseMessage = "GetCalendarEventAnalysis" + " - " + extendedInfos.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, responseMessage, null, exceptionTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Integer maxRetryNumber = HttpUtils.RetryCount;
                if (HttpUtils.IsValidResponse(responseString.toString()) == false) {
                    if (MainActivity.AppIsForegroundRunning == true) {
                        {

                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMacroGraphCalendarEventAnalysis(calendarCountryEventId, calendarCountryEventValueId, eventUnitOfMeasure, countryCode, getMacroName, calendarEventFullTime,retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (httpErrorAlreadyNotifiedMessageScheduleIndex == null ? 0 : httpErrorAlreadyNotifiedMessageScheduleIndex) + 1), 2000);
                            if (httpErrorAlreadyNotifiedMessageScheduleIndex == null || httpErrorAlreadyNotifiedMessageScheduleIndex == 0) {
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }


                        }
                    }


                    return;
                }

                try {
                    if (responseString.equals("") == false) {
                        // The series starts with an empty Points list, which the loop below fills.
                        MacroGraphSeries result = new MacroGraphSeries(calendarCountryEventId, getMacroName, eventUnitOfMeasure, countryCode);
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat formatter;

                        formatter = new SimpleDateFormat("yyyyMMddHHmmss");

                        Date datebegin = null;
                        try {
                            // These strings were produced by this method. A parse failure is
                            // wrapped, reaches the outer catch, and leads to a logged retry.
                            datebegin = formatter.parse(fromDate);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                        Date dateend = null;
                        try {
                            dateend = formatter.parse(toDate);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }

                        cal.setTime(datebegin);

                        // one empty point per day of the requested range
                        while (datebegin.compareTo(dateend) < 0) {
                            MacroGraphPoint point = null;
                            try {
                                // A placeholder that holds only a day string, which
                                // MacroGraphPoint parses into FullTimeUtc. It has no value id and
                                // no forecast or actual value.
                                point = new MacroGraphPoint(null, formatter.format(datebegin), null, null);
                            } catch (ParseException e) {
                                throw new RuntimeException(e);
                            }
                            result.Points.add(point);
                            cal.add(Calendar.DAY_OF_MONTH, 1);
                            datebegin = cal.getTime();
                        }

                        List<MacroGraphPoint> finalSeriePoints = result.Points;
                        Calendar finalCal = cal;
                        // Entries are separated by '_' and each one is
                        // 'valueId;forecast;actual;timeUtc'. An empty forecast or actual becomes
                        // null, so '12;1.5;;t' gives forecast 1.5 and actual null.
                        Arrays.stream(responseString.toString().split("_")).collect(Collectors.toList()).forEach(item->{
                            Integer CalendarCountryEventValueId = Integer.parseInt(item.split(";")[0]);
                            Double ForecastValue = item.split(";")[1].equals("") ? null : Double.parseDouble(item.split(";")[1]);
                            Double ActualValue = item.split(";")[2].equals("") ? null : Double.parseDouble(item.split(";")[2]);
                            String FullTimeUtcString = item.split(";")[3];
                            MacroGraphPoint point = null;
                            try {
                                point = new MacroGraphPoint(CalendarCountryEventValueId, FullTimeUtcString, ForecastValue, ActualValue);
                            } catch (ParseException e) {
                                throw new RuntimeException(e);
                            }
                            // The window for matching runs from the value's time minus one day,
                            // exclusive, to the value's time, inclusive.
                            Date startCandleDateTimeUtc = point.FullTimeUtc;
                            finalCal.setTime(startCandleDateTimeUtc);
                            finalCal.add(Calendar.DAY_OF_MONTH, -1);
                            Date endCandleDateTimeUtc = finalCal.getTime();

                            Date startCandleDateTimeUtcFinal = startCandleDateTimeUtc;

                            // The first placeholder inside that window is chosen. A value at 14:30
                            // matches only the placeholder at 00:00 of its own day. A value whose
                            // time falls outside the laid-out days matches nothing and is dropped.
                            Optional<MacroGraphPoint> searchPoint = finalSeriePoints.stream().filter(p -> startCandleDateTimeUtcFinal.compareTo(p.FullTimeUtc) >= 0 && endCandleDateTimeUtc.compareTo(p.FullTimeUtc) < 0).findFirst();
                            if (searchPoint.isPresent() == true) {
                                // The placeholder takes over all of the value's fields, including
                                // its exact time, so filled points no longer sit at midnight.
                                searchPoint.get().CalendarCountryEventValueId = point.CalendarCountryEventValueId;
                                searchPoint.get().ActualValue = point.ActualValue;
                                searchPoint.get().ForecastValue = point.ForecastValue;
                                searchPoint.get().FullTimeUtcString = point.FullTimeUtcString;
                                searchPoint.get().FullTimeUtc = point.FullTimeUtc;
                            }
                        });

                        // Replacing by event id means that asking again for an event updates its
                        // line rather than adding a second one. The first series ever loaded
                        // creates the MacroGraph.
                        synchronized (MacroGraphSyncLock) {
                            if (CurrentMacroGraph.isInitialized()) {
                                CurrentMacroGraph.getValue().MacroSeries.removeIf(p->Objects.equals(p.CalendarCountryEventId, calendarCountryEventId));
                                CurrentMacroGraph.getValue().MacroSeries.add(result);
                                try {
                                    CurrentMacroGraph.postValue(CurrentMacroGraph.getValue());
                                } catch (Exception e2)
                                {

                                }
                            } else{
                                MacroGraph graph = new MacroGraph();
                                graph.MacroSeries.add(result);
                                try {
                                    CurrentMacroGraph.postValue(graph);
                                } catch (Exception e2)
                                {

                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Parse and build errors log the raw body and retry, with the notification
                    // index raised.
                    String exceptionTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String responseMessage = e.getMessage();
                    String additionalInfo;
                    try {
                        additionalInfo = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception ee) {

                        additionalInfo = null;
                    }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, responseMessage, additionalInfo, exceptionTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning == true) {


                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMacroGraphCalendarEventAnalysis(calendarCountryEventId, calendarCountryEventValueId, eventUnitOfMeasure, countryCode, getMacroName, calendarEventFullTime,retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (httpErrorAlreadyNotifiedMessageScheduleIndex == null ? 0 : httpErrorAlreadyNotifiedMessageScheduleIndex) + 1), 2000);

                    }

                    return;
                }

                // Marks the network as working, then logs only when this success came after one or
                // more retries.
                MainActivity.SetNetworkOk();
                if (maxRetryNumber - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetCalendarEventAnalysis", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15 * 1000);
    }

    /**
     * Starts a main-graph candle request. It records the request as RatesRequestInProgress,
     * restarts the reply polling cycle and sends a COPYRATES command to the account's command
     * group on an executor thread. Later only replies that carry this request's id are merged. A
     * null symbol does nothing.
     */
    public void ExecuteRatesRequest(String symbol, String timeFrame, String refBroker, String tradingAccountNumber, String tradingAccountBrokerName, Date utcBeginDate, Date utcEndDate, UserAuthorization authorization) {
        if (symbol == null)
            return;

        synchronized (RateRequestMessageLock) {

            // The id is sent inside the command and comes back in the reply header, where it is
            // compared without regard to case.
            String requestIdGuid = UUID.randomUUID().toString().toUpperCase();
            String refRequestId = requestIdGuid.toUpperCase();

            RatesRequestInProgress = new RatesRequest(symbol, timeFrame, tradingAccountNumber, refBroker, tradingAccountBrokerName, null, null, utcBeginDate, utcEndDate, null, null, authorization, refRequestId);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The command is comma separated: COPYRATES, APPPURPOSE, the mode, the timeframe, 0,
            // the broker name, 0, the request id, then the begin and end. Replies echo APPPURPOSE,
            // and their candles are parsed only when it is present.
            String toExecuteMessageRateRequest = String.format("COPYRATES,APPPURPOSE,%s,%s,%s,%s,%s,%s,%s,%s", "FROMTODATETIMEUTC", timeFrame, "0", tradingAccountBrokerName, "0", requestIdGuid, sdf.format(utcBeginDate), sdf.format(utcEndDate));

            // The group name is built from the reference broker and the account number.
            String operationCommandGroupName = String.format("OperationCommandGroup_%s_%s", refBroker, tradingAccountNumber);

            // Restarting the cycle before the send means the queue is emptied and a fresh polling
            // task is running before any reply to this request can arrive. It also drops any
            // queued replies to the focus request that were not yet handled.
            ManageRatesResponseMessageCycle();

            TradeGraphSymbol = symbol;
            TradeGraphBrokerName = refBroker;
            TradeGraphAccountNumber = tradingAccountNumber;

                // The send happens off the caller's thread. While it is not connected, or if
                // sending throws, the same Runnable reschedules itself one second later, and it
                // keeps doing so until a send succeeds.
                MainActivity.GetExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    String exceptionTrace = null;
                    try
                    {
                        if (IsConnected(true) == true) {

                            PubSubMessageMgr.pubSubClient.sendToGroup(operationCommandGroupName, toExecuteMessageRateRequest);

                            String additionalInfo;
                            try {
                                additionalInfo = "{ \"message\": " + toExecuteMessageRateRequest + "\" }";
                            } catch (Exception ee) {

                                additionalInfo = null;
                            }
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE,  "RICHIESTA DATI GRAFICO INVIATA", additionalInfo, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                            return;
                        }
                    }
                    catch (Exception e)
                    {
                        exceptionTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String responseMessage = e.getMessage();
                        String additionalInfo;
                        try {
                            additionalInfo = "{ \"message\": " + toExecuteMessageRateRequest + "\" }";
                        } catch (Exception ee) {

                            additionalInfo = null;
                        }
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, responseMessage, additionalInfo, exceptionTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }

                    // Reached only when the connection check failed or an exception was logged,
                    // since a successful send returns above.
                    MainActivity.GetExecutorService().schedule(this, 1, TimeUnit.SECONDS);
                }
            });

        }
    }

    /**
     * Focus counterpart of ExecuteRatesRequest, with its own lock, request field and label fields.
     * Both kinds of request share one reply queue and one polling cycle, so starting either
     * restarts polling for both.
     */
    public void ExecuteRatesRequestFocus(String symbol, String timeFrame, String refBroker, String tradingAccountNumber, String tradingAccountBrokerName, Date utcBeginDate, Date utcEndDate, UserAuthorization authorization) {
        if (symbol == null)
            return;

        synchronized (RateRequestFocusMessageLock) {

            String requestIdGuid = UUID.randomUUID().toString().toUpperCase();
            String refRequestId = requestIdGuid.toUpperCase();

            RatesRequestFocusInProgress = new RatesRequest(symbol, timeFrame, tradingAccountNumber, refBroker, tradingAccountBrokerName, null, null, utcBeginDate, utcEndDate, null, null, authorization, refRequestId);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String toExecuteMessageRateRequest = String.format("COPYRATES,APPPURPOSE,%s,%s,%s,%s,%s,%s,%s,%s", "FROMTODATETIMEUTC", timeFrame, "0", tradingAccountBrokerName, "0", requestIdGuid, sdf.format(utcBeginDate), sdf.format(utcEndDate));

            String operationCommandGroupName = String.format("OperationCommandGroup_%s_%s", refBroker, tradingAccountNumber);

            ManageRatesResponseMessageCycle();

            TradeGraphFocusSymbol = symbol;
            TradeGraphFocusBrokerName = refBroker;
            TradeGraphFocusAccountNumber = tradingAccountNumber;

            MainActivity.GetExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    String exceptionTrace = null;
                    try
                    {
                        if (IsConnected(true) == true) {

                            PubSubMessageMgr.pubSubClient.sendToGroup(operationCommandGroupName, toExecuteMessageRateRequest);

                            String additionalInfo;
                            try {
                                additionalInfo = "{ \"message\": " + toExecuteMessageRateRequest + "\" }";
                            } catch (Exception ee) {

                                additionalInfo = null;
                            }
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE,  "RICHIESTA DATI GRAFICO INVIATA", additionalInfo, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                            return;
                        }
                    }
                    catch (Exception e)
                    {
                        exceptionTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String responseMessage = e.getMessage();
                        String additionalInfo;
                        try {
                            additionalInfo = "{ \"message\": " + toExecuteMessageRateRequest + "\" }";
                        } catch (Exception ee) {

                            additionalInfo = null;
                        }
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, responseMessage, additionalInfo, exceptionTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }

                    MainActivity.GetExecutorService().schedule(this, 1, TimeUnit.SECONDS);
                }
            });

        }
    }

    /**
     * Entry point for every group message. Any exception is logged together with the raw data and
     * is not passed back to the caller.
     */
    @Override
    public void onMessageReceived(GroupMessageEvent arg0) throws ParseException, IOException {
        try {
            ManageWebPubSubClientGroupMessageEvent(arg0);
        } catch (Exception e) {
            String exceptionTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
            String responseMessage = e.getMessage();
            String additionalInfo;
            try {
                additionalInfo = "{ \"receivedMessage\": \"" + arg0.getData().toString() + "\" }";
            } catch (Exception ee) {

                additionalInfo = null;
            }
            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, responseMessage, additionalInfo, exceptionTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
        }
    }

    /**
     * Messages are ignored while the view model is not running or not connected. Only groups whose
     * names start with RatesResponseGroup are queued; all others are dropped.
     */
    private void ManageWebPubSubClientGroupMessageEvent(GroupMessageEvent arg0) throws ParseException, IOException {
        if (IsRunning == false || IsConnected(false) == false)
            return;

        // This throws when no trading account is selected, and onMessageReceived then logs the
        // message instead of queueing it.
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(p->p.IsSelected).findFirst().get();

        if (arg0.getGroup().toString().startsWith("RatesResponseGroup")) {
            ManageRatesResponseMessage(arg0.getData().toString());
        }
    }


    /**
     * Only queues the message. Parsing happens in the polling task, so the listener callback stays
     * short.
     */
    private void ManageRatesResponseMessage(String dataMessage) throws IOException {
        synchronized (RatesResponsesInternalQueueSyncLock) {
            RatesResponsesInternalQueue.add(dataMessage);
        }
    }

    /**
     * This clears the shared queue and then starts a polling task. The task takes the oldest
     * queued message every 50 ms, and it stops rescheduling itself once it has built and posted
     * a complete graph with no request left in progress. Each call starts a new task of its own
     * and ends the task started before it.
     */
    private void ManageRatesResponseMessageCycle()
    {
        // The queue is cleared and the new id taken under one lock, so a task from an older cycle
        // cannot read a message that belongs to this one.
        final int cycleId;
        synchronized (RatesResponsesInternalQueueSyncLock)
        {
            RatesResponsesInternalQueue.clear();
            cycleId = ++RatesResponsesCycleId;
        }
        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                Optional<String> toCheckMessageO = Optional.empty();
                synchronized (RatesResponsesInternalQueueSyncLock) {
                    // A newer cycle has started, so this task ends without rescheduling.
                    if (cycleId != RatesResponsesCycleId)
                        return;
                    // The message is only read here. It leaves the queue after it has been handled
                    // below, so a message arriving meanwhile waits its turn.
                    toCheckMessageO = RatesResponsesInternalQueue.stream().findFirst();
                }
                // With the queue empty, the task checks again after 50 ms.
                if (toCheckMessageO.isPresent() == false)
                {
                    MainActivity.GetExecutorService().schedule(this, 50, TimeUnit.MILLISECONDS);
                    return;
                }

                String queuedMessage = toCheckMessageO.get();
                String toCheckMessage;
                // Replies are Base64 text of gzip-compressed data. A decode or decompress failure
                // throws out of run, and this task is not rescheduled.
                byte[] decoded = Base64.decode(queuedMessage, Base64.DEFAULT);

                try {
                    toCheckMessage = Route66GzipUtil.decompress(decoded);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                boolean operationExecuted = false;
                synchronized (RateResponseMessageLock) {
                    // Like the listener, this needs one account with IsSelected set, or get()
                    // throws.
                    TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();

                    // Entries are separated by ';'. Entry 0 is a header 'name:ref', and ref splits
                    // on '_' into the account number at 1, the broker at 2, the batch number at 4,
                    // the packet total at 5, the request key at 6, the broker UTC offset in
                    // seconds at 7 and the request id at 8.
                    String[] messageEntries = toCheckMessage.split(";");
                    String tradeAccountRef = messageEntries[0].split(":")[1];
                    String AccountNumber = tradeAccountRef.split("_")[1];
                    String BrokerName = tradeAccountRef.split("_")[2];
                    String refRequestId = tradeAccountRef.split("_")[8];

                    // A reply whose id matches neither pending request is skipped, but it is still
                    // removed from the queue below.
                    if ((RatesRequestInProgress != null
                            && RatesRequestInProgress.RatesRequestId.toUpperCase().equals(refRequestId.toUpperCase()))
                            || (RatesRequestFocusInProgress != null
                            && RatesRequestFocusInProgress.RatesRequestId.toUpperCase().equals(refRequestId.toUpperCase()))) {
                        RatesRequestType ratesRequestType;
                        // When both requests carry the same id, the main graph wins.
                        if (RatesRequestInProgress != null
                                && RatesRequestInProgress.RatesRequestId.toUpperCase().equals(refRequestId.toUpperCase()))
                            ratesRequestType = RatesRequestType.TradeGraph;
                        else
                            ratesRequestType = RatesRequestType.TradeGraphFocus;

                        String symbol;
                        String timeFrame;
                        if (ratesRequestType == RatesRequestType.TradeGraph) {
                            symbol = RatesRequestInProgress.Symbol;
                            timeFrame = RatesRequestInProgress.Timeframe;
                        } else {
                            symbol = RatesRequestFocusInProgress.Symbol;
                            timeFrame = RatesRequestFocusInProgress.Timeframe;
                        }

                        List<TradeGraphCandle> tradeCandles = new ArrayList<TradeGraphCandle>();
                        // The batch number orders this packet among its siblings, and the packet
                        // total says how many packets make up the whole answer.
                        int CandleBatchNumber = Integer.parseInt(tradeAccountRef.split("_")[4]);
                        int CandleBatchPartialPacketNumber = Integer.parseInt(tradeAccountRef.split("_")[5]);
                        String requestInitializationKey = tradeAccountRef.split("_")[6];
                        Integer brokerServerUtcOffset = Integer.parseInt(tradeAccountRef.split("_")[7]);
                        // Only replies with the APPPURPOSE key, which both request methods send,
                        // are parsed. A packet with any other key is neither stored nor counted.
                        if (requestInitializationKey.equals("APPPURPOSE")) {

                            Date eventDateTime;
                            // Entries are walked from last to first, so each candle's open is the
                            // close of the candle built just before it in this walk. Entries whose
                            // date starts with BATCH: produce no candle.
                            for (int j = messageEntries.length - 1; j >= 0; j--) {
                                String rateDateString = OperationMessagesParser.RatesResponseItemString_GetRateDate(messageEntries[j]);

                                if (!rateDateString.startsWith("BATCH:")) {
                                    // The broker time in yyyy.MM.dd HH:mm is moved to UTC by
                                    // subtracting the offset in whole minutes. An offset of 7200 s
                                    // gives 120 minutes, so 12:00 becomes 10:00.
                                    DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                                    try {
                                        eventDateTime = formatter.parse(rateDateString);
                                    } catch (ParseException e) {
                                        throw new RuntimeException(e);
                                    }
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(eventDateTime);
                                    int brokerServeUtcOffset = brokerServerUtcOffset;
                                    int minutes = brokerServeUtcOffset / 60;
                                    cal.add(Calendar.MINUTE, minutes * -1);
                                    eventDateTime = cal.getTime();

                                    float open = Double.valueOf(Double.parseDouble(OperationMessagesParser.RatesResponseItemString_GetOpen(messageEntries[j]))).floatValue();
                                    // each candle opens at the previous candle's close
                                    float refClose = open;
                                    // The first candle of a packet keeps its own reported open,
                                    // which the stitching step below may overwrite.
                                    if (tradeCandles.stream().count() > 0) {
                                        refClose = tradeCandles.get((int) tradeCandles.stream().count() - 1).Close;
                                    }

                                    float close = Double.valueOf(Double.parseDouble(OperationMessagesParser.RatesResponseItemString_GetClose(messageEntries[j]))).floatValue();
                                    float shadowHigh = Double.valueOf(Double.parseDouble(OperationMessagesParser.RatesResponseItemString_GetHigh(messageEntries[j]))).floatValue();
                                    float shadowLow = Double.valueOf(Double.parseDouble(OperationMessagesParser.RatesResponseItemString_GetLow(messageEntries[j]))).floatValue();
                                    float spread = Double.valueOf(Double.parseDouble(OperationMessagesParser.RatesResponseItemString_GetSpread(messageEntries[j]))).floatValue();

                                    tradeCandles.add(new TradeGraphCandle(eventDateTime, shadowHigh, shadowLow, refClose, close, spread));

                                }
                            }


                            List<RateTradeGraphCandle> currentRateTradeGraphPartialResponses;
                            if (ratesRequestType == RatesRequestType.TradeGraph) {
                                // Each packet is added to its graph's list, and a snapshot of that
                                // list is taken for counting and stitching.
                                RateTradeGraphCandles.add(new RateTradeGraphCandle(symbol, BrokerName, AccountNumber, timeFrame, CandleBatchNumber, tradeCandles));
                                currentRateTradeGraphPartialResponses = RateTradeGraphCandles.stream().collect(Collectors.toList());
                            } else {
                                RateTradeGraphFocusCandles.add(new RateTradeGraphCandle(symbol, BrokerName, AccountNumber, timeFrame, CandleBatchNumber, tradeCandles));
                                currentRateTradeGraphPartialResponses = RateTradeGraphFocusCandles.stream().collect(Collectors.toList());
                            }
                            // With a packet total of 3, the first two packets are only stored, and
                            // the third one triggers the build.
                            if (currentRateTradeGraphPartialResponses.stream().count() == CandleBatchPartialPacketNumber) {
                                List<TradeGraphCandle> actualCandles = new ArrayList<TradeGraphCandle>();
                                // This starts from a copy of the list now shown for the graph, or
                                // from an empty list. The copy holds the same candle objects, so
                                // the in-place updates below also change the candles observers
                                // already hold.
                                if (ratesRequestType == RatesRequestType.TradeGraph
                                        && CurrentTradeGraph != null
                                        && CurrentTradeGraph.isInitialized()
                                        && CurrentTradeGraph.getValue() != null
                                        && CurrentTradeGraph.getValue().TradeGraphCandles != null)
                                    actualCandles = CurrentTradeGraph.getValue().TradeGraphCandles.stream().collect(Collectors.toList());
                                if (ratesRequestType == RatesRequestType.TradeGraphFocus
                                        && CurrentTradeGraphFocus != null
                                        && CurrentTradeGraphFocus.isInitialized()
                                        && CurrentTradeGraphFocus.getValue() != null
                                        && CurrentTradeGraphFocus.getValue().TradeGraphCandles != null)
                                    actualCandles = CurrentTradeGraphFocus.getValue().TradeGraphCandles.stream().collect(Collectors.toList());

                                // The packets are sorted by descending batch number, so batch 3
                                // comes before batch 2 and batch 2 before batch 1.
                                Collections.sort(currentRateTradeGraphPartialResponses, new Comparator<RateTradeGraphCandle>() {
                                    @Override
                                    public int compare(RateTradeGraphCandle lhs, RateTradeGraphCandle rhs) {
                                        // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                                        return lhs.CandleBatchNumber > rhs.CandleBatchNumber ? -1 : 1;
                                    }
                                });

                                AtomicBoolean firstItem = new AtomicBoolean(true);
                                // With batches 3, 2 and 1, batch 2's first candle opens at batch
                                // 3's last close, and batch 1's first candle opens at batch 2's
                                // last close.
                                currentRateTradeGraphPartialResponses.forEach(p -> {
                                    if (firstItem.get() == false) {
                                        int actualIndex = currentRateTradeGraphPartialResponses.indexOf(p);
                                        List<TradeGraphCandle> candles = currentRateTradeGraphPartialResponses.get(actualIndex - 1).Candles;
                                        p.Candles.get(0).Open = candles.get((int) candles.stream().count() - 1).Close;
                                    }
                                    firstItem.set(false);
                                });


                                List<TradeGraphCandle> candles = new ArrayList<TradeGraphCandle>();
                                currentRateTradeGraphPartialResponses.forEach(p -> {
                                    candles.addAll(p.Candles);
                                });

                                // The new candles are merged into the shown ones. A candle with
                                // the same start time is updated in place and any other is
                                // appended. Shown candles that are absent from the reply are kept.
                                for (TradeGraphCandle p : candles) {
                                    Optional<TradeGraphCandle> actualCandle = actualCandles.stream().filter(pp -> pp.StartCandleDateTimeUTC.equals(p.StartCandleDateTimeUTC)).findFirst();
                                    if (actualCandle.isPresent()) {
                                        actualCandle.get().Open = p.Open;
                                        actualCandle.get().Close = p.Close;
                                        actualCandle.get().ShadowHigh = p.ShadowHigh;
                                        actualCandle.get().ShadowLow = p.ShadowLow;
                                        actualCandle.get().Spread = p.Spread;
                                        actualCandle.get().UseOpenPriceInsteadOfClose = p.UseOpenPriceInsteadOfClose;
                                    } else {
                                        actualCandles.add(p);
                                    }
                                }

                                // The merged list is sorted by ascending start time, which the
                                // focus lookups above rely on to find the latest candle that does
                                // not start after a date.
                                Collections.sort(actualCandles, new Comparator<TradeGraphCandle>() {
                                    @Override
                                    public int compare(TradeGraphCandle lhs, TradeGraphCandle rhs) {
                                        // -1 - less than, 1 - greater than, 0 - equal
                                        return lhs.StartCandleDateTimeUTC.before(rhs.StartCandleDateTimeUTC) ? -1 : 1;
                                    }
                                });


                                // The main graph is built with "D" as the last argument and the
                                // focus graph with "5", using the labels stored when each request
                                // was sent.
                                TradeGraph result = null;
                                if (ratesRequestType == RatesRequestType.TradeGraph)
                                    result = new TradeGraph(TradeGraphSymbol, TradeGraphBrokerName, TradeGraphAccountNumber, "D");
                                if (ratesRequestType == RatesRequestType.TradeGraphFocus)
                                    result = new TradeGraph(TradeGraphFocusSymbol, TradeGraphFocusBrokerName, TradeGraphFocusAccountNumber, "5");

                                result.TradeGraphCandles = actualCandles;
                                // Nulling the request marks it done. Later replies with its id no
                                // longer match, and once both requests are null the polling can
                                // stop.
                                if (ratesRequestType == RatesRequestType.TradeGraph)
                                    RatesRequestInProgress = null;
                                if (ratesRequestType == RatesRequestType.TradeGraphFocus)
                                    RatesRequestFocusInProgress = null;
                                try {
                                    if (ratesRequestType == RatesRequestType.TradeGraph)
                                        CurrentTradeGraph.postValue(result);
                                } catch (Exception e1) {

                                }
                                try {
                                    if (ratesRequestType == RatesRequestType.TradeGraphFocus)
                                        CurrentTradeGraphFocus.postValue(result);
                                } catch (Exception e1) {

                                }
                                // Set only when a graph has been built and posted; partial packets
                                // and skipped replies leave it false.
                                operationExecuted = true;
                            }
                        }
                    }
                }

                    // The handled message is removed whether or not it matched. remove deletes the
                    // first equal string, which is the head that was just handled.
                    synchronized (RatesResponsesInternalQueueSyncLock) {
                        RatesResponsesInternalQueue.remove(queuedMessage);
                    }

                // With both requests sent, posting the main graph still leaves the focus request
                // pending, so the task goes on; posting the focus graph later then ends it.
                if (operationExecuted && RatesRequestInProgress == null && RatesRequestFocusInProgress == null) {
                    return;
                }

                // This keeps polling until a graph is complete and no request is left in progress.
                MainActivity.GetExecutorService().schedule(this, 50, TimeUnit.MILLISECONDS);
            }
        });
    }
}
