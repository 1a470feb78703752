/*
 * Runs the startup sign-in sequence behind the splash screen, then opens the main or the welcome
 * screen. Stored encrypted tokens are reused while neither is expiring. Otherwise MSAL signs the
 * user in, silently or with a prompt, and its id token is exchanged for the app's API tokens.
 * After that, ExecuteAuthorizeUser and ExecuteAccessToApp chain several steps. Most steps reset a
 * shared flag or static field on MainActivity or on this fragment, start a request on the UI
 * thread, and then poll from an executor task that re-schedules itself every 100 or 500 ms until
 * the value appears. Many async callbacks copy binding and stop when it is null, because the view
 * may be gone by the time they run.
 */
package com.zenrelor.ui.splash;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.microsoft.identity.client.AcquireTokenParameters;
import com.microsoft.identity.client.AcquireTokenSilentParameters;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.Prompt;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalException;
import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.databinding.FragmentSplashBinding;
import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HandlerUtils;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.SessionManager;
import com.zenrelor.utils.TokenUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragment extends Fragment {
    /**
     * The same four scopes are requested by both the silent and the interactive MSAL token calls,
     * so a change here affects both paths.
     */
    private static final String[] SCOPES = { "User.Read", "email", "openid", "profile" };
    /**
     * Non-null only between onCreateView and onDestroyView. Callbacks that touch views first copy
     * it into a local and return when it is null, so they never write to a destroyed layout.
     */
    private FragmentSplashBinding binding;
    /**
     * Set only inside the MSAL creation callback in onViewCreated. On the stored-token path it
     * stays null, which ForceCleanAndAcquireTokenWithPrompt relies on to choose
     * CloseAndReturnToLogin instead of a new prompt.
     */
    private ISingleAccountPublicClientApplication msalApp;
    /**
     * The handlers it manages are stopped in onDestroy and DestroyFragment. They are marked ready
     * from the first global layout and from every view ON_RESUME.
     */
    private HandlerUtils.MainLooperHandlerManager HandlerManager = new HandlerUtils.MainLooperHandlerManager(getClass().getName(), false);
    private MainActivity singletoMainActivity = null;
    /**
     * Caches the first non-null cast of getActivity(). Every later call returns that same
     * reference, even after the fragment detaches. A call made before attach returns null and
     * caches nothing.
     */
    private MainActivity getMainActivity() {
        if (singletoMainActivity == null) {
            singletoMainActivity = (MainActivity) getActivity();
        }
        return singletoMainActivity;
    }
    /**
     * The endpoint that AcquireApiToken posts the MSAL id token to. Because it is public, static
     * and not final, other code can read or replace it before a request is made.
     */
    public static String Route66AccessTokenEchangeApiUrl = "https://auth-server.example/api/AuthenticateTokenExchangeApp";

    /**
     * Inflates the binding, resets the activity's shutdown sync state, registers the view
     * lifecycle observer, and switches the window to fullscreen before the view is returned.
     */
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSplashBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        getMainActivity().ResetShutDownSyncVariables();

        // Must run here, after the view lifecycle owner exists for this view. A new observer is
        // attached to each new view lifecycle, so a recreated view is covered again.
        SetBackgroundForegroundBehaviour();

        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The version label is a fixed literal, so it has to be edited by hand when the version
        // changes.
        binding.splashVersionTextView.setText("v1.0.0-beta");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the binding so that pending callbacks see null and skip their view updates.
        binding = null;
    }

    public void onDestroy() {
        super.onDestroy();

        try {
            // Any exception from stopping the handlers is swallowed, so the rest of the teardown
            // still runs.
            HandlerManager.StopHandlers();
        } catch (Exception ignored) {}

        binding = null;
    }

    /**
     * Public entry point that stops the same handlers as onDestroy without clearing the binding or
     * ending the fragment's lifecycle. Exceptions are ignored here as well.
     */
    public void DestroyFragment() {
        try {
            HandlerManager.StopHandlers();
        } catch (Exception ignored) {}
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so SetReadyToRun is called
                // once from this path. Later layouts do not trigger it again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                HandlerManager.SetReadyToRun(true);
            }
        });

        // A "deep_link" extra on the activity intent can skip sign-in entirely. This happens only
        // when the activity still holds a completed, available and positive authorization, a
        // non-empty Web PubSub token and URI, and a hub value.
        String DeepLinkValue = getMainActivity().getIntent().getStringExtra("deep_link");
        if (DeepLinkValue != null) {
            UserAuthorization oUserAuthorization = getMainActivity().UserAuthorization;

            if(oUserAuthorization != null && oUserAuthorization.AuthorizationResult.AuthorizationProcessCompleted &&
                    oUserAuthorization.AuthorizationResult.AuthorizationCheckAvailable && oUserAuthorization.AuthorizationResult.IsAuthorized &&
                    MainActivity.webPubSubAccessToken != null && MainActivity.webPubSubAccessUri != null &&
                    !MainActivity.webPubSubAccessToken.equals("") && !MainActivity.webPubSubAccessUri.equals("") &&
                    MainActivity.HubListen != null) {

                NavOptions navOptions = new NavOptions.Builder()
                        .setPopUpTo(R.id.navigation_splash, true).build();

                // Passing non-null options makes ExecuteAccessToApp navigate to the trade screen
                // with these options and pop the splash. It also skips the opening-status text
                // shown on the normal path.
                ExecuteAccessToApp(navOptions);
                return;
            }
        }

        // Tries to resume a previous session from the three encrypted values saved in
        // AcquireApiToken under the same keys.
        String route66AccessToken = null;

        String route66ConfigurationToken = null;

        Integer route66UserId = null;

        boolean Route66AccessTokenNotExpired = false;
        boolean Route66ConfigurationTokenNotExpired = false;
        boolean UserCredentialsAreValid = false;

        SessionManager sessionManager = SessionManager.getInstance(getContext());
        route66AccessToken = sessionManager.loadDecrypted("route66_access_token");
        route66ConfigurationToken = sessionManager.loadDecrypted("route66_configuration_token");
        String route66UserIdString = sessionManager.loadDecrypted("route66_user_id");

        // All three stored values must be present. If any one is missing, the flags stay false and
        // the code falls through to the MSAL sign-in branch.
        if (route66AccessToken != null && route66ConfigurationToken != null && route66UserIdString != null) {

            try {
                Route66AccessTokenNotExpired = !TokenUtils.IsTokenExpiring(route66AccessToken);
            } catch (JSONException ignored) { }

            // The configuration token is checked only when the access token is not expiring. A
            // JSONException from either check leaves its flag false, so an unparsable token counts
            // as expiring.
            if (Route66AccessTokenNotExpired) {
                try {
                    Route66ConfigurationTokenNotExpired = !TokenUtils.IsTokenExpiring(route66ConfigurationToken);
                } catch (JSONException ignored) { }
            }

            UserCredentialsAreValid = Route66AccessTokenNotExpired && Route66ConfigurationTokenNotExpired;

            // The user id is parsed only when both tokens are usable. So route66UserId is non-null
            // exactly when UserCredentialsAreValid is true.
            if (UserCredentialsAreValid) route66UserId = Integer.parseInt(route66UserIdString);
        }

        // These copies are what the later calls use. finalRoute66UserId is unboxed to int by
        // ExecuteAuthorizeUser and is non-null in that branch.
        String finalRoute66AccessToken = route66AccessToken;
        String finalRoute66ConfigurationToken = route66ConfigurationToken;
        Integer finalRoute66UserId = route66UserId;
        if(UserCredentialsAreValid) {
            // HttpUtils keeps the tokens in static fields, so they must be set before
            // ExecuteAuthorizeUser starts any authenticated request.
            HttpUtils.AccessToken = finalRoute66AccessToken;
            HttpUtils.ConfigurationToken = finalRoute66ConfigurationToken;

            ExecuteAuthorizeUser(finalRoute66UserId);
        } else {
            // Removes every stored value, including a present but expiring token, so the next
            // launch cannot reuse a partial session.
            sessionManager.clear();

            // The MSAL single-account client is created on the executor from the raw JSON
            // configuration, and the rest of the sign-in continues from its callbacks.
            MainActivity.GetExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    // Creates a PublicClientApplication object with res/raw/auth_config_single_account.json
                    PublicClientApplication.createSingleAccountPublicClientApplication(getMainActivity().getApplicationContext(),
                            R.raw.auth_config_single_account, new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                                @Override
                                public void onCreated(ISingleAccountPublicClientApplication application) {
                                    msalApp = application;

                                    try {
                                        msalApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
                                            @Override
                                            public void onAccountLoaded(@Nullable IAccount activeAccount) {
                                                // A cached account with a username gets a silent
                                                // token attempt. With no account, or an account
                                                // without a username, the user is prompted to log
                                                // in.
                                                if (activeAccount != null && activeAccount.getUsername() != null) {
                                                    AcquireTokenSilently(activeAccount);
                                                } else AcquireTokenWithPrompt();
                                            }

                                            @Override
                                            public void onAccountChanged(@Nullable IAccount priorAccount, @Nullable IAccount currentAccount) {

                                            }

                                            @Override
                                            public void onError(@NonNull MsalException exception) {
                                                // An error while loading the current account leads
                                                // to a sign-out followed by a fresh interactive
                                                // login.
                                                ForceCleanAndAcquireTokenWithPrompt();
                                            }
                                        });
                                    } catch (Exception e) {
                                        ForceCleanAndAcquireTokenWithPrompt();
                                    }
                                }

                                @Override
                                public void onError(MsalException exception) {

                                }
                            });
                }
            });
        }
    }

    /**
     * Restarts sign-in from scratch. It signs the MSAL account out and then opens the login
     * prompt, so failures in the silent, interactive, exchange and authorization steps all end on
     * a fresh login screen.
     */
    private void ForceCleanAndAcquireTokenWithPrompt() {
        // Signed in from the stored tokens there is no MSAL client: the session ends and the
        // splash starts again from sign-in.
        if (msalApp == null) {
            requireActivity().runOnUiThread(() -> getMainActivity().CloseAndReturnToLogin(true));
            return;
        }

        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Both a successful sign-out and a failed one schedule the prompt 3 seconds later
                // on the executor, so the prompt opens either way.
                msalApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                    @Override
                    public void onSignOut() {
                        MainActivity.GetExecutorService().schedule(new Runnable() {
                            @Override
                            public void run() {
                                AcquireTokenWithPrompt();
                            }
                        }, 3, TimeUnit.SECONDS);
                    }

                    @Override
                    public void onError(@NonNull MsalException exception) {
                        // On error, retrying method
                        MainActivity.GetExecutorService().schedule(new Runnable() {
                            @Override
                            public void run() {
                                AcquireTokenWithPrompt();
                            }
                        }, 3, TimeUnit.SECONDS);
                    }
                });
            }
        });
    }

    /**
     * Obtains a fresh id token for the cached account without UI and passes it on to
     * AcquireApiToken. Any MSAL error falls back to ForceCleanAndAcquireTokenWithPrompt.
     */
    private void AcquireTokenSilently(IAccount acitveAccount) {
        // Returns quietly when no MSAL client exists, which is the case on the stored-token path.
        if (msalApp == null) {
            return;
        }

        /**
         * Once you've signed the user in,
         * you can perform acquireTokenSilent to obtain resources without interrupting the user.
         **/

        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // The authority is taken from the account itself, so the silent request goes to
                // the same authority that originally signed the user in.
                AcquireTokenSilentParameters parameters = new AcquireTokenSilentParameters.Builder()
                        .forAccount(acitveAccount)
                        .fromAuthority(acitveAccount.getAuthority())
                        .withScopes(Arrays.asList(SCOPES))
                        .withCallback(new SilentAuthenticationCallback() {
                            @Override
                            public void onSuccess(IAuthenticationResult authenticationResult) {
                                IAccount resultAccount = authenticationResult.getAccount();
                                // The id token, not the access token, is what the exchange
                                // endpoint receives as "external_token".
                                String idToken = resultAccount.getIdToken();

                                getMainActivity().runOnUiThread(() -> {
                                    try {
                                        // The status text and the exchange start only while the
                                        // view still exists. Once the view is destroyed, the
                                        // result is dropped.
                                        FragmentSplashBinding setupAndStartAppBinding = binding;
                                        if(setupAndStartAppBinding == null) return;

                                        setupAndStartAppBinding.splashLoadingTextView.setVisibility(View.VISIBLE);
                                        setupAndStartAppBinding.splashLoadingTextView.setText("VERIFICO SE SEI AUTORIZZATO...");

                                        AcquireApiToken(idToken);
                                    } catch (JSONException e) {
                                        // AcquireApiToken declares checked exceptions that a
                                        // Runnable cannot throw, so they are rethrown unchecked on
                                        // the UI thread.
                                        throw new RuntimeException(e);
                                    } catch (UnsupportedEncodingException e) {
                                        throw new RuntimeException(e);
                                    }
                                });
                            }

                            @Override
                            public void onError(MsalException exception) {
                                // A failed silent attempt, for example an expired refresh,
                                // restarts with sign-out and a login prompt.
                                ForceCleanAndAcquireTokenWithPrompt();
                            }
                        })
                        .build();

                msalApp.acquireTokenSilentAsync(parameters);
            }
        });
    }

    /**
     * Opens the MSAL login UI from MainActivity. Prompt.LOGIN asks for credentials even when a
     * session exists. A successful result is passed to AcquireApiToken like the silent path.
     */
    private void AcquireTokenWithPrompt() {
        if (msalApp == null) {
            return;
        }

        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                AcquireTokenParameters parameters = new AcquireTokenParameters.Builder()
                        .startAuthorizationFromActivity(getMainActivity())
                        .withScopes(Arrays.asList(SCOPES))
                        .withPrompt(Prompt.LOGIN)
                        .withCallback(new AuthenticationCallback() {
                            @Override
                            public void onSuccess(IAuthenticationResult authenticationResult) {
                                // Checked before reading the result, so a login that finishes
                                // after the view is destroyed does not start the exchange.
                                FragmentSplashBinding setupAndStartAppBinding = binding;
                                if(setupAndStartAppBinding == null) return;

                                IAccount resultAccount = authenticationResult.getAccount();
                                String idToken = resultAccount.getIdToken();

                                try {
                                    setupAndStartAppBinding.splashLoadingTextView.setVisibility(View.VISIBLE);
                                    setupAndStartAppBinding.splashLoadingTextView.setText("VERIFICO SE SEI AUTORIZZATO...");

                                    AcquireApiToken(idToken);
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                } catch (UnsupportedEncodingException e) {
                                    throw new RuntimeException(e);
                                }
                            }

                            @Override
                            public void onError(MsalException exception) {
                                // An error and a cancel are handled the same way: after sign-out
                                // the prompt opens again 3 seconds later, and this repeats until a
                                // login succeeds.
                                ForceCleanAndAcquireTokenWithPrompt();
                            }

                            @Override
                            public void onCancel() {
                                ForceCleanAndAcquireTokenWithPrompt();
                            }
                        })
                        .build();

                msalApp.acquireToken(parameters);
            }
        });
    }

    /**
     * Exchanges the MSAL id token for the app's tokens by POSTing {"external_token": idToken} as
     * JSON. The "result" field then selects one of four outcomes in parseResponse.
     */
    private void AcquireApiToken(String idToken) throws JSONException, UnsupportedEncodingException {
        AsyncHttpClient client = new AsyncHttpClient();
        // 30000 ms is used for the overall, response and connect timeouts alike.
        int MsTimeout = 30000; //30 seconds
        client.setTimeout(MsTimeout);
        client.setResponseTimeout(MsTimeout);
        client.setConnectTimeout(MsTimeout);

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("external_token", idToken);
        StringEntity entity = new StringEntity(jsonParams.toString());

        entity.setContentType("application/json");
        // A null context is passed, so the request is not grouped under any Android context for
        // cancellation.
        client.post(null, Route66AccessTokenEchangeApiUrl, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                try {
                    // Failures with a text body are re-parsed as JSON and routed to the JSONObject
                    // overload. When the body is not valid JSON, the JSONException is caught and
                    // nothing further happens.
                    onFailure(statusCode, headers, throwable, new JSONObject(responseString));
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The sign-in restart is started first, then the failure is logged with the
                // endpoint and the exception message.
                ForceCleanAndAcquireTokenWithPrompt();

                String orgExceptionMessage = null;
                orgExceptionMessage = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                String extendedMessage = Route66AccessTokenEchangeApiUrl + " - " + throwable.getMessage();

                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, extendedMessage, null, orgExceptionMessage,
                        getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
            }

            @Override
            public Object parseResponse(byte[] responseBody) throws JSONException {
                // The library's own parse result is what gets returned. The body is parsed a
                // second time here only to read the fields.
                Object meh = super.parseResponse(responseBody);
                JSONObject oResult = new JSONObject(new String(responseBody));

                String authenticationResult = oResult.getString("result");

                // With no view left, the tokens are not stored and no navigation happens. The
                // library still gets its parse result.
                FragmentSplashBinding setupAndStartAppBinding = binding;
                if(setupAndStartAppBinding == null) return meh;

                // AUTHORIZED supplies both tokens and the user id. They go to HttpUtils for the
                // following requests and to encrypted storage so the next launch can skip MSAL.
                if(authenticationResult.equals("AUTHORIZED")) {
                    HttpUtils.AccessToken = oResult.getString("access_token");
                    HttpUtils.ConfigurationToken = oResult.getString("configuration_token");

                    Integer authenticatedUserId = oResult.getInt("authenticatedUserId");

                    SessionManager sessionManager = SessionManager.getInstance(getContext());
                    sessionManager.saveEncrypted("route66_access_token", HttpUtils.AccessToken);
                    sessionManager.saveEncrypted("route66_configuration_token", HttpUtils.ConfigurationToken);
                    sessionManager.saveEncrypted("route66_user_id", authenticatedUserId.toString());

                    // Continues into the device authorization chain exactly as the stored-token
                    // path does.
                    ExecuteAuthorizeUser(authenticatedUserId);
                }
                // TO AUTHORIZE sets only the configuration token and saves nothing, so the next
                // launch again goes through MSAL. The user is instead sent to the welcome screen.
                if(authenticationResult.equals("TO AUTHORIZE")) {
                    HttpUtils.ConfigurationToken = oResult.getString("configuration_token");

                    String userName = oResult.getString("user_name");
                    String userMail = oResult.getString("user_mail");

                    // Navigation and window changes must happen on the UI thread, so they are
                    // posted there.
                    requireActivity().runOnUiThread(() -> {
                        getMainActivity().ExecuteSetupForConfiguration();

                        NavHostFragment navHostFragment = (NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
                        NavController navController = navHostFragment.getNavController();
                        NavOptions navOptions = new NavOptions.Builder()
                                .setPopUpTo(R.id.navigation_splash, true).build();
                        Bundle arguments = new Bundle();

                        arguments.putString("userName", userName);
                        arguments.putString("userMail", userMail);

                        // Opens the welcome screen with the returned name and mail as arguments,
                        // and pops the splash off the back stack.
                        navController.navigate(R.id.navigation_welcome, arguments, navOptions);

                        ((MainActivity)getMainActivity()).getWindow().getDecorView().findViewById(android.R.id.content)
                                .setBackgroundColor(Color.WHITE);
                        ((MainActivity)getMainActivity()).getWindow().setNavigationBarColor(Color.TRANSPARENT);
                    });
                }
                // NOT AUTHORIZED shows the message and, 3 seconds later, clears it and restarts
                // sign-in so another account can be used.
                if(authenticationResult.equals("NOT AUTHORIZED")) {
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupAndStartAppBinding.splashLoadingTextView.setVisibility(View.VISIBLE);
                            setupAndStartAppBinding.splashLoadingTextView.setText("NON SEI AUTORIZZATO ALL'ACCESSO...");
                        }
                    });

                    MainActivity.GetExecutorService().schedule(new Runnable() {
                        @Override
                        public void run() {
                            getMainActivity().runOnUiThread(() -> {
                                FragmentSplashBinding setupAndStartAppBinding = binding;
                                if(setupAndStartAppBinding == null) return;

                                setupAndStartAppBinding.splashLoadingTextView.setText("");
                            });

                            // Runs on the executor thread after the text reset has been posted to
                            // the UI thread.
                            ForceCleanAndAcquireTokenWithPrompt();
                        }
                    }, 3, TimeUnit.SECONDS);
                }
                // NOT AUTHENTICATED clears the status text and restarts sign-in without the 3
                // second pause. ForceCleanAndAcquireTokenWithPrompt still waits 3 seconds after
                // sign-out.
                if(authenticationResult.equals("NOT AUTHENTICATED")) {
                    MainActivity.GetExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            getMainActivity().runOnUiThread(() -> {
                                FragmentSplashBinding setupAndStartAppBinding = binding;
                                if(setupAndStartAppBinding == null) return;

                                setupAndStartAppBinding.splashLoadingTextView.setText("");
                            });

                            ForceCleanAndAcquireTokenWithPrompt();
                        }
                    });
                }

                // Any other value of "result" matches none of the four branches, so nothing is
                // done beyond returning the parse result.
                return meh;
            }
        });
    }

    /**
     * Replaces the activity's UserAuthorization and asks MainActivity to authorize the device for
     * this user id. It then polls until that process completes and branches on the outcome. A
     * positive outcome continues to the Web PubSub token, the notification hub and
     * ExecuteAccessToApp.
     */
    private void ExecuteAuthorizeUser(int finalRoute66UserId) {
        FragmentSplashBinding setupAndStartAppBinding = binding;
        if(setupAndStartAppBinding == null) return;

        // A new object is created before the request starts, so the poll below reads this run's
        // flags and not a completed result left from an earlier run.
        getMainActivity().UserAuthorization = new UserAuthorization();

        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getMainActivity().AuthorizeUserDevice(finalRoute66UserId);
            }
        });

        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms until AuthorizationProcessCompleted. The availability and
                // authorization flags are read only after that.
                if(getMainActivity().UserAuthorization.AuthorizationResult.AuthorizationProcessCompleted) {
                    if(getMainActivity().UserAuthorization.AuthorizationResult.AuthorizationCheckAvailable) {
                        if(getMainActivity().UserAuthorization.AuthorizationResult.IsAuthorized) {

                            // Cleared before the request so the poll below cannot proceed on a
                            // token or URI left over from an earlier session.
                            MainActivity.webPubSubAccessToken = null;
                            MainActivity.webPubSubAccessUri = null;

                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AcquireWebPubSubToken();
                                }
                            });

                            MainActivity.GetExecutorService().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Waits, re-checking every 100 ms, until AcquireWebPubSubToken
                                    // has stored both a non-empty token and a non-empty URI.
                                    if(MainActivity.webPubSubAccessToken != null &&
                                            MainActivity.webPubSubAccessUri != null &&
                                            !MainActivity.webPubSubAccessToken.equals("") &&
                                            !MainActivity.webPubSubAccessUri.equals("")) {

                                        // Cleared for the same reason as the token, so the hub
                                        // poll waits for this request's reply.
                                        MainActivity.HubListen = null;

                                        requireActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AcquireNotificationHub();
                                            }
                                        });

                                        MainActivity.GetExecutorService().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // AcquireNotificationHub sets HubListen to the reply
                                                // body on success. Any non-null value, including an
                                                // empty string, ends this poll.
                                                if(MainActivity.HubListen != null) {

                                                    getMainActivity().SetNotificationHub();

                                                    // Null options select the normal path, which shows
                                                    // the opening text and pops the splash itself.
                                                    ExecuteAccessToApp(null);
                                                } else {
                                                    MainActivity.GetExecutorService().schedule(this, 100, TimeUnit.MILLISECONDS);
                                                }
                                            }
                                        });
                                    } else {
                                        MainActivity.GetExecutorService().schedule(this, 100, TimeUnit.MILLISECONDS);
                                    }
                                }
                            });
                        } else {
                            // Device not authorized: the message is shown at once. After 3
                            // seconds, if the view still exists, sign-in restarts and the text is
                            // cleared.
                            requireActivity().runOnUiThread(() -> {
                                setupAndStartAppBinding.splashLoadingTextView.setVisibility(View.VISIBLE);
                                setupAndStartAppBinding.splashLoadingTextView.setText("NON SEI AUTORIZZATO ALL'ACCESSO...");
                            });

                            MainActivity.GetExecutorService().schedule(new Runnable() {
                                @Override
                                public void run() {
                                    getMainActivity().runOnUiThread(() -> {
                                        FragmentSplashBinding setupAndStartAppBinding = binding;
                                        if(setupAndStartAppBinding == null) return;

                                        ForceCleanAndAcquireTokenWithPrompt();
                                        setupAndStartAppBinding.splashLoadingTextView.setText("");
                                    });
                                }
                            }, 3, TimeUnit.SECONDS);
                        }
                    } else {
                        // When the authorization check is unavailable, only the message is shown.
                        // No retry or sign-in restart is scheduled from here.
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupAndStartAppBinding.splashLoadingTextView.setVisibility(View.VISIBLE);
                                setupAndStartAppBinding.splashLoadingTextView.setText("PROBLEMI DURANTE LA PROCEDURA DI AUTORIZZAZIONE. RIPROVARE TRA QUALCHE MINUTO...");
                            }
                        });
                    }
                } else {
                    MainActivity.GetExecutorService().schedule(this, 500, TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    /**
     * Opens the app after three more waits: the activity's offline check, the trading account list
     * check, and the Web PubSub client connection. The first argument, when non-null, supplies the
     * navigation options used for the trade screen.
     */
    private void ExecuteAccessToApp(NavOptions navOptionsForMainIntent) {
        // Reset before CheckApplicationOffline is posted, so the poll below waits for this check's
        // completion.
        getMainActivity().CheckApplicationOfflineCompleted = false;

        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getMainActivity().CheckApplicationOffline(HttpUtils.RetryCount, 0);
            }
        });

        MainActivity.GetExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Stops the polling chain when no activity is available.
                if(getMainActivity() == null) return;

                if (getMainActivity().CheckApplicationOfflineCompleted) {
                    // Only an online result continues. When ApplicationOffline holds true, this
                    // chain ends here without navigating.
                    if(!getMainActivity().ApplicationOffline.getValue()) {

                        // Reset before the request so that a previous run's result cannot end the
                        // poll early.
                        UserTradingAccountListCompleted = false;
                        UserTradingAccountListOk = false;

                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CheckUserTradingAccountList(HttpUtils.RetryCount, 0);
                            }
                        });

                        MainActivity.GetExecutorService().execute(new Runnable() {
                            @Override
                            public void run() {
                                if(getMainActivity() == null) return;

                                // Polls every 100 ms until the request has finished. Ok then
                                // chooses between setup and ManageNoAssociatedTradingAccount.
                                if(UserTradingAccountListCompleted) {
                                    if(UserTradingAccountListOk) {
                                        requireActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Setup runs on the UI thread while the task below
                                                // waits for IsWebPubSubClientConnected to become
                                                // true.
                                                getMainActivity().ExecuteSetup(navOptionsForMainIntent);
                                            }
                                        });

                                        MainActivity.GetExecutorService().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(getMainActivity() == null) return;

                                                // Re-checks every 100 ms. Navigation happens only
                                                // once the client reports a connection and the view
                                                // still exists.
                                                if(getMainActivity().IsWebPubSubClientConnected) {
                                                    getMainActivity().runOnUiThread(() -> {
                                                        FragmentSplashBinding setupAndStartAppBinding = binding;
                                                        if(setupAndStartAppBinding == null) return;

                                                        getMainActivity().SplashCompleted = true;

                                                        NavHostFragment navHostFragment = (NavHostFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
                                                        NavController navController = navHostFragment.getNavController();
                                                        // Null options come from the normal sign-in path:
                                                        // the status text is shown and the splash is popped.
                                                        // The deep-link path supplies its own options.
                                                        if(navOptionsForMainIntent == null) {
                                                            setupAndStartAppBinding.splashLoadingTextView.setVisibility(View.VISIBLE);
                                                            setupAndStartAppBinding.splashLoadingTextView.setText("STO APRENDO L'APPLICAZIONE...");

                                                            NavOptions navOptions = new NavOptions.Builder()
                                                                    .setPopUpTo(R.id.navigation_splash, true).build();
                                                            navController.navigate(R.id.navigation_trade, null, navOptions);
                                                        } else {
                                                            navController.navigate(R.id.navigation_trade, null, navOptionsForMainIntent);
                                                        }

                                                        ((MainActivity)getMainActivity()).getWindow().getDecorView().findViewById(android.R.id.content)
                                                                .setBackgroundColor(Color.WHITE);
                                                        ((MainActivity)getMainActivity()).getWindow().setNavigationBarColor(Color.TRANSPARENT);
                                                    });
                                                } else {
                                                    MainActivity.GetExecutorService().schedule(this, 100, TimeUnit.MILLISECONDS);
                                                }
                                            }
                                        });
                                    } else {
                                        // The request finished without an account list, either
                                        // because the reply did not start with an OK part or
                                        // because it failed in the background.
                                        requireActivity().runOnUiThread(() -> {
                                            getMainActivity().ManageNoAssociatedTradingAccount(true);
                                        });
                                    }
                                } else MainActivity.GetExecutorService().schedule(this, 100, TimeUnit.MILLISECONDS);
                            }
                        });
                    }
                } else MainActivity.GetExecutorService().schedule(this, 100, TimeUnit.MILLISECONDS);
            }
        });
    }

    /**
     * Written by the request callbacks and read by the polling task in ExecuteAccessToApp.
     * Completed set true with Ok false means there is no usable account list.
     */
    private boolean UserTradingAccountListCompleted = false;
    private boolean UserTradingAccountListOk = false;

    /**
     * Posts the user id and device time zone to GetUserTradingAccountList, retrying every 2000 ms
     * while the app is in the foreground. The first argument counts down one per retry, and the
     * second is increased on invalid replies and parse errors. Both flags above are set from the
     * outcome.
     */
    private void CheckUserTradingAccountList(Integer retryCount, Integer errorRetryIndex) {
        // When MainActivity.CheckRetryNumberAndManageMessages returns false, no request is sent
        // and the flags stay as they are.
        if (!MainActivity.CheckRetryNumberAndManageMessages(retryCount, errorRetryIndex)) return;

        // Sends the IANA zone ID, such as "Europe/Rome", falling back to an empty string when no
        // ID is returned.
        String deviceTimezone = TimeZone.getDefault().getID();
        RequestParams params = new RequestParams();
        params.put("userId", getMainActivity().UserAuthorization.UserId);
        params.put("deviceIanaTimezone", deviceTimezone == null ? "" : deviceTimezone);

        String requestUrl = "GetUserTradingAccountList";

        HttpUtils.post(requestUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // When CheckUnauthorizedResponse returns true, the callback does nothing else: no
                // retry, and the flags are left unset.
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                
                if (MainActivity.AppIsForegroundRunning) {
                    // A null retryCount restarts from HttpUtils.RetryCount. The error index is
                    // passed on unchanged, since only invalid replies and parse errors increase
                    // it.
                    HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> { CheckUserTradingAccountList(retryCount == null ? HttpUtils.RetryCount : (retryCount - 1), errorRetryIndex); }, 2000L);

                    // Logs only the first failure. With RetryCount 3, the first call has
                    // retryCount 3 and difference 0, so it logs. The retry with 2 has difference 1
                    // and does not log.
                    if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) == 0) {
                        String orgExceptionMessage = null;
                        orgExceptionMessage = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                        String extendedMessage = requestUrl + " - " + throwable.getMessage();

                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO:" + " " + extendedMessage, null, orgExceptionMessage,
                                getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                    }
                } else {
                    // In the background there is no retry. The error is logged and Completed is
                    // set with Ok still false, so ExecuteAccessToApp goes to
                    // ManageNoAssociatedTradingAccount.
                    String orgExceptionMessage = null;
                    orgExceptionMessage = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                    String extendedMessage = requestUrl + " - " + throwable.getMessage();

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, extendedMessage, null, orgExceptionMessage,
                            getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    UserTradingAccountListCompleted = true;
                    return;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // A reply that HttpUtils rejects is retried like a failure, but with the error
                // index increased. If the app is not in the foreground, nothing is posted and
                // Completed stays false.
                if (!HttpUtils.IsValidResponse(response.toString())) {
                    if (MainActivity.AppIsForegroundRunning) {
                        HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> { CheckUserTradingAccountList(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1); }, 2000L);

                        // Logged only for the first invalid reply, the one with error index 0 or
                        // null.
                        if (errorRetryIndex == null || errorRetryIndex == 0) {
                            LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "RETRY DUE TO:" + " NOT VALID RESPONSE", null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                                    getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                        }
                    }
                    return;
                }

                try {
                    String result = response.toString();

                    // The reply is read as parts separated by underscores. For example, "OK_12"
                    // splits into ["OK", "12"]: two parts with "OK" first, so Ok becomes true.
                    String[] resultSplitted = result.split("_");

                    // A bare "OK" gives one part, so Ok stays false while Completed still becomes
                    // true. Any other first part does the same.
                    if (resultSplitted[0].equals("OK") && Arrays.stream(resultSplitted).count() > 1) {
                        UserTradingAccountListOk = true;
                    }
                    UserTradingAccountListCompleted = true;
                } catch (Exception e) {
                    String orgExceptionMessage = null;
                    orgExceptionMessage = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                    String errorMessage = e.getMessage();

                    String extendedMessage = null;
                    try {
                        extendedMessage = "{ \"responseBody\": \"" + response + "\" }";
                    } catch (Exception ignored) {
                    }

                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, errorMessage, extendedMessage, orgExceptionMessage, getClass().getName(),
                            LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));

                    // A parse exception is logged with the reply body, then retried in the
                    // foreground with the error index increased. The flags are left unchanged.
                    if (MainActivity.AppIsForegroundRunning) HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> { CheckUserTradingAccountList(retryCount == null ? HttpUtils.RetryCount : retryCount - 1, errorRetryIndex + 1); }, 2000L);
                    return;
                }

                // Reached only after a valid reply has been parsed and the flags have been set.
                MainActivity.SetNetworkOk();

                // Logs a recovery note when at least one retry happened. For example, with
                // RetryCount 3, succeeding at retryCount 2 gives difference 1.
                if (HttpUtils.RetryCount - (retryCount == null ? HttpUtils.RetryCount : retryCount) > 0) {
                    LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "EXECUTED SUCCESSFULLY" + " " + "AFTER RETRY: " + requestUrl, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()),
                            getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                }
            }
        }, 15000);
    }

    /**
     * Requests the Web PubSub access token and URI and stores them in MainActivity's static
     * fields, which ExecuteAuthorizeUser polls. Failures are retried every 2000 ms for as long as
     * the splash view exists.
     */
    private void AcquireWebPubSubToken() {
        RequestParams params = new RequestParams();
        String action = "GetWebPubSubAccessToken";

        HttpUtils.post(action, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                try {
                    if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                    onFailure(statusCode, headers, throwable, new JSONObject(responseString));
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                
                String orgExceptionMessage = null;
                orgExceptionMessage = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                String extendedMessage = action + " - " + throwable.getMessage();

                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, extendedMessage, null, orgExceptionMessage,
                        getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                // The splash waits for the token, so a failed request is made again while it is shown.
                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> { if (binding != null) AcquireWebPubSubToken(); }, 2000L);
            }

            @Override
            public Object parseResponse(byte[] responseBody) throws JSONException {
                Object meh = super.parseResponse(responseBody);

                JSONObject oResult = new JSONObject(new String(responseBody));

                // An unauthorized status reported inside a 200 body is handled the same way as an
                // HTTP failure status, and the body is not read further.
                if (oResult.has("statusCode")) if (MainActivity.CheckUnauthorizedResponse(oResult.getInt("statusCode"))) return meh;

                String authenticationResult = oResult.getString("result");

                // Only AUTHORIZED stores values. The refresh copies start equal to the fresh token
                // and URI. Any other result leaves both fields null, so the polling task keeps
                // waiting.
                if (authenticationResult.equals("AUTHORIZED")) {
                    MainActivity.webPubSubAccessToken = oResult.getString("accessToken");
                    MainActivity.webPubSubAccessUri = oResult.getString("accessUri");
                    MainActivity.webPubSubAccessTokenRefresh = MainActivity.webPubSubAccessToken;
                    MainActivity.webPubSubAccessUriRefresh = MainActivity.webPubSubAccessUri;
                }

                // Reached after any result other than an early return for an unauthorized status.
                MainActivity.SetNetworkOk();

                return meh;
            }
        }, 15000);
    }

    /**
     * Requests the notification hub value with reqType "1". The plain-text reply becomes
     * MainActivity.HubListen, which ends the wait in ExecuteAuthorizeUser.
     */
    private void AcquireNotificationHub() {
        RequestParams params = new RequestParams();
        params.put("reqType", "1");
        String action = "GetNotificationHub";

        HttpUtils.post(action, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (MainActivity.CheckUnauthorizedResponse(statusCode)) return;
                
                String orgExceptionMessage = null;
                orgExceptionMessage = LogStorage.GetExceptionStackTrace(Thread.currentThread(), throwable);

                String extendedMessage = action + " - " + throwable.getMessage();

                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, extendedMessage, null, orgExceptionMessage,
                        getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
                // The splash waits for the reply, so a failed request is made again while it is shown.
                HttpUtils.RetryThreadHandler.getHandler().postDelayed(() -> { if (binding != null) AcquireNotificationHub(); }, 2000L);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Stored exactly as received, without validation. Any reply, even an empty one,
                // unblocks the hub poll.
                MainActivity.HubListen = response.toString();

                MainActivity.SetNetworkOk();
            }
        }, 15000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Search is switched off each time the splash resumes.
        getMainActivity().SetSearchEnabled(false);
    }

    /**
     * Marks the handler manager ready on every ON_RESUME of the view lifecycle, so handlers can
     * run again after the app returns to the foreground while the splash is shown.
     */
    private void SetBackgroundForegroundBehaviour() {
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) HandlerManager.SetReadyToRun(true);
            }
        });
    }
}
