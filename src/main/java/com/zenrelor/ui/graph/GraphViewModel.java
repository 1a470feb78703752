package com.zenrelor.ui.graph;

import androidx.lifecycle.MutableLiveData;

import com.azure.messaging.webpubsub.client.models.GroupMessageEvent;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.ClosedOperationLog;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.Operation;
import com.zenrelor.entities.RateTradeGraphCandle;
import com.zenrelor.entities.RatesRequest;
import com.zenrelor.entities.TradeGraph;
import com.zenrelor.entities.TradeGraphCandle;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.TradingAccountSymbol;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.entities.WebPubSubMessageMgr;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class GraphViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {

    public volatile TradeGraph CurrentTradeGraph;
    public WebPubSubMessageMgr PubSubMessageMgr;
    public UserAuthorization Authorization;
    public List<TradingAccountSymbol> TradingAccountSymbols;
    private String GraphMode;
    private Operation MissingTicketGraphOperation;
    private static boolean PatternInfoRequestInProgress;
    private static boolean AlertInfoRequestInProgress;
    private static boolean MacroInfoRequestInProgress;
    private static boolean SupportsRequestInProgress;
    private static boolean ResistencesRequestInProgress;
    private static boolean AutomatedSignalInfoRequestInProgress;
    private static boolean POCInfoRequestInProgress;
    public volatile List<TradeGraphCandle> TradeGraphCandlesToNotify = new ArrayList<>();
    private volatile List<RateTradeGraphCandle> RateTradeGraphCandles = new ArrayList<>();
    public MutableLiveData<List<ClosedOperationLog>> ClosedOperationLogs = new MutableLiveData<>();
    public MutableLiveData<OperationRequestResult> LastOperationRequestResult = new MutableLiveData<>();
    public MutableLiveData<OpenSuggestions> OpenOperationSuggestions = new MutableLiveData<>();
    public MutableLiveData<GraphHeaderInfo> SymbolGraphHeaderInfo = new MutableLiveData<>();
    private static boolean ClosedOperationLogsRequestInProgress;
    public static boolean ClosedOperationLogsRequestExecuted;
    public static volatile boolean ReloadRatesRequestAtConnectionInProgress;
    /**
     * When non-null, a rates reload is waiting for the connection, and tick and operation-result
     * messages are ignored.
     */
    public ReloadRatesRequestAtConnection ExecuteReloadRatesRequestAtConnection = null;
    public static volatile RatesRequest RatesRequestInProgress;
    public static int BatchCandlesCount = 1000;
    public static boolean AddedCandlesToCalculateEma;
    private static int BatchStartPosition;

    /**
     * The lock is static, so reload requests are serialized across all instances.
     */
    private static volatile Object RateResponseMessageLock = new Object();
    private static volatile Object RateRequestMessageLock = new Object();
    private static Object RatesResponsesInternalQueueSyncLock = new Object();
    private List<String> RatesResponsesInternalQueue = new ArrayList<>();
    private Object FillResistencesDataSyncLock = new Object();
    private Object FillSupportsDataSyncLock = new Object();
    private Object FillPocDataSyncLock =  new Object();


    /**
     * This holds the ExecuteRatesRequest arguments, which are replayed once the connection is
     * alive again.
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
     * This is a non-static inner class, so each instance keeps a reference to its view model. The
     * same holds for OpenSuggestions and GraphHeaderInfo.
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
     * Only the first two configured EMA periods count, and null or 0 entries are ignored. For
     * example, [20, 50] gives 50, [0, 9] gives 9, and an empty list gives 0.
     */
    private Integer GetMaxEmaPeriod() {

        Integer ReturnValue = null;

        if (this.Authorization.GraphEmaPeriods.stream().count() > 0) {

            if (this.Authorization.GraphEmaPeriods.get(0) != null && !this.Authorization.GraphEmaPeriods.get(0).equals(0)) {

                ReturnValue = this.Authorization.GraphEmaPeriods.get(0);

            }

            if (this.Authorization.GraphEmaPeriods.stream().count() > 1 && this.Authorization.GraphEmaPeriods.get(1) != null && !this.Authorization.GraphEmaPeriods.get(1).equals(0)) {

                if (ReturnValue == null) {

                    ReturnValue = this.Authorization.GraphEmaPeriods.get(1);

                } else {

                    ReturnValue = Math.max(ReturnValue, this.Authorization.GraphEmaPeriods.get(1));

                }

            }

        }

        if (ReturnValue == null) {

            ReturnValue = 0;

        }

        return ReturnValue;

    }

    /**
     * Each clear has its own try, so one failing list does not stop the rest. The graph reference
     * is dropped only after its lists are emptied.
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

        this.CurrentTradeGraph = null;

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

        if (this.ClosedOperationLogs != null && this.ClosedOperationLogs.isInitialized()) {

            // The list is cleared in place without setValue, so observers are not notified of the
            // change.
            try {
                this.ClosedOperationLogs.getValue().clear();
            } catch (Exception ex) {

            }

        }

        // These are static, so resetting them affects every instance of this view model.
        RatesRequestInProgress = null;
        ReloadRatesRequestAtConnectionInProgress = false;

    }

    /**
     * This must run before messages are handled. IsConnected and the message handlers rely on the
     * manager and Authorization set here.
     */
    public void CreateGraphSocket(UserAuthorization pAuthorization, List<TradingAccountSymbol> pTradingAccountSymbols, WebPubSubMessageMgr pMessageMgr) {

        this.PubSubMessageMgr = pMessageMgr;
        this.PubSubMessageMgr.setWebPubSubMessageListener(this);
        this.Authorization = pAuthorization;
        this.TradingAccountSymbols = pTradingAccountSymbols;

    }

    public void DestroyGraphSocket() {

        try {
            // Removal errors are ignored so teardown always reaches the request reset below.
            this.PubSubMessageMgr.removeWebPubSubMessageListener(this);
        } catch (Exception ex) {

        }

        try {
            // Only the in-flight rates request is cleared. A pending reload and its flag stay as
            // they are.
            RatesRequestInProgress = null;
        } catch (Exception ex) {

        }

    }

    public boolean IsConnected(boolean pConnectIfDisconnected) {

        boolean ReturnValue = false;

        // Short-circuit order: the manager is asked to connect only when ConnectionAlive is set
        // and true and a manager exists.
        if (MainActivity.ConnectionAlive.isInitialized() && MainActivity.ConnectionAlive.getValue() && this.PubSubMessageMgr != null && this.PubSubMessageMgr.IsConnected(pConnectIfDisconnected)) {

            ReturnValue = true;

        }

        return ReturnValue;

    }

    /**
     * Every parsing or handling failure ends here and is logged with the raw payload. Nothing is
     * rethrown to the message manager despite the throws clause.
     */
    @Override
    public void onMessageReceived(GroupMessageEvent pWebPubSubClientGroupMessageEvent) throws ParseException, IOException {

        try {

            // The pending reload is checked on every incoming message, so the first message after
            // connecting triggers it.
            ManageRatesRequestReload();

            ManageWebPubSubClientGroupMessageEvent(pWebPubSubClientGroupMessageEvent);

        } catch (Exception ex) {

            String LogStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
            String ExceptionMessage = ex.getMessage();
            String LogMessage = null;

            // The payload is concatenated unescaped, and a failure here only leaves the extra info
            // null.
            try {
                LogMessage = "{ \"receivedMessage\": \"" + pWebPubSubClientGroupMessageEvent.getData().toString() + "\" }";
            } catch (Exception innerEx) {

            }

            // Start Log Save
            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, ExceptionMessage, LogMessage, LogStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            // End Log Save

        }

    }

    private void ManageRatesRequestReload() {

        if (IsConnected(false)) {

            // The flag stops later messages from re-issuing the same reload until ClearGraphs
            // resets it.
            if (ExecuteReloadRatesRequestAtConnection != null && !ReloadRatesRequestAtConnectionInProgress) {

                synchronized (RateRequestMessageLock) {

                    ReloadRatesRequestAtConnectionInProgress = true;

                    this.ExecuteRatesRequest(this.ExecuteReloadRatesRequestAtConnection.Symbol, this.ExecuteReloadRatesRequestAtConnection.TradingAccountSymbol, this.ExecuteReloadRatesRequestAtConnection.BrokerName, this.ExecuteReloadRatesRequestAtConnection.AccountNumber, this.ExecuteReloadRatesRequestAtConnection.Timeframe, this.ExecuteReloadRatesRequestAtConnection.GraphMode, this.ExecuteReloadRatesRequestAtConnection.BatchCandlesCount, this.ExecuteReloadRatesRequestAtConnection.FromDateTimeUTC, this.ExecuteReloadRatesRequestAtConnection.ToDateTimeUTC, this.ExecuteReloadRatesRequestAtConnection.Direction, this.ExecuteReloadRatesRequestAtConnection.ForceFullLoading, this.Authorization);

                }

            }

        }

    }

    private void ManageWebPubSubClientGroupMessageEvent(GroupMessageEvent pWebPubSubClientGroupMessageEvent) throws ParseException, IOException {

        if (this.IsRunning && IsConnected(false)) {

            // This throws if no trading account is selected, and onMessageReceived catches it.
            TradingAccount SelectedTradingAccount = this.Authorization.TradingAccounts.stream().filter(t -> t.IsSelected).findFirst().get();

            String GroupMessageEventGroup = pWebPubSubClientGroupMessageEvent.getGroup().toString();

            // Groups are tested independently, not with else-if. While a reload is pending, ticks
            // and operation results are dropped, but rates responses still pass.
            if (GroupMessageEventGroup.startsWith("RatesResponseGroup")) {

                ManageRatesResponseMessage(pWebPubSubClientGroupMessageEvent.getData().toString());

            }

            if (GroupMessageEventGroup.startsWith("SymbolsTicksResponseGroup") && ExecuteReloadRatesRequestAtConnection == null) {

                ManageSymbolTickMessage(pWebPubSubClientGroupMessageEvent.getData().toString());

            }

            if (GroupMessageEventGroup.startsWith("OperationRequestResultGroup") && ExecuteReloadRatesRequestAtConnection == null) {

                ManageOpenOperationResultMessage(pWebPubSubClientGroupMessageEvent.getData().toString());

            }

            if (GroupMessageEventGroup.equals("Route66PatternGroup_" + SelectedTradingAccount.PatternTimeframe)) {

                ManagePatternMessage(pWebPubSubClientGroupMessageEvent.getData().toString());

            }

            if (GroupMessageEventGroup.equals("AutomatedSignalGroup_" + SelectedTradingAccount.BrokerName + '_' + SelectedTradingAccount.AccountNumber)) {

                ManageAutomatedSignalMessage(pWebPubSubClientGroupMessageEvent.getData().toString());

            }

        }

    }

    private void ManagePatternMessage(String pMessage) {

        // Everything after the first ':' is a comma list: index 1 is the trend and index 2 is the
        // symbol. A message with fewer fields throws, and onMessageReceived logs it.
        String Symbol = pMessage.split(":")[1].split(",")[2];
        String Trend = pMessage.split(":")[1].split(",")[1];

        // The message is kept only if the symbol matches the tracked operation and a trading
        // account symbol with the same selected trend exists.
        if (this.MissingTicketGraphOperation != null && this.MissingTicketGraphOperation.Symbol.equals(Symbol) && this.TradingAccountSymbols.stream().filter(t -> t.Symbol.equals(Symbol) && t.SelectedTrend.equals(Trend)).count() > 0) {

            if (this.MissingTicketGraphOperation.LastPatternMessage.equals("")) {

                this.MissingTicketGraphOperation.LastPatternMessage = pMessage;

            } else if (this.MissingTicketGraphOperation.LastPatternMessage.split(":")[0].equals(pMessage.split(":")[0])) {

                this.MissingTicketGraphOperation.LastPatternMessage = this.MissingTicketGraphOperation.LastPatternMessage + ";" + pMessage;

            } else {

                this.MissingTicketGraphOperation.LastPatternMessage = pMessage;

            }

        }

    }

    private void ManageAutomatedSignalMessage(String pMessage) {

        // The first comma field is the symbol. Matching signals are always appended with ';' and
        // never reset here.
        String Symbol = pMessage.split(",")[0];

        if (this.MissingTicketGraphOperation != null && this.MissingTicketGraphOperation.Symbol.equals(Symbol) && this.TradingAccountSymbols.stream().filter(t -> t.Symbol.equals(Symbol)).count() > 0) {

            if (this.MissingTicketGraphOperation.LastAutomatedSignalMessage.equals("")) {

                this.MissingTicketGraphOperation.LastAutomatedSignalMessage = pMessage;

            } else {

                this.MissingTicketGraphOperation.LastAutomatedSignalMessage = this.MissingTicketGraphOperation.LastAutomatedSignalMessage + ";" + pMessage;

            }

        }

    }

    private void ManageOpenOperationResultMessage(String pMessage) {

        // The format is "type,reqId,result[,ticket]". Index 3 is read only for a successful OPEN,
        // so other results need just three fields.
        String[] OperationReqInfos = pMessage.split(",");
        String OperationType = OperationReqInfos[0];
        String ReqId = OperationReqInfos[1];
        Boolean Result = OperationReqInfos[2].equals("OK");
        String Ticket = Result && OperationType.equals("OPEN") ? OperationReqInfos[3] : null;

        OperationRequestResult CurrentOperationRequestResult = new OperationRequestResult(OperationType, ReqId, Result, Ticket);

        try {

            // postValue is used because messages arrive off the main thread.
            this.LastOperationRequestResult.postValue(CurrentOperationRequestResult);

        } catch (Exception ex) {

        }

    }

    private void ManageSymbolTickMessage(String pMessage) throws ParseException {

        // The message holds ticks separated by ';'. Each tick is
        // "tradingAccountSymbol,deviceId,bid,ask,yyyy.MM.dd HH:mm:ss,offset". Only ticks for the
        // operation's trading account symbol and this device are applied.
        List<String> TickMessages = Arrays.stream(pMessage.split(";")).collect(Collectors.toList());

        TickMessages.forEach((CurrTickInfo) -> {

            String[] RawTickListSplit = CurrTickInfo.split(",");
            String CurrTradingAccountSymbol = RawTickListSplit[0];
            Integer CurrDeviceId = Integer.parseInt(RawTickListSplit[1]);

            if (this.MissingTicketGraphOperation != null && this.MissingTicketGraphOperation.TradingAccountSymbol.equals(CurrTradingAccountSymbol) && this.Authorization.DeviceId == CurrDeviceId) {

                Double PriceBID = Double.parseDouble(RawTickListSplit[2]);
                Double PriceASK = Double.parseDouble(RawTickListSplit[3]);

                this.MissingTicketGraphOperation.PriceBID = PriceBID;
                this.MissingTicketGraphOperation.PriceASK = PriceASK;
                // The current price follows the BID, not the ASK.
                this.MissingTicketGraphOperation.PriceCurrent = PriceBID;

                {
                    String TickDateTimeString = RawTickListSplit[4];
                    Integer TimeZone = Integer.parseInt(RawTickListSplit[5]);
                    DateFormat TickDateTimeDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                    Date TickDateTime = null;
                    try {
                        TickDateTime = TickDateTimeDateFormat.parse(TickDateTimeString);
                    } catch (ParseException e) {
                        // Checked exceptions cannot leave the forEach lambda, so the failure is
                        // wrapped. It stops the remaining ticks of this batch and is logged by
                        // onMessageReceived.
                        throw new RuntimeException(e);
                    }

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(TickDateTime);
                    // TimeZone is read as an offset in seconds and is truncated to whole minutes,
                    // then subtracted to get UTC. For example, 7200 moves the time back 120
                    // minutes, and 7230 also gives 120.
                    cal.add(Calendar.MINUTE, (TimeZone / 60) * -1);
                    Date UTCDateTime = cal.getTime();

                    this.MissingTicketGraphOperation.TickDateTimeUTC = UTCDateTime;
                }

            }

        });

    }

    /**
     * The first call passes a null retry count. Retries pass RetryCount and then count down by
     * one. Network failures keep pErrorRetryIndex, while invalid or unparsable responses add one
     * to it.
     */
    public void GetOperationOpenSuggestions(UserAuthorization pAuthorization, String pSymbol, String pTradingAccountSymbol, String pPositionType, boolean pAutomaticSuggestionForManualSignals, Integer pRetryCount, Integer pErrorRetryIndex) {

        if (!MainActivity.CheckRetryNumberAndManageMessages(pRetryCount, pErrorRetryIndex)) {

            return;

        }

        // Without automatic suggestions or the STATISTICS permission, no request is made and empty
        // suggestions are posted instead.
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

                    // Unauthorized responses end the chain without a retry.
                    if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                        return;
                    }

                    // Retries are scheduled only while the app is in the foreground. Otherwise the
                    // failure is logged as an error and dropped.
                    if (MainActivity.AppIsForegroundRunning) {

                        // Each retry runs after 2000 ms on the shared retry handler.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetOperationOpenSuggestions(pAuthorization, pSymbol, pTradingAccountSymbol, pPositionType, pAutomaticSuggestionForManualSignals, pRetryCount == null ? HttpUtils.RetryCount : pRetryCount - 1, pErrorRetryIndex), 2000);

                        // The difference is 0 on the initial call (null) and on the first retry
                        // (RetryCount), so the INFO entry is written only then.
                        if (((HttpUtils.RetryCount) - (pRetryCount == null ? HttpUtils.RetryCount : pRetryCount)) == 0) {

                            String LogStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                            String LogMessageOnFailure = "GetTradingAccountOpenSuggestions" + " - " + throwable.getMessage();

                            // Start Log Save
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + LogMessageOnFailure, null, LogStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            // End Log Save

                        }

                    } else {

                        String LogStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String LogMessageOnFailure = "GetTradingAccountOpenSuggestions" + " - " + throwable.getMessage();

                        // Start Log Save
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, LogMessageOnFailure, null, LogStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        // End Log Save

                    }

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {

                    // A response that fails validation is retried with the error index raised.
                    // Nothing is posted in that case.
                    if (!HttpUtils.IsValidResponse(responseBody.toString())) {

                        if (MainActivity.AppIsForegroundRunning) {

                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetOperationOpenSuggestions(pAuthorization, pSymbol, pTradingAccountSymbol, pPositionType, pAutomaticSuggestionForManualSignals, pRetryCount == null ? HttpUtils.RetryCount : pRetryCount - 1, pErrorRetryIndex + 1), 2000);

                        }

                        return;

                    }

                    OpenSuggestions CurrentOpenSuggestions = null;

                    try {

                        // The body is "stopLoss;takeProfit;minProfit", and a missing or empty
                        // field becomes null. For example, "1.0850;;" splits to one element
                        // because trailing empties are dropped: SL 1.0850, TP null, MinProfit
                        // null.
                        Double StopLoss = responseBody.toString().split(";").length > 0 && !responseBody.toString().split(";")[0].equals("") ? Double.parseDouble(responseBody.toString().split(";")[0]) : null;
                        Double TakeProfit = responseBody.toString().split(";").length > 1 && !responseBody.toString().split(";")[1].equals("") ? Double.parseDouble(responseBody.toString().split(";")[1]) : null;
                        Double MinProfit = responseBody.toString().split(";").length > 2 && !responseBody.toString().split(";")[2].equals("") ? Double.parseDouble(responseBody.toString().split(";")[2]) : null;

                        // MinProfit is passed on only with the MINPROFIT permission.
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

                        // A number that cannot be parsed is logged with the body and retried like
                        // an invalid response.
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, LogMessage, LogExtendedInfo, LogStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        // End Log Save

                        if (MainActivity.AppIsForegroundRunning) {

                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetOperationOpenSuggestions(pAuthorization, pSymbol, pTradingAccountSymbol, pPositionType, pAutomaticSuggestionForManualSignals, pRetryCount == null ? HttpUtils.RetryCount : pRetryCount - 1, pErrorRetryIndex + 1), 2000);

                        }

                        return;

                    }

                    try {

                        OpenOperationSuggestions.postValue(CurrentOpenSuggestions);

                    } catch (Exception ex) {

                    }

                    // Network state is marked OK only after a parsed response has been posted.
                    MainActivity.SetNetworkOk();

                    // Success is logged only when at least one retry was used.
                    if (((HttpUtils.RetryCount) - (pRetryCount == null ? HttpUtils.RetryCount : pRetryCount)) > 0) {

                        String LogMessageExecuteWithRetry = "EXECUTED " + (((HttpUtils.RetryCount) - (pRetryCount == null ? HttpUtils.RetryCount : pRetryCount)) > 0 ? "SUCCESSFULLY AFTER RETRY: " : "") + "GetTradingAccountOpenSuggestions";

                        // Start Log Save
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, LogMessageExecuteWithRetry, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        // End Log Save

                    }

                }
            }, 15000);

        } else {

            // Observers still receive an answer, with no stop loss, take profit or minimum profit.
            OpenSuggestions CurrentOpenSuggestions = new OpenSuggestions(pSymbol, pTradingAccountSymbol, pPositionType, null, null, null);

            try {

                OpenOperationSuggestions.postValue(CurrentOpenSuggestions);

            } catch (Exception ex) {

            }

        }

    }


}
