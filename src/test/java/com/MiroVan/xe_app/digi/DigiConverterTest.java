/*
 * Tests the converter sheet that a tap on a coin row opens. The first test waits for the cached
 * havale rates, types a BTC amount and checks the toman result, picks a different target in the
 * scroll picker, then types into the target field and checks the reverse conversion. The second
 * test empties the havale rate table before tapping and checks that the sheet still opens with the
 * coin's name.
 */
package com.MiroVan.xe_app.digi;

import com.MiroVan.xe_app.MainActivity;

import static com.MiroVan.xe_app.digi.Digi.row;
import static com.MiroVan.xe_app.digi.Digi.until;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.havale.database_havale;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** J11: tap a coin: the converter sheet to toman or a havale currency; type in either field. */
@RunWith(RobolectricTestRunner.class)
public class DigiConverterTest {
    /**
     * The application context, so the test can open the same havale database the app writes to.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tapOpensTheConverterThroughTheDollarRate() {
        MainActivity host = Digi.start("BTC", "-1");
        // the havale rates as Home's havale list caches them: the dollar (id 26) 58,400 and the euro 63,100 toman
        database_havale havale = new database_havale(app);
        // More than two cached rows are needed because the test later picks position 2 in the
        // target picker.
        until("the havale rates", () -> havale.exists_post_tbl() && havale.listposts().size() > 2);
        row(host, "BTC").findViewById(R.id.rl).performClick();
        until("the converter", () -> host.getSupportFragmentManager().findFragmentByTag("converter") != null);
        View sheet = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("converter")).getDialog().getWindow().getDecorView();
        EditText from = sheet.findViewById(R.id.from_edtxt), to = sheet.findViewById(R.id.to_edtxt);
        assertEquals("Bitcoin (BTC)", ((TextView) sheet.findViewById(R.id.from_curr_name)).getText().toString());

        // 2 BTC in toman: 2 × 9200 $ × 58400
        from.requestFocus();
        // 2 × 9200 = 18,400 dollars; 18,400 × 58,400 = 1,074,560,000 toman, shown with thousands
        // separators.
        from.setText("2");
        assertEquals("1,074,560,000", to.getText().toString());

        // the euro picked: 2 × 9200 × 58400 / 63100
        DiscreteScrollView picker = sheet.findViewById(R.id.item_picker);
        // The picker scrolls smoothly, so its label only changes after looper turns; the condition
        // lays the sheet out each time so the picker settles.
        picker.smoothScrollToPosition(2);
        until("the euro", () -> {
            Digi.layout(sheet);
            return ((TextView) sheet.findViewById(R.id.to_curr_name)).getText().toString().startsWith("یورو");
        });
        // 1,074,560,000 / 63,100 ≈ 17029.4769, shown with three decimals and no grouping.
        assertEquals("17029.477", to.getText().toString());

        // typed in the other field: 55,000 euro in BTC
        to.requestFocus();
        // Reverse: 55,000 × 63,100 = 3,470,500,000 toman; divided by 58,400 and then by 9200 ≈
        // 6.4594 BTC, shown with four decimals.
        to.setText("55000");
        // The typed amount itself is regrouped with a thousands separator.
        assertEquals("55,000", to.getText().toString());
        assertEquals("6.4594", from.getText().toString());
    }

    @Test
    public void theConverterOpensBeforeTheHavaleRatesAreCached() {
        MainActivity host = Digi.start("BTC", "-1");
        database_havale havale = new database_havale(app);
        // Rows are only deleted once the table exists, so Home's write cannot refill it before the
        // tap.
        until("the havale rates", () -> havale.exists_post_tbl());
        // Passing null as the where clause deletes every row of tbl_home, leaving the converter
        // with no rates at all.
        havale.getWritableDatabase().delete(database_havale.tbl_home, null, null);
        row(host, "BTC").findViewById(R.id.rl).performClick();
        until("the converter", () -> host.getSupportFragmentManager().findFragmentByTag("converter") != null);
        View sheet = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("converter")).getDialog().getWindow().getDecorView();
        assertEquals("Bitcoin (BTC)", ((TextView) sheet.findViewById(R.id.from_curr_name)).getText().toString());
    }
}
