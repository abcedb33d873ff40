/*
 * Tests the BuySummary screen opened over the hub for orders placed through the API. The payable
 * amount, the discount codes and the submit button's text follow the order, the wallet and whether
 * the SMS code was confirmed. A covered order asks for the SMS code and then pays from the wallet;
 * a short one opens the PayPing charge page for the gap. The spend and charge helpers move the
 * wallet directly through the API, and results are checked both on screen and in the server's
 * stored order and wallet.
 */
package com.MiroVan.xe_app.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.summary.BotShtVerifyMobile;
import com.MiroVan.xe_app.buy_havale.buy.summary.BuySummary;
import com.MiroVan.xe_app.eventbus.ShowSummaryTransactionsBus;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.settings.pay.PayPing;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/** J23: the summary: discount codes, payment from the wallet after the SMS code, the short wallet, renewing and repeating, a code asked for again. */
@RunWith(RobolectricTestRunner.class)
public class BuySummaryTest {

    /**
     * Uses setText rather than typed keystrokes; the submit click idles, so the error or the new
     * payable can be read straight after.
     */
    private void gift(BuySummary summary, String code) {
        EditText field = Buy.view(summary, R.id.et_gift);
        field.setText(code);
        Buy.click(summary, R.id.btn_submit_gift);
    }

    /** Pays an order of that many lira (and its fee) from the buyer's wallet with the stand-in directly. */
    private void spend(long units) throws Exception {
        // Places a TRY order and pays it at once; with the one-unit fee it costs (units + 1) ×
        // 17000 toman.
        Buy.server("command", "final_submit_havale", "user_id", Buy.USER, "submit_id", Buy.order("TRY", String.valueOf(units)), "gift_code", "-1",
                "gift_id", "-1", "gift_code_value", "-1", "payable_value", "0");
    }

    /** Charges the buyer's wallet by that many toman with the stand-in directly, paid. */
    private void charge(long toman) throws Exception {
        // Requests a payment, marks it paid with a test card, then verifies it, which credits the
        // wallet.
        String payment = Buy.server("command", "pay_ping_request", "user_id", Buy.USER, "amount", String.valueOf(toman)).getString("payment_id");
        Buy.server("command", "test_pay_ping_paid", "user_id", Buy.USER, "card_num", "6037991234567890");
        Buy.server("command", "pay_ping_verify", "user_id", Buy.USER, "payment_id", payment);
    }

    @Test
    public void discountCodeThenPaymentFromTheWalletAfterTheSmsCode() throws Exception {
        MainActivity activity = Buy.start();
        String id = Buy.order("TRY", "100"); // 100 × 17000 + 1 × 17000 = 1,717,000 toman
        String before = Buy.wallet();
        BuySummary summary = Buy.open(activity, new BuySummary(), id);
        // The grouped payable before any discount.
        assertEquals("1,717,000", Buy.text(summary, R.id.payable_value));

        // Each rejected code shows its own error in error_gift, and the accepted one clears it.
        gift(summary, "ABCDE");
        assertEquals("چنین کدی وجود ندارد", Buy.text(summary, R.id.error_gift));
        gift(summary, "YALDA");
        assertEquals("کد منقضی شده است", Buy.text(summary, R.id.error_gift));
        gift(summary, "WELCOME");
        assertEquals("کد قبلا توسط شما استفاده شده است", Buy.text(summary, R.id.error_gift));
        gift(summary, "NOROOZ"); // one unit off
        assertEquals("", Buy.text(summary, R.id.error_gift));
        // 1,717,000 − 17,000 for the one lira off.
        assertEquals("1,700,000", Buy.text(summary, R.id.payable_value));
        // The phone is not yet confirmed for payment, so submit leads to the SMS code.
        assertEquals("تایید شماره موبایل", Buy.text(summary, R.id.btn_submit));

        Buy.click(summary, R.id.btn_submit);
        DialogFragment sms = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("offline_pay");
        ((EditText) Buy.view(sms, R.id.otp_view)).setText("0000"); // codes are 1000-9999
        Buy.click(sms, R.id.btn_submit);
        assertEquals("کد فعالسازی اشتباه است،\n دوباره تلاش کنید.", Buy.text(sms, R.id.error_otp));
        assertEquals(View.VISIBLE, Buy.view(sms, R.id.error_otp).getVisibility());
        // The wrong code takes nothing from the wallet.
        assertEquals(before, Buy.wallet());
        ((EditText) Buy.view(sms, R.id.otp_view)).setText(Buy.lastSmsCode());
        Buy.click(sms, R.id.btn_submit);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("offline_pay"));
        // Once the code is confirmed, the same button pays from the wallet.
        assertEquals("پرداخت از کیف پول", Buy.text(summary, R.id.btn_submit));

