/*
 * Tests the wallet withdrawal sheet BottomSheetStockInvoke and the SMS-code dialogs it leads to,
 * inside MainActivity for user 1. openWithdraw writes the balance to the stock_value preference
 * before the sheet is shown, and the balance shown on the sheet follows that value. The main flow
 * types an amount and submits it, fails once with a wrong code, then enters the code the backend
 * logged for the user's mobile. A second submit files the request, and the test checks the
 * backend's stock, the new transaction and the logs. The other tests cover the minimum and balance
 * limits, large amounts keeping their digits, and a code resent after the 31-second wait.
 */
package com.MiroVan.xe_app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.settings.stock_invoke.BotShtVerifyMobileInvoke;
import com.MiroVan.xe_app.settings.stock_invoke.BottomSheetStockInvoke;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.time.Duration;

/** J27: withdraw from the wallet to a card with a shaba, confirmed by the SMS code; and the amount limits. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    private MainActivity activity;
    private BottomSheetStockInvoke sheet;

    /** As Settings opens it, after writing the wallet balance to pref stock_value. */
    private void openWithdraw(String stock) throws Exception {
        activity = Wallet.start("1", "علی", "رضایی");
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("stock_value", stock).commit();
        sheet = BottomSheetStockInvoke.newInstance();
        sheet.show(activity.getSupportFragmentManager(), "stock_invoke");
        Wallet.idle();
    }

    private String text(Fragment fragment, int id) {
        return ((TextView) Wallet.view(fragment, id)).getText().toString();
    }

    @Test
    public void withdrawToACardAfterTheSmsCode() throws Exception {
        JSONObject before = Wallet.cards("1");
        openWithdraw(before.getString("stock"));
        JSONArray cards = before.getJSONArray("cards");
        int withShaba = 0;
        JSONObject card = null; // the picker's current card: the first with a shaba
        // The cards are walked backwards, so card ends as the first card with a shaba. A
        // shaba_code longer than 5 characters counts as set, and only such cards are expected in
        // the picker.
        for (int i = cards.length() - 1; i >= 0; i--) {
            if (cards.getJSONObject(i).getString("shaba_code").length() > 5) {
                withShaba++;
                card = cards.getJSONObject(i);
            }
        }
        assertEquals(withShaba, ((RecyclerView) Wallet.view(sheet, R.id.item_picker)).getAdapter().getItemCount());

        Wallet.type(Wallet.view(sheet, R.id.increase_value), "250000");
        // Typed digits are grouped with commas as they arrive.
        assertEquals("250,000", text(sheet, R.id.increase_value));
        Wallet.view(sheet, R.id.btn_submit).performClick();
        Wallet.idle();
        // A valid amount opens the SMS-code dialog under the tag offline_pay.
        DialogFragment sms = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("offline_pay");
        assertNotNull(sms);

        ((EditText) Wallet.view(sms, R.id.otp_view)).setText("0000"); // codes are 1000-9999
        Wallet.view(sms, R.id.btn_submit).performClick();
        Wallet.idle();
        // A wrong code shows the error text and makes error_otp visible.
        assertEquals("کد فعالسازی اشتباه است،\n دوباره تلاش کنید.", text(sms, R.id.error_otp));
        assertEquals(View.VISIBLE, Wallet.view(sms, R.id.error_otp).getVisibility());
        ((EditText) Wallet.view(sms, R.id.otp_view)).setText(Wallet.lastSmsCode("09121234567"));
        Wallet.view(sms, R.id.btn_submit).performClick();
        Wallet.idle();
        // The code read from the backend's log for the user's mobile closes the dialog, and the
        // sheet's button becomes the final request submit.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("offline_pay"));
        assertEquals("ثبت درخواست برداشت", text(sheet, R.id.btn_submit));

        // The second submit, now verified, files the request and shows the dialog tagged about.
        Wallet.view(sheet, R.id.btn_submit).performClick();
        Wallet.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("about"));
        JSONObject after = Wallet.cards("1");
        // The stock must drop by exactly 250000, compared with BigDecimal so a difference in scale
        // does not matter.
        assertEquals(0, new BigDecimal(before.getString("stock")).subtract(new BigDecimal(250000)).compareTo(new BigDecimal(after.getString("stock"))));
        // The newest transaction comes first in trans: an invoke request of 250000 for the picked
        // card, in state 0.
        JSONObject request = after.getJSONArray("trans").getJSONObject(0);
        assertEquals("250000", request.getString("request_value"));
        assertEquals("invoke", request.getString("req_type"));
        assertEquals(card.getString("cardNumber"), request.getString("card_num"));
        assertEquals(0, request.getInt("state"));
        // Neither the card number nor its shaba may appear in any log line.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, String.valueOf(log.msg).contains(card.getString("cardNumber")) || String.valueOf(log.msg).contains(card.getString("shaba_code")));
        }
    }

    @Test
    public void amountMustBeAtLeastTheMinimumAndAtMostTheBalance() throws Exception {
        openWithdraw("300000.50");
        // For the balance 300000.50 only the grouped prefix 300,00 is checked, so the test does
        // not depend on how the fraction is shown.
        assertTrue(text(sheet, R.id.stock_value).startsWith("300,00"));
        EditText amount = Wallet.view(sheet, R.id.increase_value);

        Wallet.type(amount, "50000");
        // Below 100,000 a minimum hint appears while typing. Pressing submit then shows the
        // invalid-amount error, and no SMS dialog opens.
        assertEquals("حداقل مبلغ قابل انتقال: 100,000 تومان ", text(sheet, R.id.error_invoke_value));
        Wallet.view(sheet, R.id.btn_submit).performClick();
        Wallet.idle();
        assertEquals("مبلغ صحیح نیست", text(sheet, R.id.error_invoke_value));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("offline_pay"));

        // The field is cleared before each new amount, so the typed digits do not append to the
        // previous ones.
        amount.setText("");
        Wallet.type(amount, "400000");
        // 400000 is more than the 300000.50 balance.
        assertEquals("بیشتر از موجودی است", text(sheet, R.id.error_invoke_value));

        amount.setText("");
        Wallet.type(amount, "300000");
        // 300000 is within both limits, so no error shows, and the no-shaba notice stays hidden
        // while a card with a shaba exists.
        assertEquals("", text(sheet, R.id.error_invoke_value));
        assertEquals(View.GONE, Wallet.view(sheet, R.id.no_card_shaba_set).getVisibility());
    }

    @Test
    public void largeAmountsKeepTheirDigits() throws Exception {
        openWithdraw("30000001");
        // Both the balance and the typed amount are over 2^24, where a float would round, so the
        // grouped text must keep every digit.
        assertTrue(text(sheet, R.id.stock_value).startsWith("30,000,001"));
        Wallet.type(Wallet.view(sheet, R.id.increase_value), "16777217");
        assertEquals("16,777,217", text(sheet, R.id.increase_value));
    }

    @Test
    public void aResentCodeCanBeTypedAndSubmitted() throws Exception {
        activity = Wallet.start("1", "علی", "رضایی");
        // The code dialog is opened on its own for user 1, not through the sheet.
        BotShtVerifyMobileInvoke sms = BotShtVerifyMobileInvoke.newInstance("1");
        sms.show(activity.getSupportFragmentManager(), "verify_invoke");
        // After 31 seconds the submit button has switched to asking for a new code.
        Wallet.idle(Duration.ofSeconds(31));
        assertEquals("دریافت مجدد کد فعالسازی", text(sms, R.id.btn_submit));
        Wallet.view(sms, R.id.btn_submit).performClick(); // no SMS permission here: the code is typed
        Wallet.idle();
        ((EditText) Wallet.view(sms, R.id.otp_view)).setText(Wallet.lastSmsCode("09121234567"));
        // The resent code, read back from the log, must be accepted and close the dialog.
        Wallet.view(sms, R.id.btn_submit).performClick();
        Wallet.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("verify_invoke"));
    }
}
