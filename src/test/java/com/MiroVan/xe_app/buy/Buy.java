/*
 * Static helpers shared by the buy tests. start signs in the seeded buyer, launches the hub
 * activity and polls until its remote values are stored. open mounts a screen over the hub. server
 * posts form pairs to the API, and its wrappers place, read and price orders directly. lastSmsCode
 * reads the newest code from the server's log file. The UI helpers act on a fragment's views and
 * then call idle, so each assertion runs after the app has reacted.
 */
package com.MiroVan.xe_app.buy;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.Background;
import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.remote_config.database_remote;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

/** What the buy tests share: the verified buyer (seed user 5) signed in, the stand-in asked directly, the SMS log. */
final class Buy {
    /**
     * No instances; every member is static.
     */
    private Buy() {}

    static final String USER = "5", MOBILE = "09127654321";

    /** Signs the buyer in as Login would (verified) and starts the app; returns once its remote values are stored. */
    static MainActivity start() throws Exception {
        // commit() writes synchronously, unlike apply(), so the activity built next reads the
        // signed-in, verified state.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", USER).putString("verify_st", "5").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        database_remote db = new database_remote(activity);
        // Polls at most 100 times, 100 ms apart (about ten seconds). Each pass idles the main
        // looper so the posted remote-value callback can run and create the post table.
        for (int i = 0; i < 100 && !db.exists_post_tbl(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(db.exists_post_tbl());
        return activity;
    }

    /** Opens a screen in the hub's overlay container as the hub does, with args submit_id and from. */
    static <T extends Fragment> T open(MainActivity activity, T fragment, String submitId) {
        Bundle args = new Bundle();
        args.putString("submit_id", submitId);
        args.putString("from", "MainActivity");
        fragment.setArguments(args);
        // addToBackStack lets a later back press pop the screen; the tag is only used for lookups.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.mainact_container, fragment, "buy_test").addToBackStack(null).commit();
        idle();
        return fragment;
    }

    static JSONObject server(String... keysAndValues) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // Arguments are read as key, value pairs: ("command", "cards", "user_id", "5") becomes
        // {command=cards, user_id=5}. An odd count throws on the missing value, and a repeated key
        // keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        return new ApiAccess(RuntimeEnvironment.getApplication()).makeHttpRequest("https://api.service.example/api/v3/api.php", "POST", params);
    }

    /** A new order of the buyer placed directly with the stand-in; returns its id. */
    static String order(String sign, String amount) throws Exception {
        // Only currency and amount vary; the receiver fields are fixed, and the reply's submit_id
        // names the new order.
        JSONObject reply = server("command", "submit_havale", "user_id", USER, "buy_curr_sign", sign, "buy_curr_amount", amount,
                "iban", "TR330006100519786457841326", "name_family", "Ahmet Yilmaz", "reference", "rent", "person_company", "person");
        return reply.getString("submit_id");
    }

    static JSONObject havale(String submitId) throws Exception {
        return server("command", "get_submit_havale", "user_id", USER, "submit_id", submitId);
    }

    static String wallet() throws Exception {
        // The balance stays a string, so callers can compare it exactly or parse it as a long or a
        // BigDecimal.
        return server("command", "cards", "user_id", USER).getString("stock");
    }

    /** The last code the stand-in "sent by SMS" (written to its log). */
    static String lastSmsCode() throws Exception {
        // The path is relative to the working directory. Scanning from the end makes the newest
        // code win, and the code is the text after the matching line's last space.
        List<String> lines = Files.readAllLines(Path.of("target/server.log"), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).contains("SMS to " + MOBILE + ": ")) return lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1);
        }
        throw new AssertionError("no SMS to " + MOBILE);
    }

    static void type(EditText field, String text) {
        // Appends one character at a time so text watchers see each keystroke, as in real typing.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
        idle();
    }

    static void click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        idle();
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    static <T extends View> T view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    static void idle() {
        Background.settle();
    }
}
