/*
 * Holds the user's notification preferences in LiveData and keeps them in step with the server
 * through two text-based HTTP calls. SetNotifications fetches every notification type with its
 * description and publishes the parsed list in NotificationsMasterData. Only after that parse
 * succeeds does it call SetUserNotifications, which stores the authorization and turns the
 * registered types held by the passed Notifications into one Boolean flag per type.
 * SetUserNotification sends an enable or disable request for one type and, on a recognised reply,
 * updates both that type's flag and the shared RegisteredNotificationTypes list. Both requests use
 * the same retry scheme: while the app is in the foreground, a failure or a bad reply schedules
 * the same call again after 2000 ms, gated by MainActivity.CheckRetryNumberAndManageMessages, with
 * a retry count that starts at HttpUtils.RetryCount and falls by one each time.
 * SetUserNotification reads Authorization, so SetUserNotifications must have run first.
 */
package com.zenrelor.ui.notification;

import androidx.lifecycle.MutableLiveData;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.Notifications;
import com.zenrelor.entities.NotificationsMasterData;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Every state change goes through postValue, which LiveData accepts from any thread. The HTTP
 * callbacks and the delayed retries on HttpUtils.RetryThreadHandler can therefore update state
 * without switching threads. Observers receive the latest value on the main thread, and several
 * posts to one LiveData before dispatch collapse into the last one.
 */
public class NotificationViewModel extends Route66ViewModel {

    /**
     * Written only by SetUserNotifications and read only by SetUserNotification, which takes the
     * userId parameter from it. It stays null until SetUserNotifications has run.
     */
    private UserAuthorization Authorization;

    /**
     * There is one flag for each of the sixteen types handled below. A flag is true or false after
     * SetUserNotifications or after a recognised SetUserNotification reply, and null after
     * SetUserNotification gets an HTML page back. Observers therefore have to handle three states,
     * including the initial unset one.
     */
    public MutableLiveData<Boolean> IsOpenNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsCloseNotifed = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsPartialCloseNotifed = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsMinProfitReachedNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsGrowingOverAverageNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsBollingerNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsBruciaturaNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsEngulfingNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsEngulfingSfondamentoSupportoNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsMancatoSfondamentoNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsSfondamentoPocNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsSuperamentoLimiteNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsTestaSpalleConLimiteNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsTestaSpalleDopoPrimoTentativoNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsTestaSpalleSfondamentoNeckLineNotified = new MutableLiveData<>();
    public MutableLiveData<Boolean> IsToccatoPocNotified = new MutableLiveData<>();
    /**
     * Type/description pairs parsed from the GetNotifications reply, replaced as a whole on each
     * successful parse. The field shares its name with the entity class. Java resolves the bare
     * name to this field where an expression is expected (as in the postValue call) and to the
     * class in type and constructor positions.
     */
    public MutableLiveData<List<NotificationsMasterData>> NotificationsMasterData = new MutableLiveData<>();


