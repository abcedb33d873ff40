/*
 * Tests the tracked-coin price list and its caches. A cached earlier price gives the change text
 * and its colour, the week chart is checked by point count and colour, and going offline after the
 * caches are filled must still show the cached prices and charts. With neither service nor cache,
 * the loading spinner must stop and the error toast show. A last test uses the 30-day chart cache
 * directly. Network.offline is static switch state, so every test resets it afterwards.
 */
package com.MiroVan.xe_app.digi;

import com.MiroVan.xe_app.Network;
import com.MiroVan.xe_app.MainActivity;

import static com.MiroVan.xe_app.digi.Digi.draw;
import static com.MiroVan.xe_app.digi.Digi.row;
import static com.MiroVan.xe_app.digi.Digi.signs;
import static com.MiroVan.xe_app.digi.Digi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.digi.database_digi_chart.database_digital_chart_30;
import com.MiroVan.xe_app.home.digi.database_digi_chart.datamodelChart30Digi;
import com.MiroVan.xe_app.home.digi.database_digital;
import com.MiroVan.xe_app.home.digi.datamodelPricesDigi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** J8: the tracked coins with price, change and week chart; the cache when the service can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class DigiPricesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void online() {
        // Resets the switch so a failing offline test cannot leave later tests without a network.
        Network.offline(false);
    }

    @Test
    public void listShowsPriceChangeSinceTheCachedPriceAndWeekChart() {
        datamodelPricesDigi cached = new datamodelPricesDigi();
        cached.setId("BTC");
        cached.setSymbol("BTC");
        cached.setPrice("8000.0000");
        // An earlier BTC price of 8000 is cached; the list compares the fresh price with it.
        new database_digital(app).insertpost(Collections.singletonList(cached));
        // The insert is only treated as done once the database_create preference reads 1.
        until("the cache", () -> Digi.prefs().getInt("database_create", 0) == 1);

        MainActivity host = Digi.start("BTC,ETH", "-1");
        assertEquals(Arrays.asList("BTC", "ETH"), signs(host));
        View btc = row(host, "BTC");
        assertEquals("Bitcoin", text(btc, R.id.currencyName));
        assertEquals("9200.0000", text(btc, R.id.currencyValue));
        // 9200 − 8000 = 1200 dollars; 1200 / 8000 = 15 %, and a rise is coloured green.
        assertEquals("1200 دلار , 15 %", text(btc, R.id.currencyCompare));
        assertEquals(app.getResources().getColor(R.color.green_chart), ((TextView) btc.findViewById(R.id.currencyCompare)).getCurrentTextColor());
        // ETH has no cached price, so its change text stays empty.
        assertEquals("", text(row(host, "ETH"), R.id.currencyCompare));

        // the week chart: the last 7 daily prices, red as BTC fell over the week
        ShadowLegacyCanvas chart = draw(btc.findViewById(R.id.linechart));
        assertEquals(7, shadowOf(chart.getDrawnPath(0)).getPoints().size());
        assertEquals(app.getResources().getColor(R.color.red_chart), chart.getDrawnPathPaint(0).getColor());
    }

    @Test
    public void withoutTheServiceTheCachedPricesAndChartsShow() {
        MainActivity host = Digi.start("DOGE,BTC", "-1");
        // Both preference flags must be 1, meaning the price cache and the 30-day chart cache were
        // written, before the network is switched off.
        until("the caches", () -> Digi.prefs().getInt("database_create", 0) == 1 && Digi.prefs().getInt("database_create_chart_30", 0) == 1);

        Network.offline(true);
        // reload posts the same MessageEvent Home posts and waits for a new adapter, so these rows
        // come from the cache.
        Digi.reload(host, 2);
        assertEquals(Arrays.asList("DOGE", "BTC"), signs(host));
        assertEquals("9200", text(row(host, "BTC"), R.id.currencyValue)); // the cache's column keeps numbers
        // DOGE's week chart comes from the chart cache alone, with 7 points as when online.
        assertEquals(7, shadowOf(draw(row(host, "DOGE").findViewById(R.id.linechart)).getDrawnPath(0)).getPoints().size());
    }

    @Test
    public void withoutTheServiceOrACacheTheSpinnerStopsWithTheError() {
        Network.offline(true);
        // open is used instead of start because start would wait for coin rows that never arrive.
        MainActivity host = Digi.open("BTC,ETH", "-1");
        View digi = host.getSupportFragmentManager().findFragmentByTag("digi").getView();
        // The spinner going away is taken as the sign that the failed request was handled.
        until("the failed request", () -> digi.findViewById(R.id.pb_hottopics).getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast("خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید."));
    }

    @Test
    public void theChartCacheGivesACoinsNewestPriceAndDeletesItsRow() {
        database_digital_chart_30 charts = new database_digital_chart_30(app);
        datamodelChart30Digi btc = new datamodelChart30Digi();
        btc.setSymbol("BTC");
        btc.setTimestamp("[\"2024-01-01T00:00:00Z\",\"2024-01-02T00:00:00Z\"]");
        // Timestamps and prices are stored as JSON array strings with one entry per day.
        btc.setPrices("[\"9100.5\",\"9200.25\"]");
        charts.insertpost(Collections.singletonList(btc));
        until("the chart cache", () -> charts.existspostid("BTC"));
        // check_data is expected to return the last price in the array, 9200.25, not the first.
        assertEquals(9200.25, charts.check_data("BTC"), 0);
        charts.delete_row("BTC");
        // After delete_row, existspostid must report no BTC row left.
        assertFalse(charts.existspostid("BTC"));
    }

    private static String text(View row, int id) {
        // Assumes the id belongs to a TextView in the row; a missing id throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
