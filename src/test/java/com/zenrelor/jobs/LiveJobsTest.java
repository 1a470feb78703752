package com.zenrelor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zenrelor.AppRun;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.Operation;
import com.zenrelor.entities.Route66FirebaseMessagingService;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/** Push notifications, the Web PubSub live channel, the toolbar notification panel,
 *  retries / 401 / network state on the main screens, logging, the periodic refresh. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest
{
    private AppRun app;
    private String ticket;

    @After
    public void tidyUp() throws Exception
    {
        // The app leaves the foreground and closes, which stops its live connection; the stand-in and its one trading
        // account outlive this test: leave them as they were.
        if (app != null) app.controller.pause().stop().destroy();
        System.clearProperty("msal.expiresIn");
        standin("FailNext", "endpoint=GetAdminMessages&count=0");
        if (ticket != null) standin("CloseOperation", "ticket=" + ticket);
    }

    // ---- 98 push notifications -----------------------------------------------------------------------

    /** The app asks for the notification permission at start; allowed, a trade, an alert and a macro push
     *  each show on the channel of their tag, with the sound the user picked for it (else the default one). */
    @Test
    public void pushNotificationsShowOnTheirChannelWithTheirSound() throws Exception
    {
        enterTradeScreen("1");
        assertTrue(Arrays.asList(shadowOf(app.activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS));
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Uri openSound = Uri.parse("content://media/internal/audio/media/7");
        soundPrefs().edit().putString("Open", openSound.toString()).commit();

        Route66FirebaseMessagingService service = Robolectric.setupService(Route66FirebaseMessagingService.class);
        service.onMessageReceived(push(UUID.randomUUID().toString(), 0, "Open", "Apertura posizione", "EURUSD BUY 0.1"));
        service.onMessageReceived(push(UUID.randomUUID().toString(), 0, "Engulfing", "Engulfing", "GBPUSD 15min"));
        service.onMessageReceived(push(UUID.randomUUID().toString(), 0, "Macro", "Macro", "Non Farm Payrolls tra 15 minuti"));

        NotificationManager manager = notificationManager();
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(3, shown.size());
        Map<String, String> titleByChannel = new HashMap<>();
        for (Notification n : shown) titleByChannel.put(n.getChannelId(), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Apertura posizione", titleByChannel.get("route66_notificationchannel_Open"));
        assertEquals("Engulfing", titleByChannel.get("route66_notificationchannel_Engulfing"));
        assertEquals("Macro", titleByChannel.get("route66_notificationchannel_Macro"));
        assertEquals(openSound, manager.getNotificationChannel("route66_notificationchannel_Open").getSound());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, manager.getNotificationChannel("route66_notificationchannel_Macro").getSound());
    }

    /** A push older than 5 minutes, a repeated id or one without the permission shows nothing. */
    @Test
    public void stalePushRepeatedPushOrPushWithoutPermissionShowNothing()
    {
        Route66FirebaseMessagingService service = Robolectric.setupService(Route66FirebaseMessagingService.class);
        NotificationManager manager = notificationManager();

        service.onMessageReceived(push(UUID.randomUUID().toString(), 0, "Close", "Chiusura posizione", "EURUSD"));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(push(UUID.randomUUID().toString(), -6, "Close", "Chiusura posizione", "EURUSD"));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        String id = UUID.randomUUID().toString();
        service.onMessageReceived(push(id, 0, "Close", "Chiusura posizione", "EURUSD"));
        service.onMessageReceived(push(id, 0, "Close", "Chiusura posizione", "EURUSD"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

    }

    // ---- 99 the Web PubSub live channel --------------------------------------------------------------

    /** The live connection joins the groups of the selected account and its timeframes, a position opened at
     *  the terminal reaches the Trade screen through it, a new timeframe picked on the Strategy screen joins its groups,
     *  and a connection the broker drops is started again with the same groups. */
    @Test
    public void liveChannelJoinsTheAccountGroupsFeedsTheScreensAndFollowsTheTimeframe() throws Exception
    {
        enterTradeScreen("1");
        String token = MainActivity.webPubSubAccessToken;
        assertEquals(AppRun.liveGroups("_DemoBroker_1001", "15", "60"), standin("PubSubGroups", "accessToken=" + token));

        ticket = standin("OpenOperation", "symbol=EURUSD&positionType=BUY");
        assertTrue(app.pumpUntil(() -> openTickets().contains(ticket), 10000));

        try
        {
            openTab(R.id.navigation_strategy);
            assertTrue(app.reach("navigation_strategy", 10000));
            Spinner timeframes = app.activity.findViewById(R.id.TradingTimeframeSpinner);
            assertTrue(app.pumpUntil(() -> timeframes.getAdapter() != null && timeframes.isEnabled(), 15000));
            ShadowLog.clear();
            timeframes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            timeframes.setSelection(indexOf(timeframes, "5min"));
            app.pump(300);
            assertFalse(logs(Log.VERBOSE, "\"tradingTimeframe\": \"5\"").isEmpty()); // the user's change is audited
            assertTrue(app.pumpUntil(() -> Arrays.asList(standinQuietly("PubSubGroups", "accessToken=" + token).split(",")).containsAll(
                    Arrays.asList(AppRun.liveGroups("_DemoBroker_1001", "5", "60").split(","))), 15000));

            String connection = app.activity.webPubSubMessageMgr.pubSubClient.getConnectionId();
            standin("DropPubSub", "accessToken=" + token);
            assertTrue(app.pumpUntil(() -> app.activity.webPubSubMessageMgr.IsConnected(true)
                    && !connection.equals(app.activity.webPubSubMessageMgr.pubSubClient.getConnectionId()), 15000));
            assertEquals(AppRun.liveGroups("_DemoBroker_1001", "5", "60"), standin("PubSubGroups", "accessToken=" + token));
        }
        finally
        {
            AppRun.request(HttpUtils.BaseUrl + "SetTradingTimeframeByAccountNumber", HttpUtils.AccessToken, "brokerName=DemoBroker&accountNumber=1001&tradingTimeframe=15");
        }
    }

    // ---- 100 the toolbar notification panel ----------------------------------------------------------

    /** The toolbar counts the recent automated signals (and alerts, patterns) of the account; its icon opens
     *  the panel, and a signal in it opens the Cross screen with that symbol's graph, closing the panel. */
    @Test
    public void toolbarPanelCountsTheRecentSignalsAndOpensTheGraphOfOne() throws Exception
    {
        ticket = standin("OpenOperation", "symbol=GBPUSD&positionType=SELL&signal=CROSSEMA");
        enterTradeScreen("1,4,7,8");
        TextView signalCount = app.activity.findViewById(R.id.notificationAutomatedSignalNumberTextView);
        ListView signals = app.activity.findViewById(R.id.toolbarNotificationAutomatedSignalListView);
        assertTrue(app.pumpUntil(() -> signals.getAdapter().getCount() > 0, 15000));
        assertEquals(String.valueOf(signals.getAdapter().getCount()), signalCount.getText().toString());
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.notificationAutomatedSignalNumberLayout).getVisibility());
        for (int[] ids : new int[][]{{R.id.toolbarNotificationAlertListView, R.id.notificationAlertNumberTextView, R.id.toolbarNotificationNoAlertTextView},
                {R.id.toolbarNotificationPatternListView, R.id.notificationPatternNumberTextView, R.id.toolbarNotificationNoPatternTextView}})
        {
            int count = app.activity.<ListView>findViewById(ids[0]).getAdapter().getCount();
            assertEquals(String.valueOf(count), app.activity.<TextView>findViewById(ids[1]).getText().toString());
            assertEquals(count == 0 ? View.VISIBLE : View.GONE, app.activity.findViewById(ids[2]).getVisibility());
        }

        View panel = app.activity.findViewById(R.id.toolbarNotificationPanel);
        app.activity.findViewById(R.id.notificationAutomatedSignalImageView).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        int row = 0;
        while (!"GBPUSD".equals(((com.zenrelor.entities.ToolbarNotificationAutomatedSignal) signals.getAdapter().getItem(row)).Symbol)) row++;
        signals.performItemClick(null, row, row);

        assertTrue(app.reach("navigation_cross", 10000));
        assertTrue(app.pumpUntil(() -> panel.getVisibility() == View.GONE && !app.activity.OpenGraphForSymbolToBeManaged, 30000));
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.tradeGraphTrendLayout).getVisibility());
        assertTrue(app.texts().toString(), app.texts().stream().anyMatch(t -> t.contains("GBPUSD")));
    }

    // ---- 102 retries, 401, network state; 103 logging -------------------------------------------------

    /** The device authorization's invalid reply, and on the Account screen two invalid replies, are
     *  retried, logged once a request, and the next reply is used (the messages shown), logged as executed after retry;
     *  the error banner stays hidden. */
    @Test
    public void invalidRepliesOnAMainScreenAreRetriedLoggedAndThenShown() throws Exception
    {
        standin("FailNext", "endpoint=Authorize&count=1");
        enterTradeScreen("1");
        assertEquals(1, logs(Log.INFO, "RETRY DUE TO: NOT VALID RESPONSE").stream().filter(l -> l.tag.startsWith(MainActivity.class.getName())).count());
        assertEquals(1, logs(Log.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY: Authorize").size());
        standin("FailNext", "endpoint=GetAdminMessages&count=2");
        ShadowLog.clear();
        openTab(R.id.navigation_account);

        assertTrue(app.pumpUntil(() -> "1".contentEquals(app.activity.<TextView>findViewById(R.id.MessagesCountTextView).getText()), 20000));
        assertEquals(View.GONE, app.activity.findViewById(R.id.networkLostRelativeLayout).getVisibility());
        // Each retried request logs its first invalid reply only, and its success after retry (a second request of the
        // screen may be retried meanwhile).
        assertTrue(app.pumpUntil(() -> logs(Log.INFO, "RETRY DUE TO: NOT VALID RESPONSE").size() >= 1
                && logs(Log.INFO, "RETRY DUE TO: NOT VALID RESPONSE").size() == logs(Log.INFO, "EXECUTED SUCCESSFULLY AFTER RETRY").size(), 10000));
    }

    /** Replies that stay invalid show the error message at the third and leave the error banner shown when
     *  the retries run out. */
    @Test
    public void repliesInvalidUpToTheRetryLimitShowTheErrorAndTheBanner() throws Exception
    {
        enterTradeScreen("1");
        standin("FailNext", "endpoint=GetAdminMessages&count=20");
        openTab(R.id.navigation_account);
        View banner = app.activity.findViewById(R.id.networkLostRelativeLayout);

        assertTrue(app.pumpUntil(() -> banner.getVisibility() == View.VISIBLE, 15000));
        assertEquals("ERRORI DURANTE L'ESECUZIONE", ShadowToast.getTextOfLatestToast());
        app.pump(8000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(app.texts().contains("Benvenuto nel servizio"));
    }

    /** When the server stops accepting the session on a main screen, the app returns to sign-in once (a
     *  401 of the old session arriving late does not restart it, nor does a return from the background show the
     *  connecting banner there) and the user comes back in with a new session. */
    @Test
    public void sessionRejectedOnAMainScreenSignsInAgain() throws Exception
    {
        String mail = enterTradeScreen("1");
        String oldToken = HttpUtils.AccessToken;
        int[] splashes = {0};
        app.nav().addOnDestinationChangedListener((controller, destination, arguments) -> { if (destination.getId() == R.id.navigation_splash) splashes[0]++; });
        System.setProperty("msal.expiresIn", "-60");  // the new sign-in is held back until the late 401 has come
        standin("ExpireSession", "mail=" + mail);
        openTab(R.id.navigation_account);

        assertTrue(app.pumpUntil(() -> HttpUtils.AccessToken == null || !oldToken.equals(HttpUtils.AccessToken), 20000));
        assertTrue(app.reach("navigation_splash", 5000));
        app.pump(500);
        MainActivity.CheckUnauthorizedResponse(401);
        app.pump(500);
        app.controller.pause().stop();
        app.controller.restart().resume();
        app.pump(500);
        assertEquals(View.GONE, app.activity.findViewById(R.id.connectionInProgressRelativeLayout).getVisibility());
        System.clearProperty("msal.expiresIn");
        assertTrue(app.reach("navigation_trade", 60000));
        assertEquals(1, splashes[0]);
        assertNotNull(HttpUtils.AccessToken);
        assertNotEquals(oldToken, HttpUtils.AccessToken);
        assertEquals(mail, MainActivity.UserAuthorization.UserMail);
    }

    // ---- 104 periodic refresh ------------------------------------------------------------------------

    /** In the background the live connection and the Trade screen's refresh stop (connecting banner);
     *  back in the foreground both start again and a position opened meanwhile shows. So do the Cross screen's
     *  refreshes: back from the background, a position opened then shows on its row. Turning the phone keeps both. */
    @Test
    public void tradeAndCrossRefreshStopInTheBackgroundAndStartAgainOnReturn() throws Exception
    {
        enterTradeScreen("1");
        View connecting = app.activity.findViewById(R.id.connectionInProgressRelativeLayout);
        assertEquals(View.GONE, connecting.getVisibility());

        app.controller.pause().stop();
        app.pump(1500);
        ticket = standin("OpenOperation", "symbol=USDJPY&positionType=BUY");
        app.pump(3000);
        assertFalse(openTickets().contains(ticket));
        assertFalse(MainActivity.ConnectionAlive.getValue());
        assertEquals("", standin("PubSubGroups", "accessToken=" + MainActivity.webPubSubAccessToken));

        app.controller.restart().resume();
        assertTrue(app.pumpUntil(() -> openTickets().contains(ticket), 15000));
        assertEquals(View.GONE, connecting.getVisibility());

        standin("CloseOperation", "ticket=" + ticket);
        openTab(R.id.navigation_cross);
        assertTrue(app.reach("navigation_cross", 10000));
        assertTrue(app.pumpUntil(() -> !crossOpenPositions("EURUSD").isEmpty(), 20000));
        app.pump(2000);
        app.controller.pause().stop();
        app.pump(1500);
        app.controller.restart().resume();
        app.pump(1500);
        String shown = crossOpenPositions("EURUSD");
        ticket = standin("OpenOperation", "symbol=EURUSD&positionType=BUY");
        assertTrue(shown, app.pumpUntil(() -> !shown.equals(crossOpenPositions("EURUSD")), 15000));

        // Turned sideways, the app keeps its screen, its tabs and its live connection.
        Configuration sideways = new Configuration(app.activity.getResources().getConfiguration());
        sideways.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.controller.configurationChange(sideways);
        app.pump(1500);
        assertEquals(View.VISIBLE, app.controller.get().findViewById(R.id.nav_view).getVisibility());
        assertTrue(MainActivity.ConnectionAlive.getValue());
    }

    // ---- helpers -------------------------------------------------------------------------------------

    /** A registered, paying user with these feature ids and the stand-in's account, on the Trade screen. */
    private String enterTradeScreen(String featureIds) throws Exception
    {
        String mail = "live." + UUID.randomUUID() + "@example.com";
        AppRun.registerLinkedUser("Live Tester", mail, featureIds);
        standin.AndroidKeyStoreProvider.install();  // before the session store is first made, as AppRun.launch() does
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clear();  // no session stored by an earlier test
        app = AppRun.launch();
        assertTrue(app.reach("navigation_trade", 60000));
        return mail;
    }

    private void openTab(int destination)
    {
        app.activity.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.nav_view).setSelectedItemId(destination);
        app.pump(300);
    }

    private List<String> openTickets()
    {
        List<String> tickets = new ArrayList<>();
        ListView list = app.activity.findViewById(R.id.operationsList);
        if (list == null || list.getAdapter() == null) return tickets;
        for (int i = 0; i < list.getAdapter().getCount(); i++) tickets.add(((Operation) list.getAdapter().getItem(i)).Ticket);
        return tickets;
    }

    /** What the Cross screen's row of the symbol shows of its open positions ("" while the row is not shown). */
    private String crossOpenPositions(String symbol)
    {
        View row = app.crossRow(symbol);
        return row == null ? "" : row.<TextView>findViewById(R.id.crossOpenPosition).getText().toString();
    }

    private static String standin(String name, String body) throws Exception
    {
        return AppRun.request(AppRun.startServer() + "standin/" + name, null, body);
    }

    private static String standinQuietly(String name, String body)
    {
        try { return standin(name, body); } catch (Exception e) { return ""; }
    }

    private static int indexOf(Spinner spinner, String item)
    {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) if (item.equals(spinner.getAdapter().getItem(i).toString())) return i;
        throw new AssertionError(item + " not offered");
    }

    /** A data message as the messaging service hands it over, dated minutesFromNow from now (UTC). */
    private static RemoteMessage push(String id, int minutesFromNow, String tag, String title, String body)
    {
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> data = new HashMap<>();
        data.put("notificationId", id);
        data.put("dateTimeUtc", utc.format(new Date(System.currentTimeMillis() + minutesFromNow * 60000L)));
        data.put("tag", tag);
        data.put("title", title);
        data.put("body", body);
        return new RemoteMessage.Builder("route66@fcm.googleapis.com").setData(data).build();
    }

    private static NotificationManager notificationManager()
    {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** Where the Notification screen keeps the sound picked for each notification type. */
    private static android.content.SharedPreferences soundPrefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("route66_notification_prefs", Context.MODE_PRIVATE);
    }

    private static List<ShadowLog.LogItem> logs(int level, String text)
    {
        List<ShadowLog.LogItem> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.type == level && item.msg.contains(text)) found.add(item);
        return found;
    }
}
