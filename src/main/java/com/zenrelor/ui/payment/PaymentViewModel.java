/*
 * Sends the payment screen's server requests and publishes the parsed answers through LiveData:
 * billing data, user and plan registration, server time, stored payments, document downloads and
 * the Stripe card. Every text request goes through ConfigPost, whose parser lambdas turn '|'- and
 * '$'-separated answers into LiveData values and throw on answers they reject, which makes
 * ConfigPost log the failure and retry. CreateUserPayments makes no request: it combines
 * NowDateTimeUtc, CurrentUserPayments and the plan and features held in FeaturesViewModel, so
 * GetNowDateTimeUtc must have posted before it runs. RegisterUser and RegisterUserPayments send
 * the same plan parameters, including the features brought forward in the last CreateUserPayments.
 */
package com.zenrelor.ui.payment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.Feature;
import com.zenrelor.entities.UserPayment;
import com.zenrelor.entities.UserPaymentFeature;
import com.zenrelor.entities.UserPlan;
import com.zenrelor.ui.features.FeaturesViewModel;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Registration, billing data, payment schedule and Stripe payment method of the payment screen.
 * The static LiveData outlive the fragment; a new instance resets all of them except
 * RegisteredUserId, which keeps the id of a user registered on this screen.
 */
public class PaymentViewModel extends Route66ViewModel {

    /**
     * What the user has to do before confirming, as worked out by CreateUserPayments from the
     * statuses of the resulting payments.
     */
    public static class PaymentAction {
        /**
         * True when any payment is Failed; FailedPaymentsPrice is the sum of their prices.
         */
        public boolean FailedPaymentsPresent;
        public Double FailedPaymentsPrice;
        /**
         * Covers the InProgress, Today and Delay statuses.
         */
        public boolean InProgressPaymentsPresent;
        public boolean ImmediatePaymentNeeded;
        public Double ImmediatePaymentPrice;
        /**
         * Set when the scheduled payment's subscription has to be created or recreated.
         */
        public boolean NextPaymentConfirmationNeeded;
    }

    /**
     * Filled from StripeSetupIntent's JSON answer; org.json's optString gives "" for a missing
     * key, so only Status can be absent and make the parser throw.
     */
    public static class SetupIntentInfo {
        public boolean Status;
        public String CustomerId;
        public String EphemeralKey;
        public String ClientSecret;
        public String Error;
    }

    /**
     * Filled by GetUserData; the ninth answer field (mail) is not kept.
     */
    public static class UserBillingInfo {
        public String Name;
        public String Surname;
        public String Address;
        public String FiscalCode;
        public String City;
        public String Region;
        public String Cap;
        public String PhoneNumber;
    }

    /**
     * Empty fields mean the card is still being saved (waiting for Stripe).
     */
    public static class UserPaymentMethodInfo {
        public String CardType;
        public String Last4Chars;
        public String ExpireDate;
    }

    /**
     * Not reset by the constructor, so the id of a user registered here is still readable after
     * the screen is rebuilt.
     */
    public static MutableLiveData<Integer> RegisteredUserId = new MutableLiveData<>();
    public static MutableLiveData<Boolean> UserPaymentsRegistered = new MutableLiveData<>();
    public static MutableLiveData<String> NotRegisteredUserReason = new MutableLiveData<>();
    public static MutableLiveData<Date> NowDateTimeUtc = new MutableLiveData<>();
    public static MutableLiveData<List<UserPayment>> CurrentUserPayments = new MutableLiveData<>();
    public static MutableLiveData<List<UserPayment>> CreatedUserPayments = new MutableLiveData<>();
    public static MutableLiveData<UserBillingInfo> UserData = new MutableLiveData<>();
    public static MutableLiveData<PaymentAction> UserPaymentAction = new MutableLiveData<>();

    /**
     * Instance fields, unlike the static ones above, start empty with every new view model.
     */
    public MutableLiveData<String> StripeApiVariable = new MutableLiveData<>();
    public MutableLiveData<SetupIntentInfo> SetupIntentInfos = new MutableLiveData<>();
    public MutableLiveData<UserPaymentMethodInfo> UserPaymentMethod = new MutableLiveData<>();

