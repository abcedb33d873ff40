/*
 * Opens the FAQ page over MainActivity once the topics and answers fetched at start-up are stored
 * in their two databases, then clicks through it. It covers the topic list and category tiles, a
 * topic's expanded answers, the search bar with its result and no-result panels, back handling and
 * the support link. openFaqs waits in two stages: first until both databases exist, then until
 * they hold six topics and eight answers. Only then does it record the request-queue thread count
 * and add the page. The last test compares against that count after the page is left.
 */
package com.MiroVan.xe_app.faqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.Network;
import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.settings.faqs.Faqs;
import com.MiroVan.xe_app.settings.faqs.database_faqs_detail;
import com.MiroVan.xe_app.settings.faqs.database_faqs_topic;
import com.MiroVan.xe_app.settings.support.Supporters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** J29: the FAQ page with the topics and answers fetched from the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class FaqsTest {

    private MainActivity activity;
    private View page;
    /**
     * Count of request-queue threads from Network.volleyThreads before the page exists, the
     * baseline that leaving the page must return to.
     */
    private int queuesBefore;

    @Before
    public void openFaqs() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get(); // fetches the FAQ at start
        // the fetch creates the databases; opening them here before then would race it to create the tables
        for (int i = 0; i < 100 && !(created(database_faqs_topic.name) && created(database_faqs_detail.name)); i++) {
            // Each stage polls at most 100 times about 100 ms apart, so up to about ten seconds,
            // draining the looper each round.
            idle();
            Thread.sleep(100);
        }
        // Six topics and eight answers are the counts the tests assert; new database objects are
        // made each round and their lists are read fresh.
        for (int i = 0; i < 100 && (new database_faqs_topic(activity).listposts().size() < 6
                || new database_faqs_detail(activity).listposts().size() < 8); i++) {
            idle();
            Thread.sleep(100);
        }
        // Taken after the data has loaded and before the page is added, so only a queue made by
        // the page's view can change the count.
        queuesBefore = Network.volleyThreads();
        // as ContactUs and MessagesFragment open it
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.mainact_container, new Faqs(), "home_fragment").addToBackStack("CodesFrag").commit();
        idle();
        // The page is found again by the tag "home_fragment" that it was added with.
        page = activity.getSupportFragmentManager().findFragmentByTag("home_fragment").getView();
    }

    /**
     * True only when the file exists and its user version is above 0; SQLiteOpenHelper sets that
     * version after onCreate finishes, so a file still being created reads as 0.
     */
    private boolean created(String name) {
        File db = activity.getDatabasePath(name);
        if (!db.exists()) return false;
        // Opening read-only never creates or upgrades the database, and try-with-resources closes
        // it before the helper uses it.
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return d.getVersion() > 0;
        } catch (RuntimeException e) {
            // A file that cannot be opened yet counts as not created and is polled again.
            return false;
        }
    }

    @Test
    public void topicsTilesAnswersSearchAndSupport() {
        RecyclerView topics = page.findViewById(R.id.faqs_topic);
        // Six rows with the all-topics row at position 0, so the five topic rows follow it.
        assertEquals(6, topics.getAdapter().getItemCount());
        assertEquals("همه", rowText(topics, 0, R.id.topic_name));
        assertEquals("خرید حواله", text(R.id.cat1_title));
        assertEquals("2 پرسش و پاسخ", text(R.id.cat1_num));
        assertEquals("حساب کاربری", text(R.id.cat4_title));
        assertEquals("1 پرسش و پاسخ", text(R.id.cat4_num));
        RecyclerView answers = page.findViewById(R.id.card_recycler_view);
        // With no topic chosen, all eight answers are listed.
        assertEquals(8, answers.getAdapter().getItemCount());

        // a topic shows its answers, the first one open
        topics.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rl).performClick();
        idle();
        // Topic row 3 narrows the list from eight answers to two.
        assertEquals(2, answers.getAdapter().getItemCount());
        assertEquals("چگونه کیف پول را شارژ کنم؟", rowText(answers, 0, R.id.title));
        View first = answers.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.expandable_text).getVisibility());
        assertEquals("از بخش کیف پول، مبلغ را وارد کرده و با کارت بانکی پرداخت کنید.", rowText(answers, 0, R.id.expandable_text));

        // a category tile lists its topic's answers; back closes the list
        page.findViewById(R.id.quiz_cat2).performClick();
        // A tile opens the search-result panel over the page instead of filtering the main answer
        // list.
        idle();
        RecyclerView results = page.findViewById(R.id.search_result_rv);
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_result_rl).getVisibility());
        assertEquals(2, results.getAdapter().getItemCount());
        page.findViewById(R.id.btn_back).performClick();
        idle();
        // Back on the result panel brings the main content back into view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.content).getVisibility());

        // a text search, then back closes the results and a second back leaves the page
        search("رمز");
        // Exactly one stored answer contains the searched text.
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("رمز عبور را فراموش کرده‌ام", rowText(results, 0, R.id.title));
        activity.onBackPressed(); // the hub hands it to the page
        idle();
        // The first back press closes the result panel only; the page stays on the stack, as the
        // next line checks.
        assertEquals(View.GONE, page.findViewById(R.id.search_result_rl).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.content).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home_fragment") instanceof Faqs);

        // the support icon opens Supporters over the page
        page.findViewById(R.id.support).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainact_container) instanceof Supporters);
        activity.onBackPressed();
        idle();
        page.findViewById(R.id.btn_back).performClick();
        idle();
        // The page was the only fragment added to the container, so once it leaves the container
        // is empty.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.mainact_container));
    }

    @Test
    public void searchMatchesTopicTitleAndAnswerElseShowsNoResult() {
        RecyclerView results = page.findViewById(R.id.search_result_rv);
        search("کارت ملی"); // only in an answer's text
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("مدارک لازم برای احراز هویت چیست؟", rowText(results, 0, R.id.title));
        search("دیجیتال"); // only in a topic's name
        assertEquals(1, results.getAdapter().getItemCount());
        search("بیت‌کوین");
        // A query with no match shows the no-result panel and hides the result list rather than
        // showing it empty.
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_result_rl).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void leavingThePageStopsTheRequestQueueItsViewMade() throws Exception {
        page.findViewById(R.id.btn_back).performClick();
        idle();
        // Queue threads stop asynchronously, so this polls up to 50 times about 100 ms apart,
        // about five seconds, before the final comparison.
        for (int i = 0; i < 50 && Network.volleyThreads() != queuesBefore; i++) Thread.sleep(100);
        assertEquals(queuesBefore, Network.volleyThreads());
    }

    private void search(String query) {
        View bar = page.findViewById(R.id.searchBar);
        // The bar is clicked first, as a user would, before its field is filled in.
        bar.performClick();
        EditText field = findEditText((ViewGroup) bar);
        field.setText(query);
        // Sends the keyboard's search action to the field; idle then runs the search and fills the
        // result list.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /**
     * Looks only at direct children of the bar, so a field nested deeper is not found and an
     * AssertionError ends the test.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) return (EditText) group.getChildAt(i);
        }
        throw new AssertionError("no search field");
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Only rows that are laid out have a view holder; a position off screen gives null and the
        // test fails.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void idle() {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }
}
