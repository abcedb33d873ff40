/*
 * Tests a coin's price charts at three sizes: the month chart inside an expanded row, the chart
 * dialog with its range buttons, and the full-screen activity with its range spinner. Each chart
 * is checked by counting the points of the first path its canvas records, and the dialog's first
 * date label is checked against the Persian date of seven days ago. A second test closes the chart
 * dialog before its data arrives and checks that the price list still shows its coin. The default
 * time zone is fixed to UTC before each test.
 */
package com.MiroVan.xe_app.digi;

import com.MiroVan.xe_app.MainActivity;

import static com.MiroVan.xe_app.digi.Digi.draw;
import static com.MiroVan.xe_app.digi.Digi.row;
import static com.MiroVan.xe_app.digi.Digi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.digi.chart.fullscreen.ChartFullScreen;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.TimeZone;

/** J10: a coin's chart with its ranges; full screen. */
@RunWith(RobolectricTestRunner.class)
public class DigiChartTest {

    @Before
    public void utc() {
        // The expected date is built from LocalDate.now in UTC, so the app's own date labels must
        // use UTC as well, or near midnight the two could fall on different days.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @Test
    public void longPressShowsTheMonthChartThenTheChartDialogAndFullScreenCutTheirRanges() {
        // start waits until both coin rows are shown and the ad row is gone, so row lookups by
        // sign can find BTC.
        MainActivity host = Digi.start("BTC,ETH", "1");

        // a long press expands the row with its 30-day chart (and opens no converter)
        longPress(row(host, "BTC").findViewById(R.id.rl));
        // The long press posts its work to the main looper, so the month holder only becomes
        // visible after later looper turns.
        until("the month chart", () -> row(host, "BTC").findViewById(R.id.chart_month_holder).getVisibility() == View.VISIBLE);
        // A long press must not also count as a tap: no fragment tagged converter may exist.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("converter"));
        // Thirty points are expected for the 30-day chart, read from the first path the chart's
        // canvas recorded.
        assertEquals(30, points(draw(row(host, "BTC").findViewById(R.id.linechart_month))));

        // the chart dialog: all (5 years) first, then one week, dated in the Persian calendar
        row(host, "BTC").findViewById(R.id.full_screen_rl).performClick();
        // The chart dialog is added under the tag about; until keeps turning the looper until the
        // fragment manager has it.
        until("the chart dialog", () -> host.getSupportFragmentManager().findFragmentByTag("about") != null);
        DialogFragment chart = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("about");
        View dialog = chart.getDialog().getWindow().getDecorView();
        // The all range is expected to draw 91 + 248 = 339 points; chartPoints returns 0 until a
        // path exists, so the loop also covers the wait for data.
        until("5 years", () -> chartPoints(dialog) == 91 + 248);
        RecyclerView ranges = dialog.findViewById(R.id.rv_time_range);
        // The third item of the range list (index 2) is the button this test expects to show one
        // week.
        ranges.getChildAt(2).findViewById(R.id.btn_rd).performClick();
        // A week is expected to draw 8 points.
        until("a week", () -> chartPoints(dialog) == 8);
        LocalDate start = LocalDate.now(ZoneOffset.UTC).minusDays(7);
        // LocalDate months run from 1 to 12, and one is subtracted before they are passed to
        // PersianCalendar.
        PersianCalendar persian = new PersianCalendar(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        // The label is built from the Persian year, month and day joined by slashes, followed by
        // midnight; firstDateLabel returns the first drawn text ending in " 00:00".
        assertEquals(persian.getIranianYear() + "/" + persian.getIranianMonth() + "/" + persian.getIranianDay() + " 00:00",
                firstDateLabel(draw(dialog.findViewById(R.id.linechart))));

        // full screen, with its own range list
        dialog.findViewById(R.id.rl_fullscreen).performClick();
        // The full-screen button starts an activity; Robolectric only records the intent, so the
        // test builds ChartFullScreen from it by hand.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ChartFullScreen full = Robolectric.buildActivity(ChartFullScreen.class, intent).setup().get();
        View screen = full.getWindow().getDecorView();
        Spinner spinner = full.findViewById(R.id.time_range);
        // Spinner position 3 is expected to draw 31 points, a month.
        spinner.setSelection(3);
        until("a month", () -> chartPoints(screen) == 31);

        // share after an earlier denial of storage: the screen explains, in a dialog of its own
        shadowOf(full.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        full.findViewById(R.id.rl_share).performClick();
        // The dialog's context is usually a wrapper around its activity, so the loop unwraps
        // ContextWrapper layers until it reaches an Activity or runs out of wrappers.
        Context owner = ShadowAlertDialog.getLatestAlertDialog().getContext();
        while (!(owner instanceof Activity) && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
        // The rationale dialog must belong to the full-screen activity, not to MainActivity
        // underneath it.
        assertSame(full, owner);
    }

    @Test
    public void theChartDialogClosedBeforeItsAnswerLeavesTheListRunning() {
        // The user id -1 is used here; the test only looks at the list after the dialog has gone.
        MainActivity host = Digi.start("BTC", "-1");
        row(host, "BTC").findViewById(R.id.full_screen_rl).performClick();
        // The click adds the dialog through a transaction, which must run before findFragmentByTag
        // can return it for dismissal.
        host.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("about")).dismiss();
        host.getSupportFragmentManager().executePendingTransactions();
        long answered = System.currentTimeMillis() + 2000; // the chart's answer comes after the dialog has gone
        // The condition only turns true after two seconds of wall time; until turns the main
        // looper and sleeps 50 ms per step, so any answer that arrives meanwhile is handled while
        // the dialog is gone.
        until("the answer", () -> System.currentTimeMillis() > answered);
        // After the late answer the list must still show the single BTC row.
        assertEquals(Collections.singletonList("BTC"), Digi.signs(host));
    }

    private static int chartPoints(View root) {
        // Laying the root out first gives the chart a non-zero size before it is drawn into a
        // bitmap.
        Digi.layout(root);
        ShadowLegacyCanvas canvas = draw(root.findViewById(R.id.linechart));
        // With no path recorded yet, getDrawnPath(0) would fail, so a chart without data counts as
        // 0 points.
        return canvas.getPathPaintHistoryCount() == 0 ? 0 : points(canvas);
    }

    private static int points(ShadowLegacyCanvas canvas) {
        // Only the first recorded path is counted, which is taken to be the data line.
        return shadowOf(canvas.getDrawnPath(0)).getPoints().size();
    }

    private static String firstDateLabel(ShadowLegacyCanvas canvas) {
        // Texts are scanned in drawing order; the first one ending in " 00:00" is returned, and
        // null makes the caller's assertEquals fail.
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            String text = canvas.getDrawnTextEvent(i).text;
            if (text.endsWith(" 00:00")) return text;
        }
        return null;
    }

    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // 800 ms of looper time is held between down and up, more than the platform's usual
        // long-press timeout, so the view's long-press callback runs before the up event.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // The final idle runs whatever the up event posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
