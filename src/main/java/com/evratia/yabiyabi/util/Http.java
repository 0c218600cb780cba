/*
 * The public get and post calls go through async, which captures the token and runs request on a
 * pool of four threads. The reply is then handed to deliver on the main looper. getSync skips the
 * pool and does both steps on the calling thread. request builds the query or form body with
 * encode, reads the reply body whatever its status, and parses it as JSON. deliver turns that
 * result into one listener callback.
 */
package com.evratia.yabiyabi.util;

import android.os.Handler;
import android.os.Looper;

import com.evratia.yabiyabi.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * JSON requests to the API. GET sends its parameters in the query string, POST form-encoded; the
 * stored token goes in the "token" header of every request. A reply with code 0 goes whole to
 * onSuccess, any other code or a network failure to onFailure.
 */
public class Http {
    /**
     * Callbacks of the asynchronous calls run on the main thread; getSync calls them on the
     * caller's thread.
     */
    public interface Listener {
        void onSuccess(JSONObject response);

        void onFailure(int code, String message);
    }

    /**
     * At most four requests run at once; further ones wait in the pool's queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(4);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void get(String url, Listener listener) {
        get(url, null, listener);
    }

    public static void get(final String url, final Map<String, Object> params, final Listener listener) {
        async("GET", url, params, listener);
    }

    /**
     * Runs the request on the calling thread and calls the listener there before returning.
     */
    public static void getSync(String url, Map<String, Object> params, Listener listener) {
        // This is blocking network I/O, so it must not run on the main thread, where Android
        // throws NetworkOnMainThreadException.
        JSONObject j = request("GET", url, params, MyApp.getInstance().getToken());
        deliver(j, listener);
    }

    public static void post(String url, Map<String, Object> params) {
        // With no listener the reply is read but never delivered.
        post(url, params, null);
    }

    public static void post(String url, Map<String, Object> params, Listener listener) {
        async("POST", url, params, listener);
    }

    public static void postIgnoreResponse(String url) {
        // Sends an empty form body, since encode turns null params into "".
        post(url, null, null);
    }

    private static void async(final String method, final String url, final Map<String, Object> params, final Listener listener) {
        // The token is taken when the request is issued, so a later change does not reach it.
        final String token = MyApp.getInstance().getToken();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject j = request(method, url, params, token);
                // Without a listener the request still runs and its reply is simply dropped.
                if (listener != null) {
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(j, listener);
                        }
                    });
                }
            }
        });
    }

    private static void deliver(JSONObject j, Listener listener) {
        // null stands both for an unreachable server and for a body that is not JSON; both report
        // code -1.
        if (j == null) {
            listener.onFailure(-1, "网络不给力 TヘT");
        } else if (j.optInt("code", -1) == 0) {
            // Only an explicit code 0 gets here; a reply without "code" counts as -1 and fails.
            listener.onSuccess(j);
        } else {
            // Example: {"code":5,"message":"x"} gives onFailure(5, "x"); a missing message arrives
            // as "".
            listener.onFailure(j.optInt("code", -1), j.optString("message"));
        }
    }

    /**
     * Returns the parsed reply, or null when the server cannot be reached or answers no JSON.
     */
    private static JSONObject request(String method, String url, Map<String, Object> params, String token) {
        HttpURLConnection connection = null;
        try {
            String query = encode(params);
            // A URL that already holds "?x=1" gets "&y=2" appended for params {y=2}; one without
            // "?" gets "?y=2". POST keeps the URL and sends the same string as its body.
            if ("GET".equals(method) && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 s to connect and 30 s between reads; a timeout lands in the catch and
            // yields null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("token", token);
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = connection.getOutputStream();
                os.write(query.getBytes("UTF-8"));
                os.close();
            }
            // Status 400 and above is read from the error stream, so a JSON error body still
            // reaches deliver with the server's own code and message.
            InputStream is = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // getErrorStream can be null when there is no body; the body then stays empty, the
            // JSON parse throws, and the result is null.
            while (is != null && (n = is.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Releases the connection on every path, failures included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Pairs follow the map's iteration order, and keys and values are URL-encoded as UTF-8, so a
     * space becomes '+'.
     */
    private static String encode(Map<String, Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // A null value (e.g. a missing intent extra) is left out.
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
