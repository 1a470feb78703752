/*
 * Runs the account deactivation screen. It loads the user's activation data from the server and
 * shows a status message with either a deactivate/delete button or a reactivate control, then
 * sends the user's choice back. onCreateView wires every control, renders once with what is
 * already known, then fetches activation data, whose success callback renders again. Each server
 * call POSTs through HttpUtils and, on failure, posts a retry two seconds later on
 * HttpUtils.RetryThreadHandler with retryCount lowered by one. Button actions run through
 * per-button handler containers of one MainLooperHandlerManager, and logout signs out of MSAL
 * before shutting the activity down.
 */
package com.zenrelor.ui.deactivate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentDeactivateBinding;
import com.zenrelor.ui.payment.PaymentViewModel;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HandlerUtils;
import com.zenrelor.utils.HttpUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * UI callbacks and HTTP callbacks share the fragment's state. binding may be nulled by
 * onDestroyView at any moment, so methods read it into a local variable and return when it is
 * null.
 */
public class DeactivateFragment extends Fragment {
    /**
     * View binding, set in onCreateView and cleared in both onDestroyView and onDestroy.
     */
    private FragmentDeactivateBinding binding;
    /**
     * Cache of the host activity. It stays null until getActivity returns a non-null value, so an
     * access made before attach is simply tried again on the next call.
     */
    private MainActivity singletoMainActivity = null;
    private MainActivity getMainActivity(){
        if(singletoMainActivity == null){
            singletoMainActivity = (MainActivity)getActivity();
        }return singletoMainActivity;
    }

    /**
     * MSAL client built asynchronously by SetLogoutButton; it is null until its onCreated callback
     * runs.
     */
    private ISingleAccountPublicClientApplication msalApp;
    /**
     * Written by the MSAL creation error callback off the main thread and read on the main thread
     * by ExecuteLogout, hence volatile.
     */
    private volatile boolean msalAppCreationFailed = false;

    /**
     * Owns the three handler containers below; it is stopped in onDestroy and in DestroyFragment.
     */
    private HandlerUtils.MainLooperHandlerManager HandlerManager;
    private HandlerUtils.HandlerContainer handlerLogout;
    private HandlerUtils.HandlerContainer handlerBack;
    private HandlerUtils.HandlerContainer handlerActivateAccount;
    /**
     * Null until GetActivationData parses a response. While it is null, SetActivationUserControls
     * hides the delete controls for users not waiting for deletion.
     */
    private Boolean hasUserPaymentsDone;
    /**
     * Next payment date parsed from the first response field. It stays unchanged when that field
     * is empty.
     */
    private Date nextPaymentDate;

    /**
     * Order matters here. The handlers must exist before any click listener can post to them.
     * SetActivationUserControls first renders with hasUserPaymentsDone still null, so a user not
     * waiting for deletion sees no delete button until the GetActivationData response re-renders.
     */
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        binding = FragmentDeactivateBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        CreateHandlers();

        SetBackgroundForegroundBehaviour();

        SetLogoutButton();

        SetCloseButton();

        SetDeactivationTermsAndConditionsTextViewBehaviour();

        SetActivationUserBehaviours();

        SetActivationUserControls();

        // Starts with the full retry budget and error index zero; the answer arrives
        // asynchronously.
        GetActivationData(HttpUtils.RetryCount, 0);

