package com.MiroVan.xe_app.digi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.digi.DigiFragment;
import com.MiroVan.xe_app.home.digi.adapter_digi;
import com.MiroVan.xe_app.home.digi.bottomsheet.BottomSheetDigi;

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

    /** The hub's part for the coin rows (adapter_digi.currency_digi): it opens the converter sheet. */
    public static class Host extends MainActivity implements adapter_digi.currency_digi {
        @Override
        public void currency_position_digi(String sign, String value, String name, String id, String image_id) {
            BottomSheetDigi.newInstance(sign, value, name, id, image_id).show(getSupportFragmentManager(), "digi");
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The host with DigiFragment over its tabs, once the price list shows the coins of add_curr_list. */
    static Host start(String coins, String userId) {
        prefs().edit().putString("add_curr_list", coins).putString("user_id", userId).commit();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.mainact_container, new DigiFragment(), "digi").commitNow();
        int count = coins.split(",").length;
        until("the price list", () -> signs(host).size() == count);
        return host;
    }

    static RecyclerView list(MainActivity host) {
        return host.findViewById(R.id.recycler_digi_prices);
    }

    /** Runs the main looper (50 ms steps, also the network's time) until the condition holds. */
    static void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    static void layout(View root) {
        if (root == null) return;
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The coin signs of the list's rows, top to bottom. */
    static List<String> signs(MainActivity host) {
        layout(host.getWindow().getDecorView());
        List<String> signs = new ArrayList<>();
        RecyclerView list = list(host);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView sign = list.getChildAt(i).findViewById(R.id.currencySign);
            if (sign != null) signs.add(sign.getText().toString());
        }
        return signs;
    }

    static View row(MainActivity host, String sign) {
        RecyclerView list = list(host);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.currencySign);
            if (text != null && text.getText().toString().equals(sign)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + sign);
    }

    /** What a view draws, as recorded by the canvas (texts, paths and their paints). */
    static ShadowLegacyCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    static String serverLog() throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/server.log")), StandardCharsets.UTF_8);
    }

    /** Cuts the app off the network (its connections go to a closed port) or lets it back on. */
    static void offline(boolean off) {
        for (String scheme : new String[]{"http", "https"}) {
            if (off) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", "9");
            } else {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }
}
