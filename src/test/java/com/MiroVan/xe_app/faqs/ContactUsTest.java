/*
 * Drives MainActivity's contact page under Robolectric against the remote-config values stored in
 * database_remote. It checks the text each row shows, the intent each link row starts, the pages
 * that the FAQ and support rows open, the bot page and the advertising form. start builds the
 * activity and waits for the remote table to exist. Each test then adds a ContactUs fragment
 * through openContactUs and clicks its views, draining the main looper with idle after each click.
 * Submitted advertising requests are checked in the backend's log file, which serverLog reads.
 */
package com.MiroVan.xe_app.faqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.remote_config.datamodelRemote;
import com.MiroVan.xe_app.settings.ContactUs;
import com.MiroVan.xe_app.settings.faqs.Faqs;
import com.MiroVan.xe_app.settings.support.Supporters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** J30: contact us with the remote values of the stand-in backend: links, the Telegram bot page, the advertising request. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    private MainActivity activity;
    private database_remote remote;

    @Before
    public void start() throws Exception {
        // setup() runs create, start and resume, so MainActivity's start-up work, including the
        // remote fetch, begins before the wait below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        remote = new database_remote(activity);
        // Polls at most 100 times about 100 ms apart, roughly ten seconds; if the table never
        // appears the loop still ends and the tests fail on their own asserts.
        for (int i = 0; i < 100 && !remote.exists_post_tbl(); i++) {
            // Draining the looper between sleeps lets main-thread callbacks of the fetch run,
            // since nothing else pumps the looper in a Robolectric test.
            idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void rowsOpenLinksBotPageAndAdvertisingRequestIsStored() throws Exception {
        View page = openContactUs();
        // The expected text comes from the same database the page reads, so the check holds
        // whatever value the backend sent.
        assertEquals(remote.listposts_single("tlg_desc").getValue(), text(page, R.id.desc_telegram));
        // Each opened call clicks a row and takes the next recorded intent, consuming it, so every
        // row is checked against its own intent; a row that starts nothing gives null and the test
        // fails.
        assertEquals("https://t.me/example", opened(page, R.id.rl_telegram).getDataString());
        assertEquals("https://wa.me/example", opened(page, R.id.rl_whatsapp).getDataString());
        assertEquals("https://twitter.com/example", opened(page, R.id.rl_twitter).getDataString());
        Intent insta = opened(page, R.id.rl_instagram);
        assertEquals("http://instagram.com/_u/example", insta.getDataString());
        // The Instagram row also names the app's package on the intent, not only the URL.
        assertEquals("com.instagram.android", insta.getPackage());
        assertEquals("mailto:support@example.com", opened(page, R.id.rl_email).getDataString());

        page.findViewById(R.id.faq_rl).performClick();
        idle();
        assertTrue(top() instanceof Faqs);
        activity.onBackPressed();
        page.findViewById(R.id.contact_us_rl).performClick();
        idle();
        assertTrue(top() instanceof Supporters);
        activity.onBackPressed();
        idle();
        // The contact fragment's view is looked up again rather than reused, so the clicks below
        // land on the view the fragment shows after coming back from the back stack.
        page = activity.getSupportFragmentManager().findFragmentByTag("contact_us").getView();

        // the Telegram bot page: the remote texts and the pictures from the stand-in
        page.findViewById(R.id.tlg_bot_rl).performClick();
        idle();
        // The bot page is a fragment registered under the tag "telegram_bot".
        View bot = activity.getSupportFragmentManager().findFragmentByTag("telegram_bot").getView();
        assertEquals(remote.listposts_single("bot_1_txt").getValue(), text(bot, R.id.bot_1_txt).trim());
        assertEquals(remote.listposts_single("bot_4_txt").getValue(), text(bot, R.id.bot_4_txt).trim());
        ImageView picture = bot.findViewById(R.id.bot_3_img);
        // The picture loads asynchronously, so this waits up to about ten seconds for a drawable
        // before asserting one is set.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            idle();
            Thread.sleep(100);
        }
        assertNotNull(picture.getDrawable());
        activity.onBackPressed();
        idle();

        View form = openAdvertise(page);
        // nanoTime makes the description unique per run, so the log match cannot come from an
        // older entry in the same log file.
        String desc = "تبلیغ فروشگاه ارز " + System.nanoTime();
        ((EditText) form.findViewById(R.id.et_description)).setText(desc);
        ((EditText) form.findViewById(R.id.et_phone)).setText("09121234567");
        form.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        assertTrue(serverLog().contains("phone=09121234567 desc=" + desc));
        // A successful submit dismisses the form's dialog, which was registered under
        // "select_currency".
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("select_currency"));
    }

    @Test
    public void showSwitchHidesRows() {
        List<datamodelRemote> values = remote.listposts();
        for (datamodelRemote value : values) {
            // "-1" in the two show switches must hide their rows; the other rows are left
            // untouched and must stay visible.
            if (value.getName().equals("tlg_show") || value.getName().equals("mail_show")) value.setValue("-1");
        }
        // The edited values are written back before the page is opened, since the page reads them
        // when it is built.
        remote.insertpost(values);
        View page = openContactUs();
        assertEquals(View.GONE, page.findViewById(R.id.rl_telegram).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_email).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_whatsapp).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_advertise).getVisibility());
    }

    @Test
    public void advertisingFormNeedsDescriptionOver10AndPhoneOver3() throws Exception {
        View form = openAdvertise(openContactUs());
        EditText description = form.findViewById(R.id.et_description);
        EditText phone = form.findViewById(R.id.et_phone);
        // Ten digits padded with spaces: trimmed, the length is 10, not over 10, so the
        // description error shows even though the phone is valid.
        description.setText("  ۱۲۳۴۵۶۷۸۹۰  ");
        phone.setText("09121234567");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("توضیحاتی در مورد آگهی خود بنویسید", text(form, R.id.error_description));
        // Eleven digits pass the description rule, while "912" has only 3 characters, so the phone
        // error shows instead.
        description.setText("۱۲۳۴۵۶۷۸۹۰۱");
        phone.setText("912");
        form.findViewById(R.id.btn_submit).performClick();
        idle();
        // An empty description error shows that the eleven-digit text was accepted.
        assertEquals("", text(form, R.id.error_description));
        assertEquals("شماره تماس خود را وارد نمایید", text(form, R.id.error_phone));
        // This prefix check covers both attempts, since the eleven-digit text starts with the
        // ten-digit one, so neither may have reached the backend log.
        assertFalse(serverLog().contains("desc=۱۲۳۴۵۶۷۸۹۰"));
    }

    // as MessagesFragment opens it
    private View openContactUs() {
        // Added, not replaced, with a back-stack entry, so a back press removes the page and
        // returns to what was there before.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.mainact_container, new ContactUs(), "contact_us").addToBackStack("ContactUs").commit();
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("contact_us").getView();
    }

    private View openAdvertise(View page) {
        page.findViewById(R.id.rl_advertise).performClick();
        idle();
        // The advertising form is a DialogFragment under the tag "select_currency"; its view holds
        // the fields and the submit button.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("select_currency")).getView();
    }

    private Intent opened(View page, int row) {
        page.findViewById(row).performClick();
        idle();
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Object top() {
        // Gives whichever fragment now occupies the main container, which is the page a row click
        // put on top.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainact_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String serverLog() throws Exception {
        // Reads the whole log on every call; the relative path resolves against the working
        // directory the tests run in.
        return new String(Files.readAllBytes(Paths.get("target/server.log")), StandardCharsets.UTF_8);
    }

    private static void idle() {
        // Runs every queued and delayed main-looper task now, so posted and postDelayed work has
        // finished before the next assert.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }
}
