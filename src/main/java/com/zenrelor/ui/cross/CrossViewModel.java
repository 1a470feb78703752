/*
 * Keeps the trading-account crosses for the selected account in LiveData, loads them from a web
 * service, and updates them as the user changes settings through that service. SetCross fetches
 * one comma-separated text response and parses it into Cross objects with their signals, macro
 * events and time ranges. Each Set method posts one change and copies the figures the server
 * returns onto the matching cross. Each request method reads the selected account from
 * Authorization, retries after 2000 ms while the app is in the foreground, and republishes the
 * list with postValue while holding setCrossesSyncLock.
 */
package com.zenrelor.ui.cross;

import androidx.lifecycle.MutableLiveData;

import com.azure.messaging.webpubsub.client.models.GroupMessageEvent;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.Cross;
import com.zenrelor.entities.Macro;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.Signal;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.TradingAccountSymbol;
import com.zenrelor.entities.TradingTimeRange;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.entities.WebPubSubMessageMgr;
import com.zenrelor.ui.graph.GraphViewModel;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Extends Route66ViewModel, which supplies the IsRunning flag read in the pub/sub handler.
 * Implements OnWebPubSubMessageListener so CreateCrossSocket can register the instance for group
 * messages. All HTTP callbacks and UI-side mutators change the same Cross objects in the Crosses
 * list, so they do that work inside setCrossesSyncLock. Authorization must be set, either by
 * CreateCrossSocket or by SetCross, before any other request method runs, because each of them
 * dereferences it at once.
 */
public class CrossViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {

    /**
     * Holds the authorization from the last CreateCrossSocket or SetCross call. Every request
     * method takes the first TradingAccount with IsSelected from it and sends that account's
     * broker name and account number. A call made before this field is set throws a
     * NullPointerException before any request is built.
     */
    private UserAuthorization Authorization;
    /**
     * Set by SetCross to the symbol list it was given. The parser itself uses the captured
     * parameter, so retries scheduled by SetCross filter against the list from the call that
     * scheduled them.
     */
    private List<TradingAccountSymbol> TradingAccountSymbols;

    /**
     * Pub/sub manager set in CreateCrossSocket. IsConnected returns false while it is null, and
     * DestroyCrossSocket unregisters this instance from it.
     */
    public WebPubSubMessageMgr PubSubMessageMgr;
    /**
     * Symbols of crosses whose automatic-signal details panel is open. SetCross reapplies
     * DetailsVisible from this list to the freshly built Cross objects, so the open state survives
     * a full reload, which replaces every object.
     */
    public List<String> CrossAutomaticSignalsDetailsOpened = new ArrayList<>();
    /**
     * Symbols whose time-range panel is open. SetCross reapplies them as TimeRangesVisible on each
     * reload, in the same way as the details list.
     */
    public List<String> CrossTimeRangesDetailsOpened = new ArrayList<>();
    /**
     * Set to true by the trend fetch just before it posts the list, so an observer can tell that
     * update apart from other postings. Nothing in this class sets it back to false.
     */
    public boolean CrossesChangeFromExternalSource = false;
    /**
     * The list that observers render. SetCross replaces it with a new list, while the other
     * methods change Cross objects in place and post the same list reference again. Posting the
     * same reference lets observers know that something inside the list changed.
     */
    public MutableLiveData<List<Cross>> Crosses = new MutableLiveData<>();
    /**
     * Starts as false and becomes true each time a matching UpdateCrossSummaryCompleted group
     * message arrives over pub/sub.
     */
    public MutableLiveData<Boolean> UpdateCrossSummaryCompleted = new MutableLiveData<>();
    public Boolean SwitchInProgress = false;
    public ChangeInProgress CurrentChangeInProgress = null;
    /**
     * Guards every read-modify-post of Crosses. HTTP success callbacks and the UI-side methods
     * (SetCrossesTradingTimeRanges, AddTradingTimeRangeToCross, SetCrossSettings) can interleave,
     * and without the lock they could change the same Cross while another thread iterates the
     * list.
     */
    private Object setCrossesSyncLock = new Object();
    /**
     * A separate lock used only by ManageUpdateCrossSummaryCompleted. It does not exclude the
     * setCrossesSyncLock sections, so that method's read of Crosses can run at the same time as a
     * mutation.
     */
    private Object ManageUpdateCrossSummaryCompletedSyncLock = new Object();

    /**
     * Seeds both LiveData fields so first observers get an empty list and false instead of null.
     * setValue, unlike postValue, must run on the main thread, so the view model has to be
     * constructed there.
     */
    public CrossViewModel() {
        Crosses.setValue(new ArrayList<>());
        UpdateCrossSummaryCompleted.setValue(false);
    }

    /**
     * Pairs the kind of pending change with the symbol of the cross it affects. Instances are
     * stored in the public CurrentChangeInProgress field.
     */
    public static class ChangeInProgress {
        public ChangeInProgressType Type;
        public String Cross;

        public ChangeInProgress(ChangeInProgressType type, String crossSymbol) {
            this.Type = type;
            this.Cross = crossSymbol;
        }
    }

    /**
     * The kinds of change a ChangeInProgress can describe: a whole cross, one of its signals, or
     * one of its time ranges.
     */
    public enum ChangeInProgressType {
        Cross,
        Signal,
        TimeRange
    }

    /**
     * Stores the pub/sub manager and authorization, then registers this instance, so
     * onMessageReceived starts getting group events. It must run before IsConnected can return
     * true and before the group-message handler can look up the selected account.
     */
    public void CreateCrossSocket(UserAuthorization authorization, WebPubSubMessageMgr webPubSubMessageMgr) {
        PubSubMessageMgr = webPubSubMessageMgr;
        PubSubMessageMgr.setWebPubSubMessageListener(this);
        Authorization = authorization;
    }

    /**
     * Tears down in a fixed order: unregister the listener first, so no more group messages
     * arrive, then empty and null the LiveData. Each step has its own try, so a failure, for
     * example a null manager, does not skip the steps after it. After this, both LiveData fields
     * are null, so the cross methods of this instance cannot be used again.
     */
    public void DestroyCrossSocket() {
        try { PubSubMessageMgr.removeWebPubSubMessageListener(this); } catch (Exception ignored) {}
        // Clears the list object itself, so any observer still holding the reference sees it empty
        // before the null value is published.
        try { Crosses.getValue().clear(); } catch (Exception ignored) {}
        try { Crosses.setValue(null); } catch (Exception ignored) {}
        try { Crosses = null; } catch (Exception ignored) {}
        try { UpdateCrossSummaryCompleted.setValue(null); } catch (Exception ignored) {}
        try { UpdateCrossSummaryCompleted = null; } catch (Exception ignored) {}
    }

