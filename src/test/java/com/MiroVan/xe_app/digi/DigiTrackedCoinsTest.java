/*
 * Tests the set of tracked coins and its order. SearchCurrs is built from the intent the add
 * button starts: a tap on an untracked coin adds it, a tap on a tracked one removes it, and the
 * add_curr_list preference plus the server log record both. Back on the list, the delete button
 * removes a row and dragging by the handle reorders rows; each change must reach the preference or
 * the server log and survive a reload. Another test checks that a dragged row's buttons still act
 * on its own coin, and the last checks SearchCurrs' error path with the network off.
 */
package com.MiroVan.xe_app.digi;

import com.MiroVan.xe_app.Network;
import com.MiroVan.xe_app.MainActivity;

import static com.MiroVan.xe_app.digi.Digi.row;
import static com.MiroVan.xe_app.digi.Digi.signs;
import static com.MiroVan.xe_app.digi.Digi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.digi.add_digicurr.SearchCurrs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** J9: add and remove coins in SearchCurrs, remove one by swiping its row, reorder by dragging. */
@RunWith(RobolectricTestRunner.class)
public class DigiTrackedCoinsTest {

    @After
    public void online() {
        // Network.offline is static, so it is switched back on after each test.
        Network.offline(false);
    }

    @Test
    public void searchAddsAndRemovesCoinsSwipeRemovesDragReorders() throws Exception {
        // The stored regId is the device id the server log line is expected to name.
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", "device-9").commit();
        MainActivity host = Digi.start("BTC,ETH,XRP", "1");

        // the add button opens SearchCurrs: the tracked coins ticked, then the typed id
        host.findViewById(R.id.fab_add_curr).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The controller is kept so the search activity can be paused, stopped and destroyed
        // later, as leaving it would.
        ActivityController<SearchCurrs> controller = Robolectric.buildActivity(SearchCurrs.class, intent).setup();
        SearchCurrs search = controller.get();
        until("the coin list", () -> searchRow(search, "ETH") != null);
        // ETH is already tracked, so its row shows the selected mark.
        assertEquals(View.VISIBLE, searchRow(search, "ETH").findViewById(R.id.selected).getVisibility());
        SearchView field = find(search.getWindow().getDecorView(), SearchView.class);
        field.setQuery("DOGE", false);
        // Both conditions are needed: DOGE present and BTC gone shows the filter has been applied,
        // not just that DOGE scrolled in.
        until("DOGE", () -> searchRow(search, "DOGE") != null && searchRow(search, "BTC") == null);
        searchRow(search, "DOGE").findViewById(R.id.rl).performClick();
        field.setQuery("ETH", false);
        until("ETH", () -> searchRow(search, "ETH") != null && searchRow(search, "DOGE") == null);
        searchRow(search, "ETH").findViewById(R.id.rl).performClick();
        // BTC,ETH,XRP loses ETH from the middle and gains DOGE at the end, giving BTC,XRP,DOGE.
        assertEquals("BTC,XRP,DOGE", Digi.prefs().getString("add_curr_list", ""));
        // The log is read again on every step, so the wait lasts until the server has written both
        // the user's new order and the device's kept coins.
        until("the server's lists", () -> log().contains("digi_list: user 1 order BTC,XRP,DOGE")
                && log().contains("digi_curr_static: device-9 keeps [DOGE]"));
        controller.pause().stop().destroy();

        // back on the list (Home reloads it on resume): swipe XRP away, drag DOGE to the top
        Digi.reload(host, 3);
        assertEquals(Arrays.asList("BTC", "XRP", "DOGE"), signs(host));
        // Removes XRP through the row's delete control; the list and the preference must both lose
        // it.
        row(host, "XRP").findViewById(R.id.rl_delete_curr).performClick();
        until("XRP removed", () -> signs(host).equals(Arrays.asList("BTC", "DOGE")));
        assertEquals("BTC,DOGE", Digi.prefs().getString("add_curr_list", ""));
        // The distance ends one pixel above BTC's top, so DOGE passes BTC without reaching the
        // list's top, which would scroll instead.
        Digi.drag(host, row(host, "DOGE"), row(host, "BTC").getTop() - row(host, "DOGE").getTop() - 1);
        assertEquals(Arrays.asList("DOGE", "BTC"), signs(host));
        // The new order is sent for user 1, and the log must show DOGE,BTC.
        until("the order sent", () -> log().contains("digi_list: user 1 order DOGE,BTC"));

        Digi.reload(host, 2);
        // After a reload the dragged order must still hold.
        assertEquals(Arrays.asList("DOGE", "BTC"), signs(host));
    }

    @Test
    public void aDraggedRowOpensTheChartOfItsOwnCoinAndDeletesItsOwnCoin() {
        MainActivity host = Digi.start("BTC,ETH", "-1");
        // ETH is dragged above BTC the same way, one pixel past BTC's top.
        Digi.drag(host, row(host, "ETH"), row(host, "BTC").getTop() - row(host, "ETH").getTop() - 1);
        assertEquals(Arrays.asList("ETH", "BTC"), signs(host));

        row(host, "ETH").findViewById(R.id.full_screen_rl).performClick();
        until("the chart dialog", () -> host.getSupportFragmentManager().findFragmentByTag("about") != null);
        // The dialog's currency_sign argument must be ETH: after the move, the row's button must
        // still act on the coin it shows, not on the coin that used to be at that position.
        assertEquals("ETH", host.getSupportFragmentManager().findFragmentByTag("about").getArguments().getString("currency_sign"));

        row(host, "ETH").findViewById(R.id.rl_delete_curr).performClick();
        until("ETH removed", () -> signs(host).equals(Collections.singletonList("BTC")));
        // Only BTC is left in the saved list after ETH's row is deleted.
        assertEquals("BTC", Digi.prefs().getString("add_curr_list", ""));
    }

    @Test
    public void searchStopsItsSpinnerWithTheErrorWhenTheServiceFails() {
        Network.offline(true);
        // Built without an intent; the offline switch makes its coin request fail.
        SearchCurrs search = Robolectric.buildActivity(SearchCurrs.class).setup().get();
        until("the failed request", () -> search.findViewById(R.id.pb_hottopics).getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast("خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید."));
    }

    private static String log() {
        try {
            // Wraps the checked exception so the lambdas passed to until, which cannot throw one,
            // can read the log.
            return Digi.serverLog();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** SearchCurrs' row of that coin id, or null. */
    private static View searchRow(SearchCurrs search, String id) {
        // Lays the window out first so the RecyclerView has attached child rows to scan.
        Digi.layout(search.getWindow().getDecorView());
        RecyclerView list = search.findViewById(R.id.fishPriceList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView sign = list.getChildAt(i).findViewById(R.id.currencySign);
            // Rows are matched on exact text, so a row whose sign only contains the id does not
            // count.
            if (sign.getText().toString().equals(id)) return list.getChildAt(i);
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that checks the view itself before its children and returns the first
        // match in child order, or null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