    // The features brought forward in the last CreateUserPayments, sent with the registration.
    private List<UserPaymentFeature> FeaturesToAnticipate = new ArrayList<>();

    /**
     * CreatedUserPayments starts as an empty list because the fragment builds its adapter on it.
     */
    public PaymentViewModel() {
        // setValue needs the main thread, so the view model must be created there.
        UserPaymentsRegistered.setValue(null);
        NotRegisteredUserReason.setValue(null);
        NowDateTimeUtc.setValue(null);
        CurrentUserPayments.setValue(null);
        CreatedUserPayments.setValue(new ArrayList<>());
        UserData.setValue(null);
        UserPaymentAction.setValue(null);
    }

    /**
     * A Parse that throws makes ConfigPost log the answer and retry with errorRetryPosition + 1.
     */
    private interface ResponseParser {
        void Parse(String response) throws Exception;
    }

    /**
     * The request envelope every view model uses: transport failures retry after 2 seconds with
     * the same errorRetryPosition, invalid or unparsable answers with errorRetryPosition + 1, only
     * in the foreground; a 401 stops the chain.
     */
    private void ConfigPost(String methodName, RequestParams params, Integer retryNumber, Integer errorRetryPosition, ResponseParser parser) {

        // When this check refuses, the chain of retries ends here.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPosition)) {
            return;
        }

        HttpUtils.configPost(methodName, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                // A 401 ends the chain without retrying.
                if (MainActivity.CheckUnauthorizedResponse(statusCode))
                    return;

                // Retries only while the app is in the foreground; in the background the failure
                // is logged as an error and the request is dropped.
                if (MainActivity.AppIsForegroundRunning) {
                    //chiamata riprovata fino a raggiungimento massimo numero di tentativi
                    Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                    handler.postDelayed(() -> {
                        // With RetryCount = N, the calls run with N, N - 1, N - 2 and so on, and a
                        // null retryNumber starts the count at N.
                        ConfigPost(methodName, params, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition, parser);
                    }, 2000);

                    // Logs only the first failure of a chain, when retryNumber still equals
                    // RetryCount (or is null).
                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String errorMessage = methodName + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + errorMessage, null, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String errorMessage = methodName + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, null, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String response) {

                if (HttpUtils.IsValidResponse(response.toString())) {
                    try {
                        parser.Parse(response.toString());
                    } catch (Exception e) {

                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                        String errorMessage = e.getMessage();
                        String responseBody = null;
                        try {
                            // Keeps the raw answer alongside the log entry so the rejected text
                            // can be inspected.
                            responseBody = "{ \"responseBody\": \"" + response + "\" }";
                        } catch (Exception ignored) {
                        }
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, responseBody, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                        if (MainActivity.AppIsForegroundRunning) {
                            //chiamata riprovata fino a raggiungimento massimo numero di tentativi
                            Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                            handler.postDelayed(() -> {
                                // A rejected answer moves errorRetryPosition on, unlike a
                                // transport failure, which keeps it.
                                ConfigPost(methodName, params, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition + 1, parser);
                            }, 2000);
                        }
                        return;
                    }

                    // Network status is set only after the parser accepted the answer.
                    MainActivity.SetNetworkOk();

                    // Logs a success that needed at least one retry.
                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + methodName, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                }
                else {
                    if (MainActivity.AppIsForegroundRunning) {
                        //chiamata riprovata fino a raggiungimento massimo numero di tentativi
                        Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                        handler.postDelayed(() -> {
                            ConfigPost(methodName, params, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition + 1, parser);
                        }, 2000);

                        // Logs only the first invalid answer in a chain.
                        if (errorRetryPosition == null || errorRetryPosition == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                }
            }
        }, 15000);
    }

