/*
 * Exercises the card manager CardsFrag, which openCards adds into MainActivity's main container
 * after Wallet.start has signed a user in. Each scenario drives the card carousel (item_picker),
 * the add/edit form (nested_not_row) and the transactions list. It then checks the result twice:
 * on screen, and in the backend's own record of the user fetched with Wallet.cards. The helpers
 * read the shared activity and cards fields, so openCards must run before any of them. Cards added
 * during a test are deleted again by the end, through the UI or by a direct server command, which
 * keeps the seed card count the other tests compare against. Bank lookup by prefix and transaction
 * amount formatting are also checked without the fragment.
 */
package com.MiroVan.xe_app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.settings.adapter_trans;
import com.MiroVan.xe_app.settings.datamodelTrans;
import com.MiroVan.xe_app.settings.cards.BankEnum;
import com.MiroVan.xe_app.settings.cards.CardsFrag;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** J26: my cards and wallet transactions; add, edit and delete a card; a card's back side and its transactions. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    private MainActivity activity;
    private CardsFrag cards;

    /** As Settings opens it. */
    private void openCards(String userId, String name, String lastName) throws Exception {
        // Wallet.start stores the user in preferences before building MainActivity, so the
        // fragment added next reads this user's name and cards.
        activity = Wallet.start(userId, name, lastName);
        cards = new CardsFrag();
        // It goes on the back stack so that onBackPressed and popBackStackImmediate in the tests
        // can leave it.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.mainact_container, cards).addToBackStack(null).commit();
        Wallet.idle();
    }

    private RecyclerView picker() {
        return Wallet.view(cards, R.id.item_picker);
    }

    private View row(int position) {
        RecyclerView picker = picker();
        // RecyclerView binds only rows near the visible area. Scrolling and settling first means
        // findViewHolderForAdapterPosition returns a holder rather than null for a far position.
        picker.scrollToPosition(position);
        Wallet.idle();
        return picker.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A view of the add/edit form (the carousel rows reuse some of its ids). */
    private <T extends View> T form(int id) {
        // The search is scoped to the form container, so a carousel row's view with the same id is
        // never returned instead.
        return Wallet.<View>view(cards, R.id.nested_not_row).findViewById(id);
    }

    private void submit(String number, String shaba) {
        EditText field = form(R.id.card_num_empty);
        // The field is cleared and then typed key by key, so the grouping watcher sees each digit
        // the way a user's typing would produce it.
        field.setText("");
        Wallet.type(field, number);
        ((EditText) form(R.id.shaba_num)).setText(shaba);
        form(R.id.btn_add_new_card).performClick();
        Wallet.idle();
    }

    private String text(int id) {
        return ((TextView) form(id)).getText().toString();
    }

    @Test
    public void addEditDeleteAndOpenACard() throws Exception {
        openCards("1", "علی", "رضایی");
        JSONObject before = Wallet.cards("1");
        int count = before.getInt("cards_num");
        // Before any card is picked, the carousel has one row per card the backend counts in
        // cards_num, and the transaction list holds all of the user's transactions.
        assertEquals(count, picker().getAdapter().getItemCount());
        assertEquals(before.getJSONArray("trans").length(), ((RecyclerView) Wallet.view(cards, R.id.transactions_recyclerview)).getAdapter().getItemCount());
        // No log line may contain the seed card's full number.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, String.valueOf(log.msg).contains("6037991234567890"));

        // Add: the bank is found from the typed number, the name is the user's.
        Wallet.view(cards, R.id.btn_add).performClick();
        // Below the card limit, add opens the form with the name prefilled as first name, a space,
        // then last name.
        assertEquals(View.VISIBLE, Wallet.view(cards, R.id.nested_not_row).getVisibility());
        assertEquals("علی رضایی", text(R.id.user_name));
        submit("6219861012345678", "IR120190000000101234567001");
        // The bank label and the number grouped in fours both follow from the typed digits. The
        // backend stores the bank's key and status 0, which the new row shows as awaiting
        // approval.
        assertEquals("بانک سامان", text(R.id.tv_bank_name));
        assertEquals("6219 8610 1234 5678", text(R.id.card_num_empty));
        JSONObject added = Wallet.card(Wallet.cards("1"), "6219861012345678");
        assertEquals("saman", added.getString("bank"));
        assertEquals(0, added.getInt("status"));
        assertEquals(count + 1, picker().getAdapter().getItemCount());
        FragmentManager fm = activity.getSupportFragmentManager();
        // A successful add also shows the WaitAdminValidateDg dialog, found by its tag.
        assertNotNull(fm.findFragmentByTag("WaitAdminValidateDg"));

        // Edit it from its row: the form comes back filled, a new shaba is stored.
        View row = row(count);
        // The added card is expected at index count, right after the seed cards.
        assertEquals("در انتظار تأیید", ((TextView) row.findViewById(R.id.card_state)).getText().toString());
        row.findViewById(R.id.btn_edit).performClick();
        Wallet.idle();
        // Editing reuses the add form: the button is relabelled and the stored number comes back
        // in grouped form.
        assertEquals("ویرایش", ((Button) form(R.id.btn_add_new_card)).getText().toString());
        assertEquals("6219 8610 1234 5678", text(R.id.card_num_empty));
        ((EditText) form(R.id.shaba_num)).setText("IR550190000000101234567002");
        form(R.id.btn_add_new_card).performClick();
        Wallet.idle();
        // The backend's copy of the same card, found again by number, must now hold the new shaba.
        assertEquals("IR550190000000101234567002", Wallet.card(Wallet.cards("1"), "6219861012345678").getString("shaba_code"));
        assertEquals(View.VISIBLE, Wallet.view(cards, R.id.ll_card_exists).getVisibility());

        // A tap on the first card: its back shows its shaba, the list only its transactions.
        JSONObject first = Wallet.cards("1").getJSONArray("cards").getJSONObject(0);
        row(0).performClick();
        // A tap flips the card with an animation, so the main looper is advanced by 400 ms rather
        // than just settled. Only then is the back side in place to be read.
        Wallet.idle(Duration.ofMillis(400));
        assertEquals(first.getString("shaba_code"), ((TextView) Wallet.view(cards, R.id.card_num_back)).getText().toString());
        JSONArray trans = before.getJSONArray("trans");
        int own = 0;
        // This counts the transactions whose card_num equals the first card's number. For example,
        // 5 transactions of which 2 use that card should leave a list of 2.
        for (int i = 0; i < trans.length(); i++) if (trans.getJSONObject(i).getString("card_num").equals(first.getString("cardNumber"))) own++;
        assertEquals(own, ((RecyclerView) Wallet.view(cards, R.id.transactions_recyclerview)).getAdapter().getItemCount());
        activity.onBackPressed(); // the hub turns the page back
        Wallet.idle();
        // After back, the carousel must show again in place of the card's back side.
        assertEquals(View.VISIBLE, picker().getVisibility());

        // Delete the added card from its row.
        row(count).findViewById(R.id.btn_delete).performClick();
        Wallet.idle();
        // Deleting the added card brings the row count back to the seed count, and Wallet.card
        // returning null shows the backend dropped it too.
        assertEquals(count, picker().getAdapter().getItemCount());
        assertNull(Wallet.card(Wallet.cards("1"), "6219861012345678"));
    }

    @Test
    public void bankIsFoundByTheCardPrefix() {
        // The bank is found from the leading six digits, whether space-grouped or followed by the
        // rest of the number. An unknown prefix gives BankEnum.Na.
        assertEquals(BankEnum.Melli, BankEnum.getBankEnumByCardNumber("6037 99"));
        assertEquals(BankEnum.Mellat, BankEnum.getBankEnumByCardNumber("6104337712345678"));
        assertEquals(BankEnum.Pasrgad, BankEnum.getBankEnumByCardNumber("6393 47"));
        assertEquals(BankEnum.Na, BankEnum.getBankEnumByCardNumber("1234 56"));
        assertEquals("بانک ملت", BankEnum.getBankNameByBankEnum(BankEnum.Mellat));
    }

    @Test
    public void formRefusesAnUnknownBankAndLetsTheNumberBeDeleted() throws Exception {
        openCards("1", "علی", "رضایی");
        int count = Wallet.cards("1").getInt("cards_num");
        Wallet.view(cards, R.id.btn_add).performClick();
        submit("1234561234561234", "");
        // An unknown prefix is refused with an error and nothing is stored, so cards_num stays the
        // same.
        assertEquals("بانک مشخص نشده است!", text(R.id.error_card_submit));
        assertEquals(count, Wallet.cards("1").getInt("cards_num"));

        EditText number = form(R.id.card_num_empty);
        number.setText("");
        Wallet.type(number, "60379");
        // A space is inserted after every four digits, so typing 60379 shows 6037 9.
        assertEquals("6037 9", number.getText().toString());
        // Two deletes from the end of 6037 9 must leave 603. The grouping space therefore goes
        // away without costing a keypress; otherwise the second delete would only have removed the
        // space, leaving 6037.
        for (int i = 0; i < 2; i++) number.getText().delete(number.length() - 1, number.length());
        assertEquals("603", number.getText().toString());

        // A pasted number, and new leading digits, find their bank.
        number.setText("6104337712345678");
        // Setting the whole number at once, as a paste does, must still update the bank label.
        assertEquals("بانک ملت", text(R.id.tv_bank_name));
        // Replacing the first seven characters must switch the label too, so the lookup reacts to
        // changes at the start of an existing number.
        number.getText().replace(0, 7, "6037 99");
        assertEquals("بانک ملی", text(R.id.tv_bank_name));
    }

    @Test
    public void aDeletedCardNoLongerCountsTowardsTheLimit() throws Exception {
        String[] added = {"6219861012345678", "5892101234567890"};
        for (String number : added) {
            // Two cards are added straight on the server, bringing the user to 4 cards, which the
            // next step treats as the limit.
            Wallet.server("command", "submit_new_card", "user_id", "1", "card_num_empty", number, "bank_name", "Saman", "user_name", "علی رضایی", "shaba_num", "");
        }
        assertEquals(4, Wallet.cards("1").getInt("cards_num"));

        // At the limit the add button only turns red for five seconds; leaving meanwhile is no crash.
        openCards("1", "علی", "رضایی");
        Wallet.view(cards, R.id.btn_add).performClick();
        // At the limit the form stays hidden.
        assertEquals(View.GONE, Wallet.view(cards, R.id.nested_not_row).getVisibility());
        activity.getSupportFragmentManager().popBackStackImmediate();
        // With the fragment popped, the looper is run past the 5-second red state, so any delayed
        // reset runs after the view is gone. The test fails if that throws.
        Wallet.idle(Duration.ofSeconds(6));

        // After a delete the form opens again.
        openCards("1", "علی", "رضایی");
        // Row 3 is the last of the four cards, and deleting it drops the user below the limit.
        row(3).findViewById(R.id.btn_delete).performClick();
        Wallet.idle();
        Wallet.view(cards, R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, Wallet.view(cards, R.id.nested_not_row).getVisibility());

        // Cleanup removes whichever of the two added cards is still there by its id, leaving only
        // the seed cards.
        JSONObject left = Wallet.cards("1");
        for (String number : added) {
            JSONObject card = Wallet.card(left, number);
            if (card != null) Wallet.server("command", "delete_present_card", "user_id", "1", "card_num_empty", number, "card_id", card.getString("id"));
        }
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aLargeTransactionAmountKeepsItsDigits() {
        datamodelTrans trans = new datamodelTrans();
        // 16777217 is 2^24+1, the first integer a float cannot hold exactly. The row must show
        // every digit with comma grouping, so the value must not pass through a float.
        trans.setValue("16777217");
        trans.setType("invoke");
        trans.setCard_number("6037991234567890");
        trans.setTime("1764740000");
        trans.setState(0);
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView.Adapter adapter = new adapter_trans(context, List.of(trans));
        // The adapter is used bare, with a FrameLayout as parent and view type 0, without
        // attaching it to a RecyclerView.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("16,777,217", ((TextView) row.itemView.findViewById(R.id.paymentValue)).getText().toString());
    }

    @Test
    public void cardStatusesShowTheirMessages() throws Exception {
        // Already registered (the seed card).
        openCards("1", "علی", "رضایی");
        Wallet.view(cards, R.id.btn_add).performClick();
        // The seed card's number is already registered, so it is refused.
        submit("6037991234567890", "");
        assertEquals("این شماره کارت قبلا ثبت شده است!", text(R.id.error_card_submit));

        // No such card: it was deleted (elsewhere) while its edit form was open; the add form then adds again.
        submit("5892101234567890", "");
        assertEquals("", text(R.id.error_card_submit)); // the refusal above is gone
        JSONObject added = Wallet.card(Wallet.cards("1"), "5892101234567890");
        // The new card's edit form is opened from the last row. The card is then deleted on the
        // server behind it, so the edit submit finds no such card.
        row(picker().getAdapter().getItemCount() - 1).findViewById(R.id.btn_edit).performClick();
        Wallet.idle();
        Wallet.server("command", "delete_present_card", "user_id", "1", "card_num_empty", "5892101234567890", "card_id", added.getString("id"));
        form(R.id.btn_add_new_card).performClick();
        Wallet.idle();
        assertEquals("چنین شماره کارتی برای شما ثبت نشده است!!", text(R.id.error_card_submit));
        activity.onBackPressed(); // the hub turns the page back
        Wallet.view(cards, R.id.btn_add).performClick();
        assertEquals("ثبت کارت", text(R.id.btn_add_new_card)); // adds, no longer edits

        // Not verified: the user without cards gets the form at once, and is refused.
        openCards("2", "سارا", "احمدی");
        // A user with no cards gets the form straight away, without pressing add.
        assertEquals(View.VISIBLE, Wallet.view(cards, R.id.nested_not_row).getVisibility());
        submit("6274121234567890", "");
        assertEquals("ابتدا احراز هویت کرده و دوباره اقدام نمایید", text(R.id.error_card_submit));
        // The refusal stores nothing for this user.
        assertEquals(0, Wallet.cards("2").getInt("cards_num"));
    }
}
