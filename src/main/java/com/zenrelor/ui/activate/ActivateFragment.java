/*
 * Drives the screen shown to a signed-in user whose account is active or awaiting deletion. It
 * fetches activation and payment data and a tutorial video id, and it downloads a terms PDF on
 * demand. It also lets the user resend the registration mail, reactivate or start deletion, open
 * the features page and log out. Every server call goes through HttpUtils.configPost and shares
 * one pattern: on failure it reposts itself on HttpUtils.RetryThreadHandler after 2 seconds with a
 * smaller retryCount, until MainActivity.CheckRetryNumberAndManageMessages rejects the counters.
 * Taps change a background at once, then act 100 ms later through a HandlerUtils container that
 * HandlerManager marks ready after layout and on resume.
 */
package com.zenrelor.ui.activate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.zenrelor.BuildConfig;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentActivateBinding;
import com.zenrelor.utils.DateUtils;
import com.zenrelor.utils.HandlerUtils;
import com.zenrelor.utils.HttpUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds the view binding, the payment data parsed from the server, the MSAL client built for
 * logout and one handler container per tappable control; network callbacks and delayed tap actions
 * all read this shared instance state.
 */
public class ActivateFragment extends Fragment {
    /**
     * Set from the MSAL creation callback started in SetLogoutButton; it stays null until that
     * callback runs, and the logout action treats null as not ready yet.
     */
    private ISingleAccountPublicClientApplication msalApp;
    /**
     * Written by the MSAL error callback, which may run off the main thread, and read by the
     * delayed logout action on the main thread; volatile makes that write visible there.
     */
    private volatile boolean msalAppCreationFailed = false;
    /**
     * Null before onCreateView and after onDestroyView; methods and listeners copy it into a local
     * and return early on null, because network replies and delayed actions can arrive after the
     * view is gone.
     */
    private FragmentActivateBinding binding;
    /**
     * Null until GetActivationData parses a reply; SetActivationUserControls reads null as not
     * known yet, and true or false as taken from the third reply field.
     */
    private Boolean hasUserPaymentsDone;
    /**
     * Parsed from the first field of the activation data; left at its previous value when that
     * field is empty.
     */
    private Date nextPaymentDate;
    /**
     * Cached host activity, filled lazily by getMainActivity.
     */
    private MainActivity singletoMainActivity = null;

    /**
     * Owns the named containers below; onDestroy and DestroyFragment call StopHandlers on it, and
     * first layout and every view resume call SetReadyToRun(true).
     */
    private HandlerUtils.MainLooperHandlerManager HandlerManager;
    /**
     * One container per control, so each control's delayed tap action is cleared and reposted on
     * its own, apart from the other controls.
     */
    private HandlerUtils.HandlerContainer handlerDeleteAccount;
    private HandlerUtils.HandlerContainer handlerActivateAccount;
    private HandlerUtils.HandlerContainer handlerLogout;
    private HandlerUtils.HandlerContainer handlerActivateTutorial;

    /**
     * Casts and caches the host on the first call that finds the fragment attached; a null result
     * is not cached, so a later call tries again. Once cached, the same instance is returned even
     * after the fragment detaches.
     */
    private MainActivity getMainActivity() {
        if (singletoMainActivity == null) {
            singletoMainActivity = (MainActivity) getActivity();
        }
        return singletoMainActivity;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Inflated without attaching to container; the fragment manager adds the returned root
        // itself.
        binding = FragmentActivateBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Must run first, because the lifecycle observer added next and every click listener use
        // the handler containers it creates.
        CreateHandlers();
        // getViewLifecycleOwner already works here, since the fragment creates its view lifecycle
        // owner before calling onCreateView.
        SetBackgroundForegroundBehaviour();
        // Starts asynchronously with the full retry budget; the title, action rows and
        // subscription text are filled only when its reply has been parsed, possibly well after
        // this method returns.
        GetActivationData(HttpUtils.RetryCount, 0);
        // Listeners are wired in the same pass as the requests; until GetActivationData succeeds,
        // the rows keep whatever visibility the layout gives them.
        SetActivationUserBehaviours();
        SetActivationRecessoTextViewBehaviour();
        SetResendMailButton();
        SetLogoutButton();
        SetGotoFeaturesButton();
        // Its reply supplies the video id that SetActivateTutorial attaches to the tutorial image;
        // without a valid reply the image gets no click listener at all.
        GetAccessTutorialLink();

        return root;
    }