    /**
     * External callers pass null for both retryCnt and errNum. Retries pass retryCnt as
     * HttpUtils.RetryCount first and then one less each time. errNum grows by one only for invalid
     * or unparseable replies, never for transport failures. userAuthorization and
     * route66Notifications are only carried through to SetUserNotifications.
     */
    public void SetNotifications(UserAuthorization userAuthorization, Notifications route66Notifications, Integer retryCnt, Integer errNum){

        // The gate looks at both counters; when it returns false the method ends without sending
        // anything, and that is what ends a retry chain.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCnt, errNum)) return;

        //Notifiche di sistema
        HttpUtils.post("GetNotifications", new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {

                // When this returns true the handler stops at once: no retry is scheduled and
                // nothing is logged here.
                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                // Retries happen only while the app runs in the foreground; in the background the
                // failure is logged as ERROR and the chain ends.
                if(MainActivity.AppIsForegroundRunning){

                    // Worked example with RetryCount = 3: the first call passes null, so the
                    // retries get 3, then 2, then 1, until the gate refuses. errNum is passed
                    // unchanged because this path counts attempts, not bad replies.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetNotifications(userAuthorization, route66Notifications, retryCnt == null ? HttpUtils.RetryCount : retryCnt - 1, errNum), 2000);

                    // The difference is zero when retryCnt is null or equal to RetryCount. With
                    // RetryCount = 3 the INFO entry is written for failures of the call made with
                    // null and of the retry made with 3, but not for those made with 2 or 1.
                    if((HttpUtils.RetryCount - (retryCnt == null ? HttpUtils.RetryCount : retryCnt)) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), t);
                        String message = "GetNotifications" + " - " + t.getMessage();
                        // INFO level marks a failure that is still being retried, in contrast to
                        // the ERROR entry in the background branch.
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }

                } else {

                    // With no retry in the background, this ERROR entry is the only trace of the
                    // failure. If t.getMessage() is null, the concatenation writes the text null.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), t);
                    String message = "GetNotifications" + " - " + t.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }
            // A reply that arrives here can still be rejected by HttpUtils.IsValidResponse. That
            // case counts as a bad reply and raises errNum.
            @Override
            public void onSuccess(int rCode, Header[] headers, String res) {

                // An invalid reply changes no state. The method returns before parsing whether or
                // not a retry was scheduled, so in the background the previous values simply stay.
                if(!HttpUtils.IsValidResponse(res.toString())){
                    if(MainActivity.AppIsForegroundRunning){
                        // Both counters move on this path: retryCnt steps down as in onFailure,
                        // and errNum rises by one, becoming 1 when it was null.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetNotifications(userAuthorization, route66Notifications, retryCnt == null ? HttpUtils.RetryCount : retryCnt - 1, (errNum == null ? 0 : errNum) + 1), 2000);
                        // Only the first invalid reply of a chain is logged, because errNum is
                        // null or 0 only before any bad reply has been counted.
                        if(errNum == null || errNum == 0){
                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                        }
                    }
                    return;
                }
                // Any exception from parsing or from SetUserNotifications lands in the catch below
                // and triggers a retry. Because the post happens after the whole loop, a parse
                // failure publishes nothing. A failure inside SetUserNotifications comes after
                // NotificationsMasterData has already been posted.
                try {

                        // The reply is a comma-separated list of type:description entries; for
                        // example "Open:text one,Close:text two" yields two entries. String.split
                        // drops trailing empty pieces, so a trailing comma adds nothing. A comma
                        // inside a description makes the rest of it an entry of its own, and an
                        // empty body gives one empty entry, which valueOf rejects.
                        final String[] notificationTypes = res.toString().split(",");
                        List<NotificationsMasterData> notificationsMasterData = new ArrayList<>();

                        // Entries are handled in reply order, so the published list keeps the
                        // server's ordering, and repeated types are kept as they come.
                        Arrays.stream(notificationTypes).collect(Collectors.toList()).forEach(notificationType -> {

                            // valueOf needs the exact constant name, with case and whitespace
                            // included. "open" or " Open" throws IllegalArgumentException, and the
                            // whole reply is then treated as failed.
                            Notifications.NotificationType type = Notifications.NotificationType.valueOf(notificationType.split(":")[0]);
                            // Only the text between the first and second colon is kept, so
                            // "Open:a:b" gives the description "a". An entry without a colon
                            // throws ArrayIndexOutOfBoundsException.
                            String description = notificationType.split(":")[1];

                            notificationsMasterData.add(new NotificationsMasterData(type, description));
                        });

                        try {
                            // The list is published in a single post, only after every entry
                            // parsed. Exceptions from the post are swallowed, so they do not reach
                            // the catch that would schedule a retry.
                            NotificationsMasterData.postValue(notificationsMasterData);
                        }catch(Exception ex){}

                        // Flags are derived only after the master list is posted, and only when
                        // parsing succeeded. This call also stores Authorization for later
                        // SetUserNotification calls.
                        SetUserNotifications(userAuthorization, route66Notifications);


                } catch (Exception ex) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), ex);
                    String message = ex.getMessage();
                    String reqParams = null;
                    // The reply body is embedded as is between quotes, so the text that failed to
                    // parse is kept beside the error.
                    try{ reqParams = "{ \"responseBody\": \"" + res.toString()  +"\" }"; }catch(Exception exc){}
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, message, reqParams, stackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);

                    // Parse failures retry like invalid replies, raising errNum. In the background
                    // only the entry above is written.
                    if(MainActivity.AppIsForegroundRunning)
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetNotifications(userAuthorization, route66Notifications, retryCnt == null ? HttpUtils.RetryCount : retryCnt - 1, (errNum == null ? 0 : errNum) + 1), 2000);
                    // Returning here skips SetNetworkOk, so only a fully handled reply marks the
                    // network as working.
                    return;
                }

                // Reached only when parsing and SetUserNotifications both finished without an
                // exception.
                MainActivity.SetNetworkOk();

                // The difference is positive only when retryCnt is below RetryCount. With
                // RetryCount = 3 that means calls made with 2 or 1, so a success on the retry made
                // with 3 writes no entry.
                if((HttpUtils.RetryCount - (retryCnt == null ? HttpUtils.RetryCount : retryCnt)) > 0) {
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: GetNotifications", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }

            }
        }, 15000);


    }

    /**
     * Runs synchronously and sends no request. It reads the current value of
     * route66Notifications.RegisteredNotificationTypes and posts one presence flag per type. With
     * no value set, getValue() returns null and the first stream call throws a
     * NullPointerException that is not caught here. When the call comes from SetNotifications,
     * that exception reaches its catch and triggers a retry.
     */
    public void SetUserNotifications(UserAuthorization userAuthorization, Notifications route66Notifications){

        // Stored before any flag is computed, so SetUserNotification has a user to send even if a
        // later line here throws.
        Authorization = userAuthorization;

        // Matching is by enum name, which for constants of the same enum agrees with comparing the
        // constants themselves. findFirst only tests presence, so a type listed twice still yields
        // a single true.
        Optional<Notifications.NotificationType> optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.Open.name())).findFirst();
        // Each post is wrapped on its own, so an exception from one does not stop the flags after
        // it.
        try{ IsOpenNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        // The same lookup repeats for each remaining type. A new enum constant needs its own
        // field, its own block here and its own case in SetUserNotification before it shows up in
        // any flag.
        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.Close.name())).findFirst();
        try{ IsCloseNotifed.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.PartialClose.name())).findFirst();
        try{ IsPartialCloseNotifed.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.MinProfitReached.name())).findFirst();
        try{ IsMinProfitReachedNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.GrowingOverAverage.name())).findFirst();
        try{ IsGrowingOverAverageNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.Bollinger.name())).findFirst();
        try{ IsBollingerNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.Bruciatura.name())).findFirst();
        try{ IsBruciaturaNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.Engulfing.name())).findFirst();
        try{ IsEngulfingNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.EngulfingSfondamentoSupporto.name())).findFirst();
        try{ IsEngulfingSfondamentoSupportoNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.MancatoSfondamento.name())).findFirst();
        try{ IsMancatoSfondamentoNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.SfondamentoPoc.name())).findFirst();
        try{ IsSfondamentoPocNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.SuperamentoLimite.name())).findFirst();
        try{ IsSuperamentoLimiteNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.TestaSpalleConLimite.name())).findFirst();
        try{ IsTestaSpalleConLimiteNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.TestaSpalleDopoPrimoTentativo.name())).findFirst();
        try{ IsTestaSpalleDopoPrimoTentativoNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.TestaSpalleSfondamentoNeckLine.name())).findFirst();
        try{ IsTestaSpalleSfondamentoNeckLineNotified.postValue(optional.isPresent()); }catch(Exception ex){}

        // Registered types other than these sixteen produce no flag; extra entries in the list are
        // simply ignored here.
        optional = route66Notifications.RegisteredNotificationTypes.getValue().stream().filter(lt -> lt.name().equals(Notifications.NotificationType.ToccatoPoc.name())).findFirst();
        try{ IsToccatoPocNotified.postValue(optional.isPresent()); }catch(Exception ex){}

    }

    /**
     * Sends one enable or disable request for the type named notificationName and applies a
     * recognised reply to that type's flag and to the registered list held by
     * route66Notifications. The name must match a case label exactly, case included. Otherwise the
     * reply is accepted but no state changes, and a null name would make the switch below throw.
     */
    public void SetUserNotification(String notificationName, boolean enabled, Notifications route66Notifications, Integer retryCnt, Integer errNum){

        // Same retry gate as in SetNotifications, checked before Authorization is read.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCnt, errNum)) return;

        RequestParams reqParams = new RequestParams();
        // Authorization comes from the last SetUserNotifications call; before any such call it is
        // null, and this line throws before any request is sent.
        reqParams.put("userId", Authorization.UserId);
        reqParams.put("notificationName", notificationName);
        // The flag travels as 1 or 0 rather than as a boolean literal.
        reqParams.put("isEnabled", enabled ? 1 : 0);

        HttpUtils.post("SetUserNotification", reqParams, new TextHttpResponseHandler() {
            // Failure handling matches GetNotifications: an unauthorized status stops here,
            // foreground failures are retried after 2000 ms and background failures are only
            // logged.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {

                if(MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                if(MainActivity.AppIsForegroundRunning){

                    // The retry resends the notificationName and enabled values captured by this
                    // call, with retryCnt stepped as in SetNotifications and errNum unchanged.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetUserNotification(notificationName, enabled, route66Notifications, retryCnt == null ? HttpUtils.RetryCount : retryCnt - 1, errNum), 2000);

                    // Same zero-difference test as in SetNotifications, so the INFO entry covers
                    // failures of the initial call and of the retry made with RetryCount.
                    if((HttpUtils.RetryCount - (retryCnt == null ? HttpUtils.RetryCount : retryCnt)) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), t);
                        String message = "SetUserNotification" + " - " + t.getMessage();
                        LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + message, null, stackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(logEntry);
                    }

                } else {

                    // In the background nothing is retried, so the toggle is not applied and the
                    // flag and list keep their previous values.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), t);
                    String message = "SetUserNotification" + " - " + t.getMessage();
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, message, null, stackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }
            @Override
            public void onSuccess(int rCode, Header[] headers, String res) {

                // The stream collects a new list from the current registered types. Edits below
                // touch only this new list, which replaces the LiveData value through postValue at
                // the end of a case. This line runs before the validity check and needs
                // RegisteredNotificationTypes to hold a value.
                List<Notifications.NotificationType> notificationTypes = route66Notifications.RegisteredNotificationTypes.getValue().stream().collect(Collectors.toList());

                // An invalid reply leaves the flag and the list unchanged; in the foreground it
                // retries with errNum raised, as in SetNotifications.
                if(!HttpUtils.IsValidResponse(res.toString())){
                    if(MainActivity.AppIsForegroundRunning){
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetUserNotification(notificationName, enabled, route66Notifications, retryCnt == null ? HttpUtils.RetryCount : retryCnt - 1, (errNum == null ? 0 : errNum) + 1), 2000);
                        // Only the first invalid reply in a chain is logged.
                        if(errNum == null || errNum == 0){
                            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(logEntry);
                        }
                    }
                    return;
                }
                // The cases differ only in which flag and enum constant they touch. A name that
                // matches no case changes nothing, but the code below still marks the network as
                // OK.
                switch(notificationName){

                    case "Open":

                        // An HTML page as a reply counts as unknown state: the flag becomes null,
                        // and the break leaves the switch, so the registered list is not posted
                        // again.
                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsOpenNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        // The body is compared exactly and case-sensitively, so a trailing newline
                        // matches neither branch. ENABLED adds the constant even if it is already
                        // listed, so repeated enables leave duplicate entries.
                        if(res.equals("ENABLED")) {
                            try{ IsOpenNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.Open);
                        }

                        // NOT ENABLED removes only the first entry whose name matches in upper
                        // case. If a duplicate was added earlier, one copy stays and
                        // SetUserNotifications will still report the type as present.
                        if(res.equals("NOT ENABLED")) {
                            try{ IsOpenNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        // The list is posted for any non-HTML reply. A body that is neither
                        // ENABLED nor NOT ENABLED leaves the flag alone and reposts the list
                        // unchanged.
                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;


                    case "Close":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsCloseNotifed.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsCloseNotifed.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.Close);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsCloseNotifed.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    // The remaining cases repeat the Open case step for step, so any change to
                    // reply handling has to be made in each of them.
                    case "PartialClose":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsPartialCloseNotifed.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsPartialCloseNotifed.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.PartialClose);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsPartialCloseNotifed.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    case "MinProfitReached":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsMinProfitReachedNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsMinProfitReachedNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.MinProfitReached);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsMinProfitReachedNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    case "GrowingOverAverage":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsGrowingOverAverageNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsGrowingOverAverageNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.GrowingOverAverage);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsGrowingOverAverageNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    case "Bollinger":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsBollingerNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsBollingerNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.Bollinger);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsBollingerNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    case "Bruciatura":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsBruciaturaNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsBruciaturaNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.Bruciatura);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsBruciaturaNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    case "Engulfing":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsEngulfingNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsEngulfingNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.Engulfing);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsEngulfingNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    case "EngulfingSfondamentoSupporto":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsEngulfingSfondamentoSupportoNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsEngulfingSfondamentoSupportoNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.EngulfingSfondamentoSupporto);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsEngulfingSfondamentoSupportoNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;


                    // As in every case, the constant added on ENABLED is the case's own, not
                    // looked up from notificationName.
                    case "MancatoSfondamento":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsMancatoSfondamentoNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsMancatoSfondamentoNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.MancatoSfondamento);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsMancatoSfondamentoNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    case "SfondamentoPoc":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsSfondamentoPocNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsSfondamentoPocNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.SfondamentoPoc);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsSfondamentoPocNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    case "SuperamentoLimite":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsSuperamentoLimiteNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsSuperamentoLimiteNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.SuperamentoLimite);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsSuperamentoLimiteNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    case "TestaSpalleConLimite":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsTestaSpalleConLimiteNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsTestaSpalleConLimiteNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.TestaSpalleConLimite);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsTestaSpalleConLimiteNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    case "TestaSpalleDopoPrimoTentativo":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsTestaSpalleDopoPrimoTentativoNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsTestaSpalleDopoPrimoTentativoNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.TestaSpalleDopoPrimoTentativo);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsTestaSpalleDopoPrimoTentativoNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    case "TestaSpalleSfondamentoNeckLine":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsTestaSpalleSfondamentoNeckLineNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsTestaSpalleSfondamentoNeckLineNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.TestaSpalleSfondamentoNeckLine);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsTestaSpalleSfondamentoNeckLineNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;

                    // After this case the switch ends; names outside these labels reach the code
                    // below untouched.
                    case "ToccatoPoc":

                        if(res.toString().startsWith("<!DOCTYPE")){
                            try{ IsToccatoPocNotified.postValue(null); }catch(Exception ex){}
                            break;
                        }

                        if(res.equals("ENABLED")) {
                            try{ IsToccatoPocNotified.postValue(true); }catch(Exception ex){}
                            notificationTypes.add(Notifications.NotificationType.ToccatoPoc);
                        }

                        if(res.equals("NOT ENABLED")) {
                            try{ IsToccatoPocNotified.postValue(false); }catch(Exception ex){}
                            Optional<Notifications.NotificationType> optional = notificationTypes.stream().filter(n -> n.name().toUpperCase().equals(notificationName.toUpperCase())).findFirst();
                            if(optional.isPresent()) notificationTypes.remove(optional.get());
                        }

                        try{ route66Notifications.RegisteredNotificationTypes.postValue(notificationTypes); }catch(Exception ex){}

                        break;
                }

                // Reached for every valid reply, including HTML pages and unmatched names, since
                // none of those paths return early.
                MainActivity.SetNetworkOk();

                // Same test as in SetNotifications: an entry is written only for a success on a
                // call made with retryCnt below RetryCount.
                if((HttpUtils.RetryCount - (retryCnt == null ? HttpUtils.RetryCount : retryCnt)) > 0) {
                    LogEntry logEntry = new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: SetUserNotification", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(logEntry);
                }
            }
        }, 15000);
    }
}