        Buy.click(summary, R.id.btn_submit);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("about")); // the success dialog
        JSONObject paid = Buy.havale(id).getJSONObject("havale_info");
        assertEquals(1, paid.getInt("havale_state"));
        // payed_value is the discounted 1,700,000, and gift_value 1 records the one-lira discount.
        assertEquals("1700000", paid.getString("payed_value"));
        assertEquals(1, paid.getInt("gift_value"));
        // BigDecimal compareTo ignores scale, so "1700000" and "1700000.00" compare equal; the
        // wallet must drop by exactly the paid amount.
        assertEquals(0, new BigDecimal(before).subtract(new BigDecimal(1700000)).compareTo(new BigDecimal(Buy.wallet())));
    }

    @Test
    public void shortWalletOpensThePaymentPageWhichAnswersUnpaid() throws Exception {
        MainActivity activity = Buy.start();
        String id = Buy.order("TRY", "2000"); // 34,017,000 toman: more than the wallet
        String before = Buy.wallet();
        BuySummary summary = Buy.open(activity, new BuySummary(), id);
        // 2000 × 17000 + 17000 = 34,017,000 toman, and the button offers only the shortfall.
        long due = 34017000L - Long.parseLong(before);
        // %,d groups with commas as the screen does; the trailing space is part of the button
        // text.
        assertEquals("شارژ کیف پول: " + String.format("%,d", due) + " تومان ", Buy.text(summary, R.id.btn_submit));

        Buy.click(summary, R.id.btn_submit);
        Intent charge = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PayPing.class.getName(), charge.getComponent().getClassName());
        assertEquals(String.valueOf(due), charge.getStringExtra("amount"));
        // The payment page is built from the same intent the summary started.
        PayPing pay = Robolectric.buildActivity(PayPing.class, charge).setup().get();
        assertEquals(String.valueOf(due), ((TextView) pay.findViewById(R.id.pay_amount)).getText().toString());
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("پرداخت انجام نشد و کیف پول شارژ نشد.", ((TextView) pay.findViewById(R.id.pay_state)).getText().toString());
        // The payment fails, so the wallet and the order state stay as they were.
        assertEquals(before, Buy.wallet());
        assertEquals(0, Buy.havale(id).getJSONObject("havale_info").getInt("havale_state"));
    }

    @Test
    public void largeOrderShowsItsPayableConfiguredExpiryAndDiscountedCharge() throws Exception {
        MainActivity activity = Buy.start();
        // Sets the order expiry in the stored remote config to 1800 seconds (30 minutes) before
        // the summary reads it.
        new database_remote(activity).getWritableDatabase()
                .execSQL("UPDATE remote_config SET value = '1800' WHERE name = 'havale_order_expiration'");
        String id = Buy.order("USD", "4000"); // (4000 + 10) × 580000 = 2,325,800,000 toman
        long due = 2325800000L - Long.parseLong(Buy.wallet());
        BuySummary summary = Buy.open(activity, new BuySummary(), id);
        // The countdown starts from 30 minutes, so it shows 0:30 or already 0:29 when read; the
        // assertion message is the actual text.
        assertTrue(Buy.text(summary, R.id.tv_timer), Buy.text(summary, R.id.tv_timer).matches(" زمان تا پرداخت: 0:(29|30):\\d+"));
        assertEquals("2,325,800,000", Buy.text(summary, R.id.payable_value));
        assertEquals("شارژ کیف پول: " + String.format("%,d", due) + " تومان ", Buy.text(summary, R.id.btn_submit));

        gift(summary, "MEHR"); // one dollar off
        // One dollar off lowers the shortfall by the 580000 toman rate.
        assertEquals("شارژ کیف پول: " + String.format("%,d", due - 580000) + " تومان ", Buy.text(summary, R.id.btn_submit));
        Buy.click(summary, R.id.btn_submit);
        // The charge page receives that same reduced amount.
        assertEquals(String.valueOf(due - 580000), Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("amount"));
    }

    @Test
    public void expiredOrderIsRenewedAndDoneOrderRepeated() throws Exception {
        MainActivity activity = Buy.start();
        EventBus.getDefault().post(new ShowSummaryTransactionsBus(202)); // seeded awaiting payment, long ago; the hub opens it
        Buy.idle();
        BuySummary expired = (BuySummary) activity.getSupportFragmentManager().findFragmentByTag("buysummary");
        // Past its payment time, the order offers renewal.
        assertEquals("اتمام زمان پرداخت", Buy.text(expired, R.id.tv_havale_state));
        assertEquals("به روزرسانی سفارش", Buy.text(expired, R.id.btn_submit));
        long wallet = Long.parseLong(Buy.wallet());
        // With the 17000 rate and the one-lira fee, this spends floor(wallet / 17000) × 17000. A
        // 1,000,000 wallet spends 58 × 17000 = 986,000 and keeps 14,000, which is less than the
        // renewed order's 41 × 17000 = 697,000.
        spend(wallet / 17000 - 1); // meanwhile the wallet is spent down to less than this order
        long left = Long.parseLong(Buy.wallet());
        Buy.click(expired, R.id.btn_submit);
        // The renewed button text is captured before the wallet is charged back, so it shows the
        // shortfall against the spent-down wallet.
        String renewed = Buy.text(expired, R.id.btn_submit);
        // Restores the wallet, so the repeated order below is covered and its submit opens the SMS
        // dialog.
        charge(wallet - left);
        assertEquals("در انتظار پرداخت", Buy.text(expired, R.id.tv_havale_state));
        assertEquals("شارژ کیف پول: " + String.format("%,d", 41 * 17000 - left) + " تومان ", renewed);
        // Renewing leaves the order awaiting payment on the server.
        assertEquals(0, Buy.havale("202").getJSONObject("havale_info").getInt("havale_state"));

        BuySummary done = Buy.open(activity, new BuySummary(), "201"); // seeded done
        assertEquals("انجام شده", Buy.text(done, R.id.tv_havale_state));
        // Repeat places a copy of the done order, shown as awaiting payment with the same amount
        // of 30.
        Buy.click(done, R.id.rl_havale_repeat);
        assertEquals("در انتظار پرداخت", Buy.text(done, R.id.tv_havale_state));
        assertEquals("30", Buy.text(done, R.id.amount_value));
        Buy.click(done, R.id.btn_submit); // the SMS code is asked for the new order, not the done one
        DialogFragment sms = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("offline_pay");
        // The dialog's submit_id is the new copy's id, which the server holds as a fresh 30-lira
        // order.
        String copy = sms.requireArguments().getString("submit_id");
        assertEquals(0, Buy.havale(copy).getJSONObject("havale_info").getInt("havale_state"));
        assertEquals(30, Buy.havale(copy).getJSONObject("havale_info").getInt("buy_curr_amount"));
    }

    @Test
    public void codeAskedForAgainAfterTheWaitIsVerified() throws Exception {
        MainActivity activity = Buy.start();
        // The dialog is bound to a new 10-lira order and shown under the same tag the summary
        // uses.
        BotShtVerifyMobile sms = BotShtVerifyMobile.newInstance(Buy.order("TRY", "10"));
        sms.show(activity.getSupportFragmentManager(), "offline_pay");
        Buy.idle();
        // Advances the main looper's clock by 31 seconds, past the resend wait, so the button
        // turns into resend.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("دریافت مجدد کد فعالسازی", Buy.text(sms, R.id.btn_submit));
        Buy.click(sms, R.id.btn_submit); // a new code is sent; no SMS reaches the app
        ((EditText) Buy.view(sms, R.id.otp_view)).setText(Buy.lastSmsCode());
        Buy.click(sms, R.id.btn_submit);
        // A correct code closes the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("offline_pay"));
    }
}
