/*
 * Follows wallet charging from the card-owner notice sheet to the PayPing activity and on to the
 * backend. The test subscribes itself to the default EventBus only around the dismiss click, so
 * onCharge catches the WalletChargeCC event that click posts. MainActivity then starts PayPing,
 * and that started intent is built into its own activity and driven. After each pay attempt, the
 * backend's stock and the stock_value preference are both checked: unchanged when unpaid, raised
 * by the amount once the test's server command marks the payment paid.
 */
package com.MiroVan.xe_app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.WalletChargeCC;
import com.MiroVan.xe_app.settings.charge_stock.BotShtCreditCardOwner;
import com.MiroVan.xe_app.settings.pay.PayPing;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** J28: charge the wallet: the card-owner notice, then the payment page, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    /**
     * Set only by onCharge, so it stays null unless the event arrives while the test is
     * registered.
     */
    private WalletChargeCC charge;

    @Subscribe
    public void onCharge(WalletChargeCC event) {
        charge = event;
    }

    @Test
    public void noticeThenThePaymentPageWhichAnswersUnpaid() throws Exception {
        MainActivity activity = Wallet.start("1", "علی", "رضایی");
        String stock = Wallet.cards("1").getString("stock");
        // The preference starts equal to the backend's stock, so any later drift between the two
        // shows.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("stock_value", stock).commit();

        // As Settings opens it.
        BotShtCreditCardOwner notice = BotShtCreditCardOwner.newInstance("credit_card_owner_cc", 0, "");
        notice.show(activity.getSupportFragmentManager(), "credit_card_owner_cc");
        Wallet.idle();
        assertTrue(((TextView) Wallet.view(notice, R.id.body)).getText().toString().startsWith("شارژ کیف پول"));
        // Registering just before the click and unregistering right after limits the capture to
        // what this click posts.
        EventBus.getDefault().register(this);
        Wallet.view(notice, R.id.btn_dismiss).performClick();
        Wallet.idle();
        EventBus.getDefault().unregister(this);
        assertNotNull(charge);
        // Dismissing also removes the sheet from the fragment manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("credit_card_owner_cc"));

        // The hub answers WalletChargeCC with the payment page.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PayPing.class.getName(), next.getComponent().getClassName());
        // getNextStartedActivity only records the intent, so the intent is built into a real
        // PayPing activity here.
        PayPing pay = Robolectric.buildActivity(PayPing.class, next).setup().get();
        ((EditText) pay.findViewById(R.id.pay_amount)).setText("500000");
        pay.findViewById(R.id.btn_pay).performClick();
        // An unpaid answer must leave both the backend stock and the preference unchanged.
        assertEquals("پرداخت انجام نشد و کیف پول شارژ نشد.", ((TextView) pay.findViewById(R.id.pay_state)).getText().toString());
        assertEquals(stock, Wallet.cards("1").getString("stock"));
        assertEquals(stock, PreferenceManager.getDefaultSharedPreferences(activity).getString("stock_value", ""));

        // Only the test's own call marks it paid; asking again then raises the wallet.
        Wallet.server("command", "test_pay_ping_paid", "user_id", "1", "card_num", "6037991234567890");
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("پرداخت انجام شد و کیف پول شارژ شد.", ((TextView) pay.findViewById(R.id.pay_state)).getText().toString());
        String raised = Wallet.cards("1").getString("stock");
        // BigDecimal compareTo ignores scale, so 1500000 and 1500000.00 compare equal. For
        // example, a stock of 1000000 must become 1500000.
        assertEquals(0, new BigDecimal(stock).add(new BigDecimal(500000)).compareTo(new BigDecimal(raised)));
        // The preference must hold exactly the backend's new stock string.
        assertEquals(raised, PreferenceManager.getDefaultSharedPreferences(activity).getString("stock_value", ""));
    }
}
