/*
 * Robolectric tests, run against the application context, for the classes shared across the app:
 * ApiAccess replies, the remote-config table, Persian dates and number formatting.
 */
package com.MiroVan.xe_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.MiroVan.xe_app.home.havale.chart.UtilsMarker;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.remote_config.datamodelRemote;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/** The classes every area uses, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void apiAccessParsesTheReplyAndGivesAnEmptyObjectOnFailure() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "remote_config");
        // A request that succeeds must answer success 1 with a non-empty configs array.
        JSONObject json = new ApiAccess(context).makeHttpRequest("https://api.example/api/v3/api.php", "POST", params);
        assertEquals(1, json.getInt("success"));
        assertTrue(json.getJSONArray("configs").length() > 0);

        // A request that cannot connect yields an empty object of length 0, not null and not an
        // exception.
        assertEquals(0, new ApiAccess(context).makeHttpRequest("http://localhost:9/api/v3/api.php", "POST", params).length());
    }

    @Test
    public void remoteDatabaseStoresValuesAndAnswersUnknownKeysWithEmptyText() {
        database_remote db = new database_remote(context);
        assertFalse(db.exists_post_tbl());
        // The second insert replaces the table. about_us, absent from it, then reads as empty
        // text, voice_active reads its new value 1, and two rows remain.
        db.insertpost(Arrays.asList(remote("voice_active", "-1"), remote("about_us", "x")));
        db.insertpost(Arrays.asList(remote("voice_active", "1"), remote("tlg", "https://t.me/a")));
        assertTrue(db.exists_post_tbl());
        assertEquals("1", db.listposts_single("voice_active").getValue());
        assertEquals("", db.listposts_single("about_us").getValue());
        assertEquals(2, db.listposts().size());
    }

    @Test
    public void persianCalendarTakesZeroBasedMonths() {
        // Months are zero-based, so 2 is March. 20 March 2024 is 1403/1/1, 20 March 2025 is
        // 1403/12/30, the last day of 1403, and 1404 begins the next day. Date parts are not
        // zero-padded.
        assertEquals("1403/1/1", new PersianCalendar(2024, 2, 20).getIranianDate());
        assertEquals("1403/12/30", new PersianCalendar(2025, 2, 20).getIranianDate());
        assertEquals("1404/1/1", new PersianCalendar(2025, 2, 21).getIranianDate());
        // Month 11 is December, so 12 December 2026 gives year 1405, month 9, day 21.
        PersianCalendar autumn = new PersianCalendar(2026, 11, 12);
        assertEquals(1405, autumn.getIranianYear());
        assertEquals(9, autumn.getIranianMonth());
        assertEquals(21, autumn.getIranianDay());
    }

    @Test
    public void utilsMarkerGroupsThousandsAndKeepsTheSign() {
        // The third argument turns on thousands grouping. Without it, 1234567.6 rounds to 1234568
        // at 0 decimals, and a minus sign stays ahead of the grouped digits.
        assertEquals("1,234,567", UtilsMarker.formatNumber(1234567f, 0, true));
        assertEquals("1234568", UtilsMarker.formatNumber(1234567.6f, 0, false));
        assertEquals("-1,500", UtilsMarker.formatNumber(-1500f, 0, true));
        // formatNumberDigi drops trailing zeros, so 4 allowed decimals still give 12.5.
        assertEquals("12.5", UtilsMarker.formatNumberDigi(12.5f, 4, true));
    }

    private static datamodelRemote remote(String name, String value) {
        datamodelRemote item = new datamodelRemote();
        item.setName(name);
        item.setValue(value);
        return item;
    }
}
