/*
 * Drives the hub's buy tab for each sign-in state and, for the verified buyer, its contacts and
 * recent orders. tab rewrites the signed-in user in shared preferences and re-selects the buy tab
 * so it rebuilds from them. Each test then reads the tab's views and compares them with replies
 * fetched from the API server, or cuts the network to check the failure path. Every state change
 * within a test goes through tab.
 */
package com.MiroVan.xe_app.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.Network;
import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.BuyHavale;
import com.MiroVan.xe_app.buy_havale.contacts_detail.BottomSheetContactsDetail;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.settings.verify.VerifyAccount;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

/** J21: the buy tab for each account state; the verified buyer's recent orders and frequent contacts. */
@RunWith(RobolectricTestRunner.class)
public class BuyHavaleTest {

    /** Signs in as that seed user (null: signed out) and shows the buy tab through the hub's tabs. */
    private BuyHavale tab(MainActivity activity, String user, String verifySt) {
        // A null user is stored as "-1", the signed-out value; commit() makes it visible before
        // the tab is rebuilt.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", user == null ? "-1" : user).putString("verify_st", verifySt).commit();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        // Selecting tab 2 first and then tab 1 makes a real selection change. Selecting the tab
        // that is already selected only reports a reselection and would not rebuild the buy tab.
        tabs.getTabAt(2).select();
        tabs.getTabAt(1).select();
        Buy.idle();
        // The rebuilt buy tab is whatever fragment now sits in frame_container.
        return (BuyHavale) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static int visibility(Fragment f, int id) {
        return Buy.view(f, id).getVisibility();
    }

    /** The verify button's VerifyAccount start: its verify_st_now. */
    private static int verifyStNow(MainActivity activity, BuyHavale tab) {
        Buy.click(tab, R.id.btn_verify);
        // getNextStartedActivity takes the intent off the queue, so each call sees only the start
        // caused by this click; -1 marks a missing extra.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyAccount.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("verify_st_now", -1);
    }

    @Test
    public void eachAccountStateShowsItsGuidance() throws Exception {
        MainActivity activity = Buy.start();

        // Signed out: the no-data view shows, with the sign-in button but no verify button.
        BuyHavale tab = tab(activity, null, "0");
        assertEquals(View.VISIBLE, visibility(tab, R.id.sv_no_data));
        assertEquals("برای خرید حواله باید وارد حساب کاربری خود شوید.", Buy.text(tab, R.id.no_data_texts).trim());
        assertEquals(View.GONE, visibility(tab, R.id.btn_verify));
        Buy.click(tab, R.id.btn_login); // the hub opens Login
        // The Login screen the hub opened carries from=buy_havale.
        assertEquals("buy_havale", activity.getSupportFragmentManager().findFragmentByTag("Login").requireArguments().getString("from"));
        // Back closes Login before the next state is set.
        activity.onBackPressed();

        tab = tab(activity, "41", "0"); // not verified: the verify button starts the steps
        assertEquals("برای خرید حواله ابتدا باید حساب کاربری خود را احراز هویت کنید.", Buy.text(tab, R.id.no_data_texts).trim());
        assertEquals(View.GONE, visibility(tab, R.id.btn_login));
        // The stored verify_st "0" reaches VerifyAccount unchanged as verify_st_now, just as "2"
        // does for the waiting user below.
        assertEquals(0, verifyStNow(activity, tab));

        tab = tab(activity, "42", "2"); // waiting: the same button opens the request's summary
        assertEquals("مدارک شما در حال بررسی است.", Buy.text(tab, R.id.no_data_texts).trim());
        assertEquals("در انتظار احراز هویت...", Buy.text(tab, R.id.btn_verify));
        assertEquals(View.GONE, visibility(tab, R.id.btn_login));
        assertEquals(2, verifyStNow(activity, tab));

        tab = tab(activity, "121", "5"); // verified, no order yet: the first-order intro
        // With verify_st 5 and no orders, the spinner is gone and the data area stays hidden; only
        // the first-order button leads on.
        assertEquals(View.GONE, visibility(tab, R.id.pb));
        assertEquals(View.GONE, visibility(tab, R.id.rl_data));
        assertEquals("این اولین سفارش حواله شماست.", Buy.text(tab, R.id.no_data_texts).trim());
        assertEquals(View.VISIBLE, visibility(tab, R.id.btn_buy_first));
        assertEquals(View.GONE, visibility(tab, R.id.btn_verify));
    }

    /** With no remote values stored, each state shows its built-in intro and steps, not empty text. */
    @Test
    public void withoutRemoteValuesEachStateKeepsItsBuiltInTexts() throws Exception {
        MainActivity activity = Buy.start();
        // Stores an empty list of remote values, so each text below must come from the tab's
        // built-in strings; startsWith checks only each text's opening.
        new database_remote(activity).insertpost(Collections.emptyList());

        BuyHavale tab = tab(activity, null, "0");
        assertTrue(Buy.text(tab, R.id.no_data_texts).trim().startsWith("حواله چیست؟"));
        assertTrue(Buy.text(tab, R.id.no_data_steps).trim().startsWith("احراز هویت"));
        tab = tab(activity, "41", "0");
        assertTrue(Buy.text(tab, R.id.no_data_texts).trim().startsWith("احراز هویت"));
        assertTrue(Buy.text(tab, R.id.no_data_steps).trim().startsWith("مراحل سفارش"));
        // The verified user without orders gets the same built-in texts as the unverified one.
        tab = tab(activity, "121", "5"); // no order yet
        assertTrue(Buy.text(tab, R.id.no_data_texts).trim().startsWith("احراز هویت"));
        assertTrue(Buy.text(tab, R.id.no_data_steps).trim().startsWith("مراحل سفارش"));
    }

    /** The row of that list whose text view id shows that text. */
    private static View row(RecyclerView list, int id, String text) {
        // Each row is scrolled to and laid out before reading, because
        // findViewHolderForAdapterPosition returns null for rows RecyclerView has not bound.
        // Throws if no row's text matches exactly.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Buy.idle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) item.findViewById(id)).getText().toString().equals(text)) return item;
        }
        throw new AssertionError("no row " + text);
    }

