package com.zenrelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the tests and the start command: starts the backend stand-in once, points the app at it, starts
 *  MainActivity as a phone would, and runs the main looper while the app's requests go out for real. */
public final class AppRun
{
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private AppRun(ActivityController<MainActivity> controller)
    {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Starts the backend stand-in (once per JVM class loader) and sets the setting that points the app at it. */
    public static String startServer()
    {
        String url = "http://127.0.0.1:" + standin.Server.start(0) + "/";
        System.setProperty("zenrelor.server", url);
        return url;
    }

    public static AppRun launch()
    {
        startServer();
        standin.AndroidKeyStoreProvider.install();
        return new AppRun(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** Runs the main looper for about the given time, letting background threads work in real time. */
    public void pump(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
    }

    /** Runs the main looper until the condition holds; false when it still doesn't after the timeout. */
    public boolean pumpUntil(BooleanSupplier condition, long timeoutMillis)
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end) return false;
            pump(50);
        }
        return true;
    }

    public NavController nav()
    {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof NavHostFragment) return ((NavHostFragment) f).getNavController();
        throw new IllegalStateException("no NavHostFragment");
    }

    /** The current destination's label or id name, or null before the graph is set. */
    public String destination()
    {
        NavDestination d = nav().getCurrentDestination();
        return d == null ? null : activity.getResources().getResourceEntryName(d.getId());
    }

    public boolean reach(String destination, long timeoutMillis)
    {
        return pumpUntil(() -> destination.equals(destination()), timeoutMillis);
    }

    /** The texts of the visible TextViews (buttons included) on the screen. */
    public List<String> texts()
    {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts)
    {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
