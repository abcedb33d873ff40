package com.MiroVan.xe_app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a form request to the backend and parses its reply as JSON.
 * Returns an empty object when the request or the parsing fails.
 * Screens send theirs off the UI thread with the listener form, which hands the reply back on it.
 */
public class ApiAccess {

    private final Context context;

    public ApiAccess(Context context) {
        this.context = context;
        // Many callers run requests on the UI thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    public interface Listener {
        void onReply(JSONObject json);
    }

    /** The same request on a background thread; its reply (empty on failure) goes to listener on the UI thread. */
    public void makeHttpRequest(String url, String method, HashMap<String, String> params, Listener listener) {
        // Bound to the main looper, so the listener always runs on the UI thread, whichever thread
        // called this.
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            JSONObject json = makeHttpRequest(url, method, params);
            // The listener is called on failure too, with an empty object, so it must check for
            // its keys before reading them.
            main.post(() -> listener.onReply(json));
        });
    }

    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined with '&' in the map's iteration order, and a null value is sent as
            // an empty string. An empty map sends an empty body.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // A body is always written, whatever method is passed.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder reply = new StringBuilder();
            // getInputStream throws on an HTTP error status, so an error reply ends in the catch
            // and returns an empty object.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) reply.append(line).append('\n');
            }
            // A reply that is not a JSON object, such as an array or an HTML page, throws here and
            // also returns an empty object.
            return new JSONObject(reply.toString());
        } catch (Exception e) {
            Log.e("ApiAccess", url + ": " + e);
            return new JSONObject();
        } finally {
            // This runs on every path, including after a failure.
            if (conn != null) conn.disconnect();
        }
    }
}
