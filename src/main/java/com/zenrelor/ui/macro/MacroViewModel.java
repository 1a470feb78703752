/*
 * Holds the macro-event state for a screen in three LiveData fields and fills them from server
 * endpoints reached through HttpUtils.post. One request loads the selectable date range, one loads
 * the events of a day for the selected trading account, and two send a closure-type choice for one
 * event and then patch the matching cached Macro. Every request method follows the same pattern:
 * it asks MainActivity.CheckRetryNumberAndManageMessages whether to go on, then posts the request.
 * Its handler then either schedules a copy of the call on HttpUtils.RetryThreadHandler after 2000
 * ms or publishes the result with postValue. The closure-type setters look up the event in the
 * list SetMacros last published, so they rely on SetMacros having filled it; two static helpers
 * format an event's unit label and the time left until it.
 */
package com.zenrelor.ui.macro;

import androidx.lifecycle.MutableLiveData;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.Macro;
import com.zenrelor.entities.TradingAccount;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The fields below are public and mutable, and the instance methods read them without null checks,
 * so they expect DestroyMacroSocket not to have run yet.
 */
public class MacroViewModel extends Route66ViewModel {

    /**
     * Event list for the chosen day; it starts as an empty ArrayList, is replaced wholesale by
     * SetMacros, and is changed in place and re-posted by the two closure-type setters.
     */
    public MutableLiveData<List<Macro>> Macros;
    /**
     * Lower bound for the day picker, set together with MaxSelectableDate only when
     * SetSelectableDates parses both ends of the server's answer.
     */
    public MutableLiveData<LocalDate> MinSelectableDate;
    /**
     * Upper bound for the day picker; it has no value until SetSelectableDates succeeds.
     */
    public MutableLiveData<LocalDate> MaxSelectableDate;
    /**
     * Last UserAuthorization handed to a request method; each of them overwrites it first and then
     * reads the selected trading account from it.
     */
    private UserAuthorization Authorization;

    /**
     * Macros starts with an empty list, so a read of Macros.getValue() before the first load gets
     * an empty list rather than null.
     */
    public MacroViewModel()
    {
        Macros = new MutableLiveData<>();
        MinSelectableDate = new MutableLiveData<>();
        MaxSelectableDate = new MutableLiveData<>();
        Macros.setValue(new ArrayList<>());
    }

    /**
     * Tears down the published state: the current list is emptied in place, active observers
     * receive null, and the fields are dropped. setValue requires the main thread, and callers
     * must stop using this instance afterwards, because the other instance methods dereference
     * these fields.
     */
    public void DestroyMacroSocket(){

        // Clearing before nulling means any other holder of the same list reference also sees it
        // empty.
        Macros.getValue().clear();
        Macros.setValue(null); Macros = null;
        MinSelectableDate.setValue(null); MinSelectableDate = null;
        MaxSelectableDate.setValue(null); MaxSelectableDate = null;
    }

