/*
 * Walks the order flow of BuyHavaleAct, whose body_frame shows one step at a time: currency, then
 * amount, then the Receiver step with person and company tabs. A successful submit opens the
 * summary. Shared preferences feed the flow: the wallet balance for the payable figure, and the
 * chosen currency and amount when a test skips to the receiver by posting the value step's event.
 * Submitted orders are checked against the API server's stored copy.
 */
package com.MiroVan.xe_app.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.MiroVan.xe_app.Network;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.BuyHavaleAct;
import com.MiroVan.xe_app.buy_havale.buy.receiver.Company;
import com.MiroVan.xe_app.buy_havale.buy.receiver.Personal;
import com.MiroVan.xe_app.buy_havale.buy.receiver.Receiver;
import com.MiroVan.xe_app.buy_havale.buy.value.DefineValue;
import com.MiroVan.xe_app.eventbus.BuyHavaleBus;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J22: pick a currency, type a grouped amount, a person receiver with a checked IBAN, submit; the summary opens. From the rates list, the flow starts at the amount. */
@RunWith(RobolectricTestRunner.class)
public class BuyOrderTest {

    @Test
    public void orderForATypedAmountToATypedIban() throws Exception {
        Buy.start();
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("stock_value", "100000000").commit(); // as the wallet page writes it
        BuyHavaleAct act = Robolectric.buildActivity(BuyHavaleAct.class,
                new Intent().putExtra("from", "buyHavale").putExtra("curr_id", "-1")).setup().get();
        Buy.idle();

        RecyclerView currencies = act.findViewById(R.id.rv_currencies);
        // Each row is scrolled to and bound before it is read. The TRY row's card is clicked; the
        // loop runs on over the other rows without effect.
        for (int i = 0; i < currencies.getAdapter().getItemCount(); i++) {
            currencies.scrollToPosition(i);
            Buy.idle();
            View item = currencies.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) item.findViewById(R.id.currencySign)).getText().toString().equals("TRY")) item.findViewById(R.id.card_view).performClick();
        }
        act.findViewById(R.id.btn_next).performClick();
        Buy.idle();

        Fragment value = act.getSupportFragmentManager().findFragmentById(R.id.body_frame);
        assertEquals(DefineValue.class, value.getClass());
        // Typed per character, so the field regroups as it goes and 12000 shows as 12,000.
        Buy.type(Buy.view(value, R.id.value_et), "12000");
        assertEquals("12,000", Buy.text(value, R.id.value_et));
        // 12000 × 17000, the rate in toman, before the fee and the wallet are applied.
        assertEquals("204,000,000", Buy.text(value, R.id.equal_value));
        assertEquals("104,017,000", Buy.text(value, R.id.payable_value)); // 12000 × 17000 + 1 × 17000 − 100,000,000
        Buy.click(value, R.id.btn_next);

        Receiver receiver = (Receiver) act.getSupportFragmentManager().findFragmentById(R.id.body_frame);
        Personal personal = null;
        // Personal is one of the receiver's child tabs; if it were absent, the view lookup below
        // would fail on null.
        for (Fragment f : receiver.getChildFragmentManager().getFragments()) if (f instanceof Personal) personal = (Personal) f;
        EditText iban = Buy.view(personal, R.id.iban_et);
        iban.setText("TR330006100519786457840000"); // a check digit off
        Buy.click(personal, R.id.btn_confirm_iban);
        assertEquals("شماره IBAN تایید نشد! لطفا اصلاح نمایید", Buy.text(personal, R.id.error_iban));
        // The same check accepts the spaced form of the IBAN, which the summary later shows
        // without spaces.
        iban.setText("TR33 0006 1005 1978 6457 8413 26");
        Buy.click(personal, R.id.btn_confirm_iban);
        // The bank confirmation dialog sits in the Personal tab's parent manager under the tag
        // "about".
        DialogFragment bank = (DialogFragment) personal.getParentFragmentManager().findFragmentByTag("about");
        assertEquals("İş Bankası", Buy.text(bank, R.id.bank_value));
        Buy.click(bank, R.id.submit);
        // Confirming the bank reveals the name field.
        assertEquals(View.VISIBLE, Buy.view(personal, R.id.rl_name_family).getVisibility());
        Buy.type(Buy.view(personal, R.id.name_family_et), "Ahmet Yilmaz");
        Buy.type(Buy.view(personal, R.id.reference_et), "rent");
        // Next on the Receiver submits the order and opens the summary.
        Buy.click(receiver, R.id.btn_next);

        Fragment summary = act.getSupportFragmentManager().findFragmentByTag("buysummary");
        assertNotNull(summary);
        assertEquals("12000", Buy.text(summary, R.id.amount_value));
        assertEquals("TR330006100519786457841326", Buy.text(summary, R.id.receiver_iban_value));
        assertEquals("در انتظار پرداخت", Buy.text(summary, R.id.tv_havale_state));
        // The summary's submit_id lets the stored order be read back from the server.
        String id = summary.requireArguments().getString("submit_id");
        JSONObject stored = Buy.havale(id).getJSONObject("havale_info");
        assertEquals(12000, stored.getInt("buy_curr_amount"));
        assertEquals("rent", stored.getString("reference"));
    }

    /** An IBAN edited after its check takes Next away on either tab; a submit that gets no reply says so. */
    @Test
    public void aChangedIbanTakesNextAwayAndAFailedSubmitSaysSo() throws Exception {
        Buy.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("buy_curr_sign", "TRY").putString("buy_curr_amount", "10").commit(); // as the value step saves them
        BuyHavaleAct act = Robolectric.buildActivity(BuyHavaleAct.class,
                new Intent().putExtra("from", "buyHavale").putExtra("curr_id", "-1")).setup().get();
        EventBus.getDefault().post(new BuyHavaleBus(3, "")); // the value step's Next
        Buy.idle();
        Receiver receiver = (Receiver) act.getSupportFragmentManager().findFragmentById(R.id.body_frame);

        Personal personal = tab(receiver, Personal.class);
        check(personal, "TR330006100519786457841326", "Ahmet Yilmaz");
        ((EditText) Buy.view(personal, R.id.iban_et)).setText("TR320010009999901234567890");
        Buy.click(receiver, R.id.btn_next);
        assertNull(act.getSupportFragmentManager().findFragmentByTag("buysummary"));

        ((ViewPager) Buy.view(receiver, R.id.view_pager_profile)).setCurrentItem(1);
        Buy.idle();
        Company company = tab(receiver, Company.class);
        check(company, "GB29NWBK60161331926819", "Acme Trading");
        // Checking on the company tab records person_company=company for the submit.
        assertEquals("company", PreferenceManager.getDefaultSharedPreferences(act).getString("person_company", ""));
        EditText iban = Buy.view(company, R.id.iban_et);
        // The checked IBAN with one digit dropped.
        iban.setText("GB29NWBK6016133192681");
        Buy.click(receiver, R.id.btn_next);
        assertNull(act.getSupportFragmentManager().findFragmentByTag("buysummary"));

        // Restoring the exact checked IBAN lets Next submit again, so the offline click reaches
        // the network.
        iban.setText("GB29NWBK60161331926819"); // the checked IBAN again
        Buy.type(Buy.view(company, R.id.reference_et), "s");
        Network.offline(true);
        try {
            Buy.click(receiver, R.id.btn_next);
        } finally {
            Network.offline(false);
        }
        // On a failed submit the spinner hides, the toast reports the error and no summary opens.
        assertEquals(View.GONE, Buy.view(receiver, R.id.pb_submit_havale).getVisibility());
        assertEquals("خطایی رخ داد! دوباره تلاش کنید", ShadowToast.getTextOfLatestToast());
        assertNull(act.getSupportFragmentManager().findFragmentByTag("buysummary"));
    }

    private static <T extends Fragment> T tab(Receiver receiver, Class<T> type) {
        // Returns the first child of that type, or fails naming the type.
        for (Fragment f : receiver.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Checks the IBAN on that receiver tab, confirms its bank and fills in name and reference. */
    private static void check(Fragment tab, String iban, String name) {
        ((EditText) Buy.view(tab, R.id.iban_et)).setText(iban);
        // Each click idles, so the bank dialog exists by the time it is looked up.
        Buy.click(tab, R.id.btn_confirm_iban);
        Buy.click((DialogFragment) tab.getParentFragmentManager().findFragmentByTag("about"), R.id.submit);
        Buy.type(Buy.view(tab, R.id.name_family_et), name);
        Buy.type(Buy.view(tab, R.id.reference_et), "rent");
    }

    @Test
    public void fromTheRatesListAnExactAmountComesBackAndBackLeaves() throws Exception {
        Buy.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("stock_value", "20000001").commit();
        // Coming from HavaleFragment, the currency arrives in the extras (rate 17000, fee 1 unit,
        // max 20000), so the flow opens at the amount step.
        BuyHavaleAct act = Robolectric.buildActivity(BuyHavaleAct.class, new Intent().putExtra("from", "HavaleFragment").putExtra("curr_id", 8L)
                .putExtra("sign", "TRY").putExtra("country", "ترکیه").putExtra("currencyName", "لیر").putExtra("value", 17000.0)
                .putExtra("wage_value", "1").putExtra("max_havale_value", "20000")).setup().get();
        Buy.idle();

        Fragment value = act.getSupportFragmentManager().findFragmentById(R.id.body_frame);
        // The wallet balance from preferences, shown grouped.
        assertEquals("20,000,001", Buy.text(value, R.id.wallet_value));
        Buy.type(Buy.view(value, R.id.value_et), "12000.5");
        assertEquals("184,025,499", Buy.text(value, R.id.payable_value)); // 12000.5 × 17000 + 1 × 17000 − 20,000,001
        Buy.click(value, R.id.btn_next);
        act.onBackPressed(); // from the receiver back to the amount, stored as 12000.5
        Buy.idle();
        // After back, the amount step is a new fragment in body_frame; it is looked up again
        // before checking that 12000.5 was restored.
        value = act.getSupportFragmentManager().findFragmentById(R.id.body_frame);
        assertEquals("184,025,499", Buy.text(value, R.id.payable_value));
        act.onBackPressed(); // the amount was the first step shown
        Buy.idle();
        // Back from the first shown step finishes the activity rather than showing the currency
        // list.
        assertTrue(act.isFinishing());
    }
}