    //region "Dati di fatturazione"
    /**
     * Stores the billing data that passed validation for the token's user. Null values (beta
     * fields, empty phone) are not sent.
     */
    public void SetUserBillingInfo(String name, String surname, String fiscalCode, String address, String cap, String city, String region, String phone, String userMail) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("surname", surname);
        params.put("fiscalCode", fiscalCode);
        params.put("address", address);
        params.put("cap", cap);
        params.put("city", city);
        params.put("region", region);
        params.put("phone", phone);
        params.put("mail", userMail);
        // Starts a fresh retry chain on every call; the answer carries no data to publish.
        ConfigPost("SetUserBillingInfo", params, HttpUtils.RetryCount, 0, response -> {
            // Any answer other than "OK" counts as rejected, and the billing data is sent again.
            if (!response.equals("OK"))
                throw new Exception("SetUserBillingInfo: " + response);
        });
    }

    /**
     * Answer: "" (nothing stored, posts null) or name|surname|fiscalCode|address|cap|city|region|phone|mail.
     */
    public void GetUserData(Integer userId, Integer retryNumber, Integer errorRetryPosition) {
        RequestParams params = new RequestParams();
        // userId must be non-null here, unlike the Stripe calls, which send "" for null.
        params.put("userId", userId.toString());
        ConfigPost("GetUserData", params, retryNumber, errorRetryPosition, response -> {
            UserBillingInfo userBillingInfo = null;
            // An empty answer posts null, meaning nothing is stored.
            if (!response.equals("")) {
                // The -1 limit keeps trailing empty fields: without it an answer with empty phone
                // and mail would lose its last fields and fields[7] would throw.
                String[] fields = response.split("\\|", -1);
                userBillingInfo = new UserBillingInfo();
                userBillingInfo.Name = fields[0];
                userBillingInfo.Surname = fields[1];
                userBillingInfo.FiscalCode = fields[2];
                userBillingInfo.Address = fields[3];
                userBillingInfo.Cap = fields[4];
                userBillingInfo.City = fields[5];
                userBillingInfo.Region = fields[6];
                userBillingInfo.PhoneNumber = fields[7];
            }
            UserData.postValue(userBillingInfo);
        });
    }
    //endregion

    //region "Registrazione"
    /**
     * The plan chosen on the features screen: period, package, licences, price of the summary,
     * checked features and the features brought forward.
     */
    private RequestParams GetPlanParams(Integer userId) {
        // SelectedUserPlan, SelectedUserPlanSummary and Features in FeaturesViewModel must all
        // hold values before registering, because each is read without a null check.
        UserPlan userPlan = FeaturesViewModel.SelectedUserPlan.getValue();
        RequestParams params = new RequestParams();
        // A null userId is sent as "", which RegisterUser uses for a new user.
        params.put("userId", userId == null ? "" : userId.toString());
        params.put("period", GetPeriodCode(userPlan.PeriodType));
        params.put("packageId", userPlan.SelectedPackageId == null ? "" : userPlan.SelectedPackageId.toString());
        params.put("codPackage", userPlan.SelectedCodPackage == null ? "" : userPlan.SelectedCodPackage);
        params.put("licenseCount", userPlan.ExpertAdvisorLicenseCount.toString());
        // String.valueOf prints the Double as Java does: 29.9 becomes "29.9".
        params.put("price", String.valueOf(FeaturesViewModel.SelectedUserPlanSummary.getValue().TotalPrice));
        // Checked features 3 and 7 give "3,7"; with none checked the parameter is "".
        params.put("features", FeaturesViewModel.Features.getValue().stream().filter(f -> f.IsChecked).map(f -> f.Id.toString()).collect(Collectors.joining(",")));
        // Empty until CreateUserPayments has run, since the constructor starts it empty.
        params.put("anticipatedFeatures", FeaturesToAnticipate.stream().map(f -> f.FeatureId.toString()).collect(Collectors.joining(",")));
        return params;
    }

    /**
     * Any other period, null included, maps to "M".
     */
    private static String GetPeriodCode(UserPlan.PeriodTypeEnum periodType) {
        if (periodType == UserPlan.PeriodTypeEnum.Semestrale)
            return "S";
        if (periodType == UserPlan.PeriodTypeEnum.Annuale)
            return "A";
        return "M";
    }

    /**
     * Registers the user (null userId: a new user) with the billing data already stored and the
     * chosen plan. Answer: OK|userId, or KO|reason (e.g. FISCALCODEKO).
     */
    public void RegisterUser(Integer userId, Integer retryNumber, Integer errorRetryPosition) {
        ConfigPost("RegisterUser", GetPlanParams(userId), retryNumber, errorRetryPosition, response -> {
            // "OK|42" gives fields ["OK", "42"]; an answer without a second field throws inside
            // the parser, so ConfigPost retries it.
            String[] fields = response.split("\\|", -1);
            if (fields[0].equals("OK"))
                RegisteredUserId.postValue(Integer.parseInt(fields[1]));
            else if (fields[0].equals("KO"))
                NotRegisteredUserReason.postValue(fields[1]);
            else
                throw new Exception("RegisterUser: " + response);
        });
    }

    /**
     * Registers the chosen plan and its payments for a registered user. Answer: OK, or KO|reason.
     */
    public void RegisterUserPayments(Integer userId, Integer retryNumber, Integer errorRetryPosition) {
        ConfigPost("RegisterUserPayments", GetPlanParams(userId), retryNumber, errorRetryPosition, response -> {
            // Same answer scheme as RegisterUser, but OK carries no id.
            String[] fields = response.split("\\|", -1);
            if (fields[0].equals("OK"))
                UserPaymentsRegistered.postValue(true);
            else if (fields[0].equals("KO"))
                NotRegisteredUserReason.postValue(fields[1]);
            else
                throw new Exception("RegisterUserPayments: " + response);
        });
    }
    //endregion

    //region "Pagamenti"
    /**
     * Answer: server time, UTC, yyyyMMddHHmmss.
     */
    public void GetNowDateTimeUtc(Integer retryNumber, Integer errorRetryPosition) {
        ConfigPost("GetNowDateTimeUtc", new RequestParams(), retryNumber, errorRetryPosition, response -> {
            // The answer is parsed as server UTC time and becomes the "now" used for every payment
            // status.
            NowDateTimeUtc.postValue(DateUtils.GetDateFromString(response, "yyyyMMddHHmmss"));
        });
    }

    /**
     * Answer: "" or '$'-separated payments of 16 '|' fields in the order of the UserPayment
     * constructor; the last holds ','-separated featureId:isDeltaAfterScheduled:itemOrderIndex.
     * Statuses are worked out against NowDateTimeUtc, which must already be loaded.
     */
    public void GetUserCurrentPayments(Integer userId, Integer retryNumber, Integer errorRetryPosition) {
        RequestParams params = new RequestParams();
        // userId must be non-null here.
        params.put("userId", userId.toString());
        ConfigPost("GetUserCurrentPayments", params, retryNumber, errorRetryPosition, response -> {
            List<UserPayment> userPayments = new ArrayList<>();
            if (!response.equals("")) {
                // Payments are separated by '$'; the empty answer is handled above because
                // splitting "" would still yield one empty payment.
                for (String payment : response.split("\\$")) {
                    // The -1 limit keeps fields[15] even when a payment has no features and ends
                    // with '|'.
                    String[] fields = payment.split("\\|", -1);
                    // Optional text fields map "" to null, flags compare with "1", and field 13 is
                    // an optional price.
                    UserPayment userPayment = new UserPayment(
                            Integer.parseInt(fields[0]),
                            fields[1],
                            fields[2],
                            fields[3],
                            fields[4].equals("") ? null : fields[4],
                            fields[5].equals("") ? null : fields[5],
                            Integer.parseInt(fields[6]),
                            fields[7].equals("1"),
                            Double.parseDouble(fields[8]),
                            fields[9].equals("1"),
                            fields[10].equals("1"),
                            fields[11].equals("") ? null : fields[11],
                            fields[12].equals("1"),
                            fields[13].equals("") ? null : Double.parseDouble(fields[13]),
                            fields[14].equals("") ? null : fields[14],
                            NowDateTimeUtc.getValue());
                    if (!fields[15].equals("")) {
                        for (String feature : fields[15].split(",")) {
                            // "5:1:2" gives feature 5, added after scheduling, in position 2.
                            String[] featureFields = feature.split(":");
                            userPayment.Features.add(new UserPaymentFeature(Integer.parseInt(featureFields[0]), featureFields[1].equals("1"), Integer.parseInt(featureFields[2])));
                        }
                    }
                    userPayments.add(userPayment);
                }
            }
            // An empty answer posts an empty list, so null still means the payments were not
            // loaded.
            CurrentUserPayments.postValue(userPayments);
        });
    }

    /**
     * Works out, locally, the payments that registering the chosen plan gives and the action the
     * user must take. The stored payments stay, except the first scheduled one, which is replaced
     * by the scheduled payment of the chosen plan (a user without one starts with a month of
     * trial). Features the subscribed user does not have yet are flagged as added after
     * scheduling; those brought forward are also paid today in a delta payment.
     */
    public void CreateUserPayments(Integer userId, List<UserPaymentFeature> featuresToAnticipate) throws ParseException {
        // Kept for the GetPlanParams call of the registration that follows.
        FeaturesToAnticipate = new ArrayList<>(featuresToAnticipate);
        // Must already be loaded: a null value fails at trialEnd.setTime.
        Date nowDateTimeUtc = NowDateTimeUtc.getValue();
        UserPlan userPlan = FeaturesViewModel.SelectedUserPlan.getValue();
        Double price = FeaturesViewModel.SelectedUserPlanSummary.getValue().TotalPrice;
        String period = GetPeriodCode(userPlan.PeriodType);
        String nowString = DateUtils.GetStringFromDate(nowDateTimeUtc, "yyyyMMddHHmmss");

        List<UserPayment> currentPayments = CurrentUserPayments.getValue() == null ? new ArrayList<>() : CurrentUserPayments.getValue();
        // Only the first stored payment of type "scheduled" is replaced; any others stay as they
        // are.
        Optional<UserPayment> scheduledPayment = currentPayments.stream().filter(p -> p.PaymentType.equals("scheduled")).findFirst();
        // Calendar.add clamps the day of the month, so a month after the 31st lands on the last
        // day of a 30-day month.
        Calendar trialEnd = Calendar.getInstance();
        trialEnd.setTime(nowDateTimeUtc);
        trialEnd.add(Calendar.MONTH, 1);
        Date scheduledPaymentDate = scheduledPayment.isPresent() ? scheduledPayment.get().PaymentDateUtc : trialEnd.getTime();

        List<Feature> paymentFeatures = new ArrayList<>();
        // Each checked feature is handed to CreateUserPaymentsConsumer with the dates;
        // paymentFeatures is read afterwards for each feature's payment date.
        FeaturesViewModel.Features.getValue().stream().filter(f -> f.IsChecked).forEach(new CreateUserPaymentsConsumer(userId, nowDateTimeUtc, scheduledPaymentDate, scheduledPayment, featuresToAnticipate, paymentFeatures));

        // Compares by reference, so only the scheduled payment found above is dropped.
        List<UserPayment> userPayments = currentPayments.stream().filter(p -> !scheduledPayment.isPresent() || p != scheduledPayment.get()).collect(Collectors.toList());

        // Features dated exactly now are the ones paid today, per AddPaymentFeature's choice.
        List<Feature> anticipatedFeatures = paymentFeatures.stream().filter(f -> f.PaymentDate.equals(nowDateTimeUtc)).collect(Collectors.toList());
        if (anticipatedFeatures.size() > 0) {
            // The delta price uses each feature's user price when it has one: a list price of 5.0
            // plus a feature priced 4.0 with user price 3.0 gives 8.0.
            UserPayment deltaPayment = new UserPayment(null, nowString, "delta", DateUtils.GetStringFromDate(nowDateTimeUtc, "yyyyMMdd"), null, null,
                    userPlan.ExpertAdvisorLicenseCount, false, anticipatedFeatures.stream().mapToDouble(f -> f.UserPrice != null ? f.UserPrice : f.Price).sum(),
                    false, false, null, false, null, null, nowDateTimeUtc);
            // These features are flagged as added after scheduling.
            anticipatedFeatures.forEach(f -> deltaPayment.Features.add(new UserPaymentFeature(f.Id, true, f.ItemOrderIndex)));
            userPayments.add(deltaPayment);
        }

        // The subscription has to be (re)created when there is none or the plan differs from it.
        UserPayment stored = scheduledPayment.orElse(null);
        boolean subscriptionToBeCreated = stored == null
                || !Objects.equals(stored.CodPackage, userPlan.SelectedCodPackage)
                || !Objects.equals(stored.PaymentPeriod, period)
                || !stored.ExpertAdvisorLicenseCount.equals(userPlan.ExpertAdvisorLicenseCount)
                || Math.abs(stored.Price - price) >= 0.005;
        // Keeps the stored payment's id, creation time, flags and subscription id, but takes
        // package, period, licences and price from the chosen plan.
        UserPayment newScheduledPayment = new UserPayment(
                stored == null ? null : stored.Id,
                stored == null ? nowString : stored.CreationDateString,
                "scheduled",
                DateUtils.GetStringFromDate(scheduledPaymentDate, "yyyyMMdd"),
                userPlan.SelectedCodPackage,
                period,
                userPlan.ExpertAdvisorLicenseCount,
                stored != null && stored.IsExpired,
                price,
                stored != null && stored.PaymentCycleStarted,
                stored != null && stored.PaymentCycleCompleted,
                stored == null ? null : stored.SubscriptionId,
                subscriptionToBeCreated,
                price,
                period,
                nowDateTimeUtc);
        // Only a registered user who already has a scheduled payment is treated as subscribed.
        boolean subscribed = userId != null && stored != null;
        // For a subscribed user, features not yet held are flagged as added after scheduling; a
        // new user's features never are.
        paymentFeatures.forEach(f -> newScheduledPayment.Features.add(new UserPaymentFeature(f.Id, subscribed && !f.IsCheckedForUser, f.ItemOrderIndex)));
        userPayments.add(newScheduledPayment);
        // Sorted by payment date, so the delta payment dated now comes before the scheduled one.
        userPayments.sort(Comparator.comparing(UserPayment::GetPaymentDateUtc));

        PaymentAction paymentAction = new PaymentAction();
        // Each status was worked out by the UserPayment constructor against nowDateTimeUtc.
        paymentAction.FailedPaymentsPresent = userPayments.stream().anyMatch(p -> p.PaymentStatus == UserPayment.PaymentStatusType.Failed);
        paymentAction.FailedPaymentsPrice = userPayments.stream().filter(p -> p.PaymentStatus == UserPayment.PaymentStatusType.Failed).mapToDouble(p -> p.Price).sum();
        paymentAction.InProgressPaymentsPresent = userPayments.stream().anyMatch(p -> p.PaymentStatus == UserPayment.PaymentStatusType.InProgress || p.PaymentStatus == UserPayment.PaymentStatusType.Today || p.PaymentStatus == UserPayment.PaymentStatusType.Delay);
        paymentAction.ImmediatePaymentNeeded = userPayments.stream().anyMatch(p -> p.PaymentStatus == UserPayment.PaymentStatusType.Immediate);
        paymentAction.ImmediatePaymentPrice = userPayments.stream().filter(p -> p.PaymentStatus == UserPayment.PaymentStatusType.Immediate).mapToDouble(p -> p.Price).sum();
        paymentAction.NextPaymentConfirmationNeeded = subscriptionToBeCreated;

        try {
            // postValue works from any thread.
            CreatedUserPayments.postValue(userPayments);
        } catch (Exception e) {
        }
        try {
            UserPaymentAction.postValue(paymentAction);
        } catch (Exception e) {
        }
    }

    /**
     * Per checked feature of CreateUserPayments: adds a copy whose PaymentDate says when it is
     * paid. A feature the subscribed user does not have yet is paid today when brought forward;
     * every other feature is paid with the scheduled payment.
     */
    public static void AddPaymentFeature(Integer userId, Date nowDateTimeUtc, Date scheduledPaymentDate, Optional<UserPayment> scheduledPayment,
                                         List<UserPaymentFeature> featuresToAnticipate, List<Feature> paymentFeatures, Feature feature) {
        Feature paymentFeature = new Feature(feature);
        // Only a registered user with a scheduled payment can bring forward a feature not yet
        // held; any other feature is dated on the scheduled payment.
        boolean anticipated = userId != null && scheduledPayment.isPresent() && !feature.IsCheckedForUser
                && featuresToAnticipate.stream().anyMatch(f -> f.FeatureId.equals(feature.Id));
        paymentFeature.PaymentDate = anticipated ? nowDateTimeUtc : scheduledPaymentDate;
        paymentFeatures.add(paymentFeature);
    }
    //endregion

    //region "Documenti"
    public void DownloadTermsAndConditions(Context context, Integer userId, Integer retryNumber, Integer errorRetryPosition) {
        // The fallback file name is used when the answer has no Content-Disposition file name.
        DownloadPdf(context, "GetTermsAndConditions", "MPFX_TermsAndConditions.pdf", userId, retryNumber, errorRetryPosition);
    }

    public void DownloadPrivacy(Context context, Integer userId, Integer retryNumber, Integer errorRetryPosition) {
        DownloadPdf(context, "GetPrivacy", "MPFX_Privacy.pdf", userId, retryNumber, errorRetryPosition);
    }

    /**
     * Same scheme as DeactivateFragment.DownloadTermsAndConditions: the PDF is saved in the cache
     * under the Content-Disposition name (or fileName) and opened through the FileProvider. Only
     * transport failures retry.
     */
    private void DownloadPdf(Context context, String methodName, String fileName, Integer userId, Integer retryNumber, Integer errorRetryPosition) {

        // The retry check gates the first call as well as every retry.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPosition)) return;

        RequestParams params = new RequestParams();
        params.put("userId", userId == null ? "" : userId.toString());
        HttpUtils.configPost(methodName, params, new BinaryHttpResponseHandler(new String[]{"application/pdf"}) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    String documentName = fileName;
                    // A header of attachment; filename="doc.pdf"; size=1 gives doc.pdf: the quotes
                    // are removed and the text is cut at the next ';'.
                    for (Header header : headers) {
                        if ("Content-Disposition".equalsIgnoreCase(header.getName())) {
                            String contentDisposition = header.getValue();
                            int index = contentDisposition.indexOf("filename=");
                            if (index != -1) {
                                documentName = contentDisposition.substring(index + 9).replace("\"", "").trim();
                                index = documentName.indexOf(";");
                                if (index != -1)
                                    documentName = documentName.substring(0, index);
                            }
                            // Only the first Content-Disposition header is read.
                            break;
                        }
                    }
                    // File.getName keeps only the last path segment, so the file is always written
                    // straight into the cache directory.
                    documentName = new File(documentName).getName();

                    // A cached file with the same name is overwritten.
                    File file = new File(context.getCacheDir(), documentName);
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(binaryData);
                    fos.close();

                    // The authority must match a FileProvider declared with packageName +
                    // ".fileprovider", otherwise getUriForFile throws.
                    Uri pdfUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(pdfUri, "application/pdf");
                    // The viewer gets read access to the URI only, and it is not kept in the back
                    // stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // Without an installed PDF viewer the file is saved and nothing opens.
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                } catch (IOException e) {
                    // Write failures are only printed and not retried.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                if (MainActivity.AppIsForegroundRunning) {
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        // Same countdown as ConfigPost: errorRetryPosition stays fixed, since only
                        // transport failures reach here.
                        DownloadPdf(context, methodName, fileName, userId, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition);
                    }, 2000);

                    if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String errorMessage = methodName + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + errorMessage, null, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String errorMessage = methodName + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, null, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }
    //endregion

    //region "Stripe"
    /**
     * Answer: the Stripe publishable key.
     */
    public void StripeGetInitVariable(Integer retryNumber, Integer errorRetryPosition) {
        ConfigPost("StripeGetInitVariable", new RequestParams(), retryNumber, errorRetryPosition, response -> {
            // The answer is published as it is, without checks.
            StripeApiVariable.postValue(response);
        });
    }

    /**
     * Asks for a SetupIntent to save (or replace) the user's card. Answer: JSON with status,
     * customerId, ephemeralKey, clientSecret and error.
     */
    public void StripeSetupIntent(Integer userId, boolean editExisting) throws JSONException, UnsupportedEncodingException {
        RequestParams params = new RequestParams();
        params.put("userId", userId == null ? "" : userId.toString());
        params.put("isEdit", editExisting ? "1" : "0");
        // Always starts a fresh retry chain; the caller cannot pass retry numbers.
        ConfigPost("StripeSetupIntent", params, HttpUtils.RetryCount, 0, response -> {
            JSONObject jsonObject = new JSONObject(response);
            SetupIntentInfo setupIntentInfo = new SetupIntentInfo();
            // getBoolean throws when "status" is missing or not a boolean, so the answer is
            // rejected and retried.
            setupIntentInfo.Status = jsonObject.getBoolean("status");
            setupIntentInfo.CustomerId = jsonObject.optString("customerId");
            setupIntentInfo.EphemeralKey = jsonObject.optString("ephemeralKey");
            setupIntentInfo.ClientSecret = jsonObject.optString("clientSecret");
            setupIntentInfo.Error = jsonObject.optString("error");
            SetupIntentInfos.postValue(setupIntentInfo);
        });
    }

    /**
     * Answer: NONE (no card, posts null), or CARDTYPE|last4|MMyy, with empty fields while the card
     * is still being saved.
     */
    public void StripeGetUserPaymentMethod(Integer userId, Integer retryNumber, Integer errorRetryPosition) {
        RequestParams params = new RequestParams();
        params.put("userId", userId == null ? "" : userId.toString());
        ConfigPost("StripeGetUserPaymentMethod", params, retryNumber, errorRetryPosition, response -> {
            UserPaymentMethodInfo userPaymentMethodInfo = null;
            // NONE posts null, meaning the user has no card.
            if (!response.equals("NONE")) {
                // The -1 limit turns "||" into three empty fields, the state in which the card is
                // still being saved.
                String[] fields = response.split("\\|", -1);
                userPaymentMethodInfo = new UserPaymentMethodInfo();
                userPaymentMethodInfo.CardType = fields[0];
                userPaymentMethodInfo.Last4Chars = fields[1];
                userPaymentMethodInfo.ExpireDate = fields[2];
            }
            UserPaymentMethod.postValue(userPaymentMethodInfo);
        });
    }

    public void StripeDelUserPaymentMethod(Integer userId) {
        RequestParams params = new RequestParams();
        params.put("userId", userId == null ? "" : userId.toString());
        ConfigPost("StripeDelUserPaymentMethod", params, HttpUtils.RetryCount, 0, response -> {
            if (!response.equals("OK"))
                throw new Exception("StripeDelUserPaymentMethod: " + response);
            // After deletion the value becomes null, the same as a NONE answer.
            UserPaymentMethod.postValue(null);
        });
    }

    /**
     * Tells the server the payment sheet completed; the stored method is then read again, and
     * the fragment keeps polling while it is still being saved.
     */
    public void StripeSetUserWaitingForPaymentMethod(Integer userId, Integer retryNumber, Integer errorRetryPosition) {
        RequestParams params = new RequestParams();
        params.put("userId", userId == null ? "" : userId.toString());
        ConfigPost("StripeSetUserWaitingForPaymentMethod", params, retryNumber, errorRetryPosition, response -> {
            if (!response.equals("OK"))
                throw new Exception("StripeSetUserWaitingForPaymentMethod: " + response);
            // The card is read again in a fresh retry chain only after the server accepted the
            // call.
            StripeGetUserPaymentMethod(userId, HttpUtils.RetryCount, 0);
        });
    }
    //endregion
}
