package com.zenrelor.ui.strategy;

import androidx.lifecycle.MutableLiveData;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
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
 * Holds the strategy screen state as LiveData and keeps the account's trading time ranges in sync
 * with the server. Every request retries itself after a delay while the app is in the foreground.
 */
public class StrategyViewModel extends Route66ViewModel {
    //region | Variables |
        private UserAuthorization Authorization;

        public MutableLiveData<List<Signal>> Signals = new MutableLiveData<>();
        public MutableLiveData<Boolean> IsTradingEnabled = new MutableLiveData<>();
        public MutableLiveData<Boolean> IsAutomaticStopLossEnabled = new MutableLiveData<>();
        public MutableLiveData<Boolean> AutomaticSuggestionForAutomatedSignals = new MutableLiveData<>();
        public MutableLiveData<Boolean> AutomaticSuggestionForManualSignals = new MutableLiveData<>();
        public MutableLiveData<Boolean> AutomaticMinProfitPartialClose = new MutableLiveData<>();
        public MutableLiveData<Double> SizeSettingsMaxEur = new MutableLiveData<>();
        public MutableLiveData<Double> SizeSettingsFixedSize = new MutableLiveData<>();
        public MutableLiveData<String> SizeSettingsType = new MutableLiveData<>();
        public MutableLiveData<Integer> MinProfitPartialClosePercentage = new MutableLiveData<>();
        public MutableLiveData<Integer> AlertPersistency = new MutableLiveData<>();
        public MutableLiveData<Integer> PatternPersistency = new MutableLiveData<>();
        public MutableLiveData<Integer> SignalPersistency = new MutableLiveData<>();
        public MutableLiveData<String> TradingTimeframe = new MutableLiveData<>();
        public MutableLiveData<String> PatternTimeframe = new MutableLiveData<>();
        public MutableLiveData<Boolean> IsAutomaticCloseEnabled = new MutableLiveData<>();
        public MutableLiveData<List<TradingTimeRange>> TradingTimeRanges = new MutableLiveData<>();
        public MutableLiveData<Boolean> PatternIsTestaSpalleEnabled = new MutableLiveData<>();
        public MutableLiveData<Boolean> PatternIsFractalEnabled = new MutableLiveData<>();
        public MutableLiveData<Boolean> PatternIsEngulfingEnabled = new MutableLiveData<>();
        public MutableLiveData<String> StatisticsStartDate = new MutableLiveData<>();

