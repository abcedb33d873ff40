package com.MiroVan.xe_app.cards;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.Background;
import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.remote_config.database_remote;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

/** What the cards tests share: the signed-in user, the app started, the stand-in backend asked directly, the SMS log. */
final class Wallet {
    private Wallet() {}

    static final String API = "https://api.example/mobile/api/v3/api.php";

    /** Signs the user in as Login would and starts the app; returns once its remote values are stored. */
    static MainActivity start(String userId, String name, String lastName) throws Exception {
        // commit is synchronous, so the user is stored before the activity is built and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", userId).putString("name", name).putString("last_name", lastName).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        database_remote db = new database_remote(activity);
        // This polls up to 100 times at 100 ms, about ten seconds, draining the main looper each
        // round until the remote values table exists; otherwise the assert fails.
        for (int i = 0; i < 100 && !db.exists_post_tbl(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(db.exists_post_tbl());
        return activity;
    }

    /** A command sent to the stand-in backend by the test itself. */
    static JSONObject server(String... keysAndValues) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // Arguments are key/value pairs: an odd count throws on the last key, and a repeated key
        // keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        return new ApiAccess(RuntimeEnvironment.getApplication()).makeHttpRequest(API, "POST", params);
    }

    /** The user's cards and wallet as the backend holds them. */
    static JSONObject cards(String userId) throws Exception {
        return server("command", "cards", "user_id", userId);
    }

    static JSONObject card(JSONObject cards, String number) throws Exception {
        JSONArray list = cards.getJSONArray("cards");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("cardNumber").equals(number)) return list.getJSONObject(i);
        }
        return null;
    }

    /** The last code the stand-in "sent by SMS" (written to its log), as the phone would show it. */
    static String lastSmsCode(String mobile) throws Exception {
        List<String> lines = Files.readAllLines(Path.of("target/server.log"), StandardCharsets.UTF_8);
        // The log is scanned from the end so that after a resend the newest code wins.
        for (int i = lines.size() - 1; i >= 0; i--) {
            String line = lines.get(i);
            // The code is the last space-separated word of the line.
            if (line.contains("SMS to " + mobile + ": ")) return line.substring(line.lastIndexOf(' ') + 1);
        }
        throw new AssertionError("no SMS to " + mobile);
    }

    /** Typing, one key at a time, into a field (its text watchers see each key). */
    static void type(EditText field, String text) {
        // One append per char makes text watchers fire once per key, as with real typing.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
        idle();
    }

    static void idle() {
        Background.settle();
    }

    static void idle(Duration time) {
        // This advances the main looper clock by the given time, running tasks that fall due
        // within it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static <T extends View> T view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }
}
