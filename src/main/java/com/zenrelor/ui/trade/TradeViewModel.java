/*
 * Keeps the open positions of the selected trading account in step with Web PubSub group messages,
 * and fetches per-position extras and closed-trade history over HTTP. Incoming messages reach
 * onMessageReceived, which routes them by group name to parsers that create, update or drop
 * entries in the private Operations list and fill in resistances, supports, alerts, pattern text,
 * POC values and pip data. The Manage* and Set* methods start HTTP requests that are retried after
 * two seconds while the app is in the foreground, and they write results onto the same Operation
 * objects or into LiveData fields. SetOperationsToNotify copies Operations into OperationsToNotify
 * and recomputes CurrentProfit, and CloseOperation sends close commands back through the PubSub
 * client. CreateTradeSocket has to run before messages or fetches, because routing and most
 * requests read Authorization and its selected account.
 */
package com.zenrelor.ui.trade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.lifecycle.MutableLiveData;

import com.azure.messaging.webpubsub.client.models.GroupMessageEvent;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.ClosedOperation;
import com.zenrelor.entities.ClosedOperationLog;
import com.zenrelor.entities.Macro;
import com.zenrelor.entities.Notifications;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.Operation;
import com.zenrelor.entities.OperationAlert;
import com.zenrelor.entities.Resistence;
import com.zenrelor.entities.Support;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.TradingAccountStatistics;
import com.zenrelor.entities.TradingAccountSymbol;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.entities.WebPubSubMessageMgr;
import com.zenrelor.ui.macro.MacroViewModel;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.OperationMessagesParser;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * Receives group messages as an OnWebPubSubMessageListener and holds the trade screen's state; the
 * IsRunning flag read as a gate in several methods comes from Route66ViewModel.
 */
public class TradeViewModel extends Route66ViewModel implements OnWebPubSubMessageListener
{
    /**
     * Master list of tracked positions. Entries are added only by ManageOperationSummaryItemString
     * and removed only by ManageOperationSummaryMessage, while the other parsers, the fetch
     * handlers and CloseOperation change the Operation objects in place. The UI list holds clones
     * made by SetOperationsToNotify, not these objects.
     */
    private List<Operation> Operations = new ArrayList<Operation>();
    /**
     * Set by CreateTradeSocket. IsConnected treats null as disconnected, and CloseOperation sends
     * commands through its pubSubClient.
     */
    private WebPubSubMessageMgr PubSubMessageMgr;
    /**
     * Source of the selected trading account, the first entry with IsSelected. Several paths call
     * findFirst().get() on it and throw NoSuchElementException when no account is selected.
     */
    public UserAuthorization Authorization;
    /**
     * Maps the account-side symbol name (the TradingAccountSymbol field) to the app symbol and its
     * pip data; a summary item whose symbol has no entry here is never tracked.
     */
    public List<TradingAccountSymbol> TradingAccountSymbols;
    /**
     * Clones of Operations for the UI. The list object is created in the constructor and mutated
     * in place by SetOperationsToNotify, which reposts that same list so observers refresh.
     */
    public MutableLiveData<List<Operation>> OperationsToNotify = new MutableLiveData<>();
    /**
     * Notification types the user registered. ManageAlertMessage stores only alerts whose name is
     * in this list, and ManageOperationAlerts starts no request while it is null.
     */
    private List<Notifications.NotificationType> RegisteredNotifications;

    /**
     * Sum of ProfitEur over OperationsToNotify, posted by SetOperationsToNotify only when the
     * total changes.
     */
    public MutableLiveData<Double> CurrentProfit = new MutableLiveData<Double>();
    /**
     * DayProfit and Equity come from the third and first numbers of an operation summary header;
     * nothing is posted while the header is NONE.
     */
    public MutableLiveData<Double> DayProfit = new MutableLiveData<Double>();
    public MutableLiveData<Double> Equity = new MutableLiveData<Double>();

    /**
     * Optional callback told when SetOperationsToNotify adds or removes entries; it runs on
     * whichever thread calls that method.
     */
    public OperationListChanged operationListChangedListener;

    /**
     * Set just before an alert request starts and released by that request's handlers or by
     * ManageOperationAlerts itself; since the loop will not start a request while it is true, at
     * most one alert-history chain runs at a time.
     */
    public Boolean IsGettingOperationAlerts = false;
    /**
     * Each of these flags blocks new requests in its Manage* loop while true; the response
     * handlers of the matching request set it back to false when they store data or give up in the
     * background.
     */
    public Boolean IsGettingOperationResistences = false;
    public Boolean IsGettingOperationSupports = false;
    public Boolean IsGettingOperationPocInfos = false;
    public Boolean IsGettingOperationSymbolInfos = false;
    /**
     * Closed positions for the history screen. SetTradeClosedOperations replaces the whole list,
     * while SetClosedOperationLogs attaches logs to one entry in place.
     */
    public MutableLiveData<List<ClosedOperation>> ClosedOperations = new MutableLiveData<>();
    /**
     * False after either closed-operation request receives COUNTCHECKKO, true again after a normal
     * reply; its initial true also seeds SetReportRequestResult.
     */
    public Boolean ClosedOperationsCountCheckOk = true;
    /**
     * Statistics posted by SetTradeClosedOperationSummary; the constructor gives it no value, so
     * it stays unset until the first reply.
     */
    public MutableLiveData<TradingAccountStatistics> ClosedOperationStatistics = new MutableLiveData<>();
    /**
     * True once the server answered exactly OK to a report request, false after any other valid
     * reply.
     */
    public MutableLiveData<Boolean> SetReportRequestResult = new MutableLiveData<>();

    /**
     * Gives the list-valued LiveData empty lists so getValue() is not null before the first server
     * reply. setValue must run on the main thread, so the view model has to be created there.
     */
    public TradeViewModel()
    {
        //Imposta i valori iniziali per gli oggetti in LiveData
        OperationsToNotify.setValue(new ArrayList<>());
        ClosedOperations.setValue(new ArrayList<>());
        // Starts as true, mirroring the initial value of ClosedOperationsCountCheckOk.
        SetReportRequestResult.setValue(ClosedOperationsCountCheckOk);
    }

    public void SetOnOperationListChanged(OperationListChanged callback)
    {
        operationListChangedListener = callback;
    }

    /**
     * Wires the view model to the message manager and stores the account data that routing and
     * requests read. Registering this object as the listener is what makes the manager call
     * onMessageReceived; without a later DestroyTradeSocket it keeps being called.
     */
    public void CreateTradeSocket(UserAuthorization authorization, List<TradingAccountSymbol> tradingAccountSymbols, WebPubSubMessageMgr pubSubMessageMgr)
    {
        PubSubMessageMgr = pubSubMessageMgr;
        PubSubMessageMgr.setWebPubSubMessageListener(this);
        Authorization = authorization;
        TradingAccountSymbols = tradingAccountSymbols;
    }

    /**
     * Tears down the live state. Each step has its own try so one failure cannot skip the rest;
     * setValue throws when called off the main thread, and those throws are swallowed. The
     * LiveData fields end up null and only the constructor creates them, so later publishing
     * paths, such as SetOperationsToNotify, end in their catch-and-log branches.
     */
    public void DestroyTradeSocket()
    {
        //Disiscrive la View Model all'ascolto dell'evento di ricezione messaggi, rimuovendola dalla lista del Message Manager
        try {
            // Removing the listener first stops further messages from being routed into a view
            // model whose fields are being cleared.
            PubSubMessageMgr.removeWebPubSubMessageListener(this);
        }
        catch (Exception ex2) {}

        try {
            // Emptying the list before dropping it means observers still holding the same list
            // object see it empty rather than stale.
            OperationsToNotify.getValue().clear();
        }
        catch(Exception ex) {}
        try {OperationsToNotify.setValue(null);} catch(Exception e) {}
        // From here on the field is null; nothing in this class recreates it outside the
        // constructor.
        try {OperationsToNotify = null;} catch(Exception e) {}

        try {CurrentProfit.setValue(null);} catch(Exception e) {}
        try {CurrentProfit = null;} catch(Exception e) {}

        try {DayProfit.setValue(null);} catch(Exception e) {}
        try {DayProfit = null;} catch(Exception e) {}

        try {Equity.setValue(null);} catch(Exception e) {}
        try {Equity = null;} catch(Exception e) {}

        try {ClosedOperations.getValue().clear();} catch(Exception e) {}
        try {ClosedOperations.setValue(null);} catch(Exception e) {}
        try {ClosedOperations = null;} catch(Exception e) {}

        try {ClosedOperationStatistics.setValue(null);} catch(Exception e) {}
        try {ClosedOperationStatistics = null;} catch(Exception e) {}

        try {SetReportRequestResult.setValue(null);} catch(Exception e) {}
        try {SetReportRequestResult = null;} catch(Exception e) {}
    }

    /**
     * True only when MainActivity.ConnectionAlive holds true and the manager reports a live
     * connection. The flag is passed straight to the manager: CloseOperation uses true so the link
     * may be reinitialised before sending, message routing uses false.
     */
    public boolean IsConnected(boolean forceReinitPubSubIfNeeded)
    {
        boolean res = false;
        if(MainActivity.ConnectionAlive.isInitialized() && MainActivity.ConnectionAlive.getValue() == true
            && PubSubMessageMgr != null && PubSubMessageMgr.IsConnected(forceReinitPubSubIfNeeded)) res = true;
        return res;
    }

    /**
     * Shields the message manager from any Exception raised while routing: a missing selected
     * account, malformed fields or bad dates are logged here as errors together with the raw
     * payload.
     */
    @Override
    public void onMessageReceived(GroupMessageEvent object) throws ParseException
    {
        try
        {
            ManageWebPubSubClientGroupMessageEvent(object);
        }
        catch(Exception ex)
        {
            String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
            String exceptionMessage = ex.getMessage();
            String message = null;
            try
            {
                // The payload is inserted verbatim inside a receivedMessage field for the log; if
                // reading it fails, the entry is saved with a null message.
                String json = "{ \"receivedMessage\": \"" + object.getData().toString() + "\" }";
                message = json;
            }
            catch (Exception ex2)
            {}

            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, message, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
        }
    }

    /**
     * Only delegates to the base class; listener removal and LiveData teardown happen in
     * DestroyTradeSocket, not here.
     */
    @Override
    protected void onCleared()
    {
        super.onCleared();
    }

    /**
     * Routes one group message by comparing its group name with names built from the selected
     * account. Tick and automated-signal groups are per broker and account, resistance/support,
     * alert, POC and symbol-info groups per TradingTimeframe, and the pattern group per
     * PatternTimeframe. For broker B and account 7, ticks arrive on OperationTickGroup_B_7. The
     * checks are independent ifs, and the group names differ in their prefixes.
     */
    private void ManageWebPubSubClientGroupMessageEvent(GroupMessageEvent groupMessageEvent) throws ParseException
    {
        // Messages are dropped while the base class is not running or the connection is down;
        // passing false means message handling never forces a reconnect.
        if(!this.IsRunning || !IsConnected(false)) return;

        // findFirst().get() throws when no account is selected; onMessageReceived catches and logs
        // that.
        TradingAccount selectedTradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();
        String messageGroup = groupMessageEvent.getGroup().toString();

        // Only a prefix is tested because ManageOperationSummaryMessage reads broker and account
        // from the group name and compares them itself.
        if(messageGroup.startsWith("OperationSummaryGroup"))
            ManageOperationSummaryMessage(groupMessageEvent.getData().toString(), messageGroup);

        // Tick batches are accepted only for the selected broker and account; ticks for other
        // accounts never reach the parser.
        if(messageGroup.equals("OperationTickGroup_" + selectedTradingAccount.BrokerName + "_" + selectedTradingAccount.AccountNumber))
            ManageOperationItemMessage(groupMessageEvent.getData().toString());

        // These groups are shared per timeframe rather than per account, so the parsers narrow the
        // update by symbol and position type.
        if(messageGroup.equals("Route66ResistenceSupportGroup_" + selectedTradingAccount.TradingTimeframe))
            ManageResistenceSupportMessage(Authorization, groupMessageEvent.getData().toString(),"");

        if(messageGroup.equals("Route66AlertGroup_" + selectedTradingAccount.TradingTimeframe))
            ManageAlertMessage(groupMessageEvent.getData().toString(), "");

        // Patterns use PatternTimeframe, not TradingTimeframe, so the two settings can subscribe
        // to different streams.
        if(messageGroup.equals("Route66PatternGroup_" + selectedTradingAccount.PatternTimeframe))
            ManagePatternMessage(groupMessageEvent.getData().toString());

        if(messageGroup.equals("AutomatedSignalGroup_" + selectedTradingAccount.BrokerName + "_" + selectedTradingAccount.AccountNumber))
            ManageAutomatedSignalMessage(groupMessageEvent.getData().toString());

        if(messageGroup.equals("Route66PocInfoGroup_" + selectedTradingAccount.TradingTimeframe))
            ManagePocInfoMessage(Authorization, groupMessageEvent.getData().toString(), "");

        if(messageGroup.equals("Route66SymbolInfosGroup_" + selectedTradingAccount.TradingTimeframe))
            ManageSymbolInfosMessage(groupMessageEvent.getData().toString());
    }

