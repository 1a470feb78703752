/*
 * Loads and saves a trading account's strategy settings through HTTP calls and publishes every
 * value through its own live data field, which the screen observes. Loading methods take a
 * UserAuthorization and keep it in Authorization. They then send requests keyed by the selected
 * account's broker name and account number, or by the user id for the three persistency values.
 * Every request follows one pattern: a transport failure or a reply that HttpUtils rejects
 * reschedules the same method two seconds later with one fewer retry, and
 * MainActivity.CheckRetryNumberAndManageMessages decides at entry whether that attempt still runs.
 * Parsed replies reach observers asynchronously through postValue. The time range list and the
 * signal list are edited in place and then re-posted.
 */
package com.zenrelor.ui.strategy;

import androidx.lifecycle.MutableLiveData;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.Notifications;
import com.zenrelor.entities.Signal;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.TradingTimeRange;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Every public method here returns as soon as its request is queued and hands back nothing, so
 * callers learn the outcome only by observing the live data fields below. Replies from separate
 * calls, and from separate retries of one call, arrive in no fixed order.
 */
public class StrategyViewModel extends Route66ViewModel {
    //region | Variables |
        /**
         * Holds the trading accounts. Every setter needs one of them to have IsSelected set.
         *
         * Must be set before any setter runs. The size setters read its selected trading account and
         * the persistency setters read its user id.
         */
        private UserAuthorization Authorization;

        /**
         * Rebuilt from scratch by GetSignals on each parsed reply. SetEnabledSignal then finds
         * entries in this same list by their Signal name, changes them in place and re-posts the
         * list, so the list instance observers hold is the one being edited.
         */
        public MutableLiveData<List<Signal>> Signals = new MutableLiveData<>();
        /**
         * Live data to track that trading is enabled
         *
         * These values change only when the server replies "ENABLED" or "NOT ENABLED". The isEnabled
         * value that was sent is never written here, so observers see confirmed state only.
         */
        public MutableLiveData<Boolean> IsTradingEnabled = new MutableLiveData<>();
        /**
         * Live data to track that automatic stop loss is enabled
         */
        public MutableLiveData<Boolean> IsAutomaticStopLossEnabled = new MutableLiveData<>();
        /**
         * Live data to track that automatic suggestion for automated signals is enabled
         */
        public MutableLiveData<Boolean> AutomaticSuggestionForAutomatedSignals = new MutableLiveData<>();
        /**
         * Live data to track that automatic suggestion for manual signals is enabled
         *
         * These hold the last state the server confirmed, and are set only from a server response.
         */
        public MutableLiveData<Boolean> AutomaticSuggestionForManualSignals = new MutableLiveData<>();
        /**
         * Live data to track that automatic partial close at minimum profit is enabled
         */
        public MutableLiveData<Boolean> AutomaticMinProfitPartialClose = new MutableLiveData<>();
        //SIZE SETTINGS
        public MutableLiveData<Double> SizeSettingsMaxEur = new MutableLiveData<>();
        /**
         * Filled from the SizeSettingsFixedSizeByAccountNumber reply through Double.parseDouble.
         * SetSizeSettingsFixedSizeSetting writes the value it sent here only after the server
         * answers "OK"; any other valid reply re-posts the value already held.
         */
        public MutableLiveData<Double> SizeSettingsFixedSize = new MutableLiveData<>();
        /**
         * Holds the raw reply text of SizeSettingsTypeByAccountNumber.
         *
         * In this class these values are written only with postValue from HTTP callbacks. Observers
         * receive them asynchronously, and a requested value appears only after the server answers
         * "OK".
         */
        public MutableLiveData<String> SizeSettingsType = new MutableLiveData<>();
        /**
         * An Integer parsed from the reply text. When the reply is not a whole number the parse
         * exception is swallowed, so this keeps its previous value and observers are not notified.
         */
        public MutableLiveData<Integer> MinProfitPartialClosePercentage = new MutableLiveData<>();
        /**
         * Minutes, read and saved with only a userId parameter. Neither the broker name nor the
         * account number goes into these requests, unlike the other settings here.
         */
        public MutableLiveData<Integer> AlertPersistency = new MutableLiveData<>();
        /**
         * Minutes for patterns, fetched by PatternPersistencyByAccountNumber with the user params
         * and written by SetPatternPersistencySetting after an "OK" reply.
         */
        public MutableLiveData<Integer> PatternPersistency = new MutableLiveData<>();
        /**
         * Minutes for signals. Both its loader and SetSignalPersistencySetting key the request on
         * Authorization.UserId rather than on the selected trading account.
         */
        public MutableLiveData<Integer> SignalPersistency = new MutableLiveData<>();
        /**
         * Holds the reply text exactly as received, with no parsing or validation beyond
         * HttpUtils.IsValidResponse. The setter stores the string it sent once the server confirms
         * with "OK".
         */
        public MutableLiveData<String> TradingTimeframe = new MutableLiveData<>();
        /**
         * Stored as raw reply text in the same way as TradingTimeframe. It is loaded by
         * PatternTimeframeByAccountNumber and written by SetPatternTimeframeSetting.
         */
        public MutableLiveData<String> PatternTimeframe = new MutableLiveData<>();
        /**
         * True only when the reply is exactly "ENABLED"; every other valid reply posts false. Only
         * IsAutomaticCloseEnabledByAccountNumber writes this field in this class.
         */
        public MutableLiveData<Boolean> IsAutomaticCloseEnabled = new MutableLiveData<>();
        /**
         * The editable list of time ranges. SetTradingTimeRanges and SetTradingTimeRangeList
         * replace it with a new list. AddNewEmptyTradingTimeRange, RemoveTradingTimeRange and the
         * delete and save callbacks mutate the current list and then re-post that same instance.
         */
        public MutableLiveData<List<TradingTimeRange>> TradingTimeRanges = new MutableLiveData<>();
        /**
         * Set from the third field of a "PatternTestaSpalle" entry by SetPatterns, and from the
         * reply of SetPatternEnabledSetting for that pattern name.
         */
        public MutableLiveData<Boolean> PatternIsTestaSpalleEnabled = new MutableLiveData<>();
        /**
         * Set only for entries whose upper-cased name is "PATTERNFRACTAL" when loading, and for
         * the exact name "PatternFractal" when saving.
         */
        public MutableLiveData<Boolean> PatternIsFractalEnabled = new MutableLiveData<>();
        /**
         * Follows the same rules as the other two pattern flags: a load posts the parsed state and
         * a save posts the state the server echoes back.
         */
        public MutableLiveData<Boolean> PatternIsEngulfingEnabled = new MutableLiveData<>();
        /**
         * The statistics start date as the reply text. SetStatisticsStartDateSetting replaces it
         * with the string it sent once the reply is "OK".
         */
        public MutableLiveData<String> StatisticsStartDate = new MutableLiveData<>();

        /**
         * Set to true when SaveTradingTimeRange starts, including on every retry. Within this
         * class it is only ever set to true.
         */
        public boolean SavingInProgress = false;
        /**
         * Set to true when a range with a server id is removed, before the delete request goes
         * out. Within this class it is only ever set to true.
         */
        public boolean DeletingInProgress = false;
        /**
         * Set to true when a range that has no id is dropped locally without contacting the
         * server. This class never sets it back to false.
         */
        public boolean UndoInProgress = false;
    //endregion
    //region | Constructors |
        public StrategyViewModel()
        {
            // setValue makes the empty list available at once, so AddNewEmptyTradingTimeRange and
            // RemoveTradingTimeRange can call getValue().add or remove without a null check.
            // Because setValue is used, the view model has to be constructed on the main thread.
            TradingTimeRanges.setValue(new ArrayList<>());
            // Gives SetEnabledSignal and the GetSignals fallback a non-null list before the first
            // reply arrives. Without it, re-posting Signals.getValue() would publish null.
            Signals.setValue(new ArrayList<>());
        }
    //endregion
    //region | Methods |
        public void SetTradingTimeRanges(UserAuthorization user, Integer retries, Integer errorRetryIndex)
        {
            // This check gates the whole retry chain. When CheckRetryNumberAndManageMessages
            // returns false the method stops here, before Authorization is overwritten and before
            // any request is built.
            if(!MainActivity.CheckRetryNumberAndManageMessages(retries, errorRetryIndex)) return;

            // Stores the user so that later setters can find the selected account. Each retry
            // stores the same user again, because the callbacks capture the user argument.
            Authorization = user;

            final RequestParams params = new RequestParams();

            // Only the first account with IsSelected set is used. If none is selected, the else
            // branch at the end runs instead of a request.
            Optional<TradingAccount> selectedAccount = Authorization.TradingAccounts.stream().filter(x->x.IsSelected).findFirst();
            if (selectedAccount.isPresent())
            {
                final TradingAccount tradingAccount = selectedAccount.get();

                // The broker name and account number identify the account on the server. The same
                // two keys appear in every account-level request in this class.
                params.put("brokerName",tradingAccount.BrokerName);
                params.put("accountNumber",tradingAccount.AccountNumber);

                // The handler captures user, retries and errorRetryIndex, so each retry it
                // schedules calls this method again with counters derived from this attempt.
                final TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler()
                {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error)
                    {
                        // When this returns true the status was treated as unauthorized. The
                        // handler then stops with no retry and no log entry, which ends the chain.
                        if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                        // Retries are scheduled only while the app runs in the foreground. In the
                        // background the failure is logged at ERROR level and nothing more
                        // happens.
                        if(MainActivity.AppIsForegroundRunning)
                        {
                            // Transport failures consume one retry but leave errorRetryIndex
                            // unchanged. For example, with HttpUtils.RetryCount at 3, the attempts
                            // run with retries 3, 2, 1 and so on, until
                            // CheckRetryNumberAndManageMessages refuses one.
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetTradingTimeRanges(user, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex), 2000L);

                            // RetryCount minus retries counts how many retries have already been
                            // made, treating null as none. It equals 0 only on the first attempt,
                            // so a failing chain writes this INFO entry once rather than on every
                            // retry.
                            if((HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries)) == 0)
                            {
                                final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                                final String msg = "GetTradingAccountTradingTimeRanges" +" - "+ error.getMessage();
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: "+msg, null, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        }
                        else
                        {
                            final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                            final String msg = "GetTradingAccountTradingTimeRanges" +" - "+ error.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, msg, null, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString)
                    {
                        // A reply that HttpUtils.IsValidResponse rejects is handled like an error,
                        // even though the transport succeeded.
                        if(!HttpUtils.IsValidResponse(responseString.toString()))
                        {
                            if(MainActivity.AppIsForegroundRunning)
                            {
                                // This retry raises errorRetryIndex as well as lowering retries,
                                // which keeps invalid-reply retries separate from transport
                                // retries when the entry check counts them.
                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetTradingTimeRanges(user, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex + 1), 2000L);

                                // Only the first invalid reply in a chain is logged, that is, when
                                // the index is null or 0. Later ones retry silently.
                                if(errorRetryIndex == null || errorRetryIndex == 0)
                                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                            // Nothing is posted on an invalid reply, so observers keep the
                            // previous list until some retry succeeds. In the background the chain
                            // simply ends here.
                            return;
                        }

                        final List<TradingTimeRange> tradingTimeRanges;
                        try
                        {
                            // Entries are "id:symbol:timeFromUtc:timeToUtc" separated by ';'; only entries without a symbol are kept
                            final String[] tradingTimeRangeParts = responseString.toString().split(";");
                            {
                                // A fresh list is built for each reply, so ranges from an earlier
                                // load never mix with the new ones.
                                tradingTimeRanges  = new ArrayList<>();
                                // The stream is collected into a list only to iterate it. The
                                // lambda adds to tradingTimeRanges, which works because that local
                                // variable is final and assigned once, just before this call.
                                Arrays.stream(tradingTimeRangeParts).collect(Collectors.toList()).forEach(tradingTimeRangesPart ->
                                {
                                    // Blank entries are skipped. String.split already drops
                                    // trailing empty strings, so a final ';' yields none, but two
                                    // separators in a row, as in "1::0800:1600;;2::0900:1000",
                                    // leave one blank entry between them.
                                    if(!tradingTimeRangesPart.equals(""))
                                    {
                                        final String[] tradingTimeRangesParts = tradingTimeRangesPart.split(":");

                                        // A non-numeric id makes parseInt throw, and an entry with
                                        // fewer than four ':' fields throws on the array index.
                                        // Either case sends the whole reply to the catch below, so
                                        // no partial list is posted.
                                        final Integer tradingTimeRangeId = Integer.parseInt(tradingTimeRangesParts[0]);
                                        // An empty second field means the range has no symbol and
                                        // is stored as null.
                                        final String symbol = tradingTimeRangesParts[1].equals("") ? null : tradingTimeRangesParts[1];
                                        final String timeFromUtc = tradingTimeRangesParts[2];
                                        final String timeToUtc = tradingTimeRangesParts[3];

                                        // Only ranges without a symbol are kept. For example
                                        // "7::0800:1600;8:X:0900:1000" yields a single range with
                                        // id 7, whose UTC times 0800 and 1600 are also converted
                                        // to local strings by DateUtils.
                                        if(symbol == null) {
                                            final String timeFromLocal = DateUtils.GetLocalTimeStringFromUtcTimeString(timeFromUtc);
                                            final String timeToLocal = DateUtils.GetLocalTimeStringFromUtcTimeString(timeToUtc);

                                            // Both local and UTC strings are kept on the range:
                                            // the local pair for display, the UTC pair for what
                                            // SaveTradingTimeRange sends back. The symbol argument
                                            // is null because only symbol-less ranges reach this
                                            // point.
                                            final TradingTimeRange tradingTimeRange = new TradingTimeRange(tradingTimeRangeId, timeFromLocal, timeToLocal, timeFromUtc, timeToUtc, null);
                                            tradingTimeRanges.add(tradingTimeRange);
                                        }
                                    }
                                });
                            }
                        }
                        catch (Exception e)
                        {
                            // The log entry includes the raw response body as JSON-like text, so a
                            // malformed reply can be inspected later.
                            final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            final String msg = e.getMessage();
                            String additionalDetails = null; try { additionalDetails = "{ \"responseBody\": \""+responseString+"\" }"; }catch (Exception ex2){}
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, msg, additionalDetails, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                            // A parse failure is retried like an invalid reply: retries drops by
                            // one and errorRetryIndex rises by one.
                            if(MainActivity.AppIsForegroundRunning)
                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetTradingTimeRanges(user, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex + 1), 2000L);

                            // Returning here skips SetNetworkOk and the recovery log; both run
                            // only after a parse that succeeds.
                            return;
                        }

                        try
                        {
                            // The parsed list replaces the current one outright. Any range added
                            // locally with AddNewEmptyTradingTimeRange but not yet saved is
                            // therefore no longer in the published list.
                            TradingTimeRanges.postValue(tradingTimeRanges);
                        }catch (Exception ex){}
                        // Reached only after a reply was parsed and posted. Failures and invalid
                        // replies never call SetNetworkOk.
                        MainActivity.SetNetworkOk();

                        // A positive difference means at least one earlier attempt in this chain
                        // failed. For example, with RetryCount 3, a success on the call made with
                        // retries 2 logs the recovery.
                        if((HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries)) > 0)
                        {
                            final String msg = "EXECUTED SUCCESSFULLY AFTER RETRY" +": "+ "GetTradingAccountTradingTimeRanges";
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, msg, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                };
                // The post is asynchronous, so this method returns before any callback runs. The
                // endpoint name is also the label used in this chain's log messages.
                HttpUtils.post("GetTradingAccountTradingTimeRanges", params, textHttpResponseHandler, 15000);
            }
            else
            {
                try
                {
                    // When no account is selected nothing is requested, but the current list is
                    // re-posted anyway. postValue notifies observers even when the value is the
                    // same object, so the screen still receives an update.
                    TradingTimeRanges.postValue(TradingTimeRanges.getValue());
                }catch (Exception ex){}
            }
        }

