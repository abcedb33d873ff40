/*
 * Toggles a currency's price alert from the bell on its row in the rates list built by
 * HavaleScreen. It checks the ids kept in the notif_curr_id preference, the bell mark on the row
 * and, through the backend's log, the list the backend was sent. The first test turns GBP's alert
 * on through ActiveNotificationDialog and off with a second bell tap. The second starts with GBP
 * already on, turns it off, then turns EUR on, and requires that neither click waits on a backend
 * that does not answer.
 */
package com.MiroVan.xe_app.havale;

import static com.MiroVan.xe_app.havale.HavaleScreen.settle;
import static com.MiroVan.xe_app.havale.HavaleScreen.text;
import static com.MiroVan.xe_app.havale.HavaleScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.Background;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.havale.ActiveNotificationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: a currency's price alert turned on (through the dialog) and off: the stored list and the backend's list. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class HavaleAlertTest {

    @Test
    public void alertTurnedOnThroughTheDialogAndOffAgain() throws Exception {
        HavaleScreen screen = new HavaleScreen("1", "5");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.activity);
        RecyclerView.Adapter<?> before = screen.list().getAdapter();
        // With GBP's alert off, the bell opens the dialog, tagged "about", instead of toggling at
        // once.
        screen.row("GBP").findViewById(R.id.rl_notification).performClick();
        settle();
        ActiveNotificationDialog dialog = (ActiveNotificationDialog) screen.fragment.getParentFragmentManager().findFragmentByTag("about");
        assertEquals("پوند انگلستان", text(dialog.getView(), R.id.curr));
        dialog.getView().findViewById(R.id.notif_act).performClick();
        // GBP is id 3 here: turning it on with an empty store gives ",3,".
        assertEquals(",3,", prefs.getString("notif_curr_id", ""));
        waitFor(() -> screen.newLog().contains("price alerts of user 1: 3,"));
        // The list gets a new adapter once the reply is handled; the row bound from it then shows
        // the alert mark.
        waitFor(() -> screen.list().getAdapter() != before);
        assertEquals(View.VISIBLE, screen.row("GBP").findViewById(R.id.notif_sign).getVisibility());

        screen.row("GBP").findViewById(R.id.rl_notification).performClick();
        settle();
        // A bell on a currency already on turns it off with no dialog: removing "3," from ",3,"
        // leaves ",".
        assertEquals(",", prefs.getString("notif_curr_id", ""));
        // Trimmed because the log line ends right after the colon once the list is empty.
        waitFor(() -> screen.newLog().trim().endsWith("price alerts of user 1:"));
        assertEquals(View.INVISIBLE, screen.row("GBP").findViewById(R.id.notif_sign).getVisibility());
    }

    @Test
    public void lastAlertOffThenAnotherBellOffersTheDialogAndNeitherWaitsForTheBackend() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Written with commit, which is synchronous, so the screen built next already sees GBP as
        // on.
        prefs.edit().putString("notif_curr_id", "3,").commit();
        HavaleScreen screen = new HavaleScreen("1", "5");
        screen.list().setItemAnimator(null); // a changed row is bound again in its own view
        View gbp = screen.row("GBP");
        assertEquals(View.VISIBLE, gbp.findViewById(R.id.notif_sign).getVisibility());
        // The value whileBackendHangs reports for the click must stay under 5000, so the toggle
        // cannot block on the unanswered backend.
        assertTrue(HavaleScreen.whileBackendHangs(() -> gbp.findViewById(R.id.rl_notification).performClick()) < 5000);
        // Removing "3," from "3," leaves an empty string, not ",".
        assertEquals("", prefs.getString("notif_curr_id", null));
        assertEquals(View.INVISIBLE, screen.row("GBP").findViewById(R.id.notif_sign).getVisibility());

        screen.row("EUR").findViewById(R.id.rl_notification).performClick();
        settle();
        ActiveNotificationDialog dialog = (ActiveNotificationDialog) screen.fragment.getParentFragmentManager().findFragmentByTag("about");
        assertEquals("یورو آلمان", text(dialog.getView(), R.id.curr));
        assertTrue(HavaleScreen.whileBackendHangs(() -> dialog.getView().findViewById(R.id.notif_act).performClick()) < 5000);
        // EUR is id 2; added to the empty store it gives ",2,".
        assertEquals(",2,", prefs.getString("notif_curr_id", null));
        Background.settle();
    }
}
