/*
 * Holds the account screen's live data: the user's trading accounts with their statistics, admin
 * messages, and a flag posted when balance figures change. Four HTTP methods load or update this
 * data through HttpUtils.post. Each one schedules itself again after 2000 ms with a counted-down
 * retryNumber while MainActivity.AppIsForegroundRunning is true, and otherwise logs through
 * LogStorage. A WebPubSubMessageMgr registered by CreateTradeSocket delivers group messages to
 * onMessageReceived, which changes the statistics of an already loaded account in place.
 * SetAccounts must therefore fill Accounts before push updates, trend requests or selection
 * changes can find an account, and DestroyTradeSocket ends the cycle by unregistering and nulling
 * the three LiveData fields.
 */
package com.zenrelor.ui.account;

import androidx.lifecycle.MutableLiveData;

import com.azure.messaging.webpubsub.client.models.GroupMessageEvent;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.AdminMessage;
import com.zenrelor.entities.OnWebPubSubMessageListener;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.TradingAccountStatistics;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.entities.WebPubSubMessageMgr;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class AccountViewModel extends Route66ViewModel implements OnWebPubSubMessageListener {
    /**
     * Set by CreateTradeSocket and again by each SetAccounts call; SetTradingAccountSelected reads
     * its UserId, so one of those must run first.
     */
    private UserAuthorization Authorization;
    /**
     * Null until CreateTradeSocket runs. IsConnected treats null as not connected, while
     * DestroyTradeSocket calls it directly, so CreateTradeSocket must precede DestroyTradeSocket.
     */
    private WebPubSubMessageMgr PubSubMessageMgr;
    /**
     * SetAccounts replaces this list as a whole. Push messages, trend results and selection
     * changes alter its items in place and then repost the same list.
     */
    public MutableLiveData<List<TradingAccount>> Accounts;
    public MutableLiveData<List<AdminMessage>> AdminMessages;
    /**
     * Only ever posted as true, by ManageOperationSummaryMessage after each applied update; it has
     * no value until the first one.
     */
    public MutableLiveData<Boolean> CurrentBalanceChanged;

    public AccountViewModel() {
        Accounts = new MutableLiveData<>();
        AdminMessages = new MutableLiveData<>();
        CurrentBalanceChanged = new MutableLiveData<>();
        // Starting with empty lists keeps getValue() non-null for SetAccountTrend,
        // SetTradingAccountSelected and DestroyTradeSocket before the first load. setValue is
        // synchronous and LiveData requires it on the main thread.
        Accounts.setValue(new ArrayList<>());
        AdminMessages.setValue(new ArrayList<>());
    }

    public boolean IsConnected(boolean check) {
        // Connected only if the app-wide ConnectionAlive has a value and it is true, and a manager
        // is attached that reports itself connected; check is passed to the manager unchanged. The
        // isInitialized test comes first, so getValue() is not unboxed before any value was set.
        if (MainActivity.ConnectionAlive.isInitialized() && MainActivity.ConnectionAlive.getValue())
            if (PubSubMessageMgr != null && PubSubMessageMgr.IsConnected(check))
                return true;
        return false;
    }

    public void CreateTradeSocket(UserAuthorization user, WebPubSubMessageMgr service) {
        PubSubMessageMgr = service;
        // From here on, group messages reach onMessageReceived. The user is kept for later
        // requests that need its UserId.
        PubSubMessageMgr.setWebPubSubMessageListener(this);
        Authorization = user;
    }

    public void DestroyTradeSocket() {
        // The listener is removed first. A message still delivered afterwards is dropped by the
        // Accounts null check in ManageOperationSummaryMessage, and only inside that check is
        // CurrentBalanceChanged posted.
        PubSubMessageMgr.removeWebPubSubMessageListener(this);

        // Clearing the list before posting null means any observer or screen still holding the old
        // list reference sees it empty. setValue here also needs the main thread.
        Accounts.getValue().clear();
        Accounts.setValue(null);
        // Only the constructor assigns these fields, so after this the instance cannot be reused
        // for another session.
        Accounts = null;

        AdminMessages.getValue().clear();
        AdminMessages.setValue(null);
        AdminMessages = null;

        CurrentBalanceChanged.setValue(null);
        CurrentBalanceChanged = null;
    }

    @Override
    public void onMessageReceived(GroupMessageEvent m) throws ParseException {
        // Every exception from processing, including NumberFormatException from malformed numbers,
        // is caught here and logged, so one bad message never propagates back to the caller.
        try {
            ManageWebPubSubClientGroupMessageEvent(m);
        }
        catch (Exception ex) {
            String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
            String outputMessageDetail = null;
            String outputMessage = ex.getMessage();

            try {
                // Built in its own try so that a failure reading the event's data still lets the
                // error be logged, with a null detail.
                outputMessageDetail = "{ \"receivedMessage\": \"" + m.getData().toString() + "\" }";
            }
            catch (Exception exc) {
            }

            // The message is logged at ERROR and then dropped; nothing retries it.
            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, outputMessage, outputMessageDetail, stackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
        }
    }

    private void ManageWebPubSubClientGroupMessageEvent(GroupMessageEvent g) throws ParseException {
        // Messages are ignored while the inherited IsRunning flag is false or the connection is
        // down; false is passed as the manager's check argument.
        if (IsRunning && IsConnected(false)) {
            String groupName = g.getGroup().toString();

            // Only groups whose name starts with OperationSummaryGroup are handled; any other
            // group is ignored. The group name also carries the account key that
            // ManageOperationSummaryMessage extracts.
            if (groupName.startsWith("OperationSummaryGroup")) {
                String message = g.getData().toString();
                ManageOperationSummaryMessage(message, groupName);
            }
        }
    }

    private void ManageOperationSummaryMessage(String message, String groupName) throws ParseException {
        // The group name is split on underscores, with the broker at index 1 and the account
        // number at index 2: OperationSummaryGroup_B1_1001 gives broker B1 and account 1001.
        String[] groupData = groupName.split("_");
        String brokerName = groupData[1];
        String accountNumber = groupData[2];

        // Only the text before the first underscore is used. It is either NONE, which skips the
        // update, or a comma-separated list of numbers.
        String metricTypes = message.split("_")[0];

        if(!metricTypes.equals("NONE")) {
            // Indices 0, 1, 2 and 4 are parsed and index 3 is skipped. For 100.5,-2.5,1,x,98.0
            // this gives equity 100.5, profit -2.5, position 1.0 and balance 98.0. A non-numeric
            // value at a parsed index throws, and onMessageReceived catches it.
            Double equity = Double.parseDouble(metricTypes.split(",")[0]);
            Double currentProfit = Double.parseDouble(metricTypes.split(",")[1]);
            Double currentPosition = Double.parseDouble(metricTypes.split(",")[2]);
            Double currentBalance = Double.parseDouble(metricTypes.split(",")[4]);

            if(Accounts != null && Accounts.isInitialized()) {
                // Matching is by broker plus account number, and the first hit wins. Accounts
                // without Statistics are skipped, because only SetAccounts attaches statistics.
                Optional<TradingAccount> account = Accounts.getValue().stream().filter(t -> t.BrokerName.equals(brokerName) && t.AccountNumber.equals(accountNumber)).findFirst();
                if(account.isPresent() && account.get().Statistics != null) {
                    // The statistics object is changed in place and Accounts is not reposted, so
                    // observers learn of the change only through CurrentBalanceChanged.
                    account.get().Statistics.Equity = equity;
                    account.get().Statistics.CurrentProfit = currentProfit;
                    account.get().Statistics.CurrentBalance = currentBalance;
                    
                    try {
                        // postValue can be called from any thread, unlike setValue. LiveData
                        // notifies observers on every post, so posting true again still counts as
                        // a change.
                        CurrentBalanceChanged.postValue(true);
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
    }

    public void GetAdminMessages(Integer retryNumber, Integer messageIndex) {
        // A false result from CheckRetryNumberAndManageMessages ends the chain before any request.
        // retryNumber is null on the first call and counts down on scheduled retries; messageIndex
        // grows only after invalid or unparsable responses.
        if(MainActivity.CheckRetryNumberAndManageMessages(retryNumber, messageIndex) == false)
            return;

        // This request sends no parameters.
        RequestParams requestParams = new RequestParams();

        HttpUtils.post("GetAdminMessages", requestParams, new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // When CheckUnauthorizedResponse returns true, handling stops here with no retry
                // and no log.
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if(MainActivity.AppIsForegroundRunning) {
                    // A transport failure is retried after 2000 ms. A first call (retryNumber
                    // null) passes HttpUtils.RetryCount, and later calls pass retryNumber - 1,
                    // while messageIndex is passed on unchanged. Outside the foreground nothing is
                    // scheduled and the failure is logged as an error instead.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetAdminMessages(retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, messageIndex), 2000);

                    // The difference is 0 both on the first call and on the first retry. With
                    // RetryCount 3, failures of the calls carrying null and 3 are logged, but not
                    // those carrying 2 or 1.
                    if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                        String outputMessage = "GetAdminMessages" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + outputMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                    String outputMessage = "GetAdminMessages" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, outputMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                // A body that HttpUtils rejects is retried like a failure but with messageIndex +
                // 1. Outside the foreground it is dropped without a log.
                if(HttpUtils.IsValidResponse(responseString.toString()) == false) {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetAdminMessages(retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, messageIndex + 1), 2000);

                        // Only the first attempt of a sequence logs, since messageIndex grows with
                        // each of these retries.
                        if(messageIndex == null || messageIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }

                    return;
                }

                try {
                    if(responseString.toString().equals("") == false) {
                        // A non-empty body holds underscore-separated entries of the form
                        // dateUtc|text. dateUtc follows yyyyMMddHHmm and is converted to local
                        // time.
                        String[] messages = responseString.toString().split("_");

                        List<AdminMessage> adminMessages = new ArrayList<>();

                        Arrays.stream(messages).collect(Collectors.toList()).forEach(message -> {
                            // The pipe is escaped because String.split takes a regular expression.
                            // Only the text between the first and second pipe is kept, and an
                            // entry without a pipe throws, which the outer catch logs and retries.
                            String messageDateUtc = message.split("\\|")[0];
                            String messageText = message.split("\\|")[1];

                            Date messageDateTime = DateUtils.GetLocalDateTimeFromUtcString(messageDateUtc,"yyyyMMddHHmm");

                            adminMessages.add(new AdminMessage(messageDateTime, messageText));
                        });

                        try {
                            // The parsed list replaces the previous one as a whole, so messages
                            // absent from the response disappear.
                            AdminMessages.postValue(adminMessages);
                        }
                        catch (Exception e) {
                        }
                    }
                    else {
                        try {
                            // An empty body keeps the current list but reposts it, so observers
                            // still run once the load finishes.
                            AdminMessages.postValue(AdminMessages.getValue());
                        }
                        catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String outputMessageDetail = null;
                    String outputMessage = e.getMessage();

                    try {
                        outputMessageDetail = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch (Exception exc) {
                    }

                    // The error is logged with the raw body as detail, then retried with the next
                    // messageIndex, in the foreground only.
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, outputMessage, outputMessageDetail, stackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetAdminMessages(retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, messageIndex + 1), 2000);
                    }

                    return;
                }

                // Reached only when none of the return paths above was taken, that is, after the
                // body was applied or reposted.
                MainActivity.SetNetworkOk();

                // Positive only once retryNumber is below RetryCount, so from the second retry on.
                // A success on the first retry, where retryNumber equals RetryCount, is not
                // logged.
                if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetAdminMessages", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    public void SetAccounts(UserAuthorization user, Integer retryNumber, Integer messageIndex) {
        if(MainActivity.CheckRetryNumberAndManageMessages(retryNumber, messageIndex) == false)
            return;

        // Stored before the request, so SetTradingAccountSelected has a user even if this load
        // fails.
        Authorization = user;

        RequestParams params = new RequestParams();
        // Only userId and onlyRealPositions carry values; the other filters are sent as empty
        // strings.
        params.put("userId", user.UserId);
        params.put("onlyRealPositions","1");
        params.put("brokerName", "");
        params.put("accountNumber", "");
        params.put("symbol", "");
        params.put("positionType", "");
        params.put("fromDateTimeUtc", "");
        params.put("toDateTimeUtc", "");

        HttpUtils.post("GetTradingAccountStatistics", params, new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if(MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAccounts(user, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, messageIndex), 2000);

                    if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                        String outputMessage = "GetTradingAccountStatistics" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + outputMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                    String outputMessage = "GetTradingAccountStatistics" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, outputMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                if(HttpUtils.IsValidResponse(responseString.toString()) == false) {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAccounts(user, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, messageIndex + 1), 2000);

                        if(messageIndex == null || messageIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }

                    return;
                }

                try {
                    if(responseString.toString().equals("") == false) {
                        // The body holds one underscore-separated record per account, each with
                        // semicolon-separated fields at indices 0 to 22.
                        String[] accountsStatistics = responseString.toString().split("_");

                        List<TradingAccount> accounts = new ArrayList<>();

                        List<TradingAccountStatistics> accountsStats = new ArrayList<>();

                        Arrays.stream(accountsStatistics).collect(Collectors.toList()).forEach(a -> {
                            // Indices 0 and 1 are passed as raw text. Empty text at most other
                            // indices becomes null, and 18 and 20 stay strings. Indices 14, 16 and
                            // 21 must hold integers, and 22 is true only for the exact text 1. Any
                            // parse error aborts the whole list, and the catch below logs and
                            // retries it.
                            TradingAccountStatistics stats = new TradingAccountStatistics(a.split(";")[0], a.split(";")[1],
                                    a.split(";")[2].equals("") ? null : Double.parseDouble(a.split(";")[2].toString()),
                                    a.split(";")[3].equals("") ? null : Double.parseDouble(a.split(";")[3].toString()),
                                    a.split(";")[4].equals("") ? null : Integer.parseInt(a.split(";")[4].toString()),
                                    a.split(";")[5].equals("") ? null : Integer.parseInt(a.split(";")[5].toString()),
                                    a.split(";")[6].equals("") ? null : Integer.parseInt(a.split(";")[6].toString()),
                                    a.split(";")[7].equals("") ? null : Double.parseDouble(a.split(";")[7].toString()),
                                    a.split(";")[8].equals("") ? null : Double.parseDouble(a.split(";")[8].toString()),
                                    a.split(";")[9].equals("") ? null : Double.parseDouble(a.split(";")[9].toString()),
                                    a.split(";")[10].equals("") ? null : Double.parseDouble(a.split(";")[10].toString()),
                                    a.split(";")[11].equals("") ? null : Double.parseDouble(a.split(";")[11].toString()),
                                    a.split(";")[12].equals("") ? null : Double.parseDouble(a.split(";")[12].toString()),
                                    a.split(";")[13].equals("") ? null : Double.parseDouble(a.split(";")[13].toString()),
                                    Integer.parseInt(a.split(";")[14].toString()),
                                    a.split(";")[15].equals("") ? null : Double.parseDouble(a.split(";")[15].toString()),
                                    Integer.parseInt(a.split(";")[16].toString()),
                                    a.split(";")[17].equals("") ? null : Double.parseDouble(a.split(";")[17].toString()),
                                    a.split(";")[18].equals("") ? null : a.split(";")[18].toString(),
                                    a.split(";")[19].equals("") ? null : Double.parseDouble(a.split(";")[19].toString()),
                                    a.split(";")[20].equals("") ? null : a.split(";")[20].toString(),
                                    Integer.parseInt(a.split(";")[21].toString()),
                                    a.split(";")[22].toString().equals("1"));

                            accountsStats.add(stats);
                        });

                        // The result follows user.TradingAccounts, not the response: each of the
                        // user's accounts yields one entry, in that order. Records for accounts
                        // that are not in the user's list are dropped.
                        user.TradingAccounts.stream().collect(Collectors.toList()).forEach(t -> {
                            // New TradingAccount objects are built on every load. Values set on
                            // the previous objects, such as trend lists or a locally changed
                            // selection, are not carried over, and IsSelected comes from the
                            // user's copy.
                            TradingAccount account = new TradingAccount(t.TradingAccountId, t.BrokerName, t.AccountNumber, t.TradingTimeframe, t.PatternTimeframe, t.IsTradingEnabled, t.Description, t.IsSelected, t.LastSize, t.IsPatternTestaSpalleEnabled, t.IsPatternFractalEnabled, t.IsPatternEngulfingEnabled, t.AutomaticSuggestionForAutomatedSignals, t.AutomaticSuggestionForManualSignals, t.AutomaticMinProfitPartialClose, t.MinProfitPartialClosePercentage, t.StatisticsStartDate);

                            // With several records for the same broker and account, the first
                            // wins. Without a match, Statistics is not assigned here, and push
                            // updates will skip this account.
                            Optional<TradingAccountStatistics> stats = accountsStats.stream().filter(f -> f.BrokerName.equals(t.BrokerName) && f.AccountNumber.equals(t.AccountNumber)).findFirst();
                            if(stats.isPresent())
                                account.Statistics = stats.get();

                            accounts.add(account);
                        });

                        try {
                            // Replacing the whole list notifies observers once for the full set.
                            Accounts.postValue(accounts);
                        }
                        catch (Exception e) {
                        }
                    }
                    else {
                        try {
                            // An empty body keeps the accounts already loaded and only reposts
                            // them.
                            Accounts.postValue(Accounts.getValue());
                        }
                        catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String outputMessageDetail = null;
                    String outputMessage = e.getMessage();

                    try {
                        outputMessageDetail = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch (Exception exc) {
                    }

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, outputMessage, outputMessageDetail, stackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAccounts(user, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, messageIndex + 1), 2000);
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                // Same rule as in GetAdminMessages: only successes from the second retry on are
                // logged.
                if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountStatistics", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    public void SetAccountTrend(String brokerName, String accountNumber, String minClosePositionDateTimeUTC, String maxClosePositionDateTimeUTC, Integer retryNumber, Integer messageIndex) {
        if(MainActivity.CheckRetryNumberAndManageMessages(retryNumber, messageIndex) == false)
            return;

        // The account must already be in Accounts; otherwise Optional.get throws
        // NoSuchElementException before any request is sent. The object found here is captured,
        // and the callbacks update it.
        TradingAccount account = Accounts.getValue().stream().filter(t -> t.BrokerName.equals(brokerName) && t.AccountNumber.equals(accountNumber)).findFirst().get();

        RequestParams params = new RequestParams();
        params.put("brokerName", brokerName);
        params.put("accountNumber", accountNumber);
        params.put("onlyRealPositions", "1");
        params.put("symbol", "");
        params.put("positionType", "");
        params.put("filterSymbolSignals", "0");
        // Null bounds are sent as empty strings.
        params.put("fromDateTimeUTC", minClosePositionDateTimeUTC == null ? "" : minClosePositionDateTimeUTC);
        params.put("toDateTimeUTC", maxClosePositionDateTimeUTC == null ? "" : maxClosePositionDateTimeUTC);

        HttpUtils.post("GetTradingAccountCrossTrend", params, new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if(MainActivity.AppIsForegroundRunning) {
                    // Failures retry with the same bounds and messageIndex. TrendRequestInProgress
                    // is left unchanged while a retry is pending.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAccountTrend(brokerName, accountNumber, minClosePositionDateTimeUTC, maxClosePositionDateTimeUTC, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, messageIndex), 2000);

                    if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                        String outputMessage = "GetTradingAccountCrossTrend" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + outputMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    // This method only ever clears TrendRequestInProgress. It does so on the paths
                    // that end the chain: a failure outside the foreground, an invalid response
                    // outside the foreground, and success.
                    account.TrendRequestInProgress = false;

                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                    String outputMessage = "GetTradingAccountCrossTrend" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, outputMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                if(HttpUtils.IsValidResponse(responseString.toString()) == false) {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAccountTrend(brokerName, accountNumber, minClosePositionDateTimeUTC, maxClosePositionDateTimeUTC, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, messageIndex + 1), 2000);

                        if(messageIndex == null || messageIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    else {
                        account.TrendRequestInProgress = false;
                    }

                    return;
                }

                // ricevo altri due array, uno con gli RRR e uno con i profitti
                List<Double> rrrValues = new ArrayList<>();
                List<Double> profitValues = new ArrayList<>();

                if (responseString.toString().equals("") == false) {
                    // Each underscore-separated entry is rrr;profit and adds one element to each
                    // list, so both lists keep equal length and matching positions. An empty side
                    // becomes null.
                    String[] trends = responseString.toString().split("_");

                    List<String> split = Arrays.stream(trends).collect(Collectors.toList());
                    split.forEach(a -> {
                        rrrValues.add(a.split(";")[0].equals("") ? null : Double.parseDouble(a.split(";")[0]));
                        // The -1 limit keeps a trailing empty field: 1.5; splits into 1.5 and an
                        // empty string, giving a null profit. The plain split would return one
                        // element, and index 1 would throw.
                        profitValues.add(a.split(";", -1)[1].equals("") ? null : Double.parseDouble(a.split(";", -1)[1]));
                    });
                }

                // An empty body still replaces both trends, with empty lists.
                account.AverageRRRTrend = rrrValues;
                account.CumulativeProfitTrend = profitValues;

                try {
                    // Only an item changed, so the same list is reposted to make observers redraw
                    // the trend.
                    Accounts.postValue(Accounts.getValue());
                }
                catch (Exception e) {
                }

                // Cleared after the post is queued, on the success path only.
                account.TrendRequestInProgress = false;

                MainActivity.SetNetworkOk();

                if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountCrossTrend", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    public void SetTradingAccountSelected(String brokerName, String accountNumber, Integer deviceId, Integer retryNumber, Integer messageIndex) {
        if(MainActivity.CheckRetryNumberAndManageMessages(retryNumber, messageIndex) == false)
            return;

        RequestParams params = new RequestParams();
        // Authorization must already be set by CreateTradeSocket or SetAccounts; otherwise this
        // throws NullPointerException before the request.
        params.put("userId", Authorization.UserId);
        params.put("brokerName", brokerName);
        params.put("accountNumber", accountNumber);
        // The local selection changes only after the server accepts this request.
        params.put("deviceId", deviceId);

        HttpUtils.post("SetTradingAccountSelected", params, new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if(MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetTradingAccountSelected(brokerName, accountNumber, deviceId, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, messageIndex), 2000);

                    if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                        String outputMessage = "SetTradingAccountSelected" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + outputMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                    String outputMessage = "SetTradingAccountSelected" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, outputMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                if(HttpUtils.IsValidResponse(responseString.toString()) == false) {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetTradingAccountSelected(brokerName, accountNumber, deviceId, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, messageIndex + 1), 2000);

                        if(messageIndex == null || messageIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }

                    return;
                }

                try {
                    // The old selection is cleared before the new one is set, so selecting the
                    // account that is already selected leaves it selected. If no account is
                    // currently selected, only the new selection is set.
                    TradingAccount accountToRemove = Accounts.getValue().stream().filter(t -> t.IsSelected == true).findFirst().orElse(null);
                    if(accountToRemove != null)
                        accountToRemove.IsSelected = false;

                    // If no account matches, get() throws after the previous selection was already
                    // cleared. The catch logs this and schedules a retry with the next
                    // messageIndex.
                    TradingAccount accountToAdd = Accounts.getValue().stream().filter(t -> t.AccountNumber.equals(accountNumber) && t.BrokerName.equals(brokerName)).findFirst().get();
                    accountToAdd.IsSelected = true;
                } catch (Exception e) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String outputMessageDetail = null;
                    String outputMessage = e.getMessage();

                    try {
                        outputMessageDetail = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch (Exception exc) {
                    }

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, outputMessage, outputMessageDetail, stackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetTradingAccountSelected(brokerName, accountNumber, deviceId, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, messageIndex + 1), 2000);
                    }

                    return;
                }

                try {
                    // The items were changed in place, so reposting the same list is what notifies
                    // observers.
                    Accounts.postValue(Accounts.getValue());
                }
                catch (Exception e) {
                }

                MainActivity.SetNetworkOk();

                // Logs only from the second retry on, as in the other requests.
                if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetTradingAccountSelected", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }
}
