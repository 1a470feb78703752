package com.zenrelor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrelor.AppRun;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/** Sign-in, staying signed in, entering the app, welcome, offline, shutdown. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest
{
    private AppRun app;
    private final List<AppRun> launched = new ArrayList<>();

    @Before
    public void startFresh()
    {
        // A phone that has never signed in: no stored session.
        AppRun.startServer();
        standin.AndroidKeyStoreProvider.install();
        session().clear();
    }

    @After
    public void stop() throws Exception
    {
        for (AppRun run : launched) if (!run.activity.isDestroyed()) run.controller.pause().stop().destroy();
        System.clearProperty("msal.expiresIn");
        AppRun.request(System.getProperty("zenrelor.server") + "standin/SetApplicationOffline", null, "reason=");
        for (String endpoint : new String[]{"Authorize", "GetApplicationOffline", "GetWebPubSubAccessToken"})
            AppRun.request(System.getProperty("zenrelor.server") + "standin/FailNext", null, "endpoint=" + endpoint + "&count=0");
        session().clear();
    }

    // ---- the jobs ----------------------------------------------------------------------------------

    /** Sign in, authorize the device, enter the app on the Trade screen. */
    @Test
    public void registeredUserSignsInAndEntersTheTradeScreen() throws Exception
    {
        String mail = mail();
        int userId = AppRun.registerLinkedUser("Anna Rossi", mail, "1,2");
        app = launch();

        assertTrue(app.pumpUntil(() -> app.texts().contains("VERIFICO SE SEI AUTORIZZATO..."), 20000));
        assertTrue(app.reach("navigation_trade", 60000));

        assertEquals(mail, MainActivity.UserAuthorization.UserMail);
        assertTrue(MainActivity.IsAuthorized("STATISTICS"));
        assertTrue(MainActivity.TradingAccountAssociated);
        assertTrue(app.activity.IsWebPubSubClientConnected);
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.nav_view).getVisibility());
        // The tokens the app holds are stored encrypted for the next launch.
        assertEquals(HttpUtils.AccessToken, session().loadDecrypted(SessionManager.ACCESS_TOKEN_KEY));
        assertEquals(HttpUtils.ConfigurationToken, session().loadDecrypted(SessionManager.CONFIGURATION_TOKEN_KEY));
        assertEquals(String.valueOf(userId), session().loadDecrypted(SessionManager.USER_ID_KEY));
    }

    /** The next launch uses the stored tokens instead of signing in again. */
    @Test
    public void staysSignedInAcrossLaunches() throws Exception
    {
        String mail = mail();
        AppRun.registerLinkedUser("Bruno Bianchi", mail, "1");
        app = launch();
        assertTrue(app.reach("navigation_trade", 60000));
        String token = HttpUtils.AccessToken;
        app.controller.pause().stop().destroy();

        app = launch();
        assertTrue(app.reach("navigation_trade", 60000));
        assertEquals(mail, MainActivity.UserAuthorization.UserMail);
        assertEquals(token, HttpUtils.AccessToken);
    }

    /** A new user is greeted by name with the trial terms and goes on to the features. */
    @Test
    public void newUserIsWelcomedByNameAndGoesOnToTheFeatures()
    {
        AppRun.signInAs("Carla Verdi", mail());
        app = launch();
        assertTrue(app.reach("navigation_welcome", 30000));

        assertTrue(app.texts().contains("Ciao Carla Verdi, benvenuto su My Personal Forex!"));
        assertTrue(((TextView) app.activity.findViewById(R.id.welcomeMessageCentralTextView)).getText().toString().startsWith("Come nuovo utente dell'app hai diritto ad 1 mese di prova gratuito"));
        assertNull(session().loadDecrypted(SessionManager.ACCESS_TOKEN_KEY));
        // To the background and back before entering the app leaves no connecting banner.
        app.controller.pause().stop();
        app.pump(500);
        app.controller.start().resume();
        assertTrue(app.pumpUntil(() -> app.activity.findViewById(R.id.connectionInProgressRelativeLayout).getVisibility() == View.GONE, 5000));

        app.activity.findViewById(R.id.gotoFeaturesButton).performClick();
        assertTrue(app.reach("navigation_features", 10000));
    }

    /** Log out on the welcome screen signs out of MSAL and closes the app behind the shutdown screen. */
    @Test
    public void logoutFromTheWelcomeScreenClosesTheApp()
    {
        AppRun.signInAs("Dario Neri", mail());
        app = launch();
        assertTrue(app.reach("navigation_welcome", 30000));
        app.pump(500);

        app.activity.findViewById(R.id.featuresLogoutLinearLayout).performClick();
        assertTrue(app.reach("navigation_shutdown", 10000));
        assertTrue(app.activity.isFinishing());
        assertTrue(app.activity.getSharedPreferences("msal_standin", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /** A notification tap opens the app on the Trade screen without signing in again. */
    @Test
    public void notificationOpensTheAppWithoutSigningIn() throws Exception
    {
        AppRun.registerLinkedUser("Elena Gallo", mail(), "1");
        app = launch();
        assertTrue(app.reach("navigation_trade", 60000));
        app.controller.pause().stop();
        session().clear();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("deep_link", "trade");
        app = launch(intent);
        assertTrue(app.reach("navigation_trade", 30000));
        assertNull(session().loadDecrypted(SessionManager.ACCESS_TOKEN_KEY));
    }

    /** The offline screen shows the stand-in's reason; closing it returns to sign-in, which enters once online. */
    @Test
    public void offlineScreenShowsTheReasonAndLeavesToSignIn() throws Exception
    {
        AppRun.registerLinkedUser("Fabio Conti", mail(), "1");
        AppRun.request(System.getProperty("zenrelor.server") + "standin/SetApplicationOffline", null, "reason=Manutenzione+programmata");
        app = launch();
        assertTrue(app.reach("navigation_offline", 60000));
        assertEquals("Manutenzione programmata", ((TextView) app.activity.findViewById(R.id.OfflineReasonTextView)).getText().toString());

        AppRun.request(System.getProperty("zenrelor.server") + "standin/SetApplicationOffline", null, "reason=");
        app.activity.findViewById(R.id.CloseAppButton).performClick();
        assertTrue(app.reach("navigation_splash", 5000));
        assertNull(session().loadDecrypted(SessionManager.ACCESS_TOKEN_KEY));
        assertTrue(app.reach("navigation_trade", 60000));
    }

    /** Reopened on a main screen after the phone ended the app's process, the app finds the shared state gone:
     *  it shows the shutdown screen and closes the app. */
    @Test
    public void mainScreenWithoutItsStateShutsDown() throws Exception
    {
        AppRun.registerLinkedUser("Gino Ferri", mail(), "1");
        app = launch();
        assertTrue(app.reach("navigation_trade", 60000));

        // The saved state outlives the process, the state held in memory does not.
        Bundle saved = new Bundle();
        app.controller.saveInstanceState(saved).pause().stop().destroy();
        MainActivity.Route66AppContext = null;
        MainActivity.UserAuthorization = null;
        MainActivity.TradingAccountSymbols = null;
        MainActivity.Route66Notifications = null;
        HttpUtils.AccessToken = null;
        HttpUtils.ConfigurationToken = null;
        ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class).setup(saved);
        NavController nav = ((NavHostFragment) restored.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)).getNavController();
        assertEquals(R.id.navigation_shutdown, nav.getCurrentDestination().getId());
        assertTrue(restored.get().isFinishing());
        restored.pause().stop().destroy();
    }

    // ---- rules, branches and error paths of these jobs ----------------------------------------------

    /** NOT AUTHORIZED: the denial shows, then sign-in starts again until the user is let in. */
    @Test
    public void blockedUserSeesTheDenialAndIsAskedAgain() throws Exception
    {
        String mail = mail();
        AppRun.signInAs("Ilaria Blu", mail);
        app = launch();
        assertTrue(app.reach("navigation_welcome", 30000));
        app.controller.pause().stop().destroy();

        AppRun.request(System.getProperty("zenrelor.server") + "standin/SetUserBlocked", null, "mail=" + mail);
        app = launch();
        assertTrue(app.pumpUntil(() -> app.texts().contains("NON SEI AUTORIZZATO ALL'ACCESSO..."), 20000));
        assertTrue(app.pumpUntil(() -> !app.texts().contains("NON SEI AUTORIZZATO ALL'ACCESSO..."), 10000));
        assertEquals("navigation_splash", app.destination());

        AppRun.request(System.getProperty("zenrelor.server") + "standin/SetUserBlocked", null, "mail=" + mail + "&blocked=0");
        assertTrue(app.reach("navigation_welcome", 20000));
    }

    /** A device the server does not authorize shows the denial; the stored session is dropped and sign-in starts again. */
    @Test
    public void deniedDeviceShowsTheDenialAndSignsInAgain() throws Exception
    {
        String mail = mail();
        AppRun.registerLinkedUser("Sara Fontana", mail, "1");
        app = launch();
        assertTrue(app.reach("navigation_trade", 60000));
        app.controller.pause().stop().destroy();

        AppRun.request(System.getProperty("zenrelor.server") + "standin/SetUserBlocked", null, "mail=" + mail);
        app = launch();
        assertTrue(app.pumpUntil(() -> app.texts().contains("NON SEI AUTORIZZATO ALL'ACCESSO..."), 20000));
        AppRun.request(System.getProperty("zenrelor.server") + "standin/SetUserBlocked", null, "mail=" + mail + "&blocked=0");
        assertTrue(app.reach("navigation_trade", 30000));
    }

    /** NOT AUTHENTICATED: an identity the exchange cannot accept leads to a new sign-in, not into the app. */
    @Test
    public void expiredIdentityIsAskedToSignInAgain()
    {
        AppRun.signInAs("Luca Moro", mail());
        System.setProperty("msal.expiresIn", "-60");
        app = launch();
        app.pump(5000);
        assertEquals("navigation_splash", app.destination());

        System.clearProperty("msal.expiresIn");
        assertTrue(app.reach("navigation_welcome", 20000));
    }

    /** Stored tokens that are expiring are wiped and the user signs in again. */
    @Test
    public void expiringStoredSessionSignsInAgain() throws Exception
    {
        String mail = mail();
        AppRun.registerLinkedUser("Marta Riva", mail, "1");
        session().saveEncrypted(SessionManager.ACCESS_TOKEN_KEY, jwt(System.currentTimeMillis() / 1000 + 60));
        session().saveEncrypted(SessionManager.CONFIGURATION_TOKEN_KEY, jwt(System.currentTimeMillis() / 1000 + 3600));
        session().saveEncrypted(SessionManager.USER_ID_KEY, "1");
        app = launch();
        assertNull(session().loadDecrypted(SessionManager.ACCESS_TOKEN_KEY));

        assertTrue(app.reach("navigation_trade", 60000));
        assertEquals(mail, MainActivity.UserAuthorization.UserMail);
        assertEquals(HttpUtils.AccessToken, session().loadDecrypted(SessionManager.ACCESS_TOKEN_KEY));
    }

    /** A stored token the server no longer accepts ends the session and the user signs in again. */
    @Test
    public void rejectedStoredTokenEndsTheSessionAndSignsInAgain() throws Exception
    {
        String mail = mail();
        AppRun.registerLinkedUser("Nadia Sala", mail, "1");
        String unknown = jwt(System.currentTimeMillis() / 1000 + 3600);
        session().saveEncrypted(SessionManager.ACCESS_TOKEN_KEY, unknown);
        session().saveEncrypted(SessionManager.CONFIGURATION_TOKEN_KEY, unknown);
        session().saveEncrypted(SessionManager.USER_ID_KEY, "1");
        app = launch();

        assertTrue(app.reach("navigation_trade", 60000));
        assertEquals(mail, MainActivity.UserAuthorization.UserMail);
        assertNotNull(session().loadDecrypted(SessionManager.ACCESS_TOKEN_KEY));
        assertFalse(unknown.equals(session().loadDecrypted(SessionManager.ACCESS_TOKEN_KEY)));
    }

    /** Invalid replies are retried; the third shows the error message and the banner, a good one hides it. A failed
     *  live-connection token is asked for again. */
    @Test
    public void invalidRepliesAreRetriedAndReportedOnTheBanner() throws Exception
    {
        AppRun.registerLinkedUser("Omar Pini", mail(), "1");
        AppRun.request(System.getProperty("zenrelor.server") + "standin/FailNext", null, "endpoint=GetApplicationOffline&count=4");
        AppRun.request(System.getProperty("zenrelor.server") + "standin/FailNext", null, "endpoint=GetWebPubSubAccessToken&count=1");
        app = launch();
        View banner = app.activity.findViewById(R.id.networkLostRelativeLayout);

        assertTrue(app.pumpUntil(() -> banner.getVisibility() == View.VISIBLE, 60000));
        assertEquals("ERRORI DURANTE L'ESECUZIONE", ShadowToast.getTextOfLatestToast());
        assertTrue(app.reach("navigation_trade", 60000));
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** When the authorization check keeps failing, the splash says so and does not enter. */
    @Test
    public void authorizationThatCannotBeCheckedIsReported() throws Exception
    {
        AppRun.registerLinkedUser("Paola Zeni", mail(), "1");
        AppRun.request(System.getProperty("zenrelor.server") + "standin/FailNext", null, "endpoint=Authorize&count=5");
        app = launch();

        assertTrue(app.pumpUntil(() -> app.texts().contains("PROBLEMI DURANTE LA PROCEDURA DI AUTORIZZAZIONE. RIPROVARE TRA QUALCHE MINUTO..."), 40000));
        assertEquals("navigation_splash", app.destination());
    }

    /** Losing the network shows the banner and getting it back hides it. */
    @Test
    public void networkLossShowsTheBanner()
    {
        AppRun.signInAs("Rita Galli", mail());
        app = launch();
        assertTrue(app.reach("navigation_welcome", 30000));
        View banner = app.activity.findViewById(R.id.networkLostRelativeLayout);
        ConnectivityManager cm = app.activity.getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();

        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onLost(network);
        app.pump(200);
        assertEquals(View.VISIBLE, banner.getVisibility());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onAvailable(network);
        app.pump(200);
        assertEquals(View.GONE, banner.getVisibility());
    }

    // ---- helpers ------------------------------------------------------------------------------------

    private static SessionManager session()
    {
        return SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String mail()
    {
        return "signin." + UUID.randomUUID() + "@example.com";
    }

    /** A token shaped like the server's (a JWT with only exp), which the server did not issue. */
    private static String jwt(long exp)
    {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"exp\":" + exp + "}").getBytes(StandardCharsets.UTF_8)) + ".x";
    }

    /** AppRun.launch(), remembered so that the activity ends with the test. */
    private AppRun launch()
    {
        launched.add(AppRun.launch());
        return launched.get(launched.size() - 1);
    }

    /** The same with the intent a notification tap starts the activity with. */
    private AppRun launch(Intent intent) throws Exception
    {
        launched.add(AppRun.launch(intent));
        return launched.get(launched.size() - 1);
    }
}
