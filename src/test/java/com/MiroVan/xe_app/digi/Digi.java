package com.MiroVan.xe_app.digi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.MessageEvent;
import com.MiroVan.xe_app.home.digi.DigiFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the crypto price screens against the stand-in backend. */
final class Digi {
    private Digi() {}

    /**
     * The Robolectric application's default preferences, where the screens read add_curr_list and
     * user_id.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** MainActivity with DigiFragment over its tabs, once the price list shows the coins of add_curr_list. */
    static MainActivity start(String coins, String userId) {
        // The row count comes from the comma list: "BTC,ETH" waits for 2 rows. An empty string
        // still splits to one entry, so it waits for 1.
        MainActivity host = open(coins, userId);
        shown(host, coins.split(",").length);
        return host;
    }

    /** MainActivity with DigiFragment over its tabs, its prices asked for. */
    static MainActivity open(String coins, String userId) {
        // commit() writes at once, so both values are in place before the activity below is
        // created.
        prefs().edit().putString("add_curr_list", coins).putString("user_id", userId).commit();
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow runs the transaction before returning, so the fragment's views exist when the
        // callers look for them.
        host.getSupportFragmentManager().beginTransaction().add(R.id.mainact_container, new DigiFragment(), "digi").commitNow();
        return host;
    }

    /**
     * Waits until the list shows that many coin rows, then until the ad row has gone: with no ad service here the ad
     * reports a failed load (the SDK does so after 60 s, in the first test of a JVM only; so this reports it at once).
     */
    static void shown(MainActivity host, int coins) {
        // The coin rows come first, so the ad row at position 0 exists before its listener is
        // called.
        until("the price list", () -> signs(host).size() == coins);
        // Only the first child is searched for the ad. If it has none, no failure is reported, and
        // the next wait needs the ad row gone by other means.
        AdView ad = list(host).getChildAt(0).findViewById(R.id.adView);
        if (ad != null && ad.getAdListener() != null) ad.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        until("the ad row gone", () -> list(host).getAdapter().getItemCount() == coins);
    }

    /** Reloads the list as Home does (MessageEvent: on resume, every minute) and waits for the new one. */
    static void reload(MainActivity host, int coins) {
        RecyclerView.Adapter<?> before = list(host).getAdapter();
        // The list is rebuilt with a new adapter. Comparing identity keeps the old rows from
        // passing the wait below.
        EventBus.getDefault().post(new MessageEvent(""));
        until("the reload", () -> list(host).getAdapter() != before);
        shown(host, coins);
    }

    static RecyclerView list(MainActivity host) {
        return host.findViewById(R.id.recycler_digi_prices);
    }

    /** Runs the main looper (100 ms steps; 50 ms of the network's time each) until the condition holds. */
    static void until(String what, BooleanSupplier condition) {
        // At most 300 steps: 30 s of looper time and about 15 s of wall time, then the test fails.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real time, so the network threads outside the main looper can answer.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    static void layout(View root) {
        // A null root is skipped.
        if (root == null) return;
        // Exactly 1080 × 1920 px. Without a measured size the RecyclerView binds no rows, and
        // getChildCount counts only bound rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Lays the list out and lets its animations end. */
    static RecyclerView settled(MainActivity host) {
        layout(host.getWindow().getDecorView());
        RecyclerView list = list(host);
        // At most 100 steps of 50 ms, so 5 s. The list is returned even if it is still animating.
        for (int i = 0; list != null && list.isAnimating() && i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layout(host.getWindow().getDecorView());
        }
        return list;
    }

    /** The coin signs of the list's rows, top to bottom. */
    static List<String> signs(MainActivity host) {
        List<String> signs = new ArrayList<>();
        RecyclerView list = settled(host);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView sign = list.getChildAt(i).findViewById(R.id.currencySign);
            // Rows without currencySign, such as the ad row, are left out.
            if (sign != null) signs.add(sign.getText().toString());
        }
        return signs;
    }

    static View row(MainActivity host, String sign) {
        RecyclerView list = settled(host);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.currencySign);
            if (text != null && text.getText().toString().equals(sign)) return list.getChildAt(i);
        }
        // Thrown as an AssertionError, so a missing row fails the test with its sign.
        throw new AssertionError("no row " + sign);
    }

    /** Drags a row by its handle (R.id.more) by dy pixels, as a finger would (not past the list's top: it would scroll). */
    static void drag(MainActivity host, View row, int dy) {
        RecyclerView list = list(host);
        View handle = row.findViewById(R.id.more);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The events go to the list, so the handle's centre is taken relative to the list's
        // origin.
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 20 moves, 20 ms apart, each dy/20 further, ending at y + dy. A layout after each move
        // lets the row follow the finger.
        for (int step = 1; step <= 20; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 20f, 0));
            layout(host.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The finger lifts at 420 ms, after the last move at 400 ms, at the full offset.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 420, MotionEvent.ACTION_UP, x, y + dy, 0));
        // 500 ms for the row to settle after the drop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** What a view draws, as recorded by the canvas (texts, paths and their paints). */
    static ShadowLegacyCanvas draw(View view) {
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // gets a 1 × 1 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    static String serverLog() throws Exception {
        // The path is relative to the working directory. A missing file throws.
        return new String(Files.readAllBytes(Paths.get("target/server.log")), StandardCharsets.UTF_8);
    }
}
