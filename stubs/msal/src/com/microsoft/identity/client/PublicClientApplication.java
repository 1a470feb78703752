// Stand-in for MSAL (Microsoft sign-in cannot be reached here): written from the callers in this app; signs in one local account.
package com.microsoft.identity.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * The single-account application. There is no browser and no identity service: an interactive
 * sign-in signs in the local account at once (name and mail from the system properties msal.name
 * and msal.username). The signed-in account is kept in the SharedPreferences file "msal_standin"
 * until signOut. Every callback runs on the main looper.
 */
public class PublicClientApplication implements ISingleAccountPublicClientApplication {
    private static final String DEFAULT_AUTHORITY = "https://login.microsoftonline.com/common";

    private final SharedPreferences preferences;
    private final String authority;

    private PublicClientApplication(Context context, String authority) {
        preferences = context.getApplicationContext().getSharedPreferences("msal_standin", Context.MODE_PRIVATE);
        this.authority = authority;
    }

    /** Reads the JSON configuration (raw resource); it must say "account_mode": "SINGLE". */
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId, IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
            JSONObject config = new JSONObject(buffer.toString("UTF-8"));
            if (!"SINGLE".equals(config.optString("account_mode")))
                throw new IllegalArgumentException("account_mode must be SINGLE");
            JSONArray authorities = config.optJSONArray("authorities");
            String authority = authorities != null && authorities.length() > 0 ? authorities.getJSONObject(0).optString("authority_url", DEFAULT_AUTHORITY) : DEFAULT_AUTHORITY;
            PublicClientApplication application = new PublicClientApplication(context, authority);
            post(() -> listener.onCreated(application));
        } catch (Exception e) {
            post(() -> listener.onError(new MsalException(String.valueOf(e.getMessage()))));
        }
    }

    @Override
    public void getCurrentAccountAsync(CurrentAccountCallback callback) {
        IAccount account = currentAccount();
        post(() -> callback.onAccountLoaded(account));
    }

    @Override
    public void signOut(SignOutCallback callback) {
        preferences.edit().clear().apply();
        post(callback::onSignOut);
    }

    /** Signs in the local account (the prompt is not shown: there is nothing to ask). */
    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        if (parameters.activity == null) {
            post(() -> parameters.callback.onError(new MsalException("No activity to start the sign-in from")));
            return;
        }
        preferences.edit()
                .putString("name", System.getProperty("msal.name", "Demo User"))
                .putString("username", System.getProperty("msal.username", "demo.user@example.com"))
                .apply();
        IAccount account = currentAccount();
        post(() -> parameters.callback.onSuccess(() -> account));
    }

    /** Succeeds with a fresh id token only for the signed-in account. */
    @Override
    public void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters) {
        IAccount account = currentAccount();
        if (account == null || parameters.account == null || !account.getUsername().equals(parameters.account.getUsername()))
            post(() -> parameters.callback.onError(new MsalException("The account is not signed in")));
        else
            post(() -> parameters.callback.onSuccess(() -> account));
    }

    /** The signed-in account with an id token valid for one hour from now (system property msal.expiresIn, seconds), or null. */
    private IAccount currentAccount() {
        String name = preferences.getString("name", null);
        String username = preferences.getString("username", null);
        if (username == null) return null;
        String idToken;
        try {
            JSONObject payload = new JSONObject()
                    .put("name", name)
                    .put("preferred_username", username)
                    .put("oid", UUID.nameUUIDFromBytes(username.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString())
                    .put("exp", System.currentTimeMillis() / 1000 + Long.getLong("msal.expiresIn", 3600));
            idToken = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(payload.toString()) + "." + base64Url("standin");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new IAccount() {
            @Override
            public String getUsername() { return username; }

            @Override
            public String getAuthority() { return authority; }

            @Override
            public String getIdToken() { return idToken; }
        };
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