    /**
     * Fetches the earliest and latest dates that have event values and posts them to the two date
     * fields. Both retry arguments are null on the first call. retryCount then falls from
     * HttpUtils.RetryCount, and errorRetryIndex counts retries caused by invalid or unparsable
     * answers rather than by transport failures.
     */
    public void SetSelectableDates(Integer retryCount, Integer errorRetryIndex){


        // Runs on every attempt, including each scheduled retry; when it returns false nothing is
        // sent.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex))
            return;

        RequestParams parameters = new RequestParams();

        String relativeUrl = "GetCalendarEventsEventValuesMinMaxDate";
        HttpUtils.post(relativeUrl,
                parameters, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        // When the unauthorized check returns true, that check handles the
                        // failure: no retry is scheduled and nothing is logged here.
                        if (MainActivity.CheckUnauthorizedResponse(statusCode))
                            return;

                        // Retries happen only while the app is in the foreground; in the
                        // background a transport failure is logged once as ERROR and the request
                        // is abandoned.
                        if (MainActivity.AppIsForegroundRunning){

                            // Transport failures keep errorRetryIndex unchanged. A null count is
                            // replaced by HttpUtils.RetryCount itself and a non-null one is
                            // decremented, so with RetryCount 3 the retries carry 3, then 2, then
                            // 1.
                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSelectableDates(retryCount==null?HttpUtils.RetryCount:retryCount-1, errorRetryIndex), 2000);

                            // Zero while the effective count still equals RetryCount, which holds
                            // for the first call (null) and for the first retry (passed
                            // RetryCount), so the INFO entry is written for those attempts only.
                            if (((retryCount==null?HttpUtils.RetryCount:retryCount) - HttpUtils.RetryCount) == 0){

                                String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                                String errorMessage = relativeUrl+ " - " + throwable.getMessage();
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + errorMessage, null, errorStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                            }
                        }
                        else{
                            String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                            String errorMessage = relativeUrl+ " - " + throwable.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, null, errorStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        // A successful HTTP answer can still fail HttpUtils.IsValidResponse. Such
                        // answers are retried like failures but advance errorRetryIndex, with null
                        // read as 0, so the first invalid answer reschedules with index 1.
                        if (!HttpUtils.IsValidResponse(responseString.toString())){

                            if (MainActivity.AppIsForegroundRunning){

                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSelectableDates(retryCount==null?HttpUtils.RetryCount:retryCount-1, (errorRetryIndex==null?0:errorRetryIndex) + 1), 2000);

                                // Logged only for the first invalid answer of a chain, before any
                                // earlier invalid answer has advanced the index.
                                if (errorRetryIndex == null || errorRetryIndex == 0)
                                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                            }
                            // Returns in both branches, so in the background an invalid answer is
                            // dropped with no retry and no log.
                            return;
                        }

                        LocalDate minDate;
                        LocalDate maxDate;

                        try {

                            // The body must be two eight-digit values joined by a colon, each
                            // sliced as characters 0-4 for year, 4-6 for month and 6 onwards for
                            // day. A missing colon, short value, non-digit or impossible day
                            // throws and lands in the catch below.
                            String[] intervalStrings = responseString.toString().split(":");
                            String minDateString = intervalStrings[0];
                            String maxDateString = intervalStrings[1];

                            minDate = LocalDate.of(
                                    Integer.parseInt(minDateString.substring(0, 4)),
                                    Integer.parseInt(minDateString.substring(4, 6)),
                                    Integer.parseInt(minDateString.substring(6)));

                            maxDate = LocalDate.of(
                                    Integer.parseInt(maxDateString.substring(0, 4)),
                                    Integer.parseInt(maxDateString.substring(4, 6)),
                                    Integer.parseInt(maxDateString.substring(6)));
                        }
                        catch (Exception e) {

                            // Parse errors are logged as ERROR with the raw body attached, then
                            // retried with a higher errorRetryIndex in the foreground; because of
                            // the return, neither date is posted unless both parsed.
                            String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            String errorMessage = e.getMessage();
                            String errorDetails = null;
                            try{errorDetails = "{ \"responseBody\": \"" + responseString + "\" }";}catch (Exception e1){}
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, errorDetails, errorStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));