        public boolean SavingInProgress = false;
        public boolean DeletingInProgress = false;
        public boolean UndoInProgress = false;
    //endregion
    //region | Constructors |
        public StrategyViewModel()
        {
            // Both lists start empty rather than null, because the add and remove methods change
            // getValue() in place.
            TradingTimeRanges.setValue(new ArrayList<>());
            Signals.setValue(new ArrayList<>());
        }
    //endregion
    //region | Methods |
        public void SetTradingTimeRanges(UserAuthorization user, Integer retries, Integer errorRetryIndex)
        {
            // Every attempt, delayed retries included, passes through this gate first; when it
            // returns false no request is sent.
            if(!MainActivity.CheckRetryNumberAndManageMessages(retries, errorRetryIndex)) return;

            Authorization = user;

            final RequestParams params = new RequestParams();

            Optional<TradingAccount> selectedAccount = Authorization.TradingAccounts.stream().filter(x->x.IsSelected).findFirst();
            if (selectedAccount.isPresent())
            {
                final TradingAccount tradingAccount = selectedAccount.get();

                params.put("brokerName",tradingAccount.BrokerName);
                params.put("accountNumber",tradingAccount.AccountNumber);

                final TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler()
                {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error)
                    {
                        // An unauthorized status ends the chain with no retry and no log here.
                        if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                        // Retries happen only while the app is in the foreground; in the
                        // background the failure is logged as ERROR and the chain stops here.
                        if(MainActivity.AppIsForegroundRunning)
                        {
                            // Transport failures keep errorRetryIndex unchanged and only count
                            // down retries; a null retries means this was the first attempt, so
                            // the next one starts from HttpUtils.RetryCount - 1. Retries wait 2000
                            // ms and run on RetryThreadHandler, not on the thread of this
                            // callback.
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetTradingTimeRanges(user, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex), 2000L);

                            // The "RETRY DUE TO" line is logged only for the first failed attempt
                            // (no retries spent yet), so a chain of retries leaves one INFO entry
                            // rather than one per attempt.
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
                        if(!HttpUtils.IsValidResponse(responseString.toString()))
                        {
                            if(MainActivity.AppIsForegroundRunning)
                            {
                                // A malformed body bumps errorRetryIndex as well as counting down
                                // retries, so the retry check can tell content errors apart from
                                // transport errors.
                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetTradingTimeRanges(user, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex + 1), 2000L);

                                // Logged once per chain: only on the first content error, when
                                // errorRetryIndex is still null or 0.
                                if(errorRetryIndex == null || errorRetryIndex == 0)
                                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                            return;
                        }

                        // Filled completely before being posted, so a parse error never publishes
                        // a half-built list.
                        final List<TradingTimeRange> tradingTimeRanges;
                        try
                        {
                            // Entries are "id:symbol:timeFromUtc:timeToUtc" separated by ';'; only entries without a symbol are kept
                            final String[] tradingTimeRangeParts = responseString.toString().split(";");
                            {
                                tradingTimeRanges  = new ArrayList<>();
                                // Example: "5::0900:1730;8:X:1000:1100;" gives one range with id 5
                                // for the account. Entry 8 carries a symbol and is dropped, and
                                // the empty string after the trailing ';' is skipped. An entry
                                // with fewer than four ':'-fields or a non-numeric id throws,
                                // which leads to the catch below.
                                Arrays.stream(tradingTimeRangeParts).collect(Collectors.toList()).forEach(tradingTimeRangesPart ->
                                {
                                    if(!tradingTimeRangesPart.equals(""))
                                    {
                                        final String[] tradingTimeRangesParts = tradingTimeRangesPart.split(":");

                                        final Integer tradingTimeRangeId = Integer.parseInt(tradingTimeRangesParts[0]);
                                        final String symbol = tradingTimeRangesParts[1].equals("") ? null : tradingTimeRangesParts[1];
                                        final String timeFromUtc = tradingTimeRangesParts[2];
                                        final String timeToUtc = tradingTimeRangesParts[3];

                                        if(symbol == null) {
                                            final String timeFromLocal = DateUtils.GetLocalTimeStringFromUtcTimeString(timeFromUtc);
                                            final String timeToLocal = DateUtils.GetLocalTimeStringFromUtcTimeString(timeToUtc);

                                            final TradingTimeRange tradingTimeRange = new TradingTimeRange(tradingTimeRangeId, timeFromLocal, timeToLocal, timeFromUtc, timeToUtc, null);
                                            tradingTimeRanges.add(tradingTimeRange);
                                        }
                                    }
                                });
                            }
                        }
                        catch (Exception e)
                        {
                            final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            final String msg = e.getMessage();
                            // The raw body is attached to the error log so the unparseable
                            // response can be inspected.
                            String additionalDetails = null; try { additionalDetails = "{ \"responseBody\": \""+responseString+"\" }"; }catch (Exception ex2){}
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, msg, additionalDetails, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                            // A parse error also bumps errorRetryIndex and retries; until a retry
                            // succeeds, TradingTimeRanges keeps its previous value.
                            if(MainActivity.AppIsForegroundRunning)
                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetTradingTimeRanges(user, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex + 1), 2000L);

                            return;
                        }

                        try
                        {
                            // Replaces the whole list with the server's ranges, so rows added
                            // locally but not yet saved are discarded.
                            TradingTimeRanges.postValue(tradingTimeRanges);
                        }catch (Exception ex){}
                        MainActivity.SetNetworkOk();

                        // Attempts used = RetryCount - retries. Example: with RetryCount 3 and
                        // retries 1, two retries were spent and this success is logged as
                        // recovered.
                        if((HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries)) > 0)
                        {
                            final String msg = "EXECUTED SUCCESSFULLY AFTER RETRY" +": "+ "GetTradingAccountTradingTimeRanges";
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, msg, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                };
                // The request times out after 15000 ms, which then reaches onFailure and the retry
                // path.
                HttpUtils.post("GetTradingAccountTradingTimeRanges", params, textHttpResponseHandler, 15000);
            }
            else
            {
                try
                {
                    // With no selected account nothing is requested; posting the current value
                    // again still wakes observers so the UI can refresh.
                    TradingTimeRanges.postValue(TradingTimeRanges.getValue());
                }catch (Exception ex){}
            }
        }

        public void AddNewEmptyTradingTimeRange()
        {
            // A new range starts at UTC "0000" for both ends, with the local strings derived from
            // it. It has no id, so a later save sends -1 and a later remove only drops it locally.
            final String timeFrom = DateUtils.GetLocalTimeStringFromUtcTimeString("0000");
            final String timeTo = DateUtils.GetLocalTimeStringFromUtcTimeString("0000");
            final TradingTimeRange tradingTimeRange = new TradingTimeRange(timeFrom, timeTo, "0000", "0000", null);
            // Mutates the current list instance; posting that same instance is what notifies
            // observers, since the list reference does not change.
            TradingTimeRanges.getValue().add(tradingTimeRange);
            try
            {
                TradingTimeRanges.postValue(TradingTimeRanges.getValue());
            }catch (Exception ex){}
        }
        public void SetTradingTimeRangeList(List<TradingTimeRange> tradingTimeRanges)
        {
            // setValue, unlike postValue, must be called on the main thread.
            TradingTimeRanges.setValue(tradingTimeRanges);
        }
        public void RemoveTradingTimeRange(UserAuthorization user, TradingTimeRange tradingTimeRange)
        {
            // A range without an id was never saved, so it is only removed from the local list and
            // no request is made. This path sets UndoInProgress instead of DeletingInProgress.
            if(tradingTimeRange.TradingTimeRangeId == null)
            {
                UndoInProgress = true;
                TradingTimeRanges.getValue().remove(tradingTimeRange);
                try
                {
                    TradingTimeRanges.postValue(TradingTimeRanges.getValue());
                }catch (Exception ex){}
                return;
            }

            DeletingInProgress = true;
            Authorization = user;
            // Starts a fresh retry chain with the full RetryCount and errorRetryIndex 0.
            GetTradingAccountTradingTimeRangeId(user, tradingTimeRange, HttpUtils.RetryCount, 0);
        }
        /**
         * Sends the delete request for a saved range and removes it from the local list once the
         * server answers "OK".
         */
        private void GetTradingAccountTradingTimeRangeId(UserAuthorization user, TradingTimeRange tradingTimeRange, Integer retries, Integer errorRetryIndex)
        {
            if(!MainActivity.CheckRetryNumberAndManageMessages(retries, errorRetryIndex)) return;

            final RequestParams params = new RequestParams();

            // Requires a selected trading account: findFirst().get() throws when none is selected.
            final TradingAccount tradingAccount = user.TradingAccounts.stream().filter(x->x.IsSelected).findFirst().get();

            // Only the range id is sent; the account is not part of this request.
            params.put("tradingAccountTradingTimeRangeId", tradingTimeRange.TradingTimeRangeId);
            final TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error)
                {
                    if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetTradingAccountTradingTimeRangeId(user, tradingTimeRange, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex), 2000L);

                        if((HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries)) == 0)
                        {
                            final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                            final String msg = "DelTradingAccountTradingTimeRange" +" - "+ error.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: "+msg, null, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    else
                    {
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
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetTradingAccountTradingTimeRangeId(user, tradingTimeRange, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex + 1), 2000L);

                            if(errorRetryIndex == null || errorRetryIndex == 0)
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                        return;
                    }

                    boolean isRemoved = false;
                    try
                    {
                        // Only an exact "OK" removes the range. Any other valid body leaves the
                        // list and its observers untouched, though the network is still marked OK
                        // below.
                        if(responseString.toString().equals("OK"))
                        {
                            // Removes that same object from the list, so the caller must pass the
                            // instance held in TradingTimeRanges.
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

                    // Observers are notified only when the list actually changed.
                    if(isRemoved)
                    {
                        try
                        {
                            TradingTimeRanges.postValue(TradingTimeRanges.getValue());
                        }catch (Exception ex){}
                    }
                    MainActivity.SetNetworkOk();

                    if((HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries)) > 0)
                    {
                        final String msg = "EXECUTED SUCCESSFULLY AFTER RETRY" +": "+ "DelTradingAccountTradingTimeRange";
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, msg, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
            };
            HttpUtils.post("DelTradingAccountTradingTimeRange", params, textHttpResponseHandler, 15000);
        }
        /**
         * Creates or updates a range on the server and stores the id that comes back on the range
         * object.
         */
        public void SaveTradingTimeRange(UserAuthorization user, TradingTimeRange tradingTimeRange, Integer retries, Integer errorRetryIndex)
        {
            if(!MainActivity.CheckRetryNumberAndManageMessages(retries, errorRetryIndex)) return;

            // Set again on every attempt, retries included.
            SavingInProgress = true;
            Authorization = user;

            final RequestParams params = new RequestParams();

            // Requires a selected trading account: findFirst().get() throws when none is selected.
            final TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(x->x.IsSelected).findFirst().get();

            // An unsaved range goes out with id -1. Once the server returns an id, later saves of
            // the same object send that id instead.
            final Integer tradingTimeRangeId = tradingTimeRange.TradingTimeRangeId == null ? -1 : tradingTimeRange.TradingTimeRangeId;
            params.put("brokerName",tradingAccount.BrokerName);
            params.put("accountNumber",tradingAccount.AccountNumber);
            params.put("tradingAccountTradingTimeRangeId", tradingTimeRangeId);
            // Only the UTC times are sent; the local strings are for display only.
            params.put("timeFrom", tradingTimeRange.TimeFromUtc);
            params.put("timeTo", tradingTimeRange.TimeToUtc);
            // A null symbol goes out as an empty string, matching the empty symbol field that the
            // load parser turns back into null.
            params.put("symbol", tradingTimeRange.Symbol == null ? "" : tradingTimeRange.Symbol);
            final TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error)
                {
                    if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                    if(MainActivity.AppIsForegroundRunning)
                    {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SaveTradingTimeRange(user, tradingTimeRange, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex), 2000L);

                        if((HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries)) == 0)
                        {
                            final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                            final String msg = "SetTradingAccountTradingTimeRange" +" - "+ error.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: "+msg, null, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    else
                    {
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
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SaveTradingTimeRange(user, tradingTimeRange, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex + 1), 2000L);

                            if(errorRetryIndex == null || errorRetryIndex == 0)
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                        return;
                    }

                    try
                    {
                        // The body must be a plain integer id; anything else throws and goes to
                        // the retry path with errorRetryIndex bumped. The id is written before
                        // IsChanged is cleared, so a parse failure leaves the range still marked
                        // as changed.
                        tradingTimeRange.TradingTimeRangeId = Integer.parseInt(responseString.toString());
                        tradingTimeRange.IsChanged = false;
                    }
                    catch (Exception e)
                    {
                        final String ex = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        final String msg = e.getMessage();
                        String additionalDetails = null; try { additionalDetails = "{ \"responseBody\": \""+responseString+"\" }"; }catch (Exception ex2){}
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, msg, additionalDetails, ex, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                        if(MainActivity.AppIsForegroundRunning)
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SaveTradingTimeRange(user, tradingTimeRange, retries == null ? HttpUtils.RetryCount : retries - 1, errorRetryIndex + 1), 2000L);

                        return;
                    }

                    try
                    {
                        // The range was changed in place, so the unchanged list is reposted to
                        // refresh observers.
                        TradingTimeRanges.postValue(TradingTimeRanges.getValue());
                    }catch (Exception ex){}
                    MainActivity.SetNetworkOk();

                    if((HttpUtils.RetryCount - (retries == null ? HttpUtils.RetryCount : retries)) > 0)
                    {
                        final String msg = "EXECUTED SUCCESSFULLY AFTER RETRY" +": "+ "SetTradingAccountTradingTimeRange";
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, msg, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
            };
            HttpUtils.post("SetTradingAccountTradingTimeRange",params, textHttpResponseHandler, 15000);
        }
    //endregion
}
