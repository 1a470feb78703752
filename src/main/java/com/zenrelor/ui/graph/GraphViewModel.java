/*
 * Listens to Web PubSub group messages, loads candle history by sending a COPYRATES command and
 * reassembling the Base64 batch replies, and decorates the candles with supports, resistances,
 * calendar events, POC values, patterns, automated signals and alerts fetched over HTTP.
 * ExecuteRatesRequest sets the static RatesRequestInProgress and starts a loop that polls, every
 * 50 ms, a queue that onMessageReceived fills. When every batch has arrived, the candles are
 * merged, EMAs are computed and that field is cleared. While it is set, the history requests and
 * tick updates return early. History results replace TradeGraphCandlesToNotify and expose the same
 * list, minus GetMaxEmaPeriod()+1 warm-up candles, as CurrentTradeGraph.TradeGraphCandles.
 */
package com.zenrelor.ui.graph;

import android.util.Base64;

import androidx.lifecycle.MutableLiveData;

import com.azure.messaging.webpubsub.client.models.GroupMessageEvent;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.AlertEngulfing;
import com.zenrelor.entities.AlertGeneric;
import com.zenrelor.entities.AlertTestaSpalle;
import com.zenrelor.entities.AutomatedSignalGeneric;
import com.zenrelor.entities.ClosedOperationLog;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.Operation;
import com.zenrelor.entities.PatternEngulfing;
import com.zenrelor.entities.PatternFractal;
import com.zenrelor.entities.PatternTestaSpalle;
import com.zenrelor.entities.RateTradeGraphCandle;
import com.zenrelor.entities.RatesRequest;
import com.zenrelor.entities.Resistence;
import com.zenrelor.entities.Support;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.entities.TradeGraphCandleMacroInfo;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.TradingAccountSymbol;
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
import java.util.Optional;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * CreateGraphSocket registers this class as the PubSub listener and DestroyGraphSocket removes it.
 * The inherited IsRunning flag gates message routing and every history request. Much of the state
 * is static: the request flags, RatesRequestInProgress, the batch sizes and the locks. Several
 * instances therefore share one rates load and one pending request of each history kind.
 */
public class GraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {

    /**
     * The volatile fields are replaced whole after a fill, so readers see either the old list or
     * the new one.
     *
     * CurrentTradeGraph is volatile, so a graph assigned on one thread is seen by the others.
     */
    public volatile TradeGraph CurrentTradeGraph;
    // WEB PUB SUB
    public WebPubSubMessageMgr PubSubMessageMgr;
    /**
     * Stored by CreateGraphSocket. Many methods pick the first trading account with IsSelected set
     * through findFirst().get(), which throws NoSuchElementException when no account is selected.
     * GraphEmaPeriods sets the EMA lines and the warm-up size used everywhere candles are trimmed.
     */
    public UserAuthorization Authorization;
    /**
     * Stored by CreateGraphSocket. Pattern and automated-signal messages are kept only when their
     * symbol appears here; for patterns the entry must also have a SelectedTrend equal to the
     * message trend.
     */
    public List<TradingAccountSymbol> TradingAccountSymbols;
    /**
     * Copied from the graphMode argument of ExecuteRatesRequest, so it is null until the first
     * rates request. In "CLOSED" mode the batch merge recomputes BatchCandlesCount and live ticks
     * always land on the last candle. In "OPEN" mode ticks bind to a candle derived from the tick
     * time.
     */
    private String GraphMode;
    /**
     * The operation whose live data this view model tracks, assigned by ExecuteSymbolTickRequest.
     * Tick, pattern and automated-signal messages update it only when their symbol or
     * trading-account symbol matches it. While it is null, all three kinds of message are ignored.
     */
    private Operation MissingTicketGraphOperation;
    /**
     * Shared across all GraphViewModel instances and guards the single pending pattern history
     * request.
     *
     * Allows one request of each kind at a time across all instances. It is cleared only on
     * success or when a failed request gives up in the background.
     */
    private static boolean PatternInfoRequestInProgress;
    /**
     * Same one-at-a-time guard for the alert history.
     * SetTradeGraphCandlesToNotifyAlertInfosHistory raises it, and it is lowered on success, for
     * an empty graph, or on an HTTP failure while the app is not in the foreground.
     */
    private static boolean AlertInfoRequestInProgress;
    /**
     * Guard for the calendar request started by SetTradeGraphCandlesToNotifyMacroInfosHistory. It
     * is lowered on success, when no request turns out to be needed, or on a background failure.
     */
    private static boolean MacroInfoRequestInProgress;
    /**
     * Guard for the supports request. Besides success and background failure, it is also lowered
     * when a reply arrives for a graph that is no longer shown, or when no request is needed.
     */
    private static boolean SupportsRequestInProgress;
    /**
     * Guard for the resistances request, raised and lowered under the same rules as the supports
     * flag.
     */
    private static boolean ResistencesRequestInProgress;
    /**
     * Guard for the automated-signal history request. It is lowered on success, for an empty
     * graph, or on a background failure.
     */
    private static boolean AutomatedSignalInfoRequestInProgress;
    /**
     * Guard for the POC history request. It is also lowered when an outdated answer is dropped.
     * While it is raised, SetTradeGraphCandlesToNotify leaves the POC values of the live candle
     * untouched.
     */
    private static boolean POCInfoRequestInProgress;
    /**
     * The list is reassigned rather than appended to. Candles found in it by start time are
     * updated in place during the merge.
     *
     * This holds the full candle list, including the leading candles that are trimmed from
     * CurrentTradeGraph.
     *
     * Candle list published to observers. It is replaced as a whole rather than modified in place.
     *
     * Replaced as a whole rather than edited in place, so readers of the volatile field see either
     * the old list or the new one.
     *
     * Holds the EMA warm-up candles plus the visible ones, oldest first.
     */
    public volatile List<TradeGraphCandle> TradeGraphCandlesToNotify = new ArrayList<>();
    /**
     * Holds the batches collected for the rates request in progress, one entry per decoded
     * APPPURPOSE reply. ExecuteRatesRequest empties and replaces it. The merge runs once its size
     * equals the batch total carried in the reply header.
     */
    private volatile List<RateTradeGraphCandle> RateTradeGraphCandles = new ArrayList<>();
    /**
     * Rows parsed from GetClosedOperationLog, posted with postValue so that the HTTP callback
     * thread can publish them. ClearGraphs empties the posted list in place.
     */
    public MutableLiveData<List<ClosedOperationLog>> ClosedOperationLogs = new MutableLiveData<>();
    /**
     * Latest parsed message from the OperationRequestResultGroup, one OperationRequestResult per
     * message.
     */
    public MutableLiveData<OperationRequestResult> LastOperationRequestResult = new MutableLiveData<>();
    /**
     * Stop-loss, take-profit and minimum-profit suggestions. An all-null value is posted when no
     * server suggestion is requested.
     */
    public MutableLiveData<OpenSuggestions> OpenOperationSuggestions = new MutableLiveData<>();
    /**
     * Header data for the shown symbol. SetTradingAccountSymbolSimulation and SetCrossTrend change
     * fields of the current value, then post the same object again so that observers redraw.
     */
    public MutableLiveData<GraphHeaderInfo> SymbolGraphHeaderInfo = new MutableLiveData<>();
    /**
     * Raised before GetClosedOperationLog is sent. While it is raised, SetClosedOperationLogs
     * sends nothing and still returns true.
     */
    private static boolean ClosedOperationLogsRequestInProgress;
    public static boolean ClosedOperationLogsRequestExecuted;
    /**
     * True from the moment ManageRatesRequestReload issues the stored reload until the merge
     * completes or ClearGraphs runs, so later messages do not issue the reload again.
     */
    public static volatile boolean ReloadRatesRequestAtConnectionInProgress;
    /**
     * A rates request to replay on the next PubSub message while connected. While it is non-null,
     * tick and operation-result messages are skipped. The completed merge sets it back to null.
     */
    public ReloadRatesRequestAtConnection ExecuteReloadRatesRequestAtConnection = null;
    /**
     * Static, so at most one rates request is tracked across all instances. It is non-null while
     * its batches are being assembled.
     *
     * While this is non-null, POC requests do not start and POC answers are dropped.
     *
     * Any non-null value blocks pattern updates until the rates request finishes.
     *
     * While non-null, SetTradeGraphCandlesToNotifyAlertInfosHistory does nothing.
     */
    public static volatile RatesRequest RatesRequestInProgress;
    /**
     * Number of visible candles a rates request asks for before warm-up is added.
     * ExecuteRatesRequest sets it from candlesCount, and the merge recomputes it in CLOSED mode.
     * After the merge, the graph list is trimmed to BatchCandlesCount + BatchStartPosition
     * candles. Its previous value also caps the refresh size of a Right request.
     */
    public static int BatchCandlesCount = 1000;
    /**
     * Whether the last rates request added GetMaxEmaPeriod()+1 warm-up candles to the requested
     * count.
     */
    public static boolean AddedCandlesToCalculateEma;
    /**
     * Whether the last rates request extended the existing graph instead of building a new one.
     */
    public static boolean		    IsDeltaRequest;
    /**
     * Start index sent with the last rates request. It is 0 except for a Left request, where it is
     * the number of candles already held. It widens the trim limit after the merge.
     */
    private static int BatchStartPosition;

    /**
     * The lock is static, so reload requests are serialized across all instances.
     *
     * Guards message processing. The other lock guards only the queue list.
     */
    private static volatile Object RateResponseMessageLock = new Object();
    /**
     * Held while a rates request is built and sent, and by ManageRatesRequestReload around its
     * call. Java monitors are reentrant, so the nested acquisition inside ExecuteRatesRequest does
     * not block that thread.
     */
    private static volatile Object RateRequestMessageLock = new Object();
    /**
     * Static lock for the per-instance queue below. The enqueue, the peek, the removal and the
     * clear all take it.
     */
    private static Object RatesResponsesInternalQueueSyncLock = new Object();
    /**
     * Base64 rates replies in arrival order. The polling loop reads the first entry, handles it,
     * then removes it by value. ManageRatesResponseMessageCycle empties the queue whenever a new
     * request starts.
     */
    private List<String> RatesResponsesInternalQueue = new ArrayList<>();
    /**
     * Serializes applying a resistances reply to CurrentTradeGraph, so two replies cannot
     * interleave their clear and assign steps.
     */
    private Object FillResistencesDataSyncLock = new Object();
    /**
     * Serializes applying a supports reply to CurrentTradeGraph.
     */
    private Object FillSupportsDataSyncLock = new Object();
    /**
     * Serializes the whole POC merge, including the outdated check, the gap filling and the list
     * replacement.
     */
    private Object FillPocDataSyncLock =  new Object();


    /**
     * Snapshot of the ExecuteRatesRequest arguments that ManageRatesRequestReload replays once a
     * message arrives while connected. ForceFullLoading becomes the fullReload argument of that
     * call.
     */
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