    private void CreateHandlers() {
        // Containers are registered under this class's name with false as the second argument;
        // readiness is granted later through SetReadyToRun(true).
        HandlerManager = new HandlerUtils.MainLooperHandlerManager(this.getClass().getName(), false);
        handlerDeleteAccount = HandlerManager.GetHandlerContainer("handlerDeleteAccount");
        handlerActivateAccount = HandlerManager.GetHandlerContainer("handlerActivateAccount");
        handlerLogout = HandlerManager.GetHandlerContainer("handlerLogout");
        handlerActivateTutorial = HandlerManager.GetHandlerContainer("handlerActivateTutorial");
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Readiness is granted only after the view has gone through its first global layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so readiness is set one time per view and
                // not on every later layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                HandlerManager.SetReadyToRun(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field is what makes the null checks elsewhere return early once the view is
        // gone, while replies from running requests may still come in.
        this.binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the handler containers so pending tap actions don't run on a destroyed fragment;
        // any exception from StopHandlers is swallowed so teardown continues.
        try {
            HandlerManager.StopHandlers();
        }
        catch (Exception exc) {}
        this.binding = null;
    }

    /**
     * Lets the host stop the handler containers ahead of onDestroy; exceptions are ignored in the
     * same way as there.
     */
    public void DestroyFragment() {
        try {
            HandlerManager.StopHandlers();
        }
        catch (Exception exc) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the host's search off each time this screen comes to the foreground; nothing in
        // this fragment turns it back on.
        getMainActivity().SetSearchEnabled(false);
    }

