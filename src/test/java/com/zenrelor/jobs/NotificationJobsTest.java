/*
 * Tests the Notifiche settings screen from the app's start: each test registers a linked user with
 * a feature list, launches the app, goes to the notification tab and waits on the
 * NotificationFragment's view model until the user's settings have loaded. Switch states are
 * checked on screen, against MainActivity's registered-type list and against what the server
 * returns through GetUserNotifications, then again after leaving the tab and coming back. A sound
 * pick goes through the ringtone picker intent, whose result is fed back with Robolectric's
 * ShadowActivity and then read from shared preferences and from the type's notification channel.
 * One teardown method runs before and after each test, so the static app and the stored session
 * are gone on both sides of it.
 */
package com.zenrelor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zenrelor.AppRun;
import com.zenrelor.MainActivity;
import com.zenrelor.R;
import com.zenrelor.entities.Notifications;
import com.zenrelor.ui.notification.NotificationFragment;
import com.zenrelor.ui.notification.NotificationViewModel;
import com.zenrelor.utils.HttpUtils;
import com.zenrelor.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** The Notification settings screen. Which types are on is the user's, kept by the backend
 *  stand-in; each type's sound is kept on the phone and given to its notification channel. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest
{
    /**
     * Static so the helpers, which take no app argument, all use the app the current test
     * launched.
     */
    private static AppRun app;

    @Before
    @After
    public void closeTheApp()
    {
        // A closed app leaves no screen behind that reacts to the next test's start, and no stored session.
        if (app != null) app.controller.pause().stop().destroy();
        app = null;
        // The key store provider is installed before the session clear, in the same order the
        // other test classes use.
        standin.AndroidKeyStoreProvider.install();
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void theNotificationTypesAndWhichAreOnAreShown() throws Exception
    {
        // Feature list "1,5,7" makes the types asserted below appear on the screen.
        openNotifications("notifications.types@example.com", "1,5,7");
        List<String> texts = app.texts();
        // texts() gathers the screen's texts; only these four labels are checked, not the full set
        // of types.
        assertTrue(texts.containsAll(Arrays.asList("Apertura posizione", "Profitto minimo raggiunto", "Bande di Bollinger", "Toccato POC")));
        // A new user has the stand-in's default types on (Open, Close, PartialClose, MinProfitReached).
        assertTrue(checked(R.id.OpenOperationNotificationSwitch));
        assertTrue(checked(R.id.MinProfitReachedNotificationSwitch));
        assertFalse(checked(R.id.BollingerNotificationSwitch));
        // userNotification returns the server's entry for the type, as the type name, a colon and
        // its state.
        assertEquals("Open:ENABLED", userNotification("Open"));
    }

    @Test
    public void aNotificationTypeIsTurnedOnOrOff() throws Exception
    {
        // "1,7" is enough for both the Open and Bollinger switches.
        openNotifications("notifications.switch@example.com", "1,7");
        // Each flip waits for the server's reply, so the server checks below see both changes.
        flip(R.id.OpenOperationNotificationSwitch);
        flip(R.id.BollingerNotificationSwitch);
        assertEquals("Open:NOT ENABLED", userNotification("Open"));
        assertEquals("Bollinger:ENABLED", userNotification("Bollinger"));
        // The app's static list of registered types must follow the switches as well as the
        // server.
        List<Notifications.NotificationType> registered = MainActivity.Route66Notifications.RegisteredNotificationTypes.getValue();
        assertTrue(registered.contains(Notifications.NotificationType.Bollinger));
        assertFalse(registered.contains(Notifications.NotificationType.Open));
        // reload leaves the tab and returns, so the switches below come from a fresh load.
        reload();
        assertFalse(checked(R.id.OpenOperationNotificationSwitch));
        assertTrue(checked(R.id.BollingerNotificationSwitch));
    }

    @Test
    public void eachTypesSoundIsPicked() throws Exception
    {
        // "1,7" shows the Open row with its sound icon.
        openNotifications("notifications.sound@example.com", "1,7");
        ShadowActivity activity = shadowOf(app.activity);
        app.activity.findViewById(R.id.OpenOperationNotificationSoundImageView).performClick();
        app.pump(300);
        // Pops the oldest activity started for a result, here the ringtone picker opened by the
        // tap.
        ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // With no sound saved yet, the picker opens on the default notification sound.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // Any content URI serves as the picked sound; only its round trip through preferences and
        // channel is checked.
        Uri sound = Uri.parse("content://media/internal/audio/media/42");
        // receiveResult delivers RESULT_OK and the picked URI to the activity for the request that
        // picker intent was started with.
        activity.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        app.pump(300);
        // The preference file keeps one entry per type, keyed by the type name, "Open" here.
        assertEquals(sound.toString(), app.activity.getSharedPreferences("route66_notification_prefs", Context.MODE_PRIVATE).getString("Open", null));
        // The channel's id is a fixed prefix plus the type name, and it must carry the picked
        // sound.
        NotificationChannel channel = app.activity.getSystemService(NotificationManager.class).getNotificationChannel("route66_notificationchannel_Open");
        assertNotNull(channel);
        assertEquals(sound, channel.getSound());
        // The picker opens on the sound chosen before.
        app.activity.findViewById(R.id.OpenOperationNotificationSoundImageView).performClick();
        app.pump(300);
        // The second opening pops the next started activity, which must start on the sound saved
        // above.
        assertEquals(sound, activity.getNextStartedActivityForResult().intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }

    // rule: the types, and the sounds of the notifications, of a feature the plan lacks are not offered
    @Test
    public void typesOfFeaturesNotInThePlanAreHidden() throws Exception
    {
        // Feature list "1" alone leaves the Open row and hides every other row checked below.
        openNotifications("notifications.access.only@example.com", "1");
        // isShown is true only when the view and all its ancestors are visible, so a hidden parent
        // also counts as hidden.
        assertTrue(app.activity.findViewById(R.id.OpenOperationNotificationLinearLayout).isShown());
        assertFalse(app.activity.findViewById(R.id.MinProfitReachedNotificationLinearLayout).isShown());
        assertFalse(app.activity.findViewById(R.id.BollingerNotificationLinearLayout).isShown());
        assertFalse(app.activity.findViewById(R.id.TestaSpalleConLimiteNotificationLinearLayout).isShown());
        assertFalse(app.activity.findViewById(R.id.MacroNotificationLinearLayout).isShown());
        assertFalse(app.activity.findViewById(R.id.PatternNotificationLinearLayout).isShown());
        assertFalse(app.activity.findViewById(R.id.AutomatedSignalNotificationLinearLayout).isShown());
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    private static void openNotifications(String mail, String features) throws Exception
    {
        // Each test passes its own mail, so users do not share settings on the server.
        AppRun.registerLinkedUser("Notification Tester", mail, features);
        app = AppRun.launch();
        // Up to 60 s for the start and sign-in before the tab is changed.
        assertTrue(app.reach("navigation_trade", 60000));
        showNotifications();
    }

    /** Taps the Notifiche tab and waits until the user's types have arrived. */
    private static void showNotifications()
    {
        // The tab is changed by tapping the bottom navigation, as a user would.
        app.activity.findViewById(R.id.navigation_notification).performClick();
        assertTrue(app.reach("navigation_notification", 10000));
        assertTrue(app.pumpUntil(() -> {
            // The nav host's primary navigation fragment is the screen shown now; anything else,
            // or a fragment without a view yet, keeps the wait going.
            Fragment host = app.activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
            Fragment f = host.getChildFragmentManager().getPrimaryNavigationFragment();
            if (!(f instanceof NotificationFragment) || f.getView() == null) return false;
            // The view model is obtained with the fragment as owner, the way the screen's own live
            // data is reached.
            NotificationViewModel vm = new ViewModelProvider(f).get(NotificationViewModel.class);
            // Both live data have had a value set once isInitialized is true, even a null value;
            // these two are taken as the settings having arrived.
            return vm.IsOpenNotified.isInitialized() && vm.IsToccatoPocNotified.isInitialized();
        }, 15000));
        // A further second lets the other switches bind their values.
        app.pump(1000);
    }

    private static void reload()
    {
        // Going to the trade tab and back forces the notification screen to load again.
        app.activity.findViewById(R.id.navigation_trade).performClick();
        assertTrue(app.reach("navigation_trade", 10000));
        app.pump(500);
        showNotifications();
    }

    /** Taps a switch and waits until the reply re-enables it. */
    private static void flip(int id)
    {
        CompoundButton b = app.activity.findViewById(id);
        // The state before the tap is kept so the wait can require it to have changed.
        boolean before = b.isChecked();
        b.performClick();
        // Waits for the switch to be enabled again and changed, taken as the server's reply having
        // come back; fails after 10 s.
        assertTrue(app.pumpUntil(() -> b.isEnabled() && b.isChecked() != before, 10000));
        app.pump(300);
    }

    private static boolean checked(int id)
    {
        // Reads the switch as shown, which may differ from the server until a flip's reply has
        // come in.
        return ((CompoundButton) app.activity.findViewById(id)).isChecked();
    }

    /** The user's setting for a type as the stand-in holds it, asked with the app's own token. */
    private static String userNotification(String type) throws Exception
    {
        // Calls GetUserNotifications with the app's access token and the signed-in user's id,
        // splits the reply on commas and keeps the first entry that starts with the type and a
        // colon, so "Open" cannot match a longer type name.
        for (String r : AppRun.request(System.getProperty("zenrelor.server") + "ApplicationServer/GetUserNotifications", HttpUtils.AccessToken,
                "userId=" + MainActivity.UserAuthorization.UserId).split(","))
            if (r.startsWith(type + ":")) return r;
        // An empty string when the type is absent, so the caller's assertEquals fails showing the
        // empty value.
        return "";
    }
}
