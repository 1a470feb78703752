package com.zenrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.zenrelor.entities.UserAuthorization;
import com.zenrelor.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The app talks to the backend stand-in, never to the code's own hosts.
        AppRun.startServer();
        // setup() runs the activity through create, start and resume, so the nav host and its
        // graph exist before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the tasks queued on the main looper so the first destination is in place before the
        // tests read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        MainActivity.UserAuthorization = null;
    }

    private NavController navController() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main);
    }

    @Test
    public void startsAndShowsTheSplash() {
        assertEquals(R.id.navigation_splash, navController().getCurrentDestination().getId());
        assertEquals("v1.0.0-beta", ((TextView) activity.findViewById(R.id.splashVersionTextView)).getText().toString());
        assertEquals(System.getProperty("zenrelor.server") + "ApplicationServer/", HttpUtils.BaseUrl);
    }

    @Test
    public void unauthorizedResponseEndsTheSessionOnce() {
        HttpUtils.AccessToken = "token";
        int[] splashNavigations = {0};
        navController().addOnDestinationChangedListener((c, destination, arguments) -> {
            if (destination.getId() == R.id.navigation_splash) splashNavigations[0]++;
        });
        // NavController calls a newly added listener at once with the current destination, which
        // here is the splash, so the counter is reset to count only navigations caused by the
        // calls below.
        splashNavigations[0] = 0;

        assertTrue(MainActivity.CheckUnauthorizedResponse(401));
        // The second 401 still reports true, but the single navigation counted after idling shows
        // that the session ends only once.
        assertTrue(MainActivity.CheckUnauthorizedResponse(401));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, splashNavigations[0]);
        assertNull(HttpUtils.AccessToken);
        // A status other than 401, such as 500, is not treated as unauthorized.
        assertFalse(MainActivity.CheckUnauthorizedResponse(500));
    }

    @Test
    public void retryChainStopsWhenItsCountRunsOutAndShowsTheMessage() {
        // Null counts and a count one below the threshold both let the chain go on and show no
        // toast.
        assertTrue(MainActivity.CheckRetryNumberAndManageMessages(null, null));
        assertTrue(MainActivity.CheckRetryNumberAndManageMessages(1, MainActivity.ErrorRetryCountToShowErrorMessage - 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // At the threshold, the error toast and the network-lost layout are expected once the
        // looper has idled.
        assertTrue(MainActivity.CheckRetryNumberAndManageMessages(HttpUtils.RetryCount, MainActivity.ErrorRetryCountToShowErrorMessage));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ERRORI DURANTE L'ESECUZIONE", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.networkLostRelativeLayout).getVisibility());

        // With counts of zero and zero, the chain must stop.
        assertFalse(MainActivity.CheckRetryNumberAndManageMessages(0, 0));
    }

    @Test
    public void isAuthorizedReadsTheFeatureCodes() {
        MainActivity.UserAuthorization = new UserAuthorization();
        MainActivity.UserAuthorization.AuthorizeUser(1, "Demo User", "demo.user@example.com", "Europe/Rome", null, false, 1, 1,
                true, true, true, Arrays.asList(20, 50), true, true, true, 2, new ArrayList<>(), 60, 15, new ArrayList<>(), Arrays.asList("ALERT", "STATISTICS"));

        // Authorization follows the last argument's feature codes: "ALERT" is in the list and
        // "PATTERN" is not.
        assertTrue(MainActivity.IsAuthorized("ALERT"));
        assertFalse(MainActivity.IsAuthorized("PATTERN"));
    }

    @Test
    public void backCallbackRunsUntilUnregistered() {
        int[] calls = {0};
        activity.RegisterCallbackForBackPressed(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                calls[0]++;
            }
        });
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, calls[0]);

        activity.UnregisterCallbackForBackPressed();
        // After unregistering, a back press must no longer reach the callback, so the count stays
        // at one.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, calls[0]);
    }
}