    /**
     * Returns true only when the app-wide connection flag has been set and is true, and the
     * pub/sub manager exists and reports itself connected. testMessageIsNecessary is passed on to
     * the manager unchanged.
     */
    public boolean IsConnected(boolean testMessageIsNecessary) {
        // The conditions short-circuit from left to right. The connection flag is checked before
        // the manager, and the manager is null-checked before its IsConnected call, so a missing
        // manager gives false instead of an exception.
        if (MainActivity.ConnectionAlive.isInitialized() && MainActivity.ConnectionAlive.getValue() && PubSubMessageMgr != null && PubSubMessageMgr.IsConnected(testMessageIsNecessary)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the full cross list for the selected account and publishes it as a new list.
     * retryCount is null on the first call and counts down on each retry. retryErrorNumber counts
     * invalid or unparseable responses and is left unchanged by network failures. Both are passed
     * to MainActivity.CheckRetryNumberAndManageMessages, which decides whether to go on.
     */
    public void SetCross(UserAuthorization authorization, List<TradingAccountSymbol> tradingAccountSymbols, Integer retryCount, Integer retryErrorNumber) {
        // When the retry check returns false, the method stops here with no request and no
        // posting, so observers keep the previous list.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryErrorNumber)) {return;}

        // Both fields are stored before the account check, so even a call with no selected account
        // updates Authorization for the other request methods.
        Authorization = authorization;
        TradingAccountSymbols = tradingAccountSymbols;
        RequestParams params = new RequestParams();
        // Only the first account with IsSelected counts. When none is selected, the else branch at
        // the end re-posts the current list instead of making a request.
        TradingAccount ta = authorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().orElse(null);
        if (ta != null) {
            LocalDate ld = LocalDate.now();
            // Builds a yyyyMMdd number from today's local date: year*10000 + month*100 + day. For
            // example, month 3 and day 7 add 307, so the last four digits read 0307. The cast to
            // Integer is only there to call toString on the sum.
            String todayyyyyMMdd = ((Integer)(ld.getYear() * 10000 + ld.getMonthValue() * 100 + ld.getDayOfMonth())).toString();
            params.put("brokerName", ta.BrokerName);
            params.put("accountNumber", ta.AccountNumber);
            params.put("macroInfoStartDate", todayyyyyMMdd);
            params.put("macroInfoEndDate", "");
            // The last argument of HttpUtils.post, 15000, is passed the same way by every request
            // in this class. The handler below runs the retry, validation and parse logic for this
            // endpoint.
            HttpUtils.post("GetTradingAccountSymbolsSignalsWithMacroInfo", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable exception) {
                    // When CheckUnauthorizedResponse returns true, the failure is left to that
                    // check and no retry or log happens here.
                    if (MainActivity.CheckUnauthorizedResponse(statusCode)) {return;}

                    // Retries happen only while the app runs in the foreground. In the background,
                    // a failed load is logged as an error and not retried.
                    if (MainActivity.AppIsForegroundRunning) {
                        // Schedules the same call after 2000 ms with the original authorization
                        // and symbol list captured by the lambda. retryCount becomes
                        // HttpUtils.RetryCount on the first retry and then drops by one each time.
                        // retryErrorNumber is passed unchanged because a transport failure is not
                        // counted as a response error.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCross(authorization, tradingAccountSymbols, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber), 2000L);
                        // retryNumber is how many counted retries have already happened. With
                        // HttpUtils.RetryCount equal to N, the first call (null) and the first
                        // retry (N) both give 0, and the next retry (N-1) gives 1. So the INFO log
                        // below is written on the first two failures only, and not on later ones.
                        int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                        if (retryNumber == 0) {
                            String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                            String webServiceError = "GetTradingAccountSymbolsSignalsWithMacroInfo" + " - " + exception.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    } else {
                        // In the background, the failure is logged once at ERROR level with the
                        // stack trace, and the load ends without publishing anything.
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                        String webServiceError = "GetTradingAccountSymbolsSignalsWithMacroInfo" + " - " + exception.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String stringResponse) {
                    // A response that HttpUtils.IsValidResponse rejects is treated like a failure.
                    // It is retried in the foreground with retryErrorNumber increased by one (null
                    // counts as 0), and nothing is parsed or posted.
                    if (!HttpUtils.IsValidResponse(stringResponse.toString())) {
                        if (MainActivity.AppIsForegroundRunning) {
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCross(authorization, tradingAccountSymbols, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (retryErrorNumber == null ? 0 : retryErrorNumber) + 1), 2000L);
                            // The INFO log is written only for the first invalid response in a
                            // chain, while retryErrorNumber is still null or 0.
                            if (retryErrorNumber == null || retryErrorNumber == 0) {LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));}
                        }
                        return;
                    }

                    synchronized (setCrossesSyncLock) {
                        // The new list is built apart from Crosses and published only at the end.
                        // A parse error part way through therefore leaves the old list in place.
                        List<Cross> cl = new ArrayList<>();
                        try {
                            // The response is a comma-separated list of entries. Each entry is
                            // "HEADER:SIGNALS", or "TIMERANGES:RANGES" for the single entry that
                            // carries the account's time ranges. Crosses are added in response
                            // order.
                            String[] crossInfo = stringResponse.toString().split(",");
                            Arrays.stream(crossInfo).collect(Collectors.toList()).forEach(listElement -> {
                                // Any entry whose part before the colon is not exactly TIMERANGES
                                // is parsed as a cross.
                                if (!listElement.split(":")[0].equals("TIMERANGES")) {
                                    // The symbol is the first underscore-separated field of the
                                    // header. It must match a symbol in the caller's account
                                    // symbol list, or the whole entry is skipped.
                                    String crossSymbol = listElement.split(":")[0].split("_")[0];
                                    long c = tradingAccountSymbols.stream().filter(s -> s.Symbol.equals(crossSymbol)).count();
                                    if (c > 0) {
                                        // The cross's enabled flag is taken from the first
                                        // semicolon-separated signal item: the text after its "="
                                        // must be exactly ENABLED. The loop further down still
                                        // visits that first item as a signal, unless it is NONE or
                                        // named {CROSSLEVEL}.
                                        boolean enabled = listElement.split(":")[1].split(";")[0].split("=")[1].equals("ENABLED");
                                        // Header fields map to Cross arguments by position. Fields
                                        // 1 to 3 are plain strings. Fields 4, 5 and 6 become true
                                        // only for SIMULATED, MARKETOPEN and MANUALENABLED. Fields
                                        // 7 to 9 are not read. Fields 10 to 12 and 16 to 28 are
                                        // Doubles and fields 13 to 15 are Integers, each null when
                                        // empty; for example, an empty field 13 becomes null and
                                        // "12" becomes 12. Fields 29 to 33 default to 0 when
                                        // empty. Field 34 is true only for "1". Any missing index
                                        // throws into the catch below.
                                        Cross newCross = new Cross(
                                                listElement.split(":")[0].split("_")[0],
                                                listElement.split(":")[0].split("_")[1],
                                                enabled,
                                                listElement.split(":")[0].split("_")[2],
                                                listElement.split(":")[0].split("_")[3],
                                                listElement.split(":")[0].split("_")[4].equals("SIMULATED"),
                                                listElement.split(":")[0].split("_")[5].equals("MARKETOPEN"),
                                                listElement.split(":")[0].split("_")[6].equals("MANUALENABLED"),
                                                listElement.split(":")[0].split("_")[10].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[10]),
                                                listElement.split(":")[0].split("_")[11].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[11]),
                                                listElement.split(":")[0].split("_")[12].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[12]),
                                                listElement.split(":")[0].split("_")[13].equals("") ? null : Integer.parseInt(listElement.split(":")[0].split("_")[13]),
                                                listElement.split(":")[0].split("_")[14].equals("") ? null : Integer.parseInt(listElement.split(":")[0].split("_")[14]),
                                                listElement.split(":")[0].split("_")[15].equals("") ? null : Integer.parseInt(listElement.split(":")[0].split("_")[15]),
                                                listElement.split(":")[0].split("_")[16].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[16]),
                                                listElement.split(":")[0].split("_")[17].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[17]),
                                                listElement.split(":")[0].split("_")[18].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[18]),
                                                listElement.split(":")[0].split("_")[19].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[19]),
                                                listElement.split(":")[0].split("_")[20].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[20]),
                                                listElement.split(":")[0].split("_")[21].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[21]),
                                                listElement.split(":")[0].split("_")[22].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[22]),
                                                listElement.split(":")[0].split("_")[23].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[23]),
                                                listElement.split(":")[0].split("_")[24].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[24]),
                                                listElement.split(":")[0].split("_")[25].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[25]),
                                                listElement.split(":")[0].split("_")[26].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[26]),
                                                listElement.split(":")[0].split("_")[27].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[27]),
                                                listElement.split(":")[0].split("_")[28].equals("") ? null : Double.parseDouble(listElement.split(":")[0].split("_")[28]),
                                                listElement.split(":")[0].split("_")[29].equals("") ? 0 : Integer.parseInt(listElement.split(":")[0].split("_")[29]),
                                                listElement.split(":")[0].split("_")[30].equals("") ? 0 : Integer.parseInt(listElement.split(":")[0].split("_")[30]),
                                                listElement.split(":")[0].split("_")[31].equals("") ? 0 : Integer.parseInt(listElement.split(":")[0].split("_")[31]),
                                                listElement.split(":")[0].split("_")[32].equals("") ? 0 : Integer.parseInt(listElement.split(":")[0].split("_")[32]),
                                                listElement.split(":")[0].split("_")[33].equals("") ? 0 : Integer.parseInt(listElement.split(":")[0].split("_")[33]),
                                                listElement.split(":")[0].split("_")[34].equals("1")
                                        );
                                        // String.split drops trailing empty strings, so an empty
                                        // field 35 at the end of the header gives a length of 35,
                                        // and the macro block is skipped. Macros are parsed only
                                        // when field 35 has content.
                                        if (listElement.split(":")[0].split("_").length > 35) {
                                            Arrays.stream(listElement.split(":")[0].split("_")[35].split("\u00b0")).collect(Collectors.toList()).forEach(elementMacro -> {
                                                                                        Integer Id = Integer.parseInt(elementMacro.split("\\|")[0]);
                                                                                        String Event = elementMacro.split("\\|")[1];
                                                                                        String EventDetail = elementMacro.split("\\|")[2];
                                                                                        // The event time is cut from the detail text:
                                                                                        // characters 8 to 9, a colon, then characters 10 to
                                                                                        // 11. For example, "abcdefgh0930xyz" gives "09:30".
                                                                                        // Detail text shorter than 12 characters throws
                                                                                        // StringIndexOutOfBoundsException, which the outer
                                                                                        // catch handles.
                                                                                        String EventTime = EventDetail.substring(8, 10) + ":" + EventDetail.substring(10, 12);
                                                                                        Integer Impact = Integer.parseInt(elementMacro.split("\\|")[3]);
                                                                                        Integer Sentiment = Integer.parseInt(elementMacro.split("\\|")[4]);

                                                                                        Macro m = new Macro(Id, Event, EventDetail, EventTime, Impact, Sentiment);
                                                                                        newCross.Macros.add(m);
                                                                                    }
                                            );
                                        }
                                        // Each semicolon-separated item after the colon is a
                                        // signal written as NAME=VALUES. A literal NONE item means
                                        // no signal and is passed over.
                                        for (String signal : listElement.split(":")[1].split(";")) {
                                            if (signal.equals("NONE")) {continue;}

                                            if (signal.split("=")[0].equals("{CROSSLEVEL}")) {continue;} // per ora non lo gestisco

                                            // The value after "=" holds seven fields split on a
                                            // dollar sign, which is escaped because $ is a regex
                                            // end anchor. Fields 0 and 1 are true for ENABLED, 2
                                            // and 3 for SIMULATED, 4 and 5 for ONLYNOTIFICATION,
                                            // and 6 for ISINTERNAL, and any other text reads
                                            // false. For example, ENABLED$X$X$SIMULATED$X$X$X
                                            // gives true, false, false, true, false, false, false.
                                            Signal s = new Signal(
                                                    newCross.Symbol,
                                                    signal.split("=")[0],
                                                    signal.split("=")[1].split("\\$")[0].equals("ENABLED"),
                                                    signal.split("=")[1].split("\\$")[1].equals("ENABLED"),
                                                    signal.split("=")[1].split("\\$")[2].equals("SIMULATED"),
                                                    signal.split("=")[1].split("\\$")[3].equals("SIMULATED"),
                                                    signal.split("=")[1].split("\\$")[4].equals("ONLYNOTIFICATION"),
                                                    signal.split("=")[1].split("\\$")[5].equals("ONLYNOTIFICATION"),
                                                    signal.split("=")[1].split("\\$")[6].equals("ISINTERNAL")
                                            );
                                            newCross.Signals.add(s);
                                        }
                                        // The cross is added only after its macros and signals are
                                        // attached, so it never appears in the list half built.
                                        cl.add(newCross);
                                    }
                                } else {
                                    // A TIMERANGES entry holds semicolon-separated ranges, each
                                    // written as id_symbol_startUtc_endUtc. Its ranges replace the
                                    // app-wide list rather than being attached here, because
                                    // attaching to crosses happens after the loop.
                                    String[] tradingTimeRangeInfo = listElement.split(":")[1].split(";");
                                    List<TradingTimeRange> tradingTimeRangeList = new ArrayList<>();
                                    for (String ttrInfo : tradingTimeRangeInfo) {
                                        // For a range such as "7_SYM_s_e", the fields are id 7,
                                        // symbol SYM, start s and end e. With "7__s_e" the symbol
                                        // field is empty and becomes null.
                                        String[] ttr = ttrInfo.split("_");
                                        Integer Id = Integer.parseInt(ttr[0]);
                                        // A null symbol marks a range that belongs to the account
                                        // as a whole. The attach step after the loop skips such
                                        // ranges, so they are never put on any cross.
                                        String Symbol = ttr[1].equals("") ? null : ttr[1];
                                        String Start_UTC = ttr[2];
                                        String End_UTC = ttr[3];
                                        // Each range keeps both its UTC strings and local-time
                                        // strings, which
                                        // DateUtils.GetLocalTimeStringFromUtcTimeString converts
                                        // from UTC.
                                        String Start_Local = DateUtils.GetLocalTimeStringFromUtcTimeString(Start_UTC);
                                        String End_Local = DateUtils.GetLocalTimeStringFromUtcTimeString(End_UTC);

                                        TradingTimeRange tv = new TradingTimeRange(Id, Start_Local, End_Local, Start_UTC, End_UTC, Symbol);
                                        tradingTimeRangeList.add(tv);
                                    }
                                    // The shared static list is emptied and refilled in place
                                    // instead of being replaced, so any code holding a reference
                                    // to MainActivity.TradingAccountTimeRanges sees the new
                                    // ranges. If the response held two TIMERANGES entries, the
                                    // later one would win.
                                    MainActivity.TradingAccountTimeRanges.clear();
                                    MainActivity.TradingAccountTimeRanges.addAll(tradingTimeRangeList.stream().collect(Collectors.toList()));
                                }
                            });

                            // Only ranges that carry a symbol are attached to crosses. This runs
                            // after the loop, so it sees the ranges from a TIMERANGES entry
                            // wherever that entry appeared in the response. When the response has
                            // no TIMERANGES entry, the ranges already held in
                            // MainActivity.TradingAccountTimeRanges are attached. A range whose
                            // symbol was dropped by the account-symbol filter is skipped.
                            MainActivity.TradingAccountTimeRanges.stream().filter(x -> x.Symbol != null).forEach(ttr -> {
                                // Only the first cross with a matching symbol gets the range. The
                                // TradingTimeRange object is the same one held in
                                // MainActivity.TradingAccountTimeRanges, not a copy.
                                cl.stream().filter(y -> y.Symbol.equals(ttr.Symbol)).findFirst().ifPresent(c -> c.TradingTimeRanges.add(ttr));
                            });

                            // Marks each cross whose details panel was open, so a reload does not
                            // collapse panels the user had expanded. Each listed symbol is looked
                            // up with get(), so a symbol with no cross in the new list throws into
                            // the catch below.
                            CrossAutomaticSignalsDetailsOpened.forEach(symbol -> {
                                Cross c = cl.stream().filter(x -> x.Symbol.equals(symbol)).findFirst().get();
                                c.DetailsVisible = true;
                            });

                            // Restores open time-range panels in the same way and with the same
                            // lookup, using TimeRangesVisible.
                            CrossTimeRangesDetailsOpened.forEach(symbol -> {
                                Cross c = cl.stream().filter(x -> x.Symbol.equals(symbol)).findFirst().get();
                                c.TimeRangesVisible = true;
                            });

                            // The full response carries no trend series, so a cross that comes in
                            // without one takes the series of the cross with the same symbol in
                            // the previous list. This keeps charts filled between a reload and the
                            // next trend fetch.
                            cl.forEach(cross -> {
                                if (cross.AverageRRRTrend == null || cross.CumulativeProfitTrend == null) {
                                    Optional<Cross> previousCross = Optional.empty();
                                    // The lookup sits in its own try, so a null previous list (for
                                    // example, after DestroyCrossSocket) only skips the carry-over
                                    // instead of failing the whole parse.
                                    try {previousCross = Crosses.getValue().stream().filter(x -> x.Symbol.equals(cross.Symbol)).findFirst();} catch (Exception ignored) {}
                                    if (previousCross.isPresent()){
                                        if (cross.AverageRRRTrend == null) {cross.AverageRRRTrend = previousCross.get().AverageRRRTrend;}
                                        if (cross.CumulativeProfitTrend == null) {cross.CumulativeProfitTrend = previousCross.get().CumulativeProfitTrend;}
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Any parse exception ends up here, whether it is a bad number, a
                            // missing field index or a failed get(). The new list is thrown away
                            // and the previous one stays published.
                            String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            String webServiceError = e.getMessage();
                            String additionalInfo = null;
                            // The raw response body is added to the log entry so the malformed
                            // text can be inspected together with the stack trace.
                            try { additionalInfo = "{ \"responseBody\": \"" + stringResponse + "\" }"; } catch (Exception ex) {}
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, additionalInfo, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            // A parse failure counts as a response error. It is retried in the
                            // foreground with retryErrorNumber increased and retryCount counted
                            // down, exactly like an invalid response.
                            if (MainActivity.AppIsForegroundRunning) {HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCross(authorization, tradingAccountSymbols, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (retryErrorNumber == null ? 0 : retryErrorNumber) + 1), 2000L);}
                            // Returning here skips both the posting of the list and
                            // MainActivity.SetNetworkOk, so a response that failed to parse does
                            // not mark the network healthy.
                            return;
                        }

                        // postValue works from any thread, and the HTTP callback may not run on
                        // the main thread. If several values are posted before the main thread
                        // runs, observers get only the last one.
                        try {Crosses.postValue(cl);} catch (Exception ignored) {}
                    }

                    // Runs only after a successful parse and posting. It tells MainActivity that
                    // the network call worked, and the check below logs a success-after-retry
                    // message from the second counted retry on.
                    MainActivity.SetNetworkOk();
                    // Uses the same count as the failure path. With RetryCount N, a success on a
                    // call made with N-1 or less gives a retryNumber above 0, so the message is
                    // logged.
                    int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                    if (retryNumber > 0) {
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountSymbolsSignalsWithMacroInfo", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
            }, (15000));
        } else {
            // With no selected account there is nothing to request. The current value is posted
            // again so observers still get a callback.
            try {Crosses.postValue(Crosses.getValue());} catch (Exception ignored) {}
        }
    }

    /**
     * Replaces the time ranges on every cross from the given list, for example after the ranges
     * have been edited elsewhere. Ranges with a null symbol are ignored. Each remaining range must
     * name a cross in the current list, or get() throws NoSuchElementException out of the method;
     * the lock is still released, but the list is left with its ranges cleared.
     */
    public void SetCrossesTradingTimeRanges(List<TradingTimeRange> tradingTimeRanges) {
        synchronized (setCrossesSyncLock) {
            // Every cross is cleared first, so a cross that no longer has any range ends up with
            // an empty list instead of keeping its old ranges.
            Crosses.getValue().forEach(x -> x.TradingTimeRanges.clear());
            tradingTimeRanges.stream().filter(x -> x.Symbol != null).forEach(x -> {
                Cross c = Crosses.getValue().stream().filter(y -> y.Symbol.equals(x.Symbol)).findFirst().get();
                c.TradingTimeRanges.add(x);
            });
            // The same list reference is posted again, because only the Cross objects inside it
            // changed.
            try {Crosses.postValue(Crosses.getValue());} catch (Exception ignored) {}
        }
    }

    /**
     * Appends one range to the named cross and publishes. The cross must exist, or get() throws
     * NoSuchElementException. No duplicate check is made, so adding the same range twice attaches
     * it twice.
     */
    public void AddTradingTimeRangeToCross(String crossSymbol, TradingTimeRange tradingTimeRange) {
        synchronized (setCrossesSyncLock) {
            Cross c = Crosses.getValue().stream().filter(x -> x.Symbol.equals(crossSymbol)).findFirst().get();
            c.TradingTimeRanges.add(tradingTimeRange);
            try {Crosses.postValue(Crosses.getValue());} catch (Exception ignored) {}
        }
    }

    /**
     * Fetches the average-RRR and cumulative-profit series for one cross and positionType. It then
     * stores them on the cross and clears TrendRequestInProgress. This six-argument overload calls
     * GetTradingAccountCrossTrend. The four-argument SetCrossTrend further down calls a different
     * endpoint and changes the trading trend instead.
     */
    public void SetCrossTrend(String symbol, String positionType, String fromDateTimeUTC, String toDateTimeUTC, Integer retryCount, Integer retryErrorNumber) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryErrorNumber)) {return;}

        RequestParams params = new RequestParams();
        // Takes the first selected account with get(), which throws NoSuchElementException before
        // any request goes out if no account is selected.
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
        params.put("brokerName", tradingAccount.BrokerName);
        params.put("accountNumber", tradingAccount.AccountNumber);
        params.put("onlyRealPositions", "0");
        params.put("symbol", symbol);
        params.put("positionType", positionType);
        params.put("filterSymbolSignals", "1");
        // A null date bound is sent as an empty string rather than left out, so the request always
        // carries both date parameters.
        params.put("fromDateTimeUTC", fromDateTimeUTC == null ? "" : fromDateTimeUTC);
        params.put("toDateTimeUTC", toDateTimeUTC == null ? "" : toDateTimeUTC);

        HttpUtils.post("GetTradingAccountCrossTrend", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable exception) {
                // When the unauthorized check returns true, it handles the response, and no retry
                // or flag reset happens here.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {return;}

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossTrend(symbol, positionType, fromDateTimeUTC, toDateTimeUTC, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber), 2000L);
                    int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                    if (retryNumber == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                        String webServiceError = "GetTradingAccountCrossTrend" + " - " + exception.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // Only the background failure path resets TrendRequestInProgress on the cross.
                    // In the foreground the request keeps retrying, and the flag stays set while
                    // it does.
                    Crosses.getValue().stream().filter(p -> p.Symbol.equals(symbol)).findFirst().get().TrendRequestInProgress = false;
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                    String webServiceError = "GetTradingAccountCrossTrend" + " - " + exception.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringResponse) {
                if (!HttpUtils.IsValidResponse(stringResponse.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // An invalid response is retried with retryErrorNumber increased,
                        // following the same pattern as SetCross.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossTrend(symbol, positionType, fromDateTimeUTC, toDateTimeUTC, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber + 1), 2000L);
                        if (retryErrorNumber == null || retryErrorNumber == 0) {LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));}
                    }
                    return;
                }

                // The response is parsed and stored under setCrossesSyncLock, so the list cannot
                // be replaced by SetCross between the lookup and the assignment.
                synchronized (setCrossesSyncLock) {
                    try {
                        List<Double> averageRRR = new ArrayList<>();
                        List<Double> cumulativeProfit = new ArrayList<>();
                        // An empty response leaves both series empty, so the cross's trends are
                        // cleared rather than kept.
                        if (!stringResponse.toString().equals("")) {
                            // Points are separated by underscores, and each point is written as
                            // "rrr;profit", where an empty side becomes null. For example,
                            // "1.5;20_;35" gives AverageRRRTrend [1.5, null] and
                            // CumulativeProfitTrend [20.0, 35.0], and the two lists stay the same
                            // length.
                            Arrays.stream(stringResponse.toString().split("_")).collect(Collectors.toList()).forEach(entry -> {
                                averageRRR.add(entry.split(";")[0].equals("") ? null : Double.parseDouble(entry.split(";")[0]));
                                cumulativeProfit.add(entry.split(";")[1].equals("") ? null : Double.parseDouble(entry.split(";")[1]));
                            });
                        }
                        // The cross is looked up again for each assignment, and each lookup uses
                        // get(). If SetCross has meanwhile published a list without this symbol,
                        // the exception goes to the catch and is retried as a response error.
                        Crosses.getValue().stream().filter(p -> p.Symbol.equals(symbol)).findFirst().get().AverageRRRTrend = averageRRR;
                        Crosses.getValue().stream().filter(p -> p.Symbol.equals(symbol)).findFirst().get().CumulativeProfitTrend = cumulativeProfit;
                        // Set before the posting, so an observer that runs when the value is
                        // dispatched sees that this change came from the trend fetch.
                        CrossesChangeFromExternalSource = true;
                        try {Crosses.postValue(Crosses.getValue());} catch (Exception ignored) {}
                        // The in-progress flag is cleared only on this success path, after the
                        // series are stored and the list has been posted.
                        Crosses.getValue().stream().filter(p -> p.Symbol.equals(symbol)).findFirst().get().TrendRequestInProgress = false;
                    } catch (Exception e) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String webServiceError = e.getMessage();
                        String additionalInfo = null;
                        try { additionalInfo = "{ \"responseBody\": \"" + stringResponse + "\" }";  } catch (Exception ex) {}
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, additionalInfo, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        // A parse or lookup failure is logged with the body and retried in the
                        // foreground, counted as a response error.
                        if (MainActivity.AppIsForegroundRunning) {HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossTrend(symbol, positionType, fromDateTimeUTC, toDateTimeUTC, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber + 1), 2000L);}
                        return;
                    }
                }

                MainActivity.SetNetworkOk();
                int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                if (retryNumber > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountCrossTrend", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, (15000));
    }

    /**
     * Turns a cross on or off on the server. It updates IsEnabled from the server's reply rather
     * than from the requested value.
     */
    public void SetCrossEnabled(String symbol, boolean enable, Integer retryCount, Integer retryErrorNumber) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryErrorNumber)) {return;}

        RequestParams params = new RequestParams();
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
        params.put("brokerName", tradingAccount.BrokerName);
        params.put("accountNumber", tradingAccount.AccountNumber);
        params.put("symbol", symbol);
        // The flag is sent as 1 or 0.
        params.put("isEnabled", enable ? 1 : 0);

        HttpUtils.post("SetTradingAccountSymbol", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable exception) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {return;}

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossEnabled(symbol, enable, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber), 2000L);
                    int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                    if (retryNumber == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                        String webServiceError = "SetTradingAccountSymbol" + " - " + exception.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                    String webServiceError = "SetTradingAccountSymbol" + " - " + exception.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringResponse) {
                if (!HttpUtils.IsValidResponse(stringResponse.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossEnabled(symbol, enable, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber + 1), 2000L);
                        if (retryErrorNumber == null || retryErrorNumber == 0) {LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));}
                    }
                    return;
                }

                synchronized (setCrossesSyncLock) {
                    try {
                        // The cross is looked up by symbol. If it has gone, nothing is changed,
                        // but the list is still posted and the network is still marked ok.
                        Optional<Cross> c = Crosses.getValue().stream().filter(x -> x.Symbol.equals(symbol)).findFirst();
                        // Only the exact replies ENABLED and NOT ENABLED change the local flag.
                        // Any other valid reply leaves IsEnabled as it was.
                        if (stringResponse.equals("ENABLED") && c.isPresent()) {c.get().IsEnabled = true;}
                        if (stringResponse.equals("NOT ENABLED") && c.isPresent()) {c.get().IsEnabled = false;}
                    } catch (Exception e) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String webServiceError = e.getMessage();
                        String additionalInfo = null;
                        try { additionalInfo = "{ \"responseBody\": \"" + stringResponse + "\" }";  } catch (Exception ex) {}
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, additionalInfo, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        if (MainActivity.AppIsForegroundRunning) {HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossEnabled(symbol, enable, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber + 1), 2000L);}
                        return;
                    }
                    // The list is posted even when nothing changed, so observers re-render and
                    // drop any optimistic toggle state they showed.
                    try {Crosses.postValue(Crosses.getValue());} catch (Exception ignored) {}
                }

                MainActivity.SetNetworkOk();
                int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                if (retryNumber > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetTradingAccountSymbol", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, (15000));
    }

    /**
     * Switches a cross between simulated and real on the server. It then replaces the cross's
     * summary statistics and trend series with the figures the reply carries.
     */
    public void SetTradingAccountSymbolSimulation(String symbol, String trend, boolean isSymbolSimulated, Integer retryCount, Integer retryErrorNumber) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryErrorNumber)) {return;}

        RequestParams params = new RequestParams();
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
        params.put("brokerName", tradingAccount.BrokerName);
        params.put("accountNumber", tradingAccount.AccountNumber);
        params.put("symbol", symbol);
        params.put("trend", trend);
        // This endpoint takes the text SIMULATED or REAL, while SetCrossSignalEnabled sends 1 or 0
        // for its simulated flag.
        params.put("isSimulated", isSymbolSimulated ? "SIMULATED" : "REAL");

        HttpUtils.post("SetTradingAccountSymbolSimulation", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable exception) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {return;}

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetTradingAccountSymbolSimulation(symbol, trend, isSymbolSimulated, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber), 2000L);
                    int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                    if (retryNumber == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                        String webServiceError = "SetTradingAccountSymbolSimulation" + " - " + exception.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                    String webServiceError = "SetTradingAccountSymbolSimulation" + " - " + exception.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringResponse) {
                if (!HttpUtils.IsValidResponse(stringResponse.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetTradingAccountSymbolSimulation(symbol, trend, isSymbolSimulated, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber + 1), 2000L);
                        if (retryErrorNumber == null || retryErrorNumber == 0) {LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));}
                    }
                    return;
                }

                synchronized (setCrossesSyncLock) {
                    try {
                        // When no cross matches, the reply is ignored. The list is still posted
                        // and the network is marked ok.
                        Optional<Cross> c = Crosses.getValue().stream().filter(x -> x.Symbol.equals(symbol)).findFirst();
                        if (c.isPresent()) {
                            // The reply is a semicolon-separated list of fields. Fields 0 to 2 are
                            // not read by this parser, and fields 3 to 29 are read by position
                            // below.
                            String[] response = stringResponse.toString().split(";");
                            // All summary figures are reset to null before parsing, so a shorter
                            // reply leaves them blank instead of stale. CurrentDayPositionCount,
                            // OpenPositionCount, IsSimulated and ToBeUpdated are not in this
                            // reset, so they keep their old values when their fields are missing.
                            c.get().SuggestedStopLossGapPip = null;
                            c.get().SuggestedTakeProfitGapPip = null;
                            c.get().SuggestedMinProfitGapPip = null;
                            c.get().AverageElapsedLossSeconds = null;
                            c.get().AverageElapsedProfitSeconds = null;
                            c.get().AverageElapsedTotSeconds = null;
                            c.get().AverageDrawDownPip = null;
                            c.get().AverageDrawDownEur = null;
                            c.get().MaxDrawDownPip = null;
                            c.get().MaxDrawDownEur = null;
                            c.get().AverageProfitPip = null;
                            c.get().AverageProfitEur = null;
                            c.get().MaxProfitPip = null;
                            c.get().MaxProfitEur = null;
                            c.get().PositionCount = null;
                            c.get().PositionLoss = null;
                            c.get().PositionProfit = null;
                            c.get().TotalProfit = null;
                            c.get().AverageSize = null;
                            c.get().AverageRRR = null;
                            c.get().WinRate = null;
                            c.get().CurrentDayProfit = null;
                            // The existing trend lists are cleared in place rather than replaced,
                            // so any holder of those list objects sees them empty. If field 29 is
                            // present, new lists replace them at the end.
                            if (c.get().AverageRRRTrend == null) {c.get().AverageRRRTrend = new ArrayList<>();} else {c.get().AverageRRRTrend.clear();}
                            if (c.get().CumulativeProfitTrend == null) {c.get().CumulativeProfitTrend = new ArrayList<>();} else {c.get().CumulativeProfitTrend.clear();}
                            // Each field is guarded by a length check, because split drops
                            // trailing empty strings. A trailing empty field therefore simply is
                            // not there, and it is treated like an empty one. For example,
                            // "a;b;c;1.2;;" splits into four elements, so only
                            // SuggestedStopLossGapPip is set, to 1.2.
                            if (response.length > 3 && !response[3].equals("")) {c.get().SuggestedStopLossGapPip = Double.parseDouble(response[3]);}
                            if (response.length > 4 && !response[4].equals("")) {c.get().SuggestedTakeProfitGapPip = Double.parseDouble(response[4]);}
                            if (response.length > 5 && !response[5].equals("")) {c.get().SuggestedMinProfitGapPip = Double.parseDouble(response[5]);}
                            if (response.length > 6 && !response[6].equals("")) {c.get().AverageRRR = Double.parseDouble(response[6]);}
                            if (response.length > 7 && !response[7].equals("")) {c.get().AverageElapsedProfitSeconds = Integer.parseInt(response[7]);}
                            if (response.length > 8 && !response[8].equals("")) {c.get().AverageElapsedLossSeconds = Integer.parseInt(response[8]);}
                            if (response.length > 9 && !response[9].equals("")) {c.get().AverageElapsedTotSeconds = Integer.parseInt(response[9]);}
                            if (response.length > 10 && !response[10].equals("")) {c.get().AverageDrawDownPip = Double.parseDouble(response[10]);}
                            if (response.length > 11 && !response[11].equals("")) {c.get().AverageDrawDownEur = Double.parseDouble(response[11]);}
                            if (response.length > 12 && !response[12].equals("")) {c.get().MaxDrawDownPip = Double.parseDouble(response[12]);}
                            if (response.length > 13 && !response[13].equals("")) {c.get().MaxDrawDownEur = Double.parseDouble(response[13]);}
                            if (response.length > 14 && !response[14].equals("")) {c.get().AverageProfitPip = Double.parseDouble(response[14]);}
                            if (response.length > 15 && !response[15].equals("")) {c.get().AverageProfitEur = Double.parseDouble(response[15]);}
                            if (response.length > 16 && !response[16].equals("")) {c.get().MaxProfitPip = Double.parseDouble(response[16]);}
                            if (response.length > 17 && !response[17].equals("")) {c.get().MaxProfitEur = Double.parseDouble(response[17]);}
                            if (response.length > 18 && !response[18].equals("")) {c.get().AverageSize = Double.parseDouble(response[18]);}
                            if (response.length > 19 && !response[19].equals("")) {c.get().TotalProfit = Double.parseDouble(response[19]);}
                            if (response.length > 20 && !response[20].equals("")) {c.get().WinRate = Double.parseDouble(response[20]);}
                            if (response.length > 21 && !response[21].equals("")) {c.get().CurrentDayProfit = Double.parseDouble(response[21]);}
                            // Fields 22 and 23 fill the current-day and open position counts.
                            // These counts were not reset above, so they update only when a value
                            // is present.
                            if (response.length > 22 && !response[22].equals("")) {c.get().CurrentDayPositionCount = Integer.parseInt(response[22]);}
                            if (response.length > 23 && !response[23].equals("")) {c.get().OpenPositionCount = Integer.parseInt(response[23]);}
                            if (response.length > 24 && !response[24].equals("")) {c.get().PositionCount = Integer.parseInt(response[24]);}
                            if (response.length > 25 && !response[25].equals("")) {c.get().PositionLoss = Integer.parseInt(response[25]);}
                            if (response.length > 26 && !response[26].equals("")) {c.get().PositionProfit = Integer.parseInt(response[26]);}
                            // IsSimulated is overwritten only when field 27 exists, and it is true
                            // only for SIMULATED. If the reply stops earlier, the old value stays.
                            if (response.length > 27) {c.get().IsSimulated = response[27].equals("SIMULATED");}
                            // ToBeUpdated is true only when field 28 is exactly "1". The pub/sub
                            // handler checks this flag on crosses.
                            if (response.length > 28) {c.get().ToBeUpdated = response[28].equals("1");}
                            // Field 29 holds the trend series as underscore-separated points
                            // written as "rrr:profit". The separator inside a point is a colon
                            // here, not the semicolon used by GetTradingAccountCrossTrend. For
                            // example, "1.2:10_:15" gives [1.2, null] and [10.0, 15.0].
                            if (response.length > 29) {
                                List<Double> averageRRR = new ArrayList<>();
                                List<Double> cumulativeProfit = new ArrayList<>();
                                Arrays.stream(response[29].split("_")).collect(Collectors.toList()).forEach(trendElement -> {
                                    averageRRR.add(trendElement.split(":")[0].equals("") ? null : Double.parseDouble(trendElement.split(":")[0]));
                                    cumulativeProfit.add(trendElement.split(":")[1].equals("") ? null : Double.parseDouble(trendElement.split(":")[1]));
                                });
                                c.get().AverageRRRTrend = averageRRR;
                                c.get().CumulativeProfitTrend = cumulativeProfit;
                            }

                        }
                    } catch (Exception e) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String webServiceError = e.getMessage();
                        String additionalInfo = null;
                        try { additionalInfo = "{ \"responseBody\": \"" + stringResponse + "\" }";  } catch (Exception ex) {}
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, additionalInfo, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        if (MainActivity.AppIsForegroundRunning) {HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetTradingAccountSymbolSimulation(symbol, trend, isSymbolSimulated, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber + 1), 2000L);}
                        return;
                    }

                    // The same list reference is posted again after the cross has been changed in
                    // place.
                    try {Crosses.postValue(Crosses.getValue());} catch (Exception ignored) {}
                }

                MainActivity.SetNetworkOk();
                int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                if (retryNumber > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetTradingAccountSymbolSimulation", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, (15000));
    }

    /**
     * Turns manual signals for one cross and trend on or off on the server. It then refreshes the
     * cross's summary figures from the reply, using the same field layout as
     * SetTradingAccountSymbolSimulation.
     */
    public void SetCrossManualSignalEnabled(String symbol, String trend, boolean enable, Integer retryCount, Integer retryErrorNumber) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryErrorNumber)) {return;}

        RequestParams params = new RequestParams();
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
        params.put("brokerName", tradingAccount.BrokerName);
        params.put("accountNumber", tradingAccount.AccountNumber);
        params.put("symbol", symbol);
        params.put("trend", trend);
        params.put("isEnabled", enable ? 1 : 0);

        HttpUtils.post("SetTradingAccountManualSymbolSignal", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable exception) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {return;}

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossManualSignalEnabled(symbol, trend, enable, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber), 2000L);
                    int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                    if (retryNumber == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                        String webServiceError = "SetTradingAccountManualSymbolSignal" + " - " + exception.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                    String webServiceError = "SetTradingAccountManualSymbolSignal" + " - " + exception.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringResponse) {
                if (!HttpUtils.IsValidResponse(stringResponse.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossManualSignalEnabled(symbol, trend, enable, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber + 1), 2000L);
                        if (retryErrorNumber == null || retryErrorNumber == 0) {LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));}
                    }
                    return;
                }

                synchronized (setCrossesSyncLock) {
                    try {
                        Optional<Cross> c = Crosses.getValue().stream().filter(x -> x.Symbol.equals(symbol)).findFirst();
                        if (c.isPresent()) {
                            // The local flag is set from the requested value, not from the reply,
                            // and only when the cross is found.
                            c.get().IsEnabledManualSignal = enable;
                            // Fields 3 to 29 are parsed exactly as in
                            // SetTradingAccountSymbolSimulation, with the same reset to null first
                            // and the same length guards against dropped trailing fields.
                            String[] response = stringResponse.toString().split(";");
                            c.get().SuggestedStopLossGapPip = null;
                            c.get().SuggestedTakeProfitGapPip = null;
                            c.get().SuggestedMinProfitGapPip = null;
                            c.get().AverageElapsedLossSeconds = null;
                            c.get().AverageElapsedProfitSeconds = null;
                            c.get().AverageElapsedTotSeconds = null;
                            c.get().AverageDrawDownPip = null;
                            c.get().AverageDrawDownEur = null;
                            c.get().MaxDrawDownPip = null;
                            c.get().MaxDrawDownEur = null;
                            c.get().AverageProfitPip = null;
                            c.get().AverageProfitEur = null;
                            c.get().MaxProfitPip = null;
                            c.get().MaxProfitEur = null;
                            c.get().PositionCount = null;
                            c.get().PositionLoss = null;
                            c.get().PositionProfit = null;
                            c.get().TotalProfit = null;
                            c.get().AverageSize = null;
                            c.get().AverageRRR = null;
                            c.get().WinRate = null;
                            c.get().CurrentDayProfit = null;
                            if (c.get().AverageRRRTrend == null) {c.get().AverageRRRTrend = new ArrayList<>();} else {c.get().AverageRRRTrend.clear();}
                            if (c.get().CumulativeProfitTrend == null) {c.get().CumulativeProfitTrend = new ArrayList<>();} else {c.get().CumulativeProfitTrend.clear();}
                            if (response.length > 3 && !response[3].equals("")) {c.get().SuggestedStopLossGapPip = Double.parseDouble(response[3]);}
                            if (response.length > 4 && !response[4].equals("")) {c.get().SuggestedTakeProfitGapPip = Double.parseDouble(response[4]);}
                            if (response.length > 5 && !response[5].equals("")) {c.get().SuggestedMinProfitGapPip = Double.parseDouble(response[5]);}
                            if (response.length > 6 && !response[6].equals("")) {c.get().AverageRRR = Double.parseDouble(response[6]);}
                            if (response.length > 7 && !response[7].equals("")) {c.get().AverageElapsedProfitSeconds = Integer.parseInt(response[7]);}
                            if (response.length > 8 && !response[8].equals("")) {c.get().AverageElapsedLossSeconds = Integer.parseInt(response[8]);}
                            if (response.length > 9 && !response[9].equals("")) {c.get().AverageElapsedTotSeconds = Integer.parseInt(response[9]);}
                            if (response.length > 10 && !response[10].equals("")) {c.get().AverageDrawDownPip = Double.parseDouble(response[10]);}
                            if (response.length > 11 && !response[11].equals("")) {c.get().AverageDrawDownEur = Double.parseDouble(response[11]);}
                            if (response.length > 12 && !response[12].equals("")) {c.get().MaxDrawDownPip = Double.parseDouble(response[12]);}
                            if (response.length > 13 && !response[13].equals("")) {c.get().MaxDrawDownEur = Double.parseDouble(response[13]);}
                            if (response.length > 14 && !response[14].equals("")) {c.get().AverageProfitPip = Double.parseDouble(response[14]);}
                            if (response.length > 15 && !response[15].equals("")) {c.get().AverageProfitEur = Double.parseDouble(response[15]);}
                            if (response.length > 16 && !response[16].equals("")) {c.get().MaxProfitPip = Double.parseDouble(response[16]);}
                            if (response.length > 17 && !response[17].equals("")) {c.get().MaxProfitEur = Double.parseDouble(response[17]);}
                            if (response.length > 18 && !response[18].equals("")) {c.get().AverageSize = Double.parseDouble(response[18]);}
                            if (response.length > 19 && !response[19].equals("")) {c.get().TotalProfit = Double.parseDouble(response[19]);}
                            if (response.length > 20 && !response[20].equals("")) {c.get().WinRate = Double.parseDouble(response[20]);}
                            if (response.length > 21 && !response[21].equals("")) {c.get().CurrentDayProfit = Double.parseDouble(response[21]);}
                            if (response.length > 22 && !response[22].equals("")) {c.get().CurrentDayPositionCount = Integer.parseInt(response[22]);}
                            if (response.length > 23 && !response[23].equals("")) {c.get().OpenPositionCount = Integer.parseInt(response[23]);}
                            if (response.length > 24 && !response[24].equals("")) {c.get().PositionCount = Integer.parseInt(response[24]);}
                            if (response.length > 25 && !response[25].equals("")) {c.get().PositionLoss = Integer.parseInt(response[25]);}
                            if (response.length > 26 && !response[26].equals("")) {c.get().PositionProfit = Integer.parseInt(response[26]);}
                            if (response.length > 27) {c.get().IsSimulated = response[27].equals("SIMULATED");}
                            if (response.length > 28) {c.get().ToBeUpdated = response[28].equals("1");}
                            if (response.length > 29) {
                                List<Double> averageRRR = new ArrayList<>();
                                List<Double> cumulativeProfit = new ArrayList<>();
                                Arrays.stream(response[29].split("_")).collect(Collectors.toList()).forEach(trendElement -> {
                                    averageRRR.add(trendElement.split(":")[0].equals("") ? null : Double.parseDouble(trendElement.split(":")[0]));
                                    cumulativeProfit.add(trendElement.split(":")[1].equals("") ? null : Double.parseDouble(trendElement.split(":")[1]));
                                });
                                c.get().AverageRRRTrend = averageRRR;
                                c.get().CumulativeProfitTrend = cumulativeProfit;
                            }
                        }
                    } catch (Exception e) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String webServiceError = e.getMessage();
                        String additionalInfo = null;
                        try {additionalInfo = "{ \"responseBody\": \"" + stringResponse + "\" }";} catch (Exception ex) {}
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, additionalInfo, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        if (MainActivity.AppIsForegroundRunning) {HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossManualSignalEnabled(symbol, trend, enable, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber + 1), 2000L);}
                        return;
                    }
                    try {Crosses.postValue(Crosses.getValue());} catch (Exception ignored) {}
                }

                MainActivity.SetNetworkOk();
                int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                if (retryNumber > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetTradingAccountManualSymbolSignal", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, (15000));
    }

    /**
     * Changes one named signal of a cross on the server, including its enabled, simulated and
     * notification-only flags. It then refreshes the cross's summary figures from the reply.
     */
    public void SetCrossSignalEnabled(String symbol, String signal, String trend, boolean enable, boolean isSymbolSimulated, boolean isNotificationActive, Integer retryCount, Integer retryErrorNumber) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryErrorNumber)) {return;}

        RequestParams params = new RequestParams();
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
        params.put("brokerName", tradingAccount.BrokerName);
        params.put("accountNumber", tradingAccount.AccountNumber);
        params.put("symbol", symbol);
        params.put("signal", signal);
        params.put("trend", trend);
        params.put("isEnabled", enable ? 1 : 0);
        params.put("isSimulated", isSymbolSimulated ? 1 : 0);
        // All three boolean flags are sent as 1 or 0.
        params.put("onlyNotification", isNotificationActive ? 1: 0);

        HttpUtils.post("SetTradingAccountSymbolSignal", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable exception) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {return;}

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossSignalEnabled(symbol, signal, trend, enable, isSymbolSimulated, isNotificationActive, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber), 2000L);
                    int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                    if (retryNumber == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                        String webServiceError = "SetTradingAccountSymbolSignal" + " - " + exception.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                    String webServiceError = "SetTradingAccountSymbolSignal" + " - " + exception.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringResponse) {
                if (!HttpUtils.IsValidResponse(stringResponse.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossSignalEnabled(symbol, signal, trend, enable, isSymbolSimulated, isNotificationActive, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber + 1), 2000L);
                        if (retryErrorNumber == null || retryErrorNumber == 0) {LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));}
                    }
                    return;
                }

                synchronized (setCrossesSyncLock) {
                    try {
                        Optional<Cross> c = Crosses.getValue().stream().filter(x -> x.Symbol.equals(symbol)).findFirst();
                        if (c.isPresent()) {
                            // The first signal with that name is looked up once per flag, and all
                            // three lookups reach the same object. If no signal has that name,
                            // get() throws, and the catch below logs it and retries it as a
                            // response error.
                            c.get().Signals.stream().filter(s -> s.Signal.equals(signal)).findFirst().get().IsEnabled = enable;
                            c.get().Signals.stream().filter(s -> s.Signal.equals(signal)).findFirst().get().IsSimulated = isSymbolSimulated;
                            c.get().Signals.stream().filter(s -> s.Signal.equals(signal)).findFirst().get().OnlyNotification = isNotificationActive;
                            // After the signal flags, the reply is parsed with the same layout and
                            // reset rules as the other settings replies.
                            String[] response = stringResponse.toString().split(";");
                            c.get().SuggestedStopLossGapPip = null;
                            c.get().SuggestedTakeProfitGapPip = null;
                            c.get().SuggestedMinProfitGapPip = null;
                            c.get().AverageElapsedLossSeconds = null;
                            c.get().AverageElapsedProfitSeconds = null;
                            c.get().AverageElapsedTotSeconds = null;
                            c.get().AverageDrawDownPip = null;
                            c.get().AverageDrawDownEur = null;
                            c.get().MaxDrawDownPip = null;
                            c.get().MaxDrawDownEur = null;
                            c.get().AverageProfitPip = null;
                            c.get().AverageProfitEur = null;
                            c.get().MaxProfitPip = null;
                            c.get().MaxProfitEur = null;
                            c.get().PositionCount = null;
                            c.get().PositionLoss = null;
                            c.get().PositionProfit = null;
                            c.get().TotalProfit = null;
                            c.get().AverageSize = null;
                            c.get().AverageRRR = null;
                            c.get().WinRate = null;
                            c.get().CurrentDayProfit = null;
                            if (c.get().AverageRRRTrend == null) {c.get().AverageRRRTrend = new ArrayList<>();} else {c.get().AverageRRRTrend.clear();}
                            if (c.get().CumulativeProfitTrend == null) {c.get().CumulativeProfitTrend = new ArrayList<>();} else {c.get().CumulativeProfitTrend.clear();}
                            if (response.length > 3 && !response[3].equals("")) {c.get().SuggestedStopLossGapPip = Double.parseDouble(response[3]);}
                            if (response.length > 4 && !response[4].equals("")) {c.get().SuggestedTakeProfitGapPip = Double.parseDouble(response[4]);}
                            if (response.length > 5 && !response[5].equals("")) {c.get().SuggestedMinProfitGapPip = Double.parseDouble(response[5]);}
                            if (response.length > 6 && !response[6].equals("")) {c.get().AverageRRR = Double.parseDouble(response[6]);}
                            if (response.length > 7 && !response[7].equals("")) {c.get().AverageElapsedProfitSeconds = Integer.parseInt(response[7]);}
                            if (response.length > 8 && !response[8].equals("")) {c.get().AverageElapsedLossSeconds = Integer.parseInt(response[8]);}
                            if (response.length > 9 && !response[9].equals("")) {c.get().AverageElapsedTotSeconds = Integer.parseInt(response[9]);}
                            if (response.length > 10 && !response[10].equals("")) {c.get().AverageDrawDownPip = Double.parseDouble(response[10]);}
                            if (response.length > 11 && !response[11].equals("")) {c.get().AverageDrawDownEur = Double.parseDouble(response[11]);}
                            if (response.length > 12 && !response[12].equals("")) {c.get().MaxDrawDownPip = Double.parseDouble(response[12]);}
                            if (response.length > 13 && !response[13].equals("")) {c.get().MaxDrawDownEur = Double.parseDouble(response[13]);}
                            if (response.length > 14 && !response[14].equals("")) {c.get().AverageProfitPip = Double.parseDouble(response[14]);}
                            if (response.length > 15 && !response[15].equals("")) {c.get().AverageProfitEur = Double.parseDouble(response[15]);}
                            if (response.length > 16 && !response[16].equals("")) {c.get().MaxProfitPip = Double.parseDouble(response[16]);}
                            if (response.length > 17 && !response[17].equals("")) {c.get().MaxProfitEur = Double.parseDouble(response[17]);}
                            if (response.length > 18 && !response[18].equals("")) {c.get().AverageSize = Double.parseDouble(response[18]);}
                            if (response.length > 19 && !response[19].equals("")) {c.get().TotalProfit = Double.parseDouble(response[19]);}
                            if (response.length > 20 && !response[20].equals("")) {c.get().WinRate = Double.parseDouble(response[20]);}
                            if (response.length > 21 && !response[21].equals("")) {c.get().CurrentDayProfit = Double.parseDouble(response[21]);}
                            if (response.length > 22 && !response[22].equals("")) {c.get().CurrentDayPositionCount = Integer.parseInt(response[22]);}
                            if (response.length > 23 && !response[23].equals("")) {c.get().OpenPositionCount = Integer.parseInt(response[23]);}
                            if (response.length > 24 && !response[24].equals("")) {c.get().PositionCount = Integer.parseInt(response[24]);}
                            if (response.length > 25 && !response[25].equals("")) {c.get().PositionLoss = Integer.parseInt(response[25]);}
                            if (response.length > 26 && !response[26].equals("")) {c.get().PositionProfit = Integer.parseInt(response[26]);}
                            if (response.length > 27) {c.get().IsSimulated = response[27].equals("SIMULATED");}
                            if (response.length > 28) {c.get().ToBeUpdated = response[28].equals("1");}
                            if (response.length > 29) {
                                List<Double> averageRRR = new ArrayList<>();
                                List<Double> cumulativeProfit = new ArrayList<>();
                                Arrays.stream(response[29].split("_")).collect(Collectors.toList()).forEach(trendElement -> {
                                    averageRRR.add(trendElement.split(":")[0].equals("") ? null : Double.parseDouble(trendElement.split(":")[0]));
                                    cumulativeProfit.add(trendElement.split(":")[1].equals("") ? null : Double.parseDouble(trendElement.split(":")[1]));
                                });
                                c.get().AverageRRRTrend = averageRRR;
                                c.get().CumulativeProfitTrend = cumulativeProfit;
                            }
                        }
                    } catch (Exception e) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String webServiceError = e.getMessage();
                        String additionalInfo = null;
                        try {additionalInfo = "{ \"responseBody\": \"" + stringResponse + "\" }";} catch (Exception ex) {}
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, additionalInfo, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        if (MainActivity.AppIsForegroundRunning) {HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossSignalEnabled(symbol, signal, trend, enable, isSymbolSimulated, isNotificationActive, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber + 1), 2000L);}
                        return;
                    }
                    try {Crosses.postValue(Crosses.getValue());} catch (Exception ignored) {}
                }

                MainActivity.SetNetworkOk();
                int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                if (retryNumber > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetTradingAccountSymbolSignal", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, (15000));
    }

    /**
     * This four-argument overload changes the trend setting of a cross through
     * SetTradingAccountSymbolTrend. Do not confuse it with the six-argument SetCrossTrend above,
     * which fetches chart series.
     */
    public void SetCrossTrend(String symbol, String trend, Integer retryCount, Integer retryErrorNumber) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryErrorNumber)) {return;}

        RequestParams params = new RequestParams();
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
        params.put("brokerName", tradingAccount.BrokerName);
        params.put("accountNumber", tradingAccount.AccountNumber);
        params.put("symbol", symbol);
        params.put("trend", trend);

        HttpUtils.post("SetTradingAccountSymbolTrend", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable exception) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {return;}

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossTrend(symbol, trend, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber), 2000L);
                    int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                    if (retryNumber == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                        String webServiceError = "SetTradingAccountSymbolTrend" + " - " + exception.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exception);
                    String webServiceError = "SetTradingAccountSymbolTrend" + " - " + exception.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringResponse) {
                if (!HttpUtils.IsValidResponse(stringResponse.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossTrend(symbol, trend, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber + 1), 2000L);
                        if (retryErrorNumber == null || retryErrorNumber == 0) {LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));}
                    }
                    return;
                }

                synchronized (setCrossesSyncLock) {
                    try {
                        Optional<Cross> c = Crosses.getValue().stream().filter(x -> x.Symbol.equals(symbol)).findFirst();
                        if (c.isPresent()) {
                            // TradingAccountTrend is set to the requested trend before the reply
                            // is parsed, so it changes even when the reply carries no summary
                            // fields.
                            c.get().TradingAccountTrend = trend;
                            String[] response = stringResponse.toString().split(";");
                            c.get().SuggestedStopLossGapPip = null;
                            c.get().SuggestedTakeProfitGapPip = null;
                            c.get().SuggestedMinProfitGapPip = null;
                            c.get().AverageElapsedLossSeconds = null;
                            c.get().AverageElapsedProfitSeconds = null;
                            c.get().AverageElapsedTotSeconds = null;
                            c.get().AverageDrawDownPip = null;
                            c.get().AverageDrawDownEur = null;
                            c.get().MaxDrawDownPip = null;
                            c.get().MaxDrawDownEur = null;
                            c.get().AverageProfitPip = null;
                            c.get().AverageProfitEur = null;
                            c.get().MaxProfitPip = null;
                            c.get().MaxProfitEur = null;
                            c.get().PositionCount = null;
                            c.get().PositionLoss = null;
                            c.get().PositionProfit = null;
                            c.get().TotalProfit = null;
                            c.get().AverageSize = null;
                            c.get().AverageRRR = null;
                            c.get().WinRate = null;
                            c.get().CurrentDayProfit = null;
                            if (c.get().AverageRRRTrend == null) {c.get().AverageRRRTrend = new ArrayList<>();} else {c.get().AverageRRRTrend.clear();}
                            if (c.get().CumulativeProfitTrend == null) {c.get().CumulativeProfitTrend = new ArrayList<>();} else {c.get().CumulativeProfitTrend.clear();}
                            if (response.length > 3 && !response[3].equals("")) {c.get().SuggestedStopLossGapPip = Double.parseDouble(response[3]);}
                            if (response.length > 4 && !response[4].equals("")) {c.get().SuggestedTakeProfitGapPip = Double.parseDouble(response[4]);}
                            if (response.length > 5 && !response[5].equals("")) {c.get().SuggestedMinProfitGapPip = Double.parseDouble(response[5]);}
                            if (response.length > 6 && !response[6].equals("")) {c.get().AverageRRR = Double.parseDouble(response[6]);}
                            if (response.length > 7 && !response[7].equals("")) {c.get().AverageElapsedProfitSeconds = Integer.parseInt(response[7]);}
                            if (response.length > 8 && !response[8].equals("")) {c.get().AverageElapsedLossSeconds = Integer.parseInt(response[8]);}
                            if (response.length > 9 && !response[9].equals("")) {c.get().AverageElapsedTotSeconds = Integer.parseInt(response[9]);}
                            if (response.length > 10 && !response[10].equals("")) {c.get().AverageDrawDownPip = Double.parseDouble(response[10]);}
                            if (response.length > 11 && !response[11].equals("")) {c.get().AverageDrawDownEur = Double.parseDouble(response[11]);}
                            if (response.length > 12 && !response[12].equals("")) {c.get().MaxDrawDownPip = Double.parseDouble(response[12]);}
                            if (response.length > 13 && !response[13].equals("")) {c.get().MaxDrawDownEur = Double.parseDouble(response[13]);}
                            if (response.length > 14 && !response[14].equals("")) {c.get().AverageProfitPip = Double.parseDouble(response[14]);}
                            if (response.length > 15 && !response[15].equals("")) {c.get().AverageProfitEur = Double.parseDouble(response[15]);}
                            if (response.length > 16 && !response[16].equals("")) {c.get().MaxProfitPip = Double.parseDouble(response[16]);}
                            if (response.length > 17 && !response[17].equals("")) {c.get().MaxProfitEur = Double.parseDouble(response[17]);}
                            if (response.length > 18 && !response[18].equals("")) {c.get().AverageSize = Double.parseDouble(response[18]);}
                            if (response.length > 19 && !response[19].equals("")) {c.get().TotalProfit = Double.parseDouble(response[19]);}
                            if (response.length > 20 && !response[20].equals("")) {c.get().WinRate = Double.parseDouble(response[20]);}
                            if (response.length > 21 && !response[21].equals("")) {c.get().CurrentDayProfit = Double.parseDouble(response[21]);}
                            if (response.length > 22 && !response[22].equals("")) {c.get().CurrentDayPositionCount = Integer.parseInt(response[22]);}
                            if (response.length > 23 && !response[23].equals("")) {c.get().OpenPositionCount = Integer.parseInt(response[23]);}
                            if (response.length > 24 && !response[24].equals("")) {c.get().PositionCount = Integer.parseInt(response[24]);}
                            if (response.length > 25 && !response[25].equals("")) {c.get().PositionLoss = Integer.parseInt(response[25]);}
                            if (response.length > 26 && !response[26].equals("")) {c.get().PositionProfit = Integer.parseInt(response[26]);}
                            if (response.length > 27) {c.get().IsSimulated = response[27].equals("SIMULATED");}
                            if (response.length > 28) {c.get().ToBeUpdated = response[28].equals("1");}
                            if (response.length > 29) {
                                List<Double> averageRRR = new ArrayList<>();
                                List<Double> cumulativeProfit = new ArrayList<>();
                                Arrays.stream(response[29].split("_")).collect(Collectors.toList()).forEach(trendElement -> {
                                    averageRRR.add(trendElement.split(":")[0].equals("") ? null : Double.parseDouble(trendElement.split(":")[0]));
                                    cumulativeProfit.add(trendElement.split(":")[1].equals("") ? null : Double.parseDouble(trendElement.split(":")[1]));
                                });
                                c.get().AverageRRRTrend = averageRRR;
                                c.get().CumulativeProfitTrend = cumulativeProfit;
                            }
                        }
                    } catch (Exception e) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String webServiceError = e.getMessage();
                        String additionalInfo = null;
                        try {additionalInfo = "{ \"responseBody\": \"" + stringResponse + "\" }";} catch (Exception ex) {}
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, additionalInfo, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        if (MainActivity.AppIsForegroundRunning) {HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetCrossTrend(symbol, trend, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryErrorNumber + 1), 2000L);}
                        return;
                    }
                    try {Crosses.postValue(Crosses.getValue());} catch (Exception ignored) {}
                }

                MainActivity.SetNetworkOk();
                int retryNumber = HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount);
                if (retryNumber > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetTradingAccountSymbolTrend", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, (15000));
    }

    /**
     * Copies the simulated flag and trend from a graph header onto the matching cross, with no
     * request. This keeps the list in step with settings changed from the graph screen.
     */
    public void SetCrossSettings(GraphViewModel.GraphHeaderInfo crossSettings) {
        synchronized (setCrossesSyncLock) {
            // When no cross has that symbol, nothing is posted. Under the same lock the HTTP
            // callbacks use, the lookup and the change cannot be split by a reload.
            Optional<Cross> cross = Crosses.getValue().stream().filter(p -> p.Symbol.equals(crossSettings.Symbol)).findFirst();
            if (cross.isPresent()) {
                cross.get().IsSimulated = crossSettings.IsSimulated;
                cross.get().TradingAccountTrend = crossSettings.Trend;
                try {Crosses.postValue(Crosses.getValue());} catch (Exception ignored) {}
            }
        }
    }

    /**
     * Handles a pub/sub group message only while the view model is running and the connection
     * check passes. The check is made without a test message. Messages that arrive at other times
     * are dropped.
     */
    private void ManageWebPubSubClientGroupMessageEvent(GroupMessageEvent groupMessageReceivedEvent) throws ParseException, IOException {
        if (IsRunning && IsConnected(false)) {
            TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
            // The group name must start with UpdateCrossSummaryCompletedGroup_ followed by the
            // selected account's broker name and account number. Because this is a prefix match,
            // groups with extra text after that still match, and groups of other accounts do not.
            if (groupMessageReceivedEvent.getGroup().toString().startsWith("UpdateCrossSummaryCompletedGroup_" + tradingAccount.BrokerName + "_" + tradingAccount.AccountNumber)) {
                ManageUpdateCrossSummaryCompleted(groupMessageReceivedEvent.getData().toString());
            }
        }
    }

    /**
     * Signals completion by posting true to UpdateCrossSummaryCompleted on every matching group
     * message. The message text is passed in as the parameter.
     */
    private void ManageUpdateCrossSummaryCompleted(String tradingAccountSymbolToBeUpdated) {
        List<String> detailsOpened = new ArrayList<>();
        List<String> timeRangesOpened = new ArrayList<>();
        List<TradingTimeRange> tradingTimeRanges = new ArrayList<>();
        // Runs under its own lock, so two messages arriving together post one after the other. It
        // does not take setCrossesSyncLock.
        synchronized (ManageUpdateCrossSummaryCompletedSyncLock) {
            // The crosses are scanned only when at least one of them has ToBeUpdated set.
            if (Crosses.getValue().stream().filter(p -> p.ToBeUpdated).count() > 0) {
                Crosses.getValue().forEach(cross -> {
                    if (cross.DetailsVisible) {detailsOpened.add(cross.Symbol);}
                    if (cross.TimeRangesVisible) {timeRangesOpened.add(cross.Symbol);}
                    cross.TradingTimeRanges.forEach(tr -> {
                        tradingTimeRanges.add(tr);
                    });
                });
            }
            // Posted whatever the scan found, and wrapped in a try so that a null LiveData after
            // DestroyCrossSocket does not throw out of the handler.
            try{UpdateCrossSummaryCompleted.postValue(true);} catch (Exception ignored) {}
        }
    }

    /**
     * Entry point for group messages from the pub/sub manager. Every exception from the handler is
     * caught and logged with the message text, so a bad message does not reach the manager's
     * delivery thread, despite the checked exceptions declared here.
     */
    @Override
    public void onMessageReceived(GroupMessageEvent groupMessageReceivedEvent) throws ParseException, IOException {
        try {
            ManageWebPubSubClientGroupMessageEvent(groupMessageReceivedEvent);
        }catch (Exception e) {
            String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
            String webServiceError = e.getMessage();
            String additionalInfo = null;
            // The received data is put into its own JSON-like field of the log entry. It is built
            // inside a try, so a failure while building it still lets the error be logged without
            // the extra text.
            try {additionalInfo = "{ \"receivedMessage\": \"" + groupMessageReceivedEvent.getData().toString() + "\" }";} catch (Exception ex) {}
            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, webServiceError, additionalInfo, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
        }
    }

    /**
     * Only the base cleanup runs. The pub/sub listener is removed by DestroyCrossSocket, not here.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