        return root;
    }

    /**
     * Each button posts its delayed action through its own named container, so the back, logout
     * and reactivate actions never share a callback slot.
     */
    private void CreateHandlers() {
        // The second argument is false here; SetReadyToRun(true) is called later, after the first
        // layout pass and on each ON_RESUME.
        HandlerManager = new HandlerUtils.MainLooperHandlerManager(this.getClass().getName(), false);
        handlerActivateAccount = HandlerManager.GetHandlerContainer("handlerActivateAccount");
        handlerLogout = HandlerManager.GetHandlerContainer("handlerLogout");
        handlerBack = HandlerManager.GetHandlerContainer("handlerBack");
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        // The listener removes itself on its first call, so this SetReadyToRun(true) happens once
        // per view, after the view has been laid out.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                HandlerManager.SetReadyToRun(true);
            }
        });
    }

    /**
     * Makes one fixed phrase of the sentence tappable; a tap downloads the terms document and
     * opens it.
     */
    private void SetDeactivationTermsAndConditionsTextViewBehaviour(){
        FragmentDeactivateBinding localBinding = binding;
        if(localBinding == null) return;

        String text = "Puoi trovare i dettagli di come esercitare i diritti di recesso e di disattivazione nel documento di Termini e Condizioni di utilizzo che ti è stato inviato via mail.";
        SpannableString spannableString = new SpannableString(text);

        // Imposta il comportamento di clic per il testo evidenziato
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DownloadTermsAndConditions(HttpUtils.RetryCount, 0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Paints the span blue and underlined like a link; the super call keeps the rest
                // of the default paint.
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };

        // Imposta il colore dello span e il ClickableSpan
        spannableString.setSpan(clickableSpan, 101, 121, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        localBinding.deactivateTermsAndConditionsTextView.setText(spannableString);
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it onClick
        // never fires.
        localBinding.deactivateTermsAndConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        localBinding.deactivateTermsAndConditionsTextView.setHighlightColor(Color.TRANSPARENT); // Rimuovi il colore di highlight

    }

    /**
     * Fetches the terms PDF for the current user, saves it to the cache directory and opens it in
     * an external viewer. A failed request retries itself on the same schedule as the other calls.
     * There is no invalid-body path, because the body is binary.
     */
    public void DownloadTermsAndConditions(final Integer retryCount, final Integer errorRetryIndex) {

        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        // Dati da passare come parametri POST
        RequestParams params = new RequestParams();
        params.put("userId", String.valueOf(MainActivity.UserAuthorization.UserId));
        // The handler is given application/pdf as its only allowed content type.
        HttpUtils.configPost("GetTermsAndConditions", params, new BinaryHttpResponseHandler(new String[]{"application/pdf"}) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {

                    // Otteniamo il nome del documento originale, con un nome predefinito come fallback
                    String fileName = "MPFX_TermsAndConditions.pdf";
                    // Only the first Content-Disposition header is examined, and the loop stops
                    // there even without a filename= part, keeping the fallback name. Example:
                    // attachment; filename="terms.pdf"; size=10 becomes "terms.pdf"; size=10 after
                    // the nine-character prefix. Removing quotes gives terms.pdf; size=10, and
                    // cutting at the semicolon gives terms.pdf.
                    for (Header header : headers) {
                        if ("Content-Disposition".equalsIgnoreCase(header.getName())) {
                            String contentDisposition = header.getValue();
                            int index = contentDisposition.indexOf("filename=");
                            if (index != -1) {
                                fileName = contentDisposition.substring(index + 9).replace("\"", "").trim();
                                index = fileName.indexOf(";");
                                if (index != -1)
                                    fileName = fileName.substring(0, index);
                            }
                            break;
                        }
                    }
                    // Mantiene solo il nome del file, senza percorsi
                    fileName = new File(fileName).getName();

                    Context context = getContext();
                    // The fragment may be detached by the time the download finishes; in that case
                    // the data is discarded.
                    if (context == null) return;
                    File file = new File(context.getCacheDir(), fileName);
                    // A file with the same name from an earlier download is overwritten.
                    // Try-with-resources closes the stream even when write fails, and that
                    // IOException reaches the catch below.
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(binaryData);
                    }

                    // Runs after the stream has been closed, so the viewer reads the complete
                    // file.
                    openPdf(context, file);

                } catch (IOException e) {
                    e.printStackTrace();
                    // Errors writing the file are logged as ERROR under the endpoint name and are
                    // not retried.
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, "GetTermsAndConditions" + " - " + e.getMessage(), null, LogStorage.GetExceptionStackTrace(Thread.currentThread(), e), this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

                // When this returns true, no retry is made and nothing is logged here.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                // Retries only while the app is in the foreground. In the background the failure
                // is logged as ERROR and the chain ends.
                if (MainActivity.AppIsForegroundRunning) {
                    final Integer iRetryCount = retryCount;
                    // Keeps errorRetryIndex unchanged, unlike retries after an invalid body, which
                    // add one. A null retryCount restarts from the full HttpUtils.RetryCount.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        DownloadTermsAndConditions(iRetryCount == null ? HttpUtils.RetryCount : iRetryCount - 1, errorRetryIndex);
                    }, 2000);

                    // True only on the first attempt. With a budget of 3, the first call passes 3
                    // and 3 - 3 = 0, so it logs; the retry passes 2, giving 1, and stays silent. A
                    // chain therefore writes one INFO entry.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        final String logStack = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        final String logData = "GetTermsAndConditions" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(
                                LogEntry.LogLevel.INFO,
                                "RETRY DUE TO: " + logData,
                                null,
                                logStack,
                                this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
                        ));
                    }
                } else {
                    final String logStack = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    final String logData = "GetTermsAndConditions" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(
                            LogEntry.LogLevel.ERROR,
                            logData,
                            null,
                            logStack,
                            this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
                    ));
                }
            }
        },15000); // 15 seconds in millis

    }

    /**
     * The authority is the package name plus ".fileprovider" and must match the FileProvider the
     * app declares, or getUriForFile throws.
     */
    private void openPdf(Context context, File pdfFile) {
    // Ottieni l'URI del documento utilizzando FileProvider
    Uri pdfUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pdfFile);

    // Crea un intent generico per aprire il PDF
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(pdfUri, "application/pdf");
    // FLAG_GRANT_READ_URI_PERMISSION lets the viewing app read the cache file through the content
    // URI. FLAG_ACTIVITY_NO_HISTORY keeps the viewer off the back stack once the user leaves it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

    // Verifica se esiste un'applicazione in grado di aprire il PDF
        try {
            // When no app can show PDFs, the exception is swallowed and the tap has no visible
            // effect.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // HTTP and handler callbacks can still arrive after this point; they see the null binding
        // and stop.
        binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Exceptions from stopping the handlers are swallowed so fragment teardown always
            // completes.
            HandlerManager.StopHandlers();
        }catch (Exception e){}
        binding = null;
    }
    /**
     * Public way to stop this fragment's handlers from outside, without waiting for onDestroy.
     */
    public void DestroyFragment()  {
        try{
            HandlerManager.StopHandlers();
        }catch (Exception e){}
    }

    public void onResume() {
        super.onResume();
        // Search is turned off every time this screen becomes visible.
        getMainActivity().SetSearchEnabled(false);
    }

    /**
     * The back cross navigates to a destination chosen from the user's state, after 100 ms of
     * pressed-look feedback.
     */
    private void SetCloseButton(){
        FragmentDeactivateBinding localBinding = binding;
        if(localBinding == null) return;

        localBinding.deactivateBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentDeactivateBinding  localBinding = binding;
                if(localBinding == null) return;

                // Shows the pressed look at once; the delayed run below switches it to the
                // selected look.
                localBinding.deactivateBackLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                // Clears this container's coordinated callback, then posts the action under the
                // container's HandlerId with a 100 ms delay.
                handlerBack.MainLooperHandler.removeCoordinatedCallback();
                handlerBack.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                    @Override
                    public void run() {
                        handlerBack.MainLooperHandler.InitialParentContainerHandlerId.longValue();

                        localBinding.deactivateBackLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected);

                        // The nav host is found by id in the activity's fragment manager, so that
                        // id must exist in the activity layout.
                        NavHostFragment navHostFragment = (NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
                        NavController navController = navHostFragment.getNavController();

                        // A linked trading account goes to the account screen. Otherwise, an
                        // authorized user with at least one expert advisor licence goes to the
                        // activate screen, and everyone else goes to the features screen.
                        if (MainActivity.TradingAccountAssociated) {
                            navController.navigate(R.id.navigation_account, null, null);
                        } else 
                            if (getMainActivity().UserAuthorization != null && getMainActivity().UserAuthorization.AuthorizationResult.IsAuthorized && getMainActivity().UserAuthorization.ExpertAdvisorLicenseCount > 0) {
                                navController.navigate(R.id.navigation_activate, null, null);
                            } else {
                                navController.navigate(R.id.navigation_features, null, null);
                                }

                    }
                }, handlerBack.HandlerId, 100);
            }
        });
    }

    /**
     * Renders the status text, the delete button and the reactivate control.
     * UserAuthorization.IsWaitingForDelete picks the branch. In the other branch,
     * hasUserPaymentsDone and nextPaymentDate from GetActivationData decide the wording. It runs
     * at creation and after every successful server change.
     */
    private void SetActivationUserControls(){
        FragmentDeactivateBinding localBinding = binding;
        if (localBinding == null) return;

        if (getMainActivity().UserAuthorization.IsWaitingForDelete) {
            // With a null or empty DeleteDate, the status text and delete button keep whatever
            // visibility they already had; only the reactivate control below changes.
            if (getMainActivity().UserAuthorization.DeleteDate != null && !getMainActivity().UserAuthorization.DeleteDate.equals("")) {
                String deleteDateStr = getMainActivity().UserAuthorization.DeleteDate;
                // DeleteDate must be an eight-digit year-month-day string. Six zeros are appended
                // for midnight so it fits the yyyyMMddHHmmss pattern, and the UTC value is
                // converted to local time before formatting.
                Date deleteDate = DateUtils.GetLocalDateTimeFromUtcString(deleteDateStr + "000000", "yyyyMMddHHmmss");
                String actualDeleteDate = DateUtils.FormatDateTime(deleteDate, "dd/MM/yyyy HH:mm:ss");

                String deleteAccountMessage = "IL RINNOVO E' STATO DISATTIVATO\n";
                deleteAccountMessage += "E L'ACCOUNT VERRA' CANCELLATO\n";
                deleteAccountMessage += "IL GIORNO " + actualDeleteDate;
                localBinding.deactivateDeleteAccountStatusTextView.setText(deleteAccountMessage);
                localBinding.deactivateDeleteAccountStatusTextView.setVisibility(View.VISIBLE);
                localBinding.deactivateDeleteAccountButton.setVisibility(View.GONE);
            }

            // Shown whenever the account is waiting for deletion, even when no date is known.
            localBinding.deactivateActivateAccountLinearLayout.setVisibility(View.VISIBLE);
        } else {
            if(hasUserPaymentsDone != null) {

                // Without paid subscriptions the message warns that deletion erases all data. With
                // them it starts empty and gets the end-of-period date appended below.
                String deleteAccountMessage = !hasUserPaymentsDone ?
                        "NON HAI SOTTOSCRIZIONI PAGATE IN CORSO\n" +
                        "ATTENZIONE: CANCELLANDO IL TUO ACCOUNT TUTTI I DATI VERRANNO ELIMINATI" :
                        "";

                if (hasUserPaymentsDone) {
                    String actualutoRenewalDate = DateUtils.FormatDateTime(nextPaymentDate, "dd/MM/yyyy HH:mm:ss");
                    deleteAccountMessage +=  "TERMINE DEL PERIODO DI SOTTOSCRIZIONE:\nIL GIORNO " + actualutoRenewalDate;
                }


                localBinding.deactivateDeleteAccountStatusTextView.setText(deleteAccountMessage);

                // The same button either disables automatic renewal or deletes the account. Both
                // paths call SetUserDeactivation, and the server's reply tells which of the two
                // happened.
                String deleteAccountButtonText = hasUserPaymentsDone ? "DISATTIVA IL RINNOVO AUTOMATICO" : "CANCELLA IL TUO ACCOUNT";
                localBinding.deactivateDeleteAccountButton.setText(deleteAccountButtonText);

                localBinding.deactivateDeleteAccountStatusTextView.setVisibility(View.VISIBLE);
                localBinding.deactivateDeleteAccountButton.setVisibility(View.VISIBLE);
            } else {
                // No activation data parsed yet: nothing about deletion is shown.
                localBinding.deactivateDeleteAccountStatusTextView.setVisibility(View.GONE);
                localBinding.deactivateDeleteAccountButton.setVisibility(View.GONE);
            }

            // The reactivate control is only for accounts waiting for deletion.
            localBinding.deactivateActivateAccountLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the reactivate control and the delete/deactivate button; both start their server calls
     * with the full retry budget.
     */
    private void SetActivationUserBehaviours(){
        FragmentDeactivateBinding localBinding = binding;
        if(localBinding == null) return;

        localBinding.deactivateActivateAccountLinearLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks the field, so taps after onDestroyView do nothing; the delayed
                        // run below uses the binding captured when the listener was set.
                        if(binding == null) return;


                        // Pressed look now; after 100 ms the run restores the normal border and
                        // then sends the reactivation.
                        localBinding.deactivateActivateAccountLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                        handlerActivateAccount.MainLooperHandler.removeCoordinatedCallback();
                        handlerActivateAccount.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                            @Override
                            public void run() {
                                handlerActivateAccount.MainLooperHandler.InitialParentContainerHandlerId.longValue();

                                localBinding.deactivateActivateAccountLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);

                                // The user id is read when the delayed run fires, not when the tap
                                // happens.
                                SetUserActivation(
                                        getMainActivity().UserAuthorization.UserId,
                                        HttpUtils.RetryCount,
                                        0
                                );
                            }
                        }, handlerActivateAccount.HandlerId, 100);
                    }
                }
        );

        localBinding.deactivateDeleteAccountButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The progress bar stays visible until SetUserDeactivation receives a
                        // valid response body.
                        getMainActivity().Route66ProgressBar.setVisibility(View.VISIBLE);
                        Integer userId = getMainActivity().UserAuthorization.UserId;
                        SetUserDeactivation(userId, HttpUtils.RetryCount,0);
                    }
                }
        );
    }

    /**
     * Requests the user's activation data. A valid body is comma-separated: the first field is the
     * next payment date and the third is 1 when the user has paid subscriptions. On success it
     * fills hasUserPaymentsDone and nextPaymentDate and re-renders the controls.
     */
    private void GetActivationData(final Integer retryCount, final Integer errorRetryIndex){
        // When this returns false the retry chain stops here and no request is sent.
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        // Reads the id through the activity's UserAuthorization, which must already be set when
        // this screen opens.
        Integer userId = getMainActivity().UserAuthorization.UserId;
        RequestParams params = new RequestParams();
        params.put("userId", userId.toString());

        HttpUtils.configPost("GetActivationData", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                if (MainActivity.AppIsForegroundRunning) {
                    final Integer iRetryCount = retryCount;
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        GetActivationData(iRetryCount == null ? HttpUtils.RetryCount : iRetryCount - 1, errorRetryIndex);
                    }, 2000);

                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        final String logStack = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        final String logData = "GetActivationData" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(
                                LogEntry.LogLevel.INFO,
                                "RETRY DUE TO: " + logData,
                                null,
                                logStack,
                                this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
                        ));
                    }
                } else {
                    final String logStack = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    final String logData = "GetActivationData" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(
                            LogEntry.LogLevel.ERROR,
                            logData,
                            null,
                            logStack,
                            this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
                    ));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A body rejected by HttpUtils.IsValidResponse counts as a soft error. It is
                // retried two seconds later with errorRetryIndex raised by one, and only while the
                // app is in the foreground.
                if (!HttpUtils.IsValidResponse(responseString.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        final Integer iRetryCount = retryCount;
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            GetActivationData(iRetryCount == null ? HttpUtils.RetryCount : iRetryCount - 1, errorRetryIndex + 1);
                        }, 2000);

                        // Logged only for the first invalid body of a chain, while the error index
                        // is still zero.
                        if(errorRetryIndex == null || errorRetryIndex == 0) {
                            LogStorage.saveLog(new LogEntry(
                                    LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: NOT VALID RESPONSE",
                                    null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()))
                            );
                        }
                    }

                    return;
                }

                try {
                    // The second response field is not read. With fewer than three fields,
                    // split(...)[2] throws, and the catch below logs the raw body and retries.
                    String nextPaymentDateStr = responseString.toString().split(",")[0];
                    hasUserPaymentsDone = responseString.toString().split(",")[2].equals("1");

                    // An empty date field leaves nextPaymentDate at its previous value. Otherwise
                    // the field is expected in the same eight-digit form as DeleteDate.
                    if(!nextPaymentDateStr.equals(""))
                        nextPaymentDate = DateUtils.GetLocalDateTimeFromUtcString(nextPaymentDateStr + "000000", "yyyyMMddHHmmss");

                    // Re-renders with the newly parsed values from inside the response callback.
                    SetActivationUserControls();
                } catch (Exception e) {
                    final String logStack = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    final String logData = e.getMessage();

                    String strResponse = null;
                    try {
                        // Wraps the body in a small JSON-like string for the log; quotes inside
                        // the body are left as they are.
                        strResponse = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception ignored) { }

                    LogStorage.saveLog(new LogEntry(
                            LogEntry.LogLevel.ERROR,
                            logData,
                            strResponse,
                            logStack,
                            this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
                    ));

                    // A parse failure is retried like an invalid body, raising errorRetryIndex.
                    if (MainActivity.AppIsForegroundRunning) {
                        final Integer iRetryCount = retryCount;
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            GetActivationData(iRetryCount == null ? HttpUtils.RetryCount : iRetryCount - 1, errorRetryIndex + 1);
                        }, 2000);
                    }

                    return;
                }

                // Reached only when the body was valid and parsed, so only completed calls report
                // the network as working.
                MainActivity.SetNetworkOk();

                // Positive only when at least one retry was spent. For example, a budget of 3 with
                // current 1 gives 2, so success after retries gets one INFO entry.
                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(
                            LogEntry.LogLevel.INFO,
                            "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetActivationData",
                            null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                            this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()))
                    );
                }
            }
        },15000); // 15 seconds in millis
    }

    /**
     * Cancels a pending deletion by sending isWaitingForDelete=0; an OK reply clears the local
     * waiting state and re-renders. Failures and invalid bodies follow the same retry rules as
     * GetActivationData, carrying the same userId into each retry.
     */
    public void SetUserActivation(final Integer userId, final Integer retryCount, final Integer errorRetryIndex){
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        RequestParams params = new RequestParams();
        params.put("userId", userId.toString());
        params.put("isWaitingForDelete", "0");

        HttpUtils.configPost("SetUserActivation", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                if (MainActivity.AppIsForegroundRunning) {
                    final Integer iRetryCount = retryCount;
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        SetUserActivation(userId, iRetryCount == null ? HttpUtils.RetryCount : iRetryCount - 1, errorRetryIndex);
                    }, 2000);

                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        final String logStack = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        final String logData = "SetUserActivation" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(
                                LogEntry.LogLevel.INFO,
                                "RETRY DUE TO: " + logData,
                                null,
                                logStack,
                                this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
                        ));
                    }
                } else {
                    final String logStack = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    final String logData = "SetUserActivation" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(
                            LogEntry.LogLevel.ERROR,
                            logData,
                            null,
                            logStack,
                            this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
                    ));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!HttpUtils.IsValidResponse(responseString.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        final Integer iRetryCount = retryCount;
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetUserActivation(userId, iRetryCount == null ? HttpUtils.RetryCount : iRetryCount - 1, errorRetryIndex + 1);
                        }, 2000);

                        if(errorRetryIndex == null || errorRetryIndex == 0) {
                            LogStorage.saveLog(new LogEntry(
                                    LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: NOT VALID RESPONSE",
                                    null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()))
                            );
                        }
                    }

                    return;
                }

                try {
                    // "KO" shows an error toast and is not retried. Any other valid body that does
                    // not start with OK changes nothing but still reaches SetNetworkOk below.
                    if (responseString.toString().equals("KO")) {
                        getMainActivity().ToastNotify("ERRORI DURANTE L'ESECUZIONE");
                    } else if (responseString.toString().startsWith("OK")) {

                        // Keeps the local user state in step with the server, so
                        // SetActivationUserControls switches back to the branch for users not
                        // waiting for deletion.
                        getMainActivity().UserAuthorization.IsWaitingForDelete = false;
                        getMainActivity().UserAuthorization.DeleteDate = null;

                        SetActivationUserControls();
                    }
                } catch (Exception e) {
                    final String logStack = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    final String logData = e.getMessage();

                    String strResponse = null;
                    try {
                        strResponse = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception ignored) { }

                    LogStorage.saveLog(new LogEntry(
                            LogEntry.LogLevel.ERROR,
                            logData,
                            strResponse,
                            logStack,
                            this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
                    ));

                    if (MainActivity.AppIsForegroundRunning) {
                        final Integer iRetryCount = retryCount;
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetUserActivation(userId, iRetryCount == null ? HttpUtils.RetryCount : iRetryCount - 1, errorRetryIndex + 1);
                        }, 2000);
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(
                            LogEntry.LogLevel.INFO,
                            "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetUserActivation",
                            null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                            this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()))
                    );
                }
            }
        },15000); // 15 seconds in millis
    }

    /**
     * Sends isWaitingForDelete=1 to the same SetUserActivation endpoint, so its log entries carry
     * that endpoint's name. OK,DELETED means the account is gone and the app logs out. OK followed
     * by a date means deletion is scheduled for that date.
     */
    public void SetUserDeactivation(final Integer userId, final Integer retryCount, final Integer errorRetryIndex){
        if(!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        RequestParams params = new RequestParams();
        params.put("userId", userId.toString());
        params.put("isWaitingForDelete", "1");
        HttpUtils.configPost("SetUserActivation", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;

                if (MainActivity.AppIsForegroundRunning) {
                    final Integer iRetryCount = retryCount;
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                        SetUserDeactivation(userId, iRetryCount == null ? HttpUtils.RetryCount : iRetryCount - 1, errorRetryIndex);
                    }, 2000);

                    if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        final String logStack = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        final String logData = "SetUserActivation" + " - " + throwable.getMessage();
                        LogStorage.saveLog(new LogEntry(
                                LogEntry.LogLevel.INFO,
                                "RETRY DUE TO: " + logData,
                                null,
                                logStack,
                                this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
                        ));
                    }
                } else {
                    final String logStack = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    final String logData = "SetUserActivation" + " - " + throwable.getMessage();
                    LogStorage.saveLog(new LogEntry(
                            LogEntry.LogLevel.ERROR,
                            logData,
                            null,
                            logStack,
                            this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
                    ));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!HttpUtils.IsValidResponse(responseString.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        final Integer iRetryCount = retryCount;
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetUserDeactivation(userId, iRetryCount == null ? HttpUtils.RetryCount : iRetryCount - 1, errorRetryIndex + 1);
                        }, 2000);

                        if(errorRetryIndex == null || errorRetryIndex == 0) {
                            LogStorage.saveLog(new LogEntry(
                                    LogEntry.LogLevel.INFO,
                                    "RETRY DUE TO: NOT VALID RESPONSE",
                                    null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()))
                            );
                        }
                    }

                    return;
                }

                try {
                    // Hides the progress bar shown by the delete button before the reply is
                    // inspected. Transport failures and invalid bodies leave it visible while
                    // retries continue.
                    getMainActivity().Route66ProgressBar.setVisibility(View.GONE);

                    if (responseString.toString().equals("KO")) {
                        getMainActivity().ToastNotify("ERRORI DURANTE L'ESECUZIONE");
                    } else if (responseString.toString().startsWith("OK,")) {
                        if (responseString.toString().equals("OK,DELETED")){
                            // Clears the registered user id held by PaymentViewModel before
                            // logging out.
                            PaymentViewModel.RegisteredUserId.setValue(null);
                            // Passing false skips the pressed-look changes on the logout control.
                            // ExecuteLogout shows the progress bar again after its 100 ms delay.
                            ExecuteLogout(false); //Questo esegue anche quello che è necessario a chiudere le sessioni.
                        }
                        else {
                            // The second field is stored as DeleteDate, which
                            // SetActivationUserControls later parses as an eight-digit date.
                            String deleteDate = responseString.toString().split(",")[1];

                            getMainActivity().UserAuthorization.IsWaitingForDelete = true;
                            getMainActivity().UserAuthorization.DeleteDate = deleteDate;

                            SetActivationUserControls();
                        }
                    }
                } catch (Exception e) {
                    final String logStack = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    final String logData = e.getMessage();

                    String strResponse = null;
                    try {
                        strResponse = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception ignored) { }

                    LogStorage.saveLog(new LogEntry(
                            LogEntry.LogLevel.ERROR,
                            logData,
                            strResponse,
                            logStack,
                            this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
                    ));

                    if (MainActivity.AppIsForegroundRunning) {
                        final Integer iRetryCount = retryCount;
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> {
                            SetUserDeactivation(userId, iRetryCount == null ? HttpUtils.RetryCount : iRetryCount - 1, errorRetryIndex + 1);
                        }, 2000);
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                if(HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(
                            LogEntry.LogLevel.INFO,
                            "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetUserActivation",
                            null,
                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                            this.getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()))
                    );
                }
            }
        },15000); // 15 seconds in millis
    }

    /**
     * The MSAL client is built on the executor from R.raw.auth_config_single_account. msalApp
     * stays null until onCreated and stays null if creation fails; the logout sign-out step runs
     * only when it is set, and a failed creation shuts down without it.
     */
    private void SetLogoutButton() {
        FragmentDeactivateBinding localBinding = binding;
        if(localBinding == null) return;

        // Creation runs on the shared executor instead of the main thread; the callbacks below
        // store the outcome in the two fields read by ExecuteLogout.
        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                //***************** Setup ISingleAccountApplicationCreatedListener *****************//
                PublicClientApplication.createSingleAccountPublicClientApplication(getContext(),
                        R.raw.auth_config_single_account, new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                            @Override
                            public void onCreated(ISingleAccountPublicClientApplication application) {
                                msalApp = application;
                            }

                            @Override
                            public void onError(MsalException exception) {
                                msalAppCreationFailed = true;
                            }
                        });
            }
        });


        localBinding.deactivateLogoutLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks a tap on the logout control and turns on its pressed-look feedback.
                ExecuteLogout(true);
            }
        });

    }

    /**
     * Logs the logout, then after 100 ms shows the progress bar and signs out of MSAL if the
     * client exists. The activity shuts down three seconds after sign-out ends, whether it
     * succeeded or failed. If the client is still being created, so neither field is set yet, the
     * run only shows the progress bar.
     */
    private void ExecuteLogout(boolean fromExitButton){
        // Written before the binding check, so the TRACE entry is recorded even when the view is
        // already gone and nothing else happens.
        LogStorage.saveLog(new LogEntry(
                LogEntry.LogLevel.TRACE,
                "LOGOUT",
                null,
                LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                this.getClass().getName(),
                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())
        ));

        FragmentDeactivateBinding localBinding = binding;
        if(localBinding == null) return;

        if(fromExitButton)
            localBinding.deactivateLogoutLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

        // Same clear-then-post pattern as the other buttons, on the logout container with a 100 ms
        // delay.
        handlerLogout.MainLooperHandler.removeCoordinatedCallback();
        handlerLogout.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                handlerLogout.MainLooperHandler.InitialParentContainerHandlerId.longValue();

                // Re-reads the field, because the view may have been destroyed during the delay.
                FragmentDeactivateBinding  localBinding = binding;
                if(localBinding == null) return;

                if(fromExitButton)
                    localBinding.deactivateLogoutLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);

                getMainActivity().Route66ProgressBar.setVisibility(View.VISIBLE);

                if (msalApp != null) {
                    // signOut is started from the executor, not from the main looper.
                    MainActivity.GetExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            msalApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                                @Override
                                public void onSignOut() {
                                    // Both sign-out outcomes wait three seconds on the executor
                                    // and then call ShutDown(true) on the UI thread through
                                    // requireActivity.
                                    MainActivity.GetExecutorService().schedule(new Runnable() {
                                        @Override
                                        public void run() {
                                            requireActivity().runOnUiThread(() -> {
                                                getMainActivity().ShutDown(true);
                                            });
                                        }
                                    }, 3, TimeUnit.SECONDS);
                                }

                                @Override
                                public void onError(@NonNull MsalException exception) {
                                    MainActivity.GetExecutorService().schedule(new Runnable() {
                                        @Override
                                        public void run() {
                                            requireActivity().runOnUiThread(() -> {
                                                getMainActivity().ShutDown(true);
                                            });
                                        }
                                    }, 3, TimeUnit.SECONDS);
                                }
                            });
                        }
                    });

                } else if (msalAppCreationFailed) {
                    // With client creation failed, the activity shuts down at once, without
                    // sign-out and without the three-second wait.
                    getMainActivity().ShutDown(true);
                }
            }
        }, handlerLogout.HandlerId, 100);

    }

    /**
     * Ties screen readiness to the view lifecycle. On ON_START and ON_RESUME the activity checks
     * its required variables, and on ON_RESUME the handler manager is set ready again.
     */
    private void SetBackgroundForegroundBehaviour() {
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME) {
                    //Controlli sullo stato dell'app
                    boolean ControlsOk = getMainActivity().CheckIfNeededVariablesOkAndShutDownIfEmpty();
                    // A failed check returns early, so that ON_RESUME skips SetReadyToRun.
                    if (!ControlsOk) return;
                }

                if(event == Lifecycle.Event.ON_RESUME){
                    // Runs on every resume, in addition to the one-time call after the first
                    // layout in onViewCreated.
                    HandlerManager.SetReadyToRun(true);
                }
            }
        });
    }
}
