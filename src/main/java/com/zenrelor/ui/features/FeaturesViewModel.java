/*
 * Loads a subscription user's plan, the feature catalogue and the package list from the server,
 * and keeps them in static LiveData fields that every instance and every observer shares. Each Get
 * method first reposts an already loaded value; otherwise it sends a POST through
 * HttpUtils.configPost and splits the plain-text reply on delimiters into entity objects. A failed
 * or unreadable reply schedules a repeat of the same call on HttpUtils.RetryThreadHandler after
 * 2000 ms, but only while the app is in the foreground, and logs through LogStorage. The editing
 * methods change the selected plan and the feature check flags in place and then repost them.
 * GetUserPlanSummary turns those flags, the packages and the plan into a priced summary, so the
 * features, packages and plan must be loaded first.
 */
package com.zenrelor.ui.features;

import android.os.Handler;

import androidx.lifecycle.MutableLiveData;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrelor.BuildConfig;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.entities.Feature;
import com.zenrelor.entities.Package;
import com.zenrelor.entities.UserPlan;
import com.zenrelor.entities.UserPlanSummary;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.Route66ViewModel;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class FeaturesViewModel extends Route66ViewModel {

    /**
     * Static, so it is shared by every instance; constructing a new view model resets it to an
     * empty list. The check flags of its Feature objects are edited in place by
     * SetSelectedUserPlanPackage, and GetUserPlanSummary reads its ACCESS feature.
     */
    public static MutableLiveData<List<Feature>> Features = new MutableLiveData<>();
    /**
     * Snapshot built after each successful feature load by passing every loaded Feature to a
     * Feature constructor, so it holds separate objects from the ones whose IsChecked flags the
     * editing methods toggle.
     */
    public static List<Feature> CurrentFeatures;
    public static MutableLiveData<List<Package>> Packages = new MutableLiveData<>();
    /**
     * The plan being edited on screen. The license, period and package setters change the object
     * returned by getValue() and then repost that same object.
     */
    public static MutableLiveData<UserPlan> SelectedUserPlan = new MutableLiveData<>();
    public static MutableLiveData<UserPlanSummary> SelectedUserPlanSummary = new MutableLiveData<>();
    /**
     * Keeps the Clone() result of the plan as first loaded or created, not the object that is
     * posted and later edited.
     */
    public static UserPlan CurrentUserPlan;

    /**
     * Resets all the shared static state, so any plan, features or packages loaded before are
     * dropped and the next Get call goes back to the server. LiveData.setValue has to run on the
     * main thread, so the view model must be created there.
     */
    public FeaturesViewModel() {
        Features.setValue(new ArrayList<>());
        CurrentFeatures = new ArrayList<>();
        Packages.setValue(new ArrayList<>());
        SelectedUserPlan.setValue(null);
        SelectedUserPlanSummary.setValue(null);
        CurrentUserPlan = null;
    }


    /**
     * Builds the default plan used when there is no user or the server has no stored plan:
     * monthly, with no package id, package code or price, and one license. Its creation stamp is
     * the current UTC time written as 14 digits in the form yyyyMMddHHmmss.
     */
    private UserPlan GetEmptyUserPlan(){

        Calendar dateNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String creationDate = DateUtils.GetStringFromDate(dateNow.getTime(), "yyyyMMddHHmmss");

        return new UserPlan(
                UserPlan.PeriodTypeEnum.Mensile,
                null,
                null,
                null,
                1,
                creationDate
        );
    }

    /**
     * Publishes the user's plan through SelectedUserPlan. With a null userId no request is made:
     * the existing plan or a fresh default one is posted. retryNumber is null on the first call;
     * the first retry passes HttpUtils.RetryCount and each later retry passes one less.
     * MainActivity.CheckRetryNumberAndManageMessages decides whether another attempt is allowed.
     * errorRetryPosition grows by one for each invalid or unparsable reply and stays the same for
     * transport failures.
     */
    public void GetUserPlan(Integer userId,  Integer retryNumber, Integer errorRetryPosition) {

        if (userId == null) {
            if (SelectedUserPlan.getValue() != null) {
                //piano già presente, nessuna chiamata a GetUserPlan
                try {
                    // Posts the same object again so that active observers are notified without a
                    // network call.
                    SelectedUserPlan.postValue(SelectedUserPlan.getValue());
                } catch (Exception e) {
                }
            } else {

                UserPlan userPlan = GetEmptyUserPlan();
                // The clone is taken before posting, so CurrentUserPlan keeps the default values
                // even after the user edits the posted plan.
                CurrentUserPlan = userPlan.Clone();

                try {
                    SelectedUserPlan.postValue(userPlan);
                } catch (Exception e) {
                }
            }

        } else
        {
            if (SelectedUserPlan.getValue() != null) {
                //piano già presente, nessuna chiamata a GetUserPlan
                try {
                    SelectedUserPlan.postValue(SelectedUserPlan.getValue());
                } catch (Exception e) {
                }
            } else {

                // When the retry check refuses the attempt, the method returns without sending a
                // request and without posting anything.
                if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPosition)) {
                    return;
                }

                RequestParams params = new RequestParams();
                params.put("userId", userId.toString());

                // The anonymous handler's callbacks call GetUserPlan again for retries, passing
                // the same userId, so a retry goes through the cache check and the retry guard
                // again.
                HttpUtils.configPost("GetUserPlan", params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                        // An unauthorized status ends processing here, with no retry and no log
                        // entry.
                        if (MainActivity.CheckUnauthorizedResponse(statusCode))
                            return;

                        if (MainActivity.AppIsForegroundRunning) {
                            //chiamata riprovata fino a raggiungimento massimo numero di tentativi
                            Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                            // Transport failure: the same request is repeated after 2000 ms. A
                            // null retryNumber becomes RetryCount, and any other value is reduced
                            // by one.
                            handler.postDelayed(() -> {
                                GetUserPlan(userId, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition);
                            }, 2000);

                            // Only logs when retryNumber is null or equal to RetryCount. If
                            // RetryCount were 3, the first call (null, 3 - 3 = 0) and the first
                            // retry (3, 0) log, and the retry with 2 (3 - 2 = 1) does not.
                            if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                                String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                                String methodName = "GetUserPlan";
                                String errorMessage = methodName + " - " + throwable.getMessage();
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + errorMessage, null, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        }
                        else{
                            // In the background there is no retry, so the plan stays unloaded
                            // until GetUserPlan is called again; only an ERROR entry is saved.
                            String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                            String methodName = "GetUserPlan";
                            String errorMessage = methodName + " - " + throwable.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, null, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String response) {

                        if (HttpUtils.IsValidResponse(response.toString())) {
                            try {

                                UserPlan userPlan = null;


                                // An empty but valid reply means the user has no stored plan, so
                                // the default plan is used (see the else branch).
                                if (!response.toString().equals("")) {

                                    // Expects pipe-separated fields in this order: period code,
                                    // package id, package code, user price, license count,
                                    // creation date. With too few fields an
                                    // ArrayIndexOutOfBoundsException goes to the catch below.
                                    // String.split drops trailing empty fields, so an empty last
                                    // field also shortens the array.
                                    String[] arrayUserPlatParams = response.toString().split("\\|");
                                    String periodTypeString = arrayUserPlatParams[0];
                                    UserPlan.PeriodTypeEnum periodType = null;
                                    // The period codes M, S and A map to monthly, semiannual and
                                    // annual. Any other code leaves periodType null, and then
                                    // neither period discount in GetUserPlanSummary applies.
                                    if (periodTypeString.equals("M")) {
                                        periodType = UserPlan.PeriodTypeEnum.Mensile;
                                    }
                                    if (periodTypeString.equals("S")) {
                                        periodType = UserPlan.PeriodTypeEnum.Semestrale;
                                    }
                                    if (periodTypeString.equals("A")) {
                                        periodType = UserPlan.PeriodTypeEnum.Annuale;
                                    }
                                    // Empty package id, package code and user price become null,
                                    // while the license count has to be a number. For example,
                                    // "S|4|AP|19.5|2|<date>" gives a semiannual plan with package
                                    // 4, code AP, price 19.5 and 2 licenses.
                                    Integer advancedPackageId = arrayUserPlatParams[1].equals("") ? null : Integer.parseInt(arrayUserPlatParams[1]);
                                    String codPackage = arrayUserPlatParams[2].equals("") ? null : arrayUserPlatParams[2];
                                    Double userPrice = arrayUserPlatParams[3].equals("") ? null : Double.parseDouble(arrayUserPlatParams[3].toString());
                                    Integer expertAdvisorLicenseCount = Integer.parseInt(arrayUserPlatParams[4]);
                                    String creationDate = arrayUserPlatParams[5];

                                    userPlan = new UserPlan(
                                            periodType,
                                            advancedPackageId,
                                            codPackage,
                                            userPrice,
                                            expertAdvisorLicenseCount,
                                            creationDate
                                    );

                                    try {
                                        SelectedUserPlan.postValue(userPlan);
                                    } catch (Exception e) {
                                    }

                                    // In this branch the plan is posted first and cloned
                                    // afterwards. Both refer to the same freshly parsed object, so
                                    // the order does not change CurrentUserPlan.
                                    CurrentUserPlan = userPlan.Clone();

                                } else {
                                    userPlan = GetEmptyUserPlan();
                                    CurrentUserPlan = userPlan.Clone();
                                    try {
                                        SelectedUserPlan.postValue(userPlan);
                                    } catch (Exception e) {
                                    }
                                }

                            } catch (Exception e) {

                                // A parse error or an exception inside posting is logged as ERROR
                                // together with the raw reply text. The return below skips
                                // SetNetworkOk and the success-after-retry log.
                                String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                                String errorMessage = e.getMessage();
                                String responseBody = null;
                                try {
                                    responseBody = "{ \"responseBody\": \"" + response + "\" }";
                                } catch (Exception ignored) {
                                }
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, responseBody, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                                if (MainActivity.AppIsForegroundRunning) {
                                    //chiamata riprovata fino a raggiungimento massimo numero di tentativi
                                    Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                                    handler.postDelayed(() -> {
                                        // This retry also raises errorRetryPosition, from null to
                                        // 1 or by one otherwise, because the reply arrived but
                                        // could not be used.
                                        GetUserPlan(userId, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition == null ? 1 : errorRetryPosition + 1);
                                    }, 2000);
                                }
                                return;
                            }

                            // The network is reported OK only after a reply has been parsed and
                            // posted.
                            MainActivity.SetNetworkOk();

                            // Logged only when this call was a retry with a retryNumber below
                            // RetryCount. If RetryCount were 3, success on the call with 2 logs,
                            // and success on the first retry (3) does not.
                            if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                                String methodName = "GetUserPlan";
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + methodName, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        }
                        else {
                            // A reply that HttpUtils.IsValidResponse rejects is retried like a
                            // parse error, with errorRetryPosition raised by one.
                            if (MainActivity.AppIsForegroundRunning) {
                                //chiamata riprovata fino a raggiungimento massimo numero di tentativi
                                Handler handler = HttpUtils.RetryThreadHandler.getHandler();

                                handler.postDelayed(() -> {
                                    GetUserPlan(userId, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition == null ? 1 : errorRetryPosition + 1);
                                }, 2000);

                                // Only the first invalid reply in a chain is logged, because later
                                // retries carry an errorRetryPosition of at least 1.
                                if (errorRetryPosition == null || errorRetryPosition == 0) {
                                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                                }
                            }
                        }
                    }
                }, 15000);
            }
        }
    }


    /**
     * Raises the license count by one, up to 5. It returns false without reposting when the count
     * is already 5. It needs a loaded plan, because getValue() is dereferenced directly. The
     * summary is not recomputed here.
     */
    public boolean ExpertAdvisorLicenseCountIncrease(){
        if (SelectedUserPlan.getValue().ExpertAdvisorLicenseCount < 5){
            SelectedUserPlan.getValue().ExpertAdvisorLicenseCount++;
            try {
                SelectedUserPlan.postValue(SelectedUserPlan.getValue());
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    /**
     * Lowers the license count by one, but never below 1, since the first license is included in
     * the price. It returns false when the count is already 1 and needs a loaded plan.
     */
    public boolean ExpertAdvisorLicenseCountDecrease(){
        if (SelectedUserPlan.getValue().ExpertAdvisorLicenseCount > 1){
            SelectedUserPlan.getValue().ExpertAdvisorLicenseCount--;
            try {
                SelectedUserPlan.postValue(SelectedUserPlan.getValue());
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null unless the features and packages are non-empty and the plan is non-null. The
     * selected package comes from the check flags, walking the tiers B, O, AP and S in order. It
     * then prices the package, the checked features not covered by it and the extra licenses, and
     * subtracts the discounts. The passed userPlan is changed in place, and the results are posted
     * only when postSelectedUserPlan is true.
     */
    public static UserPlanSummary GetUserPlanSummary(boolean postSelectedUserPlan, boolean isOnline, List<Feature> features, List<Package> packages, UserPlan userPlan, Integer licenseCount){

        boolean featureIsOk = features == null ? false : features.stream().count() > 0;
        boolean packageIsOk = packages == null ? false : packages.stream().count() > 0;
        boolean userPlanIsOk = userPlan != null;

        if (featureIsOk && packageIsOk && userPlanIsOk) {

            UserPlanSummary userPlanSummary = new UserPlanSummary();

            // A tier counts as chosen when none of its features is unchecked, and each higher tier
            // is tested only after the one below it qualifies. For example, with all B and O
            // features checked and one AP feature unchecked, the result is O. A tier with no
            // features counts as fully checked. Any unchecked B feature gives no package at all.
            String selectedCodPackage = features.stream().filter(f -> f.CodPackage.equals("B") && f.IsChecked == false).count() == 0 ? "B" : null;
            if (selectedCodPackage != null && selectedCodPackage.equals("B")) {
                selectedCodPackage = features.stream().filter(f -> f.CodPackage.equals("O") && f.IsChecked == false).count() == 0 ? "O" : selectedCodPackage;
                if (selectedCodPackage != null && selectedCodPackage.equals("O")) {
                    selectedCodPackage = features.stream().filter(f -> f.CodPackage.equals("AP") && f.IsChecked == false).count() == 0 ? "AP" : selectedCodPackage;
                    if (selectedCodPackage != null && selectedCodPackage.equals("AP")) {
                        selectedCodPackage = features.stream().filter(f -> f.CodPackage.equals("S") && f.IsChecked == false).count() == 0 ? "S" : selectedCodPackage;
                    }
                }
            }
            userPlanSummary.CodPackage = selectedCodPackage;

            String finalSelectedCodPackage1 = selectedCodPackage;
            // get() throws NoSuchElementException if the package list has no entry with the
            // selected code.
            userPlanSummary.PackageName = selectedCodPackage == null ? null : packages.stream().filter(p -> p.CodPackage.equals(finalSelectedCodPackage1)).findFirst().get().Name;

            String finalSelectedCodPackage = selectedCodPackage;
            // Online, the user's own price is used only when the stored plan's package code equals
            // the selected one; that price may itself be null. In every other case the list price
            // of the package is used.
            Double packagePrice =
                    selectedCodPackage == null ?
                            null :
                            isOnline ?
                                    userPlan.UserCodPackage != null && userPlan.UserCodPackage.equals(selectedCodPackage) ?
                                            userPlan.UserPrice :  //prezzo utente, se definito
                                            packages.stream().filter(p -> p.CodPackage.equals(finalSelectedCodPackage)).findFirst().get().Price  //prezzo di default, se utente non presenta prezzo
                                    :
                                    packages.stream().filter(p -> p.CodPackage.equals(finalSelectedCodPackage)).findFirst().get().Price
                    ;
            userPlanSummary.PackagePrice = packagePrice;

            // Writes the chosen package code, id and price back into the passed plan object, so
            // later reposts of SelectedUserPlan carry them.
            userPlan.SelectedCodPackage = selectedCodPackage;

            Integer finalSelectedPackageId = selectedCodPackage == null ? null : packages.stream().filter(p -> p.CodPackage.equals(finalSelectedCodPackage1)).findFirst().get().IdPackage;
            userPlan.SelectedPackageId = finalSelectedPackageId;
            userPlan.SelectedPrice = packagePrice;
            // With no braces, the if governs only the try block that follows it.
            if (postSelectedUserPlan)
            try {
                SelectedUserPlan.postValue(userPlan);
            } catch (Exception e) {
            }


            // Keeps the checked features and removes those the selected package already covers. B
            // removes B; O removes B and O; AP removes B, O and AP; S removes all four. The
            // features left are charged one by one.
            List<Feature> sFeatures = features.stream().filter(f -> f.IsChecked).collect(Collectors.toList());
            if (userPlanSummary.CodPackage != null) {
                if (userPlanSummary.CodPackage.equals("B")) {
                    sFeatures.removeIf(f -> f.CodPackage.equals("B"));
                }
                if (userPlanSummary.CodPackage.equals("O")) {
                    sFeatures.removeIf(f -> f.CodPackage.equals("B") || f.CodPackage.equals("O"));
                }
                if (userPlanSummary.CodPackage.equals("AP")) {
                    sFeatures.removeIf(f -> f.CodPackage.equals("B") || f.CodPackage.equals("O") || f.CodPackage.equals("AP"));
                }
                if (userPlanSummary.CodPackage.equals("S")) {
                    sFeatures.removeIf(f -> f.CodPackage.equals("B") || f.CodPackage.equals("O") || f.CodPackage.equals("AP") || f.CodPackage.equals("S"));
                }
            }

            //aggiunge il prezzo delle singole caratteristiche escludendo quelle pacchetto (già incluse nel relativo pacchetto)
            userPlanSummary.AddedFeaturePrice = 0.0;

            // Online, each feature's user price is used when it is set, and the list price
            // otherwise. Offline, the list price is always used.
            sFeatures.forEach(feature -> userPlanSummary.AddedFeaturePrice += isOnline ? feature.UserPrice != null ? feature.UserPrice : feature.Price : feature.Price);

            // The first license is free, so only licenseCount - 1 licenses are charged at the
            // ACCESS feature's price. For example, 3 licenses at 10 cost 20. The price is read
            // from the static Features list, not from the features argument, so that list must
            // contain ACCESS. A null licenseCount fails on unboxing.
            userPlanSummary.ExpertAdvisorPrice = (licenseCount-1) * (isOnline ? (Features.getValue().stream().filter(f -> f.CodFeature.equals("ACCESS")).findFirst().get().UserPrice != null ?
                    Features.getValue().stream().filter(f -> f.CodFeature.equals("ACCESS")).findFirst().get().UserPrice :
                    Features.getValue().stream().filter(f -> f.CodFeature.equals("ACCESS")).findFirst().get().Price) :
                    Features.getValue().stream().filter(f -> f.CodFeature.equals("ACCESS")).findFirst().get().Price);

            //DISCOUNTS ===================================================================================================================================================
            //FEAUTURE PRICE DISCOUTN
            //>= 3 features, < 5 -> discount 10% on the price of the discountable features
            //>= 5 features -> discount 15% on the price of the discountable features
            userPlanSummary.AddedFeatureDiscount = 0.0;
            // A feature is discountable only if its effective price is above zero and it is not
            // selected by default.
            List<Feature> discountableFeatures = sFeatures.stream().filter(i -> (isOnline && i.UserPrice != null ? i.UserPrice : i.Price) > 0 && i.SelectedAsDefault == false).collect(Collectors.toList());
            Double discountablePrice = 0.0;
            for (Feature feature :
                    discountableFeatures) {
                discountablePrice += isOnline && feature.UserPrice != null ? feature.UserPrice : feature.Price;
            }
            // Five or more discountable features get 15% off their combined price, for example 50
            // gives 7.5. Three or four get 10%, for example 30 gives 3. Fewer than three get
            // nothing.
            if (discountablePrice > 0 && discountableFeatures.stream().count() >= 5) {
                userPlanSummary.AddedFeatureDiscount = discountablePrice * 0.15;
            }
            if (discountablePrice > 0 && discountableFeatures.stream().count() >= 3 && discountableFeatures.stream().count() < 5) {
                userPlanSummary.AddedFeatureDiscount = discountablePrice * 0.1;
            }

            userPlanSummary.PeriodTypeDiscount = 0.0;
            //SEMESTRALE 10%
            if (userPlan.PeriodType == UserPlan.PeriodTypeEnum.Semestrale) {
                // The period discount applies to package + added features + licenses - feature
                // discount. For example, 20 + 30 + 10 - 3 = 57 gives 5.7 for semiannual, 8.55 for
                // annual, and 0 for monthly.
                userPlanSummary.PeriodTypeDiscount = ((userPlanSummary.PackagePrice == null ? 0 : userPlanSummary.PackagePrice.doubleValue()) + userPlanSummary.AddedFeaturePrice + userPlanSummary.ExpertAdvisorPrice - userPlanSummary.AddedFeatureDiscount) * 0.1;
            } else if (userPlan.PeriodType == UserPlan.PeriodTypeEnum.Annuale) {
                //ANNUALE 15%
                userPlanSummary.PeriodTypeDiscount = ((userPlanSummary.PackagePrice == null ? 0 : userPlanSummary.PackagePrice.doubleValue()) + userPlanSummary.AddedFeaturePrice + userPlanSummary.ExpertAdvisorPrice - userPlanSummary.AddedFeatureDiscount) * 0.15;
            }

            // A null package price counts as 0. Continuing the example, a semiannual total is 57 -
            // 5.7 = 51.3.
            userPlanSummary.TotalPrice = 0.0;
            userPlanSummary.TotalPrice = userPlanSummary.PackagePrice == null ? userPlanSummary.TotalPrice : userPlanSummary.TotalPrice + userPlanSummary.PackagePrice.doubleValue();
            userPlanSummary.TotalPrice += userPlanSummary.AddedFeaturePrice;
            userPlanSummary.TotalPrice += userPlanSummary.ExpertAdvisorPrice;

            //discount
            userPlanSummary.TotalPrice -= userPlanSummary.AddedFeatureDiscount;
            //periodType discount
            userPlanSummary.TotalPrice -= userPlanSummary.PeriodTypeDiscount;

            // The summary is posted under the same flag as the plan, so a call with false only
            // returns the computed value.
            if (postSelectedUserPlan)
            try {
                SelectedUserPlanSummary.postValue(userPlanSummary);
            } catch (Exception e) {
            }

            return userPlanSummary;
        }
        return null;
    }

    public void CreateUserPaymentSummary(){

    }

    /**
     * Sets the period type on the loaded plan in place and reposts it. The summary is not
     * recomputed here.
     */
    public void SetSelectedUserPlanPeriodType(UserPlan.PeriodTypeEnum periodType){
        SelectedUserPlan.getValue().PeriodType = periodType;
        try {
            SelectedUserPlan.postValue(SelectedUserPlan.getValue());
        } catch (Exception e) {
        }
    }

    /**
     * Choosing the package that is already selected resets the feature flags to their defaults and
     * leaves the code in place. Choosing any other package checks its own selectable or default
     * features, checks every feature of the lower tiers, and unchecks the higher tiers. For
     * example, AP checks B, O and AP and unchecks S.
     */
    public void SetSelectedUserPlanPackage(String codPackage){
        //DEFAULT CHARACTERS CHECKED
        if (SelectedUserPlan.getValue().SelectedCodPackage != null && SelectedUserPlan.getValue().SelectedCodPackage.equals(codPackage)) {

            // Only features the user can select and that are not defaults are unchecked. Default
            // features are then checked again, whatever their CanBeSelected flag.
            Features.getValue().stream().filter(f -> f.CanBeSelected == true && f.SelectedAsDefault == false).forEach(i -> i.IsChecked = false);
            Features.getValue().stream().filter(f -> f.SelectedAsDefault == true).forEach(i -> i.IsChecked = true);
            SelectedUserPlan.getValue().SelectedCodPackage = codPackage;

        } else {

            SelectedUserPlan.getValue().SelectedCodPackage = codPackage;
            // Only the chosen package's own features are filtered by CanBeSelected or
            // SelectedAsDefault. The lower tiers below are checked without that filter.
            Features.getValue().stream().filter(f -> f.CodPackage.equals(codPackage) &&
                    (f.CanBeSelected == true || f.SelectedAsDefault == true)
            ).forEach(i -> i.IsChecked = true);

            if (codPackage.equals("B")) {
                Features.getValue().stream().filter(f -> f.CodPackage.equals("O") || f.CodPackage.equals("AP") || f.CodPackage.equals("S")).forEach(i -> i.IsChecked = false);
            }
            if (codPackage.equals("O")) {
                Features.getValue().stream().filter(f -> f.CodPackage.equals("B")).forEach(i -> i.IsChecked = true);
                Features.getValue().stream().filter(f -> f.CodPackage.equals("AP") || f.CodPackage.equals("S")).forEach(i -> i.IsChecked = false);
            }
            if (codPackage.equals("AP")) {
                Features.getValue().stream().filter(f -> f.CodPackage.equals("B") || f.CodPackage.equals("O")).forEach(i -> i.IsChecked = true);
                Features.getValue().stream().filter(f -> f.CodPackage.equals("S")).forEach(i -> i.IsChecked = false);
            }
            // S is the top tier, so nothing is unchecked. A code outside B, O, AP and S only
            // checks its own features.
            if (codPackage.equals("S")) {
                Features.getValue().stream().filter(f -> f.CodPackage.equals("B") || f.CodPackage.equals("O") || f.CodPackage.equals("AP")).forEach(i -> i.IsChecked = true);
            }
        }

        // Both the plan and the edited feature list are reposted as the same objects, so observers
        // re-read the changed flags.
        try {
            SelectedUserPlan.postValue(SelectedUserPlan.getValue());
        } catch (Exception e) {}
        try {
            Features.postValue(Features.getValue());
        } catch (Exception e) {
        }
    }

	 /**
	  * Loads the feature catalogue once and reposts it if it is already present. It follows the
	  * same retry and logging rules as GetUserPlan. Unlike GetUserPlan, a null userId still sends
	  * a request, with an empty userId parameter.
	  */
	 public void GetUserFeatures(Integer userId, Integer retryNumber, Integer errorRetryPosition) {

        // Features must be non-null here; the constructor sets it to an empty list.
        if (Features.getValue().stream().count() > 0) {
            //caratteristiche già presenti, nessuna chiamata a GetUserFeatures
            try {
                Features.postValue(Features.getValue());
            } catch (Exception e) {
            }
        } else {

            if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPosition)) {
                return;
            }

            RequestParams params = new RequestParams();
            params.put("userId", userId == null ? "" : userId.toString());

            HttpUtils.configPost("GetUserFeatures", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                    if (MainActivity.CheckUnauthorizedResponse(statusCode))
                        return;

                    if (MainActivity.AppIsForegroundRunning) {
                        //chiamata riprovata fino a raggiungimento massimo numero di tentativi
                        Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                        handler.postDelayed(() -> {
                            // A transport failure retries with errorRetryPosition unchanged. A
                            // failure only logs on the first call and the first retry.
                            GetUserFeatures(userId, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition);
                        }, 2000);

                        if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                            String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                            String methodName = "GetUserFeatures";
                            String errorMessage = methodName + " - " + throwable.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + errorMessage, null, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    else{
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String methodName = "GetUserFeatures";
                        String errorMessage = methodName + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, null, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }

                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {

                    if (HttpUtils.IsValidResponse(response.toString())) {

                        try {

                            if (!response.toString().equals("")) {
                                // Features are separated by '$', and each one has 14
                                // pipe-separated fields. For example,
                                // "3|ACCESS|Name|Desc|B|2|10.0||1|ic|col|1|0|1" gives price 10, no
                                // user price, selectable, not a default, and checked.
                                String[] arrayFeatures = response.toString().split("\\$");

                                List<Feature> features = new ArrayList<>();
                                Arrays.stream(arrayFeatures).collect(Collectors.toList()).forEach(f -> {
                                    String[] arrayFeatureParams = f.split("\\|");
                                    Integer idFeature = Integer.parseInt(arrayFeatureParams[0]);
                                    String codFeature = arrayFeatureParams[1];
                                    String name = arrayFeatureParams[2];
                                    String description = arrayFeatureParams[3];
                                    String codPackage = arrayFeatureParams[4];
                                    Integer descriptionNumRows = Integer.parseInt(arrayFeatureParams[5]);
                                    Double price = Double.parseDouble(arrayFeatureParams[6]);
                                    Double userPrice = arrayFeatureParams[7].equals("") ?
                                            null :
                                            Double.parseDouble(arrayFeatureParams[7]);

                                    Integer sortIndex = Integer.parseInt(arrayFeatureParams[8]);
                                    String iconName = arrayFeatureParams[9];
                                    String iconColor = arrayFeatureParams[10];
                                    // A flag is true only when the field is exactly "1"; any other
                                    // text means false.
                                    Boolean canBeSelected = arrayFeatureParams[11].equals("1");
                                    Boolean isDefaultSelected = arrayFeatureParams[12].equals("1");
                                    // In beta builds the server's flags are replaced, so every
                                    // feature can be selected and none is a default.
                                    if (BuildConfig.BETA_VERSION){
                                        canBeSelected = true;
                                        isDefaultSelected = false;
                                    }

                                    Boolean isChecked = arrayFeatureParams[13].equals("1");
                                    Feature feature = null;
                                    try {
                                        feature = new Feature(
                                                idFeature,
                                                codFeature,
                                                name,
                                                description,
                                                codPackage,
                                                descriptionNumRows,
                                                price,
                                                userPrice,
                                                sortIndex,
                                                iconName,
                                                iconColor,
                                                canBeSelected,
                                                isDefaultSelected,
                                                isChecked
                                        );
                                    } catch (ParseException e) {
                                        // A checked ParseException cannot leave the lambda, so it
                                        // is wrapped. It then reaches the outer catch, which logs
                                        // it and retries.
                                        throw new RuntimeException(e);
                                    }

                                    features.add(feature);
                                });

                                try {
                                    // The parsed list replaces the previous one as a new object;
                                    // CurrentFeatures is then filled with separate Feature objects
                                    // copied from it.
                                    Features.postValue(features);
                                } catch (Exception e) {
                                }
                                //backup list by value not reference
                                CurrentFeatures = features.stream().map(Feature::new).collect(Collectors.toList());
                            } else
                            {
                                try {
                                    // An empty reply keeps the current list, and CurrentFeatures
                                    // is rebuilt from it.
                                    Features.postValue(Features.getValue());
                                } catch (Exception e) {
                                }
                                //backup list by value not reference
                                CurrentFeatures = Features.getValue().stream().map(Feature::new).collect(Collectors.toList());
                            }

                        } catch (Exception e) {

                            // Any parse failure is logged as ERROR with the raw reply, and the
                            // call is retried after 2000 ms with errorRetryPosition raised by one.
                            String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            String errorMessage = e.getMessage();
                            String responseBody = null;
                            try {
                                responseBody = "{ \"responseBody\": \"" + response + "\" }";
                            } catch (Exception ignored) {
                            }
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, responseBody, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                            if (MainActivity.AppIsForegroundRunning) {
                                //chiamata riprovata fino a raggiungimento massimo numero di tentativi
                                Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                                handler.postDelayed(() -> {
                                    GetUserFeatures(userId, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition == null ? 1 : errorRetryPosition + 1);
                                }, 2000);
                            }
                            return;
                        }

                        // The network is reported OK only after the features were parsed and
                        // posted.
                        MainActivity.SetNetworkOk();

                        // Logged when success came on a retry whose retryNumber was below
                        // RetryCount.
                        if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                            String methodName = "GetUserFeatures";
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + methodName, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    else {
                        if (MainActivity.AppIsForegroundRunning) {
                            //chiamata riprovata fino a raggiungimento massimo numero di tentativi
                            Handler handler = HttpUtils.RetryThreadHandler.getHandler();

                            // A reply that HttpUtils.IsValidResponse rejects is retried with
                            // errorRetryPosition raised, and only the first one in a chain is
                            // logged.
                            handler.postDelayed(() -> {
                                GetUserFeatures(userId, retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition == null ? 1 : errorRetryPosition + 1);
                            }, 2000);

                            if (errorRetryPosition == null || errorRetryPosition == 0) {
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        }
                    }
                }
            }, 15000);
        }
    }

    /**
     * Loads the package list once, sending no parameters, and reposts it if it is already present.
     * It follows the same retry and logging rules as GetUserFeatures.
     */
    public void GetPackages(Integer retryNumber, Integer errorRetryPosition) {

        if (Packages.getValue().stream().count() > 0) {
            //pacchetti già presenti, nessuna chiamata a GetPackages
            try {
                Packages.postValue(Packages.getValue());
            } catch (Exception e) {
            }
        } else {

            if (!MainActivity.CheckRetryNumberAndManageMessages(retryNumber, errorRetryPosition)) {
                return;
            }

            HttpUtils.configPost("GetPackages", new RequestParams(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                    if (MainActivity.CheckUnauthorizedResponse(statusCode))
                        return;

                    if (MainActivity.AppIsForegroundRunning) {
                        //chiamata riprovata fino a raggiungimento massimo numero di tentativi
                        Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                        handler.postDelayed(() -> {
                            // A transport failure retries with errorRetryPosition unchanged and
                            // retryNumber counting down from RetryCount.
                            GetPackages(retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition);
                        }, 2000);

                        if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) == 0) {
                            String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                            String methodName = "GetPackages";
                            String errorMessage = methodName + " - " + throwable.getMessage();
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: " + errorMessage, null, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    else{
                        String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String methodName = "GetPackages";
                        String errorMessage = methodName + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, null, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }

                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {

                    if (HttpUtils.IsValidResponse(response.toString())) {
                        try {

                            if (!response.toString().equals("")) {

                                // Packages are separated by '_' and fields by '|': id, code, name,
                                // price. An underscore inside any field would split a record. For
                                // example, "2|O|Name|29.9" becomes Package(2, "Name", "O", 29.9);
                                // note that the constructor takes the name before the code.
                                String[] arrayPackages = response.toString().split("_");
                                List<Package> packages = new ArrayList<>();
                                Arrays.stream(arrayPackages).collect(Collectors.toList()).forEach(f -> {
                                    String[] arrayPackagesParams = f.split("\\|");
                                    Integer idPackage = Integer.parseInt(arrayPackagesParams[0]);
                                    String codPackage = arrayPackagesParams[1];
                                    String name = arrayPackagesParams[2];
                                    Double price = Double.parseDouble(arrayPackagesParams[3]);
                                    packages.add(new Package(idPackage, name, codPackage, price));
                                });

                                try {
                                    Packages.postValue(packages);
                                } catch (Exception e) {
                                }

                            } else {
                                try {
                                    // An empty reply reposts the current list unchanged.
                                    Packages.postValue(Packages.getValue());
                                } catch (Exception e) {
                                }
                            }

                        } catch (Exception e) {

                            // A parse failure is logged with the raw reply and retried with
                            // errorRetryPosition raised by one. The return skips SetNetworkOk.
                            String exceptionStackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                            String errorMessage = e.getMessage();
                            String responseBody = null;
                            try {
                                responseBody = "{ \"responseBody\": \"" + response + "\" }";
                            } catch (Exception ignored) {
                            }
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, responseBody, exceptionStackTrace, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                            if (MainActivity.AppIsForegroundRunning) {
                                //chiamata riprovata fino a raggiungimento massimo numero di tentativi
                                Handler handler = HttpUtils.RetryThreadHandler.getHandler();
                                handler.postDelayed(() -> {
                                    GetPackages(retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition == null ? 1 : errorRetryPosition + 1);
                                }, 2000);
                            }
                            return;
                        }

                        MainActivity.SetNetworkOk();

                        // Logged only when the successful call was a retry whose retryNumber was
                        // below RetryCount.
                        if (HttpUtils.RetryCount - (retryNumber == null ? HttpUtils.RetryCount : retryNumber) > 0) {
                            String methodName = "GetPackages";
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: " + methodName, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    else {
                        if (MainActivity.AppIsForegroundRunning) {
                            //chiamata riprovata fino a raggiungimento massimo numero di tentativi
                            Handler handler = HttpUtils.RetryThreadHandler.getHandler();

                            handler.postDelayed(() -> {
                                GetPackages(retryNumber == null ? HttpUtils.RetryCount : retryNumber - 1, errorRetryPosition == null ? 1 : errorRetryPosition + 1);
                            }, 2000);

                            // Only the first invalid reply in a retry chain is logged as INFO.
                            if (errorRetryPosition == null || errorRetryPosition == 0) {
                                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO: NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                            }
                        }
                    }
                }
            }, 15000);
        }
    }

}
