/*
 * Provides the base for the account tests. Every test gets a fresh MainActivity in the @Before
 * method. The @After method restores the network and destroys the activity. Subclasses set state
 * by writing the default preferences, reach pages through settingsTab, and drive views by id with
 * type and click. click, top and showing hand over to Background.settle through idle before they
 * look, and waitFor covers results that need more time. api and serverLog let a test compare the
 * screen with what the server holds or sent.
 */
package com.MiroVan.xe_app.account;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.MiroVan.xe_app.Network;
import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.Background;
import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.Settings;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * The account screens in MainActivity's containers, against the stand-in backend.
 */
public abstract class AccountScreens {

    /**
     * These are the default preferences the tests write user_id and the states into and read the
     * login results from.
     */
    protected final Context context = RuntimeEnvironment.getApplication();
    protected final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // The manifest's FirebaseInitProvider does this on a device; Robolectric starts no providers.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context);
        // setup takes the activity through create, start and resume, so the hub's containers exist
        // before a test replaces their content.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        // The proxy settings are JVM-wide system properties, so the network is switched back on
        // first, or a test that went offline would cut off the tests after it.
        Network.offline(false);
        controller.pause().stop().destroy();
    }

    /** The settings tab, as the hub shows it. */
    protected Settings settingsTab() {
        Settings settings = new Settings();
        // commitNow runs the replacement at once, so the returned fragment has its view and the
        // caller can use it immediately.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, settings, "Settings").commitNow();
        return settings;
    }

    protected void signIn(String userId, String activeSt, String verifySt) {
        // Only the three keys are written and no request is made; the pages read them when they
        // are built.
        prefs.edit().putString("user_id", userId).putString("active_st", activeSt).putString("verify_st", verifySt).commit();
    }

    /** The page on top (the last one added to a container; not a dialog or a headless fragment). */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T top(Class<T> type) {
        // idle first lets the transactions and requests started by the last click finish before
        // the fragment list is read.
        idle();
        Fragment last = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) if (fragment.getId() != 0) last = fragment;
        assertTrue(last + " on top", type.isInstance(last));
        return (T) last;
    }

    protected boolean showing(Class<? extends Fragment> type) {
        idle();
        // Unlike top, this matches any fragment of the type, including one under another page or a
        // dialog.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(fragment)) return true;
        return false;
    }

    protected static View view(Fragment page, int id) {
        return page.requireView().findViewById(id);
    }

    protected static String text(Fragment page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    protected static void type(Fragment page, int id, String text) {
        ((TextView) view(page, id)).setText(text);
    }

    protected static void click(Fragment page, int id) {
        // performClick returns false when no listener is set, so the assert catches a click that
        // did nothing.
        assertTrue(view(page, id).performClick());
        idle();
    }

    protected static void idle() {
        Background.settle();
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop polls up to 200 times with 50 ms pauses, about ten seconds plus idle time. The
        // final assert turns a timeout into a failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A backend call of the test's own (setup, or the backend's present value to compare with). */
    protected JSONObject api(String command, String... namesAndValues) {
        HashMap<String, String> params = new HashMap<>();
        params.put("command", command);
        // Names and values are read in pairs. A name left without a value is dropped by the i + 1
        // bound, so ("email", "x", "password") sends only the email.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) params.put(namesAndValues[i], namesAndValues[i + 1]);
        return new ApiAccess(context).makeHttpRequest("https://api.example/api/v3/api.php", "POST", params);
    }

    protected static ShadowFingerprintManager fingerprint(FingerprintManager manager) {
        return Shadow.extract(manager);
    }

    /** What the stand-in sent by mail and SMS (its log). */
    protected static String serverLog() throws Exception {
        // The whole log is read on each call, and callers search it for the latest line they need.
        return new String(Files.readAllBytes(Paths.get("target/server.log")), StandardCharsets.UTF_8);
    }
}
