/*
 * Sends form-encoded POST requests with a bearer Authorization header through one shared
 * AsyncHttpClient, which the static block sets to 15-second timeouts with no automatic retries.
 * Each method joins one of three base URLs with a relative endpoint name and reads the token from
 * a static field at call time, so the token must be set before the call; a null token is sent as
 * the text "Bearer null". Only post can drop a request, and it does so without calling the
 * response handler.
 */
package com.zenrelor.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenrelor.MainActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

public class HttpUtils
{
    /**
     * Creates the background HandlerThread "RetryThread" lazily and exposes a Handler bound to its
     * looper, so posted work runs off the main thread.
     */
    public static class RetryThreadHandler
    {
        private static HandlerThread handlerThread;
        private static Handler handler;

        public static Handler getHandler()
        {
            // This covers both first use and a thread that has quit; the handler is replaced so
            // later posts reach the new looper.
            if (handlerThread == null || !handlerThread.isAlive())
            {
                handlerThread = new HandlerThread("RetryThread");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
            return handler;
        }
    }

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static String BaseUrl = "https://api-gateway.example/ApplicationServer/";
    public static String AuthorizationUrl = "https://api-gateway.example/AuthorizationServer/";
    public static String ConfigurationUrl = "https://api-gateway.example/ConfigurationServer/";
    public static String AccessToken = null;
    public static int RetryCount = 5;

    public static String ConfigurationToken = null;

    static
    {
        // Zero retries means a failed request reaches the handler's failure callback once.
        client.setMaxRetriesAndTimeout(0, 0);
        client.setTimeout(15000); //15 seconds
        client.setResponseTimeout(15000); //15 seconds
        client.setConnectTimeout(15000); //15 seconds
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, int retries)
    {
        //Utilizza solo se c'è connessione
        if (MainActivity.ConnectivityStatus.isInitialized())
        {
            // An uninitialized status lets the request through; only a known offline state drops
            // it.
            if (!MainActivity.ConnectivityStatus.getValue())
            {
                return;
            }
        }

        // While the app is in the background, only these exact endpoint names are sent; any other
        // call is dropped, and a name with a query suffix does not match.
        if (MainActivity.AppIsForegroundRunning || url.equals("Authorize") || url.equals("GetNotificationHub") || url.equals("GetApplicationOffline") || url.equals("GetWebPubSubAccessToken") || url.equals("GetUserNotifications") || url.equals("GetUserTradingAccountList"))
        {
            Header[] headers = {new BasicHeader("Authorization", "Bearer " + AccessToken)};
            client.post(MainActivity.Route66AppContext, getAbsoluteUrl(BaseUrl, url), headers, params, "application/x-www-form-urlencoded", responseHandler);
        }
    }

    public static void authPost(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, int retries)
    {
        Header[] headers = {new BasicHeader("Authorization", "Bearer " + AccessToken)};
        client.post(MainActivity.Route66AppContext, getAbsoluteUrl(AuthorizationUrl, url), headers, params, "application/x-www-form-urlencoded", responseHandler);
    }

    public static void authConfigPost(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, int retries)
    {
        Header[] headers = {new BasicHeader("Authorization", "Bearer " + ConfigurationToken)};
        client.post(MainActivity.Route66AppContext, getAbsoluteUrl(AuthorizationUrl, url), headers, params, "application/x-www-form-urlencoded", responseHandler);
    }

    public static void configPost(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, int retries)
    {
        Header[] headers = {new BasicHeader("Authorization", "Bearer " + ConfigurationToken)};
        client.post(MainActivity.Route66AppContext, getAbsoluteUrl(ConfigurationUrl, url), headers, params, "application/x-www-form-urlencoded", responseHandler);
    }

    /**
     * This is plain concatenation with no slash handling, so base URLs must end in "/"; BaseUrl
     * plus "Authorize" gives the ApplicationServer path followed by Authorize.
     */
    public static String getAbsoluteUrl(String baseUrl, String relativeUrl)
    {
        return baseUrl + relativeUrl;
    }

    /**
     * Rejects bodies that start with an HTML page, or with a JSON object whose first key is
     * StatusCode, ignoring case, leading whitespace and spaces. For example, "{ \"statusCode\":
     * 500}" becomes {"STATUSCODE":500} and returns false. A null body throws.
     */
    public static boolean IsValidResponse(String responseString)
    {
        return !responseString.trim().toUpperCase().startsWith("<!DOCTYPE HTML")
                && !responseString.trim().toUpperCase().startsWith("<HTML")
                && !responseString.trim().replace(" ", "").toUpperCase().startsWith("{\"STATUSCODE\":");
    }
}