    private void SetResendMailButton() {
        // Without a view there is no button to wire, so the method returns without adding a
        // listener.
        final FragmentActivateBinding localBinding = this.binding;
        if (localBinding == null) {
            return;
        }
        localBinding.activateResendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentActivateBinding localBinding = ActivateFragment.this.binding;
                if (localBinding == null) {
                    return;
                }
                // Starts one request chain with the full budget and disables the button straight
                // after, so a tap sends one mail request. Nothing in this fragment enables the
                // button again, so a further resend needs a new view.
                ResendRegistrationMail(HttpUtils.RetryCount, 0);
                localBinding.activateResendMail.setEnabled(false);
            }
        });
    }

    /**
     * Called from the tutorial-link reply handler with the reply body; the listener it sets
     * captures that body as the video id.
     */
    private void SetActivateTutorial(String accessTutorialLink) {
        final FragmentActivateBinding localBinding = this.binding;
        if (localBinding == null) {
            return;
        }
        localBinding.activateTutorialImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the pressed image first; the real action runs 100 ms later, so the
                // highlight is visible before the app switches away.
                localBinding.activateTutorialImageView.setImageResource(R.drawable.youtube_link_selected);

                // Each tap clears this container before posting, so the container is reset every
                // time before the next 100 ms action is queued.
                handlerActivateTutorial.MainLooperHandler.removeCoordinatedCallback();
                handlerActivateTutorial.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                    @Override
                    public void run() {
                        long handlerIdActive = handlerActivateTutorial.MainLooperHandler.InitialParentContainerHandlerId;
                        localBinding.activateTutorialImageView.setImageResource(R.drawable.youtube_link);

                        // The reply body is used unchanged as the v query value; for example a
                        // reply of abc gives a watch URL ending in v=abc.
                        String videoId = accessTutorialLink;

                        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
                        // Pinning the package targets the YouTube app; if it is not installed,
                        // startActivity throws ActivityNotFoundException and the intent below
                        // sends the same URL with no package, for any app that views web links.
                        appIntent.setPackage("com.google.android.youtube");

                        try {
                            startActivity(appIntent);
                        } catch (ActivityNotFoundException ex) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
                            startActivity(browserIntent);
                        }
                    }
                }, handlerActivateTutorial.HandlerId, 100L);
            }
        });
    }

    private void SetActivationRecessoTextViewBehaviour() {
        FragmentActivateBinding localBinding = this.binding;
        if (localBinding == null) {
            return;
        }
        // The clickable range set below uses fixed character offsets into this exact literal, so
        // any change to the wording must move those offsets to match.
        String text = "Ti ricordiamo che puoi esercitare diritto di recesso entro 14 giorni dalla registrazione o eseguire disdetta dell'abbonamento in qualsiasi momento. Puoi trovare i dettagli di come esercitare tali diritti nel documento di Termini e Condizioni di utilizzo che ti è stato inviato via mail.";

        SpannableString spannableString = new SpannableString(text);

        // A tap on the span downloads the terms PDF with a fresh retry budget and opens it once it
        // is saved in the cache directory.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DownloadTermsAndConditions(HttpUtils.RetryCount, 0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Calling super first keeps the default link paint; the colour and underline are
                // then forced so the range always looks like a link.
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };

        // The span covers characters 221 through 240; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted
        // at either edge outside the link.
        spannableString.setSpan(clickableSpan, 221, 241, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        localBinding.activateRecessoTextView.setText(spannableString);
        // LinkMovementMethod routes touches to the ClickableSpan; without it the span is drawn but
        // never gets taps.
        localBinding.activateRecessoTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the selection tint LinkMovementMethod would paint over the
        // pressed link.
        localBinding.activateRecessoTextView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Starts the chain with the full budget from HttpUtils.RetryCount and an error index of 0.
     */
    private void GetAccessTutorialLink() {
        GetAccessTutorialLink(HttpUtils.RetryCount, 0);
    }
    /**
     * retryCount drops by one on every repost; errorRetryIndex rises only after an invalid or
     * unusable body, while transport failures repost with it unchanged. Both go to
     * CheckRetryNumberAndManageMessages, which decides whether this attempt runs at all. Example
     * with RetryCount 5: an invalid body reposts with (4, 1), and a network failure after that
     * reposts with (3, 1).
     */
    public void GetAccessTutorialLink(final Integer retryCount, final Integer errorRetryIndex) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) {
            return;
        }

        // No parameters are sent; the reply does not depend on the user.
        RequestParams requestParams = new RequestParams();

        HttpUtils.configPost("GetAccessTutorialLink", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A reply that arrives through onSuccess but fails IsValidResponse is handled as a
                // retryable error, not as data.
                if (!HttpUtils.IsValidResponse(responseString.toString()))
                {
                    if (MainActivity.AppIsForegroundRunning) {
                        // Retries only while the app is in the foreground; in the background this
                        // branch ends the chain silently, with no log.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetAccessTutorialLink(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000);

                        // Logs only on the first invalid body of a chain, when the index is 0 or
                        // null, so a run of invalid replies adds one entry.
                        if (errorRetryIndex == null || errorRetryIndex == 0) {
                            LogEntry log =
                                    new LogEntry(
                                            LogEntry.LogLevel.INFO,
                                            "RETRY DUE TO: NOT VALID RESPONSE",
                                            null,
                                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                            this.getClass().getName(),
                                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(log);
                        }
                    }

                    return;
                }

                try {
                    // Any exception while attaching the listener goes to the catch below, which
                    // logs the body and reposts with a higher error index.
                    SetActivateTutorial(responseString.toString());
                }
                catch (Exception exc) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exc);
                    String logMessage = exc.getMessage();

                    String requestParamsString = null;
                    try {
                        // The raw body is placed between quotes to give the log entry context; it
                        // is not escaped.
                        requestParamsString = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch (Exception exc1) {}

                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.ERROR,
                                    logMessage,
                                    requestParamsString,
                                    stackTrace,
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);

                    // Unlike the invalid-body branch, this one always logs first and retries only
                    // in the foreground.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetAccessTutorialLink(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000);
                    }

                    return;
                }

                // Reached only after a valid body was handled, so the host's network state is
                // marked good here.
                MainActivity.SetNetworkOk();

                // The difference counts the attempts already spent: with RetryCount 5 and
                // retryCount 3 it is 2, so the success is logged as coming after retries. On a
                // first attempt it is 0 and nothing is logged.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogEntry log =
                        new LogEntry(
                                LogEntry.LogLevel.INFO,
                                "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetAccessTutorialLink",
                                null,
                                LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                this.getClass().getName(),
                                LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // When CheckUnauthorizedResponse returns true the chain stops here with no retry
                // and no log.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    // Transport failures keep the same errorRetryIndex; only the retryCount budget
                    // shrinks.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetAccessTutorialLink(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000);

                    // Logs at INFO only on the first failure of a chain, while retryCount still
                    // equals the full RetryCount.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String logMessage = "GetAccessTutorialLink" + " - " + throwable.getMessage();
                        LogEntry log =
                                new LogEntry(
                                        LogEntry.LogLevel.INFO,
                                        "RETRY DUE TO: " + logMessage,
                                        null,
                                        stackTrace,
                                        this.getClass().getName(),
                                        LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(log);
                    }
                }
                else {
                    // In the background there is no retry, so the failure is logged at ERROR
                    // instead and the chain ends.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String logMessage = "GetAccessTutorialLink" + " - " + throwable.getMessage();
                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.ERROR,
                                    logMessage,
                                    null,
                                    stackTrace,
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);
                }
            }
        } , 15000);
    }

    /**
     * Downloads the terms document for the user in MainActivity.UserAuthorization and hands it to
     * a PDF viewer. Transport failures follow the same retry rule as the text requests, but a
     * download that cannot be written is only logged, never retried.
     */
    public void DownloadTermsAndConditions(final Integer retryCount, final Integer errorRetryIndex) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) {
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", String.valueOf(MainActivity.UserAuthorization.UserId));
        // Only application/pdf is accepted; with this library, a reply of any other content type
        // is reported through onFailure.
        HttpUtils.configPost("GetTermsAndConditions", requestParams, new BinaryHttpResponseHandler(new String[]{ "application/pdf" }) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    // Kept when no Content-Disposition header is present or it has no filename
                    // parameter.
                    String fileName = "MPFX_TermsAndConditions.pdf"; // fallback default

                    // Cerca header Content-Disposition
                    for (Header header : headers) {
                        // Header names compare ignoring case, and the break means only the first
                        // Content-Disposition header is examined.
                        if ("Content-Disposition".equalsIgnoreCase(header.getName())) {
                            String contentDisposition = header.getValue();

                            // Estrai filename da header tipo: attachment; filename="nome.pdf"
                            int index = contentDisposition.indexOf("filename=");
                            if (index != -1) {
                                // Skips the nine characters of filename=, strips every double
                                // quote and trims. Example: attachment; filename="terms.pdf";
                                // size=10 becomes terms.pdf; size=10, and the semicolon cut below
                                // leaves terms.pdf.
                                fileName = contentDisposition.substring(index + 9)
                                        .replace("\"", "")
                                        .trim();

                                // Rimuovi eventuali parametri extra
                                int semicolon = fileName.indexOf(";");
                                if (semicolon != -1) {
                                    // Cuts at the first semicolon to drop any parameters that
                                    // follow the name.
                                    fileName = fileName.substring(0, semicolon);
                                }
                            }
                            break;
                        }
                    }

                    // Solo il nome, senza percorsi, per restare nella cache
                    Context context = getContext();
                    // A detached fragment has no context, so the downloaded bytes are dropped
                    // without writing a file.
                    if (context == null) {
                        return;
                    }
                    // getName keeps only the last path segment, so a header name such as
                    // a/b/terms.pdf is written as terms.pdf directly in the cache directory.
                    File pdfFile = new File(context.getCacheDir(), new File(fileName).getName());
                    // Try-with-resources closes the stream even if the write throws; an existing
                    // file of the same name is overwritten.
                    try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                        fos.write(binaryData);
                    }

                    // Runs only after the stream is closed, so the viewer gets the complete file.
                    openPdf(context, pdfFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.ERROR,
                                    "GetTermsAndConditions" + " - " + e.getMessage(),
                                    null,
                                    LogStorage.GetExceptionStackTrace(Thread.currentThread(), e),
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // Same unauthorized check as the text requests: a true result ends the chain
                // without logging.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    // Same retry rule as the text requests: budget down by one, error index
                    // unchanged, and an INFO log only on the first failure.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> DownloadTermsAndConditions(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000);

                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                        String logMessage = "GetTermsAndConditions" + " - " + error.getMessage();
                        LogEntry log =
                                new LogEntry(
                                        LogEntry.LogLevel.INFO,
                                        "RETRY DUE TO: " + logMessage,
                                        null,
                                        stackTrace,
                                        this.getClass().getName(),
                                        LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(log);
                    }
                }
                else {
                    // Background failures are logged at ERROR and not retried.
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), error);
                    String logMessage = "GetTermsAndConditions" + " - " + error.getMessage();
                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.ERROR,
                                    logMessage,
                                    null,
                                    stackTrace,
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);
                }
            }
        }, 15000);
    }

    /**
     * Asks the server to resend the registration mail for the current user. The retry handling
     * matches GetAccessTutorialLink; the only extra step is a toast reporting whether the mail was
     * sent.
     */
    public void ResendRegistrationMail(final Integer retryCount, final Integer errorRetryIndex) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) {
            return;
        }

        RequestParams requestParams = new RequestParams();
        // The user id is read on each attempt, so a retry sends whatever UserAuthorization holds
        // at that moment.
        requestParams.put("userId", String.valueOf(MainActivity.UserAuthorization.UserId));

        HttpUtils.configPost("RegisterUserResendMail", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!HttpUtils.IsValidResponse(responseString.toString()))
                {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> ResendRegistrationMail(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000);

                        if (errorRetryIndex == null || errorRetryIndex == 0) {
                            LogEntry log =
                                    new LogEntry(
                                            LogEntry.LogLevel.INFO,
                                            "RETRY DUE TO: NOT VALID RESPONSE",
                                            null,
                                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                            this.getClass().getName(),
                                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(log);
                        }
                    }

                    return;
                }

                try {
                    // Only an exact body of OK counts as sent; any other valid body shows the
                    // error toast, and both cases go on to SetNetworkOk.
                    if (responseString.toString().equals("OK")) {
                        Toast.makeText(getContext(), "MAIL INVIATA: VERIFICARE LA CASELLA DI POSTA", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getContext(), "ERRORI DURANTE L'INVIO DELLA MAIL", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception exc) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exc);
                    String logMessage = exc.getMessage();

                    String requestParamsString = null;
                    try {
                        requestParamsString = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch (Exception exc1) {}

                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.ERROR,
                                    logMessage,
                                    requestParamsString,
                                    stackTrace,
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);

                    // A throw while showing a toast reposts the request, which can ask the server
                    // to send the mail again.
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> ResendRegistrationMail(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000);
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                // Same attempt count as elsewhere: nonzero only when this success came after at
                // least one repost.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.INFO,
                                    "EXECUTED SUCCESSFULLY AFTER RETRY: " + "RegisterUserResendMail",
                                    null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    // A transport failure reposts with the error index unchanged and one less
                    // retry.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> ResendRegistrationMail(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000);

                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String logMessage = "RegisterUserResendMail" + " - " + throwable.getMessage();
                        LogEntry log =
                                new LogEntry(
                                        LogEntry.LogLevel.INFO,
                                        "RETRY DUE TO: " + logMessage,
                                        null,
                                        stackTrace,
                                        this.getClass().getName(),
                                        LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(log);
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String logMessage = "RegisterUserResendMail" + " - " + throwable.getMessage();
                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.ERROR,
                                    logMessage,
                                    null,
                                    stackTrace,
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);
                }
            }
        } , 15000);
    }

    /**
     * getUriForFile works only when a FileProvider is declared under the package name plus
     * .fileprovider with paths covering the cache directory; otherwise it throws
     * IllegalArgumentException.
     */
    private void openPdf(Context context, File pdfFile) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pdfFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // The read grant lets the viewer open the content URI without storage permission;
        // NO_HISTORY keeps the viewer out of the task's back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            // With no app able to show PDFs the exception is swallowed and the tap has no visible
            // effect.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nessuna app per aprire il PDF
        }
    }

    /**
     * Wires the delete and reactivate rows; SetActivationUserControls decides which of the two is
     * visible.
     */
    private void SetActivationUserBehaviours() {
        final FragmentActivateBinding localBinding = this.binding;
        if (localBinding == null) {
            return;
        }
        localBinding.activateDeleteAccountLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the field rather than the captured local, so a tap after onDestroyView is
                // ignored.
                if (binding == null) {
                    return;
                }

                localBinding.activateDeleteAccountLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                // Each tap clears this container before posting its 100 ms action, in the same
                // order as the other controls.
                handlerDeleteAccount.MainLooperHandler.removeCoordinatedCallback();
                handlerDeleteAccount.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                    @Override
                    public void run() {
                        long handlerIdActive = handlerDeleteAccount.MainLooperHandler.InitialParentContainerHandlerId;
                        localBinding.activateDeleteAccountLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);

                        // The navigation runs from the delayed action, after the pressed
                        // background has been reset.
                        NavHostFragment navHostFragment = (NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
                        NavController navController = navHostFragment.getNavController();

                        NavOptions navOptions = new NavOptions.Builder()
                                .setPopUpTo(R.id.navigation_activate, true) // rimuove 'activate' dal back stack
                                .build();

                        // Because activate is popped inclusively, Back from the deactivate screen
                        // does not come back here.
                        navController.navigate(R.id.navigation_deactivate, null, navOptions);
                    }
                }, handlerDeleteAccount.HandlerId, 100L);
            }
        });

        localBinding.activateActivateAccountLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (binding == null) {
                    return;
                }

                localBinding.activateActivateAccountLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

                // Same clear-then-post order as the delete row, on this row's own container.
                handlerActivateAccount.MainLooperHandler.removeCoordinatedCallback();
                handlerActivateAccount.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
                    @Override
                    public void run() {
                        long handlerIdActive = handlerActivateAccount.MainLooperHandler.InitialParentContainerHandlerId;
                        localBinding.activateActivateAccountLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);

                        // Reactivation sends the current user id; on success the reply handler
                        // clears the local delete state and redraws the controls.
                        SetUserActivation(getMainActivity().UserAuthorization.UserId, HttpUtils.RetryCount, 0);
                    }
                }, handlerActivateAccount.HandlerId, 100L);
            }
        });
    }

    /**
     * Redraws the title, action rows, features button and subscription text from
     * MainActivity.UserAuthorization and the parsed payment fields. It runs after
     * GetActivationData parses its reply and after a successful reactivation, so it can be called
     * more than once per view.
     */
    private void SetActivationUserControls() {
        final FragmentActivateBinding localBinding = this.binding;
        if (localBinding == null) {
            return;
        }

        // Both values come from the host's UserAuthorization; a successful SetUserActivation sets
        // them to false and null before calling here.
        Boolean isWaitingForDelete = getMainActivity().UserAuthorization.IsWaitingForDelete;
        String deleteDate = getMainActivity().UserAuthorization.DeleteDate;

        // The delete notice needs the flag and a non-empty date; with the flag set but no date the
        // active title shows, while the rows below still follow the flag alone.
        if (isWaitingForDelete && deleteDate != null && !deleteDate.equals("")) {

            // Six zeros fill the HHmmss part so a day-only string fits the 14-character pattern
            // and reads as 00:00:00 of that day before DateUtils converts it; the result is shown
            // as dd/MM/yyyy HH:mm:ss.
            Date deleteDateLocal = DateUtils.GetLocalDateTimeFromUtcString(deleteDate + "000000", "yyyyMMddHHmmss");
            localBinding.activateTitle.setText("IL RINNOVO E' STATO DISATTIVATO\nE L'ACCOUNT VERRA' CANCELLATO\nIL GIORNO " + DateUtils.FormatDateTime(deleteDateLocal, "dd/MM/yyyy HH:mm:ss"));
            // The delete notice takes sell_color; the active title below takes buy_color.
            localBinding.activateTitle.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.sell_color));
        }
        else {
            localBinding.activateTitle.setText("IL TUO ACCOUNT E' ATTIVO\nCONFIGURA L'EXPERT ADVISOR");
            localBinding.activateTitle.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.buy_color));
        }
        localBinding.activateTitle.setVisibility(View.VISIBLE);

        // Exactly one of the two rows is visible: reactivate while deletion is pending, delete
        // otherwise.
        if (isWaitingForDelete) {
            localBinding.activateActivateAccountLinearLayout.setVisibility(View.VISIBLE);
            localBinding.activateDeleteAccountLinearLayout.setVisibility(View.GONE);
        }
        else {
            localBinding.activateActivateAccountLinearLayout.setVisibility(View.GONE);
            localBinding.activateDeleteAccountLinearLayout.setVisibility(View.VISIBLE);
        }

        // The features button and its separator hide while deletion is pending and show otherwise.
        if (isWaitingForDelete) {
            localBinding.gotoFeaturesButton.setVisibility(View.GONE);
            localBinding.gotoFeatureSeparatorView.setVisibility(View.GONE);
        }
        else {
            localBinding.gotoFeaturesButton.setVisibility(View.VISIBLE);
            localBinding.gotoFeatureSeparatorView.setVisibility(View.VISIBLE);
        }

        // Beta builds show a fixed notice here, whatever the payment data says.
        if (BuildConfig.BETA_VERSION) {
            localBinding.activateEndOfSubscriptionPeriodTextView.setText("MPFX BETA: raccomandiamo l'associazione di un conto di trading DEMO in questo periodo di versione BETA di My Personal Forex. Sono gradite eventuali segnalazioni di problematiche e tuoi feedback sulla soluzione al fine del miglioramento continuo.");
            localBinding.activateEndOfSubscriptionPeriodTextView.setVisibility(View.VISIBLE);
        } else {
            // Null means GetActivationData has not set the flag yet, which happens when a
            // reactivation reply arrives before the activation data.
            if (hasUserPaymentsDone != null) {
                String endOfSubscriptionPeriodText = "";
                if (!hasUserPaymentsDone) {
                    endOfSubscriptionPeriodText = "NON HAI SOTTOSCRIZIONI PAGATE IN CORSO";
                }
                if (hasUserPaymentsDone) {
                    // Uses nextPaymentDate as GetActivationData last set it.
                    endOfSubscriptionPeriodText = "TERMINE DEL PERIODO DI SOTTOSCRIZIONE:\nIL GIORNO " + DateUtils.FormatDateTime(nextPaymentDate, "dd/MM/yyyy HH:mm:ss");
                }
                localBinding.activateEndOfSubscriptionPeriodTextView.setText(endOfSubscriptionPeriodText);
            } else {
                localBinding.activateEndOfSubscriptionPeriodTextView.setVisibility(View.GONE);
            }
        }

        localBinding.activateEndOfSubscriptionPeriodTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the activation summary for the current user, fills hasUserPaymentsDone and
     * nextPaymentDate, then redraws the controls. Invalid or unparseable bodies repost with a
     * higher error index; transport failures repost with the same one, as in the other requests.
     */
    private void GetActivationData(final Integer retryCount, final Integer errorRetryIndex) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) {
            return;
        }

        // Read anew on every attempt, since each retry calls this method again.
        final Integer userId = getMainActivity().UserAuthorization.UserId;

        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId.toString());

        HttpUtils.configPost("GetActivationData", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!HttpUtils.IsValidResponse(responseString.toString()))
                {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetActivationData(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000);

                        if (errorRetryIndex == null || errorRetryIndex == 0) {
                            LogEntry log =
                                    new LogEntry(
                                            LogEntry.LogLevel.INFO,
                                            "RETRY DUE TO: NOT VALID RESPONSE",
                                            null,
                                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                            this.getClass().getName(),
                                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(log);
                        }
                    }

                    return;
                }

                try {
                    // The body is comma-separated: field 0 feeds nextPaymentDate, field 1 is not
                    // read, and field 2 sets the payment flag. A body with fewer than three fields
                    // throws ArrayIndexOutOfBoundsException and takes the catch path, which logs
                    // and reposts.
                    String nextPaymentDateString = responseString.toString().split(",")[0];
                    // Any value other than the exact text 1 counts as no payments done.
                    hasUserPaymentsDone = responseString.toString().split(",")[2].equals("1");

                    // An empty first field leaves nextPaymentDate untouched instead of clearing
                    // it.
                    if (!nextPaymentDateString.equals("")) {
                        // Same day-plus-six-zeros parsing as the delete date in
                        // SetActivationUserControls.
                        nextPaymentDate = DateUtils.GetLocalDateTimeFromUtcString(nextPaymentDateString + "000000", "yyyyMMddHHmmss");
                    }

                    // The redraw is inside the try, so a throw while drawing is logged and retried
                    // like a parse failure.
                    SetActivationUserControls();
                } catch (Exception exc) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exc);
                    String logMessage = exc.getMessage();

                    String requestParamsString = null;
                    try {
                        requestParamsString = "{ \"responseBody\": \"" + responseString + "\" }";
                    } catch (Exception exc1) {
                    }

                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.ERROR,
                                    logMessage,
                                    requestParamsString,
                                    stackTrace,
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);

                    if (MainActivity.AppIsForegroundRunning) {
                        // A parse or draw failure reposts with a higher error index, but only in
                        // the foreground.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetActivationData(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000);
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                // Logs a success after retries when at least one attempt was spent, as in the
                // other requests.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.INFO,
                                    "EXECUTED SUCCESSFULLY AFTER RETRY: " + "GetActivationData",
                                    null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    // Transport failures keep the error index; an INFO entry is written only on
                    // the first one.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> GetActivationData(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000);

                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String logMessage = "GetActivationData" + " - " + throwable.getMessage();
                        LogEntry log =
                                new LogEntry(
                                        LogEntry.LogLevel.INFO,
                                        "RETRY DUE TO: " + logMessage,
                                        null,
                                        stackTrace,
                                        this.getClass().getName(),
                                        LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(log);
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String logMessage = "GetActivationData" + " - " + throwable.getMessage();
                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.ERROR,
                                    logMessage,
                                    null,
                                    stackTrace,
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);
                }
            }
        } , 15000);
    }

    /**
     * Clears the pending-deletion state for userId on the server. userId travels as a parameter,
     * so every retry targets the user the tap started with.
     */
    public void SetUserActivation(final Integer userId, final Integer retryCount, final Integer errorRetryIndex) {
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) {
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId.toString());
        // Always 0, so this call only clears the pending deletion.
        requestParams.put("isWaitingForDelete", "0");

        HttpUtils.configPost("SetUserActivation", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!HttpUtils.IsValidResponse(responseString.toString()))
                {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetUserActivation(userId, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000);

                        if (errorRetryIndex == null || errorRetryIndex == 0) {
                            LogEntry log =
                                    new LogEntry(
                                            LogEntry.LogLevel.INFO,
                                            "RETRY DUE TO: NOT VALID RESPONSE",
                                            null,
                                            LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                            this.getClass().getName(),
                                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                            LogStorage.saveLog(log);
                        }
                    }

                    return;
                }

                try {
                    // An exact KO shows an error; a body starting with OK updates local state; any
                    // other valid body leaves the screen unchanged but still marks the network
                    // good.
                    if (responseString.toString().equals("KO")) {
                        getMainActivity().ToastNotify("ERRORI DURANTE L'ESECUZIONE");
                    }
                    else if(responseString.toString().startsWith("OK")) {
                        // Local state is cleared before the redraw, so SetActivationUserControls
                        // shows the active title and the delete row.
                        getMainActivity().UserAuthorization.IsWaitingForDelete = false;
                        getMainActivity().UserAuthorization.DeleteDate = null;
                        SetActivationUserControls();
                    }
                }
                catch (Exception exc) {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), exc);
                    String logMessage = exc.getMessage();

                    String requestParamsString = null;
                    try {
                        requestParamsString = "{ \"responseBody\": \"" + responseString + "\" }";
                    }
                    catch (Exception exc1) {}

                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.ERROR,
                                    logMessage,
                                    requestParamsString,
                                    stackTrace,
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);

                    if (MainActivity.AppIsForegroundRunning) {
                        // A throw while handling the reply reposts with a higher error index, for
                        // the same user id.
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetUserActivation(userId, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1), 2000);
                    }

                    return;
                }

                MainActivity.SetNetworkOk();

                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.INFO,
                                    "EXECUTED SUCCESSFULLY AFTER RETRY: " + "SetUserActivation",
                                    null,
                                    LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) {
                    return;
                }

                if (MainActivity.AppIsForegroundRunning) {
                    // Transport failures repost with the same user id and error index and one less
                    // retry.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> SetUserActivation(userId, retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex), 2000);

                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                        String logMessage = "SetUserActivation" + " - " + throwable.getMessage();
                        LogEntry log =
                                new LogEntry(
                                        LogEntry.LogLevel.INFO,
                                        "RETRY DUE TO: " + logMessage,
                                        null,
                                        stackTrace,
                                        this.getClass().getName(),
                                        LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                        LogStorage.saveLog(log);
                    }
                }
                else {
                    String stackTrace = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);
                    String logMessage = "SetUserActivation" + " - " + throwable.getMessage();
                    LogEntry log =
                            new LogEntry(
                                    LogEntry.LogLevel.ERROR,
                                    logMessage,
                                    null,
                                    stackTrace,
                                    this.getClass().getName(),
                                    LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
                    LogStorage.saveLog(log);
                }
            }
        } , 15000);
    }

    /**
     * The label depends on BuildConfig.BETA_VERSION; either way a tap opens the features
     * destination.
     */
    private void SetGotoFeaturesButton() {
        final FragmentActivateBinding localBinding = this.binding;
        if (localBinding == null) {
            return;
        }

        if (BuildConfig.BETA_VERSION) {
            localBinding.gotoFeaturesButton.setText("ELENCO DELLE FEATURES");
        } else {
            localBinding.gotoFeaturesButton.setText("PIANO DI ABBONAMENTO");
        }

        localBinding.gotoFeaturesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavHostFragment navHostFragment = (NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
                NavController navController = navHostFragment.getNavController();
                // No NavOptions are passed, so this screen stays on the back stack and Back
                // returns here.
                navController.navigate(R.id.navigation_features, null, null);
            }
        });
    }

    /**
     * Starts building the MSAL client in the background as soon as the view is built, so it is
     * usually ready before a logout tap. The listener is set even while creation is still running;
     * ExecuteLogout checks the result.
     */
    private void SetLogoutButton() {
        final FragmentActivateBinding localBinding = this.binding;
        if (localBinding == null) {
            return;
        }

        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // getContext is read on the executor thread; the callbacks below only store
                // results in fields and leave all UI work to the logout action.
                PublicClientApplication.createSingleAccountPublicClientApplication(getContext(),
                        R.raw.auth_config_single_account,
                        new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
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

        localBinding.activateLogoutLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap goes to ExecuteLogout, which logs first and then decides what to do
                // from the MSAL state.
                ExecuteLogout();
            }
        });
    }

    /**
     * Logs the tap even when the view is already gone; otherwise it shows the pressed state and,
     * 100 ms later, signs out and shuts the app down.
     */
    private void ExecuteLogout() {
        LogEntry log =
                new LogEntry(
                        LogEntry.LogLevel.TRACE,
                        "LOGOUT",
                        null,
                        LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                        this.getClass().getName(),
                        LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
        LogStorage.saveLog(log);

        final FragmentActivateBinding localBinding = this.binding;
        if (localBinding == null) {
            return;
        }
        localBinding.activateLogoutLinearLayout.setBackgroundResource(R.drawable.cross_summary_border_selected_touching);

        // Same clear-then-post order as the other controls, on the logout container.
        handlerLogout.MainLooperHandler.removeCoordinatedCallback();
        handlerLogout.MainLooperHandler.initialPostDelayedCoordinated(new Runnable() {
            @Override
            public void run() {
                long handlerId = handlerLogout.MainLooperHandler.InitialParentContainerHandlerId;
                // Re-read here because the view may be gone by the time the delayed action runs.
                final FragmentActivateBinding localBinding = ActivateFragment.this.binding;
                if (localBinding == null) {
                    return;
                }
                localBinding.activateLogoutLinearLayout.setBackgroundResource(R.drawable.cross_summary_border);

                // Sign-out and shutdown happen only once msalApp has been created. Before that, a
                // tap does nothing; after a failed creation it shuts down without a sign-out.
                if (msalApp != null) {
                    // The progress bar is shown while sign-out runs; nothing in this fragment
                    // hides it before shutdown.
                    getMainActivity().Route66ProgressBar.setVisibility(View.VISIBLE);
                    // signOut is started from the executor, not from the main thread that runs
                    // this action.
                    MainActivity.GetExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            msalApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                                @Override
                                public void onSignOut() {
                                    // Success and error take the same path: wait 3 seconds on the
                                    // executor, then call ShutDown(true) on the UI thread, so a
                                    // failed sign-out still closes the app.
                                    ScheduledExecutorService executor = MainActivity.GetExecutorService();
                                    executor.schedule(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              // ShutDown works on the activity, so it is moved
                                                              // back to the UI thread.
                                                              requireActivity().runOnUiThread(() -> {
                                                                  getMainActivity().ShutDown(true);
                                                              });
                                                          }
                                                      },
                                            3,
                                            TimeUnit.SECONDS);
                                }

                                @Override
                                public void onError(@NonNull MsalException exception) {
                                    ScheduledExecutorService executor = MainActivity.GetExecutorService();
                                    executor.schedule(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              requireActivity().runOnUiThread(() -> {
                                                                  getMainActivity().ShutDown(true);
                                                              });
                                                          }
                                                      },
                                            3,
                                            TimeUnit.SECONDS);
                                }
                            });
                        }
                    });
                } else if (msalAppCreationFailed) {
                    // With client creation failed there is nothing to sign out of, so shutdown
                    // happens at once, with no progress bar and no delay.
                    getMainActivity().ShutDown(true);
                }
            }
        }, handlerLogout.HandlerId, 100L);
    }

    /**
     * Adds an observer on the view lifecycle, so it gets no more events once that view lifecycle
     * is destroyed.
     */
    private void SetBackgroundForegroundBehaviour()  {
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@androidx.annotation.NonNull LifecycleOwner lifecycleOwner, @androidx.annotation.NonNull Lifecycle.Event event) {
                // Every view resume calls SetReadyToRun(true) again, for example after returning
                // from the background; no event here sets it back to false.
                if (event == Lifecycle.Event.ON_RESUME) {
                    HandlerManager.SetReadyToRun(true);
                }
            }
        });
    }
}
