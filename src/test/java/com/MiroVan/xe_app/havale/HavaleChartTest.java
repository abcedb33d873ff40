/*
 * Checks a rates row's charts: a long press shows the row's inline 30-day chart, and its
 * full-screen button opens the ChartHavale dialog with highest, lowest and current figures and a
 * list of time ranges. A button in the dialog starts ChartFullScreen, which the test builds from
 * the recorded intent and drives through its range spinner. Chart data comes from the backend, so
 * figures are awaited with waitFor and requests are checked in the log. Other tests cover a dialog
 * closed before its data arrives and the havale prompt hidden when another row's chart opens.
 */
package com.MiroVan.xe_app.havale;

import static com.MiroVan.xe_app.havale.HavaleScreen.settle;
import static com.MiroVan.xe_app.havale.HavaleScreen.text;
import static com.MiroVan.xe_app.havale.HavaleScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.havale.chart.ChartHavale;
import com.MiroVan.xe_app.home.havale.chart.fullscreen.ChartFullScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J4: a row's 30-day chart; the chart dialog and its ranges; full screen with its own range list. */
@RunWith(RobolectricTestRunner.class)
public class HavaleChartTest {

    @Test
    public void rowChartDialogWithRangesAndFullScreen() throws Exception {
        HavaleScreen screen = new HavaleScreen("1", "5");
        // The long press expands USD's row: the month chart holder shows and the week holder stays
        // hidden.
        screen.row("USD").findViewById(R.id.rl).performLongClick();
        settle();
        View usd = screen.row("USD");
        assertEquals(View.VISIBLE, usd.findViewById(R.id.chart_month_holder).getVisibility());
        assertEquals(View.GONE, usd.findViewById(R.id.chart_week_holder).getVisibility());

        usd.findViewById(R.id.full_screen_rl).performClick();
        settle();
        // The dialog is looked up in the fragment's parent manager under the tag "about".
        ChartHavale dialog = (ChartHavale) screen.fragment.getParentFragmentManager().findFragmentByTag("about");
        View chart = dialog.getView();
        // all of the history, then the last week of it
        waitFor(() -> text(chart, R.id.highest).equals("59,232"));
        assertEquals("55,237", text(chart, R.id.lowest));
        assertEquals("58,400", text(chart, R.id.now));
        assertEquals(View.VISIBLE, chart.findViewById(R.id.adView).getVisibility());
        RecyclerView ranges = chart.findViewById(R.id.rv_time_range);
        // Six ranges; clicking the third redraws from its subset, so the highest drops to the
        // current 58,400 and the lowest rises to 57,402.
        assertEquals(6, ranges.getAdapter().getItemCount());
        ranges.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> text(chart, R.id.highest).equals("58,400"));
        assertEquals("57,402", text(chart, R.id.lowest));

        chart.findViewById(R.id.rl_fullscreen).performClick();
        // Robolectric records a started activity without launching it, so the test builds
        // ChartFullScreen from that intent itself.
        Intent full = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(ChartFullScreen.class.getName(), full.getComponent().getClassName());
        ChartFullScreen fullScreen = Robolectric.buildActivity(ChartFullScreen.class, full).setup().get();
        View root = fullScreen.findViewById(R.id.chart_root);
        assertEquals("USD", text(root, R.id.sign));
        assertEquals("(دلار داخلی آمریکا)", text(root, R.id.curr_name));
        Spinner spinner = fullScreen.findViewById(R.id.time_range);
        assertEquals("یک روز", spinner.getItemAtPosition(1));
        // Choosing spinner item 1 asks for range 1, and the backend logs two points for it.
        spinner.setSelection(1);
        waitFor(() -> screen.newLog().contains("request_chart USD داخلی آمریکا range 1: 2 points"));
    }

    @Test
    public void chartClosedBeforeItsReplyArrives() throws Exception {
        HavaleScreen screen = new HavaleScreen("1", "5");
        screen.row("USD").findViewById(R.id.rl).performLongClick();
        settle();
        screen.row("USD").findViewById(R.id.full_screen_rl).performClick();
        FragmentManager fragments = screen.fragment.getParentFragmentManager();
        fragments.executePendingTransactions(); // the dialog opens and asks for its chart
        fragments.findFragmentByTag("about").getView().findViewById(R.id.btn_back).performClick(); // closed at once
        fragments.executePendingTransactions();
        // The range 6 request is the dialog's first; waiting for its log line makes sure the reply
        // arrives after the dialog is already gone.
        waitFor(() -> screen.newLog().contains("request_chart USD داخلی آمریکا range 6:"));
        // About one second of draining lets the late reply be handled; the test passes as long as
        // nothing throws.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            settle(); // the reply is handled (and left alone)
        }
    }

    @Test
    public void anotherRowsChartHidesTheHavalePrompt() throws Exception {
        HavaleScreen screen = new HavaleScreen("1", "0");
        screen.list().setItemAnimator(null); // a changed row is bound again in its own view
        // With this screen setup, the havale button shows the row's login prompt instead of a
        // chart.
        screen.row("USD").findViewById(R.id.rl_havale).performClick();
        settle();
        assertEquals(View.VISIBLE, screen.row("USD").findViewById(R.id.login_month_holder).getVisibility());
        // Opening EUR's chart collapses USD's prompt, so only one row is expanded at a time.
        screen.row("EUR").findViewById(R.id.linechart_surface).performClick();
        settle();
        assertEquals(View.GONE, screen.row("USD").findViewById(R.id.login_month_holder).getVisibility());
        assertEquals(View.VISIBLE, screen.row("EUR").findViewById(R.id.chart_month_holder).getVisibility());
    }
}