    /**
     * Replaces the filter used by ManageAlertMessage; passing null also stops
     * ManageOperationAlerts from requesting alert history.
     */
    public void SetRegisteredNotificationTypes(List<Notifications.NotificationType> notificationTypes)
    {
        RegisteredNotifications = notificationTypes;
    }

    /**
     * Parses TYPE;symbol,positionType,values,timeframe, where TYPE is RESISTENCES or SUPPORTS and
     * values are joined by underscores. Messages for a timeframe other than the selected account's
     * are dropped. An empty simulatedOperationTicket matches every operation with that symbol and
     * position type; a ticket narrows the update to that one operation. For each match the list of
     * the given type is cleared, rebuilt and flagged as set.
     */
    private void ManageResistenceSupportMessage(UserAuthorization authorization, String message, String simulatedOperationTicket)
    {
        // Field 0 of the semicolon split is the type; field 1 holds the comma-separated details.
        String messageType = message.split(";")[0].toString();
        String[] signalInfos = message.split(";")[1].split(",");
        String symbol = signalInfos[0].toString();
        String positionType = signalInfos[1].toString();
        // For a values field 1.105:12:3:5_1.110:4:ND:ND the loop below builds two resistances: the
        // first with value 1.105, anzianita 12, fail count 3 and success count 5, the second with
        // only value and anzianita because its counts are ND.
        String[] valueSplitted = signalInfos[2].split("_");
        String timeframe = signalInfos[3].toString();

        String tf = authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get().TradingTimeframe;

        // A mismatch returns before any operation is touched, so flags such as ResistencesSet keep
        // their previous value.
        if(!timeframe.equals(tf)) return;

        // When the ticket argument is empty, the ternary compares each ticket with itself, which
        // makes the ticket test always pass.
        List<Operation> operationsTarget = Operations.stream().filter(o -> o.Symbol.equals(symbol) && o.PositionType.equals(positionType) &&
                                                                o.Ticket.equals((simulatedOperationTicket.equals("") ? o.Ticket : simulatedOperationTicket))).collect(Collectors.toList());
        operationsTarget.forEach(operation ->
        {
            // Clearing first makes each message a full replacement of the list rather than an
            // addition to it.
            if(messageType.equals("RESISTENCES")) operation.Resistences.clear();
            if(messageType.equals("SUPPORTS")) operation.Supports.clear();
            for(String v2 : valueSplitted)
            {
                if(messageType.equals("RESISTENCES"))
                {
                    // Each resistance entry needs four colon parts,
                    // value:anzianita:failCount:successCount; fewer parts throw, and the exception
                    // ends the whole message.
                    String value = v2.split(":")[0];
                    String anzianita = v2.split(":")[1];
                    String failCount = v2.split(":")[2];
                    String successCount = v2.split(":")[3];
                    // When either count is ND the two-argument Resistence constructor is used, so
                    // no counts are passed.
                    if(failCount.equals("ND") || successCount.equals("ND")) operation.Resistences.add(new Resistence(Double.parseDouble(value), Integer.parseInt(anzianita)));
                    else operation.Resistences.add(new Resistence(Double.parseDouble(value), Integer.parseInt(anzianita), Integer.parseInt(failCount), Integer.parseInt(successCount)));
                }
                // Support entries are single numbers, not colon lists.
                if(messageType.equals("SUPPORTS")) operation.Supports.add(new Support(Double.parseDouble(v2)));
            }
            // The Set flags tell the Manage* loops that data for this operation arrived, so they
            // skip it unless forced.
            if(messageType.equals("RESISTENCES")) operation.ResistencesSet = true;
            if(messageType.equals("SUPPORTS")) operation.SupportsSet = true;
        });
    }

