package com.MiroVan.xe_app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.MiroVan.xe_app.Background;
import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.MiroVan.xe_app.home.utilities.NetworkChangeReceiver;
import com.google.android.material.tabs.TabLayout;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.nex3z.notificationbadge.NotificationBadge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * J1, the home screen, against the stand-in backend. Seeded: user 4 has two unread messages and no
 * support chat; the havale rates; the coins BTC and ETH.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static ActivityController<MainActivity> started;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Ends the app, so that its screens leave the event bus. */
    @After
    public void end() {
        stop();
    }

    static void stop() {
        if (started != null) {
            // Replies still on their way reach the screens now, not the next test's.
            Background.settle();
            started.pause().stop().destroy();
        }
        started = null;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Signs the user in ("-1": signed out), starts the app with Home as its home tab, and waits for the rates. */
    static MainActivity start(String userId, String email) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("user_id", userId)
                .putString("email", email).putString("add_curr_list", "BTC,ETH").commit();
        app().getSharedPreferences("SEQUENCE_TAP_TARGET", Context.MODE_PRIVATE).edit().putBoolean("isFinished_home", true).commit();
        started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = started.get();
        waitFor(() -> {
            RecyclerView rates = main.findViewById(R.id.recycler_prices);
            return rates != null && rates.getAdapter() != null && rates.getAdapter().getItemCount() > 1;
        });
        return main;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String badge(View root) {
        return ((NotificationBadge) root.findViewById(R.id.badge)).getTextView().getText().toString();
    }

    static long lastUpdate() {
        return PreferenceManager.getDefaultSharedPreferences(app()).getLong("last_update", 0);
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static long networkReceivers() {
        return shadowOf(app()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof NetworkChangeReceiver).count();
    }

    @Test
    public void j1_homeShowsRatesCryptoTimerUpdateTimeAndBadge() throws Exception {
        MainActivity main = start("4", "mina@example.com");
        View root = main.getWindow().getDecorView();

        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_profile).getVisibility());
        assertEquals("2", badge(root));
        assertEquals(app().getString(R.string.fully_custom_rttv_now), text(root, R.id.timestamp));
        assertEquals(View.GONE, main.findViewById(R.id.date).getVisibility());
        assertEquals(R.drawable.box_solid_blue_f_20, background(main.findViewById(R.id.time_box)));

        // The ring empties over the minute, then asks for fresh rates.
        CircularProgressBar ring = main.findViewById(R.id.circularProgressBar);
        idleFor(30);
        assertEquals(50, ring.getProgress(), 1);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("last_update", 0).commit();
        idleFor(30);
        assertEquals(100, ring.getProgress(), 1);
        waitFor(() -> lastUpdate() > 0);
        // A tap restarts it and asks again.
        idleFor(20);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("last_update", 0).commit();
        ring.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(100, ring.getProgress(), 1);
        waitFor(() -> lastUpdate() > 0);

        // The crypto tab.
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager_profile)).getCurrentItem());
        waitFor(() -> {
            RecyclerView coins = main.findViewById(R.id.recycler_digi_prices);
            return coins != null && coins.getAdapter() != null && coins.getAdapter().getItemCount() >= 2;
        });
        TextView digiTitle = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_title);
        TextView havaleTitle = tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_title);
        assertEquals(app().getColor(R.color.blue_a), digiTitle.getCurrentTextColor());
        assertEquals(app().getColor(R.color.gray_c), havaleTitle.getCurrentTextColor());
    }

    @Test
    public void firstStartRunsHomesWalkthroughOnce() {
        started = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup decor = (ViewGroup) started.get().getWindow().getDecorView();
        ShadowLooper.idleMainLooper();
        int shown = 0;
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof TapTargetView) shown++;
        assertEquals(1, shown);
    }

    @Test
    public void offlineTurnsOrangeAndShowsTheCache_onlineTurnsBlue() throws Exception {
        MainActivity main = start("4", "mina@example.com");
        RecyclerView rates = main.findViewById(R.id.recycler_prices);
        RecyclerView.Adapter<?> fresh = rates.getAdapter();
        int count = fresh.getItemCount();
        CircularProgressBar ring = main.findViewById(R.id.circularProgressBar);
        // Home listens once for connectivity changes.
        assertEquals(1, networkReceivers());

        // Offline: the ring turns orange, a notice shows for 3 s, the rates come from the cache.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(Color.rgb(255, 122, 21), ring.getProgressBarColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_check_connection).getVisibility());
        assertNotSame(fresh, rates.getAdapter());
        assertEquals(count, rates.getAdapter().getItemCount());
        idleFor(3);
        assertEquals(View.GONE, main.findViewById(R.id.tv_check_connection).getVisibility());
        // Rates over 5 minutes old: after the minute, the date shows on an orange box.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("last_update", System.currentTimeMillis() - 6 * 60_000).commit();
        idleFor(61);
        assertEquals(View.VISIBLE, main.findViewById(R.id.date).getVisibility());
        assertEquals(R.drawable.box_solid_orange_bot_cor, background(main.findViewById(R.id.time_box)));

        // Online again: blue, and fresh rates.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(Color.parseColor("#1CB0F6"), ring.getProgressBarColor());
        waitFor(() -> main.findViewById(R.id.date).getVisibility() == View.GONE);
    }

    @Test
    public void homesViewMadeAgainStillListensOnce() throws Exception {
        MainActivity main = start("4", "mina@example.com");
        // As when a page replaced Home on the back stack and back returns to it.
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment home = fm.findFragmentById(R.id.frame_container);
        fm.beginTransaction().detach(home).commitNow();
        fm.beginTransaction().attach(home).commitNow();
        assertEquals(1, networkReceivers());
        // The rates the view made again fetches.
        waitFor(() -> {
            RecyclerView rates = main.findViewById(R.id.recycler_prices);
            return rates.getAdapter() != null && rates.getAdapter().getItemCount() > 1;
        });
    }

    @Test
    public void aScreenshotThatCannotBeWrittenIsNotShared() throws Exception {
        MainActivity main = start("4", "mina@example.com");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage cannot be written: its folder is gone.
        File storage = Environment.getExternalStorageDirectory();
        assertTrue(!storage.exists() || storage.delete());
        main.findViewById(R.id.share_screenshot).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("خطایی رخ داد، دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
    }
}