    private static String contactPic() throws Exception {
        // org.json turns a JSON null into the string "null", which the upload loop below waits to
        // see change.
        return Buy.server("command", "buy_havale_contacts", "user_id", Buy.USER).getJSONArray("contacts").getJSONObject(0).getString("contact_pic");
    }

    @Test
    public void verifiedBuyerSeesRecentOrdersAndFrequentContacts() throws Exception {
        MainActivity activity = Buy.start();
        BuyHavale tab = tab(activity, Buy.USER, "5");
        assertEquals(View.VISIBLE, visibility(tab, R.id.rl_data));
        assertEquals(View.VISIBLE, visibility(tab, R.id.btn_buy));

        RecyclerView contacts = Buy.view(tab, R.id.contacts_rv);
        // Two seeded contacts. The click target is the row's rl view, not the row itself.
        assertEquals(2, contacts.getAdapter().getItemCount());
        row(contacts, R.id.contact_name, "مریم کاظمی").findViewById(R.id.rl).performClick();
        Buy.idle();
        // The contact sheet is found by its tag once the click has been idled.
        BottomSheetContactsDetail sheet = (BottomSheetContactsDetail) activity.getSupportFragmentManager().findFragmentByTag("buy_havale_contacts");
        assertEquals("مریم کاظمی", Buy.text(sheet, R.id.name));
        RecyclerView ibans = Buy.view(sheet, R.id.rv_accounts);
        assertEquals(2, ibans.getAdapter().getItemCount());
        // row throws if an account is missing, so these two calls check that both IBANs are
        // listed.
        row(ibans, R.id.iban_value, "DE89370400440532013000");
        row(ibans, R.id.iban_value, "FR1420041010050500013M02606");
        // A new picture for the contact: the hub picks, compresses and uploads it.
        Buy.click(sheet, R.id.change_photo);
        // The picker intent is captured first so the result can be delivered back against it.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // A 200×200 PNG is registered as the content behind the picked Uri, so reading that Uri
        // yields real image bytes.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/9");
        Shadows.shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Polls the server up to 100 times, 100 ms apart, until it reports a picture for the
        // contact.
        for (int i = 0; i < 100 && contactPic().equals("null"); i++) {
            Buy.idle();
            Thread.sleep(100);
        }
        assertNotEquals("null", contactPic());
        sheet.dismiss();
        Buy.idle();

        RecyclerView orders = Buy.view(tab, R.id.recently_requests_rv);
        // The list must hold every order the server returns for the buyer.
        assertEquals(Buy.server("command", "buy_havale_contacts", "user_id", Buy.USER).getJSONArray("orders").length(), orders.getAdapter().getItemCount());
        // Rows are found by their price text, and the state text is then checked on the same row.
        View expired = row(orders, R.id.price_value, "40 لیر"); // seeded awaiting payment long ago
        assertEquals("اتمام مهلت پرداخت", ((TextView) expired.findViewById(R.id.tv_havale_state)).getText().toString());
        View done = row(orders, R.id.price_value, "30 یورو");
        assertEquals("انجام شده است", ((TextView) done.findViewById(R.id.tv_havale_state)).getText().toString());
        done.findViewById(R.id.card_view).performClick();
        Buy.idle();
        Fragment summary = activity.getSupportFragmentManager().findFragmentByTag("buysummary");
        assertNotNull(summary);
        // Opening the done row passes its order id 201 to the summary, whose amount shows the
        // row's 30.
        assertEquals("201", summary.requireArguments().getString("submit_id"));
        assertEquals("30", Buy.text(summary, R.id.amount_value));
    }

    /** Cut off the network, the contact's accounts and the tab's data hide their spinners and say so. */
    @Test
    public void failedLoadsHideTheirSpinnersWithAMessage() throws Exception {
        MainActivity activity = Buy.start();
        BuyHavale tab = tab(activity, Buy.USER, "5");
        RecyclerView contacts = Buy.view(tab, R.id.contacts_rv);
        // The finally block turns the network back on even when an assertion fails, so later tests
        // are not left offline.
        Network.offline(true);
        try {
            row(contacts, R.id.contact_name, "مریم کاظمی").findViewById(R.id.rl).performClick();
            Buy.idle();
            BottomSheetContactsDetail sheet = (BottomSheetContactsDetail) activity.getSupportFragmentManager().findFragmentByTag("buy_havale_contacts");
            // The sheet hides its spinner and shows the error toast instead of loading forever.
            assertEquals(View.GONE, visibility(sheet, R.id.pb));
            assertEquals("خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
            sheet.dismiss();
            // Clears the recorded toasts, so the next toast check can only pass on the tab
            // reload's own error.
            ShadowToast.reset();

            // Rebuilding the tab while offline makes its own load fail the same way.
            tab = tab(activity, Buy.USER, "5");
            assertEquals(View.GONE, visibility(tab, R.id.pb));
            assertEquals("خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
        } finally {
            Network.offline(false);
        }
    }
}
