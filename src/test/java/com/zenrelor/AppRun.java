package com.zenrelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrelor.utils.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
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

    /** Starts the backend stand-in (once per JVM class loader) and sets the setting that points the app at it; installs
     *  the phone's keystore stand-in before anything can create the SessionManager. */
    public static String startServer()
    {
        standin.AndroidKeyStoreProvider.install();
        String url = "http://127.0.0.1:" + standin.Server.start(0) + "/";
        System.setProperty("zenrelor.server", url);
        return url;
    }

    /** Signs in as this user from now on (the MSAL stand-in's local account); the session that an earlier test stored
     *  in the JVM-wide SessionManager goes. */
    public static void signInAs(String name, String mail)
    {
        standin.AndroidKeyStoreProvider.install();
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        System.setProperty("msal.name", name);
        System.setProperty("msal.username", mail);
    }

    /** registerUser, then the data file's trading account linked to the user as its Expert Advisor would. */
    public static int registerLinkedUser(String name, String mail, String featureIds) throws Exception
    {
        int userId = registerUser(name, mail, featureIds);
        request(startServer() + "standin/LinkTradingAccount", null, "userId=" + userId);
        return userId;
    }

    /** What a paying user's first visit does, as the same requests the Features and Payment screens send, with the
     *  card saved as Stripe's webhook would: a registered user whose plan has the given feature ids (data.json), with
     *  no trading account linked yet, signed in from now on. Returns the user id. */
    public static int registerUser(String name, String mail, String featureIds) throws Exception
    {
        String server = startServer();
        signInAs(name, mail);
        String oid = UUID.nameUUIDFromBytes(mail.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString();
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(new JSONObject().put("name", name).put("preferred_username", mail).put("oid", oid)
                .put("exp", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8)) + ".test";
        String token = new JSONObject(request(server + "api/AuthenticateTokenExchangeApp", null,
                new JSONObject().put("external_token", idToken).toString())).getString("configuration_token");
        String cfg = server + "ConfigurationServer/";
        String plan = "period=M&packageId=&codPackage=&licenseCount=1&price=10&anticipatedFeatures=&features=" + URLEncoder.encode(featureIds, "UTF-8");
        request(cfg + "SetUserBillingInfo", token, "name=" + URLEncoder.encode(name, "UTF-8") + "&surname=Test&fiscalCode=" + oid
                + "&address=Via+Roma+1&cap=00100&city=Roma&region=RM&phone=0600000000&mail=" + URLEncoder.encode(mail, "UTF-8"));
        int userId = Integer.parseInt(request(cfg + "RegisterUser", token, plan).split("\\|")[1]);
        String secret = new JSONObject(request(cfg + "StripeSetupIntent", token, "userId=" + userId + "&isEdit=0")).getString("clientSecret");
        standin.StripeWebhook.saveCard(secret);
        request(cfg + "RegisterUserPayments", token, "userId=" + userId + "&" + plan);
        return userId;
    }

    /** The Web PubSub groups the app joins for an account (suffix _broker_number) at a trading and a pattern timeframe,
     *  as the stand-in's broker lists them. */
    public static String liveGroups(String account, String timeframe, String patternTimeframe)
    {
        return String.join(",", new TreeSet<>(Arrays.asList("OperationSummaryGroup" + account, "OperationTickGroup" + account, "AutomatedSignalGroup" + account,
                "UpdateCrossSummaryCompletedGroup" + account, "RatesResponseGroup" + account, "SymbolsTicksResponseGroup" + account,
                "OperationRequestResultGroup" + account, "Route66ResistenceSupportGroup_" + timeframe, "Route66AlertGroup_" + timeframe,
                "Route66PocInfoGroup_" + timeframe, "Route66SymbolInfosGroup_" + timeframe, "Route66PatternGroup_" + patternTimeframe)));
    }

    /** A POST to the stand-in; a JSON body is sent as JSON, anything else as a form. */
    public static String request(String url, String bearer, String body) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        if (c.getResponseCode() != 200) throw new IllegalStateException(url + " answered " + c.getResponseCode());
        try (InputStream in = c.getInputStream())
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            return buffer.toString("UTF-8");
        }
    }

    public static AppRun launch()
    {
        return launch(null);
    }

    /** Starts MainActivity with this intent (null: the launcher's). */
    public static AppRun launch(Intent intent)
    {
        startServer();
        // A value that an earlier app posted is lost with its test's main looper, and the shared LiveData would then
        // never deliver a later post: each app starts with a new one, as a new process would.
        MainActivity.ConnectionAlive = new MutableLiveData<>();
        return new AppRun(Robolectric.buildActivity(MainActivity.class, intent).setup());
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

    /** The Cross screen's shown row of a symbol, or null. */
    public View crossRow(String symbol)
    {
        ListView list = activity.findViewById(R.id.crossList);
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++)
        {
            TextView s = list.getChildAt(i).findViewById(R.id.crossSymbolTextView);
            if (s != null && symbol.equals(s.getText().toString())) return list.getChildAt(i);
        }
        return null;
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