        public void AddNewEmptyTradingTimeRange()
        {
            // The new range uses the string "0000" as both its UTC start and its UTC end,
            // converted to local time for display.
            final String timeFrom = DateUtils.GetLocalTimeStringFromUtcTimeString("0000");
            final String timeTo = DateUtils.GetLocalTimeStringFromUtcTimeString("0000");
            // No id is passed. While TradingTimeRangeId stays null, RemoveTradingTimeRange drops
            // the range locally and SaveTradingTimeRange sends -1 to create it on the server.
            final TradingTimeRange tradingTimeRange = new TradingTimeRange(timeFrom, timeTo, "0000", "0000", null);
            // Mutates the list observers already hold and then re-posts it. If
            // SetTradingTimeRangeList was last given null, getValue returns null and this line
            // throws.
            TradingTimeRanges.getValue().add(tradingTimeRange);
            try
            {
                // Re-posting the same list is what triggers observers, because the add above does
                // not notify anyone by itself.
                TradingTimeRanges.postValue(TradingTimeRanges.getValue());
            }catch (Exception ex){}
        }
        /**
         * Replaces the list synchronously with setValue, so unlike the rest of this class it must
         * be called on the main thread. The given list becomes the instance that later add, remove
         * and save calls mutate.
         */
        public void SetTradingTimeRangeList(List<TradingTimeRange> tradingTimeRanges)
        {
            TradingTimeRanges.setValue(tradingTimeRanges);
        }
        /**
         * Removes one range. A range with no id is removed at once without any request, while a
         * range with an id is deleted on the server first and leaves the list only after an "OK"
         * reply.
         */
        public void RemoveTradingTimeRange(UserAuthorization user, TradingTimeRange tradingTimeRange)
        {
            // A null id marks a range that was never saved, such as one from
            // AddNewEmptyTradingTimeRange, so there is nothing to delete on the server.
            if(tradingTimeRange.TradingTimeRangeId == null)
            {
                UndoInProgress = true;
                // List.remove drops the first element equal to the given range. If the range is
                // not in the list, nothing changes, but the list is still re-posted below.
                TradingTimeRanges.getValue().remove(tradingTimeRange);
                try
                {
                    TradingTimeRanges.postValue(TradingTimeRanges.getValue());
                }catch (Exception ex){}
                return;
            }

            // The flag is raised before the request is sent, and this class never lowers it.
            DeletingInProgress = true;
            // Stores the user for the setters, as the loading methods do. The delete chain itself
            // receives the user directly as an argument.
            Authorization = user;
            // Starts the delete chain with the full retry count and an error index of 0. The same
            // range object is passed to every retry, so whichever attempt succeeds removes that
            // object.
            GetTradingAccountTradingTimeRangeId(user, tradingTimeRange, HttpUtils.RetryCount, 0);
        }
        /**
         * Deletes a saved range on the server through DelTradingAccountTradingTimeRange and, once
         * the server answers "OK", removes the same range object from TradingTimeRanges and
         * re-posts the list. It retries on failures and on invalid replies like the other request
         * methods.
         */
        private void GetTradingAccountTradingTimeRangeId(UserAuthorization user, TradingTimeRange tradingTimeRange, Integer retries, Integer errorRetryIndex)
        {
            // When the entry check returns false the delete stops, and the range stays in the list
            // even though DeletingInProgress is already true.
            if(!MainActivity.CheckRetryNumberAndManageMessages(retries, errorRetryIndex)) return;

            final RequestParams params = new RequestParams();

            // get() throws NoSuchElementException when no account is selected, so a selected
            // account is a precondition for deleting even though only the range id is put into the
            // request.
            final TradingAccount tradingAccount = user.TradingAccounts.stream().filter(x->x.IsSelected).findFirst().get();

            // The server identifies the range by its id alone.
            params.put("tradingAccountTradingTimeRangeId", tradingTimeRange.TradingTimeRangeId);
            final TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error)
                {
                    // An unauthorized status ends the delete chain without touching the list.
                    if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                    if(MainActivity.AppIsForegroundRunning)
                    {
                        // Transport failures retry with the same range and the same
                        // errorRetryIndex, consuming one retry each time.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetTradingAccountTradingTimeRangeId(user, tradingTimeRange, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex), 2000L);

                        // Logged at INFO only when the first attempt of the delete chain fails.
                        // Later failures retry without writing anything.
                        if((HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries)) == 0)
                        {
                            final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                            final String msg = "DelTradingAccountTradingTimeRange" +" - "+ error.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: "+msg, null, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    else
                    {
                        // In the background a failed delete is only logged at ERROR. The range
                        // stays in the list and no retry follows.
                        final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                        final String msg = "DelTradingAccountTradingTimeRange" +" - "+ error.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, msg, null, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString)
                {
                    if(!HttpUtils.IsValidResponse(responseString.toString()))
                    {
                        if(MainActivity.AppIsForegroundRunning)
                        {
                            // An invalid reply raises errorRetryIndex for the next attempt, so
                            // CheckRetryNumberAndManageMessages can tell these retries apart from
                            // transport retries.
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetTradingAccountTradingTimeRangeId(user, tradingTimeRange, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex + 1), 2000L);

                            if(errorRetryIndex == null || errorRetryIndex == 0)
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                        return;
                    }

                    // isRemoved stays false for every valid reply other than "OK". In that case
                    // the list is not re-posted and the range stays visible.
                    boolean isRemoved = false;
                    try
                    {
                        // The match is exact and case-sensitive: only the text "OK" counts as a
                        // confirmed delete.
                        if(responseString.toString().equals("OK"))
                        {
                            // isRemoved becomes true even if the range was no longer in the list,
                            // so the list is re-posted in that case as well.
                            TradingTimeRanges.getValue().remove(tradingTimeRange);
                            isRemoved = true;
                        }
                    }
                    catch (Exception e)
                    {
                        final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        final String msg = e.getMessage();
                        String additionalDetails = null; try { additionalDetails = "{ \"responseBody\": \""+responseString+"\" }"; }catch (Exception ex2){}
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, msg, additionalDetails, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                        if(MainActivity.AppIsForegroundRunning)
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetTradingAccountTradingTimeRangeId(user, tradingTimeRange, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex + 1), 2000L);

                        return;
                    }

                    // The re-post happens only after a confirmed delete. Other valid replies leave
                    // observers untouched, though SetNetworkOk still runs below.
                    if(isRemoved)
                    {
                        try
                        {
                            TradingTimeRanges.postValue(TradingTimeRanges.getValue());
                        }catch (Exception ex){}
                    }
                    // SetNetworkOk runs for any valid reply, including one that did not remove the
                    // range.
                    MainActivity.SetNetworkOk();

                    // Logs a recovery when some earlier attempt of this delete chain failed.
                    if((HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries)) > 0)
                    {
                        final String msg = "EXECUTED SUCCESSFULLY AFTER RETRY" +": "+ "DelTradingAccountTradingTimeRange";
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, msg, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
            };
            // The range is removed only by the success callback, never here. Until the reply
            // arrives, the range remains in the list observers hold.
            HttpUtils.post("DelTradingAccountTradingTimeRange", params, textHttpResponseHandler, 15000);
        }
        /**
         * Creates or updates one range on the server, then stores the id from the reply on the
         * range and clears its IsChanged flag. It then re-posts the list, so observers redraw the
         * saved entry. Retries repeat with the same range object.
         */
        public void SaveTradingTimeRange(UserAuthorization user, TradingTimeRange tradingTimeRange, Integer retries, Integer errorRetryIndex)
        {
            if(!MainActivity.CheckRetryNumberAndManageMessages(retries, errorRetryIndex)) return;

            // Set on every attempt, retries included, and never cleared in this class.
            SavingInProgress = true;
            // Replaces the stored authorization with the given user, so later setters use this
            // user's accounts.
            Authorization = user;

            final RequestParams params = new RequestParams();

            // get() throws NoSuchElementException when no account is selected, before any request
            // is sent.
            final TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(x->x.IsSelected).findFirst().get();

            // A null id is sent as -1. A saved range sends its own id.
            final Integer tradingTimeRangeId = tradingTimeRange.TradingTimeRangeId == null ? -1 : tradingTimeRange.TradingTimeRangeId;
            params.put("brokerName",tradingAccount.BrokerName);
            params.put("accountNumber",tradingAccount.AccountNumber);
            params.put("tradingAccountTradingTimeRangeId", tradingTimeRangeId);
            // Only the UTC strings are sent, so any edit has to update TimeFromUtc and TimeToUtc;
            // the local strings on the range are never transmitted.
            params.put("timeFrom", tradingTimeRange.TimeFromUtc);
            params.put("timeTo", tradingTimeRange.TimeToUtc);
            // A null symbol is sent as an empty string, the same form that SetTradingTimeRanges
            // reads back as null.
            params.put("symbol", tradingTimeRange.Symbol == null ? "" : tradingTimeRange.Symbol);
            final TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error)
                {
                    if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                    if(MainActivity.AppIsForegroundRunning)
                    {
                        // Transport failures resend the same range with one fewer retry, and the
                        // error index stays unchanged.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SaveTradingTimeRange(user, tradingTimeRange, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex), 2000L);

                        // The INFO entry is written only when the first save attempt fails.
                        if((HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries)) == 0)
                        {
                            final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                            final String msg = "SetTradingAccountTradingTimeRange" +" - "+ error.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: "+msg, null, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    else
                    {
                        // In the background a failed save is only logged. The range keeps its
                        // current id and its IsChanged flag.
                        final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                        final String msg = "SetTradingAccountTradingTimeRange" +" - "+ error.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, msg, null, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString)
                {
                    if(!HttpUtils.IsValidResponse(responseString.toString()))
                    {
                        if(MainActivity.AppIsForegroundRunning)
                        {
                            // An invalid reply schedules another save with a raised error index.
                            // The range object keeps any edits made to it in the meantime, and the
                            // next attempt sends its current field values.
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SaveTradingTimeRange(user, tradingTimeRange, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex + 1), 2000L);

                            if(errorRetryIndex == null || errorRetryIndex == 0)
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                        return;
                    }

                    try
                    {
                        // The reply must be the numeric id. For example, the reply "42" sets
                        // TradingTimeRangeId to 42, so a second save sends 42 instead of -1. A
                        // non-numeric reply makes parseInt throw, which is caught below.
                        tradingTimeRange.TradingTimeRangeId = Integer.parseInt(responseString.toString());
                        // IsChanged is cleared only after the id was parsed, so a failed parse
                        // leaves the range marked as changed.
                        tradingTimeRange.IsChanged = false;
                    }
                    catch (Exception e)
                    {
                        // The failure is logged with the response body before the save is retried.
                        final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        final String msg = e.getMessage();
                        String additionalDetails = null; try { additionalDetails = "{ \"responseBody\": \""+responseString+"\" }"; }catch (Exception ex2){}
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, msg, additionalDetails, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                        // The save is resent with a raised error index. It still carries -1 if the
                        // range had no id, so the server receives another create request.
                        if(MainActivity.AppIsForegroundRunning)
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SaveTradingTimeRange(user, tradingTimeRange, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex + 1), 2000L);

                        return;
                    }

                    try
                    {
                        // The range was changed in place, so re-posting the same list is what
                        // tells observers about the new id and the cleared flag.
                        TradingTimeRanges.postValue(TradingTimeRanges.getValue());
                    }catch (Exception ex){}
                    // Runs only after the id was stored and the list re-posted.
                    MainActivity.SetNetworkOk();

                    if((HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries)) > 0)
                    {
                        final String msg = "EXECUTED SUCCESSFULLY AFTER RETRY" +": "+ "SetTradingAccountTradingTimeRange";
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, msg, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
            };
            // The request is sent with the parameters built above and returns at once. The id
            // arrives later through the success callback.
            HttpUtils.post("SetTradingAccountTradingTimeRange",params, textHttpResponseHandler, 15000);
        }


