/*
 * Drives the signed-in account flows through MainActivity: the settings tab in its two states and
 * its rows, editing an account's name, login password, e-mail, mobile number and photo, and the
 * app lock at start. State is set by writing the default preferences (signIn and the name keys).
 * Pages are driven by id with AccountScreens' type and click. Results are checked on screen, in
 * the preferences, through the test's own api calls or in the server's log. Within a test the
 * steps depend on their order: later ones reuse the account, the password and the pages that
 * earlier ones left behind.
 */
package com.MiroVan.xe_app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.view.View;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.Settings;
import com.MiroVan.xe_app.settings.ContactUs;
import com.MiroVan.xe_app.settings.acc_edit.EditAccountFrag;
import com.MiroVan.xe_app.settings.cards.CardsFrag;
import com.MiroVan.xe_app.settings.charge_stock.BotShtCreditCardOwner;
import com.MiroVan.xe_app.settings.login_signup.ActEmailSent;
import com.MiroVan.xe_app.settings.pincode.PinCodeAct;
import com.MiroVan.xe_app.settings.stock_invoke.BottomSheetStockInvoke;
import com.MiroVan.xe_app.settings.transactions.Transactions;
import com.MiroVan.xe_app.settings.verify.VerifyAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Jobs J14-J19 through the account screens, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AccountScreens {

    /**
     * The tab is built twice because settingsTab makes a new Settings each time. The first shows
     * the signed-out block; the second is created after user 121 is stored.
     */
    @Test
    public void j17_settingsTabSignedOutThenSignedInWithTheWalletBalance() throws Exception {
        Settings settings = settingsTab();
        assertEquals(View.VISIBLE, view(settings, R.id.ll_signed_out).getVisibility());
        assertEquals(View.GONE, view(settings, R.id.ll_signed_in).getVisibility());

        // Name and last name go into preferences before the tab is built. The tab shows them
        // joined by one space as the user name.
        prefs.edit().putString("name", "پریسا").putString("last_name", "نوری").commit();
        signIn("121", "1", "5");
        Settings signedIn = settingsTab();
        // The wallet balance arrives after the page opens, so the test waits until stock_value
        // reads 1500000. The tab then shows it as 1,500,000 with thousands separators and the
        // currency word.
        waitFor(() -> "1500000".equals(prefs.getString("stock_value", "")));
        assertEquals(View.VISIBLE, view(signedIn, R.id.ll_signed_in).getVisibility());
        assertEquals("پریسا نوری", text(signedIn, R.id.user_name));
        assertEquals("احراز هویت شده", text(signedIn, R.id.verify_state));
        assertEquals("1,500,000 تومان", text(signedIn, R.id.stock_value));

        // Each row adds a page on top of the same Settings fragment. The clicks run in turn
        // without going back, and top checks only the newest page.
        click(signedIn, R.id.row_edit_account);
        top(EditAccountFrag.class);
        click(signedIn, R.id.row_cards);
        top(CardsFrag.class);
        click(signedIn, R.id.row_transactions);
        top(Transactions.class);
        click(signedIn, R.id.row_contact_us);
        top(ContactUs.class);
        // Invoke and charge open bottom sheets, not pages, so they are looked up by fragment tag
        // instead of through top.
        click(signedIn, R.id.btn_invoke);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("stock_invoke") instanceof BottomSheetStockInvoke);
        click(signedIn, R.id.btn_charge);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("credit_card_owner") instanceof BotShtCreditCardOwner);
        // The verify row starts an activity instead of a fragment. The verify state 5 given to
        // signIn comes back as the verify_st_now extra.
        click(signedIn, R.id.row_verify);
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyAccount.class.getName(), verify.getComponent().getClassName());
        assertEquals(5, verify.getIntExtra("verify_st_now", 0));
    }

    @Test
    public void j18_editAccountNameLoginPasswordEmailMobileAndPhoto() throws Exception {
        // nanoTime makes the address new on every run, so login_user_google creates a fresh
        // account instead of finding an old one.
        String email = "g" + System.nanoTime() + "@example.com";
        String userId = api("login_user_google", "email", email, "name", "سینا", "family", "پاکزاد").getString("user_id");
        prefs.edit().putString("email", email).putString("name", "سینا").putString("last_name", "پاکزاد").commit();
        // Active state 3 is what a Google sign-in stores (see LoginJobsTest). With it, the edit
        // page hides the password row.
        signIn(userId, "3", "5");
        Settings settings = settingsTab();
        click(settings, R.id.row_edit_account);
        EditAccountFrag edit = top(EditAccountFrag.class);
        assertEquals(View.GONE, view(edit, R.id.edit_pass).getVisibility());

        click(edit, R.id.enter_user_pass); // a Google-made account gets e-mail and password login
        type(edit, R.id.password_edittext_user_pass, "first1");
        type(edit, R.id.password_edittext_user_pass_rep, "first1");
        click(edit, R.id.btn_submit_email_user_pass);
        // The set-password request mails the address, so the mail-sent dialog must show that
        // address and be dismissed before the next step.
        dismissMailSent(email);

        signIn(userId, "1", "5"); // as the next login stores it: the e-mail and password pages
        // Going back pops the old edit page. The next click builds a new EditAccountFrag that
        // reads active state 1 and now shows the password row.
        activity.onBackPressed();
        click(settings, R.id.row_edit_account);
        edit = top(EditAccountFrag.class);
        assertEquals(View.VISIBLE, view(edit, R.id.edit_pass).getVisibility());
        click(edit, R.id.edit_account_info);
        type(edit, R.id.name_edittext, "سینا");
        type(edit, R.id.family_edittext, "پاکزادی");
        assertTrue(view(edit, R.id.btn_submit_acc_info).performClick()); // the request leaves the click handler at once
        // The name error line is still empty right after the click. The success text appears only
        // after idle lets the request finish.
        assertEquals("", text(edit, R.id.error_name));
        idle();
        assertEquals("با موفقیت به روز شد", text(edit, R.id.error_name));
        // The settings page underneath shows the new family name as well.
        assertEquals("سینا پاکزادی", text(settings, R.id.user_name));

        click(edit, R.id.edit_pass);
        type(edit, R.id.password_edittext_old, "first1");
        type(edit, R.id.password_edittext_new, "second2");
        type(edit, R.id.password_edittext_new_rep, "second2");
        click(edit, R.id.btn_submit_pass);
        assertEquals("با موفقیت به روز شد", text(edit, R.id.error_pass_new));
        // The old password was first1. A direct login with second2 proves that the server changed
        // it, not only the page.
        assertEquals(1, api("login_user", "email", email, "password", "second2").getInt("success"));

        click(edit, R.id.edit_email);
        type(edit, R.id.password_edittext, "second2");
        // The new address gets a prefix so it differs from the current one.
        type(edit, R.id.mail_edittext_new, "new." + email);
        click(edit, R.id.btn_submit_email);
        dismissMailSent("new." + email);

        click(edit, R.id.edit_mobile);
        type(edit, R.id.mobile_et, "09124445566");
        click(edit, R.id.btn_submit);
        // The code is read from the server log. The log writes the number 09124445566 as
        // +989124445566, with the leading 0 replaced by +98. The last such line is cut at its
        // newline, and the regex keeps only its final four digits: a line ending in 4821 gives
        // 4821.
        String log = serverLog();
        int at = log.lastIndexOf("SMS to +989124445566: ");
        type(edit, R.id.otp_view, log.substring(at, log.indexOf('\n', at)).trim().replaceAll(".*(\\d{4})$", "$1"));
        click(edit, R.id.btn_submit);
        assertEquals("شماره موبایل شما با موفقیت تایید شد.", text(edit, R.id.result_tv));
        assertEquals("09124445566", prefs.getString("mobile_number", ""));

        click(edit, R.id.img_add_pic); // the hub picks through ProfilePicUpload
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 400x300 magenta PNG is registered as the content of a media URI. The pick result
        // returns that URI, so the app uploads those bytes.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload is done once prof_pic holds a name that starts with the user id and an
        // underscore. By then the progress view must be hidden again.
        waitFor(() -> prefs.getString("prof_pic", "").startsWith(userId + "_"));
        assertEquals(View.INVISIBLE, view(edit, R.id.progress).getVisibility());
        // The stored file is fetched back from the server. Its first two bytes show the format the
        // app sent, which differs from the PNG that was picked.
        try (InputStream in = new URL("https://app-server.example/app/api/v3/assets/prof_pic/" + prefs.getString("prof_pic", "")).openStream()) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            assertEquals((byte) 0xFF, head[0]); // the compressed JPEG
            assertEquals((byte) 0xD8, head[1]);
        }
    }

    @Test
    public void j19_appLockCodeAskedAtTheNextStartByCodeOrFingerprint() {
        Settings settings = settingsTab();
        // The code is stored from the settings tab, so each PinCodeAct built afterwards asks for
        // it.
        type(settings, R.id.lock_code, "2580");
        click(settings, R.id.btn_lock);
        assertEquals("قفل برنامه: فعال (برای حذف، خالی ثبت کنید)", text(settings, R.id.lock_state));

        // A wrong code shows the error and keeps the lock running. The right code starts
        // MainActivity and finishes the lock.
        PinCodeAct lock = Robolectric.buildActivity(PinCodeAct.class).setup().get();
        ((android.widget.EditText) lock.findViewById(R.id.pin_code)).setText("1111");
        lock.findViewById(R.id.btn_enter).performClick();
        assertEquals("رمز وارد شده اشتباه است!", ((android.widget.TextView) lock.findViewById(R.id.errorText)).getText().toString());
        assertFalse(lock.isFinishing());
        ((android.widget.EditText) lock.findViewById(R.id.pin_code)).setText("2580");
        lock.findViewById(R.id.btn_enter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());

        // Permission, hardware and one enrolled fingerprint are set on the shadow between
        // buildActivity and setup, so they are in place when the lock activity starts.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ActivityController<PinCodeAct> finger = Robolectric.buildActivity(PinCodeAct.class);
        FingerprintManager fingerprints = finger.get().getSystemService(FingerprintManager.class);
        fingerprint(fingerprints).setIsHardwareDetected(true);
        fingerprint(fingerprints).setDefaultFingerprints(1);
        PinCodeAct byFinger = finger.setup().get();
        // A successful authentication alone, with no code typed, opens MainActivity and finishes
        // the lock.
        fingerprint(fingerprints).authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), shadowOf(byFinger).getNextStartedActivity().getComponent().getClassName());
        assertTrue(byFinger.isFinishing());
    }

    /**
     * The mail-sent dialog is found by the tag about. Its address must match the request's.
     * Dismissing it and idling clears it before the next step.
     */
    private void dismissMailSent(String email) {
        ActEmailSent sent = (ActEmailSent) activity.getSupportFragmentManager().findFragmentByTag("about");
        assertEquals(email, text(sent, R.id.email));
        sent.dismiss();
        idle();
    }
}
