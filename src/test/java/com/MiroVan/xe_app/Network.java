package com.MiroVan.xe_app;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

/** The app's network as the tests see it: cut off from the stand-in backend, and the request queues' threads. */
public final class Network {
    private Network() {}

    /** Cuts the app off (or back on): http and https go through a proxy port that refuses connections. */
    public static void offline(boolean off) {
        for (String scheme : new String[]{"http", "https"}) {
            if (off) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                // Nothing normally listens on port 9 of loopback, so every connection through the
                // proxy is refused at once and requests fail instead of hanging.
                System.setProperty(scheme + ".proxyPort", "9");
            } else {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    /** The request queues' threads still running (a Volley queue runs a cache and four network dispatchers). */
    public static int volleyThreads() {
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only live dispatcher threads count, so a queue that was stopped drops out once its
            // threads end.
            if (thread.isAlive() && (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher)) n++;
        }
        return n;
    }
}