        /**
         * Here the direction comes after the two dates, while ExecuteRatesRequest takes the dates,
         * then the direction, then fullReload. ManageRatesRequestReload passes the values by field
         * name, so only this constructor's order must be respected by callers.
         */
        public ReloadRatesRequestAtConnection(String pSymbol, String pTradingAccountSymbol, String pBrokerName, String pAccountNumber, String pTimeframe,
                                              String pGraphMode, int pBatchCandlesCount, Date pFromDateTimeUTC, Date pToDateTimeUTC, RatesRequestDirection pDirection, boolean pForceFullLoading) {
            this.Symbol = pSymbol;
            this.TradingAccountSymbol = pTradingAccountSymbol;
            this.BrokerName = pBrokerName;
            this.AccountNumber = pAccountNumber;
            this.Timeframe = pTimeframe;
            this.GraphMode = pGraphMode;
            this.BatchCandlesCount = pBatchCandlesCount;
            this.Direction = pDirection;
            this.FromDateTimeUTC = pFromDateTimeUTC;
            this.ToDateTimeUTC = pToDateTimeUTC;
            this.ForceFullLoading = pForceFullLoading;
        }

    }

    /**
     * Parsed form of an OperationRequestResultGroup message. Ticket is filled only when the type
     * is OPEN and the result is OK. As a non-static inner class, it is created through the
     * enclosing view model instance.
     */
    public class OperationRequestResult {

        public String OperationType;
        public String ReqId;
        public Boolean Result;
        public String Ticket;

        public OperationRequestResult(String pOperationType, String pReqId, Boolean pResult, String pTicket) {

            this.OperationType = pOperationType;
            this.ReqId = pReqId;
            this.Result = pResult;
            this.Ticket = pTicket;

        }


    }

    /**
     * Suggested levels for opening a position, posted to OpenOperationSuggestions. A value is null
     * when its reply field is empty, when no server suggestion was requested, or, for MinProfit,
     * when the MINPROFIT permission is missing.
     */
    public class OpenSuggestions {

        public String Symbol;
        public String TradingAccountSymbol;
        public String PositionType;
        public Double StopLoss;
        public Double TakeProfit;
        public Double MinProfit;

        public OpenSuggestions(String pSymbol, String pTradingAccountSymbol, String pPositionType, Double pStopLoss, Double pTakeProfit, Double pMinProfit) {

            this.Symbol = pSymbol;
            this.TradingAccountSymbol = pTradingAccountSymbol;
            this.PositionType = pPositionType;
            this.StopLoss = pStopLoss;
            this.TakeProfit = pTakeProfit;
            this.MinProfit = pMinProfit;

        }


    }

    /**
     * Header values for a symbol, built from the four comma-separated fields of the
     * GetTradingAccountSymbolInfoForGraphHeader reply. The fields are public and mutable because
     * later calls edit the posted instance directly.
     */
    public class GraphHeaderInfo {

        public String Symbol;
        public String SuggestedTrend;
        public String Trend;
        public boolean IsSimulated;
        public boolean IsEnabled;

        public GraphHeaderInfo(String pSymbol, String pSuggestedTrend, String pTrend, boolean pIsSimulated, boolean pIsEnabled) {

            this.Symbol = pSymbol;
            this.SuggestedTrend = pSuggestedTrend;
            this.Trend = pTrend;
            this.IsSimulated = pIsSimulated;
            this.IsEnabled = pIsEnabled;

        }

    }

    /**
     * Direction of a refresh on an existing graph. Right requests a count derived from the time
     * elapsed since the last candle. Left requests from an index equal to the number of candles
     * already held.
     */
    public enum RatesRequestDirection {
        Right,
        Left
    }

    /**
     * Returns the base of the warm-up size: the larger of the first two GraphEmaPeriods entries,
     * ignoring null or zero ones, or 0 when none is usable. For example, [20, 50] gives 50, [0,
     * 14] gives 14, [9] gives 9 and an empty list gives 0. Callers add 1 and skip that many
     * leading candles, so [20, 50] hides 51.
     */
    private Integer GetMaxEmaPeriod() {

        Integer ReturnValue = null;

        if (this.Authorization.GraphEmaPeriods.stream().count() > 0) {

            // A zero period counts as absent, so it can never win the max.
            if (this.Authorization.GraphEmaPeriods.get(0) != null && !this.Authorization.GraphEmaPeriods.get(0).equals(0)) {

                ReturnValue = this.Authorization.GraphEmaPeriods.get(0);

            }

            // The size check guards get(1) on a single-entry list; a null or zero second period is
            // ignored like the first.
            if (this.Authorization.GraphEmaPeriods.stream().count() > 1 && this.Authorization.GraphEmaPeriods.get(1) != null && !this.Authorization.GraphEmaPeriods.get(1).equals(0)) {

                if (ReturnValue == null) {

                    ReturnValue = this.Authorization.GraphEmaPeriods.get(1);

                } else {

                    ReturnValue = Math.max(ReturnValue, this.Authorization.GraphEmaPeriods.get(1));

                }

            }

        }

        // With no usable period the result is 0, and the callers' +1 still hides one leading
        // candle.
        if (ReturnValue == null) {

            ReturnValue = 0;

        }

        return ReturnValue;

    }

    /**
     * Empties every candle and level list and resets the rates request state. Each step has its
     * own catch, so one failure, such as a null list, does not stop the rest.
     * CurrentTradeGraph.TradeGraphCandles is often a subList view of TradeGraphCandlesToNotify, so
     * clearing it also removes those candles from the backing list.
     */
    public void ClearGraphs() {

        if (this.CurrentTradeGraph != null) {

            try {
                this.CurrentTradeGraph.Supports.clear();
            } catch (Exception ex) {

            }

            try {
                this.CurrentTradeGraph.SupportsSet = false;
            } catch (Exception ex) {

            }

            try {
                this.CurrentTradeGraph.Resistences.clear();
            } catch (Exception ex) {

            }

            try {
                this.CurrentTradeGraph.ResistencesSet = false;
            } catch (Exception ex) {

            }
            try {
                this.CurrentTradeGraph.TradeGraphCandles.clear();
            } catch (Exception ex) {
            }

        }

        // Dropping the graph makes the next ExecuteRatesRequest a full load, because the delta
        // path requires a matching CurrentTradeGraph.
        this.CurrentTradeGraph = null;

        // Cleared in place, so anyone holding the same list reference also sees it empty.
        if (this.TradeGraphCandlesToNotify != null) {

            try {
                this.TradeGraphCandlesToNotify.clear();
            } catch (Exception ex) {

            }

        }

        if (this.RateTradeGraphCandles != null) {

            try {
                this.RateTradeGraphCandles.clear();
            } catch (Exception ex) {

            }

        }

        // isInitialized is true only after a value was set. The posted list is emptied in place,
        // and this does not notify observers.
        if (this.ClosedOperationLogs != null && this.ClosedOperationLogs.isInitialized()) {

            try {
                this.ClosedOperationLogs.getValue().clear();
            } catch (Exception ex) {

            }

        }

        // Resetting these lets the history requests, the tick updates and ManageRatesRequestReload
        // run again. The polling loop of an unfinished request exits at its next pass, because its
        // id check fails.
        RatesRequestInProgress = null;
        ReloadRatesRequestAtConnectionInProgress = false;

    }

    /**
     * Must run before any message or server call. It registers this instance with the manager and
     * stores the authorization and symbol list that the handlers read.
     */
    public void CreateGraphSocket(UserAuthorization pAuthorization, List<TradingAccountSymbol> pTradingAccountSymbols, WebPubSubMessageMgr pMessageMgr) {

        this.PubSubMessageMgr = pMessageMgr;
        this.PubSubMessageMgr.setWebPubSubMessageListener(this);
        this.Authorization = pAuthorization;
        this.TradingAccountSymbols = pTradingAccountSymbols;

    }

    /**
     * Unregisters the listener and drops the rates request, which ends any running polling loop at
     * its next pass. Each step swallows its own exception, for example when CreateGraphSocket
     * never ran and the manager is null.
     */
    public void DestroyGraphSocket() {

        try {
            this.PubSubMessageMgr.removeWebPubSubMessageListener(this);
        } catch (Exception ex) {

        }

        try {
            RatesRequestInProgress = null;
        } catch (Exception ex) {

        }

    }

    /**
     * True only when MainActivity.ConnectionAlive holds true and the manager reports a connection.
     * pConnectIfDisconnected is passed through: the send loops pass true, while message routing
     * and the history entry points pass false.
     */
    public boolean IsConnected(boolean pConnectIfDisconnected) {

        boolean ReturnValue = false;

        if (MainActivity.ConnectionAlive.isInitialized() && MainActivity.ConnectionAlive.getValue() && this.PubSubMessageMgr != null && this.PubSubMessageMgr.IsConnected(pConnectIfDisconnected)) {

            ReturnValue = true;

        }

        return ReturnValue;

    }

    /**
     * Entry point for every group message. The stored reload is checked first, so the first
     * message after a reconnect issues the reload before that message is routed. Exceptions are
     * logged together with the message data and are not rethrown to the PubSub client.
     */
    @Override
    public void onMessageReceived(GroupMessageEvent pWebPubSubClientGroupMessageEvent) throws ParseException, IOException {

        try {

            ManageRatesRequestReload();

            ManageWebPubSubClientGroupMessageEvent(pWebPubSubClientGroupMessageEvent);

        } catch (Exception ex) {

            String LogStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
            String ExceptionMessage = ex.getMessage();
            String LogMessage = null;

            try {
                // Built in its own try block, so a failure to read the data still leaves a log
                // entry, with null extra data.
                LogMessage = "{ \"receivedMessage\": \"" + pWebPubSubClientGroupMessageEvent.getData().toString() + "\" }";
            } catch (Exception innerEx) {

            }

            // Start Log Save
            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, ExceptionMessage, LogMessage, LogStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            // End Log Save

        }

    }

    /**
     * The flag is raised inside the lock before ExecuteRatesRequest runs, so later messages skip
     * this block. It is lowered, together with ExecuteReloadRatesRequestAtConnection, only when
     * that request's merge completes or ClearGraphs runs.
     */
    private void ManageRatesRequestReload() {

        if (IsConnected(false)) {

            if (ExecuteReloadRatesRequestAtConnection != null && !ReloadRatesRequestAtConnectionInProgress) {

                synchronized (RateRequestMessageLock) {

                    ReloadRatesRequestAtConnectionInProgress = true;

                    // Replays the stored arguments in ExecuteRatesRequest's parameter order. It
                    // uses this view model's current Authorization rather than one saved with the
                    // reload.
                    this.ExecuteRatesRequest(this.ExecuteReloadRatesRequestAtConnection.Symbol, this.ExecuteReloadRatesRequestAtConnection.TradingAccountSymbol, this.ExecuteReloadRatesRequestAtConnection.BrokerName, this.ExecuteReloadRatesRequestAtConnection.AccountNumber, this.ExecuteReloadRatesRequestAtConnection.Timeframe, this.ExecuteReloadRatesRequestAtConnection.GraphMode, this.ExecuteReloadRatesRequestAtConnection.BatchCandlesCount, this.ExecuteReloadRatesRequestAtConnection.FromDateTimeUTC, this.ExecuteReloadRatesRequestAtConnection.ToDateTimeUTC, this.ExecuteReloadRatesRequestAtConnection.Direction, this.ExecuteReloadRatesRequestAtConnection.ForceFullLoading, this.Authorization);

                }

            }

        }

    }

    /**
     * Routes a message by its group name. Nothing happens unless the view model is running and
     * connected. findFirst().get() throws when no account is selected, and onMessageReceived logs
     * that exception.
     */
    private void ManageWebPubSubClientGroupMessageEvent(GroupMessageEvent pWebPubSubClientGroupMessageEvent) throws ParseException, IOException {

        if (this.IsRunning && IsConnected(false)) {

            TradingAccount SelectedTradingAccount = this.Authorization.TradingAccounts.stream().filter(t -> t.IsSelected).findFirst().get();

            String GroupMessageEventGroup = pWebPubSubClientGroupMessageEvent.getGroup().toString();

            // Rates replies are only queued here, also while a reload is pending, because the
            // reload waits for exactly these replies.
            if (GroupMessageEventGroup.startsWith("RatesResponseGroup")) {

                ManageRatesResponseMessage(pWebPubSubClientGroupMessageEvent.getData().toString());

            }

            // Ticks and operation results are ignored while a reload is pending. They are handled
            // again once the merge sets ExecuteReloadRatesRequestAtConnection to null.
            if (GroupMessageEventGroup.startsWith("SymbolsTicksResponseGroup") && ExecuteReloadRatesRequestAtConnection == null) {

                ManageSymbolTickMessage(pWebPubSubClientGroupMessageEvent.getData().toString());

            }

            if (GroupMessageEventGroup.startsWith("OperationRequestResultGroup") && ExecuteReloadRatesRequestAtConnection == null) {

                ManageOpenOperationResultMessage(pWebPubSubClientGroupMessageEvent.getData().toString());

            }

            // Pattern messages must come from the group whose name is the prefix followed by the
            // selected account's PatternTimeframe, compared exactly.
            if (GroupMessageEventGroup.equals("Route66PatternGroup_" + SelectedTradingAccount.PatternTimeframe)) {

                ManagePatternMessage(pWebPubSubClientGroupMessageEvent.getData().toString());

            }

            // Automated-signal groups are per broker and account, joined with underscores, so only
            // signals for the selected account reach the handler.
            if (GroupMessageEventGroup.equals("AutomatedSignalGroup_" + SelectedTradingAccount.BrokerName + '_' + SelectedTradingAccount.AccountNumber)) {

                ManageAutomatedSignalMessage(pWebPubSubClientGroupMessageEvent.getData().toString());

            }

        }

    }

    /**
     * Reads the trend and the symbol from the comma list after the first ':'; for "K:a,BUY,SYM"
     * the trend is BUY and the symbol SYM. The message is kept only when it is for the tracked
     * operation's symbol and a trading-account symbol with that SelectedTrend exists. A message
     * without a ':' or with fewer than three commas fields throws, and onMessageReceived logs it.
     */
    private void ManagePatternMessage(String pMessage) {

        String Symbol = pMessage.split(":")[1].split(",")[2];
        String Trend = pMessage.split(":")[1].split(",")[1];

        if (this.MissingTicketGraphOperation != null && this.MissingTicketGraphOperation.Symbol.equals(Symbol) && this.TradingAccountSymbols.stream().filter(t -> t.Symbol.equals(Symbol) && t.SelectedTrend.equals(Trend)).count() > 0) {

            // A message whose text before the first ':' matches the stored one is appended with
            // ';'; any other message replaces the stored text. For example, "K:x" then "K:y" gives
            // "K:x;K:y", and a following "L:z" leaves only "L:z". GetCandlesFilledWithPatternInfos
            // later splits this text on ';'.
            if (this.MissingTicketGraphOperation.LastPatternMessage.equals("")) {

                this.MissingTicketGraphOperation.LastPatternMessage = pMessage;

            } else if (this.MissingTicketGraphOperation.LastPatternMessage.split(":")[0].equals(pMessage.split(":")[0])) {

                this.MissingTicketGraphOperation.LastPatternMessage = this.MissingTicketGraphOperation.LastPatternMessage + ";" + pMessage;

            } else {

                this.MissingTicketGraphOperation.LastPatternMessage = pMessage;

            }

        }

    }

    /**
     * Takes the symbol from the first comma field. Every matching message is appended with ';',
     * and nothing in this method resets the text, so LastAutomatedSignalMessage grows with each
     * signal. GetCandlesFilledWithAutomatedSignalInfos splits it on ';'.
     */
    private void ManageAutomatedSignalMessage(String pMessage) {

        String Symbol = pMessage.split(",")[0];

        if (this.MissingTicketGraphOperation != null && this.MissingTicketGraphOperation.Symbol.equals(Symbol) && this.TradingAccountSymbols.stream().filter(t -> t.Symbol.equals(Symbol)).count() > 0) {

            if (this.MissingTicketGraphOperation.LastAutomatedSignalMessage.equals("")) {

                this.MissingTicketGraphOperation.LastAutomatedSignalMessage = pMessage;

            } else {

                this.MissingTicketGraphOperation.LastAutomatedSignalMessage = this.MissingTicketGraphOperation.LastAutomatedSignalMessage + ";" + pMessage;

            }

        }

    }

    /**
     * Parses "TYPE,REQID,RESULT[,TICKET]". "OPEN,7,OK,123" gives Result true and Ticket 123,
     * "CLOSE,8,OK" gives Ticket null, and any result text other than OK gives false. An OK OPEN
     * message without a fourth field throws ArrayIndexOutOfBoundsException, which
     * onMessageReceived logs.
     */
    private void ManageOpenOperationResultMessage(String pMessage) {

        String[] OperationReqInfos = pMessage.split(",");
        String OperationType = OperationReqInfos[0];
        String ReqId = OperationReqInfos[1];
        Boolean Result = OperationReqInfos[2].equals("OK");
        String Ticket = Result && OperationType.equals("OPEN") ? OperationReqInfos[3] : null;

        OperationRequestResult CurrentOperationRequestResult = new OperationRequestResult(OperationType, ReqId, Result, Ticket);

        try {

            // postValue can be called from the PubSub thread. If several results are posted before
            // the main thread runs, observers see only the last one.
            this.LastOperationRequestResult.postValue(CurrentOperationRequestResult);

        } catch (Exception ex) {

        }

    }

    /**
     * Each ';'-separated entry reads "tradingAccountSymbol,deviceId,bid,ask,time,offset". Only the
     * entry for the tracked operation and for this device updates its bid, ask, current price and
     * UTC tick time; all other entries are parsed up to the device id and skipped.
     */
    private void ManageSymbolTickMessage(String pMessage) throws ParseException {

        List<String> TickMessages = Arrays.stream(pMessage.split(";")).collect(Collectors.toList());

        TickMessages.forEach((CurrTickInfo) -> {

            String[] RawTickListSplit = CurrTickInfo.split(",");
            String CurrTradingAccountSymbol = RawTickListSplit[0];
            // parseInt runs for every entry, so a non-numeric device id aborts the rest of the
            // message.
            Integer CurrDeviceId = Integer.parseInt(RawTickListSplit[1]);

            if (this.MissingTicketGraphOperation != null && this.MissingTicketGraphOperation.TradingAccountSymbol.equals(CurrTradingAccountSymbol) && this.Authorization.DeviceId == CurrDeviceId) {

                Double PriceBID = Double.parseDouble(RawTickListSplit[2]);
                Double PriceASK = Double.parseDouble(RawTickListSplit[3]);

                this.MissingTicketGraphOperation.PriceBID = PriceBID;
                this.MissingTicketGraphOperation.PriceASK = PriceASK;
                // The current price follows the bid, and SetTradeGraphCandlesToNotify uses it as
                // the live candle's close.
                this.MissingTicketGraphOperation.PriceCurrent = PriceBID;

                {
                    String TickDateTimeString = RawTickListSplit[4];
                    Integer TimeZone = Integer.parseInt(RawTickListSplit[5]);
                    // The time is parsed in the device's default time zone, then shifted back by
                    // offset/60 minutes, so the offset is taken in seconds. An offset of 10800
                    // subtracts 180 minutes and turns 14:30:00 into 11:30:00. Integer division
                    // drops leftover seconds, so 5430 counts as 90 minutes.
                    DateFormat TickDateTimeDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                    Date TickDateTime = null;
                    try {
                        TickDateTime = TickDateTimeDateFormat.parse(TickDateTimeString);
                    } catch (ParseException e) {
                        // Wrapping the ParseException ends the forEach, so the remaining entries
                        // of this message are not applied; onMessageReceived logs the exception.
                        throw new RuntimeException(e);
                    }

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(TickDateTime);
                    cal.add(Calendar.MINUTE, (TimeZone / 60) * -1);
                    Date UTCDateTime = cal.getTime();

                    this.MissingTicketGraphOperation.TickDateTimeUTC = UTCDateTime;
                }

            }

        });

    }

    /**
     * Posts open suggestions for a symbol. When pAutomaticSuggestionForManualSignals is set and
     * the user has the STATISTICS permission, it asks GetTradingAccountOpenSuggestions; otherwise
     * it posts an all-null result at once. pRetryCount is null on the first call, RetryCount on
     * the first retry, and one less on each later retry. CheckRetryNumberAndManageMessages decides
     * when the chain stops.
     */
    public void GetOperationOpenSuggestions(UserAuthorization pAuthorization, String pSymbol, String pTradingAccountSymbol, String pPositionType, boolean pAutomaticSuggestionForManualSignals, Integer pRetryCount, Integer pErrorRetryIndex) {

        if (!MainActivity.CheckRetryNumberAndManageMessages(pRetryCount, pErrorRetryIndex)) {

            return;

        }

        if (pAutomaticSuggestionForManualSignals && MainActivity.IsAuthorized("STATISTICS")) {

            TradingAccount SelectedTradingAccount = pAuthorization.TradingAccounts.stream().filter(t -> t.IsSelected).findFirst().get();

            RequestParams params = new RequestParams();
            params.put("symbol", pSymbol);
            params.put("brokerName", SelectedTradingAccount.BrokerName);
            params.put("accountNumber", SelectedTradingAccount.AccountNumber);
            params.put("symbol", pSymbol);
            params.put("positionType", pPositionType);

            HttpUtils.post("GetTradingAccountOpenSuggestions", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {

                    // An unauthorized status is left to MainActivity and ends the chain without a
                    // retry.
                    if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                        return;
                    }

                    if (MainActivity.AppIsForegroundRunning) {

                        // Retries after 2 s only while the app is in the foreground.
                        // pErrorRetryIndex is kept, because a transport failure is not counted as
                        // an invalid reply.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetOperationOpenSuggestions(pAuthorization, pSymbol, pTradingAccountSymbol, pPositionType, pAutomaticSuggestionForManualSignals, pRetryCount == null ? HttpUtils.RetryCount : pRetryCount - 1, pErrorRetryIndex), 2000);

                        // Logs for both the first attempt and the first retry. With RetryCount 5,
                        // the calls carry null, 5, 4, ..., so the difference is 0, 0, 1, ... and
                        // only the first two failures match.
                        if (((HttpUtils.RetryCount) - (pRetryCount == null ? HttpUtils.RetryCount : pRetryCount)) == 0) {

                            String LogStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                            String LogMessageOnFailure = "GetTradingAccountOpenSuggestions" + " - " + throwable.getMessage();

                            // Start Log Save
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + LogMessageOnFailure, null, LogStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            // End Log Save

                        }

                    } else {

                        // In the background no retry is scheduled, and the failure is logged as an
                        // error instead of INFO.
                        String LogStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String LogMessageOnFailure = "GetTradingAccountOpenSuggestions" + " - " + throwable.getMessage();

                        // Start Log Save
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, LogMessageOnFailure, null, LogStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        // End Log Save

                    }

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {

                    // A reply rejected by HttpUtils.IsValidResponse is retried with the error
                    // index raised by one. In the background the reply is dropped without a log.
                    if (!HttpUtils.IsValidResponse(responseBody.toString())) {

                        if (MainActivity.AppIsForegroundRunning) {

                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetOperationOpenSuggestions(pAuthorization, pSymbol, pTradingAccountSymbol, pPositionType, pAutomaticSuggestionForManualSignals, pRetryCount == null ? HttpUtils.RetryCount : pRetryCount - 1, pErrorRetryIndex + 1), 2000);

                        }

                        return;

                    }

                    OpenSuggestions CurrentOpenSuggestions = null;

                    try {

                        // The reply reads "stopLoss;takeProfit;minProfit", and an empty field
                        // means null. "1.085;1.092;" splits into two parts because String.split
                        // drops trailing empty strings, so MinProfit is null. ";1.092;5" gives
                        // null, 1.092 and 5. A non-numeric field throws and takes the
                        // log-and-retry path below.
                        Double StopLoss = responseBody.toString().split(";").length > 0 && !responseBody.toString().split(";")[0].equals("") ? Double.parseDouble(responseBody.toString().split(";")[0]) : null;
                        Double TakeProfit = responseBody.toString().split(";").length > 1 && !responseBody.toString().split(";")[1].equals("") ? Double.parseDouble(responseBody.toString().split(";")[1]) : null;
                        Double MinProfit = responseBody.toString().split(";").length > 2 && !responseBody.toString().split(";")[2].equals("") ? Double.parseDouble(responseBody.toString().split(";")[2]) : null;

                        // MinProfit is dropped unless the MINPROFIT permission is granted, even
                        // when the server sent one.
                        CurrentOpenSuggestions = new OpenSuggestions(pSymbol, pTradingAccountSymbol, pPositionType, StopLoss, TakeProfit, MainActivity.IsAuthorized("MINPROFIT") ? MinProfit : null);

                    } catch (Exception ex) {

                        // Start Log Save
                        String LogStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String LogMessage = ex.getMessage();
                        String LogExtendedInfo = null;

                        try {

                            LogExtendedInfo = "{ \"responseBody\": \"" + responseBody + "\" }";

                        } catch (Exception innerEx) {

                        }

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, LogMessage, LogExtendedInfo, LogStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        // End Log Save

                        if (MainActivity.AppIsForegroundRunning) {

                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetOperationOpenSuggestions(pAuthorization, pSymbol, pTradingAccountSymbol, pPositionType, pAutomaticSuggestionForManualSignals, pRetryCount == null ? HttpUtils.RetryCount : pRetryCount - 1, pErrorRetryIndex + 1), 2000);

                        }

                        return;

                    }

                    try {

                        // Published only after every field parsed; a parse failure retries
                        // instead, so observers never get a half-built suggestion.
                        OpenOperationSuggestions.postValue(CurrentOpenSuggestions);

                    } catch (Exception ex) {

                    }

                    // SetNetworkOk runs only after a reply was fully handled, not after an invalid
                    // one.
                    MainActivity.SetNetworkOk();

                    if (((HttpUtils.RetryCount) - (pRetryCount == null ? HttpUtils.RetryCount : pRetryCount)) > 0) {

                        // Inside this branch the inner test is always true, so the text always
                        // reads EXECUTED SUCCESSFULLY AFTER RETRY.
                        String LogMessageExecuteWithRetry = "EXECUTED " + (((HttpUtils.RetryCount) - (pRetryCount == null ? HttpUtils.RetryCount : pRetryCount)) > 0 ? "SUCCESSFULLY AFTER RETRY: " : "") + "GetTradingAccountOpenSuggestions";

                        // Start Log Save
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, LogMessageExecuteWithRetry, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        // End Log Save

                    }

                }
            }, 15000);

        } else {

            // No network call is made here: observers still get a result, with all three values
            // null.
            OpenSuggestions CurrentOpenSuggestions = new OpenSuggestions(pSymbol, pTradingAccountSymbol, pPositionType, null, null, null);

            try {

                OpenOperationSuggestions.postValue(CurrentOpenSuggestions);

            } catch (Exception ex) {

            }

        }

    }


    // ---------- SERVER METHODS

    public void SetSymbolGraphHeaderInfo(UserAuthorization authorization, String symbol, Integer currentCallNumber, Integer currentTimeoutLogIndex){
        // Asks GetTradingAccountSymbolInfoForGraphHeader for the selected account's header data
        // and posts a new GraphHeaderInfo. Failures retry every 2 s in the foreground, with
        // currentCallNumber counting down from RetryCount. currentTimeoutLogIndex counts invalid
        // or unparsable replies only.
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

                if (MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning) {

                    // call this method again; the retry limit is checked when it starts
                    int updatedCallNumber = (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber - 1);
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        SetSymbolGraphHeaderInfo(authorization, symbol, updatedCallNumber, currentTimeoutLogIndex);
                    }, 2000);

                    // log only on first time
                    int executedRetries = HttpUtils.RetryCount - (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber);
                    if (executedRetries == 0) {
                        String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "GetTradingAccountSymbolInfoForGraphHeader" + " - " + throwable.getMessage();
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

                if (!HttpUtils.IsValidResponse(responseString.toString())) {

                    if(MainActivity.AppIsForegroundRunning){
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // A null index counts as 0, so the first invalid reply passes 1 and
                            // later ones keep counting. The INFO log is written only when the
                            // incoming index is null or 0.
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
                    // The reply reads "suggestedTrend,trend,SIMULATED|other,ENABLED|other". For
                    // example, "BUY,SELL,REAL,ENABLED" gives IsSimulated false and IsEnabled true.
                    // Fewer than four fields throws, and the catch below logs the body and
                    // retries.
                    graphHeaderInfo = new GraphHeaderInfo(
                            symbol,
                            responseString.toString().split(responseStringItemSeparator)[0],
                            responseString.toString().split(responseStringItemSeparator)[1],
                            responseString.toString().split(responseStringItemSeparator)[2].equals("SIMULATED"),
                            responseString.toString().split(responseStringItemSeparator)[3].equals("ENABLED")
                    );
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
                            SetSymbolGraphHeaderInfo(authorization, symbol, (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber - 1), (currentTimeoutLogIndex == null ? 0 : currentTimeoutLogIndex) + 1);
                        }, 2000);
                    }
                    return;
                }

                try {
                    // A new object is posted each time and replaces the previous header value,
                    // which later calls then edit.
                    SymbolGraphHeaderInfo.postValue(graphHeaderInfo);
                } catch (Exception exception){ }

                MainActivity.SetNetworkOk();
                int executedRetries = HttpUtils.RetryCount - (currentCallNumber == null ? HttpUtils.RetryCount : currentCallNumber);
                if(executedRetries > 0)
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountSymbolInfoForGraphHeader", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }


    /**
     * Sends the simulated or real state for a symbol and trend on the selected account of the
     * stored Authorization, then updates IsSimulated on the header already posted. Retries follow
     * the same scheme as SetSymbolGraphHeaderInfo.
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
        // The boolean travels as the text SIMULATED or REAL.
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
                    String responseStringItemSeparator = ";";

                    // The reply is ';'-separated, and IsSimulated comes from the field at index
                    // 27. If no header has been posted yet, getValue() is null, and the
                    // NullPointerException takes the log-and-retry path below, as does a reply
                    // with fewer fields.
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
                    // Posting the same instance again still notifies observers, since LiveData
                    // does not compare values.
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
     * Sends a trend for a symbol to SetTradingAccountSymbolTrend_NoStatistics for the selected
     * account. The reply text is then copied, unparsed, into Trend of the posted header.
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
                    // The whole reply body becomes the trend. A missing header value raises
                    // NullPointerException, which the catch logs and retries like a parse error.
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


    /**
     * Loads closed operation logs for a symbol group. It returns false when the retry limit is
     * reached or a rates request is running. It returns true otherwise, including when a request
     * is already in flight and nothing new is sent. The flag is raised before the post and lowered
     * after a successful parse or a background failure.
     */
    public boolean SetClosedOperationLogs(String symbolGroupId, Integer retryCount, Integer errorRetryIndex) {
        if(MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex) == false) {
            return false;
        }

        // Nothing is sent while a rates load is running, and the caller gets false.
        if (RatesRequestInProgress == null) {
            if (!ClosedOperationLogsRequestInProgress) {
                ClosedOperationLogsRequestInProgress = true;
                // Broker and account come from the stored Authorization, not from a parameter, so
                // CreateGraphSocket must have run.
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
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetClosedOperationLogs(symbolGroupId, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex), 2000);

                            // logghiamo solo al primo tentativo fallito
                            if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                                String exeptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), t);
                                String message = "GetClosedOperationLog" + " - " + t.getMessage();
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, exeptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        } else {
                            // In the background the chain stops and the flag is lowered, so a
                            // later call can send the request again.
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
                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetClosedOperationLogs(symbolGroupId, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1), 2000);
                                if(errorRetryIndex == null || errorRetryIndex == 0) {
                                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                                }
                            }

                        } else {
                            try {
                                List<ClosedOperationLog>operationLogsLightList = new ArrayList<ClosedOperationLog>();
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                // split takes a regex, and a bare | would match the empty string
                                // at every position, so it is escaped to split on the literal pipe
                                // between rows.
                                List<String> rateList = Arrays.stream(responseBody.toString().split("\\|")).collect(Collectors.toList());

                                rateList.forEach(x-> {
                                    ClosedOperationLog operationLogsLightRow = new ClosedOperationLog();
                                    // Each row is ';'-separated, with fields by position: 0 action
                                    // type, 1 time, 2 symbol, 3 position type, 4 ticket, 5 signal,
                                    // 6 to 20 numeric values, 21 resistances, 22 supports and 23
                                    // the SIMULATED flag. Missing or empty fields leave the
                                    // object's defaults, so a short row still yields an entry.
                                    String[] arr = x.split(";");

                                    if (arr.length > 0 && !arr[0].equals("")) {
                                        operationLogsLightRow.ActionType = arr[0];
                                    }
                                    if (arr.length > 1 && !arr[1].equals("")) {
                                        try {
                                            // Parsed as yyyyMMddHHmmss in the device's default
                                            // time zone. A bad time becomes a RuntimeException
                                            // that the outer catch logs, and the whole list is
                                            // discarded.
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
                                        // The partial-close percentage is the only integer field;
                                        // the other numeric fields are parsed as doubles.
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
                                        // Resistances are '_'-separated "price[:length]" pairs, so
                                        // "1.10:3_1.105" yields (1.10, 3) and (1.105, null).
                                        List<String> resistenceslist = Arrays.stream(arr[21].split("_")).collect(Collectors.toList());
                                        resistenceslist.forEach(y -> {
                                            Double resistenceValue = Double.parseDouble(y.split(":")[0]);
                                            Integer resistenceLength = y.split(":").length > 1 ? Integer.valueOf(Integer.parseInt(y.split(":")[1])) : null;
                                            operationLogsLightRow.Resistences.add(new Resistence(resistenceValue, resistenceLength));
                                        });
                                    }
                                    if (arr.length > 22 && !arr[22].equals("")) {
                                        List<String> supportslist = Arrays.stream(arr[22].split("_")).collect(Collectors.toList());
                                        // Supports are '_'-separated prices with no length part.
                                        supportslist.forEach(y -> operationLogsLightRow.Supports.add(new Support(Double.parseDouble(y))));
                                    }
                                    if (arr.length > 23 && !arr[23].equals("")) {
                                        // Any text other than SIMULATED gives false.
                                        operationLogsLightRow.IsSimulated =  arr[23].equals("SIMULATED") ? true : false;
                                    }
                                    operationLogsLightList.add(operationLogsLightRow);
                                });

                                try {
                                    // Posted before the flag is lowered; postValue delivers the
                                    // list on the main thread later.
                                    ClosedOperationLogs.postValue(operationLogsLightList);
                                }
                                catch (Exception ex) {

                                }

                                // Lowered on this success path; the only other place is a
                                // background transport failure.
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
                                return;
                            }

                            MainActivity.SetNetworkOk();
                            if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetClosedOperationLog", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        }
                    }
                }, 15000);
            }
            return true;
        } else {
            return false;
        }

    }

    // accoda il messaggio; l'elaborazione avviene in ManageRatesResponseMessageCycle
    private void ManageRatesResponseMessage(String base64Message) throws IOException {
        // The PubSub thread only appends here. Decoding and merging happen in the polling loop, so
        // message delivery never waits on RateResponseMessageLock.
        synchronized (RatesResponsesInternalQueueSyncLock) {

            RatesResponsesInternalQueue.add(base64Message);
        }
    }

    /**
     * Starts the consumer for one rates request id. Clearing the queue first drops replies left
     * over from an earlier request. The Runnable handles at most one queued reply per pass and
     * reschedules itself 50 ms later. It stops when the merge completes, when
     * RatesRequestInProgress is null or carries another id, or when an unchecked exception escapes
     * run().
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
                        // The reply is only peeked here and removed by value after processing. A
                        // reply left in the queue by an early return is cleared when the next
                        // request calls this method.
                        nextMessageToSet = RatesResponsesInternalQueue.stream().findFirst();
                    }
                    if (nextMessageToSet.isPresent()) {

                        String base64Message = nextMessageToSet.get();
                        // Base64 decoding followed by Route66GzipUtil.decompress gives the reply
                        // text. An IOException is rethrown unchecked, which ends this Runnable
                        // without rescheduling it.
                        byte[] decodedMessageBytes = Base64.decode(base64Message, Base64.DEFAULT);
                        String utf8_responseBody = null;
                        try {
                            utf8_responseBody = Route66GzipUtil.decompress(decodedMessageBytes);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        boolean executedAndMustReturn = false;
                        // The lock is static, so replies are merged one at a time even across
                        // instances.
                        synchronized (RateResponseMessageLock) {

                            TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(x -> x.IsSelected == true).findFirst().get();
                            String brokerName = null;
                            String accountNumber = null;
                            String symbol_EnumString = null;
                            String timeframe_EnumString = null;

                            String[] rawMessageArr = utf8_responseBody.split(";");

                            // The first ';' field is "prefix:key", and the key is '_'-separated: 1
                            // broker, 2 account, 3 candle count of this reply, 4
                            // ratesResponseCount, 5 currentRatesResponseCount, 6 use mode, 7
                            // server GMT offset and 8 request id. For a key
                            // a_B_A_2_1_3_APPPURPOSE_7200_ID, the reply must hold 2 candles, is
                            // stored with 1, and the merge waits for 3 batches.
                            String messageKey = rawMessageArr[0].split(":")[1];
                            brokerName = messageKey.split("_")[1];
                            accountNumber = messageKey.split("_")[2];
                            String ratesRequestId_EnumString = messageKey.split("_")[8];

                            // Replies for any other request id fall through without effect and are
                            // still removed from the queue below.
                            if (RatesRequestInProgress != null && RatesRequestInProgress.RatesRequestId.toUpperCase().equals(ratesRequestId_EnumString.toUpperCase())) {

                                symbol_EnumString = RatesRequestInProgress.Symbol;
                                timeframe_EnumString = RatesRequestInProgress.Timeframe;

                                List<TradeGraphCandle> rateTradeGraphCandle = new ArrayList<TradeGraphCandle>();
                                int numberOfCandles = Integer.parseInt(messageKey.split("_")[3]);
                                int ratesResponseCount = Integer.parseInt(messageKey.split("_")[4]);
                                int currentRatesResponseCount = Integer.parseInt(messageKey.split("_")[5]);
                                String useMode = messageKey.split("_")[6];
                                Integer serverGmtOffset = Integer.parseInt(messageKey.split("_")[7]);


                                // Only APPPURPOSE replies are turned into candles; replies with
                                // any other use mode are removed unprocessed.
                                if (useMode.equals("APPPURPOSE")) {


                                    // rawMessageArr also holds the header, hence the -1: a header
                                    // plus 2 items must announce 2 candles. On a mismatch the
                                    // whole request restarts with fullReload true on a new task.
                                    // The return leaves this reply queued and stops this loop; the
                                    // new request clears the queue and starts its own loop.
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

                                    // Items are read from last to first, down to index 0. Any item
                                    // whose rate date starts with BATCH: is skipped, and the rest
                                    // are appended, so the batch list ends up in the reverse of
                                    // the message order.
                                    for (int i = rawMessageArr.length -1; i >= 0; i--) {

                                        String rateDate = OperationMessagesParser.RatesResponseItemString_GetRateDate(rawMessageArr[i]);

                                        if(!rateDate.startsWith("BATCH:")) {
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
                                            // Server time becomes UTC by dividing the offset by 60
                                            // and subtracting that many minutes; 7200 shifts 10:00
                                            // to 08:00. The parse itself uses the device's default
                                            // time zone.
                                            int num = (serverGmtOffset/60) * -1;

                                            calendar.add(Calendar.MINUTE, num);

                                            Date rateDate_utc = calendar.getTime();

                                            // l'apertura coincide con la chiusura della candela precedente
                                            float candleOpen = Double.valueOf(Double.parseDouble(OperationMessagesParser.RatesResponseItemString_GetOpen(rawMessageArr[i]))).floatValue();
                                            // Every candle after the first in this batch opens at
                                            // the previous candle's close. With closes 1.10 and
                                            // 1.11, the second candle opens at 1.10. Only the
                                            // first candle keeps its parsed open, until the batch
                                            // join below.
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

                                            // The constructor order is start, high, low, open,
                                            // close, spread; prices are narrowed from double to
                                            // float.
                                            rateTradeGraphCandle.add(new TradeGraphCandle(rateDate_utc, high, low, candleOpen, candleClose, spread));
                                        }
                                    }



                                    // The batch is added whether or not it completes the set.
                                    // currentRatesResponseCount is the total, so with 3 expected
                                    // the merge runs when the third batch is added.
                                    RateTradeGraphCandles.add(new RateTradeGraphCandle(symbol_EnumString, brokerName, accountNumber, timeframe_EnumString, ratesResponseCount, rateTradeGraphCandle));
                                    List<RateTradeGraphCandle> allRateTradeCandles = RateTradeGraphCandles.stream().collect(Collectors.toList());
                                    if (allRateTradeCandles.stream().count() == currentRatesResponseCount) {

                                        // A copy of the published list. The merge adds new candles
                                        // to this copy but edits matching candle objects in place,
                                        // so those edits also appear at once in the list readers
                                        // currently hold.
                                        List<TradeGraphCandle> currentTradeGraphCandles_local = TradeGraphCandlesToNotify.stream().collect(Collectors.toList());
                                        TradeGraphCandle currentTradeGraphLastCandle = null;
                                        if (currentTradeGraphCandles_local.stream().count() > 0) {
                                            currentTradeGraphLastCandle = currentTradeGraphCandles_local.get((int) currentTradeGraphCandles_local.stream().count() - 1);
                                        }

                                        // ordine decrescente per numero di batch
                                        Collections.sort(allRateTradeCandles, new Comparator<RateTradeGraphCandle>() {
                                            @Override
                                            public int compare(RateTradeGraphCandle o1, RateTradeGraphCandle o2) {
                                                return o1.CandleBatchNumber > o2.CandleBatchNumber ? -1 : 1;
                                            }
                                        });

                                        // la prima candela di ogni batch apre sulla chiusura dell'ultima del batch precedente
                                        AtomicBoolean isFirst = new AtomicBoolean(true);
                                        // After sorting, each batch except the first gets its
                                        // first candle's open from the last close of the batch
                                        // before it in this order. With batches 3, 2, 1, the first
                                        // candle of batch 2 opens at batch 3's last close. indexOf
                                        // locates the current batch by equals.
                                        allRateTradeCandles.forEach(x -> {
                                            if (!isFirst.get()) {
                                                RateTradeGraphCandle prevBatch_x = allRateTradeCandles.get(allRateTradeCandles.indexOf(x) - 1);
                                                List<TradeGraphCandle> candleBatch_xPRE = prevBatch_x.Candles;
                                                TradeGraphCandle firstCandlex = x.Candles.get(0);
                                                firstCandlex.Open = candleBatch_xPRE.get((int) candleBatch_xPRE.stream().count() - 1).Close;
                                            }
                                            isFirst.set(false);
                                        });

                                        List<TradeGraphCandle> allTradeGraphCandles = new ArrayList<TradeGraphCandle>();
                                        // Concatenated in sorted batch order; the time sort below
                                        // sets the final order.
                                        allRateTradeCandles.forEach(x -> allTradeGraphCandles.addAll(x.Candles));

                                        List<TradeGraphCandle> finalList = new ArrayList<TradeGraphCandle>();

                                        allTradeGraphCandles.forEach(y ->
                                                {
                                                    // Candles are matched by exact start time. A known
                                                    // candle takes the new prices in place, including
                                                    // UseOpenPriceInsteadOfClose, while an unknown one
                                                    // is appended. Appended candles are searched too, so
                                                    // two incoming candles with the same start time end
                                                    // up as one.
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

                                        // Sorted by start time, oldest first, before EMAs are
                                        // computed and the list is trimmed.
                                        Collections.sort(currentTradeGraphCandles_local, new Comparator<TradeGraphCandle>() {
                                            @Override
                                            public int compare(TradeGraphCandle o1, TradeGraphCandle o2) {
                                                return o1.StartCandleDateTimeUTC.before(o2.StartCandleDateTimeUTC) ? -1 : 1;
                                            }
                                        });

                                        if(GraphMode.equals("CLOSED")){
                                            // In CLOSED mode the visible count is everything
                                            // except the warm-up. For example, 1051 candles with a
                                            // largest EMA period of 50 give 1000.
                                            BatchCandlesCount = ((int)currentTradeGraphCandles_local.stream().count() - (GetMaxEmaPeriod() + 1));
                                        }

                                        // With no graph the candles are not published, but the
                                        // request still completes below.
                                        if (CurrentTradeGraph != null) {
                                            CurrentTradeGraph.TradeGraphCandles = currentTradeGraphCandles_local;
                                            // EMAs run over the whole list including warm-up
                                            // candles, so the first visible candle already has
                                            // history behind its EMA values.
                                            SetEma(CurrentTradeGraph.TradeGraphCandles);
                                            // The notify list is copied before trimming, so it
                                            // keeps the warm-up candles that the graph list loses.
                                            List<TradeGraphCandle> listNotify = CurrentTradeGraph.TradeGraphCandles.stream().collect(Collectors.toList());
                                            // Drops the oldest candles from the graph list until
                                            // at most BatchCandlesCount + BatchStartPosition
                                            // remain. With 1000 and 0, a 1051-candle list loses
                                            // 51.
                                            while((int)CurrentTradeGraph.TradeGraphCandles.stream().count() > BatchCandlesCount + BatchStartPosition) {
                                                CurrentTradeGraph.TradeGraphCandles.remove(0);
                                            }

                                            TradeGraphCandlesToNotify = listNotify;
                                        }

                                        RatesRequestInProgress = null; // reset that instance, PLEASE
                                        // Clearing the reload state lets tick and operation-result
                                        // messages through again and allows a new reload to be
                                        // stored.
                                        ReloadRatesRequestAtConnectionInProgress = false;
                                        ExecuteReloadRatesRequestAtConnection = null;

                                        // Tells the Runnable to stop once this reply has been
                                        // removed from the queue.
                                        executedAndMustReturn = true;
                                    }
                                }
                            }
                        }
                        synchronized (RatesResponsesInternalQueueSyncLock)
                        {
                            // The removal happens outside the response lock; the queue lock alone
                            // guards the list.
                            RatesResponsesInternalQueue.remove(base64Message);
                        }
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


    /**
     * Fills Ema1 and Ema2 in list order, which must be oldest first, because each value builds on
     * the previous candle's. A null period sets NaN for that line. Both GraphEmaPeriods entries
     * are read, so get(1) throws on a single-entry list.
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
     * Exponential moving average with k = 2 / (period + 1): ema = close * k + previousEma * (1 -
     * k), and the first candle's EMA is its close. Period 9 gives k = 0.2, so a previous 1.1000
     * and a close of 1.1050 give 1.1010. The paired ternaries pick the period and the previous
     * value of Ema1 or Ema2 from emaNumber.
     */
    private float getEma(int emaNumber, TradeGraphCandle candle, TradeGraphCandle lastCandle) {

        // get(0) is unboxed only when emaNumber is 1, so a null first period does not affect the
        // Ema2 computation.
        int period1 = emaNumber == 1 ? Authorization.GraphEmaPeriods.get(0) : 0;
        int period2 = emaNumber == 2 ? Authorization.GraphEmaPeriods.get(1) : period1;

        double smoothing = 2.0 / (period2 + 1);
        if(lastCandle == null)
            return candle.Close;
        else {
            float emaForCurrLevel1 = emaNumber == 1 ? lastCandle.Ema1 : 0;
            float emaForCurrLevel2 = emaNumber == 2 ? lastCandle.Ema2 : emaForCurrLevel1;
            // Computed in double and stored as float.
            return Double.valueOf(candle.Close * smoothing + emaForCurrLevel2 * (1 - smoothing)).floatValue();
        }
    }

    /**
     * Requests resistances for the shown graph when they are not loaded yet. The flag is raised
     * before the graph match and lowered again when no request is needed, so a concurrent call
     * finds it raised in between. mainTimeframeStartValue is sent as positionType, and
     * mainTimeframeEndValue is the timeframe that must match.
     */
    public void SetTradeGraphCandlesToNotifyResistences(String symbol, String mainTimeframeStartValue, String accountNumber, String marketBrokerNumber, String mainTimeframeEndValue) {

        if(!IsRunning || !IsConnected(false)
                || RatesRequestInProgress != null
                || ResistencesRequestInProgress)
            return;

        ResistencesRequestInProgress = true;

        if(CurrentTradeGraph != null
                && CurrentTradeGraph.Symbol.equals(symbol)
                && CurrentTradeGraph.AccountNumber.equals(accountNumber)
                && CurrentTradeGraph.BrokerName.equals(marketBrokerNumber)
                && CurrentTradeGraph.Timeframe.equals(mainTimeframeEndValue)) {
            if(!CurrentTradeGraph.ResistencesSet)
            {
                // The chain starts with RetryCount and error index 0 rather than null. The first
                // retry already carries RetryCount - 1, so only the very first failure writes the
                // INFO retry log.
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

    /**
     * Posts the resistances request. On a valid reply, it replaces CurrentTradeGraph.Resistences
     * only while the same symbol and timeframe are still shown and no rates load is running.
     * Transport failures keep errorRetryIndex; invalid or unparsable replies raise it.
     */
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
        params.put("positionType", mainTimeframeStartValue);
        params.put("timeframe", mainTimeframeEndValue);

        HttpUtils.post("GetSymbolStatResistencesPersistedBySymbolAndAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, final String response, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode))return;
                if(MainActivity.AppIsForegroundRunning)
                {
                    // A foreground retry after 2 s with retryCount one lower. The flag stays
                    // raised while retrying, so no second resistances request starts.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatResistencesPersistedBySymbolAndAccountNumber(symbol, mainTimeframeStartValue, accountNumber, marketBrokerNumber, mainTimeframeEndValue, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000L);//2 seconds
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                    {
                        String stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String errormessage = "GetSymbolStatResistencesPersistedBySymbolAndAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + errormessage, null, stacktrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else
                {
                    // Only a background failure lowers the flag here, ending the chain with an
                    // error log.
                    ResistencesRequestInProgress = false;
                    String stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String errormessage = "GetSymbolStatResistencesPersistedBySymbolAndAccountNumber" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errormessage, null, stacktrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String response) {
                if(!HttpUtils.IsValidResponse(response.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        // Invalid replies raise errorRetryIndex, and only the first one writes the
                        // INFO log.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatResistencesPersistedBySymbolAndAccountNumber(symbol, mainTimeframeStartValue, accountNumber, marketBrokerNumber, mainTimeframeEndValue, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000L);//2 seconds
                        if(errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }

                    return;
                }

                try{
                    synchronized(FillResistencesDataSyncLock)
                    {
                        // The response is dropped if the graph changed or rates are reloading meanwhile
                        boolean isCurrentGraph;
                        try{
                            // CurrentTradeGraph can be null here; the resulting
                            // NullPointerException counts as not current.
                            isCurrentGraph = CurrentTradeGraph.Symbol.equals(symbol)
                                    && CurrentTradeGraph.Timeframe.equals(mainTimeframeEndValue)
                                    && RatesRequestInProgress == null;
                        }
                        catch(Exception ex){
                            isCurrentGraph = false;
                        }
                        if(isCurrentGraph) {
                            List<Resistence> resistences = new ArrayList<>();
                            if (!response.equals("")) {
                                // The reply is ';'-separated "price[:level]", so "1.1000:2;1.1050"
                                // gives (1.1, 2) and (1.105, null). An empty reply gives an empty
                                // list. A non-numeric part throws and takes the log-and-retry
                                // path.
                                List<String> resistencesList = Arrays.stream(response.toString().split(";")).collect(Collectors.toList());
                                resistencesList.forEach((r) -> {
                                    Double price = Double.parseDouble(r.split(":")[0]);
                                    Integer level = r.split(":").length == 1 ? null : Integer.parseInt(r.split(":")[1]);
                                    resistences.add(new Resistence(price, level));
                                });
                            }
                            // The old list is emptied before it is replaced, so anyone still
                            // holding it also sees no levels.
                            CurrentTradeGraph.Resistences.clear();
                            CurrentTradeGraph.Resistences = resistences;

                            // Set even for an empty reply, so
                            // SetTradeGraphCandlesToNotifyResistences does not ask again for this
                            // graph.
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

                    // A parse failure logs the body and retries with a higher error index; the
                    // flag stays raised meanwhile.
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatResistencesPersistedBySymbolAndAccountNumber(symbol, mainTimeframeStartValue, accountNumber, marketBrokerNumber, mainTimeframeEndValue, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000L);//2 seconds
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetSymbolStatResistencesPersistedBySymbolAndAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Counterpart of SetTradeGraphCandlesToNotifyResistences for supports, with its own static
     * flag and CurrentTradeGraph.SupportsSet. The same parameters are sent under the same names.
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

    /**
     * Same request, retry and staleness rules as the resistances request; the reply holds only
     * prices.
     */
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
                            if(!response.equals("")){
                                // The reply is ';'-separated prices, so "1.0800;1.0750" gives two
                                // supports. A non-numeric entry throws and takes the log-and-retry
                                // path.
                                List<String> supportList = Arrays.stream(response.toString().split(";")).collect(Collectors.toList());
                                supportList.forEach((s) -> {
                                    Double price = Double.parseDouble(s.toString());
                                    supports.add(new Support(price));
                                });
                            }
                            // Emptying the old list before replacing it also empties it for any
                            // other holder.
                            CurrentTradeGraph.Supports.clear();
                            CurrentTradeGraph.Supports = supports;

                            // Marked as loaded even when the reply was empty.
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
     * Requests calendar events covering the visible candles when they are not loaded yet. The
     * window runs from the first visible candle's start to the last one's start plus one
     * timeframe, where D counts as 1440 minutes. Both ends are formatted yyyyMMddHHmm in the
     * default time zone, with 00 seconds appended; 60-minute candles ending at 14:00 end the
     * window at 15:00. An empty graph is marked loaded without a request.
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
                // Uses the trimmed graph list, so the warm-up candles fall outside the window.
                List<TradeGraphCandle> graphCandles = CurrentTradeGraph.TradeGraphCandles.stream().collect(Collectors.toList());
                if(graphCandles.stream().count() > 0)
                {
                    // Any timeframe other than D must be numeric, or parseInt throws to the
                    // caller.
                    int timeframe = mainTimeframeValue.equals("D") ? 24*60 : Integer.parseInt(mainTimeframeValue);

                    Date candleStartDate = graphCandles.get(0).StartCandleDateTimeUTC;
                    Date lastCandleStartDate = graphCandles.get((int) graphCandles.stream().count() - 1).StartCandleDateTimeUTC;
                    Calendar c = Calendar.getInstance();
                    c.setTime(lastCandleStartDate);
                    c.add(Calendar.MINUTE, timeframe);
                    Date candleToDate = c.getTime();

                    DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
                    String startTime = df.format(candleStartDate) + "00";
                    String endTime = df.format(candleToDate) + "00";

                    GetCalendarEventBasedOnTradingAccountSettings(symbol, startTime, endTime, mainTimeframeValue, HttpUtils.RetryCount, 0);
                }
                else
                {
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

    /**
     * Posts the calendar request for the selected account and attaches each returned event to a
     * candle of TradeGraphCandlesToNotify. The result is applied without checking that the same
     * graph is still shown; it only checks that a graph exists before trimming.
     */
    private void GetCalendarEventBasedOnTradingAccountSettings(String symbol, String startCandleDateTimeFromString, String closeCandleDateTimeToString, String timeframe, Integer retryCount, Integer errorRetryIndex) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex))
            return;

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

                        if (errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }

                    return;
                }

                try {

                    // A shallow copy: the list is new, but the candles are the published ones, so
                    // clearing and adding macro infos changes them in place.
                    List<TradeGraphCandle> tradeGraphCandlesToNotify = TradeGraphCandlesToNotify.stream().collect(Collectors.toList());

                    // Every candle's macro data is cleared first, so the reply fully replaces the
                    // events from earlier calls.
                    tradeGraphCandlesToNotify.forEach(c -> {
                        c.MacroInfosSet = false;
                        c.TradeGraphCandleMacroInfos.clear();
                    });

                    if (!responseString.equals("")) {

                        // Entries are '_'-separated, each "id;yyyyMMddHHmmss;info", parsed in the
                        // default time zone. A non-numeric id or a bad time throws and takes the
                        // log-and-retry path.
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

                            // The parsed time is moved back by the number of seconds that
                            // DateUtils.GetRefBrokerPastDateUtcOffsetDiffComparedToNow returns for
                            // it.
                            dateTimeFromCalendar.add(Calendar.SECOND, -DateUtils.GetRefBrokerPastDateUtcOffsetDiffComparedToNow(dateTimeFromCalendar.getTime()));

                            Date dateTimeFrom = dateTimeFromCalendar.getTime();

                            // The event goes to the last candle starting at or before it. An event
                            // earlier than every candle makes get(-1) throw, and the catch below
                            // logs and retries.
                            List<TradeGraphCandle> tradeGraphCandles = tradeGraphCandlesToNotify.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(dateTimeFrom) <= 0).collect(Collectors.toList());

                            TradeGraphCandle tradeGraphCandle = tradeGraphCandles.get((int)tradeGraphCandles.stream().count() - 1);

                            Integer timeframeMinValue = timeframe.equals("D") ? 1440 : Integer.parseInt(timeframe);

                            Calendar closeCandleDateTimeUTC = Calendar.getInstance();
                            closeCandleDateTimeUTC.setTime(tradeGraphCandle.StartCandleDateTimeUTC);
                            closeCandleDateTimeUTC.add(Calendar.MINUTE, timeframeMinValue);

                            TradeGraphCandleMacroInfo MacroInfo = new TradeGraphCandleMacroInfo(id, info, dateTimeFrom);
                            // IsAfterCandle marks an event later than the end of its candle. With
                            // 60-minute candles and no 15:00 candle, an event at 15:30 attaches to
                            // the 14:00 candle and is flagged, because 15:30 is after 15:00.
                            MacroInfo.IsAfterCandle = dateTimeFrom.compareTo(closeCandleDateTimeUTC.getTime()) > 0 ? true : false;

                            tradeGraphCandle.TradeGraphCandleMacroInfos.add(MacroInfo);
                        });

                        // MacroInfosSet becomes true on every candle only when the reply had
                        // entries; an empty reply leaves them all false.
                        tradeGraphCandlesToNotify.forEach(x -> x.MacroInfosSet = true);
                    }

                    if (CurrentTradeGraph != null) {
                        // subList is a view over the new list, which also becomes
                        // TradeGraphCandlesToNotify, so both fields share one storage. A list
                        // shorter than GetMaxEmaPeriod() + 1 throws IndexOutOfBoundsException
                        // here.
                        CurrentTradeGraph.TradeGraphCandles = tradeGraphCandlesToNotify.subList(GetMaxEmaPeriod() + 1, tradeGraphCandlesToNotify.size());
                        CurrentTradeGraph.MacroInfosHistorySet = true;
                    }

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
                        GetCalendarEventBasedOnTradingAccountSettings(symbol, startCandleDateTimeFromString, closeCandleDateTimeToString, timeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex);
                    }, 2000L);

                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + requestName + " - " + throwable.getMessage(), null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {

                    MacroInfoRequestInProgress = false;

                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, requestName + " - " + throwable.getMessage(), null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Requests POC values for visible candles that lack them, with the whole body under one
     * condition instead of early returns. The window is built from candle close times. With
     * 15-minute candles starting 10:00 to 11:00 still unset, it runs from 10:15 to 11:15,
     * formatted yyyyMMddHHmm.
     */
    public void SetTradeGraphCandlesToNotifyPocInfosHistory(String symbol, String accountNumber, String brokerName, String timeframe) {

        if (IsRunning && IsConnected(false) && RatesRequestInProgress == null && !POCInfoRequestInProgress) {

            POCInfoRequestInProgress = true;

            if (CurrentTradeGraph != null && CurrentTradeGraph.Symbol.equals(symbol)
                    && CurrentTradeGraph.AccountNumber.equals(accountNumber)
                    && CurrentTradeGraph.BrokerName.equals(brokerName)
                    && CurrentTradeGraph.Timeframe.equals(timeframe)) {

                if (!CurrentTradeGraph.POCInfosHistorySet) {
                    List<TradeGraphCandle> tradeGraphCandlesWithPocInfoNotSet = CurrentTradeGraph.TradeGraphCandles.stream().filter(x -> !x.POCInfosSet).collect(Collectors.toList());

                    if (tradeGraphCandlesWithPocInfoNotSet.stream().count() > 0) {

                        Integer timeframeMinValue = timeframe.equals("D") ? 1440 : Integer.parseInt(timeframe);

                        Date dateTimeFrom = tradeGraphCandlesWithPocInfoNotSet.get(0).StartCandleDateTimeUTC;
                        Date dateTimeTo = tradeGraphCandlesWithPocInfoNotSet.get((int) (tradeGraphCandlesWithPocInfoNotSet.stream().count() - 1)).StartCandleDateTimeUTC;

                        Calendar closeCandleDateTimeFromCalendarUTC = Calendar.getInstance();
                        closeCandleDateTimeFromCalendarUTC.setTime(dateTimeFrom);
                        closeCandleDateTimeFromCalendarUTC.add(Calendar.MINUTE, timeframeMinValue);
                        Date closeCandleDateTimeFrom = closeCandleDateTimeFromCalendarUTC.getTime();

                        Calendar closeCandleDateTimeToCalendarUTC = Calendar.getInstance();
                        closeCandleDateTimeToCalendarUTC.setTime(dateTimeTo);
                        closeCandleDateTimeToCalendarUTC.add(Calendar.MINUTE, timeframeMinValue);
                        Date closeCandleDateTimeTo = closeCandleDateTimeToCalendarUTC.getTime();

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");

                        String closeCandleDateTimeFromString = sdf.format(closeCandleDateTimeFrom);
                        String closeCandleDateTimeToString = sdf.format(closeCandleDateTimeTo);

                        // dateTimeFrom, the start of the first unset candle, is passed along to
                        // limit the gap filling after the reply.
                        GetSymbolStatPOCHistory(symbol, closeCandleDateTimeFromString, closeCandleDateTimeToString, dateTimeFrom, timeframe, HttpUtils.RetryCount, 0);
                    } else {
                        // With no unset candles, the history counts as loaded only if the graph
                        // actually holds candles; an empty graph stays unloaded.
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

    /**
     * Posts the POC history request for the close-time window and merges the reply into
     * TradeGraphCandlesToNotify. Transport failures keep errorRetryIndex, and invalid or
     * unparsable replies raise it.
     */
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

                // An invalid reply is retried here even when the app is in the background, and no
                // log is written for it.
                if (!HttpUtils.IsValidResponse(responseString)) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        GetSymbolStatPOCHistory(symbol, closeCandleDateTimeFromString, closeCandleDateTimeToString, startCandleDateTimeFrom, timeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                    }, 2000L);

                    return;
                }

                try {

                    synchronized (FillPocDataSyncLock) {

                        // The answer is dropped when the shown graph changed or a rates request is running
                        boolean requestOutdated;
                        try {
                            requestOutdated = !CurrentTradeGraph.Symbol.equals(symbol) || !CurrentTradeGraph.Timeframe.equals(timeframe) || RatesRequestInProgress != null;
                        } catch (Exception ex) {
                            requestOutdated = true;
                        }

                        if (requestOutdated) {
                            POCInfoRequestInProgress = false;
                            return;
                        }

                        // Another shallow copy; the candle objects receiving VAL, POC and VAH are
                        // the published ones.
                        List<TradeGraphCandle> tradeGraphCandlesToNotify = TradeGraphCandlesToNotify.stream().collect(Collectors.toList());

                        if (!responseString.equals("")) {

                            // Entries are ';'-separated, each with ':'-separated fields: 1 close
                            // time as yyyyMMddHHmm, 2 VAL, 3 POC and 4 VAH. Field 0 is not read.
                            List<String> pocInfoEntries = Arrays.stream(responseString.toString().split(";")).collect(Collectors.toList());

                            pocInfoEntries.forEach(pocInfoEntry -> {

                                String[] pocInfoStringValues = pocInfoEntry.split(":");

                                String dateTimeStringValue = pocInfoStringValues[1];

                                Calendar closeCandleDateTimeUTCCalendar = Calendar.getInstance();
                                // Calendar.set leaves the current milliseconds untouched, hence
                                // the separate reset on the next line. The time is read in the
                                // default time zone.
                                closeCandleDateTimeUTCCalendar.set(Integer.parseInt(dateTimeStringValue.substring(0, 4)), Integer.parseInt(dateTimeStringValue.substring(4, 6)) - 1, Integer.parseInt(dateTimeStringValue.substring(6, 8)), Integer.parseInt(dateTimeStringValue.substring(8, 10)), Integer.parseInt(dateTimeStringValue.substring(10, 12)), 00);
                                closeCandleDateTimeUTCCalendar.set(Calendar.MILLISECOND, 0);

                                Date closeCandleDateTimeUTC = closeCandleDateTimeUTCCalendar.getTime();

                                Double valueVAL = Double.parseDouble(pocInfoStringValues[2]);
                                Double valuePOC = Double.parseDouble(pocInfoStringValues[3]);
                                Double valueVAH = Double.parseDouble(pocInfoStringValues[4]);

                                // A close time belongs to the last candle starting strictly before
                                // it. A close of 10:15 on 15-minute candles lands on the 10:00
                                // candle, not on the one starting at 10:15.
                                List<TradeGraphCandle> tradeGraphCandles = tradeGraphCandlesToNotify.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(closeCandleDateTimeUTC) < 0).collect(Collectors.toList());

                                TradeGraphCandle tradeGraphCandle = null;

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

                        // Candles from the first requested one onward that the reply did not cover
                        // take the values of the candle before them. They are handled oldest
                        // first, so a run of gaps repeats the last known values: with A set and B
                        // and C missing, C copies what B just took from A. A gap at index 0 keeps
                        // its own values but is still marked set.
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
                            // Trims the warm-up through a subList view shared with the new
                            // TradeGraphCandlesToNotify, as the calendar handler does.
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

                    POCInfoRequestInProgress = false;

                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, requestName + " - " + throwable.getMessage(), null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Moves the given Calendar back by one candle length and returns its time; the argument itself
     * is modified. Only 1, 5, 15, 60, 240 and D are known. For example, 240 turns 16:00 into
     * 12:00, and any other timeframe returns the time unchanged.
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
     * Forward counterpart that also modifies its argument: with 15, 10:00 becomes 10:15.
     * SetTradeGraphCandlesToNotifyAutomatedSignalInfosHistory uses it for the end of its request
     * window.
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

    /**
     * Attaches pattern markers from a ';'-separated list to candles of a shallow copy of
     * TradeGraphCandlesToNotify and returns that copy, so the markers land on the shared candle
     * objects. Each entry is ':'-separated: field 0 is the pattern time as yyyyMMddHHmm, and field
     * 1 is a comma list whose index 3 names PATTERNFRACTAL, PATTERNTESTASPALLE or
     * PATTERNENGULFING. Unknown types are ignored.
     */
    private List<TradeGraphCandle> GetCandlesFilledWithPatternInfos(String symbolStatPatternHistoryString, String timeframe, String positionType)
    {
        List<TradeGraphCandle> candles = TradeGraphCandlesToNotify.stream().collect(Collectors.toList());

        if (symbolStatPatternHistoryString.equals("") == false)
        {
            // Offset between local time and UTC. It is added to a candle start to give the display
            // time stored with each marker.
            ZoneOffset zo = DateUtils.GetOffsetBetweenLocalAndUtc();

            List<String> patternHistoryList = Arrays.stream(symbolStatPatternHistoryString.toString().split(";")).collect(Collectors.toList());
            for (String pattern : patternHistoryList)
            {
                String patternType = pattern.split(":")[1].split(",")[3];
                TradeGraphCandle currentOpenCandle = null;
                if (patternType.equals("PATTERNFRACTAL"))
                {
                    // A fractal entry carries four more times, in fields 2 to 5.
                    String openFirstFractalDateTimeString = pattern.split(":")[2];
                    String openOpenFirstFractalDateTimeString = pattern.split(":")[3];
                    String openSecondFractalDateTimeString = pattern.split(":")[4];
                    String openOpenSecondFractalDateTimeString = pattern.split(":")[5];

                    // Each time is built with Calendar.set in the default time zone, reusing one
                    // Calendar. The millisecond reset after each set is needed because set does
                    // not touch milliseconds.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Integer.parseInt(openFirstFractalDateTimeString.substring(0, 4)),
                            Integer.parseInt(openFirstFractalDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openFirstFractalDateTimeString.substring(6, 8)),
                            Integer.parseInt(openFirstFractalDateTimeString.substring(8, 10)),
                            Integer.parseInt(openFirstFractalDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openFirstFractalDateTime = cal.getTime();

                    cal.set(Integer.parseInt(openOpenFirstFractalDateTimeString.substring(0, 4)),
                            Integer.parseInt(openOpenFirstFractalDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openOpenFirstFractalDateTimeString.substring(6, 8)),
                            Integer.parseInt(openOpenFirstFractalDateTimeString.substring(8, 10)),
                            Integer.parseInt(openOpenFirstFractalDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openOpenFirstFractalDateTime = cal.getTime();

                    cal.set(Integer.parseInt(openSecondFractalDateTimeString.substring(0, 4)),
                            Integer.parseInt(openSecondFractalDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openSecondFractalDateTimeString.substring(6, 8)),
                            Integer.parseInt(openSecondFractalDateTimeString.substring(8, 10)),
                            Integer.parseInt(openSecondFractalDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openSecondFractalDateTime = cal.getTime();

                    cal.set(Integer.parseInt(openOpenSecondFractalDateTimeString.substring(0, 4)),
                            Integer.parseInt(openOpenSecondFractalDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openOpenSecondFractalDateTimeString.substring(6, 8)),
                            Integer.parseInt(openOpenSecondFractalDateTimeString.substring(8, 10)),
                            Integer.parseInt(openOpenSecondFractalDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openOpenSecondFractalDateTime = cal.getTime();

                    String openCandleDateTimeString = pattern.split(":")[0];

                    cal.set(Integer.parseInt(openCandleDateTimeString.substring(0, 4)),
                            Integer.parseInt(openCandleDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openCandleDateTimeString.substring(6, 8)),
                            Integer.parseInt(openCandleDateTimeString.substring(8, 10)),
                            Integer.parseInt(openCandleDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openCandleDateTime = cal.getTime();

                    //get the open candle (last candle before the pattern time)
                    List<TradeGraphCandle> openCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openCandleDateTime) < 0).collect(Collectors.toList());
                    // The open candle is the last one starting strictly before the pattern time; a
                    // pattern at 10:15 on 15-minute candles selects the 10:00 candle.
                    if (openCandle.stream().count() > 0)
                    {
                        currentOpenCandle = openCandle.get((int)(openCandle.stream().count() - 1L));
                    }

                    //get the first fractal candle
                    List<TradeGraphCandle> openFirstFractalCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openFirstFractalDateTime) >= 0).collect(Collectors.toList());
                    // Each of the other points takes the first candle starting at or after its
                    // time, so a time that falls in a gap moves to the next candle.
                    TradeGraphCandle currentFirstFractalBuyCandle = null;
                    if (openFirstFractalCandle.stream().count() > 0)
                    {
                        currentFirstFractalBuyCandle = openFirstFractalCandle.get(0);
                    }

                    //get the open first fractal candle
                    List<TradeGraphCandle> openOpenFirstFractalCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openOpenFirstFractalDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentOpenFirstFractalBuyCandle = null;
                    if (openOpenFirstFractalCandle.stream().count() > 0)
                    {
                        currentOpenFirstFractalBuyCandle = openOpenFirstFractalCandle.get(0);
                    }

                    //get the second fractal candle
                    List<TradeGraphCandle> openSecondFractalCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openSecondFractalDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentSecondFractalBuyCandle = null;
                    if (openSecondFractalCandle.stream().count() > 0)
                    {
                        currentSecondFractalBuyCandle = openSecondFractalCandle.get(0);
                    }

                    //get the open second fractal candle
                    List<TradeGraphCandle> openOpenSecondFractalCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openOpenSecondFractalDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentOpenSecondFractalBuyCandle = null;
                    if (openOpenSecondFractalCandle.stream().count() > 0)
                    {
                        currentOpenSecondFractalBuyCandle = openOpenSecondFractalCandle.get(0);
                    }

                    // Markers are written only when all five candles exist; otherwise the entry is
                    // skipped silently.
                    if (currentOpenCandle != null
                            && currentFirstFractalBuyCandle != null
                            && currentOpenFirstFractalBuyCandle != null
                            && currentSecondFractalBuyCandle != null
                            && currentOpenSecondFractalBuyCandle != null)
                    {
                        cal.setTime(currentOpenCandle.StartCandleDateTimeUTC);
                        cal.add(Calendar.SECOND, zo.getTotalSeconds());
                        Date currentOpenCandleDate = cal.getTime();

                        TradeGraphCandle currentOpenCandleLambda = currentOpenCandle;
                        // Entries whose PatternDateTime equals this open candle's start are
                        // removed from all five candles before the new ones are added.
                        currentFirstFractalBuyCandle.PatternFractals.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentOpenFirstFractalBuyCandle.PatternFractals.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentSecondFractalBuyCandle.PatternFractals.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentOpenSecondFractalBuyCandle.PatternFractals.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentOpenCandle.PatternFractals.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);

                        // For BUY, the fractal candles get Up and their open candles get Down; for
                        // any other position type the roles swap.
                        currentFirstFractalBuyCandle.PatternFractals.add(new PatternFractal(positionType.equals("BUY") == true ? PatternFractal.CandleTypeEnum.FirstFractalUp : PatternFractal.CandleTypeEnum.FirstFractalDown,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentOpenFirstFractalBuyCandle.PatternFractals.add(new PatternFractal(positionType.equals("BUY") == true ? PatternFractal.CandleTypeEnum.FirstFractalDown : PatternFractal.CandleTypeEnum.FirstFractalUp,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentSecondFractalBuyCandle.PatternFractals.add(new PatternFractal(positionType.equals("BUY") == true ? PatternFractal.CandleTypeEnum.SecondFractalUp : PatternFractal.CandleTypeEnum.SecondFractalDown,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentOpenSecondFractalBuyCandle.PatternFractals.add(new PatternFractal(positionType.equals("BUY") == true ? PatternFractal.CandleTypeEnum.SecondFractalDown : PatternFractal.CandleTypeEnum.SecondFractalUp,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentOpenCandle.PatternFractals.add(new PatternFractal(PatternFractal.CandleTypeEnum.OpenCandle,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));
                    }
                }

                if (patternType.equals("PATTERNTESTASPALLE"))
                {
                    // This type carries five times, in fields 2 to 6. They map in that order to
                    // the SpallaSinistra, FirstMinMax, Testa, SecondMinMax and SpallaDestra
                    // markers.
                    String leftShoulderDateTimeString = pattern.split(":")[2];
                    String firstMinMaxDateTimeString = pattern.split(":")[3];
                    String headDateTimeString = pattern.split(":")[4];
                    String secondMinMaxDateTimeString = pattern.split(":")[5];
                    String rightShoulderDateTimeString = pattern.split(":")[6];

                    Calendar cal = Calendar.getInstance();
                    cal.set(Integer.parseInt(leftShoulderDateTimeString.substring(0, 4)),
                            Integer.parseInt(leftShoulderDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(leftShoulderDateTimeString.substring(6, 8)),
                            Integer.parseInt(leftShoulderDateTimeString.substring(8, 10)),
                            Integer.parseInt(leftShoulderDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date leftShoulderDateTime = cal.getTime();

                    cal.set(Integer.parseInt(firstMinMaxDateTimeString.substring(0, 4)),
                            Integer.parseInt(firstMinMaxDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(firstMinMaxDateTimeString.substring(6, 8)),
                            Integer.parseInt(firstMinMaxDateTimeString.substring(8, 10)),
                            Integer.parseInt(firstMinMaxDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date firstMinMaxDateTime = cal.getTime();

                    cal.set(Integer.parseInt(headDateTimeString.substring(0, 4)),
                            Integer.parseInt(headDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(headDateTimeString.substring(6, 8)),
                            Integer.parseInt(headDateTimeString.substring(8, 10)),
                            Integer.parseInt(headDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date headDateTime = cal.getTime();

                    cal.set(Integer.parseInt(secondMinMaxDateTimeString.substring(0, 4)),
                            Integer.parseInt(secondMinMaxDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(secondMinMaxDateTimeString.substring(6, 8)),
                            Integer.parseInt(secondMinMaxDateTimeString.substring(8, 10)),
                            Integer.parseInt(secondMinMaxDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date secondMinMaxDateTime = cal.getTime();

                    cal.set(Integer.parseInt(rightShoulderDateTimeString.substring(0, 4)),
                            Integer.parseInt(rightShoulderDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(rightShoulderDateTimeString.substring(6, 8)),
                            Integer.parseInt(rightShoulderDateTimeString.substring(8, 10)),
                            Integer.parseInt(rightShoulderDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date rightShoulderDateTime = cal.getTime();

                    String openCandleDateTimeString = pattern.split(":")[0];

                    cal.set(Integer.parseInt(openCandleDateTimeString.substring(0, 4)),
                            Integer.parseInt(openCandleDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openCandleDateTimeString.substring(6, 8)),
                            Integer.parseInt(openCandleDateTimeString.substring(8, 10)),
                            Integer.parseInt(openCandleDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openCandleDateTime = cal.getTime();

                    //get the pattern candle
                    List<TradeGraphCandle> openCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openCandleDateTime) < 0).collect(Collectors.toList());
                    if (openCandle.stream().count() > 0)
                    {
                        currentOpenCandle = openCandle.get((int)(openCandle.stream().count() - 1L));
                    }

                    //get the leftShoulder candle
                    List<TradeGraphCandle> openLeftShoulderCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(leftShoulderDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentLeftShoulderCandle = null;
                    if (openLeftShoulderCandle.stream().count() > 0)
                    {
                        currentLeftShoulderCandle = openLeftShoulderCandle.get(0);
                    }

                    //get the firstMinMax candle
                    List<TradeGraphCandle> openFirstMinMaxCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(firstMinMaxDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentFirstMinMaxCandle = null;
                    if (openFirstMinMaxCandle.stream().count() > 0)
                    {
                        currentFirstMinMaxCandle = openFirstMinMaxCandle.get(0);
                    }

                    //get the head candle
                    List<TradeGraphCandle> openHeadCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(headDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentHeadCandle = null;
                    if (openHeadCandle.stream().count() > 0)
                    {
                        currentHeadCandle = openHeadCandle.get(0);
                    }

                    //get the secondMinMax candle
                    List<TradeGraphCandle> openSecondMinMaxCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(secondMinMaxDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentSecondMinMaxCandle = null;
                    if (openSecondMinMaxCandle.stream().count() > 0)
                    {
                        currentSecondMinMaxCandle = openSecondMinMaxCandle.get(0);
                    }

                    //get the rightShoulder candle
                    List<TradeGraphCandle> openRightShoulderCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(rightShoulderDateTime) >= 0).collect(Collectors.toList());
                    TradeGraphCandle currentRightShoulderCandle = null;
                    if (openRightShoulderCandle.stream().count() > 0)
                    {
                        currentRightShoulderCandle = openRightShoulderCandle.get(0);
                    }

                    // All six candles must be found, or the entry is skipped.
                    if (currentOpenCandle != null
                            && currentLeftShoulderCandle != null
                            && currentFirstMinMaxCandle != null
                            && currentHeadCandle != null
                            && currentSecondMinMaxCandle != null
                            && currentRightShoulderCandle != null)
                    {
                        cal.setTime(currentOpenCandle.StartCandleDateTimeUTC);
                        cal.add(Calendar.SECOND, zo.getTotalSeconds());
                        Date currentOpenCandleDate = cal.getTime();

                        TradeGraphCandle currentOpenCandleLambda = currentOpenCandle;
                        currentLeftShoulderCandle.PatternTestaSpalles.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentFirstMinMaxCandle.PatternTestaSpalles.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentHeadCandle.PatternTestaSpalles.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentSecondMinMaxCandle.PatternTestaSpalles.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentRightShoulderCandle.PatternTestaSpalles.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);
                        currentOpenCandle.PatternTestaSpalles.removeIf(x -> x.PatternDateTime.equals(currentOpenCandleLambda.StartCandleDateTimeUTC) == true);

                        currentLeftShoulderCandle.PatternTestaSpalles.add(new PatternTestaSpalle(PatternTestaSpalle.CandleTypeEnum.SpallaSinistra,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentFirstMinMaxCandle.PatternTestaSpalles.add(new PatternTestaSpalle(PatternTestaSpalle.CandleTypeEnum.FirstMinMax,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentHeadCandle.PatternTestaSpalles.add(new PatternTestaSpalle(PatternTestaSpalle.CandleTypeEnum.Testa,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentSecondMinMaxCandle.PatternTestaSpalles.add(new PatternTestaSpalle(PatternTestaSpalle.CandleTypeEnum.SecondMinMax,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentRightShoulderCandle.PatternTestaSpalles.add(new PatternTestaSpalle(PatternTestaSpalle.CandleTypeEnum.SpallaDestra,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        currentOpenCandle.PatternTestaSpalles.add(new PatternTestaSpalle(PatternTestaSpalle.CandleTypeEnum.OpenCandle,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));
                    }
                }

                if (patternType.equals("PATTERNENGULFING"))
                {
                    // Only the pattern time is read for this type; the two earlier candles are
                    // taken by position.
                    String openCandleDateTimeString = pattern.split(":")[0];

                    Calendar cal = Calendar.getInstance();
                    cal.set(Integer.parseInt(openCandleDateTimeString.substring(0, 4)),
                            Integer.parseInt(openCandleDateTimeString.substring(4, 6)) - 1,
                            Integer.parseInt(openCandleDateTimeString.substring(6, 8)),
                            Integer.parseInt(openCandleDateTimeString.substring(8, 10)),
                            Integer.parseInt(openCandleDateTimeString.substring(10, 12)), 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date openCandleDateTime = cal.getTime();

                    //get the open candle
                    List<TradeGraphCandle> openCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(openCandleDateTime) < 0).collect(Collectors.toList());
                    if (openCandle.stream().count() > 0)
                    {
                        currentOpenCandle = openCandle.get((int)(openCandle.stream().count() - 1L));
                    }

                    if (currentOpenCandle != null)
                    {
                        cal.setTime(currentOpenCandle.StartCandleDateTimeUTC);
                        cal.add(Calendar.SECOND, zo.getTotalSeconds());
                        Date currentOpenCandleDate = cal.getTime();

                        // The two candles before the open candle complete the pattern, so the open
                        // candle needs index 2 or more; a lower index makes candles.get throw.
                        TradeGraphCandle firstCandle = candles.get(candles.indexOf(currentOpenCandle) - 2);
                        TradeGraphCandle secondCandle = candles.get(candles.indexOf(currentOpenCandle) - 1);
                        TradeGraphCandle thirdCandle = currentOpenCandle;

                        firstCandle.PatternEnfulfings.removeIf(x -> x.PatternDateTime.equals(thirdCandle.StartCandleDateTimeUTC) == true);
                        secondCandle.PatternEnfulfings.removeIf(x -> x.PatternDateTime.equals(thirdCandle.StartCandleDateTimeUTC) == true);
                        thirdCandle.PatternEnfulfings.removeIf(x -> x.PatternDateTime.equals(thirdCandle.StartCandleDateTimeUTC) == true);

                        firstCandle.PatternEnfulfings.add(new PatternEngulfing(PatternEngulfing.CandleTypeEnum.FirstCandle,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        secondCandle.PatternEnfulfings.add(new PatternEngulfing(PatternEngulfing.CandleTypeEnum.SecondCandle,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));

                        thirdCandle.PatternEnfulfings.add(new PatternEngulfing(PatternEngulfing.CandleTypeEnum.OpenCandle,
                                currentOpenCandle.StartCandleDateTimeUTC,
                                currentOpenCandleDate));
                    }
                }
            }
        }
        return candles;
    }

    /**
     * Attaches automated signals from a ';'-separated list to candles of a shallow copy of
     * TradeGraphCandlesToNotify. Each entry is comma-separated: 1 id, 2 signal type and 3 time as
     * yyyyMMddHHmmss; field 0 is not read here. A signal goes to the last candle starting strictly
     * before its time, together with the local display time. Signals before every candle are
     * skipped.
     */
    private List<TradeGraphCandle> GetCandlesFilledWithAutomatedSignalInfos(String symbolStatPatternHistoryString)
    {
        List<TradeGraphCandle> candles = TradeGraphCandlesToNotify.stream().collect(Collectors.toList());

        if (symbolStatPatternHistoryString.equals("") == false)
        {
            ZoneOffset zo = DateUtils.GetOffsetBetweenLocalAndUtc();

            List<String> automatedSignalHistoryList = Arrays.stream(symbolStatPatternHistoryString.toString().split(";")).collect(Collectors.toList());
            for (String automatedSignal : automatedSignalHistoryList)
            {
                String signalType = automatedSignal.split(",")[2];
                String automatedSignalDateTimeString = automatedSignal.split(",")[3];
                String automatedSignalId = automatedSignal.split(",")[1];

                Calendar cal = Calendar.getInstance();
                // Seconds are part of this format, unlike the minute-level pattern and alert
                // times.
                cal.set(Integer.parseInt(automatedSignalDateTimeString.substring(0, 4)),
                        Integer.parseInt(automatedSignalDateTimeString.substring(4, 6)) - 1,
                        Integer.parseInt(automatedSignalDateTimeString.substring(6, 8)),
                        Integer.parseInt(automatedSignalDateTimeString.substring(8, 10)),
                        Integer.parseInt(automatedSignalDateTimeString.substring(10, 12)),
                        Integer.parseInt(automatedSignalDateTimeString.substring(12, 14)));
                cal.set(Calendar.MILLISECOND, 0);
                Date automatedSignalDateTime = cal.getTime();

                //get the last candle before the signal time
                List<TradeGraphCandle> automatedSignalCandle = candles.stream().filter(x -> x.StartCandleDateTimeUTC.compareTo(automatedSignalDateTime) < 0).collect(Collectors.toList());
                TradeGraphCandle currentAutomatedSignalCandle = null;
                if (automatedSignalCandle.stream().count() > 0)
                {
                    currentAutomatedSignalCandle = automatedSignalCandle.get((int)(automatedSignalCandle.stream().count() - 1L));
                }

                if (currentAutomatedSignalCandle != null)
                {
                    cal.setTime(currentAutomatedSignalCandle.StartCandleDateTimeUTC);
                    cal.add(Calendar.SECOND, zo.getTotalSeconds());
                    Date currentAutomatedSignalCandleDate = cal.getTime();

                    TradeGraphCandle currentAutomatedSignalCandleLambda = currentAutomatedSignalCandle;
                    // Signals on this candle whose AutomatedSignalDateTime equals its start are
                    // removed before the new one is added.
                    currentAutomatedSignalCandle.AutomatedSignals.removeIf(x -> x.AutomatedSignalDateTime.equals(currentAutomatedSignalCandleLambda.StartCandleDateTimeUTC) == true);

                    currentAutomatedSignalCandle.AutomatedSignals.add(new AutomatedSignalGeneric(AutomatedSignalGeneric.CandleTypeEnum.AutomatedSignalCandle,
                            currentAutomatedSignalCandle.StartCandleDateTimeUTC,
                            currentAutomatedSignalCandleDate,
                            signalType,
                            automatedSignalId));
                }
            }
        }

        return candles;
    }

    /**
     * Loads pattern markers for the shown graph. While PatternInfosHistorySet is false, it sends
     * one history request covering the first to the last visible candle start. Once that flag is
     * set, each call reapplies operation.LastPatternMessage on top of the current candles and
     * republishes them. Nothing runs while stopped, disconnected or during a rates load.
     */
    public void SetTradeGraphCandlesToNotifyPatternInfosHistory(String currentSymbol, String positionType, String accountNumber, String brokerName, String timeframe, Operation operation)
    {
        if (this.IsRunning == true
                && this.IsConnected(false)
                && RatesRequestInProgress == null)
        {
            if (CurrentTradeGraph == null
                    || CurrentTradeGraph.Symbol.equals(currentSymbol) == false
                    || CurrentTradeGraph.AccountNumber.equals(accountNumber) == false
                    || CurrentTradeGraph.BrokerName.equals(brokerName) == false
                    || CurrentTradeGraph.Timeframe.equals(timeframe) == false)
            {
                return;
            }

            //get the symbolstat patterninfos
            if (CurrentTradeGraph.PatternInfosHistorySet == false)
            {
                if (PatternInfoRequestInProgress == false)
                {
                    //request history
                    PatternInfoRequestInProgress = true;

                    List<TradeGraphCandle> tradeGraphCandles = CurrentTradeGraph.TradeGraphCandles.stream().collect(Collectors.toList());

                    if (tradeGraphCandles.stream().count() > 0)
                    {
                        int timeframeInt = 0;
                        if (timeframe.equals("D") == false)
                        {
                            timeframeInt = Integer.parseInt(timeframe);
                        }

                        Date firstCandleStartDate = tradeGraphCandles.get(0).StartCandleDateTimeUTC;
                        Date lastCandleStartDate = tradeGraphCandles.get((int) (tradeGraphCandles.stream().count() - 1)).StartCandleDateTimeUTC;

                        SimpleDateFormat simpleDateFormat;
                        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                        // Both ends are candle start times formatted yyyyMMddHHmm in the default
                        // time zone.
                        String firstCandleStartDateString = simpleDateFormat.format(firstCandleStartDate);
                        String lastCandleStartDateString = simpleDateFormat.format(lastCandleStartDate);

                        GetSymbolStatPatternHistory(currentSymbol, positionType, firstCandleStartDateString, lastCandleStartDateString, timeframe, HttpUtils.RetryCount, 0);
                    }
                    else
                    {
                        CurrentTradeGraph.PatternInfosHistorySet = true;
                        PatternInfoRequestInProgress = false;
                    }
                }
            }
            else
            {
                // Live messages are applied without a server call, and operation must be non-null
                // on this path.
                List<TradeGraphCandle> candles = GetCandlesFilledWithPatternInfos(operation.LastPatternMessage, timeframe, positionType);

                if (CurrentTradeGraph != null)
                {
                    // Warm-up trim as in the other handlers, sharing storage with the list
                    // assigned on the next line.
                    CurrentTradeGraph.TradeGraphCandles = candles.subList(GetMaxEmaPeriod() + 1, candles.size());
                }
                this.TradeGraphCandlesToNotify = candles;
            }
        }
    }


//    Get Pattern Info
    private void GetSymbolStatPatternHistory(String symbolTemp, String positionType, String openCandleDateTimeFrom, String openCandleDateTimeTo, String timeframe, Integer retryCount, Integer connectionErrorIndex) {

        // Posts GetSymbolStatPatternHistory for a symbol, position type, timeframe and open-time
        // window, without account parameters, and stores the filled candles on success.
        // connectionErrorIndex counts invalid or unparsable replies, while transport failures keep
        // it unchanged.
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
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatPatternHistory(symbolTemp, positionType, openCandleDateTimeFrom, openCandleDateTimeTo, timeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, connectionErrorIndex), 2000);

                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
//                        first failure, log it
                        String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String logDescription = "GetSymbolStatPatternHistory" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + logDescription, null, logStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // The flag is lowered only when the chain stops in the background; a
                    // foreground retry keeps other pattern requests out.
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

                        if (connectionErrorIndex == null || connectionErrorIndex == 0) {
//                            first failure, log it
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {

                        // Applies the history markers to the current published candles; it checks
                        // only that a graph exists, not that it is the same one.
                        List<TradeGraphCandle> totalTradeGraphCandles = GetCandlesFilledWithPatternInfos(responseString.toString(), timeframe, positionType);

                        if (CurrentTradeGraph != null) {
//                            skip the candles used only to warm up the EMAs
                            CurrentTradeGraph.TradeGraphCandles = totalTradeGraphCandles.subList(GetMaxEmaPeriod() + 1, totalTradeGraphCandles.size());

                            // Once this is set, SetTradeGraphCandlesToNotifyPatternInfosHistory
                            // switches to reapplying live messages.
                            CurrentTradeGraph.PatternInfosHistorySet = true;
                        }
                        PatternInfoRequestInProgress = false;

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
                        return;
                    }

                    MainActivity.SetNetworkOk();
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
        // Loads automated-signal markers for the shown graph. The first call requests the history
        // from the first visible candle's start to the last one's close, formatted yyyyMMddHHmmss.
        // Later calls reapply operation.LastAutomatedSignalMessage without a server call.
        if (!IsRunning || !IsConnected(false)) {
            return;
        }

        if (RatesRequestInProgress != null) {
//            waiting for getting the complete graph
            return;
        }

        if (CurrentTradeGraph == null || !CurrentTradeGraph.Symbol.equals(symbol) || !CurrentTradeGraph.AccountNumber.equals(accountNumber) || !CurrentTradeGraph.BrokerName.equals(brokerName) || !CurrentTradeGraph.Timeframe.equals(timeframe)) {
            return;
        }

        if (!CurrentTradeGraph.AutomatedSignalInfosHistorySet) {

            if (!AutomatedSignalInfoRequestInProgress) {
                AutomatedSignalInfoRequestInProgress = true;

                final List<TradeGraphCandle> currentTradeGraphCandles = CurrentTradeGraph.TradeGraphCandles.stream().collect(Collectors.toList());

                if (currentTradeGraphCandles.stream().count() > 0) {

                    if (!timeframe.equals("D")) {
//                        non-daily timeframes must be numeric
                        Integer.parseInt(timeframe);
                    }

                    Date openDateTimeFrom = currentTradeGraphCandles.get(0).StartCandleDateTimeUTC;
                    Date lastCandleTimeUTC = currentTradeGraphCandles.get((int) currentTradeGraphCandles.stream().count() - 1).StartCandleDateTimeUTC;

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(lastCandleTimeUTC);

                    // The end is the last candle's close, so 15-minute candles ending at 10:00
                    // give 10:15.
                    Date closeDateTimeTo = GetCloseDateTimeFromOpenDateTime(timeframe, calendar);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

                    // The account comes from the stored Authorization inside the request method,
                    // not from the accountNumber argument.
                    GetTradingAccountStatAutomatedSignalHistory(symbol, sdf.format(openDateTimeFrom), sdf.format(closeDateTimeTo), HttpUtils.RetryCount, 0);
                } else {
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

            TradeGraphCandlesToNotify = totalTradeGraphCandles;
        }
    }

    /**
     * Posts GetTradingAccountStatAutomatedSignalHistory for the selected account and stores the
     * filled candles on success. Retries follow the same rules as the pattern history request.
     */
    private void GetTradingAccountStatAutomatedSignalHistory(String symbol, String openCandleDateTimeFrom, String openCandleDateTimeTo, Integer retryCount, Integer connectionErrorIndex) {

        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, connectionErrorIndex)) {
            return;
        }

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


    private List<TradeGraphCandle> GetCandlesFilledWithAlertInfos(String alertInfos, String timeframe) {
        // Attaches alerts from the history or a live message to candles of a shallow copy of
        // TradeGraphCandlesToNotify. Each alert reads "KIND[:time...]", and unknown kinds are
        // ignored. Before each add, the target candle's alerts of the same kind whose
        // AlertDateTime equals the entry's alert date are removed.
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
                // The alert date is read in the default time zone, with seconds and milliseconds
                // cleared.
                cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date openCandleDate = cal.getTime();

                cal.add(Calendar.SECOND, utcOffset.getTotalSeconds());

                // last candle that starts before the alert date
                Date openCandleDateAlertInfos = openCandleDate;
                List<TradeGraphCandle> candleAlertInfo = tradeGraphCandles.stream().filter(w -> w.StartCandleDateTimeUTC.compareTo(openCandleDateAlertInfos) < 0).collect(Collectors.toList());
                TradeGraphCandle fnoCandle = candleAlertInfo.stream().count() > 0 ? candleAlertInfo.get((int) (candleAlertInfo.stream().count() - 1)) : null;

                if (fnoCandle != null) {
                    // fnoPreviousCandle is the matched candle's start plus the local offset. It is
                    // the display time stored with every alert of this entry.
                    cal.setTime(fnoCandle.StartCandleDateTimeUTC);
                    cal.add(Calendar.SECOND, utcOffset.getTotalSeconds());
                    Date fnoPreviousCandle = cal.getTime();

                    // The alert list is the third ',' field of the entry's third ';' field, split
                    // on '_'.
                    List<String> ArrayAlerts = Arrays.stream(methodAlertInfosToManage.split(";")[2].split(",")[2].split("_")).collect(Collectors.toList());

                    for (String alertInfo : ArrayAlerts) {
                        switch (alertInfo.split(":")[0]) {
                            case "BRUCIATURA":
                            case "BOLLINGER":
                            case "MACRO":
                            case "MANCATOSFONDAMENTO":
                            case "TOCCATOPOC":
                            case "SUPERAMENTOLIMITE":
                            case "SFONDAMENTOPOC":
                                // Generic kinds mark only the alert candle.
                                AlertGeneric.AlertTypeEnum agat = AlertGeneric.GetAlertTypeEnum(alertInfo.split(":")[0]);
                                fnoCandle.AlertGenerics.removeIf(rowAG -> rowAG.AlertType.equals(agat) && rowAG.AlertDateTime.equals(openCandleDate));
                                fnoCandle.AlertGenerics.add(new AlertGeneric(agat, openCandleDate, fnoPreviousCandle));
                                break;
                            case "ENGULFING":
                            case "ENGULFINGSFONDAMENTOSUPPORTO":
                                AlertEngulfing.AlertTypeEnum engAlertType = AlertEngulfing.GetAlertTypeEnum(alertInfo.split(":")[0]);
                                TradeGraphCandle secondCandle;
                                TradeGraphCandle firstCandle;
                                // For ENGULFINGSFONDAMENTOSUPPORTO, the second candle is the one
                                // starting exactly at the time in field 1, and get() throws when
                                // none does. For ENGULFING, it is the candle before the alert
                                // candle. The first candle is always the one before the second.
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
                                    secondCandle = tradeGraphCandles.get(tradeGraphCandles.indexOf(fnoCandle) - 1);
                                }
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
                                AlertTestaSpalle.AlertTypeEnum taType = AlertTestaSpalle.GetAlertTypeEnum(alertInfo.split(":")[0]);
                                // These kinds carry five more times, in fields 1 to 5, each parsed
                                // like the alert date. Each must equal a candle's start exactly,
                                // and if any is missing the alert is skipped.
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
                                    testaHighLow.get().AlertTestaSpalles.add(new AlertTestaSpalle(AlertTestaSpalle.CandleTypeEnum.SecondMinMax, taType, openCandleDate, fnoPreviousCandle));
                                    rsOpenCandle.get().AlertTestaSpalles.add(new AlertTestaSpalle(AlertTestaSpalle.CandleTypeEnum.SpallaDestra, taType, openCandleDate, fnoPreviousCandle));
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
     * Loads alert markers for the shown graph. The first call sends
     * newestCandleStartCandleDateTimeUTC as openDateTimeFrom and the start of the last visible
     * candle as openDateTimeTo, both formatted yyyyMMddHHmm. Once loaded, each call reapplies
     * currentTradeGraphOperation.LastAlertMessage when an operation is given.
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
                    // An empty graph is marked loaded without a request.
                    if (tradeGraphCandles.stream().count() > 0) {
                        Date oldestCandleStartCandleDateTimeUTC = tradeGraphCandles.get((int) tradeGraphCandles.stream().count() - 1).StartCandleDateTimeUTC;
                        GetSymbolStatAlertHistory(symbol, positionType, timeframe, candleDateFormat.format(newestCandleStartCandleDateTimeUTC), candleDateFormat.format(oldestCandleStartCandleDateTimeUTC), HttpUtils.RetryCount, 0);
                    } else {

                        this.CurrentTradeGraph.AlertInfosHistorySet = true;
                        AlertInfoRequestInProgress = false;
                    }
                }
            } else {
                if (currentTradeGraphOperation != null) {
                    List<TradeGraphCandle> tradeGraphCandles = GetCandlesFilledWithAlertInfos(currentTradeGraphOperation.LastAlertMessage, timeframe);
                    if (this.CurrentTradeGraph != null) {
                        this.CurrentTradeGraph.TradeGraphCandles = tradeGraphCandles.subList(this.GetMaxEmaPeriod() + 1, tradeGraphCandles.size());
                    }
                    this.TradeGraphCandlesToNotify = tradeGraphCandles;
                }
            }
        }
    }

    /**
     * Posts GetSymbolStatAlertHistory and stores the alert-filled candles, trimming the warm-up
     * through a shared subList view. Retries follow the same rules as the other history requests.
     */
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
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatAlertHistory(symbol, positionType, timeframe, openCandleDateTimeFrom, openCandleDateTimeTo, httpRetryCount == null ? HttpUtils.RetryCount : httpRetryCount - 1, errorRetryIndex), 2000);

                    if ((HttpUtils.RetryCount - (httpRetryCount == null ? HttpUtils.RetryCount : httpRetryCount)) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "GetSymbolStatAlertHistory" + " - " + throwable.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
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
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetSymbolStatAlertHistory(symbol, positionType, timeframe, openCandleDateTimeFrom, openCandleDateTimeTo, httpRetryCount == null ? HttpUtils.RetryCount : httpRetryCount - 1, errorRetryIndex + 1), 2000);

                        if (errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + "NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                List<TradeGraphCandle> tradeGraphCandels = null;
                try {
                    tradeGraphCandels = GetCandlesFilledWithAlertInfos(responseBody.toString(), timeframe);
                    if (CurrentTradeGraph != null) {
                        CurrentTradeGraph.TradeGraphCandles = tradeGraphCandels.subList(GetMaxEmaPeriod() + 1, tradeGraphCandels.size());
                        CurrentTradeGraph.AlertInfosHistorySet = true;
                    }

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
                if ((HttpUtils.RetryCount - (httpRetryCount == null ? HttpUtils.RetryCount : httpRetryCount)) > 0)
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetSymbolStatAlertHistory", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }

    /**
     * Sends "GETSYMBOLTICKS,<symbol>,<deviceId>" to the group for this broker and account.
     */
    public void ExecuteSymbolTickRequest(String brokerName, String symbol, String accountNumber, String timeframe, Operation operation, UserAuthorization userAuthorization) {
        // The request goes to the command group named after the broker and account; the symbol and
        // the device id travel in one comma-separated message.
        final String groupName = String.format("OperationCommandGroup_%s_%s", brokerName, accountNumber);
        String message = String.format("GETSYMBOLTICKS,%s,%s", symbol, userAuthorization.DeviceId);

        // Stored before sending, so the tick reply handled in ManageSymbolTickMessage finds its
        // target.
        MissingTicketGraphOperation = operation;

        // keeps retrying every second until the request has been sent
        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // IsConnected(true) may reconnect. There is no retry limit, and an exception
                    // is logged before the next attempt one second later.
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
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, messageContext, stackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }

                MainActivity.GetExecutorService().schedule(this, 1, TimeUnit.SECONDS);
            }
        });
    }


    /**
     * Starts a rates load. Under RateRequestMessageLock it creates an uppercase UUID request id,
     * sets RatesRequestInProgress, chooses between a new graph and a delta on the shown one,
     * resets the collected batches and publishes the static sizes. It then starts the reply loop
     * and only afterwards sends the COPYRATES command. The loop begins by clearing the queue, so
     * starting it after sending could drop a reply that arrived early.
     */
    public void ExecuteRatesRequest(String symbol, String brokerSymbol, String brokerName, String accountNumber, String timeframe, String graphMode, int candlesCount, Date fromDate, Date toDate, RatesRequestDirection direction, boolean fullReload, UserAuthorization authorization)
    {
        // A null symbol does nothing and leaves any running request in place.
        if(symbol==null)
            return;

        synchronized (RateRequestMessageLock)
        {
            String newRequestId = UUID.randomUUID().toString().toUpperCase();

            RatesRequestInProgress = new RatesRequest(symbol, brokerSymbol, accountNumber, brokerName, timeframe, graphMode, candlesCount, fromDate, toDate, direction, fullReload, authorization, newRequestId.toUpperCase());

            GraphMode = graphMode;
            int refreshInternalCandlesCount = candlesCount;
            int refreshInternalCandlesIndex = 0;
            boolean isDeltaRequest = false;
            boolean addedCandlesToCalculateEma = true;

            // A delta is possible only for the same symbol, broker, account and timeframe and
            // without fullReload; anything else builds a new graph.
            if(CurrentTradeGraph!=null && CurrentTradeGraph.Symbol.equals(symbol) && CurrentTradeGraph.BrokerName.equals(brokerName) && CurrentTradeGraph.AccountNumber.equals(accountNumber) && CurrentTradeGraph.Timeframe.equals(timeframe) && !fullReload)
            {
                List<TradeGraphCandle> tradeGraphCandles = CurrentTradeGraph.TradeGraphCandles;
                // The existing candles are sorted in place, oldest first, so the last element is
                // the newest.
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
                    // Whole days, then whole hours, are subtracted, leaving only the minutes of
                    // the last partial hour: an elapsed 2 h 37 min gives 37.
                    long totalMillisPassedResidual = totalMillisPassed - (int)(totalMillisPassed / (24 * 60 * 60 * 1000L)) * (24 * 60 * 60 * 1000);
                    int minutesPassed = (int)(totalMillisPassedResidual - (int)(totalMillisPassedResidual / (60 * 60 * 1000L)) * (60 * 60 * 1000)) / (60 * 1000);

                    // At least 12 candles, plus one, are requested. 37 minutes on 5-minute candles
                    // give max(7, 12) + 1 = 13, and on 1-minute candles max(37, 12) + 1 = 38.
                    refreshInternalCandlesCount = Math.max(minutesPassed/Integer.parseInt(timeframe.equals("D") ? "1440" : timeframe), 12 );
                    refreshInternalCandlesCount++;
                    // A count above the previous BatchCandlesCount is capped to it and becomes a
                    // full load with warm-up. A smaller count is a delta without warm-up.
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
                    // For Left, this value is replaced just below.
                    addedCandlesToCalculateEma = false;
                }
                if(direction == RatesRequestDirection.Left)
                {
                    // Left asks from an offset equal to the number of candles already held and
                    // adds warm-up.
                    refreshInternalCandlesIndex = (int)tradeGraphCandles.stream().count();
                    isDeltaRequest = true;
                    addedCandlesToCalculateEma = true;
                }
            }

            // A full load starts from an empty notify list and a new graph.
            if(!isDeltaRequest)
            {
                TradeGraphCandlesToNotify = new ArrayList<>();
                CurrentTradeGraph = new TradeGraph(symbol, brokerName, accountNumber, timeframe);
            }
            else{
                // A delta keeps the graph but makes the calendar, POC, pattern and
                // automated-signal histories load again. Alerts, supports and resistances keep
                // their loaded state.
                CurrentTradeGraph.MacroInfosHistorySet = false;
                CurrentTradeGraph.POCInfosHistorySet = false;
                CurrentTradeGraph.PatternInfosHistorySet = false;
                CurrentTradeGraph.AutomatedSignalInfosHistorySet = false;
            }
            // Batches collected for an earlier request are discarded.
            RateTradeGraphCandles.clear();
            RateTradeGraphCandles = new ArrayList<>();

            int requestCandlesCount = refreshInternalCandlesCount;
            // Warm-up adds GetMaxEmaPeriod() + 1, so 1000 requested with periods 20 and 50 become
            // 1051.
            if(addedCandlesToCalculateEma) requestCandlesCount += GetMaxEmaPeriod() + 1;

            String ratesMessage = "";
            // With no dates the command is count-based, such as
            // COPYRATES,APPPURPOSE,CANDLESCOUNT,SYM,1051,15,0,ID. With both dates it uses
            // FROMTODATETIMEUTC and ends with both dates as yyyyMMddHHmmss. If only one date is
            // given, neither format applies and the message stays empty.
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

            // Published after the Right cap above has used the previous value.
            BatchCandlesCount = candlesCount;
            AddedCandlesToCalculateEma = addedCandlesToCalculateEma;
            IsDeltaRequest = isDeltaRequest;
            BatchStartPosition = refreshInternalCandlesIndex;

            // Clears the queue and starts this request's reply loop before the command is sent.
            ManageRatesResponseMessageCycle(newRequestId);

            MainActivity.GetExecutorService().execute(new Runnable() {
                @Override
                public void run() {

                    try
                    {
                        // Resends every second, with no limit, until connected and sent. A
                        // successful send is logged at TRACE level.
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
     * Applies the tracked operation's latest tick to the candle it belongs to, then recomputes the
     * EMAs and republishes the graph list. The operation is the first with the given symbol whose
     * position type matches, or any with that symbol when filterKey is null. Nothing happens when
     * stopped, disconnected, during a rates load, without operations or without a tick time.
     * Errors are logged with the symbol.
     */
    public void SetTradeGraphCandlesToNotify(UserAuthorization authorization, String currentSymbol, String brokerName, String accountNumber, String filterKey, String positionType, List<Operation> operations, String timeframe)
    {
        // Evaluated before the try, so a missing selected account throws to the caller instead of
        // being logged.
        TradingAccount tradingAccount = authorization.TradingAccounts.stream().filter(ta->ta.IsSelected).findFirst().get();

        try
        {
            if(!IsRunning)
                return;

            if(!IsConnected(false))
                return;

            if(RatesRequestInProgress!=null)
                return;

            if(operations == null)
                return;

            Operation currentOperation = null;
            boolean currentOperationFoundInCurrentCross = false;
            if(operations != null)
            {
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

                    // In OPEN mode the tick time is floored to its candle in the device calendar.
                    // A tick at 10:37:42 binds to 10:35:00 on 5-minute candles and to 10:00:00 on
                    // 60-minute candles.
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

                        // 240 and D are measured from the last candle rather than floored by the
                        // clock. If the tick is at or after that candle's start plus 4 hours (or
                        // one day), it binds to that next start; otherwise it binds to the last
                        // candle. With a last 240 candle at 08:00, a 12:10 tick gives 12:00 and an
                        // 11:59 tick gives 08:00.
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

                    // In CLOSED mode the tick always lands on the last candle.
                    Date candleDate = GraphMode.equals("CLOSED") ? TradeGraphCandlesToNotify.get((int) TradeGraphCandlesToNotify.stream().count() - 1).StartCandleDateTimeUTC : candleTimeToBind;
                    Optional<TradeGraphCandle> tradeGraphCandleBinded = TradeGraphCandlesToNotify.stream().filter(c -> c.StartCandleDateTimeUTC.equals(candleDate)).findFirst();

                    TradeGraphCandle currentCandleBinded = null;

                    float bidValue = currentOperation.PriceCurrent.floatValue();
                    // An existing candle takes the bid as its close, widens its high or low when
                    // the bid goes past them, and takes ask minus bid as its spread.
                    if (tradeGraphCandleBinded.isPresent()) {
                        currentCandleBinded = tradeGraphCandleBinded.get();
                        currentCandleBinded.Close = bidValue;
                        if (bidValue > currentCandleBinded.ShadowHigh) currentCandleBinded.ShadowHigh = bidValue;
                        if (bidValue < currentCandleBinded.ShadowLow) currentCandleBinded.ShadowLow = bidValue;
                        currentCandleBinded.Spread = currentOperation.PriceASK.floatValue() - currentOperation.PriceBID.floatValue();
                    } else {

                        // A new candle opens at the previous close and spans that close and the
                        // bid. It is appended while the oldest candle is removed, which keeps the
                        // length unchanged. This edits TradeGraphCandlesToNotify in place, so the
                        // graph's subList view is taken again below.
                        float lastCandleClose = TradeGraphCandlesToNotify.stream().count() > 0 ? TradeGraphCandlesToNotify.get((int) TradeGraphCandlesToNotify.stream().count() - 1).Close : bidValue;
                        float spread = currentOperation.PriceASK.floatValue() - currentOperation.PriceBID.floatValue();
                        currentCandleBinded = new TradeGraphCandle(candleDate, Math.max(lastCandleClose, bidValue), Math.min(lastCandleClose, bidValue), lastCandleClose, bidValue, spread);
                        TradeGraphCandlesToNotify.add(currentCandleBinded);
                        TradeGraphCandlesToNotify.remove(0);
                    }

                    // While a POC history request runs, POC values are left alone. Otherwise the
                    // operation's VAL, VAH and POC are copied only on the account's trading
                    // timeframe, and any value still 0 is taken from the previous candle.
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

                    // EMAs are recomputed over the whole list, warm-up included.
                    SetEma(TradeGraphCandlesToNotify);
                }

                if(CurrentTradeGraph != null && CurrentTradeGraph.Symbol.equals(currentSymbol) && CurrentTradeGraph.BrokerName.equals(brokerName) && CurrentTradeGraph.AccountNumber.equals(accountNumber) && CurrentTradeGraph.Timeframe.equals(timeframe))
                {
                    // The subList must be taken again after the add and remove, because an earlier
                    // view of a structurally changed list throws ConcurrentModificationException.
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
     * Saves the support and resistance visibility for the user; nothing local changes. Transport
     * failures retry every 2 s in the foreground and log once, and invalid replies retry with
     * mustExecuteRetry raised.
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

                if(MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if(MainActivity.AppIsForegroundRunning){
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphResistenceSupportVisible(authorization, isVisible, retryExecutionNumber == null ? HttpUtils.RetryCount : retryExecutionNumber - 1, mustExecuteRetry), 2 * 1000);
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

                if (HttpUtils.RetryCount - (retryExecutionNumber == null ? HttpUtils.RetryCount :  retryExecutionNumber) > 0) {
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetGraphResistenceSupportVisible", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }

            }
        };

        // 15000 is passed to HttpUtils.post as the request timeout argument.
        int RequestTimeout = 15000;
        HttpUtils.post("SetGraphResistenceSupportVisible", requestParams, textHttpResponseHandler, RequestTimeout);
    }

    /**
     * Same flow as SetGraphResistenceSupportVisible, for the POC visibility.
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


    /** Requests the backend to change the EMA graph visibility and periods. */
    public void SetGraphEmaVisible(final UserAuthorization auth, final String isEmaVisible, final Integer ema1Period, final Integer ema2Period, final Integer retryNumber, final Integer errorRetryPos) {
        // Sends the EMA visibility with the periods as "ema1,ema2", where a null period becomes 0;
        // 20 and null give "20,0". An invalid reply in the background ends the chain without a
        // log.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPos)) {
            return;
        }

        final String method = "SetGraphEmaVisible";
        String ema1PeriodNumber = "0";
        if (ema1Period != null) {
            ema1PeriodNumber = ema1Period.toString();
        }

        String ema2PeriodNumber = "0";
        if (ema2Period != null) {
            ema2PeriodNumber = ema2Period.toString();
        }

        String emaPeriods = String.format("%s,%s", ema1PeriodNumber, ema2PeriodNumber);
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", auth.UserId);
        requestParams.put("isVisible", isEmaVisible);
        requestParams.put("emaPeriods", emaPeriods);

        HttpUtils.post(method, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseText) {
                if (HttpUtils.IsValidResponse(responseText.toString())) {
                    MainActivity.SetNetworkOk();

                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("EXECUTED SUCCESSFULLY AFTER RETRY: %s", method), null, LogStorage.GetLogStackTrace(stack), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    if (!MainActivity.AppIsForegroundRunning) {
                        return;
                    }

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphEmaVisible(auth, isEmaVisible, ema1Period, ema2Period, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, (errorRetryPos == null ? 0 : errorRetryPos) + 1), 2000);

                    if (errorRetryPos == null || errorRetryPos == 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                LogEntry logEntry;
                StackTraceElement[] stack;

                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphEmaVisible(auth, isEmaVisible, ema1Period, ema2Period, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPos), 2000);

                    if ((HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) == 0) {
                        stack = Thread.currentThread().getStackTrace();
                        String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                        String errorLine2 = method + " - " + error.getMessage();
                        logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("RETRY DUE TO: %s", errorLine2), null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.ERROR, errorLine2, null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                }
            }
        }, 15000);
    }

    /** Requests the backend to change the fractal graph visibility and period. */
    public void SetGraphFractalVisible(final UserAuthorization auth, String isFractalVisible, final Integer fractalPeriod, final Integer retryNumber, final Integer errorRetryPos) {
        // Sends the fractal visibility together with the period. Unlike the EMA call, every
        // foreground transport failure is logged, not only the first.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPos)) {
            return;
        }

        final String method = "SetGraphFractalVisible";
        // A null period is sent as 2.
        String fractalPeriodNumber = "2";
        if (fractalPeriod != null) {
            fractalPeriodNumber = fractalPeriod.toString();
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", auth.UserId);
        requestParams.put("isVisible", isFractalVisible);
        requestParams.put("period", fractalPeriodNumber);

        HttpUtils.post(method, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseText) {
                if (HttpUtils.IsValidResponse(responseText.toString())) {
                    MainActivity.SetNetworkOk();

                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("EXECUTED SUCCESSFULLY AFTER RETRY: %s", method), null, LogStorage.GetLogStackTrace(stack), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    if (!MainActivity.AppIsForegroundRunning) {
                        return;
                    }

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphFractalVisible(auth, isFractalVisible, fractalPeriod, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, (errorRetryPos == null ? 0 : errorRetryPos) + 1), 2000);

                    if (errorRetryPos == null || errorRetryPos == 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                LogEntry logEntry;
                StackTraceElement[] stack;

                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphFractalVisible(auth, isFractalVisible, fractalPeriod, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPos), 2000);

                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("RETRY DUE TO: %s", errorLine2), null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                } else {
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.ERROR, errorLine2, null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                }
            }
        }, 15000);
    }

    /** Requests the backend to change the pattern graph visibility. */
    public void SetGraphPatternVisible(final UserAuthorization auth, String isPatternVisible, final Integer retryNumber, final Integer errorRetryPos) {
        // Sends the pattern visibility, with the same retry and logging as the fractal call.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPos)) {
            return;
        }

        final String method = "SetGraphPatternVisible";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", auth.UserId);
        requestParams.put("isVisible", isPatternVisible);

        HttpUtils.post(method, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseText) {
                if (HttpUtils.IsValidResponse(responseText.toString())) {
                    MainActivity.SetNetworkOk();

                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("EXECUTED SUCCESSFULLY AFTER RETRY: %s", method), null, LogStorage.GetLogStackTrace(stack), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    if (!MainActivity.AppIsForegroundRunning) {
                        return;
                    }

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphPatternVisible(auth, isPatternVisible, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, (errorRetryPos == null ? 0 : errorRetryPos) + 1), 2000);

                    if (errorRetryPos == null || errorRetryPos == 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                LogEntry logEntry;
                StackTraceElement[] stack;

                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphPatternVisible(auth, isPatternVisible, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPos), 2000);

                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("RETRY DUE TO: %s", errorLine2), null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                } else {
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.ERROR, errorLine2, null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                }
            }
        }, 15000);
    }

    /** Requests the backend to change the alert graph visibility. */
    public void SetGraphAlertVisible(final UserAuthorization auth, final String isVisible, final Integer retryNumber, final Integer errorRetryPos) {
        // Sends the alert visibility, with the same flow as the pattern call.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPos)) {
            return;
        }

        final String method = "SetGraphAlertVisible";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", auth.UserId);
        requestParams.put("isVisible", isVisible);

        HttpUtils.post(method, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseText) {
                if (HttpUtils.IsValidResponse(responseText.toString())) {
                    MainActivity.SetNetworkOk();

                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("EXECUTED SUCCESSFULLY AFTER RETRY: %s", method), null, LogStorage.GetLogStackTrace(stack), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    if (!MainActivity.AppIsForegroundRunning) {
                        return;
                    }

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphAlertVisible(auth, isVisible, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, (errorRetryPos == null ? 0 : errorRetryPos) + 1), 2000);

                    if (errorRetryPos == null || errorRetryPos == 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                LogEntry logEntry;
                StackTraceElement[] stack;

                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphAlertVisible(auth, isVisible, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPos), 2000);

                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("RETRY DUE TO: %s", errorLine2), null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                } else {
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.ERROR, errorLine2, null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                }
            }
        }, 15000);
    }

    /** Requests the backend to change the macro graph time frames. */
    public void SetGraphMacroVisible(final UserAuthorization auth, final String graphMacroTimeFrames, final Integer retryNumber, final Integer errorRetryPos) {
        // The macro timeframes string is sent in the isVisible field.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPos)) {
            return;
        }

        final String method = "SetGraphMacroVisible";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", auth.UserId);
        requestParams.put("isVisible", graphMacroTimeFrames);

        HttpUtils.post(method, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseText) {
                if (HttpUtils.IsValidResponse(responseText.toString())) {
                    MainActivity.SetNetworkOk();

                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("EXECUTED SUCCESSFULLY AFTER RETRY: %s", method), null, LogStorage.GetLogStackTrace(stack), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                } else {
                    if (!MainActivity.AppIsForegroundRunning) {
                        return;
                    }

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphMacroVisible(auth, graphMacroTimeFrames, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, (errorRetryPos == null ? 0 : errorRetryPos) + 1), 2000);

                    if (errorRetryPos == null || errorRetryPos == 0) {
                        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                        LogStorage.saveLog(logEntry);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                LogEntry logEntry;
                StackTraceElement[] stack;

                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetGraphMacroVisible(auth, graphMacroTimeFrames, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPos), 2000);

                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.INFO, String.format("RETRY DUE TO: %s", errorLine2), null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                } else {
                    stack = Thread.currentThread().getStackTrace();
                    String errorLine1 = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String errorLine2 = method + " - " + error.getMessage();
                    logEntry = new LogEntry(LogEntry.LogLevel.ERROR, errorLine2, null, errorLine1, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(stack));
                    LogStorage.saveLog(logEntry);
                }
            }
        }, 15000);
    }

    /**
     * Fetches the pip size and pip value for the operation's symbol and writes them onto the
     * operation. Unauthorized failures end silently, and every foreground transport failure is
     * logged. A null errorRetryIndex becomes 1 on the first invalid-reply retry.
     */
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
                if(!MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    if (MainActivity.AppIsForegroundRunning) {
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
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetOperationSymbolInfos(operation, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryIndex == null ? 1 : errorRetryIndex + 1), 2000);

                        if (errorRetryIndex == null || errorRetryIndex == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                try {
                    String response = responseString.toString();
                    // The reply reads "x:pipSize:pipValue", so "a:0.0001:10" sets 0.0001 and 10.
                    // Any other number of parts leaves the operation unchanged and still counts as
                    // a success.
                    String[] responseParts = response.split(":");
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
        // Turns off the open-price mode on every graph candle that uses it and zeroes their
        // OpenPrice.
        if(CurrentTradeGraph != null && CurrentTradeGraph.TradeGraphCandles != null) {
            List<TradeGraphCandle> graphCandles = CurrentTradeGraph.TradeGraphCandles.stream().filter(x -> x.UseOpenPriceInsteadOfClose).collect(Collectors.toList());
            graphCandles.forEach(x -> {
                x.UseOpenPriceInsteadOfClose = false;
                x.OpenPrice = 0f;
            });
        }
    }

    public void SetTradeGraphCandlesVisibilityBeforeDateTimeUTC(Date dt) {
        if(CurrentTradeGraph != null && CurrentTradeGraph.TradeGraphCandles != null) {
            // Hides candles starting after dt and shows those starting at or before it;
            // Date.compareTo returns exactly 1 for a later date. With dt at 10:30, the 10:00
            // candle is shown and the 11:00 candle is hidden.
            CurrentTradeGraph.TradeGraphCandles.stream().filter(c1 -> c1.StartCandleDateTimeUTC.compareTo(dt) == 1).forEach(c2 -> c2.Visible = false);
        }

        if(CurrentTradeGraph != null && CurrentTradeGraph.TradeGraphCandles != null) {
            CurrentTradeGraph.TradeGraphCandles.stream().filter(c1 -> c1.StartCandleDateTimeUTC.compareTo(dt) <= 0).forEach(c2 -> c2.Visible = true);
        }
    }

    /**
     * Returns the newest visible candle, or null when none is visible or no graph exists.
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
        // Returns the candle containing date, that is, the last one starting at or before it. With
        // 15-minute candles, 10:20 gives the 10:15 candle, and a date before the first candle
        // gives null.
        if(CurrentTradeGraph != null && CurrentTradeGraph.TradeGraphCandles != null){
            List<TradeGraphCandle> tradeGraphCandles = CurrentTradeGraph.TradeGraphCandles.stream().filter(c1 -> c1.StartCandleDateTimeUTC.compareTo(date) <= 0).collect(Collectors.toList());
            if(tradeGraphCandles.stream().count() > 0) {
                return tradeGraphCandles.get((int) (tradeGraphCandles.stream().count() - 1));
            }
        }

        return null;
    }

    /**
     * Counts the candle steps between the candles containing the two dates, using their indexes in
     * the graph list. With 15-minute candles, 10:05 and 10:50 give 3. The result is negative when
     * toDate precedes fromDate and 0 when either candle is missing.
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
            int idxFromCandle = CurrentTradeGraph.TradeGraphCandles.indexOf(fromCandle);
            int idxToCandle = CurrentTradeGraph.TradeGraphCandles.indexOf(toCandle);

            count = idxToCandle - idxFromCandle;
        }

        return count;
    }

    //endregion

    //endregion


}