    /**
     * Reads the trading-enabled flag for the account in params and posts true only for the exact
     * reply "ENABLED". SetSettings starts it with the full retry count and an error index of 0,
     * and every retry reuses the same params object.
     */
    private void IsTradingEnabledByAccountNumber(final RequestParams params, final Integer RetryNumber, final Integer errorRetryIndex){
        // When this check returns false, IsTradingEnabled keeps whatever value it held before.
        if(!MainActivity.CheckRetryNumberAndManageMessages(RetryNumber, errorRetryIndex)) return;

        HttpUtils.post("IsTradingEnabledByAccountNumber", params, new TextHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An unauthorized status ends this chain at once.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning){
                    // A transport failure schedules the same request again after two seconds with
                    // one fewer retry, leaving the error index unchanged.
                    HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> IsTradingEnabledByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex), 2000);
                    // The difference is 0 only on the chain's first attempt, so the INFO entry is
                    // written at most once per chain.
                    if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) == 0){
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "IsTradingEnabledByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    // This return keeps the ERROR entry below for the background case only.
                    return;
                }
                String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(),throwable);
                String message = "IsTradingEnabledByAccountNumber" + " - " + throwable.getMessage();
                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An invalid reply schedules a retry with a raised error index and posts nothing.
                if(!HttpUtils.IsValidResponse(responseString.toString())) {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> IsTradingEnabledByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex + 1), 2000);
                        if (errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                try {
                    // The comparison is exact and case-sensitive: "enabled", "NOT ENABLED" or any
                    // other valid reply posts false.
                    IsTradingEnabled.postValue(responseString.equals("ENABLED"));
                } catch (Exception ex) {

                }

                // Runs after every valid reply, whatever its text.
                MainActivity.SetNetworkOk();
                // Records that the value was obtained only after at least one retry.
                if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) > 0){
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "IsTradingEnabledByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

        }, 15000);
    }


    /**
     * Reads the automatic stop loss flag for the account in params, using the same retry rules as
     * the other readers. Only the first comma-separated field of the reply decides the posted
     * value.
     */
    private void IsAutomaticStopLossEnabledByAccountNumber(final RequestParams params, final Integer RetryNumber, final Integer errorRetryIndex){
        if(!MainActivity.CheckRetryNumberAndManageMessages(RetryNumber, errorRetryIndex)) return;

        HttpUtils.post("IsAutomaticStopLossEnabledByAccountNumber", params, new TextHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An unauthorized status stops the chain without retrying.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning){
                    // Each transport retry lowers RetryNumber by one, treating null as the full
                    // HttpUtils.RetryCount.
                    HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> IsAutomaticStopLossEnabledByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex), 2000);
                    // Logs the failure reason once, when the chain's first attempt fails.
                    if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) == 0){
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "IsAutomaticStopLossEnabledByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                String message = "IsAutomaticStopLossEnabledByAccountNumber" + " - " + throwable.getMessage();
                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A rejected reply is retried with the error index raised and is logged only the
                // first time.
                if(!HttpUtils.IsValidResponse(responseString.toString())) {
                    if(MainActivity.AppIsForegroundRunning){
                        HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> IsAutomaticStopLossEnabledByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex + 1), 2000);
                        if(errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                try {
                    String respText = responseString.toString();
                    // Only the first comma-separated field is read. For example "ENABLED,15" posts
                    // true and "NOT ENABLED,15" posts false; a reply without commas is read whole.
                    String[] resp = respText.split(",");
                    // The exact field "ENABLED" gives true; any other first field gives false.
                    IsAutomaticStopLossEnabled.postValue(resp[0].equals("ENABLED"));
                }catch (Exception ex){

                }

                // SetNetworkOk runs even if the catch above swallowed an exception, so a reply
                // that posted nothing still counts as a working network.
                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) > 0){
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "IsAutomaticStopLossEnabledByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

        }, 15000);
    }

    /**
     * Reads whether automatic suggestions for automated signals are enabled. It posts true only
     * for the exact reply "ENABLED" and retries under the same conditions as the other readers.
     */
    private void AutomaticSuggestionForAutomatedSignalsByAccountNumber(final RequestParams params, final Integer RetryNumber, final Integer errorRetryIndex){
        if(!MainActivity.CheckRetryNumberAndManageMessages(RetryNumber, errorRetryIndex)) return;

        HttpUtils.post("AutomaticSuggestionForAutomatedSignalsByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An unauthorized status ends the chain with no retry and no log.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning){
                    // Retries reuse the params built once by SetSettings, so every attempt targets
                    // the same account, even if the selection changes in between.
                    HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> AutomaticSuggestionForAutomatedSignalsByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex), 2000);
                    // The first-failure INFO entry includes the throwable's message and stack
                    // trace.
                    if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) == 0){
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "AutomaticSuggestionForAutomatedSignalsByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                // In the background the failure is logged at ERROR and the value is not loaded.
                String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                String message = "AutomaticSuggestionForAutomatedSignalsByAccountNumber" + " - " + throwable.getMessage();
                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Rejected replies lead to a retry with the error index plus one, and nothing is
                // posted.
                if(!HttpUtils.IsValidResponse(responseString.toString())) {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> AutomaticSuggestionForAutomatedSignalsByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex + 1), 2000);
                        if (errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                try {
                    // Any valid reply other than exactly "ENABLED" posts false.
                    AutomaticSuggestionForAutomatedSignals.postValue(responseString.equals("ENABLED"));
                }catch (Exception ex){

                }

                // Runs for every valid reply after the value is posted.
                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) > 0){
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "AutomaticSuggestionForAutomatedSignalsByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Reads whether automatic suggestions for manual signals are enabled. The reply rules are the
     * same as for the automated-signal reader: true only for an exact "ENABLED".
     */
    private void AutomaticSuggestionForManualSignalsByAccountNumber(final RequestParams params, final Integer RetryNumber, final Integer errorRetryIndex){
        if(!MainActivity.CheckRetryNumberAndManageMessages(RetryNumber, errorRetryIndex)) return;

        HttpUtils.post("AutomaticSuggestionForManualSignalsByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An unauthorized status stops here.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning) {
                    // Transport retries wait two seconds and keep the error index unchanged.
                    HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> AutomaticSuggestionForManualSignalsByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex), 2000);
                    // Logs once, when the first attempt of this chain fails.
                    if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) == 0){
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "AutomaticSuggestionForManualSignalsByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                // In the background the failure ends the chain after an ERROR entry.
                String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                String message = "AutomaticSuggestionForManualSignalsByAccountNumber" + " - " + throwable.getMessage();
                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Invalid replies retry with a raised error index and post nothing.
                if(!HttpUtils.IsValidResponse(responseString.toString())) {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> AutomaticSuggestionForManualSignalsByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex + 1), 2000);
                        if (errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                try {
                    // Posts false for every valid reply except "ENABLED".
                    AutomaticSuggestionForManualSignals.postValue(responseString.equals("ENABLED"));
                }catch (Exception ex){

                }
                // Marks the network as working only after a valid reply.
                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) > 0){
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "AutomaticSuggestionForManualSignalsByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }


    /**
     * Reads whether automatic partial close at minimum profit is enabled. It posts true for
     * "ENABLED" and false for any other valid reply.
     */
    private void AutomaticMinProfitPartialCloseByAccountNumber(final RequestParams params, final Integer RetryNumber, final Integer errorRetryIndex){
        if(!MainActivity.CheckRetryNumberAndManageMessages(RetryNumber, errorRetryIndex)) return;

        HttpUtils.post("AutomaticMinProfitPartialCloseByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if(MainActivity.AppIsForegroundRunning) {
                    // A transport failure is retried after two seconds with RetryNumber lowered by
                    // one.
                    HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> AutomaticMinProfitPartialCloseByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex), 2000);
                    // The INFO entry is written only on the chain's first failure.
                    if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) == 0){
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String message = "AutomaticMinProfitPartialCloseByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                // In the background there is no retry; only an ERROR entry is written.
                String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                String message = "AutomaticMinProfitPartialCloseByAccountNumber" + " - " + throwable.getMessage();
                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // A rejected reply schedules a retry with the error index raised.
                if(!HttpUtils.IsValidResponse(responseString.toString())) {
                    if(MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> AutomaticMinProfitPartialCloseByAccountNumber(params, RetryNumber == null ? HttpUtils.RetryCount : RetryNumber - 1, errorRetryIndex + 1), 2000);
                        if (errorRetryIndex == null || errorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }
                try{
                    // The exact text "ENABLED" gives true; everything else gives false.
                    AutomaticMinProfitPartialClose.postValue(responseString.equals("ENABLED"));
                }catch (Exception ex){

                }

                // Reached after any valid reply.
                MainActivity.SetNetworkOk();
                if(HttpUtils.RetryCount - (RetryNumber == null ? HttpUtils.RetryCount : RetryNumber) > 0){
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "AutomaticMinProfitPartialCloseByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }


    // Each request is retried after 2 seconds while the app is in the foreground.
    private void AlertPersistencyByAccountNumber(RequestParams params, Integer retryCount, Integer retryMessage) {
        // retryCount and retryMessage work like the retry count and error index elsewhere in this
        // class; returning false here ends the chain.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryMessage)) return;
        // SetSettings passes the params holding only userId to this request.
        HttpUtils.post("AlertPersistencyByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The valid-reply path sits in the else branch below. This branch only schedules
                // retries and the first-failure log.
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // retryMessage is raised only for invalid replies; transport failures pass
                        // it on unchanged.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> AlertPersistencyByAccountNumber(params,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage + 1), 2000);
                        // Logs only when retryMessage is null or 0, that is, on the first invalid
                        // reply of the chain.
                        if (retryMessage == null || retryMessage == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {
                        // parseInt of "30" posts 30. A reply such as "30.5" or "abc" throws, the
                        // exception is swallowed, nothing is posted and no retry follows, yet
                        // SetNetworkOk still runs.
                        AlertPersistency.postValue(Integer.parseInt(response.toString()));
                    } catch (Exception ex1) {
                    }
                    // Runs after any valid reply, parsed or not.
                    MainActivity.SetNetworkOk();
                    // Logs a recovery when the chain needed at least one retry.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "AlertPersistencyByAccountNumber", null,
                                LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // An unauthorized status ends this chain.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if (MainActivity.AppIsForegroundRunning) {
                    // The retry keeps retryMessage unchanged, so transport failures do not raise
                    // the error index.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> AlertPersistencyByAccountNumber(params,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage), 2000);
                    // The INFO entry is written only on the chain's first attempt.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String stringContent = "AlertPersistencyByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + stringContent, null,
                                exceptionStackTrace, this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // In the background a failure is logged at ERROR and the value stays unloaded.
                    String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String stringContent = "AlertPersistencyByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, stringContent, null,
                            exceptionStackTrace, this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Loads the pattern persistency minutes with the user params and posts the parsed Integer,
     * retrying in the foreground exactly as AlertPersistencyByAccountNumber does.
     */
    private void PatternPersistencyByAccountNumber(RequestParams params, Integer retryCount, Integer retryMessage) {
        // Returning false here ends the chain and leaves PatternPersistency as it was.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryMessage)) return;
        HttpUtils.post("PatternPersistencyByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // A rejected reply retries with retryMessage plus one.
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // The retry runs two seconds later with one fewer retry.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> PatternPersistencyByAccountNumber(params,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage + 1), 2000);
                        // Logs only the first invalid reply of the chain.
                        if (retryMessage == null || retryMessage == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {
                        // A non-integer reply throws inside parseInt, is silently ignored, and
                        // leaves the previous minutes in place.
                        PatternPersistency.postValue(Integer.parseInt(response.toString()));
                    } catch (Exception ex1) {
                    }
                    // Reached after any valid reply.
                    MainActivity.SetNetworkOk();
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "PatternPersistencyByAccountNumber", null,
                                LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // An unauthorized status stops the chain.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if (MainActivity.AppIsForegroundRunning) {
                    // Transport retries keep retryMessage unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> PatternPersistencyByAccountNumber(params,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage), 2000);
                    // Logs only when the chain's first attempt fails.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String stringContent = "PatternPersistencyByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + stringContent, null,
                                exceptionStackTrace, this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // In the background only an ERROR entry is written.
                    String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String stringContent = "PatternPersistencyByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, stringContent, null,
                            exceptionStackTrace, this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }
    /**
     * Loads the signal persistency minutes with the user params. It posts the reply as an Integer
     * and retries in the foreground on failures and invalid replies.
     */
    private void SignalPersistencyByAccountNumber(RequestParams params, Integer retryCount, Integer retryMessage) {
        // Returning false here stops the chain without posting anything.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryMessage)) return;
        HttpUtils.post("SignalPersistencyByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Invalid replies go through the retry branch; valid ones reach the parse in the
                // else branch.
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // Schedules another attempt with one fewer retry and a raised
                        // retryMessage.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SignalPersistencyByAccountNumber(params,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage + 1), 2000);
                        // The first invalid reply is the only one logged.
                        if (retryMessage == null || retryMessage == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {
                        // For example "15" posts 15. A reply that is not a whole number is
                        // swallowed, and SignalPersistency keeps its old value.
                        SignalPersistency.postValue(Integer.parseInt(response.toString()));
                    } catch (Exception ex1) {
                    }
                    // Runs even when the parse above failed.
                    MainActivity.SetNetworkOk();
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SignalPersistencyByAccountNumber", null,
                                LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // An unauthorized status ends this chain.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if (MainActivity.AppIsForegroundRunning) {
                    // The retry keeps retryMessage as it is, because this was a transport failure.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SignalPersistencyByAccountNumber(params,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage), 2000);
                    // Logs once, on the chain's first failure.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String stringContent = "SignalPersistencyByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + stringContent, null,
                                exceptionStackTrace, this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // In the background the failure is logged at ERROR and not retried.
                    String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String stringContent = "SignalPersistencyByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, stringContent, null,
                            exceptionStackTrace, this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Loads the maximum EUR size for the account as a Double, retrying in the foreground on
     * failures and invalid replies.
     */
    private void SizeSettingsMaxEurByAccountNumber(RequestParams params, Integer retryCount, Integer retryMessage) {
        // When this check returns false, SizeSettingsMaxEur keeps its previous value.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryMessage)) return;
        HttpUtils.post("SizeSettingsMaxEurByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Rejected replies take the retry branch and post nothing.
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // Retries after two seconds with one fewer retry and a raised error index.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SizeSettingsMaxEurByAccountNumber(params,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage + 1), 2000);
                        // Only the first invalid reply is logged.
                        if (retryMessage == null || retryMessage == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {
                        // Double.parseDouble accepts forms such as "250" or "250.5". A reply with
                        // a comma decimal such as "250,5" throws, is silently ignored, and leaves
                        // the previous value in place.
                        SizeSettingsMaxEur.postValue(Double.parseDouble(response.toString()));
                    } catch (Exception ex1) {
                    }
                    // Reached after every valid reply.
                    MainActivity.SetNetworkOk();
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SizeSettingsMaxEurByAccountNumber", null,
                                LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // An unauthorized status ends the chain.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if (MainActivity.AppIsForegroundRunning) {
                    // Transport retries leave the error index unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SizeSettingsMaxEurByAccountNumber(params,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage), 2000);
                    // Logs only the first failure.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String stringContent = "SizeSettingsMaxEurByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + stringContent, null,
                                exceptionStackTrace, this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // In the background only an ERROR entry is written.
                    String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String stringContent = "SizeSettingsMaxEurByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, stringContent, null,
                            exceptionStackTrace, this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }
    /**
     * Loads the fixed size for the account as a Double, using the same retry and logging rules as
     * the maximum EUR reader.
     */
    private void SizeSettingsFixedSizeByAccountNumber(RequestParams params, Integer retryCount, Integer retryMessage) {
        // Returning false here ends the chain.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, retryMessage)) return;
        HttpUtils.post("SizeSettingsFixedSizeByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // An invalid reply retries with a raised error index.
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // The next attempt runs two seconds later.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SizeSettingsFixedSizeByAccountNumber(params,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage + 1), 2000);
                        // Logs only on the first invalid reply.
                        if (retryMessage == null || retryMessage == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                } else {
                    try {
                        // A reply that Double.parseDouble cannot read is dropped silently, and
                        // SizeSettingsFixedSize keeps its old value.
                        SizeSettingsFixedSize.postValue(Double.parseDouble(response.toString()));
                    } catch (Exception ex1) {
                    }
                    // Runs after every valid reply.
                    MainActivity.SetNetworkOk();
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SizeSettingsFixedSizeByAccountNumber", null,
                                LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // An unauthorized status stops the chain.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                if (MainActivity.AppIsForegroundRunning) {
                    // Transport failures retry without raising the error index.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SizeSettingsFixedSizeByAccountNumber(params,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, retryMessage), 2000);
                    // The INFO entry is written only when the first attempt fails.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String stringContent = "SizeSettingsFixedSizeByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + stringContent, null,
                                exceptionStackTrace, this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // In the background only an ERROR entry is written.
                    String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String stringContent = "SizeSettingsFixedSizeByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, stringContent, null,
                            exceptionStackTrace, this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }


    /**
     * Loads the size settings type and posts the reply text unchanged. Invalid replies are retried
     * through a helper on the handler that computes both counters null-safely; transport failures
     * are retried directly.
     */
    private void SizeSettingsTypeByAccountNumber(final RequestParams params, final Integer RetryCount, final Integer ErrorRetryIndex)
    {
        // When the entry check refuses, SizeSettingsType keeps its earlier text.
        if (!MainActivity.CheckRetryNumberAndManageMessages(RetryCount, ErrorRetryIndex))
            return;

        HttpUtils.post("SizeSettingsTypeByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning)
                {
                    // Transport retries lower RetryCount by one and pass ErrorRetryIndex on
                    // unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SizeSettingsTypeByAccountNumber(params,
                            RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex), 2000);

                    // Logs once, on the first failed attempt.
                    if ((HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) == 0)) {

                        String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                        String message = "SizeSettingsTypeByAccountNumber" + " - " + error.getMessage();

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, Stacktrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    }
                }
                else {
                    // In the background the failure is logged at ERROR and not retried.
                    String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                    String message = "SizeSettingsTypeByAccountNumber" + " - " + error.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, Stacktrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {


                // Rejected replies go to the helper below after two seconds.
                if (!HttpUtils.IsValidResponse(responseBody.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // The unchanged counters are passed on, and the helper lowers the retry
                        // count and raises the error index.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> retrySizeSettingsTypeByAccountNumber(params, RetryCount, ErrorRetryIndex), 2000);

                        // Logs only the first invalid reply.
                        if (ErrorRetryIndex == null || ErrorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                try{
                    // The reply text is posted with no check against a fixed set of values.
                    SizeSettingsType.postValue(responseBody.toString());
                }
                catch (Exception ex)
                {}

                // Reached after every valid reply.
                MainActivity.SetNetworkOk();


                // Logs a recovery when the chain needed a retry.
                if (HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SizeSettingsTypeByAccountNumber", null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                }

            }

            // A null ErrorRetryIndex becomes 1 instead of failing to unbox. For example, counters
            // of 3 and 2 become 2 and 3 for the next attempt.
            private void retrySizeSettingsTypeByAccountNumber(RequestParams params, Integer RetryCount, Integer ErrorRetryIndex) {
                SizeSettingsTypeByAccountNumber(params, RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex == null ? 1 : ErrorRetryIndex + 1);
            }

        }, 15000);
    }


    /**
     * Loads the minimum profit partial close percentage as an Integer. It retries through a
     * null-safe helper on invalid replies and directly on transport failures.
     */
    private void MinProfitPartialClosePercentageByAccountNumber(final RequestParams params, final Integer RetryCount, final Integer ErrorRetryIndex)
    {
        // Returning false here stops the chain.
        if (!MainActivity.CheckRetryNumberAndManageMessages(RetryCount, ErrorRetryIndex))
            return;

        HttpUtils.post("MinProfitPartialClosePercentageByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning)
                {
                    // Transport retries keep ErrorRetryIndex unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> MinProfitPartialClosePercentageByAccountNumber(params,
                            RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex), 2000);

                    // Logs only when the first attempt fails.
                    if ((HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) == 0)) {

                        String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                        String message = "MinProfitPartialClosePercentageByAccountNumber" + " - " + error.getMessage();

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, Stacktrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    }
                }
                else {
                    // In the background only an ERROR entry is written.
                    String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                    String message = "MinProfitPartialClosePercentageByAccountNumber" + " - " + error.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, Stacktrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {


                // An invalid reply is handed to the helper below after two seconds.
                if (!HttpUtils.IsValidResponse(responseBody.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // The helper adjusts both counters, so the current values are passed
                        // unchanged.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> retryMinProfitPartialClosePercentageByAccountNumber(params, RetryCount, ErrorRetryIndex), 2000);

                        // Only the first invalid reply is logged.
                        if (ErrorRetryIndex == null || ErrorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                try
                {
                    // For example "40" posts 40. A non-integer reply is swallowed, and the
                    // percentage keeps its previous value.
                    MinProfitPartialClosePercentage.postValue(Integer.parseInt(responseBody.toString()));
                }
                catch (Exception ex)
                {

                }

                // Runs even if the parse above failed.
                MainActivity.SetNetworkOk();


                // Logs when the value arrived only after a retry.
                if (HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "MinProfitPartialClosePercentageByAccountNumber", null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                }

            }

            // Lowers the retry count by one and raises the error index by one, treating null error
            // indexes as 0.
            private void retryMinProfitPartialClosePercentageByAccountNumber(RequestParams params, Integer RetryCount, Integer ErrorRetryIndex) {
                MinProfitPartialClosePercentageByAccountNumber(params, RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex == null ? 1 : ErrorRetryIndex + 1);
            }

        }, 15000);
    }


    /**
     * Loads the trading timeframe as raw text for the account in params. Invalid replies retry
     * through a null-safe helper.
     */
    private void TradingTimeframeByAccountNumber(final RequestParams params, final Integer RetryCount, final Integer ErrorRetryIndex)
    {
        // Returning false leaves TradingTimeframe untouched.
        if (!MainActivity.CheckRetryNumberAndManageMessages(RetryCount, ErrorRetryIndex))
            return;

        HttpUtils.post("TradingTimeframeByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // An unauthorized status stops the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning)
                {
                    // A transport retry lowers RetryCount by one and keeps ErrorRetryIndex.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> TradingTimeframeByAccountNumber(params,
                            RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex), 2000);

                    // Logs once, on the chain's first failure.
                    if ((HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) == 0)) {

                        String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                        String message = "TradingTimeframeByAccountNumber" + " - " + error.getMessage();

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, Stacktrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    }
                }
                else {
                    // In the background only an ERROR entry is written.
                    String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                    String message = "TradingTimeframeByAccountNumber" + " - " + error.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, Stacktrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {


                // Invalid replies are retried through the helper.
                if (!HttpUtils.IsValidResponse(responseBody.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // The helper works out the next counters, so the current ones are passed
                        // on.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> retryTradingTimeframeByAccountNumber(params, RetryCount, ErrorRetryIndex), 2000);

                        // Only the first invalid reply is logged.
                        if (ErrorRetryIndex == null || ErrorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                try
                {
                    // Any valid reply text becomes the timeframe as it stands.
                    TradingTimeframe.postValue(responseBody.toString());
                }
                catch (Exception ex)
                {}

                // Reached after every valid reply.
                MainActivity.SetNetworkOk();


                // Logs a recovery after one or more retries.
                if (HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "TradingTimeframeByAccountNumber", null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                }

            }

            // A null ErrorRetryIndex becomes 1; otherwise the index grows by one while RetryCount
            // shrinks by one.
            private void retryTradingTimeframeByAccountNumber(RequestParams params, Integer RetryCount, Integer ErrorRetryIndex) {
                TradingTimeframeByAccountNumber(params, RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex == null ? 1 : ErrorRetryIndex + 1);
            }

        }, 15000);
    }


    /**
     * Loads the pattern timeframe as raw text, retrying exactly as TradingTimeframeByAccountNumber
     * does.
     */
    private void PatternTimeframeByAccountNumber(final RequestParams params, final Integer RetryCount, final Integer ErrorRetryIndex)
    {
        // Returning false ends the chain.
        if (!MainActivity.CheckRetryNumberAndManageMessages(RetryCount, ErrorRetryIndex))
            return;

        HttpUtils.post("PatternTimeframeByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // An unauthorized status stops here.
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning)
                {
                    // Transport retries keep the error index.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> PatternTimeframeByAccountNumber(params,
                            RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex), 2000);

                    // Logs only when the first attempt fails.
                    if ((HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) == 0)) {

                        String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                        String message = "PatternTimeframeByAccountNumber" + " - " + error.getMessage();

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, Stacktrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    }
                }
                else {
                    // In the background the failure is logged at ERROR and dropped.
                    String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                    String message = "PatternTimeframeByAccountNumber" + " - " + error.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, Stacktrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {


                // Invalid replies go to the helper after two seconds.
                if (!HttpUtils.IsValidResponse(responseBody.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // Passes the current counters; the helper adjusts them.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> retryPatternTimeframeByAccountNumber(params, RetryCount, ErrorRetryIndex), 2000);

                        // Logs the first invalid reply only.
                        if (ErrorRetryIndex == null || ErrorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                try
                {
                    // The reply text is posted unchanged.
                    PatternTimeframe.postValue(responseBody.toString());
                }
                catch (Exception ex)
                {}

                // Runs after every valid reply.
                MainActivity.SetNetworkOk();


                // Logs a recovery when retries were needed.
                if (HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "PatternTimeframeByAccountNumber", null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                }

            }

            // Applies the same null-safe counter arithmetic as the other helpers in this class.
            private void retryPatternTimeframeByAccountNumber(RequestParams params, Integer RetryCount, Integer ErrorRetryIndex) {
                PatternTimeframeByAccountNumber(params, RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex == null ? 1 : ErrorRetryIndex + 1);
            }

        }, 15000);
    }

    /**
     * Loads whether automatic close is enabled and posts true only for an exact "ENABLED" reply.
     * It retries like the other readers, with a helper for invalid replies.
     */
    private void IsAutomaticCloseEnabledByAccountNumber(final RequestParams params, final Integer RetryCount, final Integer ErrorRetryIndex)
    {
        // Returning false here ends the chain.
        if (!MainActivity.CheckRetryNumberAndManageMessages(RetryCount, ErrorRetryIndex))
            return;

        HttpUtils.post("IsAutomaticCloseEnabledByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning)
                {
                    // Transport failures retry with one fewer retry and an unchanged error index.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> IsAutomaticCloseEnabledByAccountNumber(params,
                            RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex), 2000);

                    // Logs once, on the chain's first failure.
                    if ((HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) == 0)) {

                        String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                        String message = "IsAutomaticCloseEnabledByAccountNumber" + " - " + error.getMessage();

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, Stacktrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    }
                }
                else {
                    // In the background the failure is only logged.
                    String Stacktrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);

                    String message = "IsAutomaticCloseEnabledByAccountNumber" + " - " + error.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, Stacktrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {


                // Invalid replies go through the helper below.
                if (!HttpUtils.IsValidResponse(responseBody.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // The counters are adjusted inside the helper.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> retryIsAutomaticCloseEnabledByAccountNumber(params, RetryCount, ErrorRetryIndex), 2000);

                        // Only the first invalid reply is logged.
                        if (ErrorRetryIndex == null || ErrorRetryIndex == 0)
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                    return;
                }

                try{
                    // Every valid reply other than "ENABLED" posts false.
                    IsAutomaticCloseEnabled.postValue(responseBody.equals("ENABLED"));
                }
                catch (Exception ex)
                {}

                // Reached after every valid reply.
                MainActivity.SetNetworkOk();


                // Logs a recovery after at least one retry.
                if (HttpUtils.RetryCount - (RetryCount == null ? HttpUtils.RetryCount : RetryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "IsAutomaticCloseEnabledByAccountNumber", null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                }

            }

            // Turns a null ErrorRetryIndex into 1 and otherwise adds one, while RetryCount goes
            // down by one.
            private void retryIsAutomaticCloseEnabledByAccountNumber(RequestParams params, Integer RetryCount, Integer ErrorRetryIndex) {
                IsAutomaticCloseEnabledByAccountNumber(params, RetryCount == null ? HttpUtils.RetryCount : RetryCount - 1, ErrorRetryIndex == null ? 1 : ErrorRetryIndex + 1);
            }

        }, 15000);
    }


    /**
     * Loads the statistics start date as raw text. Unlike the other readers, it puts the
     * valid-reply path first and the retry path in the else branch.
     */
    private void StatisticsStartDateByAccountNumber(RequestParams paramsUser, Integer retryNumber, Integer errorNumber) {
        // Returning false here stops the chain.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorNumber)) return;

        // SetSettings passes the broker name and account number params to this request.
        HttpUtils.post("StatisticsStartDateByAccountNumber", paramsUser,
            new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                    // An unauthorized status ends the chain.
                    if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                    // retry operation
                    if (MainActivity.AppIsForegroundRunning) {
                        // Transport retries lower retryNumber by one and pass errorNumber on
                        // unchanged.
                        HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> StatisticsStartDateByAccountNumber(paramsUser, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorNumber), 2000);
                        // Logs once, when the first attempt fails.
                        if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                            String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            String eMessage = "StatisticsStartDateByAccountNumber" + " - " + e.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + eMessage, null, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    } else {
                        // In the background only an ERROR entry is written.
                        String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String eMessage = "StatisticsStartDateByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, eMessage, null, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // validate and update ui
                    if (HttpUtils.IsValidResponse(response.toString())) {
                        try {
                            // The date string is posted exactly as received.
                            StatisticsStartDate.postValue(response.toString());
                        } catch (Exception e) {
                        }

                        // Runs only for valid replies.
                        MainActivity.SetNetworkOk();
                        // Logs when the date arrived after a retry.
                        if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "StatisticsStartDateByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    } else {
                        // retry operation
                        if (MainActivity.AppIsForegroundRunning) {
                            // An invalid reply retries with errorNumber raised by one.
                            HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> StatisticsStartDateByAccountNumber(paramsUser, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber + 1), 2000);
                            // Logs only the first invalid reply.
                            if(errorNumber == null || (errorNumber == 0))
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }
            },
            15000
        );
    }
    /**
     * Loads every strategy setting for the selected account at once by starting sixteen
     * independent request chains. It stores the authorization first, so the setters can use it as
     * soon as this returns.
     */
    public void SetSettings(UserAuthorization userAuthorization) {
        // Authorization is assigned before any request starts, so the setters can find the
        // selected account and the user id even before the replies arrive.
        Authorization = userAuthorization;
        RequestParams paramsTradingAccount = new RequestParams();
        // get() throws NoSuchElementException when no account is selected, and then no request is
        // sent.
        TradingAccount ta = userAuthorization.TradingAccounts.stream().filter(s -> s.IsSelected).findFirst().get();

        // One params object is shared by all thirteen account-level requests and by their retries.
        paramsTradingAccount.put("brokerName", ta.BrokerName);
        paramsTradingAccount.put("accountNumber", ta.AccountNumber);

        // A second params object holds only userId and is shared by the three persistency
        // requests.
        RequestParams paramsUser = new RequestParams();
        paramsUser.put("userId", Authorization.UserId);

        // The sixteen calls below run in parallel, each starting its own retry chain with
        // HttpUtils.RetryCount and an error index of 0. Their replies, and the live data updates
        // they cause, can arrive in any order.
        IsTradingEnabledByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        IsAutomaticStopLossEnabledByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        AutomaticSuggestionForAutomatedSignalsByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        AutomaticSuggestionForManualSignalsByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        AutomaticMinProfitPartialCloseByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        // The three persistency readers receive the user params, not the account params.
        AlertPersistencyByAccountNumber(paramsUser, HttpUtils.RetryCount, 0);
        PatternPersistencyByAccountNumber(paramsUser, HttpUtils.RetryCount, 0);
        SignalPersistencyByAccountNumber(paramsUser, HttpUtils.RetryCount, 0);
        SizeSettingsMaxEurByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        SizeSettingsFixedSizeByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        SizeSettingsTypeByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        MinProfitPartialClosePercentageByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount,0 );
        TradingTimeframeByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        PatternTimeframeByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        IsAutomaticCloseEnabledByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
        // The statistics start date uses the account params, like the other account settings.
        StatisticsStartDateByAccountNumber(paramsTradingAccount, HttpUtils.RetryCount, 0);
    }

    /**
     * Loads the enabled state of each chart pattern for the selected account and posts it to the
     * matching PatternIs...Enabled field. Parse failures and invalid replies retry in the
     * foreground with errorNumber raised.
     */
    public void SetPatterns(UserAuthorization userAuthorization, Integer retryNumber, Integer errorNumber) {
        // Returning false here ends the chain before Authorization is replaced.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorNumber)) return;

        // Each attempt stores the given user as the authorization the setters read.
        Authorization = userAuthorization;

        RequestParams paramsTradingAccount = new RequestParams();
        // get() throws NoSuchElementException when no account is selected.
        TradingAccount ta = userAuthorization.TradingAccounts.stream().filter(s -> s.IsSelected).findFirst().get();

        paramsTradingAccount.put("brokerName", ta.BrokerName);
        paramsTradingAccount.put("accountNumber", ta.AccountNumber);

        HttpUtils.post("GetTradingAccountPatterns", paramsTradingAccount,
            new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                    // An unauthorized status ends the chain.
                    if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                    // retry operation
                    if (MainActivity.AppIsForegroundRunning) {
                        // Transport retries keep errorNumber and lower retryNumber by one.
                        HttpUtils.RetryThreadHandler
                            .getHandler()
                            .postDelayed(() -> SetPatterns(userAuthorization, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber), 2000);
                        // Logs once, when the first attempt fails.
                        if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                            String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            String eMessage = "GetTradingAccountPatterns" + " - " + e.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + eMessage, null, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    } else {
                        // In the background the failure is only logged.
                        String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String eMessage = "GetTradingAccountPatterns" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, eMessage, null, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // validate and update ui
                    if (HttpUtils.IsValidResponse(response.toString())) {
                        try {
                            // The reply holds comma-separated "name:value:state" entries. For
                            // example "PatternFractal:x:ENABLED,PatternEngulfing:y:OFF" posts true
                            // for the fractal flag and false for engulfing.
                            String[] patterns = response.toString().split(",");

                            for (String pat : patterns) {
                                // An entry with fewer than three ':' fields throws on the array
                                // index and sends the rest of the reply to the catch. Flags posted
                                // for earlier entries stay posted.
                                String name = pat.split(":")[0];
                                String value = pat.split(":")[1];
                                // Only the exact word "ENABLED" gives true.
                                Boolean enabled = pat.split(":")[2].equals("ENABLED");

                                // Names are compared in upper case, so "patternfractal" also
                                // matches. Names not listed here are ignored.
                                switch (name.toUpperCase()) {
                                    case "PATTERNTESTASPALLE":
                                        try { PatternIsTestaSpalleEnabled.postValue(enabled); } catch (Exception e) { }
                                        break;
                                    case "PATTERNFRACTAL":
                                        try { PatternIsFractalEnabled.postValue(enabled);     } catch (Exception e) { }
                                        break;
                                    case "PATTERNENGULFING":
                                        try { PatternIsEngulfingEnabled.postValue(enabled);   } catch (Exception e) { }
                                        break;
                                }
                            }
                        } catch (Exception ex) {
                            // A malformed reply is logged with its body.
                            String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                            String exceptionMessageString = ex.getMessage();
                            String exceptionData = null;
                            try {
                                exceptionData = "{ \"responseBody\": \"" + response + "\" }";
                            }
                            catch (Exception exc) { }

                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessageString, exceptionData, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                            // After a parse failure the whole request is resent with errorNumber
                            // plus one.
                            if (MainActivity.AppIsForegroundRunning) {
                                HttpUtils.RetryThreadHandler
                                    .getHandler()
                                    .postDelayed(() -> SetPatterns(userAuthorization, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber + 1), 2000);
                            }

                            return;
                        }

                        // Runs after every entry was read without an exception.
                        MainActivity.SetNetworkOk();
                        // Logs a recovery when the patterns arrived after a retry.
                        if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountPatterns", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    } else {
                        // retry operation
                        if (MainActivity.AppIsForegroundRunning) {
                            // An invalid reply retries with errorNumber raised and posts nothing.
                            HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> SetPatterns(userAuthorization, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber + 1), 2000);
                            // Only the first invalid reply is logged.
                            if(errorNumber == null || (errorNumber == 0))
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }
            },
            15000
        );
    }
    /**
     * Loads the signal list for the selected account and posts a new list of Signal objects built
     * from the reply. When no account is selected it re-posts the current list instead of sending
     * a request.
     */
    public void GetSignals(UserAuthorization userAuthorization, Integer retryNumber, Integer errorNumber) {
        // Returning false here ends the chain.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorNumber)) return;

        // Stores the user so that SetEnabledSignal and the other setters can find the selected
        // account.
        Authorization = userAuthorization;

        RequestParams paramsTradingAccount = new RequestParams();

        // This method checks for a selected account instead of calling get(), so an account list
        // with no selection does not throw here.
        Optional<TradingAccount> tradingAcc = userAuthorization.TradingAccounts.stream().filter(s -> s.IsSelected).findFirst();
        if(tradingAcc.isPresent()) {
            TradingAccount ta = tradingAcc.get();
            paramsTradingAccount.put("brokerName", ta.BrokerName);
            paramsTradingAccount.put("accountNumber", ta.AccountNumber);

            HttpUtils.post("GetTradingAccountSignals", paramsTradingAccount,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                        // An unauthorized status ends the chain.
                        if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                        // retry operation
                        if (MainActivity.AppIsForegroundRunning) {
                            // Transport retries keep errorNumber and lower retryNumber.
                            HttpUtils.RetryThreadHandler
                                .getHandler()
                                .postDelayed(() -> GetSignals(userAuthorization, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber), 2000);
                            // Logs once, on the first failed attempt.
                            if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                                String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                                String eMessage = "GetTradingAccountSignals" + " - " + e.getMessage();
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + eMessage, null, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        } else {
                            // In the background only an ERROR entry is written.
                            String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            String eMessage = "GetTradingAccountSignals" + " - " + e.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, eMessage, null, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        // validate and update ui

                        List<Signal> signals;
                        if (HttpUtils.IsValidResponse(response.toString())) {
                            try {
                                // Entries are separated by ',' and each has the form "name:flags",
                                // with four ';'-separated flags read by position.
                                String[] signalRes = response.toString().split(",");

                                // A new list per reply means SetEnabledSignal afterwards edits
                                // this list, not an earlier one.
                                signals = new ArrayList<>();
                                for (String sig : signalRes) {
                                    String name = sig.split(":")[0];
                                    // For example "S1:ENABLED;SIMULATED;X;ISINTERNAL" gives
                                    // enabled true, simulated true, notification-only false and
                                    // internal true. Any word other than the expected one counts
                                    // as false.
                                    Boolean enabled = sig.split(":")[1].split(";")[0].equals("ENABLED");
                                    Boolean isSimulated = sig.split(":")[1].split(";")[1].equals("SIMULATED");
                                    Boolean onlyNotification = sig.split(":")[1].split(";")[2].equals("ONLYNOTIFICATION");
                                    // An entry with fewer than four flags throws on the index, and
                                    // the whole reply is discarded in the catch below.
                                    Boolean isInternal = sig.split(":")[1].split(";")[3].equals("ISINTERNAL");

                                    // The Signal constructor takes isInternal before isSimulated
                                    // and onlyNotification, which is a different order from the
                                    // fields in the reply.
                                    signals.add(new Signal(name, enabled, isInternal, isSimulated, onlyNotification));
                                }
                            }
                            catch (Exception ex) {
                                // A malformed entry drops the whole reply; the partly built list
                                // is never posted.
                                String exceptionStackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                                String exceptionMessageString = ex.getMessage();
                                String exceptionData = null;
                                try {
                                    exceptionData = "{ \"responseBody\": \"" + response + "\" }";
                                }
                                catch (Exception exc) { }

                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessageString, exceptionData, exceptionStackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                                // After a parse failure the request is resent with errorNumber
                                // raised.
                                if (MainActivity.AppIsForegroundRunning) {
                                    HttpUtils.RetryThreadHandler
                                        .getHandler()
                                        .postDelayed(() -> GetSignals(userAuthorization, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber + 1), 2000);
                                }

                                return;
                            }

                            try {
                                // Replaces the published list with the newly parsed one.
                                Signals.postValue(signals);
                            } catch (Exception e) {
                            }

                            // Reached only after the list was posted.
                            MainActivity.SetNetworkOk();
                            // Logs a recovery when retries were needed.
                            if(HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetTradingAccountSignals", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        } else {
                            // retry operation
                            if (MainActivity.AppIsForegroundRunning) {
                                // An invalid reply retries with errorNumber raised by one.
                                HttpUtils.RetryThreadHandler
                                    .getHandler()
                                    .postDelayed(() -> GetSignals(userAuthorization, retryNumber == null ? HttpUtils.RetryCount : (retryNumber - 1), errorNumber + 1), 2000);
                                // Logs only the first invalid reply.
                                if(errorNumber == null || (errorNumber == 0))
                                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        }
                    }
                },
                15000
            );
        } else {
            try {
                // With no selected account, the current list is re-posted so observers still
                // receive a notification.
                Signals.postValue(Signals.getValue());
            } catch (Exception e) {
            }
        }
    }


    /**
     * Sends the trading-enabled flag for the selected account and posts the state the server
     * reports back. A reply of "ENABLED" or "NOT ENABLED" updates IsTradingEnabled; any other
     * valid reply leaves it as it was.
     */
    public void SetTradingEnabledSetting(boolean isEnabled, Integer retryCount, Integer errorRetryCounter)
    {
        // Returning false here ends the chain without touching IsTradingEnabled.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryCounter)){
            return;
        }

        RequestParams params = new RequestParams();
        // Reads the stored Authorization, so a loading method must have run first. get() throws
        // NoSuchElementException when no account is selected.
        TradingAccount selectedAccount = this.Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
        params.put("brokerName", selectedAccount.BrokerName);
        params.put("accountNumber", selectedAccount.AccountNumber);
        // The flag travels as 1 or 0.
        params.put("isEnabled", isEnabled ? 1 : 0);
        HttpUtils.post("SetTradingEnabledByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // An invalid reply is retried and posts nothing.
                if (!HttpUtils.IsValidResponse(responseBody.toString())){

                    if (MainActivity.AppIsForegroundRunning) {

                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // The error counter treats null as 0 before adding one, so the first
                            // invalid reply sends 1.
                            SetTradingEnabledSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter == null ? 1 : errorRetryCounter + 1);
                        }, 2000);

                        // Logs only the first invalid reply.
                        if (errorRetryCounter == null || errorRetryCounter == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                try{

                    // Both checks run in turn; because the texts differ, at most one of them
                    // posts.
                    if (responseBody.equals("ENABLED")){

                        try {
                            IsTradingEnabled.postValue(true);
                        } catch (Exception exc){}

                    }

                    // A reply matching neither text, such as "OK", changes nothing, yet it still
                    // counts as success below.
                    if (responseBody.equals("NOT ENABLED")){
                        try {
                            IsTradingEnabled.postValue(false);
                        } catch (Exception exc){}
                    }

                } catch (Exception exc){

                    // Anything thrown while the reply is handled is logged together with the
                    // response body.
                    String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exc);
                    String logMessage = exc.getMessage();
                    String logException = null;
                    try {
                        logException = "{ \"responseBody\": \"" + responseBody + "\" }";
                    } catch (Exception exc2){}
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, logMessage, logException, logStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    // After such an exception the same flag is sent again with the error counter
                    // raised.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetTradingEnabledSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter == null ? 1 : errorRetryCounter + 1);
                        }, 2000);
                    }

                    return;
                }

                // Runs after any valid reply, whether or not it changed the flag.
                MainActivity.SetNetworkOk();

                // Logs a recovery when the setting went through after a retry.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    String successStackTrace = LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace());
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetTradingEnabledByAccountNumber", null, successStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An unauthorized status ends the chain.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed( () -> {
                        // Transport retries resend the same isEnabled and keep errorRetryCounter
                        // unchanged.
                        SetTradingEnabledSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter);
                    } , 2000);

                    // Logs once, on the first failed attempt.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessageString = "SetTradingEnabledByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessageString, null, stackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // In the background the failure is logged at ERROR and the setting is not
                    // retried.
                    String stackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                    String exceptionMessageString = "SetTradingEnabledByAccountNumber" + " - " + throwable.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessageString, null, stackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Sends the automatic stop loss flag for the selected account. IsAutomaticStopLossEnabled
     * changes only when the reply is "ENABLED" or "NOT ENABLED".
     */
    public void SetAutomaticStopLossEnabledSetting(boolean isEnabled, Integer retryCount, Integer errorRetryCounter)
    {
        // Returning false leaves IsAutomaticStopLossEnabled unchanged.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryCounter)){
            return;
        }

        RequestParams params = new RequestParams();
        // Uses the stored Authorization. get() throws when no account is selected.
        TradingAccount selectedAccount = this.Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
        params.put("brokerName", selectedAccount.BrokerName);
        params.put("accountNumber", selectedAccount.AccountNumber);
        // The boolean is sent as 1 or 0.
        params.put("isEnabled", isEnabled ? 1 : 0);
        HttpUtils.post("SetAutomaticStopLossEnabledByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // Invalid replies are retried and post nothing.
                if (!HttpUtils.IsValidResponse(responseBody.toString())){

                    if (MainActivity.AppIsForegroundRunning) {

                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // A null error counter counts as 0, so the next attempt receives 1.
                            SetAutomaticStopLossEnabledSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter == null ? 1 : errorRetryCounter + 1);
                        }, 2000);

                        // Logs only the first invalid reply.
                        if (errorRetryCounter == null || errorRetryCounter == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                try{
                    // An exact "ENABLED" reply posts true.
                    if (responseBody.equals("ENABLED")){
                        try {
                            IsAutomaticStopLossEnabled.postValue(true);
                        } catch (Exception exc){}
                    }

                    // An exact "NOT ENABLED" reply posts false; any other valid text changes
                    // nothing.
                    if (responseBody.equals("NOT ENABLED")){
                        try {
                            IsAutomaticStopLossEnabled.postValue(false);
                        } catch (Exception exc){}
                    }

                } catch (Exception exc){

                    // A failure while handling the reply is logged with the response body.
                    String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exc);
                    String logMessage = exc.getMessage();
                    String logException = null;
                    try {
                        logException = "{ \"responseBody\": \"" + responseBody + "\" }";
                    } catch (Exception exc2){}
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, logMessage, logException, logStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    // The flag is then resent with the error counter raised.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetAutomaticStopLossEnabledSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter == null ? 1 : errorRetryCounter + 1);
                        }, 2000);
                    }

                    return;
                }

                // Reached after any valid reply.
                MainActivity.SetNetworkOk();

                // Logs a recovery after one or more retries.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    String successStackTrace = LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace());
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetAutomaticStopLossEnabledByAccountNumber", null, successStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An unauthorized status ends the chain.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed( () -> {
                        // Transport retries keep the error counter unchanged.
                        SetAutomaticStopLossEnabledSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter);
                    } , 2000);

                    // Logs once, on the first failure.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessageString = "SetAutomaticStopLossEnabledByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessageString, null, stackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // In the background only an ERROR entry is written.
                    String stackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                    String exceptionMessageString = "SetAutomaticStopLossEnabledByAccountNumber" + " - " + throwable.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessageString, null, stackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Sends the automatic suggestion flag for automated signals and posts back the state the
     * server confirms, retrying in the foreground on failures and invalid replies.
     */
    public void SetAutomaticSuggestionForAutomatedSignalsSetting(boolean isEnabled, Integer retryCount, Integer errorRetryCounter)
    {
        // Returning false here stops the chain.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryCounter)){
            return;
        }

        RequestParams params = new RequestParams();
        // Needs the stored Authorization with a selected account.
        TradingAccount selectedAccount = this.Authorization.TradingAccounts.stream().filter(p -> p.IsSelected).findFirst().get();
        params.put("brokerName", selectedAccount.BrokerName);
        params.put("accountNumber", selectedAccount.AccountNumber);
        // Sent as 1 for enabled and 0 for disabled.
        params.put("isEnabled", isEnabled ? 1 : 0);
        HttpUtils.post("SetAutomaticSuggestionForAutomatedSignalsByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // An invalid reply schedules a retry.
                if (!HttpUtils.IsValidResponse(responseBody.toString())){

                    if (MainActivity.AppIsForegroundRunning) {

                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // The error counter goes from null or n to 1 or n+1.
                            SetAutomaticSuggestionForAutomatedSignalsSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter == null ? 1 : errorRetryCounter + 1);
                        }, 2000);

                        // Only the first invalid reply is logged.
                        if (errorRetryCounter == null || errorRetryCounter == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                try{
                    // "ENABLED" posts true.
                    if (responseBody.equals("ENABLED")){
                        try {
                            AutomaticSuggestionForAutomatedSignals.postValue(true);
                        } catch (Exception exc){}
                    }

                    // "NOT ENABLED" posts false; other valid replies leave the value alone.
                    if (responseBody.equals("NOT ENABLED")){
                        try {
                            AutomaticSuggestionForAutomatedSignals.postValue(false);
                        } catch (Exception exc){}
                    }

                } catch (Exception exc){

                    // Any exception while handling the reply is logged with the response body.
                    String logStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exc);
                    String logMessage = exc.getMessage();
                    String logException = null;
                    try {
                        logException = "{ \"responseBody\": \"" + responseBody + "\" }";
                    } catch (Exception exc2){}
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, logMessage, logException, logStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    // The flag is then resent with the error counter raised.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetAutomaticSuggestionForAutomatedSignalsSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter == null ? 1 : errorRetryCounter + 1);
                        }, 2000);
                    }

                    return;
                }

                // Runs after every valid reply.
                MainActivity.SetNetworkOk();

                // Logs a recovery after at least one retry.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    String successStackTrace = LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace());
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetAutomaticSuggestionForAutomatedSignalsByAccountNumber", null, successStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An unauthorized status ends the chain.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {

                    HttpUtils.RetryThreadHandler.getHandler().postDelayed( () -> {
                        // Transport retries keep the error counter.
                        SetAutomaticSuggestionForAutomatedSignalsSetting(isEnabled, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryCounter);
                    } , 2000);

                    // Logs once, on the chain's first failure.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessageString = "SetAutomaticSuggestionForAutomatedSignalsByAccountNumber" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessageString, null, stackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // In the background only an ERROR entry is written.
                    String stackTraceString = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                    String exceptionMessageString = "SetAutomaticSuggestionForAutomatedSignalsByAccountNumber" + " - " + throwable.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessageString, null, stackTraceString, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /*
     * Setters that send strategy settings for the selected trading account to the server, retry
     * failed requests, and publish the resulting state to live data.
     */

    public void SetAutomaticSuggestionForManualSignalsSetting(boolean isEnabled, Integer retryNumber,
                                                              Integer errorRetryNumber) {
        // Returning false here ends the chain for the manual-signal suggestion setting.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryNumber))
            return;

        RequestParams params = new RequestParams();
        // Reads the stored Authorization; get() throws when no account is selected.
        TradingAccount selectedTradingAccount =
                Authorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();
        params.put("brokerName", selectedTradingAccount.BrokerName);
        params.put("accountNumber", selectedTradingAccount.AccountNumber);
        // Sent as 1 or 0.
        params.put("isEnabled", isEnabled == true ? 1 : 0);

        HttpUtils.post("SetAutomaticSuggestionForManualSignalsByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {

                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning) {
                    // Transport retries keep errorRetryNumber unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAutomaticSuggestionForManualSignalsSetting(isEnabled,
                            retryNumber == null ? HttpUtils.RetryCount : retryNumber-1, errorRetryNumber),
                            2000L);
                    // A null retryNumber also gives a difference of 0, so either test picks out
                    // the first attempt.
                    if(retryNumber == null ||
                            (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String message = "SetAutomaticSuggestionForManualSignalsByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message,
                                null, stackTrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    // In the background only an ERROR entry is written.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String message = "SetAutomaticSuggestionForManualSignalsByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message,
                            null, stackTrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // response will be string.
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // An invalid reply schedules a retry with the error number raised,
                        // treating null as 0.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAutomaticSuggestionForManualSignalsSetting(isEnabled,
                                retryNumber == null ? HttpUtils.RetryCount : retryNumber-1,
                                errorRetryNumber == null ? 1 : errorRetryNumber+1),
                                2000L);

                        // Logs only the first invalid reply.
                        if(errorRetryNumber == null || errorRetryNumber == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + "NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    return;
                }

                try {
                    // Thanks to else-if, a reply can reach only one branch. Text other than these
                    // two posts nothing.
                    if (response.equals("ENABLED")) {
                        try { AutomaticSuggestionForManualSignals.postValue(true); } catch (Exception o) {}
                    }
                    else if (response.equals("NOT ENABLED")) {
                        try { AutomaticSuggestionForManualSignals.postValue(false); } catch (Exception o) {}
                    }
                } catch (Exception o) {
                    // Any exception here is logged with the response body.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), o);
                    String message = o.getMessage();
                    String parameters = null;
                    try { parameters = "{ \"responseBody\": \"" + response + "\" }"; } catch (Exception i) {}
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, parameters,
                            stackTrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    // The setting is then resent with the error number raised.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAutomaticSuggestionForManualSignalsSetting(isEnabled,
                                retryNumber == null ? HttpUtils.RetryCount : retryNumber-1,
                                errorRetryNumber == null ? 1 : errorRetryNumber+1),
                                2000L);
                    }

                    return;
                }

                // Reached after any valid reply.
                MainActivity.SetNetworkOk();
                // Logs a recovery when retries were needed.
                if((HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " +
                            "SetAutomaticSuggestionForManualSignalsByAccountNumber",
                            null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                            getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

        }, 15000);

    }

    /**
     * Sends the automatic minimum profit partial close flag and posts "ENABLED" as true and "NOT
     * ENABLED" as false. Other valid replies leave AutomaticMinProfitPartialClose unchanged.
     */
    public void SetAutomaticMinProfitPartialCloseSetting(boolean isEnabled, Integer retryNumber,
                                                         Integer errorRetryNumber) {
        // Returning false ends the chain.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryNumber)) return;

        RequestParams params = new RequestParams();
        TradingAccount selectedTradingAccount =
                Authorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();
        params.put("brokerName", selectedTradingAccount.BrokerName);
        params.put("accountNumber", selectedTradingAccount.AccountNumber);
        // Sent as 1 or 0.
        params.put("isEnabled", isEnabled == true ? 1 : 0);

        HttpUtils.post("SetAutomaticMinProfitPartialCloseByAccountNumber", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {

                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning) {
                    // Transport retries keep the error number unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAutomaticMinProfitPartialCloseSetting(isEnabled,
                            retryNumber == null ? HttpUtils.RetryCount : retryNumber-1, errorRetryNumber),
                            2000L);
                    // Either test is true only on the chain's first attempt.
                    if(retryNumber == null ||
                            (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String message = "SetAutomaticMinProfitPartialCloseByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message,
                                null, stackTrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    // In the background only an ERROR entry is written.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String message = "SetAutomaticMinProfitPartialCloseByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message,
                            null, stackTrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // response will be string.
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        // Invalid replies retry with a null-safe raised error number.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAutomaticMinProfitPartialCloseSetting(isEnabled,
                                retryNumber == null ? HttpUtils.RetryCount : retryNumber-1,
                                errorRetryNumber == null ? 1 : errorRetryNumber+1),
                                2000L);

                        // Logs only the first invalid reply.
                        if(errorRetryNumber == null || errorRetryNumber == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + "NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    return;
                }

                try {
                    // Only these two exact texts change the value.
                    if (response.equals("ENABLED")) {
                        try { AutomaticMinProfitPartialClose.postValue(true); } catch (Exception o) {}
                    }
                    else if (response.equals("NOT ENABLED")) {
                        try { AutomaticMinProfitPartialClose.postValue(false); } catch (Exception o) {}
                    }
                } catch (Exception o) {
                    // Exceptions are logged with the response body.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), o);
                    String message = o.getMessage();
                    String parameters = null;
                    try { parameters = "{ \"responseBody\": \"" + response + "\" }"; } catch (Exception i) {}
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, parameters,
                            stackTrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    // The request is then resent with a raised error number.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAutomaticMinProfitPartialCloseSetting(isEnabled,
                                retryNumber == null ? HttpUtils.RetryCount : retryNumber-1,
                                errorRetryNumber == null ? 1 : errorRetryNumber+1),
                                2000L);
                    }

                    return;
                }

                // Reached after every valid reply.
                MainActivity.SetNetworkOk();
                // Logs a recovery after retries.
                if((HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " +
                            "SetAutomaticMinProfitPartialCloseByAccountNumber",
                            null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                            getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);

    }

    /**
     * Sends a new minimum profit partial close percentage and publishes it only when the server
     * answers "OK". Any other valid reply re-posts the current value.
     */
    public void SetMinProfitPartialClosePercentageSetting(Integer percentage, Integer retryNumber,
                                                          Integer errorRetryNumber) {
        // Returning false here ends the chain.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryNumber)) return;

        RequestParams params = new RequestParams();
        TradingAccount selectedTradingAccount =
                Authorization.TradingAccounts.stream().filter(x -> x.IsSelected).findFirst().get();
        params.put("brokerName", selectedTradingAccount.BrokerName);
        params.put("accountNumber", selectedTradingAccount.AccountNumber);
        // The percentage is sent as text; a null percentage throws here before any request is
        // made.
        params.put("percentage", percentage.toString());

        HttpUtils.post("SetMinProfitPartialClosePercentageByAccountNumber", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {

                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                if (MainActivity.AppIsForegroundRunning) {
                    // Transport retries resend the same percentage with the error number
                    // unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMinProfitPartialClosePercentageSetting(percentage,
                            retryNumber == null ? HttpUtils.RetryCount : retryNumber-1, errorRetryNumber),
                            2000L);
                    // Logs only when the first attempt fails.
                    if(retryNumber == null ||
                            (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String message = "SetMinProfitPartialClosePercentageByAccountNumber" + " - " + e.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message,
                                null, stackTrace, getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    // In the background only an ERROR entry is written.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String message = "SetMinProfitPartialClosePercentageByAccountNumber" + " - " + e.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message,
                            null, stackTrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // response will be string.
                if(!HttpUtils.IsValidResponse(response.toString()))
                {
                    // Invalid replies retry with the error number raised null-safely.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMinProfitPartialClosePercentageSetting(percentage,
                                retryNumber == null ? HttpUtils.RetryCount : retryNumber-1,
                                errorRetryNumber == null ? 1 : errorRetryNumber+1),
                                2000L);

                        // Logs only the first invalid reply.
                        if(errorRetryNumber == null || errorRetryNumber == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + "NOT VALID RESPONSE",
                                    null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                // Handling response from API.
                try { if (response.equals("OK")) {
                    // For example, sending 25 and receiving "OK" posts 25.
                    try { MinProfitPartialClosePercentage.postValue(percentage); } catch (Exception o) {}
                } else {
                    // A reply other than "OK" re-posts the current value, so observers are
                    // notified with the percentage the server last confirmed.
                    try { MinProfitPartialClosePercentage.postValue(MinProfitPartialClosePercentage.getValue()); } catch (Exception o) {}
                }} catch (Exception o) {
                    // Exceptions are logged with the response body.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), o);
                    String message = o.getMessage();
                    String parameters = null;
                    try { parameters = "{ \"responseBody\": \"" + response + "\" }"; } catch (Exception i) {}
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, parameters,
                            stackTrace, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    // The same percentage is then resent with a raised error number.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMinProfitPartialClosePercentageSetting(percentage,
                                retryNumber == null ? HttpUtils.RetryCount : retryNumber-1,
                                errorRetryNumber == null ? 1 : errorRetryNumber+1),
                                2000L);
                    }

                    return;
                }

                // Reached after any valid reply.
                MainActivity.SetNetworkOk();
                // Logs a recovery after retries.
                if((HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber)) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " +
                            "SetMinProfitPartialClosePercentageByAccountNumber",
                            null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                            getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

        }, 15000);
    }


    /******************** SET METHODS *****************/

    public void SetSizeSettingsMaxEurSetting(Double maxEur, Integer retryCount, Integer errorRetryIndex) {
        // Returning false ends the chain; SizeSettingsMaxEur keeps its value.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        // The endpoint name is reused as the label in every log message of this chain.
        String methodName = "SetSizeSettingsMaxEurByAccountNumber";
        RequestParams requestParams = new RequestParams();

        // Needs the stored Authorization with a selected account, otherwise get() throws.
        TradingAccount currentAccount = Authorization.TradingAccounts.stream().filter(a -> a.IsSelected).findFirst().get();
        requestParams.put("brokerName", currentAccount.BrokerName);
        requestParams.put("accountNumber", currentAccount.AccountNumber);
        // Double.toString sends 250.0 as "250.0". A null maxEur throws here.
        requestParams.put("maxEur", maxEur.toString());
        HttpUtils.post(methodName, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                if(MainActivity.AppIsForegroundRunning) {
                    // Transport retries resend the same amount with the error index unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSizeSettingsMaxEurSetting(maxEur,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000L);
                    // Logs once, on the first failed attempt.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessage = methodName + " - " + throwable.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessage,
                                null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else {
                    // In the background only an ERROR entry is written.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exceptionMessage = methodName + " - " + throwable.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, null, stackTrace,
                            getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // The valid-reply path comes first here; the retry path for rejected replies is in
                // the else branch.
                if (HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    try
                    {
                        // Only the exact text "OK" confirms the new amount.
                        boolean isProcessed = responseBody.equals("OK");
                        try {
                            // For example, sending 500.0 with an "OK" reply posts 500.0; any other
                            // valid reply re-posts the current amount.
                            SizeSettingsMaxEur.postValue(isProcessed ? maxEur : SizeSettingsMaxEur.getValue());
                        }
                        catch (Exception ex) {}
                    }
                    catch (Exception ex)
                    {
                        // Exceptions are logged with the response body.
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String responseBody2 = null;
                        try { responseBody2 = "{ \"responseBody\": \"" + responseBody + "\" }"; }
                        catch (Exception e) {}
                        LogEntry logEntry = new LogEntry(
                                LogEntry.LogLevel.ERROR,
                                ex.getMessage(),
                                responseBody2,
                                stackTrace,
                                getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);

                        if(MainActivity.AppIsForegroundRunning) {
                            // The error index is raised from 0 when it is null.
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSizeSettingsMaxEurSetting(maxEur,
                                    retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        }
                        return;
                    }
                    // Runs after every valid reply.
                    MainActivity.SetNetworkOk();
                    // Logs a recovery after one or more retries.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0){
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + methodName,
                                null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else {
                    if(MainActivity.AppIsForegroundRunning) {
                        // An invalid reply retries with a null-safe raised error index.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSizeSettingsMaxEurSetting(maxEur,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        // Logs only the first invalid reply.
                        if(errorRetryIndex==null || errorRetryIndex == 0) {
                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                        }
                    }
                }

            }
        }, 15000);
    }

    /**
     * Sends a new fixed size for the selected account and posts it once the server answers "OK",
     * retrying in the foreground otherwise.
     */
    public void SetSizeSettingsFixedSizeSetting(Double fixedSize, Integer retryCount, Integer errorRetryIndex) {
        // Returning false ends the chain.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        // The endpoint name doubles as the log label.
        String methodName = "SetSizeSettingsFixedSizeByAccountNumber";
        RequestParams requestParams = new RequestParams();

        // Reads the selected account from the stored Authorization; get() throws when none is
        // selected.
        TradingAccount currentAccount = Authorization.TradingAccounts.stream().filter(a -> a.IsSelected).findFirst().get();
        requestParams.put("brokerName", currentAccount.BrokerName);
        requestParams.put("accountNumber", currentAccount.AccountNumber);
        // A null fixedSize throws here before the request is built.
        requestParams.put("fixedSize", fixedSize.toString());
        HttpUtils.post(methodName, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                if(MainActivity.AppIsForegroundRunning) {
                    // Transport retries keep the error index unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSizeSettingsFixedSizeSetting(fixedSize,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000L);
                    // Logs only on the first attempt's failure.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessage = methodName + " - " + throwable.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessage,
                                null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else{
                    // In the background only an ERROR entry is written.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exceptionMessage = methodName + " - " + throwable.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, null, stackTrace,
                            getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    try
                    {
                        // "OK" is the only reply that commits the sent size.
                        boolean isProcessed = responseBody.equals("OK");
                        try {
                            // Other valid replies re-post the current size, so observers are
                            // notified either way.
                            SizeSettingsFixedSize.postValue(isProcessed ? fixedSize : SizeSettingsFixedSize.getValue());
                        }
                        catch (Exception ex) {}
                    }
                    catch (Exception ex)
                    {
                        // Exceptions are logged with the response body.
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String responseBody2 = null;
                        try { responseBody2 = "{ \"responseBody\": \"" + responseBody + "\" }"; }
                        catch (Exception e) {}
                        LogEntry logEntry = new LogEntry(
                                LogEntry.LogLevel.ERROR,
                                ex.getMessage(),
                                responseBody2,
                                stackTrace,
                                getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);

                        if(MainActivity.AppIsForegroundRunning) {
                            // Resends the same size with the error index raised.
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSizeSettingsFixedSizeSetting(fixedSize,
                                    retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        }
                        return;
                    }
                    // Reached after every valid reply.
                    MainActivity.SetNetworkOk();
                    // Logs a recovery after retries.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0){
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + methodName,
                                null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                    }
                }
                else {
                    if(MainActivity.AppIsForegroundRunning) {
                        // Invalid replies retry with the error index raised null-safely.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSizeSettingsFixedSizeSetting(fixedSize,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        // Logs the first invalid reply only.
                        if(errorRetryIndex==null || errorRetryIndex == 0) {
                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                        }
                    }
                }

            }
        }, 15000);
    }

    /**
     * Sends new alert persistency minutes keyed only on the user id, and publishes them once the
     * server answers "OK".
     */
    public void SetAlertPersistencySetting(Integer minutes, Integer retryCount, Integer errorRetryIndex) {
        // Returning false ends the chain.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        String methodName = "SetAlertPersistencyByAccountNumber";
        RequestParams requestParams = new RequestParams();

        // Authorization must be set, but no selected account is needed because only the user id
        // and minutes are sent.
        requestParams.put("userId", Authorization.UserId);
        // A null minutes value throws here before the request is made.
        requestParams.put("minutes", minutes.toString());
        HttpUtils.post(methodName, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                if(MainActivity.AppIsForegroundRunning) {
                    // Transport retries resend the same minutes with the error index unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAlertPersistencySetting(minutes,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000L);
                    // Logs once, on the first failure.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessage = methodName + " - " + throwable.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessage,
                                null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else{
                    // In the background only an ERROR entry is written.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exceptionMessage = methodName + " - " + throwable.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, null, stackTrace,
                            getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    try
                    {
                        // Only "OK" commits the new minutes.
                        boolean isProcessed = responseBody.equals("OK");
                        try {
                            // For example, sending 30 with an "OK" reply posts 30; other valid
                            // replies re-post the current value.
                            AlertPersistency.postValue(isProcessed ? minutes : AlertPersistency.getValue());
                        }
                        catch (Exception ex) {}
                    }
                    catch (Exception ex)
                    {
                        // Exceptions are logged with the response body.
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String responseBody2 = null;
                        try { responseBody2 = "{ \"responseBody\": \"" + responseBody + "\" }"; }
                        catch (Exception e) {}
                        LogEntry logEntry = new LogEntry(
                                LogEntry.LogLevel.ERROR,
                                ex.getMessage(),
                                responseBody2,
                                stackTrace,
                                getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);

                        if(MainActivity.AppIsForegroundRunning) {
                            // Resends with the error index raised, treating null as 0.
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAlertPersistencySetting(minutes,
                                    retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        }
                        return;
                    }
                    // Runs after any valid reply.
                    MainActivity.SetNetworkOk();
                    // Logs a recovery after at least one retry.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0){
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + methodName,
                                null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else {
                    if(MainActivity.AppIsForegroundRunning) {
                        // Invalid replies retry with a raised error index.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAlertPersistencySetting(minutes,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        // Logs only the first invalid reply.
                        if(errorRetryIndex==null || errorRetryIndex == 0) {
                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                        }
                    }
                }

            }
        }, 15000);
    }

    /**
     * Sends new pattern persistency minutes for the user id and posts them to PatternPersistency
     * when the server answers "OK".
     */
    public void SetPatternPersistencySetting(Integer minutes, Integer retryCount, Integer errorRetryIndex) {
        // Returning false stops the chain.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        String methodName = "SetPatternPersistencyByAccountNumber";
        RequestParams requestParams = new RequestParams();

        // The user id alone identifies the setting; Authorization must not be null.
        requestParams.put("userId", Authorization.UserId);
        // A null minutes value throws here.
        requestParams.put("minutes", minutes.toString());
        HttpUtils.post(methodName, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                if(MainActivity.AppIsForegroundRunning) {
                    // Transport retries keep the error index.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetPatternPersistencySetting(minutes,
                            retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000L);
                    // Logs only the first failure.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exceptionMessage = methodName + " - " + throwable.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exceptionMessage,
                                null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else{
                    // In the background only an ERROR entry is written.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exceptionMessage = methodName + " - " + throwable.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, exceptionMessage, null, stackTrace,
                            getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (HttpUtils.IsValidResponse(responseBody.toString()))
                {
                    try
                    {
                        // "OK" is the only reply that confirms the change.
                        boolean isProcessed = responseBody.equals("OK");
                        try {
                            // Any other valid reply re-posts the unchanged minutes.
                            PatternPersistency.postValue(isProcessed ? minutes : PatternPersistency.getValue());
                        }
                        catch (Exception ex) {}
                    }
                    catch (Exception ex)
                    {
                        // Exceptions are logged with the response body.
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                        String responseBody2 = null;
                        try { responseBody2 = "{ \"responseBody\": \"" + responseBody + "\" }"; }
                        catch (Exception e) {}
                        LogEntry logEntry = new LogEntry(
                                LogEntry.LogLevel.ERROR,
                                ex.getMessage(),
                                responseBody2,
                                stackTrace,
                                getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);

                        if(MainActivity.AppIsForegroundRunning) {
                            // Resends with a null-safe raised error index.
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetPatternPersistencySetting(minutes,
                                    retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        }
                        return;
                    }
                    // Reached after every valid reply.
                    MainActivity.SetNetworkOk();
                    // Logs a recovery after retries.
                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0){
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + methodName,
                                null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }
                }
                else {
                    if(MainActivity.AppIsForegroundRunning) {
                        // Invalid replies retry with the error index raised.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetPatternPersistencySetting(minutes,
                                retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetryIndex == null ? 0 : errorRetryIndex) + 1), 2000L);
                        // Logs the first invalid reply only.
                        if(errorRetryIndex==null || errorRetryIndex == 0) {
                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                        }
                    }
                }

            }
        }, 15000);
    }


    /**
     * This function uses an HTTP request to set the signal persistency.
     * If the answer from the server is positive, function exits,
     * otherwise, request is sent again.
     * If the app is not running in foreground, the retry process stops.
     *
     * @param minutes The signal persistency in minutes.
     * @param retryCount: The retry counter that is used to retry a failed request.
     * @param errorRetryIndex: The retry index of an error.
     */
    public void SetSignalPersistencySetting(Integer minutes, Integer retryCount, Integer errorRetryIndex)
    {
        // Returning false ends the chain before Authorization is read.
        if(MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex) == false)
            return;

        RequestParams rp = new RequestParams();
        // Only userId and minutes are sent; Authorization must be set beforehand.
        rp.put("userId", Authorization.UserId);
        // A null minutes value throws here.
        rp.put("minutes", minutes.toString());
        HttpUtils.post("SetSignalPersistencyByAccountNumber", rp, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode) == true)
                    return;

                if(MainActivity.AppIsForegroundRunning == false)
                {
                    // The background case is checked first here, with the foreground retry in the
                    // else branch.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exOrResMessage = "SetSignalPersistencyByAccountNumber" + " - " + throwable.getMessage();
                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);
                }
                else
                {
                    //we only retry to execute failed request if app is running in foreground
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        // The error index is passed on unchanged because this was a transport
                        // failure.
                        SetSignalPersistencySetting(minutes, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex);
                    }, 2 * 1000);

                    if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) == 0)
                    {
                        //let's log only if it is the first failure
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exOrResMessage = "SetSignalPersistencyByAccountNumber" + " - " + throwable.getMessage();
                        LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(newLogEntry);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                if(HttpUtils.IsValidResponse(responseString.toString()) == false)
                {
                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute failed request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // Invalid replies raise the error index by one.
                            SetSignalPersistencySetting(minutes, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);

                        if(errorRetryIndex == null || errorRetryIndex == 0)
                        {
                            //let's log only if it is the first failure
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                boolean isSuccessful = false;
                try
                {
                    // For example, sending 20 with an "OK" reply posts 20 below.
                    isSuccessful = responseString.equals("OK");
                }
                catch(Exception ex)
                {
                    // Exceptions are logged with the response body.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String exOrResMessage = ex.getMessage();
                    String errorMessage = null;
                    try
                    {
                        errorMessage = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch(Exception ex2)
                    {
                    }

                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, errorMessage, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);

                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute the request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // Resends the same minutes with a raised error index.
                            SetSignalPersistencySetting(minutes, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);
                    }

                    return;
                }

                try
                {
                    // Any valid reply other than "OK" re-posts the current value instead.
                    if(isSuccessful == true)
                        SignalPersistency.postValue(minutes);
                    else
                        SignalPersistency.postValue(SignalPersistency.getValue());
                }
                catch(Exception ex)
                {
                }

                //everything is OK, so if Network was not available we set it as OK
                MainActivity.SetNetworkOk();

                // Logs only when the setting succeeded after at least one retry.
                if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) > 0)
                {
                    //log only if retry succeeded
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetSignalPersistencyByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * This function uses an HTTP request to set the trading timeframe.
     * If the answer from the server is positive, function exits,
     * otherwise, request is sent again.
     * If the app is not running in foreground, the retry process stops.
     *
     * @param tradingTimeframe The specified trading timeframe.
     * @param retryCount: The retry counter that is used to retry a failed request.
     * @param errorRetryIndex: The retry index of an error.
     */
    public void SetTradingTimeframeSetting(String tradingTimeframe, Integer retryCount, Integer errorRetryIndex)
    {
        // Returning false here ends the chain.
        if(MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex) == false)
            return;

        RequestParams rp = new RequestParams();
        // Reads the selected account from the stored Authorization; get() throws when none is
        // selected.
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();
        rp.put("brokerName", tradingAccount.BrokerName);
        rp.put("accountNumber", tradingAccount.AccountNumber);
        // A null timeframe throws on toString before the request is built.
        rp.put("tradingTimeframe", tradingTimeframe.toString());
        HttpUtils.post("SetTradingTimeframeByAccountNumber", rp, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode) == true)
                    return;

                if(MainActivity.AppIsForegroundRunning == false)
                {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exOrResMessage = "SetTradingTimeframeByAccountNumber" + " - " + throwable.getMessage();
                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);
                }
                else
                {
                    //we only retry to execute failed request if app is running in foreground
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        // Transport retries keep the error index unchanged.
                        SetTradingTimeframeSetting(tradingTimeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex);
                    }, 2 * 1000);

                    // The difference is 0 only on the first attempt of the chain.
                    if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) == 0)
                    {
                        //let's log only if it is the first failure
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exOrResMessage = "SetTradingTimeframeByAccountNumber" + " - " + throwable.getMessage();
                        LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(newLogEntry);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                if(HttpUtils.IsValidResponse(responseString.toString()) == false)
                {
                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute failed request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // Invalid replies raise the error index by one.
                            SetTradingTimeframeSetting(tradingTimeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);

                        if(errorRetryIndex == null || errorRetryIndex == 0)
                        {
                            //let's log only if it is the first failure
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                boolean isSuccessful = false;
                try
                {
                    // Only "OK" confirms the timeframe.
                    isSuccessful = responseString.equals("OK");
                }
                catch(Exception ex)
                {
                    // Exceptions are logged with the response body.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String exOrResMessage = ex.getMessage();
                    String errorMessage = null;
                    try
                    {
                        errorMessage = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch(Exception ex2)
                    {
                    }

                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, errorMessage, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);

                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute the request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // Resends the same timeframe with the error index raised.
                            SetTradingTimeframeSetting(tradingTimeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);
                    }

                    return;
                }

                try
                {
                    // On "OK" the sent string is posted; otherwise the current one is re-posted.
                    if(isSuccessful == true)
                        TradingTimeframe.postValue(tradingTimeframe);
                    else
                        TradingTimeframe.postValue(TradingTimeframe.getValue());
                }
                catch(Exception ex)
                {
                }

                //everything is OK, so if Network was not available we set it as OK
                MainActivity.SetNetworkOk();

                // Logs a recovery after retries.
                if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) > 0)
                {
                    //log only if retry succeeded
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetTradingTimeframeByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * This function uses an HTTP request to set the size setting type.
     * If the answer from the server is positive, function exits,
     * otherwise, request is sent again.
     * If the app is not running in foreground, the retry process stops.
     *
     * @param sizeSettings The specified size settings.
     * @param retryCount: The retry counter that is used to retry a failed request.
     * @param errorRetryIndex: The retry index of an error.
     */
    public void SetSizeSettingsTypeSetting(String sizeSettings, Integer retryCount, Integer errorRetryIndex)
    {
        // Returning false here ends the chain.
        if(MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex) == false)
            return;

        RequestParams rp = new RequestParams();
        // Needs a selected account in the stored Authorization.
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();
        rp.put("brokerName", tradingAccount.BrokerName);
        rp.put("accountNumber", tradingAccount.AccountNumber);
        // The type string is sent as given; SizeSettingsType stores the same string after an "OK"
        // reply.
        rp.put("sizeSettingsType", sizeSettings);
        HttpUtils.post("SetSizeSettingsTypeByAccountNumber", rp, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode) == true)
                    return;

                if(MainActivity.AppIsForegroundRunning == false)
                {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exOrResMessage = "SetSizeSettingsTypeByAccountNumber" + " - " + throwable.getMessage();
                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);
                }
                else
                {
                    //we only retry to execute failed request if app is running in foreground
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        // Transport retries keep the error index.
                        SetSizeSettingsTypeSetting(sizeSettings, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex);
                    }, 2 * 1000);

                    // Logs only the first failure.
                    if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) == 0)
                    {
                        //let's log only if it is the first failure
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exOrResMessage = "SetSizeSettingsTypeByAccountNumber" + " - " + throwable.getMessage();
                        LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(newLogEntry);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                if(HttpUtils.IsValidResponse(responseString.toString()) == false)
                {
                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute failed request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // Invalid replies raise the error index.
                            SetSizeSettingsTypeSetting(sizeSettings, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);

                        if(errorRetryIndex == null || errorRetryIndex == 0)
                        {
                            //let's log only if it is the first failure
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                boolean isSuccessful = false;
                try
                {
                    // "OK" is the only confirming reply.
                    isSuccessful = responseString.equals("OK");
                }
                catch(Exception ex)
                {
                    // Exceptions are logged with the response body.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String exOrResMessage = ex.getMessage();
                    String errorMessage = null;
                    try
                    {
                        errorMessage = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch(Exception ex2)
                    {
                    }

                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, errorMessage, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);

                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute the request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // Resends the same type with a raised error index.
                            SetSizeSettingsTypeSetting(sizeSettings, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);
                    }

                    return;
                }

                try
                {
                    // Posts the sent type after "OK"; otherwise re-posts the current one.
                    if(isSuccessful == true)
                        SizeSettingsType.postValue(sizeSettings);
                    else
                        SizeSettingsType.postValue(SizeSettingsType.getValue());
                }
                catch(Exception ex)
                {
                }

                //everything is OK, so if Network was not available we set it as OK
                MainActivity.SetNetworkOk();

                // Logs a recovery after at least one retry.
                if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) > 0)
                {
                    //log only if retry succeeded
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetSizeSettingsTypeByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * This function uses an HTTP request to set the pattern timeframe.
     * If the answer from the server is positive, function exits,
     * otherwise, request is sent again.
     * If the app is not running in foreground, the retry process stops.
     *
     * @param patternTimeframe The specified pattern timeframe.
     * @param retryCount: The retry counter that is used to retry a failed request.
     * @param errorRetryIndex: The retry index of an error.
     */
    public void SetPatternTimeframeSetting(String patternTimeframe, Integer retryCount, Integer errorRetryIndex)
    {
        // Returning false ends the chain.
        if(MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex) == false)
            return;

        RequestParams rp = new RequestParams();
        // Reads the selected account; get() throws when none is selected.
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(ta -> ta.IsSelected).findFirst().get();
        rp.put("brokerName", tradingAccount.BrokerName);
        rp.put("accountNumber", tradingAccount.AccountNumber);
        // A null timeframe throws here.
        rp.put("patternTimeframe", patternTimeframe.toString());
        HttpUtils.post("SetPatternTimeframeByAccountNumber", rp, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // An unauthorized status ends the chain.
                if(MainActivity.CheckUnauthorizedResponse(statusCode) == true)
                    return;

                if(MainActivity.AppIsForegroundRunning == false)
                {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String exOrResMessage = "SetPatternTimeframeByAccountNumber" + " - " + throwable.getMessage();
                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);
                }
                else
                {
                    //we only retry to execute failed request if app is running in foreground
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        // Transport retries keep the error index.
                        SetPatternTimeframeSetting(patternTimeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex);
                    }, 2 * 1000);

                    // Logs only when the first attempt fails.
                    if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) == 0)
                    {
                        //let's log only if it is the first failure
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String exOrResMessage = "SetPatternTimeframeByAccountNumber" + " - " + throwable.getMessage();
                        LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + exOrResMessage, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(newLogEntry);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                if(HttpUtils.IsValidResponse(responseString.toString()) == false)
                {
                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute failed request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // Invalid replies raise the error index by one.
                            SetPatternTimeframeSetting(patternTimeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);

                        if(errorRetryIndex == null || errorRetryIndex == 0)
                        {
                            //let's log only if it is the first failure
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    return;
                }

                boolean isSuccessful = false;
                try
                {
                    // Only "OK" confirms the pattern timeframe.
                    isSuccessful = responseString.equals("OK");
                }
                catch(Exception ex)
                {
                    // Exceptions are logged with the response body.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String exOrResMessage = ex.getMessage();
                    String errorMessage = null;
                    try
                    {
                        errorMessage = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch(Exception ex2)
                    {
                    }

                    LogEntry newLogEntry = new LogEntry(LogEntry.LogLevel.ERROR, exOrResMessage, errorMessage, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(newLogEntry);

                    if(MainActivity.AppIsForegroundRunning == true)
                    {
                        //we only retry to execute the request if app is running in foreground
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            // Resends with a raised error index.
                            SetPatternTimeframeSetting(patternTimeframe, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1);
                        }, 2 * 1000);
                    }

                    return;
                }

                try
                {
                    // Posts the sent string after "OK"; otherwise the current value is re-posted.
                    if(isSuccessful == true)
                        PatternTimeframe.postValue(patternTimeframe);
                    else
                        PatternTimeframe.postValue(PatternTimeframe.getValue());
                }
                catch(Exception ex)
                {
                }

                //everything is OK, so if Network was not available we set it as OK
                MainActivity.SetNetworkOk();

                // Logs a recovery after retries.
                if((HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount)) > 0)
                {
                    //log only if retry succeeded
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetPatternTimeframeByAccountNumber", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }


    /**
     * Sends a new statistics start date for the selected account and posts it to
     * StatisticsStartDate when the server answers "OK". Other valid replies re-post the current
     * date.
     */
    public void SetStatisticsStartDateSetting(String startDate, Integer retryCount, Integer errorRetry) {
        // Returning false ends the chain.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetry)) return;

        RequestParams parameters = new RequestParams();
        String apiMethod = "SetStatisticsStartDateByAccountNumber";
        // Needs a selected account in the stored Authorization; get() throws otherwise.
        TradingAccount account = Authorization.TradingAccounts.stream().filter(x -> x.IsSelected == true).findFirst().get();
        parameters.put("brokerName", account.BrokerName);
        parameters.put("accountNumber", account.AccountNumber);
        // The date string is sent exactly as given.
        parameters.put("startDate", startDate);

        HttpUtils.post(apiMethod, parameters, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Invalid replies retry with a null-safe raised error counter.
                if (!HttpUtils.IsValidResponse(responseString.toString())) {
                    if (MainActivity.AppIsForegroundRunning == true) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetStatisticsStartDateSetting(startDate, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetry == null ? 0 : errorRetry) + 1);
                        }, 2000L);
                        // Logs only the first invalid reply.
                        if (errorRetry == null || errorRetry == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    return;
                }

                boolean isOk;
                try {
                    // Only the exact text "OK" counts as confirmation.
                    isOk = responseString.equals("OK") == true;
                } catch (Exception ex) {
                    // Exceptions are logged with the response body before a retry.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String message = ex.getMessage();
                    String requestBody = null;
                    try {
                        requestBody = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception exx) {  }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, requestBody, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    // Resends the same date with a raised error counter.
                    if (MainActivity.AppIsForegroundRunning == true) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetStatisticsStartDateSetting(startDate, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetry == null ? 0 : errorRetry) + 1);
                        }, 2000L);
                    }
                    return;
                }

                try {
                    // For example, sending a date with an "OK" reply posts that date; any other
                    // valid reply re-posts the current one.
                    if (isOk)
                        StatisticsStartDate.postValue(startDate);
                    else
                        StatisticsStartDate.postValue(StatisticsStartDate.getValue());
                } catch (Exception ex) {  }

                // Reached after any valid reply.
                MainActivity.SetNetworkOk();
                // Logs a recovery after retries.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + apiMethod, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                // An unauthorized status ends the chain.
                if (MainActivity.CheckUnauthorizedResponse(statusCode) == true) return;

                if (MainActivity.AppIsForegroundRunning == true) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        // Transport retries keep the error counter unchanged.
                        SetStatisticsStartDateSetting(startDate, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetry);
                    }, 2000L);
                    // Logs once, on the first failure.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                        String message = apiMethod + " - " + error.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    // In the background only an ERROR entry is written.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String message = apiMethod + " - " + error.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Enables or disables one pattern for the selected account. It posts the state the server
     * reports to the matching flag and keeps the given Notifications' RegisteredPatternTypes list
     * in step with it.
     */
    public void SetPatternEnabledSetting(String pattern, boolean enabled, Notifications route66Notifications, Integer retryCount, Integer errorRetry) {
        // Returning false ends the chain.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetry)) return;

        RequestParams parameters = new RequestParams();
        String apiMethod = "SetPatternEnabledByAccountNumber";
        // Needs a selected account in the stored Authorization.
        TradingAccount account = Authorization.TradingAccounts.stream().filter(x -> x.IsSelected == true).findFirst().get();
        parameters.put("brokerName", account.BrokerName);
        parameters.put("accountNumber", account.AccountNumber);
        parameters.put("patternName", pattern);
        // Sent as 1 or 0, together with the pattern name as given.
        parameters.put("isEnabled", enabled == true ? 1 : 0);

        HttpUtils.post(apiMethod, parameters, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Invalid replies retry with a raised error counter.
                if (!HttpUtils.IsValidResponse(responseString.toString())) {
                    if (MainActivity.AppIsForegroundRunning == true) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetPatternEnabledSetting(pattern, enabled, route66Notifications, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetry == null ? 0 : errorRetry) + 1);
                        }, 2000L);
                        // Logs only the first invalid reply.
                        if (errorRetry == null || errorRetry == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    return;
                }

                try {
                    // A new list is built from the registered patterns and edited instead of the
                    // one observers hold; it is published through postValue at the end. A null
                    // value makes this line throw, which is logged and retried.
                    List<Notifications.PatternType> enabledPatterns = route66Notifications.RegisteredPatternTypes.getValue().stream().collect(Collectors.toList());
                    // The labels need the exact pattern name. Any other name changes no flag, but
                    // the unchanged list is still re-posted.
                    switch (pattern) {
                        case "PatternTestaSpalle":
                            if (responseString.equals("ENABLED") == true) {
                                try { PatternIsTestaSpalleEnabled.postValue(true); } catch (Exception ex) {  }
                                // Adds the type only if no registered type has the same
                                // upper-cased name, so a repeated "ENABLED" reply never creates a
                                // duplicate.
                                if (enabledPatterns.stream().filter(x -> x.name().toUpperCase().equals("PATTERNTESTASPALLE")).count() == 0)
                                    enabledPatterns.add(Notifications.PatternType.PatternTestaSpalle);
                            }
                            if (responseString.equals("NOT ENABLED") == true) {
                                try { PatternIsTestaSpalleEnabled.postValue(false); } catch (Exception ex) {  }
                                // Removes the type only when it is present, so "NOT ENABLED" for
                                // an unregistered pattern leaves the list as it was.
                                if (enabledPatterns.stream().filter(x -> x.name().toUpperCase().equals("PATTERNTESTASPALLE")).findFirst().isPresent() == true)
                                    enabledPatterns.remove(Notifications.PatternType.PatternTestaSpalle);
                            }
                            break;
                        // Same rules as above, applied to the fractal pattern and its flag.
                        case "PatternFractal":
                            if (responseString.equals("ENABLED") == true) {
                                try { PatternIsFractalEnabled.postValue(true); } catch (Exception ex) {  }
                                if (enabledPatterns.stream().filter(x -> x.name().toUpperCase().equals("PATTERNFRACTAL")).count() == 0)
                                    enabledPatterns.add(Notifications.PatternType.PatternFractal);
                            }
                            if (responseString.equals("NOT ENABLED") == true) {
                                try { PatternIsFractalEnabled.postValue(false); } catch (Exception ex) {  }
                                if (enabledPatterns.stream().filter(x -> x.name().toUpperCase().equals("PATTERNFRACTAL")).findFirst().isPresent() == true)
                                    enabledPatterns.remove(Notifications.PatternType.PatternFractal);
                            }
                            break;
                        // Same rules as above, applied to the engulfing pattern and its flag.
                        case "PatternEngulfing":
                            if (responseString.equals("ENABLED") == true) {
                                try { PatternIsEngulfingEnabled.postValue(true); } catch (Exception ex) {  }
                                if (enabledPatterns.stream().filter(x -> x.name().toUpperCase().equals("PATTERNENGULFING")).count() == 0)
                                    enabledPatterns.add(Notifications.PatternType.PatternEngulfing);
                            }
                            if (responseString.equals("NOT ENABLED") == true) {
                                try { PatternIsEngulfingEnabled.postValue(false); } catch (Exception ex) {  }
                                if (enabledPatterns.stream().filter(x -> x.name().toUpperCase().equals("PATTERNENGULFING")).findFirst().isPresent() == true)
                                    enabledPatterns.remove(Notifications.PatternType.PatternEngulfing);
                            }
                            break;
                    }

                    // Publishes the edited list, so observers of RegisteredPatternTypes see the
                    // new set.
                    try { route66Notifications.RegisteredPatternTypes.postValue(enabledPatterns); } catch (Exception ex) {  }
                } catch (Exception ex) {
                    // Exceptions are logged with the response body.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String message = ex.getMessage();
                    String requestBody = null;
                    try {
                        requestBody = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception exx) {  }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, requestBody, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    // Resends the same request with a raised error counter.
                    if (MainActivity.AppIsForegroundRunning == true) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetPatternEnabledSetting(pattern, enabled, route66Notifications, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetry == null ? 0 : errorRetry) + 1);
                        }, 2000L);
                    }
                    return;
                }

                // Reached after the reply was applied.
                MainActivity.SetNetworkOk();
                // Logs a recovery after retries.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + apiMethod, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                // An unauthorized status ends the chain.
                if (MainActivity.CheckUnauthorizedResponse(statusCode) == true) return;

                if (MainActivity.AppIsForegroundRunning == true) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        // Transport retries keep the error counter.
                        SetPatternEnabledSetting(pattern, enabled, route66Notifications, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetry);
                    }, 2000L);
                    // Logs once, on the first failure.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                        String message = apiMethod + " - " + error.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    // In the background only an ERROR entry is written.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String message = apiMethod + " - " + error.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Saves one signal's enabled, simulated and notification-only flags for the selected account.
     * It then updates the matching entry in Signals in place and re-posts the list.
     */
    public void SetEnabledSignal(String signal, boolean enabled, boolean isSimulated, boolean onlyNotification, Integer retryCount, Integer errorRetry) {
        // Returning false ends the chain.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetry)) return;

        RequestParams parameters = new RequestParams();
        String apiMethod = "SetTradingAccountSignal";
        // Needs a selected account in the stored Authorization.
        TradingAccount account = Authorization.TradingAccounts.stream().filter(x -> x.IsSelected == true).findFirst().get();
        parameters.put("brokerName", account.BrokerName);
        parameters.put("accountNumber", account.AccountNumber);
        parameters.put("signal", signal);
        // Each boolean is sent as 1 or 0.
        parameters.put("isEnabled", enabled == true ? 1 : 0);
        parameters.put("isSimulated", isSimulated == true ? 1 : 0);
        parameters.put("onlyNotification", onlyNotification == true ? 1 : 0);

        HttpUtils.post(apiMethod, parameters, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Invalid replies retry with a null-safe raised error counter.
                if (!HttpUtils.IsValidResponse(responseString.toString())) {
                    if (MainActivity.AppIsForegroundRunning == true) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetEnabledSignal(signal, enabled, isSimulated, onlyNotification, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetry == null ? 0 : errorRetry) + 1);
                        }, 2000L);
                    }
                    return;
                }

                try {
                    // IsEnabled is taken from the reply: "ENABLED" gives true and any other valid
                    // text gives false. If no signal has this name, get() throws and the catch
                    // below logs and retries.
                    Signals.getValue().stream().filter(x -> x.Signal.equals(signal)).findFirst().get().IsEnabled = responseString.equals("ENABLED") == true;
                    // IsSimulated and OnlyNotification are copied from the request arguments, not
                    // from the reply.
                    Signals.getValue().stream().filter(x -> x.Signal.equals(signal)).findFirst().get().IsSimulated = isSimulated;
                    Signals.getValue().stream().filter(x -> x.Signal.equals(signal)).findFirst().get().OnlyNotification = onlyNotification;
                } catch (Exception ex) {
                    // Exceptions are logged with the response body.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String message = ex.getMessage();
                    String requestBody = null;
                    try {
                        requestBody = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception exx) {  }
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, requestBody, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    // Resends the request with a raised error counter.
                    if (MainActivity.AppIsForegroundRunning == true) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetEnabledSignal(signal, enabled, isSimulated, onlyNotification, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, (errorRetry == null ? 0 : errorRetry) + 1);
                        }, 2000L);
                    }
                    return;
                }

                // The entry was changed in place, so re-posting the same list is what notifies
                // observers.
                try { Signals.postValue(Signals.getValue()); } catch (Exception ex) {  }

                // Reached after the entry was updated.
                MainActivity.SetNetworkOk();
                // Logs a recovery after retries.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0)
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + apiMethod, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                // An unauthorized status ends the chain.
                if (MainActivity.CheckUnauthorizedResponse(statusCode) == true) return;

                if (MainActivity.AppIsForegroundRunning == true) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        // Transport retries keep the error counter.
                        SetEnabledSignal(signal, enabled, isSimulated, onlyNotification, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetry);
                    }, 2000L);
                    // Logs once, on the first failure.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                        String message = apiMethod + " - " + error.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    // In the background only an ERROR entry is written.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String message = apiMethod + " - " + error.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }
    //endregion
}
