/*
 * Checks the havale rates list that HavaleScreen shows: each row's price, its change in toman, and
 * green, red or gray colors for the change and the mini chart's trend. It also covers the reloads
 * that MessageEvent, MessageEventOffline and HavaleNotifyDatasetChanged set off, and falling back
 * to the list cached in database_havale when the backend can't be reached. The other tests cover a
 * buy tap that starts BuyHavaleAct, a malformed item left out with an error toast, and an adapter
 * bound by hand with a decimal price series.
 */
package com.MiroVan.xe_app.havale;

import static com.MiroVan.xe_app.havale.HavaleScreen.settle;
import static com.MiroVan.xe_app.havale.HavaleScreen.text;
import static com.MiroVan.xe_app.havale.HavaleScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.BuyHavaleAct;
import com.MiroVan.xe_app.eventbus.HavaleNotifyDatasetChanged;
import com.MiroVan.xe_app.eventbus.MessageEvent;
import com.MiroVan.xe_app.eventbus.MessageEventOffline;
import com.MiroVan.xe_app.home.havale.adapter_havale;
import com.MiroVan.xe_app.home.havale.database_havale;
import com.MiroVan.xe_app.home.havale.datamodelHavale;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** J2: the rates list, its change and direction, the reload and the cached list. */
@RunWith(RobolectricTestRunner.class)
public class HavaleListTest {

    @Test
    public void listShowsTheSeededRatesWithChangeAndDirectionAndReloadsOnMessageEvent() throws Exception {
        HavaleScreen screen = new HavaleScreen("-1", "0");
        // Seven currencies in this fixed order.
        assertEquals("USD EUR GBP AED TRY CAD CNY", screen.signs());
        int green = screen.activity.getColor(R.color.green_chart), red = screen.activity.getColor(R.color.red_chart);

        View usd = screen.row("USD");
        assertEquals("58,400", text(usd, R.id.currencyValue));
        // USD's change is positive and shown in green.
        assertEquals("233 تومان", text(usd, R.id.currencyCompare));
        assertEquals(green, ((TextView) usd.findViewById(R.id.currencyCompare)).getCurrentTextColor());
        // the mini chart's first week rises (57525 ... 57794)
        assertEquals(green, ((TextView) usd.findViewById(R.id.percent_change)).getCurrentTextColor());
        View eur = screen.row("EUR");
        assertEquals("-252 تومان", text(eur, R.id.currencyCompare));
        assertEquals(red, ((TextView) eur.findViewById(R.id.currencyCompare)).getCurrentTextColor());
        assertEquals(red, ((TextView) eur.findViewById(R.id.percent_change)).getCurrentTextColor());
        // AED's change is drawn in a third color, gray rgb(175, 175, 175), neither green nor red.
        assertEquals(Color.rgb(175, 175, 175), ((TextView) screen.row("AED").findViewById(R.id.currencyCompare)).getCurrentTextColor());

        RecyclerView.Adapter<?> before = screen.list().getAdapter();
        // A reload replaces the adapter instead of updating it, so the test waits for a different
        // adapter instance.
        EventBus.getDefault().post(new MessageEvent(""));
        waitFor(() -> screen.list().getAdapter() != before);
        assertNotSame(before, screen.list().getAdapter());
        // After the reload GBP shows 73,600.
        assertEquals("73,600", text(screen.row("GBP"), R.id.currencyValue));
    }

    @Test
    public void cachedListShowsWhenTheBackendCannotBeReachedAndWhenOffline() throws Exception {
        HavaleScreen screen = new HavaleScreen("-1", "0");
        database_havale cache = new database_havale(screen.activity);
        // Waits until the cache holds eight rows before the backend is cut off, so the fallback
        // has data to show.
        waitFor(() -> cache.listposts().size() == 8);
        RecyclerView.Adapter<?> fresh = screen.list().getAdapter();
        // A limit of -1 keeps trailing empty pieces, so the length is always the count of requests
        // plus one; equal lengths later mean no request got through.
        int requests = screen.newLog().split("command=request_prices", -1).length;
        // every https connection goes to a closed port: the backend can't be reached
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            EventBus.getDefault().post(new MessageEvent(""));
            waitFor(() -> screen.list().getAdapter() != fresh);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals(requests, screen.newLog().split("command=request_prices", -1).length);
        assertEquals("USD EUR GBP AED TRY CAD CNY", screen.signs());
        // The cached rows keep their change values, here EUR's.
        assertEquals("-252 تومان", text(screen.row("EUR"), R.id.currencyCompare));

        RecyclerView.Adapter<?> cached = screen.list().getAdapter();
        EventBus.getDefault().post(new MessageEventOffline(""));
        // The offline event swaps the adapter during the post itself, so no wait is needed.
        assertNotSame(cached, screen.list().getAdapter());
        assertEquals("58,400", text(screen.row("USD"), R.id.currencyValue));
    }

    @Test
    public void buyOpensForTheTappedCurrencyOnly() throws Exception {
        HavaleScreen screen = new HavaleScreen("1", "5");
        // USD's chart is opened first, so the buy tap happens while another row is expanded.
        screen.row("USD").findViewById(R.id.rl).performLongClick();
        settle();
        screen.row("EUR").findViewById(R.id.rl_havale).performClick();
        settle();
        Intent buy = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(BuyHavaleAct.class.getName(), buy.getComponent().getClassName());
        // EUR's id 2 travels as a long extra together with its sign.
        assertEquals(2L, buy.getLongExtra("curr_id", -1));
        assertEquals("EUR", buy.getStringExtra("sign"));
        // the rows bound again (the converter sheet closed) open it no second time
        EventBus.getDefault().post(new HavaleNotifyDatasetChanged(""));
        screen.row("EUR");
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
    }

    @Test
    public void anItemMissingAFieldIsLeftOutAndTheOthersShown() throws Exception {
        HavaleScreen screen = new HavaleScreen("-1", "0");
        RecyclerView.Adapter<?> before = screen.list().getAdapter();
        HashMap<String, String> malformed = new HashMap<>();
        malformed.put("command", "test_prices_malformed"); // USD's item comes without its wage_value
        // Sent straight through ApiAccess before the reload; the reload that follows is expected
        // to get USD's item malformed.
        new ApiAccess(screen.activity).makeHttpRequest("https://rates.example/api/v3/api.php", "POST", malformed);
        EventBus.getDefault().post(new MessageEvent(""));
        waitFor(() -> screen.list().getAdapter() != before);
        // Only USD is left out; the other six stay in their order.
        assertEquals("EUR GBP AED TRY CAD CNY", screen.signs());
        // Checked with startsWith, so any text that follows the error message doesn't matter.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید."));
    }

    @Test
    public void aPriceSeriesWithDecimalsShowsItsTrend() throws Exception {
        HavaleScreen screen = new HavaleScreen("-1", "0");
        datamodelHavale rate = new datamodelHavale();
        rate.setSign("USD");
        rate.setChange_value("0");
        rate.setLast_month("57525.5,57600,57794.25");
        // An empty model sits at position 0 and the rate at 1; the row is created with view type
        // 100 and bound by hand, outside the list's layout.
        adapter_havale adapter = new adapter_havale(screen.activity, new ArrayList<>(Arrays.asList(new datamodelHavale(), rate)), null, null);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(screen.list(), 100);
        adapter.onBindViewHolder(row, 1);
        // 57525.5 rises to 57794.25, so decimal prices parse and the trend shows green.
        assertEquals(screen.activity.getColor(R.color.green_chart), ((TextView) row.itemView.findViewById(R.id.percent_change)).getCurrentTextColor());
    }
}