    /**
     * Parses pipe-separated alert records of the form datetime;...;symbol,positionType,names, with
     * datetime as yyyyMMddHHmm and names joined by underscores. For each operation matching
     * symbol, position type and, if given, the ticket, registered alert names not yet stored are
     * appended, and the record becomes LastAlertMessage when it is not older than the open time.
     * All touched operations are then flagged AlertsSet. A date parse failure is rethrown
     * unchecked, which abandons the remaining records and skips that flagging.
     */
    private void ManageAlertMessage(String message, String simulatedOperationTicket)
    {
        // Collects each matched operation across all records, possibly more than once, so
        // AlertsSet is set only after every record was applied.
        List<Operation> operationsTarget2 = new ArrayList<>();

        TradingAccount selectedTradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();
        String[] messageSplitted = message.split("\\|");
        List<String> alerts = Arrays.stream(messageSplitted).collect(Collectors.toList());

        alerts.forEach(a ->
        {
            String alertDateTime = a.split(";")[0];
            // The formatter works in the device's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            Date alertDateTimeDate;
            try
            {
                alertDateTimeDate = formatter.parse(alertDateTime);
            }
            catch (ParseException e)
            {
                throw new RuntimeException(e);
            }
            // The third semicolon field holds symbol, position type and the alert names, separated
            // by commas.
            String simbol = a.split(";")[2].split(",")[0];
            String type = a.split(";")[2].split(",")[1];

            List<Operation> operationsTarget = Operations.stream().filter(o -> o.Symbol.equals(simbol) && o.PositionType.equals(type) &&
                                                                    o.Ticket.equals((simulatedOperationTicket.equals("") ? o.Ticket : simulatedOperationTicket))).collect(Collectors.toList());
            String[] valueSplitted = a.split(";")[2].split(",")[2].split("_");
            operationsTarget.forEach(operationsTarget2::add);

            operationsTarget.forEach(operation ->
            {
                for(String v2 : valueSplitted)
                {
                    // NONE marks a record without alert names; it can still update
                    // LastAlertMessage below.
                    if(!v2.equals("NONE"))
                    {
                        // Only the part before the first colon names the alert; anything after it
                        // is ignored here.
                        String alertName = v2.split(":")[0];
                        // An alert is stored only if its name matches a registered notification
                        // type ignoring case and no stored alert has the same name and date-time
                        // string; receiving the same record twice therefore adds its alerts once.
                        if(RegisteredNotifications != null && RegisteredNotifications.stream().filter(n -> n.name().toUpperCase().equals(alertName.toUpperCase())).count() > 0 &&
                           operation.Alerts.stream().filter(oa -> oa.AlertName.equals(alertName) && oa.AlertDateTimeUTCString.equals(alertDateTime)).count() == 0)
                        {
                            try
                            {
                                // The alert keeps the raw date-time string and the selected
                                // account's trading timeframe; its constructor declares
                                // ParseException, which is rethrown unchecked.
                                operation.Alerts.add(new OperationAlert(alertName, alertDateTime, selectedTradingAccount.TradingTimeframe));
                            }
                            catch (ParseException e)
                            {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
                // Records at or after OpenPositionDateUTC replace LastAlertMessage, in message
                // order, so the last qualifying record wins; older records only contribute alerts.
                // OpenPositionDateUTC must be set, or before() throws.
                if(!alertDateTimeDate.before(operation.OpenPositionDateUTC)) operation.LastAlertMessage = a;
            });
        });
        operationsTarget2.forEach(operation ->
        {
            operation.AlertsSet = true;
        });
    }

    /**
     * Updates the pattern text of every operation with the given symbol and position type,
     * ignoring ticket and timeframe. A message whose key, the part before the first colon, equals
     * the stored text's key is appended with a semicolon; a different key replaces the stored
     * text. With a stored message of key K, a new K message gives both joined by a semicolon, and
     * a following message with key J leaves only that J message.
     */
    private void ManagePatternMessage(String message)
    {
        TradingAccount selectedTradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();

        // Symbol and position type are the third and second comma fields of the text between the
        // first and second colons.
        String simbol = message.split(":")[1].split(",")[2];
        String type = message.split(":")[1].split(",")[1];

        List<Operation> operationsTarget = Operations.stream().filter(o -> o.Symbol.equals(simbol) && o.PositionType.equals(type)).collect(Collectors.toList());
        operationsTarget.forEach(operation ->
        {
            // An empty string is the no-pattern state; LastPatternMessage must not be null here.
            if(operation.LastPatternMessage.equals("")) operation.LastPatternMessage = message;
            else
            {
                if(operation.LastPatternMessage.split(":")[0].equals(message.split(":")[0])) operation.LastPatternMessage = operation.LastPatternMessage + ";" + message;
                else operation.LastPatternMessage = message;
            }
        });
    }

    /**
     * Expects at least four comma fields with the symbol first; fewer throw before any operation
     * changes. The whole message is appended, semicolon-separated, to LastAutomatedSignalMessage
     * of every operation with that symbol, whatever its position type, so the field accumulates
     * every signal received.
     */
    private void ManageAutomatedSignalMessage(String message)
    {
        TradingAccount selectedTradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();

        String simbol = message.split(",")[0];
        String positionClosingInRecovery = message.split(",")[1];
        String recoveryBuySide = message.split(",")[2];
        String recoverySellSide = message.split(",")[3];

        List<Operation> operationsTarget = Operations.stream().filter(o -> o.Symbol.equals(simbol)).collect(Collectors.toList());
        operationsTarget.forEach(operation ->
        {
            if(operation.LastAutomatedSignalMessage.equals("")) operation.LastAutomatedSignalMessage = message;
            else operation.LastAutomatedSignalMessage = operation.LastAutomatedSignalMessage + ";" + message;
        });
    }

    /**
     * Parses X;symbol,positionType,pipSize,pipValue. There is no timeframe check or ticket filter
     * here, and both numbers are parsed before any operation changes, so a bad number leaves every
     * operation untouched.
     */
    private void ManageSymbolInfosMessage(String message)
    {
        String[] signalInfos = message.split(";")[1].split(",");
        String symbol = signalInfos[0].toString();
        String positionType = signalInfos[1].toString();
        Double pipSize = Double.parseDouble(signalInfos[2].toString());
        Double pipValue = Double.parseDouble(signalInfos[3].toString());

        List<Operation> operationsTarget = Operations.stream().filter(o -> o.Symbol.equals(symbol) && o.PositionType.equals(positionType)).collect(Collectors.toList());
        operationsTarget.forEach(operation ->
        {
            operation.PipSize = pipSize;
            operation.PipValue = pipValue;
            // Marking SymbolInfosSet stops ManageOperationSymbolInfos from fetching pip data for
            // this operation unless forced.
            operation.SymbolInfosSet = true;
        });
    }

    /**
     * Parses X;symbol,positionType,VAL_POC_VAH,timeframe. The underscore parts go to VAL, POC and
     * VAH in that order, so 1.09_1.10_1.11 sets VAL 1.09, POC 1.10 and VAH 1.11. Also fed HTTP
     * replies with a ticket by the private ManageOperationPocInfos, which then updates that ticket
     * only.
     */
    private void ManagePocInfoMessage(UserAuthorization authorization, String message, String simulatedOperationTicket)
    {
        String[] signalInfos = message.split(";")[1].split(",");
        String symbol = signalInfos[0].toString();
        String positionType = signalInfos[1].toString();
        String[] valueSplitted = signalInfos[2].split("_");
        String timeframe = signalInfos[3].toString();

        String tf = authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get().TradingTimeframe;

        // A mismatch returns before POCInfosSet is set, so the operation is still counted as
        // lacking POC data.
        if(!timeframe.equals(tf)) return;

        List<Operation> operationsTarget = Operations.stream().filter(o -> o.Symbol.equals(symbol) && o.PositionType.equals(positionType) &&
                                                                o.Ticket.equals((simulatedOperationTicket.equals("") ? o.Ticket : simulatedOperationTicket))).collect(Collectors.toList());
        operationsTarget.forEach(operation ->
        {
            operation.VAL = Double.parseDouble(valueSplitted[0]);
            operation.POC = Double.parseDouble(valueSplitted[1]);
            operation.VAH = Double.parseDouble(valueSplitted[2]);
            operation.POCInfosSet = true;
        });
    }

    /**
     * Applies a tick batch of underscore-separated items, each decoded through
     * OperationMessagesParser. Only TICK items whose ticket is already tracked change anything, so
     * ticks never create operations. Open and tick times come with an offsetUTCSeconds value and
     * are shifted by minus that offset in whole minutes before being stored.
     */
    private void ManageOperationItemMessage(String message) throws ParseException
    {
        String operationListstring = message;
        String[] operationString = operationListstring.split("_");
        for (String s : operationString)
        {
            String t = OperationMessagesParser.OperationItemString_GetTicket(s);
            Optional<Operation> operation = Operations.stream().filter(o -> o.Ticket.equals(t)).findFirst();
            // The ticket is looked up first; items of other types or for untracked tickets are
            // skipped without parsing the rest of their fields.
            if(operation.isPresent() && OperationMessagesParser.OperationItemString_GetType(s).equals("TICK"))
            {
                Double priceCurrent = Double.parseDouble(OperationMessagesParser.OperationItemString_GetPriceCurrent(s));
                Double priceOpen = Double.parseDouble(OperationMessagesParser.OperationItemString_GetPriceOpen(s));
                String positionType = OperationMessagesParser.OperationItemString_GetPositionType(s);
                Double positionVolume = Double.parseDouble(OperationMessagesParser.OperationItemString_GetPositionVolume(s));
                Double profitEur = Double.parseDouble(OperationMessagesParser.OperationItemString_GetProfitEur(s));
                Double profitPip = Double.parseDouble(OperationMessagesParser.OperationItemString_GetProfitPip(s));

                // Subtracted below in whole minutes: 7200 removes 120 minutes, and 5430 removes
                // 90, since integer division drops the leftover 30 seconds.
                Integer offsetUTCSeconds = Integer.parseInt(OperationMessagesParser.OperationItemString_GetOffsetUTCSeconds(s));

                Double PriceBID = Double.parseDouble(OperationMessagesParser.OperationItemString_GetPriceBID(s));
                Double PriceASK = Double.parseDouble(OperationMessagesParser.OperationItemString_GetPriceASK(s));
                Double StopLoss = Double.parseDouble(OperationMessagesParser.OperationItemString_GetStopLoss(s));
                Double TakeProfit = Double.parseDouble(OperationMessagesParser.OperationItemString_GetPriceTakeProfit(s));
                Double MinProfitPrice = Double.parseDouble(OperationMessagesParser.OperationItemString_GetPriceMinProfit(s));
                Integer MinProfitPricePartialClosePercentage =  Integer.parseInt(OperationMessagesParser.OperationItemString_GetPriceMinProfitPartialClosePercentage(s));

                String openPositionDate = OperationMessagesParser.OperationItemString_GetOpenPositionDate(s);
                // Open time has minute precision, yyyy.MM.dd HH:mm, while the tick time below
                // carries seconds; a string in another format throws ParseException, which
                // abandons the remaining items of the batch.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                Date openPositionDateDate = formatter.parse(openPositionDate);

                // The Calendar is in the default zone; adding negative minutes moves the instant
                // itself, so the stored Date is the shifted moment.
                Calendar c_open = Calendar.getInstance();
                c_open.setTime(openPositionDateDate);
                c_open.add(Calendar.MINUTE,  offsetUTCSeconds/60 * -1);

                Date date_open = c_open.getTime();

                String tickDate = OperationMessagesParser.OperationItemString_GetTickPositionDate(s);
                formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                Date tickPositionDate = formatter.parse(tickDate);

                Calendar c_tick = Calendar.getInstance();
                c_tick.setTime(tickPositionDate);
                c_tick.add(Calendar.MINUTE,  offsetUTCSeconds/60 * -1);

                Date date_tick = c_tick.getTime();

                // Fields are assigned only after every value parsed, so a malformed item leaves
                // its operation unchanged.
                operation.get().PriceCurrent = priceCurrent;
                operation.get().PriceOpen = priceOpen;
                // PositionType is overwritten from the tick, so a tick can change which
                // resistance, alert or pattern messages match this operation.
                operation.get().PositionType = positionType;
                operation.get().PositionVolume = positionVolume;
                operation.get().ProfitEur = profitEur;
                operation.get().ProfitPip = profitPip;

                operation.get().PriceBID = PriceBID;
                operation.get().PriceASK = PriceASK;
                operation.get().StopLoss = StopLoss;
                operation.get().TakeProfit = TakeProfit;
                operation.get().OpenPositionDateUTC = date_open;

                operation.get().TickDateTimeUTC = date_tick;
                operation.get().MinProfitPrice = MinProfitPrice;
                operation.get().MinProfitPricePartialClosePercentage = MinProfitPricePartialClosePercentage;
            }
        }
    }

    /**
     * Reconciles Operations with a summary of the account's open positions. Broker and account are
     * read from the group name, and the message is handled only if they match the selected
     * account. The body is header_items: the header is NONE or three comma numbers, and each
     * decoded item string adds or confirms one operation. Operations whose ticket no item
     * confirmed are removed, so a summary without usable items empties the list.
     */
    private void ManageOperationSummaryMessage(String message, String messageGroup) throws ParseException
    {
        // Fixed indexes 1 and 2 assume neither broker name nor account number contains an
        // underscore; for OperationSummaryGroup_B_7 they are B and 7.
        String[] groupName = messageGroup.split("_");
        String brokerName = groupName[1];
        String accountNumber = groupName[2];

        // Optional is used here, so a missing selected account skips the message instead of
        // throwing.
        Optional<TradingAccount> selectedTradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst();
        if(selectedTradingAccount.isPresent() && selectedTradingAccount.get().AccountNumber.equals(accountNumber) && selectedTradingAccount.get().BrokerName.equals(brokerName))
        {
            // The part before the first underscore is the account header; NONE means no account
            // figures were sent.
            String funzioneSpeciale = message.split("_")[0];
            if (!funzioneSpeciale.equals("NONE"))
            {
                String[] summary = funzioneSpeciale.split(",");
                // Field 0 feeds Equity and field 2 DayProfit; all three fields must be numeric or
                // the whole message is abandoned before reconciliation.
                Double e = Double.parseDouble(summary[0]);
                Double p = Double.parseDouble(summary[1]);
                Double dp = Double.parseDouble(summary[2]);

                // postValue can be called from any thread, unlike setValue; a value is posted only
                // when none was set yet or it changed.
                if(!DayProfit.isInitialized() || !DayProfit.getValue().equals(dp)) try {DayProfit.postValue(dp);} catch (Exception ex) {}
                if(!Equity.isInitialized() || !Equity.getValue().equals(e)) try {Equity.postValue(e);} catch (Exception ex) {}
            }

            // Only the text between the first and second underscores is decoded, so the items part
            // must not itself contain an underscore.
            String[] oisis = OperationMessagesParser.OperationSummaryMessage_GetOperationSummaryItemStringArray(message.split("_")[1]);

            List<String> elaboratedOperationTickets = new ArrayList<String>();
            for(String oisi : oisis)
            {
                // Empty item strings are skipped rather than parsed.
                if(!oisi.equals(""))
                {
                    String elaboratedTicket = ManageOperationSummaryItemString(oisi, brokerName, accountNumber);
                    // Only a non-empty ticket confirms an operation, so items for unmapped symbols
                    // never enter the confirmed list.
                    if(!elaboratedTicket.equals("")) elaboratedOperationTickets.add(elaboratedTicket);
                }
            }

            // Removals are collected first and applied afterwards, because removing from
            // Operations inside its own forEach would throw ConcurrentModificationException.
            List<Operation> operationsToRemove = new ArrayList<Operation>();
            Operations.forEach(o->
            {
                Optional<String> opTicket = elaboratedOperationTickets.stream().filter(t -> t.equals(o.Ticket)).findFirst();
                if(!opTicket.isPresent()) operationsToRemove.add(o);
            });
            operationsToRemove.forEach(o -> Operations.remove(o));
        }
    }

    //Ritorna il numero ticket dell'operazione inserita o trovata
    private String ManageOperationSummaryItemString(String item, String userName, String accountNumber) throws ParseException
    {
        // Every field is parsed before the lookup, so a malformed item throws ParseException or
        // NumberFormatException up to the router even for a tracked ticket. A tracked ticket is
        // confirmed without being updated from the item; ticks keep it current. A new ticket is
        // tracked only when its symbol is mapped in TradingAccountSymbols, otherwise the empty
        // result tells the caller not to keep it.
        String res = "";

        String ticket = OperationMessagesParser.OperationSummaryItemString_GetTicket(item);
        String symbol = OperationMessagesParser.OperationSummaryItemString_GetSymbol(item);
        String signal = OperationMessagesParser.OperationSummaryItemString_GetSignal(item);
        String openDateTimeUTC = OperationMessagesParser.OperationSummaryItemString_GetOpenPositionDateTimeUTC(item);
        // The open time is read as yyyyMMddHHmmss in the device's default zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = formatter.parse(openDateTimeUTC);
        Double priceOpen = Double.parseDouble(OperationMessagesParser.OperationSummaryItemString_GetPriceOpen(item));
        String typePosition = OperationMessagesParser.OperationSummaryItemString_GetPositionType(item);
        String volumePositionString = OperationMessagesParser.OperationSummaryItemString_GetPositionVolume(item);
        String simulated = OperationMessagesParser.OperationSummaryItemString_GetIsSimulated(item);
        Double volumePosition = Double.parseDouble(volumePositionString);

        Optional<Operation> operation = Operations.stream().filter(o -> o.Ticket.equals(ticket)).findFirst();
        if (!operation.isPresent())
        {
            // The lookup compares the item's symbol with the account-side name; the new operation
            // stores both the mapped Symbol and this raw name.
            Optional<TradingAccountSymbol> tas = TradingAccountSymbols.stream().filter(tas2 -> tas2.TradingAccountSymbol.equals(symbol)).findFirst();
            if(tas.isPresent())
            {
                String s = tas.get().Symbol;
                Double pipValue = tas.get().PipValue;
                Double pipSize = tas.get().PipSize;

                res = ticket;

                // userName receives the broker name from ManageOperationSummaryMessage; the
                // simulated field counts only when it reads exactly SIMULATED.
                Operation op = new com.zenrelor.entities.Operation(ticket, s, symbol, signal, userName, accountNumber, date, priceOpen, typePosition,
                        simulated.equals("SIMULATED"), volumePosition, pipSize, pipValue);
                Operations.add(op);
            }
        }
        else
        {
            // An already tracked ticket stays confirmed even if its symbol is no longer mapped.
            res = ticket;
        }

        return res;
    }

    /**
     * Starts an alert-history fetch for the first operation that has a position type, is not
     * closing and still lacks alerts; force makes operations that already have alerts eligible
     * again. Nothing is requested while RegisteredNotifications is null.
     */
    public void ManageOperationAlerts(UserAuthorization authorization, boolean force)
    {
        boolean anyWebServiceCall = false;
        try
        {
            for(Operation o : Operations)
            {
                if(!o.PositionType.equals("") && !o.IsClosing && RegisteredNotifications != null && (!o.AlertsSet || force) && !IsGettingOperationAlerts)
                {
                    // Setting the flag makes every later iteration fail the guard, so only the
                    // first eligible operation gets a request per call; the others wait for later
                    // calls.
                    IsGettingOperationAlerts = true;
                    // Each chain starts with the full retry budget and errorRetryIndex 0.
                    GetSymbolStatAlertHistory(authorization, o, o.Symbol, o.PositionType, o.Ticket, HttpUtils.RetryCount, 0);
                    anyWebServiceCall = true;
                }
            }
        }
        catch(Exception ex)
        {
            String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
            String message = ex.getMessage();
            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            // On an exception every operation counts as having alerts, so later non-forced calls
            // stop trying, and the flag is released.
            Operations.forEach(o->
            {
                o.AlertsSet = true;
            });
            IsGettingOperationAlerts = false;
        }
        // With no request started nothing would release the flag later, so it is released here.
        if(!anyWebServiceCall) IsGettingOperationAlerts = false;
    }

    /**
     * Requests persisted resistances for operations that have a position type, are not closing and
     * either lack resistances or are forced, while IsGettingOperationResistences is false. An
     * exception marks every operation as having resistances so non-forced calls stop retrying.
     */
    public void ManageOperationResistences(UserAuthorization authorization, boolean force)
    {
        boolean anyWebServiceCall = false;
        try
        {
            for(Operation o : Operations)
            {
                if(!o.PositionType.equals("") && !o.IsClosing && (!o.ResistencesSet || force) && !IsGettingOperationResistences)
                {
                    // The request runs asynchronously; its handlers set ResistencesSet and release
                    // the flag when they store data or give up.
                    ManageOperationPersistedResistences(authorization, o.Symbol, o.PositionType, o, HttpUtils.RetryCount, 0);
                    anyWebServiceCall = true;
                }
            }
        }
        catch(Exception ex)
        {
            String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
            String message = ex.getMessage();
            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            Operations.forEach(o->
            {
                o.ResistencesSet = true;
            });
            IsGettingOperationResistences = false;
        }
        // With no request started nothing would release the flag later, so it is released here.
        if(!anyWebServiceCall) IsGettingOperationResistences = false;
    }

    /**
     * Same scheme as ManageOperationResistences for supports: eligible operations get
     * ManageOperationPersistedSupports requests, and an exception marks every operation as having
     * supports.
     */
    public void ManageOperationSupports(UserAuthorization authorization, boolean force)
    {
        boolean anyWebServiceCall = false;
        try
        {
            for(Operation o : Operations)
            {
                if(!o.PositionType.equals("") && !o.IsClosing && (!o.SupportsSet || force) && !IsGettingOperationSupports)
                {
                    ManageOperationPersistedSupports(authorization, o.Symbol, o.PositionType, o, HttpUtils.RetryCount, 0);
                    anyWebServiceCall = true;
                }
            }
        }
        catch(Exception ex)
        {
            String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
            String message = ex.getMessage();
            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            Operations.forEach(o->
            {
                o.SupportsSet = true;
            });
            IsGettingOperationSupports = false;
        }
        if(anyWebServiceCall) IsGettingOperationSupports = false;
    }

    /**
     * Same scheme for pip size and value: eligible operations get a GetSymbolInfos request through
     * ManageOperationPersistedSymbolInfos, and an exception marks all of them as done.
     */
    public void ManageOperationSymbolInfos(UserAuthorization authorization, boolean force)
    {
        boolean anyWebServiceCall = false;
        try
        {
            for(Operation o : Operations)
            {
                if(!o.PositionType.equals("") && !o.IsClosing && (!o.SymbolInfosSet || force) && !IsGettingOperationSymbolInfos)
                {
                    ManageOperationPersistedSymbolInfos(o, HttpUtils.RetryCount, 0);
                    anyWebServiceCall = true;
                }
            }
        }
        catch(Exception ex)
        {
            String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
            String message = ex.getMessage();
            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            Operations.forEach(o->
            {
                o.SymbolInfosSet = true;
            });
            IsGettingOperationSymbolInfos = false;
        }
        // With no request started nothing would release the flag later, so it is released here.
        if(!anyWebServiceCall) IsGettingOperationSymbolInfos = false;
    }

    /**
     * Same scheme for POC, VAL and VAH values; the request is made by the private seven-argument
     * overload with the operation's ticket, so its reply updates only that operation.
     */
    public void ManageOperationPocInfos(UserAuthorization authorization, boolean force)
    {
        boolean anyWebServiceCall = false;
        try
        {
            for(Operation o : Operations)
            {
                if(!o.PositionType.equals("") && !o.IsClosing && (!o.POCInfosSet || force) && !IsGettingOperationPocInfos)
                {
                    ManageOperationPocInfos(authorization, o, o.Symbol, o.PositionType, o.Ticket, HttpUtils.RetryCount, 0);
                    anyWebServiceCall = true;
                }
            }
        }
        catch(Exception ex)
        {
            String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
            String message = ex.getMessage();
            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            Operations.forEach(o->
            {
                o.POCInfosSet = true;
            });
            IsGettingOperationPocInfos = false;
        }
        // With no request started nothing would release the flag later, so it is released here.
        if(!anyWebServiceCall) IsGettingOperationPocInfos = false;
    }

    /**
     * Fetches the operation's alerts from its open time up to now, both formatted yyyyMMddHHmm,
     * and feeds a non-empty reply to ManageAlertMessage with the ticket so only this operation
     * changes. The retry scheme is shared by the request methods below: after a network failure or
     * an invalid or unparsable reply, a foreground app reschedules the same call after two seconds
     * with retryCount one lower, while a background app logs and gives up, here marking AlertsSet
     * and releasing the flag.
     */
    private void GetSymbolStatAlertHistory(UserAuthorization authorization, Operation operation, String symbol, String positionType, String ticket, Integer retryCount, Integer errorRetryIndex)
    {
        // A false answer from MainActivity ends the retry chain here.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        String selectedTradingAccountTradingTimeframe = authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get().TradingTimeframe;
        // OpenPositionDateUTC must not be null, or the format call below throws and
        // ManageOperationAlerts logs it.
        java.util.Date dateFrom = operation.OpenPositionDateUTC;

        // The UTC wall-clock fields are copied into a default-zone Calendar, so the Date,
        // formatted below with a default-zone formatter, prints the UTC digits: 14:05 UTC prints
        // as ending in 1405 on any device. Calendar months start at zero, hence the minus one.
        ZonedDateTime currentDateTime = ZonedDateTime.now().withZoneSameInstant(ZoneId.of("UTC"));
        Calendar zdut = Calendar.getInstance();
        zdut.set(currentDateTime.getYear(), currentDateTime.getMonthValue()-1, currentDateTime.getDayOfMonth(), currentDateTime.getHour(), currentDateTime.getMinute(), currentDateTime.getSecond());
        java.util.Date currentDateTimeUTC = zdut.getTime();

        // Both bounds use minute precision, so the seconds of the current time are dropped.
        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        String formattedOpenDate = formatter.format(dateFrom);
        String formattedToDate = formatter.format(currentDateTimeUTC);

        RequestParams params = new RequestParams();
        params.put("symbol", symbol);
        params.put("positionType", positionType);
        params.put("timeframe", selectedTradingAccountTradingTimeframe);
        params.put("openDateTimeFrom", formattedOpenDate);
        params.put("openDateTimeTo", formattedToDate);
        HttpUtils.post("GetSymbolStatAlertHistory", params, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
            {
                // When MainActivity.CheckUnauthorizedResponse reports the status as handled, the
                // chain ends without a retry.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning)
                {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                    {
                        // A null retryCount restarts from HttpUtils.RetryCount. Network failures
                        // keep errorRetryIndex unchanged; only invalid or unparsable replies raise
                        // it.
                        GetSymbolStatAlertHistory(authorization, operation, symbol, positionType, ticket, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex);
                    }, 2000L);
                    // Logged only on the first failure: with retryCount equal to
                    // HttpUtils.RetryCount the difference is 0, while later attempts give a
                    // positive difference and stay silent.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                        String message = "GetSymbolStatAlertHistory" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                    String message = "GetSymbolStatAlertHistory" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    // In the background the operation counts as having alerts and the flag is
                    // released, so later loop calls skip it unless forced.
                    operation.AlertsSet = true;
                    IsGettingOperationAlerts = false;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody)
            {
                if(!HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            // Invalid replies raise errorRetryIndex as well as spending one retry.
                            GetSymbolStatAlertHistory(authorization, operation, symbol, positionType, ticket, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                        // The not-valid note is written once per chain, on the first invalid
                        // reply.
                        if(errorRetryIndex == null || errorRetryIndex == 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    else
                    {
                        operation.AlertsSet = true;
                        IsGettingOperationAlerts = false;
                    }
                    return;
                }
                try
                {
                    // An empty reply means no alerts, so the operation is flagged directly instead
                    // of going through ManageAlertMessage.
                    if(responseBody.toString().equals("")) operation.AlertsSet = true;
                    else ManageAlertMessage(responseBody.toString(), ticket);
                    // Released only after parsing succeeded; if parsing throws, the catch below
                    // chooses between retry and giving up.
                    IsGettingOperationAlerts = false;
                }
                catch (Exception ex)
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
                    String exceptionMessage = ex.getMessage();
                    String message = null;
                    try
                    {
                        String json = "{ \"responseBody\": \"" + responseBody + "\" }";
                        message = json;
                    }
                    catch (Exception ex2)
                    {}

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, message, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            GetSymbolStatAlertHistory(authorization, operation, symbol, positionType, ticket, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                    }
                    else
                    {
                        operation.AlertsSet = true;
                        IsGettingOperationAlerts = false;
                    }
                    return;
                }
                MainActivity.SetNetworkOk();
                // A call made with retryCount one below HttpUtils.RetryCount gives a difference of
                // 1, so success after any retry is logged once here.
                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetSymbolStatAlertHistory", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }

    /**
     * Requests account statistics filtered by symbol, position type, real-only and signal flags
     * and an optional date range, and posts them to ClosedOperationStatistics. If either date is
     * null both bounds are sent empty. In the background, failures and invalid replies are only
     * logged or dropped and nothing is posted.
     */
    public void SetTradeClosedOperationSummary(UserAuthorization authorization, String symbol, String positionType, boolean onlyRealPositions, boolean filterSymbolSignals, java.util.Date dateStart, java.util.Date dateEnd, Integer retryCount, Integer errorRetryIndex)
    {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        String dateStartString = "";
        String dateEndString = "";

        if(dateStart != null && dateEnd != null)
        {
            // Data come yyyyMMdd seguita dall'ora come intero (ora non riempita con zeri)
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateStart);
            // Fields are read in the device's default zone. On the fifth day of the third month at
            // 09:07:03 the date part ends in 0305 and the time part is 90703, from
            // 9*10000+7*100+3; at 14:07:03 it would be 140703, so the length varies with the hour.
            dateStartString = Integer.toString(calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH))
                    + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY) * 10000 + calendar.get(Calendar.MINUTE) * 100 + calendar.get(Calendar.SECOND));

            calendar.setTime(dateEnd);
            dateEndString = Integer.toString(calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH))
                    + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY) * 10000 + calendar.get(Calendar.MINUTE) * 100 + calendar.get(Calendar.SECOND));
        }

        // A missing selected account is handled through Optional here and does not throw.
        Optional<TradingAccount> selectedTradingAccount = authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst();
        if(selectedTradingAccount.isPresent())
        {
            TradingAccount selectedTradingAccount2 = selectedTradingAccount.get();
            String brokerName = selectedTradingAccount2.BrokerName;
            String accountNumber = selectedTradingAccount2.AccountNumber;

            RequestParams params = new RequestParams();
            params.put("userId", "");
            params.put("brokerName", brokerName);
            params.put("accountNumber", accountNumber);
            params.put("symbol", symbol);
            params.put("positionType", positionType);
            params.put("onlyRealPositions", onlyRealPositions ? "1" : "0");
            params.put("filterSymbolSignals", filterSymbolSignals ? "1" : "0");
            params.put("fromDateTimeUtc", dateStartString);
            params.put("toDateTimeUtc", dateEndString);
            params.put("executeCountCheck", "1");
            HttpUtils.post("GetTradingAccountStatistics", params, new TextHttpResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
                {
                    if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            SetTradeClosedOperationSummary(authorization, symbol, positionType, onlyRealPositions, filterSymbolSignals, dateStart, dateEnd, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex);
                        }, 2000L);
                        if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                        {
                            String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                            String message = "GetTradingAccountStatistics" + " - " + throwable.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    else
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                        String message = "GetTradingAccountStatistics" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody)
                {
                    if(!HttpUtils.IsValidResponse(responseBody.toString()))
                    {
                        if(MainActivity.AppIsForegroundRunning)
                        {
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                            {
                                SetTradeClosedOperationSummary(authorization, symbol, positionType, onlyRealPositions, filterSymbolSignals, dateStart, dateEnd, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                            }, 2000L);
                            if(errorRetryIndex == null || errorRetryIndex == 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                        return;
                    }
                    try
                    {
                        // COUNTCHECKKO posts a statistics object built only from broker and
                        // account and clears ClosedOperationsCountCheckOk.
                        if(responseBody.toString().equals("COUNTCHECKKO"))
                        {
                            ClosedOperationsCountCheckOk = false;
                            TradingAccountStatistics tas = new TradingAccountStatistics(brokerName, accountNumber);
                            try {ClosedOperationStatistics.postValue(tas);} catch (Exception ex) {}
                        }
                        else
                        {
                            // The reply has 23 semicolon fields read by position. Empty numeric
                            // fields become null, except fields 14, 16 and 21, which must be
                            // integers; fields 18 and 20 stay text, and field 22 is true only when
                            // it is 1. A missing or malformed field sends control to the catch
                            // below.
                            String responseBodyToFormat = responseBody.toString();
                            TradingAccountStatistics tas = new TradingAccountStatistics(responseBodyToFormat.split(";")[0], responseBodyToFormat.split(";")[1],
                                    responseBodyToFormat.split(";")[2].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[2].toString()),
                                    responseBodyToFormat.split(";")[3].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[3].toString()),
                                    responseBodyToFormat.split(";")[4].equals("") ? null : Integer.parseInt(responseBodyToFormat.split(";")[4].toString()),
                                    responseBodyToFormat.split(";")[5].equals("") ? null : Integer.parseInt(responseBodyToFormat.split(";")[5].toString()),
                                    responseBodyToFormat.split(";")[6].equals("") ? null : Integer.parseInt(responseBodyToFormat.split(";")[6].toString()),
                                    responseBodyToFormat.split(";")[7].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[7].toString()),
                                    responseBodyToFormat.split(";")[8].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[8].toString()),
                                    responseBodyToFormat.split(";")[9].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[9].toString()),
                                    responseBodyToFormat.split(";")[10].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[10].toString()),
                                    responseBodyToFormat.split(";")[11].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[11].toString()),
                                    responseBodyToFormat.split(";")[12].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[12].toString()),
                                    responseBodyToFormat.split(";")[13].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[13].toString()),
                                    Integer.parseInt(responseBodyToFormat.split(";")[14].toString()),
                                    responseBodyToFormat.split(";")[15].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[15].toString()),
                                    Integer.parseInt(responseBodyToFormat.split(";")[16].toString()),
                                    responseBodyToFormat.split(";")[17].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[17].toString()),
                                    responseBodyToFormat.split(";")[18].equals("") ? null : responseBodyToFormat.split(";")[18].toString(),
                                    responseBodyToFormat.split(";")[19].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[19].toString()),
                                    responseBodyToFormat.split(";")[20].equals("") ? null : responseBodyToFormat.split(";")[20].toString(),
                                    Integer.parseInt(responseBodyToFormat.split(";")[21].toString()),
                                    responseBodyToFormat.split(";")[22].equals("1"));
                            // A well-formed reply restores the count-check flag before the new
                            // statistics are posted.
                            ClosedOperationsCountCheckOk = true;
                            try {ClosedOperationStatistics.postValue(tas);} catch (Exception ex) {}
                        }
                    }
                    catch (Exception ex)
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
                        String exceptionMessage = ex.getMessage();
                        String message = null;
                        try
                        {
                            String json = "{ \"responseBody\": \"" + responseBody + "\" }";
                            message = json;
                        }
                        catch (Exception ex2)
                        {}

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, message, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        if(MainActivity.AppIsForegroundRunning)
                        {
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                            {
                                SetTradeClosedOperationSummary(authorization, symbol, positionType, onlyRealPositions, filterSymbolSignals, dateStart, dateEnd, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                            }, 2000L);
                        }
                        return;
                    }
                    MainActivity.SetNetworkOk();
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountStatistics", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }, 15000);
        }
        else
        {
            // With no selected account the current value is reposted, so observers still get a
            // callback although nothing changed.
            try {ClosedOperationStatistics.postValue(ClosedOperationStatistics.getValue());} catch (Exception ex) {}
        }
    }

    /**
     * Loads the log lines of one closed-operation group, attaches them to the ClosedOperations
     * entry whose GroupId equals groupId, and reposts the list so observers redraw. That entry
     * must be in the current list, otherwise get() throws and the foreground retry path runs. In
     * the background, failures and invalid replies are dropped without a post.
     */
    public void SetClosedOperationLogs(String groupId, Integer retryCount, Integer errorRetryIndex)
    {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        // Throws NoSuchElementException when no account is selected, before any request is made.
        TradingAccount selectedTradingAccount = Authorization.TradingAccounts.stream().filter(a -> a.IsSelected).findFirst().get();

        RequestParams params = new RequestParams();
        params.put("brokerName", selectedTradingAccount.BrokerName);
        params.put("accountNumber", selectedTradingAccount.AccountNumber);
        params.put("symbolGroupId", groupId);

        HttpUtils.post("GetClosedOperationLog", params, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
            {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning)
                {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                    {
                        SetClosedOperationLogs(groupId, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex);
                    }, 2000L);
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                        String message = "GetClosedOperationLog" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                    String message = "GetClosedOperationLog" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody)
            {
                if(!HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            SetClosedOperationLogs(groupId, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                        if(errorRetryIndex == null || errorRetryIndex == 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                try
                {
                    List<ClosedOperationLog> logs = new ArrayList<ClosedOperationLog>();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

                    // Records are pipe-separated and fields semicolon-separated, and every field
                    // is optional. String.split drops trailing empty strings, which is why each
                    // index is guarded by a length check: A;;X;; yields three fields, so field 3
                    // onward stay unset.
                    String[] messageSplitted = responseBody.toString().split("\\|");
                    List<String> lines = Arrays.stream(messageSplitted).collect(Collectors.toList());
                    lines.forEach(a ->
                    {
                        // An empty reply still yields one record with nothing set, because
                        // splitting an empty string gives one empty element.
                        ClosedOperationLog l = new ClosedOperationLog();
                        String[] logSplitted = a.split(";");

                        if(logSplitted.length > 0) if(!logSplitted[0].equals("")) l.ActionType = logSplitted[0];
                        // A malformed timestamp is rethrown unchecked, which ends parsing of the
                        // whole reply.
                        if(logSplitted.length > 1) if(!logSplitted[1].equals("")) try { l.ActionTimeUTC = sdf.parse(logSplitted[1]); } catch (ParseException e) { throw new RuntimeException(e); }
                        if(logSplitted.length > 2) if(!logSplitted[2].equals("")) l.Symbol = logSplitted[2];
                        if(logSplitted.length > 3) if(!logSplitted[3].equals("")) l.PositionType = logSplitted[3];
                        if(logSplitted.length > 4) if(!logSplitted[4].equals("")) l.Ticket = logSplitted[4];
                        if(logSplitted.length > 5) if(!logSplitted[5].equals("")) l.Signal = logSplitted[5];
                        if(logSplitted.length > 6) if(!logSplitted[6].equals("")) l.OpenPrice = Double.parseDouble(logSplitted[6]);
                        if(logSplitted.length > 7) if(!logSplitted[7].equals("")) l.OpenPriceBID = Double.parseDouble(logSplitted[7]);
                        if(logSplitted.length > 8) if(!logSplitted[8].equals("")) l.OpenPriceASK = Double.parseDouble(logSplitted[8]);
                        if(logSplitted.length > 9) if(!logSplitted[9].equals("")) l.OpenPipSize = Double.parseDouble(logSplitted[9]);
                        if(logSplitted.length > 10) if(!logSplitted[10].equals("")) l.OpenPipValue = Double.parseDouble(logSplitted[10]);
                        if(logSplitted.length > 11) if(!logSplitted[11].equals("")) l.OpenVolume = Double.parseDouble(logSplitted[11]);
                        if(logSplitted.length > 12) if(!logSplitted[12].equals("")) l.StopLoss = Double.parseDouble(logSplitted[12]);
                        if(logSplitted.length > 13) if(!logSplitted[13].equals("")) l.TakeProfit = Double.parseDouble(logSplitted[13]);
                        if(logSplitted.length > 14) if(!logSplitted[14].equals("")) l.TakeProfitMin = Double.parseDouble(logSplitted[14]);
                        if(logSplitted.length > 15) if(!logSplitted[15].equals("")) l.MinProfitPartialClosePercentage = Integer.parseInt(logSplitted[15]);
                        if(logSplitted.length > 16) if(!logSplitted[16].equals("")) l.ClosePrice = Double.parseDouble(logSplitted[16]);
                        if(logSplitted.length > 17) if(!logSplitted[17].equals("")) l.Profit = Double.parseDouble(logSplitted[17]);
                        if(logSplitted.length > 18) if(!logSplitted[18].equals("")) l.ClosePipSize = Double.parseDouble(logSplitted[18]);
                        if(logSplitted.length > 19) if(!logSplitted[19].equals("")) l.ClosePipValue = Double.parseDouble(logSplitted[19]);
                        if(logSplitted.length > 20) if(!logSplitted[20].equals("")) l.CloseVolume = Double.parseDouble(logSplitted[20]);

                        if(logSplitted.length > 21) if(!logSplitted[21].equals(""))
                        {
                            List<String> resistences = Arrays.stream(logSplitted[21].split("_")).collect(Collectors.toList());
                            // Resistances are underscore-separated value[:anzianita] pairs;
                            // without the colon part anzianita is null, so 1.2:5_1.3 gives two
                            // entries, the second without anzianita.
                            resistences.forEach(r -> l.Resistences.add(new Resistence(Double.parseDouble(r.split(":")[0]), r.split(":").length > 1 ? Integer.parseInt(r.split(":")[1]) : null)));
                        }
                        if(logSplitted.length > 22) if(!logSplitted[22].equals("")) Arrays.stream(logSplitted[22].split("_")).collect(Collectors.toList()).forEach(s -> l.Supports.add(new Support(Double.parseDouble(s))));
                        // Only the exact text SIMULATED marks a simulated operation; other
                        // non-empty text means a real one.
                        if(logSplitted.length > 23) if(!logSplitted[23].equals("")) l.IsSimulated = logSplitted[23].equals("SIMULATED");

                        logs.add(l);
                    });
                    // The group is searched in the list ClosedOperations holds now, so a list
                    // replaced by SetTradeClosedOperations in the meantime is the one searched.
                    ClosedOperation co = ClosedOperations.getValue().stream().filter(o -> o.GroupId.equals(groupId)).findFirst().get();
                    // The logs are attached to the existing object in place, which is why the list
                    // is reposted below.
                    co.ClosedOperationLogs = logs;
                }
                catch (Exception ex)
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
                    String exceptionMessage = ex.getMessage();
                    String message = null;
                    try
                    {
                        String json = "{ \"responseBody\": \"" + responseBody + "\" }";
                        message = json;
                    }
                    catch (Exception ex2)
                    {}

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, message, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            SetClosedOperationLogs(groupId, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                    }
                    return;
                }
                try {ClosedOperations.postValue(ClosedOperations.getValue());} catch (Exception ex) {}
                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetClosedOperationLog", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }

    /**
     * Asks the server to build a closed-operation report for the selected account with the given
     * filters, dates and sorting, then posts true to SetReportRequestResult only for a reply of
     * exactly OK. Dates use the same unpadded format as SetTradeClosedOperationSummary. Background
     * failures are logged without posting.
     */
    public void SetReportRequest_ClosedOperationLog(String symbol, String positionType, boolean onlyRealPositions, java.util.Date dateStart, java.util.Date dateEnd, String sorting, Integer retryCount, Integer errorRetryIndex)
    {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        String dateStartString = "";
        String dateEndString = "";

        if(dateStart != null && dateEnd != null)
        {
            // Data come yyyyMMdd seguita dall'ora come intero (ora non riempita con zeri)
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateStart);
            dateStartString = Integer.toString(calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH))
                    + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY) * 10000 + calendar.get(Calendar.MINUTE) * 100 + calendar.get(Calendar.SECOND));

            calendar.setTime(dateEnd);
            dateEndString = Integer.toString(calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH))
                    + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY) * 10000 + calendar.get(Calendar.MINUTE) * 100 + calendar.get(Calendar.SECOND));
        }

        // Reads this.Authorization, not a parameter, so CreateTradeSocket or SetOperationMacros
        // must have set it.
        Optional<TradingAccount> selectedTradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst();
        if(selectedTradingAccount.isPresent())
        {
            TradingAccount selectedTradingAccount2 = selectedTradingAccount.get();
            String brokerName = selectedTradingAccount2.BrokerName;
            String accountNumber = selectedTradingAccount2.AccountNumber;

            RequestParams params = new RequestParams();
            params.put("brokerName", brokerName);
            params.put("accountNumber", accountNumber);
            params.put("symbol", symbol);
            params.put("positionType", positionType);
            params.put("onlyRealPosition", onlyRealPositions ? "1" : "0");
            params.put("fromDateTimeUtc", dateStartString);
            params.put("toDateTimeUtc", dateEndString);
            params.put("sorting", sorting);
            HttpUtils.post("SetReportRequest_ClosedOperationLog", params, new TextHttpResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
                {
                    if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            SetReportRequest_ClosedOperationLog(symbol, positionType, onlyRealPositions, dateStart, dateEnd, sorting, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex);
                        }, 2000L);
                        if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                        {
                            String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                            String message = "SetReportRequest_ClosedOperationLog" + " - " + throwable.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    else
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                        String message = "SetReportRequest_ClosedOperationLog" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody)
                {
                    if(!HttpUtils.IsValidResponse(responseBody.toString()))
                    {
                        if(MainActivity.AppIsForegroundRunning)
                        {
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                            {
                                SetReportRequest_ClosedOperationLog(symbol, positionType, onlyRealPositions, dateStart, dateEnd, sorting, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                            }, 2000L);
                            if(errorRetryIndex == null || errorRetryIndex == 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                        return;
                    }
                    try
                    {
                        // Any valid reply other than OK posts false.
                        SetReportRequestResult.postValue(responseBody.equals("OK"));
                    }
                    catch (Exception ex)
                    {}
                    MainActivity.SetNetworkOk();
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetReportRequest_ClosedOperationLog", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }, 15000);
        }
        else
        {
            // With no selected account the current result is reposted so observers still get a
            // callback.
            try {SetReportRequestResult.postValue(SetReportRequestResult.getValue());} catch (Exception ex) {}
        }
    }

    /**
     * Loads closed operations matching the filters and posts a new list to ClosedOperations.
     * COUNTCHECKKO empties the current list and clears the count-check flag; NONE posts an empty
     * list. When identificationGroup is given, the record with that GroupId is posted with its
     * details shown.
     */
    public void SetTradeClosedOperations(UserAuthorization authorization, String symbol, String positionType, boolean onlyRealPositions, boolean filterSymbolSignals,
                                         java.util.Date dateStart, java.util.Date dateEnd, String identificationGroup, Integer retryCount, Integer errorRetryIndex)
    {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        String dateStartString = "";
        String dateEndString = "";

        if(dateStart != null && dateEnd != null)
        {
            // Data come yyyyMMdd seguita dall'ora come intero (ora non riempita con zeri)
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateStart);
            dateStartString = Integer.toString(calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH))
                    + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY) * 10000 + calendar.get(Calendar.MINUTE) * 100 + calendar.get(Calendar.SECOND));

            calendar.setTime(dateEnd);
            dateEndString = Integer.toString(calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH))
                    + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY) * 10000 + calendar.get(Calendar.MINUTE) * 100 + calendar.get(Calendar.SECOND));
        }

        Optional<TradingAccount> selectedTradingAccount = authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst();
        if(selectedTradingAccount.isPresent())
        {
            TradingAccount selectedTradingAccount2 = selectedTradingAccount.get();
            String brokerName = selectedTradingAccount2.BrokerName;
            String accountNumber = selectedTradingAccount2.AccountNumber;

            RequestParams params = new RequestParams();
            params.put("brokerName", brokerName);
            params.put("accountNumber", accountNumber);
            params.put("symbol", symbol);
            params.put("positionType", positionType);
            params.put("onlyRealPositions", onlyRealPositions ? "1" : "0");
            params.put("filterSymbolSignals", filterSymbolSignals ? "1" : "0");
            params.put("fromDateTimeUtc", dateStartString);
            params.put("toDateTimeUtc", dateEndString);
            params.put("executeCountCheck", "1");
            HttpUtils.post("GetTradingAccountOrderAnalysis", params, new TextHttpResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
                {
                    if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            SetTradeClosedOperations(authorization, symbol, positionType, onlyRealPositions, filterSymbolSignals, dateStart, dateEnd, identificationGroup, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex);
                        }, 2000L);
                        if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                        {
                            String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                            String message = "GetTradingAccountOrderAnalysis" + " - " + throwable.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    else
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                        String message = "GetTradingAccountOrderAnalysis" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody)
                {
                    if(!HttpUtils.IsValidResponse(responseBody.toString()))
                    {
                        if(MainActivity.AppIsForegroundRunning)
                        {
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                            {
                                SetTradeClosedOperations(authorization, symbol, positionType, onlyRealPositions, filterSymbolSignals, dateStart, dateEnd, identificationGroup, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                            }, 2000L);
                            if(errorRetryIndex == null || errorRetryIndex == 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                        return;
                    }
                    try
                    {
                        if(responseBody.toString().equals("COUNTCHECKKO"))
                        {
                            ClosedOperationsCountCheckOk = false;
                            // The current list is cleared in place and reposted, so observers
                            // holding that list object see it empty.
                            ClosedOperations.getValue().clear();
                            try {ClosedOperations.postValue(ClosedOperations.getValue());} catch (Exception ex) {}
                        }
                        else
                        {
                            List<ClosedOperation> cos = new ArrayList<ClosedOperation>();
                            if(!responseBody.toString().equals("NONE"))
                            {
                                // Records are separated by underscores, so no field inside a
                                // record may contain one.
                                List<String> operationsRetrieved = Arrays.stream(responseBody.toString().split("_")).collect(Collectors.toList());
                                operationsRetrieved.forEach(o->
                                {
                                    // Each record has 36 semicolon fields taken by position.
                                    // Fields 3, 31, 32 and 33 must be integers, most other numeric
                                    // fields may be empty and become null, and field 35 is true
                                    // only when it reads SIMULATED.
                                    ClosedOperation co = new ClosedOperation(o.split(";")[0],
                                            o.split(";")[1],
                                            o.split(";")[2],
                                            Integer.parseInt(o.split(";")[3]),
                                            o.split(";")[4].equals("") ? null : Double.parseDouble(o.split(";")[4]),
                                            o.split(";")[5],
                                            o.split(";")[6],
                                            o.split(";")[7].equals("") ? null : Double.parseDouble(o.split(";")[7]),
                                            o.split(";")[8].equals("") ? null : Double.parseDouble(o.split(";")[8]),
                                            o.split(";")[9].equals("") ? null : Double.parseDouble(o.split(";")[9]),
                                            o.split(";")[10].equals("") ? null : Double.parseDouble(o.split(";")[10]),
                                            o.split(";")[11].equals("") ? null : Double.parseDouble(o.split(";")[11]),
                                            o.split(";")[12].equals("") ? null : Double.parseDouble(o.split(";")[12]),
                                            o.split(";")[13],
                                            o.split(";")[14].equals("") ? null : Double.parseDouble(o.split(";")[14]),
                                            o.split(";")[15].equals("") ? null : Double.parseDouble(o.split(";")[15]),
                                            o.split(";")[16],
                                            o.split(";")[17].equals("") ? null : Double.parseDouble(o.split(";")[17]),
                                            o.split(";")[18].equals("") ? null : Double.parseDouble(o.split(";")[18]),
                                            o.split(";")[19].equals("") ? null : Double.parseDouble(o.split(";")[19]),
                                            o.split(";")[20].equals("") ? null : Double.parseDouble(o.split(";")[20]),
                                            o.split(";")[21],
                                            o.split(";")[22].equals("") ? null : Double.parseDouble(o.split(";")[22]),
                                            o.split(";")[23].equals("") ? null : Double.parseDouble(o.split(";")[23]),
                                            o.split(";")[24],
                                            o.split(";")[25].equals("") ? null : Double.parseDouble(o.split(";")[25]),
                                            o.split(";")[26].equals("") ? null : Double.parseDouble(o.split(";")[26]),
                                            o.split(";")[27].equals("") ? null : Double.parseDouble(o.split(";")[27]),
                                            o.split(";")[28].equals("") ? null : Double.parseDouble(o.split(";")[28]),
                                            o.split(";")[29].equals("") ? null : Double.parseDouble(o.split(";")[29]),
                                            o.split(";")[30].equals("") ? null : Double.parseDouble(o.split(";")[30]),
                                            Integer.parseInt(o.split(";")[31]),
                                            Integer.parseInt(o.split(";")[32]),
                                            Integer.parseInt(o.split(";")[33]),
                                            o.split(";")[34],
                                            o.split(";")[35].equals("SIMULATED"));

                                    if(identificationGroup != null)
                                    {
                                        // Marks the group the caller asked for as expanded.
                                        if(co.GroupId.equals(identificationGroup)) co.DetailsVisible = true;
                                    }

                                    cos.add(co);
                                });
                            }
                            ClosedOperationsCountCheckOk = true;
                            // A fresh list replaces the old one, so logs attached earlier by
                            // SetClosedOperationLogs are not carried over to the new objects.
                            try {ClosedOperations.postValue(cos);} catch (Exception ex) {}
                        }
                    }
                    catch (Exception ex)
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
                        String exceptionMessage = ex.getMessage();
                        String message = null;
                        try
                        {
                            String json = "{ \"responseBody\": \"" + responseBody + "\" }";
                            message = json;
                        }
                        catch (Exception ex2)
                        {}

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, message, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        if(MainActivity.AppIsForegroundRunning)
                        {
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                            {
                                SetTradeClosedOperations(authorization, symbol, positionType, onlyRealPositions, filterSymbolSignals, dateStart, dateEnd, identificationGroup, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                            }, 2000L);
                        }
                        return;
                    }
                    MainActivity.SetNetworkOk();
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountOrderAnalysis", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }, 15000);
        }
        else
        {
            // With no selected account the current list is reposted so observers still get a
            // callback.
            try {ClosedOperations.postValue(ClosedOperations.getValue());} catch (Exception ex) {}
        }
    }

    /**
     * Fetches stored resistances for the selected account, symbol, position type and timeframe.
     * The reply is semicolon-separated value[:anzianita] entries, and an empty reply gives an
     * empty list. The parsed list replaces operation.Resistences, ResistencesSet becomes true and
     * the flag is released. Retries follow the scheme described at GetSymbolStatAlertHistory.
     */
    public void ManageOperationPersistedResistences(UserAuthorization authorization, String symbol, String positionType, Operation operation, Integer retryCount, Integer errorRetryIndex)
    {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        TradingAccount selectedTradingAccount = authorization.TradingAccounts.stream().filter(a -> a.IsSelected).findFirst().get();

        RequestParams params = new RequestParams();
        params.put("brokerName", selectedTradingAccount.BrokerName);
        params.put("accountNumber", selectedTradingAccount.AccountNumber);
        params.put("symbol", symbol);
        params.put("positionType", positionType);
        params.put("timeframe", selectedTradingAccount.TradingTimeframe);

        HttpUtils.post("GetSymbolStatResistencesPersistedBySymbolAndAccountNumber", params, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
            {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning)
                {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                    {
                        ManageOperationPersistedResistences(authorization, symbol, positionType, operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex);
                    }, 2000L);
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                        String message = "GetSymbolStatResistencesPersistedBySymbolAndAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                    String message = "GetSymbolStatResistencesPersistedBySymbolAndAccountNumber" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    // In the background the operation counts as having resistances, so the loop
                    // stops asking unless forced.
                    operation.ResistencesSet = true;
                    IsGettingOperationResistences = false;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody)
            {
                if(!HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            ManageOperationPersistedResistences(authorization, symbol, positionType, operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                        if(errorRetryIndex == null || errorRetryIndex == 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    else
                    {
                        operation.ResistencesSet = true;
                        IsGettingOperationResistences = false;
                    }
                    return;
                }
                try
                {
                    List<Resistence> resistences = new ArrayList<Resistence>();
                    // 1.25:3;1.30 gives two resistances, the second with a null anzianita.
                    if(!responseBody.equals(""))
                        Arrays.stream(responseBody.toString().split(";")).collect(Collectors.toList()).forEach(r -> resistences.add(new Resistence(Double.parseDouble(r.split(":")[0]), r.split(":").length == 1 ? null : Integer.parseInt(r.split(":")[1]))));

                    // The old list is cleared before being replaced, so any other holder of that
                    // list object sees it empty.
                    if(operation.Resistences != null) operation.Resistences.clear();
                    operation.Resistences = resistences;
                    operation.ResistencesSet = true;
                    IsGettingOperationResistences = false;
                }
                catch (Exception ex)
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
                    String exceptionMessage = ex.getMessage();
                    String message = null;
                    try
                    {
                        String json = "{ \"responseBody\": \"" + responseBody + "\" }";
                        message = json;
                    }
                    catch (Exception ex2)
                    {}

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, message, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            ManageOperationPersistedResistences(authorization, symbol, positionType, operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                    }
                    else
                    {
                        operation.ResistencesSet = true;
                        IsGettingOperationResistences = false;
                    }
                    return;
                }
                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetSymbolStatResistencesPersistedBySymbolAndAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }

    /**
     * Same request and retry scheme as the resistance fetch, but each semicolon field of the reply
     * is a single number.
     */
    public void ManageOperationPersistedSupports(UserAuthorization authorization, String symbol, String positionType, Operation operation, Integer retryCount, Integer errorRetryIndex)
    {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        TradingAccount selectedTradingAccount = authorization.TradingAccounts.stream().filter(a -> a.IsSelected).findFirst().get();

        RequestParams params = new RequestParams();
        params.put("brokerName", selectedTradingAccount.BrokerName);
        params.put("accountNumber", selectedTradingAccount.AccountNumber);
        params.put("symbol", symbol);
        params.put("positionType", positionType);
        params.put("timeframe", selectedTradingAccount.TradingTimeframe);
        HttpUtils.post("GetSymbolStatSupportsPersistedBySymbolAndAccountNumber", params, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
            {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning)
                {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                    {
                        ManageOperationPersistedSupports(authorization, symbol, positionType, operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex);
                    }, 2000L);
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                        String message = "GetSymbolStatSupportsPersistedBySymbolAndAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                    String message = "GetSymbolStatSupportsPersistedBySymbolAndAccountNumber" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    operation.SupportsSet = true;
                    IsGettingOperationSupports = false;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody)
            {
                if(!HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            ManageOperationPersistedSupports(authorization, symbol, positionType, operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                        if(errorRetryIndex == null || errorRetryIndex == 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    else
                    {
                        operation.SupportsSet = true;
                        IsGettingOperationSupports = false;
                    }
                    return;
                }
                try
                {
                    List<Support> supports = new ArrayList<Support>();
                    // 1.05;1.02 gives two supports; an empty reply leaves the list empty.
                    if(!responseBody.equals("")) Arrays.stream(responseBody.toString().split(";")).collect(Collectors.toList()).forEach(s -> supports.add(new Support(Double.parseDouble(s.toString()))));

                    // The old list is cleared before being replaced, so any other holder of that
                    // list object sees it empty.
                    if(operation.Supports != null) operation.Supports.clear();
                    operation.Supports = supports;
                    IsGettingOperationSupports = false;
                    operation.SupportsSet = true;
                }
                catch (Exception ex)
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
                    String exceptionMessage = ex.getMessage();
                    String message = null;

                    try
                    {
                        String json = "{ \"responseBody\": \"" + responseBody + "\" }";
                        message = json;
                    }
                    catch (Exception ex2)
                    {}

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, message, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            ManageOperationPersistedSupports(authorization, symbol, positionType, operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                    }
                    else
                    {
                        operation.SupportsSet = true;
                        IsGettingOperationSupports = false;
                    }
                    return;
                }
                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetSymbolStatSupportsPersistedBySymbolAndAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }

    /**
     * Fetches pip data for the operation's symbol alone, without account or timeframe. A reply of
     * three colon parts sets PipSize from the second and PipValue from the third; any other shape,
     * including an empty reply, changes nothing but still marks SymbolInfosSet, so the operation
     * is not fetched again unless forced.
     */
    public void ManageOperationPersistedSymbolInfos(Operation operation, Integer retryCount, Integer errorRetryIndex)
    {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        RequestParams params = new RequestParams();
        params.put("symbol", operation.Symbol);
        HttpUtils.post("GetSymbolInfos", params, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
            {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning)
                {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                    {
                        ManageOperationPersistedSymbolInfos(operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex);
                    }, 2000L);
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                        String message = "GetSymbolInfos" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                    String message = "GetSymbolInfos" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    operation.SymbolInfosSet = true;
                    IsGettingOperationSymbolInfos = false;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody)
            {
                if(!HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            ManageOperationPersistedSymbolInfos(operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                        if(errorRetryIndex == null || errorRetryIndex == 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    else
                    {
                        operation.SymbolInfosSet = true;
                        IsGettingOperationSymbolInfos = false;
                    }
                    return;
                }
                try
                {
                    if(!responseBody.equals(""))
                    {
                        String[] splittedValues = responseBody.toString().split(":");
                        // Exactly three parts are required; the first part is not read.
                        if(splittedValues.length == 3)
                        {
                            Double pipSize = Double.parseDouble(splittedValues[1]);
                            Double pipValue = Double.parseDouble(splittedValues[2]);

                            operation.PipSize = pipSize;
                            operation.PipValue = pipValue;
                        }
                    }
                    operation.SymbolInfosSet = true;
                    IsGettingOperationSymbolInfos = false;
                }
                catch (Exception ex)
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
                    String exceptionMessage = ex.getMessage();
                    String message = null;
                    try
                    {
                        String json = "{ \"responseBody\": \"" + responseBody + "\" }";
                        message = json;
                    }
                    catch (Exception ex2)
                    {}

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, message, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            ManageOperationPersistedSymbolInfos(operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                    }
                    else
                    {
                        operation.SymbolInfosSet = true;
                        IsGettingOperationSymbolInfos = false;
                    }
                    return;
                }
                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetSymbolInfos", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }

    /**
     * Requests POC data for symbol, position type and the selected timeframe, and passes a
     * non-empty reply to ManagePocInfoMessage with the ticket, so the reply must use that parser's
     * X;symbol,positionType,VAL_POC_VAH,timeframe layout. If the reply names another timeframe the
     * parser returns without setting POCInfosSet; the flag is still released, so the next
     * ManageOperationPocInfos call asks again.
     */
    private void ManageOperationPocInfos(UserAuthorization authorization, Operation operation, String symbol, String positionType, String ticket, Integer retryCount, Integer errorRetryIndex)
    {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        TradingAccount selectedTradingAccount = authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();

        RequestParams params = new RequestParams();
        params.put("symbol", symbol);
        params.put("positionType", positionType);
        params.put("timeframe", selectedTradingAccount.TradingTimeframe);
        HttpUtils.post("GetSymbolStatPOC", params, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
            {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning)
                {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                    {
                        ManageOperationPocInfos(authorization, operation, symbol, positionType, ticket, retryCount==null ? HttpUtils.RetryCount : retryCount-1, errorRetryIndex);
                    }, 2000L);
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                        String message = "GetSymbolStatPOC" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                    String message = "GetSymbolStatPOC" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    operation.POCInfosSet = true;
                    IsGettingOperationPocInfos = false;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody)
            {
                if(!HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            ManageOperationPocInfos(authorization, operation, symbol, positionType, ticket, (retryCount==null ? HttpUtils.RetryCount : retryCount-1), (errorRetryIndex+1));
                        }, 2000L);
                        if(errorRetryIndex == null || errorRetryIndex == 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    else
                    {
                        operation.POCInfosSet = true;
                        IsGettingOperationPocInfos = false;
                    }
                    return;
                }
                try
                {
                    // An empty reply means no POC data, so the operation is flagged directly.
                    if(responseBody.equals("")) operation.POCInfosSet = true;
                    else ManagePocInfoMessage(authorization, responseBody.toString(), ticket);
                    IsGettingOperationPocInfos = false;
                }
                catch (Exception ex)
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
                    String exceptionMessage = ex.getMessage();
                    String message = null;
                    try
                    {
                        String json = "{ \"responseBody\": \"" + responseBody + "\" }";
                        message = json;
                    }
                    catch (Exception ex2)
                    {}

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, message, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            ManageOperationPocInfos(authorization, operation, symbol, positionType, ticket, (retryCount==null ? HttpUtils.RetryCount : retryCount-1), (errorRetryIndex+1));
                        }, 2000L);
                    }
                    else
                    {
                        operation.POCInfosSet = true;
                        IsGettingOperationPocInfos = false;
                    }
                    return;
                }
                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetSymbolStatPOC", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }

    //------------------------------------------------------------------------------------------------------------------------
    // AVERAGE RRR MANAGE
    //------------------------------------------------------------------------------------------------------------------------
    private Object OperationsAverageRRRInProgressSyncLock = new Object();
    /**
     * With the lock, allows one average-RRR statistics request at a time.
     * GetTradingAccountStatistics resets it after storing data, when the retry check fails and
     * when it gives up in the background.
     */
    private boolean OperationsAverageRRRInProgress = false;
    /**
     * Fills AverageRRR for one operation per call, the first in Operations order whose
     * AverageRRRDataSet is false; operations still waiting are picked up by later calls once the
     * in-progress flag clears.
     */
    public void SetOperationsAverageRRR()
    {
        // The lock makes the check and the setting of the flag one step, so two callers cannot
        // both start a request.
        synchronized (OperationsAverageRRRInProgressSyncLock)
        {
            if (!OperationsAverageRRRInProgress)
            {
                Optional<Operation> operationToFill = Operations.stream().filter(c -> c.AverageRRRDataSet == false).findFirst();
                if (operationToFill.isPresent())
                {
                    OperationsAverageRRRInProgress = true;
                    GetTradingAccountStatistics(operationToFill.get(), HttpUtils.RetryCount, 0);
                }
            }
        }
    }

    /**
     * Requests statistics for the operation's symbol and position type and stores fields 2 and 3
     * of the semicolon reply as AverageRRR and AverageLoss, an empty field giving null. Retries
     * follow the shared scheme, with the in-progress flag released where the chain gives up.
     */
    private void GetTradingAccountStatistics(Operation operation, Integer retryCount, Integer errorRetryIndex)
    {
        // Releasing the flag here lets SetOperationsAverageRRR start again once retries are
        // exhausted.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) { OperationsAverageRRRInProgress = false; return; }

        TradingAccount selectedTradingAccount = Authorization.TradingAccounts.stream().filter(a -> a.IsSelected).findFirst().get();

        RequestParams params = new RequestParams();
        params.put("userId", "");
        params.put("brokerName", selectedTradingAccount.BrokerName);
        params.put("accountNumber", selectedTradingAccount.AccountNumber);
        params.put("symbol", operation.Symbol);
        params.put("positionType", operation.PositionType);
        // No real-only or signal filter and empty dates, so the figures cover all recorded trades
        // of that symbol and side.
        params.put("onlyRealPositions", "0");
        params.put("filterSymbolSignals", "0");
        params.put("fromDateTimeUtc", "");
        params.put("toDateTimeUtc", "");
        HttpUtils.post("GetTradingAccountStatistics", params, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
            {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning)
                {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                    {
                        GetTradingAccountStatistics(operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex);
                    }, 2000L);
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                        String message = "GetTradingAccountStatistics" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else
                {
                    OperationsAverageRRRInProgress = false;
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                    String message = "GetTradingAccountStatistics" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody)
            {
                if(!HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            GetTradingAccountStatistics(operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                        if(errorRetryIndex == null || errorRetryIndex == 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    else OperationsAverageRRRInProgress = false;
                    return;
                }
                try
                {
                    String responseBodyToFormat = responseBody.toString();
                    operation.AverageRRR = responseBodyToFormat.split(";")[2].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[2].toString());
                    operation.AverageLoss = responseBodyToFormat.split(";")[3].equals("") ? null : Double.parseDouble(responseBodyToFormat.split(";")[3].toString());
                    // Marking the operation done is what makes SetOperationsAverageRRR move on to
                    // the next one.
                    operation.AverageRRRDataSet = true;
                    OperationsAverageRRRInProgress = false;
                }
                catch (Exception ex)
                {
                    String detail = Thread.currentThread() != null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
                    String exceptionMessage = ex.getMessage();
                    String message = null;
                    try
                    {
                        String json = "{ \"responseBody\": \"" + responseBody + "\" }";
                        message = json;
                    }
                    catch (Exception ex2)
                    {}

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, message, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            GetTradingAccountStatistics(operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                    }
                    else OperationsAverageRRRInProgress = false;
                    return;
                }
                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountStatistics", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }
    //------------------------------------------------------------------------------------------------------------------------

    public void SetOperationsToNotify()
    {
        // Syncs OperationsToNotify with Operations and recomputes CurrentProfit. A sorted copy of
        // Operations is walked: new open operations are cloned in, known ones get their fields
        // copied across. Entries flagged IsClosing or no longer in Operations are then removed,
        // with listener calls and reposts. Any exception is logged and ends the sync.
        if(!IsRunning) return;

        try
        {
            List<Operation> operations;
            List<Operation> operationItemsSelector = new ArrayList<Operation>();

            // A copy is sorted so Operations keeps its own order.
            operations = Operations.stream().collect(Collectors.toList());
            // Sorts by open time, earliest first, with null times last; on a tie a real operation
            // comes before a simulated one and two simulated ones compare by symbol. Real tickets
            // 98 and 105 opened in the same minute sort 98 first, where string order would put 105
            // first.
            Collections.sort(operations, new Comparator<Operation>()
            {
                @Override
                public int compare(Operation o1, Operation o2)
                {
                    String t1 = o1.Ticket;
                    String t2 = o2.Ticket;
                    Date d1 = o1.OpenPositionDateUTC;
                    Date d2 = o2.OpenPositionDateUTC;
                    String s1 = o1.Symbol;
                    String s2 = o2.Symbol;

                    int result = 0;
                    if (d1 == null && d2 != null) result = 1;
                    if (d1 != null && d2 == null) result = -1;
                    if (d1 != null && d2 != null)
                    {
                        if (d1.before(d2)) result = -1;
                        if (d1.after(d2)) result = 1;
                    }
                    // Equal dates, both null included, go by ticket for two real operations.
                    // Tickets are parsed only when both are real, so simulated tickets need not
                    // be numeric.
                    if (Objects.equals(d1, d2))
                    {
                        // Real tickets must be decimal numbers within int range, or parseInt
                        // throws and the whole sync ends in the catch below.
                        if(!o1.IsSimulated && !o2.IsSimulated) result = Integer.compare(Integer.parseInt(t1), Integer.parseInt(t2));
                        else
                        {
                            if(o1.IsSimulated && !o2.IsSimulated) result = 1;
                            if(!o1.IsSimulated && o2.IsSimulated) result = -1;
                            if(o1.IsSimulated && o2.IsSimulated) result = s1.compareTo(s2);
                        }
                    }
                    return result;
                }
            });
            if(operations == null) return;

            operations.forEach(item ->
            {
                // Operations without a position type are not shown yet.
                if(!item.PositionType.equals(""))
                {
                    Optional<Operation> operationFound = OperationsToNotify.getValue().stream().filter(o -> o.Ticket.equals(item.Ticket)).findFirst();
                    if(!operationFound.isPresent())
                    {
                        // A closing operation that is not on screen yet is never added.
                        if(!item.IsClosing)
                        {
                            // A clone goes into the UI list, so it holds objects separate from the
                            // ones the parsers mutate.
                            OperationsToNotify.getValue().add(item.Clone());
                            if(operationListChangedListener != null) operationListChangedListener.OnOperationAdded();
                            // The same list is reposted each time; postValue delivers only the
                            // latest value when several posts arrive before the main thread runs.
                            try { OperationsToNotify.postValue(OperationsToNotify.getValue()); } catch (Exception ex) { }
                        }
                    }
                    else
                    {
                        // Known entries are updated field by field rather than replaced, so the UI
                        // list keeps the same objects; resistances, supports and alerts are
                        // rebuilt as new objects instead of being shared with the source.
                        operationFound.get().PriceCurrent = item.PriceCurrent;
                        operationFound.get().PriceOpen = item.PriceOpen;
                        operationFound.get().PositionType = item.PositionType;
                        operationFound.get().PositionVolume = item.PositionVolume;
                        operationFound.get().ProfitEur = item.ProfitEur;
                        operationFound.get().PartialProfitEur = item.PartialProfitEur;
                        operationFound.get().ProfitPip = item.ProfitPip;
                        operationFound.get().PriceBID = item.PriceBID;
                        operationFound.get().PriceASK = item.PriceASK;
                        operationFound.get().StopLoss = item.StopLoss;
                        operationFound.get().TakeProfit = item.TakeProfit;
                        operationFound.get().MinProfitPrice = item.MinProfitPrice;
                        operationFound.get().MinProfitPricePartialClosePercentage = item.MinProfitPricePartialClosePercentage;
                        operationFound.get().OpenPositionDateUTC = item.OpenPositionDateUTC;

                        operationFound.get().TickDateTimeUTC = item.TickDateTimeUTC;

                        operationFound.get().AverageRRR = item.AverageRRR;
                        operationFound.get().AverageLoss = item.AverageLoss;
                        operationFound.get().AverageRRRDataSet = item.AverageRRRDataSet;

                        operationFound.get().PipSize = item.PipSize;
                        operationFound.get().PipValue = item.PipValue;

                        operationFound.get().ResistencesSet = item.ResistencesSet;
                        operationFound.get().SupportsSet = item.SupportsSet;

                        operationFound.get().Resistences.clear();
                        item.Resistences.forEach(r -> operationFound.get().Resistences.add(new Resistence(r.Value, r.Anzianita, r.FailCount, r.SuccessCount)));
                        operationFound.get().Supports.clear();
                        item.Supports.forEach(s -> operationFound.get().Supports.add(new Support(s.Value)));

                        operationFound.get().POCInfosSet = item.POCInfosSet;
                        operationFound.get().VAH = item.VAH;
                        operationFound.get().POC = item.POC;
                        operationFound.get().VAL = item.VAL;

                        operationFound.get().AlertsSet = item.AlertsSet;
                        operationFound.get().Alerts.clear();
                        item.Alerts.stream().forEach(a -> operationFound.get().Alerts.add(new OperationAlert(a.AlertName, a.AlertDateTimeUTC, a.TradingTimeframe)));

                        operationFound.get().LastAlertMessage = item.LastAlertMessage;
                        operationFound.get().LastPatternMessage = item.LastPatternMessage;
                        // Copying IsClosing lets the removal pass below drop entries closed since
                        // the last sync.
                        operationFound.get().IsClosing = item.IsClosing;
                    }
                }
            });

            // All closing entries go in one pass with a single OnOperationRemoved call, however
            // many were removed.
            if(OperationsToNotify.getValue().removeIf(o -> o.IsClosing))
            {
                try { OperationsToNotify.postValue(OperationsToNotify.getValue()); } catch (Exception ex) { }
                if(operationListChangedListener != null) operationListChangedListener.OnOperationRemoved();
            }
            // Entries whose ticket is gone from Operations are gathered first and removed
            // afterwards, so the list is not modified while being streamed.
            OperationsToNotify.getValue().stream().forEach(o ->
            {
                Optional<Operation> operationFound = operations.stream().filter(to -> to.Ticket.equals(o.Ticket)).findFirst();
                if(!operationFound.isPresent()) operationItemsSelector.add(o);
            });

            // The AtomicReference only serves as a flag the lambda can set; each stale entry gets
            // its own OnOperationRemoved call, and the list is reposted once.
            AtomicReference<Boolean> added = new AtomicReference<>(false);
            operationItemsSelector.forEach(i ->
            {
                OperationsToNotify.getValue().remove(i);
                if(operationListChangedListener != null) operationListChangedListener.OnOperationRemoved();
                added.set(true);
            });
            if(added.get()) try { OperationsToNotify.postValue(OperationsToNotify.getValue()); } catch (Exception ex) { }

            // Profit is the plain sum of ProfitEur over the entries still displayed.
            Double profit = 0.0;
            for(Operation oim : OperationsToNotify.getValue())
            {
                profit = profit + oim.ProfitEur;
            }

            if(!CurrentProfit.isInitialized() || !CurrentProfit.getValue().equals(profit)) try {CurrentProfit.postValue(profit);} catch (Exception ex) {}
        }
        catch(Exception ex)
        {
            String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
            String message = ex.getMessage();
            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            return;
        }
    }

    /**
     * Fetches calendar events for the operation's symbol between the local midnight of dateStart
     * and the local midnight after dateEnd, both sent as UTC yyyyMMddHHmmss, and stores the kept
     * events in operation.Macros. It also overwrites this.Authorization with the given object. No
     * LiveData is posted here.
     */
    public void SetOperationMacros(UserAuthorization authorization, LocalDate dateStart, LocalDate dateEnd, Operation operation, Integer retryCount, Integer errorRetryIndex)
    {
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        Authorization = authorization;

        RequestParams params = new RequestParams();

        TradingAccount selectedTradingAccount = authorization.TradingAccounts.stream().filter(a -> a.IsSelected).findFirst().get();

        Date selectedDateFrom = DateUtils.GetLocalMidnightInUtcFromLocalDate(dateStart);
        // Adding one day to dateEnd's midnight puts the whole end day in range; equal start and
        // end dates cover one full day.
        Date selectedDateTo = DateUtils.AddDaysToDateTime(DateUtils.GetLocalMidnightInUtcFromLocalDate(dateEnd), 1);
        String datePart = "yyyyMMddHHmmss";
        String selectedDateFromString = DateUtils.FormatDateTime(selectedDateFrom, datePart, ZoneOffset.UTC);
        String selectedDateToString = DateUtils.FormatDateTime(selectedDateTo, datePart, ZoneOffset.UTC);

        params.put("startDate", selectedDateFromString);
        params.put("endDate", selectedDateToString);
        params.put("brokerName", selectedTradingAccount.BrokerName);
        params.put("accountNumber", selectedTradingAccount.AccountNumber);
        params.put("symbol", operation.Symbol);

        HttpUtils.post("GetCalendarEventsEventValuesByDate", params, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
            {
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning)
                {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                    {
                        SetOperationMacros(authorization, dateStart, dateEnd, operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex);
                    }, 2000L);
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0)
                    {
                        String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                        String message = "GetCalendarEventsEventValuesByDate" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else
                {
                    String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable) : null;
                    String message = "GetCalendarEventsEventValuesByDate" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody)
            {
                if(!HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            SetOperationMacros(authorization, dateStart, dateEnd, operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                        if(errorRetryIndex == null || errorRetryIndex == 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                try
                {
                    String allEvents = responseBody.toString();
                    // Events are pipe-separated and their fields underscore-separated. Fields 13
                    // and 15 are integer weights and field 14 an optional analysis type, all
                    // parsed before the weight test, so every non-empty record needs them.
                    String[] allEventslistItems = allEvents.split("\\|");
                    List<Macro> macros = new ArrayList<>();

                    Arrays.stream(allEventslistItems).collect(Collectors.toList()).forEach(e ->
                    {
                        if(!e.equals(""))
                        {
                            String[] eventsItems = e.split("_");
                            Integer eventsItemsActualValuesWeight = Integer.parseInt(eventsItems[13]);
                            Integer eventsItemsAnalysisType = (eventsItems[14].equals("") ? null : Integer.parseInt(eventsItems[14].toString()));
                            Integer eventsItemsForecastTrendWeight = Integer.parseInt(eventsItems[15]);

                            // Events with neither weight above zero are skipped.
                            if(eventsItemsActualValuesWeight > 0 || eventsItemsForecastTrendWeight > 0)
                            {
                                Integer countryCode = Integer.parseInt(eventsItems[0]);
                                Integer eventCode = Integer.parseInt(eventsItems[1]);
                                String eventDescription = eventsItems[2];
                                String impactCode = (eventsItems[3].equals("") ? null : eventsItems[3]);
                                Double prvValue = (!eventsItems[4].equals("") ? Double.parseDouble(eventsItems[4]) : null);
                                Double actValue = (!eventsItems[5].equals("") ? Double.parseDouble(eventsItems[5]) : null);
                                Double fctValue = (!eventsItems[6].equals("") ? Double.parseDouble(eventsItems[6]) : null);
                                String measureUnitCode = eventsItems[7];
                                String actOccurrenceUTC = eventsItems[8];
                                // Characters 8 to 11 of the occurrence string form the hh:mm
                                // label: if the characters after the first eight start with 0930,
                                // the label is 09:30. The string must be at least 12 characters
                                // long.
                                String actOccurrenceUTCh = eventsItems[8].substring(8, 10) + ":" + eventsItems[8].substring(10, 12);
                                String eventsItemsMeasureUnitType = eventsItems[9];
                                String fctOccurrenceUTC = eventsItems[10];
                                // The unit description comes from MacroViewModel, using the unit
                                // type in field 9 and the code in field 11.
                                String eventsItemsMeasureUnitDescription = MacroViewModel.GetMacroUnitOfMeasureDescription(eventsItemsMeasureUnitType, eventsItems[11]);
                                Integer eventsItemsPriority = Integer.parseInt(eventsItems[12]);

                                macros.add(new Macro(countryCode, eventCode, eventDescription, impactCode, measureUnitCode,
                                                     prvValue, actValue, fctValue, actOccurrenceUTC, actOccurrenceUTCh,
                                                     eventsItemsPriority, eventsItemsMeasureUnitDescription, fctOccurrenceUTC,
                                                     eventsItemsActualValuesWeight, eventsItemsForecastTrendWeight,
                                                     eventsItemsAnalysisType));
                            }
                        }
                    });
                    // Macros is replaced only after every record parsed; a failure keeps the old
                    // list and, in the foreground, retries.
                    operation.Macros = macros;
                }
                catch (Exception ex)
                {
                    String detail = Thread.currentThread() != null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
                    String exceptionMessage = ex.getMessage();
                    String message = null;
                    try
                    {
                        String json = "{ \"responseBody\": \"" + responseBody + "\" }";
                        message = json;
                    }
                    catch (Exception ex2)
                    {}

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, message, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() ->
                        {
                            SetOperationMacros(authorization, dateStart, dateEnd, operation, (retryCount == null ? HttpUtils.RetryCount : retryCount - 1), errorRetryIndex + 1);
                        }, 2000L);
                    }
                    return;
                }
                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetCalendarEventsEventValuesByDate", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }
        }, 15000);
    }

    /**
     * Sends a close command for a tracked ticket to the command group of the given user and
     * account, and returns whether it was sent. A full close marks the operation IsClosing before
     * sending, which makes SetOperationsToNotify drop it from the display; if the link is down or
     * sending throws, the mark is undone and an alert is shown. Must run on the UI thread with a
     * context able to show a dialog.
     */
    public boolean CloseOperation(String userName, String accountNumber, String ticket, Double closePercentage, String closeDetails, UserAuthorization authorization, Context context)
    {
        boolean res = true;

        String commandString = "";
        Optional<Operation> operation = Operations.stream().filter(o -> o.Ticket.equals(ticket)).findFirst();
        // An unknown ticket leaves the command empty. A partial close sends the fraction:
        // closePercentage 25 gives CLOSETICKETPARTIAL,<ticket>,0.25,<closeDetails>.
        if(!operation.isPresent()) commandString = "";
        else if(closePercentage == 100) { operation.get().IsClosing = true; commandString = String.format("CLOSETICKET,%s", ticket); }
        else commandString = String.format("CLOSETICKETPARTIAL,%s,%s,%s", ticket, Double.valueOf(closePercentage / 100).toString().replace(",","."), closeDetails);

        // For user U and account 7 the group is OperationCommandGroup_U_7.
        String groupName = String.format("OperationCommandGroup_%s_%s", userName, accountNumber);

        try
        {
            // IsConnected(true) lets the manager reinitialise the connection before sending.
            if(IsConnected(true)) PubSubMessageMgr.pubSubClient.sendToGroup(groupName, commandString);
            else res = false;
        }
        catch (Exception ex)
        {
            res = false;
            String detail = Thread.currentThread()!=null ? LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex) : null;
            String exceptionMessage = ex.getMessage();
            String message = null;
            try
            {
                String json = "{ \"message\": \"" + commandString + "\" }";
                message = json;
            }
            catch (Exception ex2)
            {}

            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, message, detail, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
        }

        if(!res)
        {
            // Reverting IsClosing keeps the operation on screen, since the next sync would
            // otherwise remove it.
            if(operation.isPresent() && closePercentage == 100) operation.get().IsClosing = false;
            // setCancelable(false) means the dialog closes only through its button, whose listener
            // does nothing else.
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setTitle("CHIUSURA POSIZIONE")
                    .setMessage("LA RICHIESTA NON E' STATA ESEGUITA: VERIFICARE LA CONNESSIONE E RIPROVARE")
                    .setPositiveButton("CHIUDI", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }).show();
        }

        return res;
    }

    /**
     * Callbacks fired by SetOperationsToNotify on whatever thread calls it: OnOperationAdded once
     * per added operation, OnOperationRemoved once per stale entry removed and once for any batch
     * of closing entries.
     */
    public interface OperationListChanged
    {
        public void OnOperationAdded();
        public void OnOperationRemoved();
    }

}