                            if (MainActivity.AppIsForegroundRunning)
                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetSelectableDates(retryCount==null?HttpUtils.RetryCount:retryCount-1, errorRetryIndex + 1), 2000);
                            return;
                        }

                        // postValue hands each date to the main thread, so this can run on
                        // whichever thread delivers the callback; an exception here is swallowed
                        // so SetNetworkOk and the success log still run.
                        try{MinSelectableDate.postValue(minDate);}catch (Exception e){}
                        try{MaxSelectableDate.postValue(maxDate);}catch (Exception e){}

                        MainActivity.SetNetworkOk();

                        // Positive only once the count has dropped below RetryCount. With
                        // RetryCount 3, a success on the first retry (passed 3) logs nothing,
                        // while a success on the next retry (passed 2) gives 3 - 2 = 1 and is
                        // logged as a recovery.
                        if ((HttpUtils.RetryCount - (retryCount==null?HttpUtils.RetryCount:retryCount)) > 0){

                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + relativeUrl, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                        }
                    }},15000);

    }

    /**
     * Sends the before-event closure type, and optionally the notification lead time, for one
     * event of the selected trading account, then mirrors the change into the matching entry of
     * Macros. calendarCountryEventValueId and closureType must be non-null because they are sent
     * through toString(); the retry arguments behave as in SetSelectableDates.
     */
    public void SetBeforeMacroClosureType(UserAuthorization auth, Integer calendarCountryEventValueId, Integer closureType, Integer notificationMinutes, boolean updateNotificationMinutes, Integer retryCount, Integer errorRetryIndex){

        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex))
            return;

        Authorization = auth;

        RequestParams parameters = new RequestParams();

        // Takes the first account flagged IsSelected; with none flagged, Optional.get throws
        // NoSuchElementException out of this method before any request is made.
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(item -> item.IsSelected).findFirst().get();
        parameters.put("brokerName", tradingAccount.BrokerName);
        parameters.put("accountNumber", tradingAccount.AccountNumber);
        parameters.put("calendarCountryEventValueId", calendarCountryEventValueId.toString());
        parameters.put("closureType", closureType.toString());
        // A null lead time is sent as an empty string, and updateSettings carries "1" or "0" from
        // updateNotificationMinutes.
        parameters.put("beforeMacroNotificationMinutes", notificationMinutes==null?"":notificationMinutes.toString());
        parameters.put("updateSettings", updateNotificationMinutes?"1":"0");

        String relativeUrl = "SetCalendarEventsBeforeMacroClosureType";
        HttpUtils.post(relativeUrl,
                parameters, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        if (MainActivity.CheckUnauthorizedResponse(statusCode))
                            return;

                        // Same foreground-only retry as the other request methods: the whole call
                        // is rescheduled with identical arguments and an unchanged
                        // errorRetryIndex.
                        if (MainActivity.AppIsForegroundRunning){

                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetBeforeMacroClosureType(auth, calendarCountryEventValueId, closureType, notificationMinutes, updateNotificationMinutes, retryCount==null?HttpUtils.RetryCount:retryCount-1, errorRetryIndex), 2000);

                            if (((retryCount==null?HttpUtils.RetryCount:retryCount) - HttpUtils.RetryCount) == 0){

                                String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                                String errorMessage = relativeUrl+ " - " + throwable.getMessage();
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + errorMessage, null, errorStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                            }
                        }
                        else{
                            String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                            String errorMessage = relativeUrl+ " - " + throwable.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, null, errorStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        if (!HttpUtils.IsValidResponse(responseString.toString())){

                            if (MainActivity.AppIsForegroundRunning){

                                // Invalid answers retry with errorRetryIndex advanced by one, so
                                // the log below is written only for the first invalid answer.
                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetBeforeMacroClosureType(auth, calendarCountryEventValueId, closureType, notificationMinutes, updateNotificationMinutes, retryCount==null?HttpUtils.RetryCount:retryCount-1, errorRetryIndex + 1), 2000);

                                if (errorRetryIndex == null || errorRetryIndex == 0)
                                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                            }
                            return;
                        }

                        try {

                            // The local copy changes only after the server has accepted the
                            // request; the event is matched by CalendarCountryEventValueId in the
                            // currently published list. If nothing matches, Optional.get throws
                            // and the catch handles it.
                            Optional<Macro> macroOptional = Macros.getValue().stream().filter(item -> item.CalendarCountryEventValueId.equals(calendarCountryEventValueId)).findFirst();
                            macroOptional.get().BeforeMacroClosureType = closureType;
                            macroOptional.get().NotificationMinutes = notificationMinutes;

                            // Applies only when updateNotificationMinutes is set. The account-wide
                            // default takes notificationMinutes when closureType is positive and
                            // keeps its old value otherwise, so closureType 1 with 15 stores 15,
                            // while closureType 0 with 15 leaves it unchanged.
                            if (updateNotificationMinutes)
                                auth.BeforeMacroNotificationMinutes = closureType <= 0?auth.BeforeMacroNotificationMinutes:notificationMinutes;

                        }
                        catch (Exception e) {

                            String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            String errorMessage = e.getMessage();
                            String errorDetails = null;
                            try{errorDetails = "{ \"responseBody\": \"" + responseString + "\" }";}catch (Exception e1){}
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, errorDetails, errorStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));

                            // The whole request is resent, not just the local update, so the
                            // server receives the same change again.
                            if (MainActivity.AppIsForegroundRunning)
                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetBeforeMacroClosureType(auth, calendarCountryEventValueId, closureType, notificationMinutes, updateNotificationMinutes, retryCount==null?HttpUtils.RetryCount:retryCount-1, errorRetryIndex + 1), 2000);
                            return;
                        }

                        // The same list object is posted again because its entries were changed in
                        // place; posting it is what notifies observers of the new values.
                        try{Macros.postValue(Macros.getValue());}catch (Exception e){}
                        MainActivity.SetNetworkOk();

                        if ((HttpUtils.RetryCount - (retryCount==null?HttpUtils.RetryCount:retryCount)) > 0){

                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + relativeUrl, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                        }
                    }},15000);

    }

    /**
     * Sends the after-event closure type for one event of the selected account and, on success,
     * writes it into the matching Macro. It has the same preconditions and retry behaviour as
     * SetBeforeMacroClosureType but no notification settings.
     */
    public void SetAfterMacroClosureType(UserAuthorization auth, Integer calendarCountryEventValueId, Integer closureType, Integer retryCount, Integer errorRetryIndex){

        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex))
            return;

        Authorization = auth;

        RequestParams parameters = new RequestParams();

        // Without an IsSelected account this throws NoSuchElementException before any request is
        // sent.
        TradingAccount tradingAccount = Authorization.TradingAccounts.stream().filter(item -> item.IsSelected).findFirst().get();
        parameters.put("brokerName", tradingAccount.BrokerName);
        parameters.put("accountNumber", tradingAccount.AccountNumber);
        parameters.put("calendarCountryEventValueId", calendarCountryEventValueId.toString());
        parameters.put("closureType", closureType.toString());

        String relativeUrl = "SetCalendarEventsAfterMacroClosureType";
        HttpUtils.post(relativeUrl,
                parameters, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        if (MainActivity.CheckUnauthorizedResponse(statusCode))
                            return;

                        // Foreground-only retry with an unchanged errorRetryIndex; in the
                        // background the failure is only logged.
                        if (MainActivity.AppIsForegroundRunning){

                            HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAfterMacroClosureType(auth, calendarCountryEventValueId, closureType, retryCount==null?HttpUtils.RetryCount:retryCount-1, errorRetryIndex), 2000);

                            if (((retryCount==null?HttpUtils.RetryCount:retryCount) - HttpUtils.RetryCount) == 0){

                                String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                                String errorMessage = relativeUrl+ " - " + throwable.getMessage();
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + errorMessage, null, errorStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                            }
                        }
                        else{
                            String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                            String errorMessage = relativeUrl+ " - " + throwable.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, null, errorStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        if (!HttpUtils.IsValidResponse(responseString.toString())){

                            if (MainActivity.AppIsForegroundRunning){

                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAfterMacroClosureType(auth, calendarCountryEventValueId, closureType, retryCount==null?HttpUtils.RetryCount:retryCount-1, errorRetryIndex + 1), 2000);

                                if (errorRetryIndex == null || errorRetryIndex == 0)
                                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                            }
                            return;
                        }

                        try {

                            // Only AfterMacroClosureType changes; the notification fields and auth
                            // are left as they are. A missing entry throws, and the catch logs it
                            // and resends the request.
                            Optional<Macro> macroOptional = Macros.getValue().stream().filter(item -> item.CalendarCountryEventValueId.equals(calendarCountryEventValueId)).findFirst();
                            macroOptional.get().AfterMacroClosureType = closureType;

                        }
                        catch (Exception e) {

                            String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            String errorMessage = e.getMessage();
                            String errorDetails = null;
                            try{errorDetails = "{ \"responseBody\": \"" + responseString + "\" }";}catch (Exception e1){}
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, errorDetails, errorStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));

                            if (MainActivity.AppIsForegroundRunning)
                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetAfterMacroClosureType(auth, calendarCountryEventValueId, closureType, retryCount==null?HttpUtils.RetryCount:retryCount-1, errorRetryIndex + 1), 2000);
                            return;
                        }

                        // Re-posted for the same reason as in SetBeforeMacroClosureType: the
                        // change was made inside the existing list.
                        try{Macros.postValue(Macros.getValue());}catch (Exception e){}
                        MainActivity.SetNetworkOk();

                        if ((HttpUtils.RetryCount - (retryCount==null?HttpUtils.RetryCount:retryCount)) > 0){

                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + relativeUrl, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                        }
                    }},15000);
    }

    /**
     * Maps a unit-type code, given as a string, to the label shown next to an event value. Type
     * "2" returns unitOfMeasurementCode as passed, while "0" and any code not listed return the
     * empty string. A null unitOfMeasureType makes the string switch throw NullPointerException.
     */
    public static String GetMacroUnitOfMeasureDescription(String unitOfMeasureType, String unitOfMeasurementCode){

        String result = "";

        switch (unitOfMeasureType)
        {
            case "0": return result;
            case "1": return "%";
            case "2": return unitOfMeasurementCode;
            case "3": return "h";
            case "4": return "posti di lavoro";
            case "5": return "trivellatrici";
            case "6": return "USD";
            case "7": return "persone";
            case "8": return "mutui ipotecari";
            case "9": return "voti";
            case "10": return "barili";
            case "11": return "piedi cubi";
            case "12": return "posizioni nette non commerciali";
            case "13": return "edifici";
        }

        return result;
    }

    /**
     * Loads the events of one day for the selected trading account, optionally narrows them to the
     * requested ids plus related events, and posts the list to Macros.
     * calendarCountryEventValueIds must be non-null; an empty list keeps every event. Retry
     * arguments behave as in SetSelectableDates.
     */
    public void SetMacros(UserAuthorization auth, LocalDate date, List<Integer> calendarCountryEventValueIds, boolean showEffectiveAndRelatedAction, Integer retryCount, Integer errorRetryIndex){

        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex))
            return;

        Authorization = auth;

        RequestParams parameters = new RequestParams();

        // Here a missing selected account is checked and leads to the else branch, where the
        // closure-type setters would throw instead.
        Optional<TradingAccount> tradingAccountWrapper = Authorization.TradingAccounts.stream().filter(item -> item.IsSelected).findFirst();
        if (tradingAccountWrapper.isPresent()){

            // The query window spans one day from the Date that DateUtils derives from date; both
            // ends are formatted as yyyyMMddHHmmss in UTC.
            Date macroDateTimeMin = DateUtils.GetLocalMidnightInUtcFromLocalDate(date);
            Date macroDateTimeMax = DateUtils.AddDaysToDateTime(macroDateTimeMin, 1);

            String startDate = DateUtils.FormatDateTime(macroDateTimeMin, "yyyyMMddHHmmss", ZoneOffset.UTC);
            String endDate = DateUtils.FormatDateTime(macroDateTimeMax, "yyyyMMddHHmmss", ZoneOffset.UTC);

            TradingAccount tradingAccount = tradingAccountWrapper.get();
            parameters.put("startDate", startDate);
            parameters.put("endDate", endDate);
            parameters.put("brokerName", tradingAccount.BrokerName);
            parameters.put("accountNumber", tradingAccount.AccountNumber);
            parameters.put("symbol", "");

            String relativeUrl = "GetCalendarEventsEventValuesByDate";
            HttpUtils.post(relativeUrl,
                    parameters, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                            if (MainActivity.CheckUnauthorizedResponse(statusCode))
                                return;

                            if (MainActivity.AppIsForegroundRunning){

                                // Transport failures reschedule with the same day, ids and flag,
                                // keeping errorRetryIndex; the first attempts also log an INFO
                                // entry.
                                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMacros(auth, date, calendarCountryEventValueIds, showEffectiveAndRelatedAction, retryCount==null?HttpUtils.RetryCount:retryCount-1, errorRetryIndex), 2000);

                                if (((retryCount==null?HttpUtils.RetryCount:retryCount) - HttpUtils.RetryCount) == 0){

                                    String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                                    String errorMessage = relativeUrl+ " - " + throwable.getMessage();
                                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + errorMessage, null, errorStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                                }
                            }
                            else{
                                String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                                String errorMessage = relativeUrl+ " - " + throwable.getMessage();
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, null, errorStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {

                            // Invalid answers follow the same path as in the other request
                            // methods: a foreground retry with errorRetryIndex advanced by one,
                            // otherwise a silent return.
                            if (!HttpUtils.IsValidResponse(responseString.toString())){

                                if (MainActivity.AppIsForegroundRunning){

                                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMacros(auth, date, calendarCountryEventValueIds, showEffectiveAndRelatedAction, retryCount==null?HttpUtils.RetryCount:retryCount-1, errorRetryIndex + 1), 2000);

                                    if (errorRetryIndex == null || errorRetryIndex == 0)
                                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                                }
                                return;
                            }

                            List<Macro> entries;

                            try {

                                // Records are separated by '|' and each must hold at least sixteen
                                // '_'-separated fields read by position, so a value containing
                                // either character shifts every later index. Empty records, as
                                // from an empty body or '||', are skipped, and an empty body
                                // yields an empty list.
                                String[] items = responseString.toString().split("\\|");
                                entries = new ArrayList<>();
                                // The lambda cannot capture entries, which is reassigned further
                                // down, so it adds through this effectively final alias to the
                                // same list.
                                List<Macro> parsedEntries = entries;
                                Arrays.stream(items).collect(Collectors.toList()).forEach(item -> {

                                    if (!item.equals("")){

                                        String[] properties = item.split("_");
                                        Integer calendarCountryId = Integer.parseInt(properties[0]);
                                        Integer calendarCountryEventValueId = Integer.parseInt(properties[1]);
                                        String calendarCountryCode = properties[2];
                                        // Empty image-name, previous, forecast, actual and
                                        // notification-minutes fields become null instead of
                                        // failing to parse; the other numeric fields must hold
                                        // integers.
                                        String calendarCountryImageResName = properties[3].equals("")?null:properties[3];
                                        Double previous = properties[4].equals("")?null:Double.parseDouble(properties[4]);
                                        Double forecast = properties[5].equals("")?null:Double.parseDouble(properties[5]);
                                        Double actual = properties[6].equals("")?null:Double.parseDouble(properties[6]);
                                        String title = properties[7];
                                        String fullTimeUtc = properties[8];
                                        // The UTC stamp is passed through DateUtils into a second
                                        // yyyyMMddHHmmss string, whose characters 8-11 (HHmm) form
                                        // timeLocal; for example, a string ending in 143005 gives
                                        // "14:30".
                                        String fullTimeLocal = DateUtils.FormatDateTime(DateUtils.GetLocalDateTimeFromUtcString(fullTimeUtc, "yyyyMMddHHmmss"), "yyyyMMddHHmmss");
                                        String timeLocal = fullTimeLocal.substring(8,10) + ":" + fullTimeLocal.substring(10,12);
                                        String unitOfMeasurementCode = properties[9];
                                        String unitOfMeasurementType = properties[10];
                                        // Field 9 is passed as the unit type selector and field 11
                                        // as the text returned for type "2"; field 10 goes to the
                                        // Macro unchanged.
                                        String unitOfMeasure = GetMacroUnitOfMeasureDescription(unitOfMeasurementCode, properties[11]);
                                        Integer timeRestrictionNotifications = Integer.parseInt(properties[12]);
                                        Integer beforeMacroClosureType = Integer.parseInt(properties[13]);
                                        Integer notificationMinutes = properties[14].equals("")?null:Integer.parseInt(properties[14].toString());
                                        Integer afterMacroClosureType = Integer.parseInt(properties[15]);

                                        Macro item1 = new Macro(
                                                calendarCountryId,
                                                calendarCountryEventValueId,
                                                calendarCountryCode,
                                                calendarCountryImageResName,
                                                title,
                                                previous,
                                                forecast,
                                                actual,
                                                fullTimeUtc,
                                                timeLocal,
                                                timeRestrictionNotifications,
                                                unitOfMeasure,
                                                unitOfMeasurementType,
                                                beforeMacroClosureType,
                                                afterMacroClosureType,
                                                notificationMinutes);

                                        item1.SetBeforeAfterConstraints(date);
                                        parsedEntries.add(item1);
                                    }
                                });

                                //se richiesto estendi azione
                                if (calendarCountryEventValueIds.stream().count() > 0){

                                    // Keeps the requested events in response order; requested ids
                                    // with no entry in the response are simply absent.
                                    List<Macro> result = entries.stream().filter(item -> calendarCountryEventValueIds.contains(item.CalendarCountryEventValueId)).collect(Collectors.toList());

                                    // Related events share the country code and UTC time of a
                                    // requested one, have a positive before or after closure type,
                                    // and are appended once each after all requested ones.
                                    // Requesting 7 from 7 (US, T), 8 (US, T, before 1), 9 (US, T,
                                    // both 0) and 10 (EU, T, after 2) yields 7 then 8.
                                    if (showEffectiveAndRelatedAction){

                                        List<Macro> entriesToInsert = new ArrayList<Macro>();

                                        for (Macro element : result) {

                                            List<Macro> relatedElements = entries.stream().filter(relatedElement ->
                                                    relatedElement.CalendarCountryCode.equals(element.CalendarCountryCode)
                                                    && relatedElement.FullTimeUtc.equals(element.FullTimeUtc)
                                                    && (relatedElement.AfterMacroClosureType > 0 || relatedElement.BeforeMacroClosureType > 0)
                                                    && !relatedElement.CalendarCountryEventValueId.equals(element.CalendarCountryEventValueId)).collect(Collectors.toList());

                                            for (Macro relatedElement : relatedElements) {

                                                // Skipped if the related event was itself requested,
                                                // then if it is already queued, so two requested
                                                // events in the same slot do not add the same
                                                // related event twice.
                                                Long calendarCountryFilteredListCount = result.stream().filter(item -> item.CalendarCountryEventValueId.equals(relatedElement.CalendarCountryEventValueId)).count();
                                                if (calendarCountryFilteredListCount == 0){

                                                    Long calendarCountryToInsertFilteredListCount = entriesToInsert.stream().filter(item -> item.CalendarCountryEventValueId.equals(relatedElement.CalendarCountryEventValueId)).count();
                                                    if (calendarCountryToInsertFilteredListCount == 0) entriesToInsert.add(relatedElement);
                                                }
                                            }
                                        }

                                        // Appended only after the loop, because adding to result
                                        // while the loop above iterates it would throw
                                        // ConcurrentModificationException.
                                        for (Macro item1 : entriesToInsert) {result.add(item1);}
                                    }

                                    // Without requested ids this line is not reached and the full
                                    // parsed list is posted.
                                    entries = result;
                                }
                            }
                            catch (Exception e) {

                                // Any parse or filter error is logged with the raw body and, in
                                // the foreground, retried with errorRetryIndex advanced; Macros
                                // keeps its previous list.
                                String errorStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                                String errorMessage = e.getMessage();
                                String errorDetails = null;
                                try{errorDetails = "{ \"responseBody\": \"" + responseString + "\" }";}catch (Exception e1){}
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, errorDetails, errorStackTrace, getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));

                                if (MainActivity.AppIsForegroundRunning)
                                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetMacros(auth, date, calendarCountryEventValueIds, showEffectiveAndRelatedAction, retryCount==null?HttpUtils.RetryCount:retryCount-1, errorRetryIndex + 1), 2000);
                                return;
                            }

                            // The new list replaces the old one, and the closure-type setters look
                            // up their events in this list.
                            try{Macros.postValue(entries);}catch (Exception e){}
                            MainActivity.SetNetworkOk();

                            if ((HttpUtils.RetryCount - (retryCount==null?HttpUtils.RetryCount:retryCount)) > 0){

                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + relativeUrl, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace( Thread.currentThread().getStackTrace())));
                            }


                        }},15000);

        }
        else{

            // With no selected account no request is sent and no retry is scheduled; the current
            // list is re-posted unchanged so observers still get a callback.
            try{Macros.postValue(Macros.getValue());}catch (Exception e){}
        }

    }

    /**
     * Formats the time left until the event as e.g. "2h 15min", "1h" or "45min", falling back to
     * TimeLocal. FullTimeUtc must match yyyyMMddHHmmss and is read as UTC; otherwise
     * ParseException propagates to the caller.
     */
    public static String GetMissingTimeToShow(Macro item) throws ParseException {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date macroDateTimeUtc = simpleDateFormat.parse(item.FullTimeUtc);
        long differenceMillis = macroDateTimeUtc.getTime()-(new Date()).getTime();
        // toMinutes truncates toward zero, so 135 minutes 50 seconds gives 135, which splits into
        // hours 2 and minutesCount 15. For a past event both parts are zero or negative (-90 gives
        // -1 and -30), so neither test below passes.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(differenceMillis);
        long hours = minutes / 60L;
        long minutesCount = minutes % 60L;

        String result = "";

        if (hours > 0){ result = String.valueOf(hours) + "h";}
        if (minutesCount > 0) { if (!result.equals("")) result+= " "; result+=String.valueOf(minutesCount) + "min";}
        // Empty here means less than a minute remains or the event has already passed, so the
        // local clock time is shown instead.
        if (result.equals("")) result = item.TimeLocal;

        return result;
    }

}
