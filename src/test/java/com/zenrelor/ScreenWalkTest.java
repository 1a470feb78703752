package com.zenrelor;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screens within a few touches of the start, on a phone of 360 by 740 dp, followed by touch as a user would:
 *  each control is scrolled into view, must have a size, lie on the screen and take the touch itself. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest
{
    private AppRun app;

    @After
    public void stop()
    {
        if (app != null && !app.activity.isDestroyed()) app.controller.pause().stop().destroy();
        MainActivity.UserAuthorization = null;
    }

    @Test
    public void walkFromTheStartByTouch() throws Exception
    {
        // A new user: welcome, the plan's features, the payment summary with its sections.
        AppRun.signInAs("Nuovo Utente", "walk.new" + System.nanoTime() + "@example.com");
        app = AppRun.launch();
        assertTrue(app.reach("navigation_welcome", 60000));
        touch(R.id.gotoFeaturesButton);
        assertTrue(app.reach("navigation_features", 10000));
        assertTrue(app.pumpUntil(() -> app.activity.findViewById(R.id.featuresContinueButton).isEnabled(), 20000));
        touch(R.id.featuresContinueButton);
        assertTrue(app.reach("navigation_payment", 10000));
        touch(R.id.termsHeader);
        assertTrue(app.pumpUntil(() -> app.activity.findViewById(R.id.content_terms).isShown(), 5000));
        touch(R.id.paymentTermsCheck);
        touch(R.id.paymentBackLinearLayout);
        assertTrue(app.reach("navigation_features", 10000));
        stop();
        app.activity.getSharedPreferences("msal_standin", android.content.Context.MODE_PRIVATE).edit().clear().commit();   // signed out

        // A user with a linked account: every tab, then a cross's graph and back.
        AppRun.registerLinkedUser("Walk User", "walk.linked" + System.nanoTime() + "@example.com", "1,2,4,5,6,7,8");
        app = AppRun.launch();
        assertTrue(String.valueOf(app.destination()), app.reach("navigation_trade", 60000));
        for (String tab : new String[]{"cross", "macro", "strategy", "notification", "account", "trade", "cross"})
        {
            touch(app.activity.getResources().getIdentifier("navigation_" + tab, "id", "com.zenrelor"));
            assertTrue(tab, app.reach("navigation_" + tab, 10000));
        }
        assertTrue(app.pumpUntil(() -> app.crossRow("EURUSD") != null, 20000));
        touch(app.crossRow("EURUSD").findViewById(R.id.openGraphLinearLayout));
        assertTrue(app.pumpUntil(() -> app.activity.findViewById(R.id.tradeChart) != null && app.activity.findViewById(R.id.tradeChart).isShown(), 20000));
        app.pump(1000);
        View chart = app.activity.findViewById(R.id.tradeChart);
        assertTrue("the chart has room", chart.getWidth() > 0 && chart.getHeight() > 0);
        touch(R.id.closeGraphLinearLayout);
        assertTrue(app.pumpUntil(() -> app.activity.findViewById(R.id.tradeChart) == null || !app.activity.findViewById(R.id.tradeChart).isShown(), 10000));
    }

    private void touch(int id)
    {
        touch(app.activity.findViewById(id));
    }

    /** Scrolls the view into sight, checks that it has a size, lies on the screen and is what a touch at its middle
     *  reaches, then touches it there. */
    private void touch(View view)
    {
        String name = app.activity.getResources().getResourceEntryName(view.getId());
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        app.pump(300);
        View root = app.activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        boolean[] reached = {false};
        view.setOnTouchListener((v, event) -> { reached[0] = true; return false; });
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.setOnTouchListener(null);
        assertTrue(name + " is not reached by a touch", reached[0]);
        app.pump(300);
    }
}
