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
import com.MiroVan.xe_app.home.havale.datamodelHavale;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** J11: tap a coin: the converter sheet to toman or a havale currency; type in either field. */
@RunWith(RobolectricTestRunner.class)
public class DigiConverterTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tapOpensTheConverterThroughTheDollarRate() {
        // the havale rates as the havale list caches them: the dollar (id 26) and the euro, in toman
        database_havale havale = new database_havale(app);
        havale.insertpost(Arrays.asList(currency(26, "USD", "دلار", 50000), currency(27, "EUR", "یورو", 55000)));
        until("the havale rates", havale::exists_post_tbl);

        MainActivity host = Digi.start("BTC", "-1");
        row(host, "BTC").findViewById(R.id.rl).performClick();
        until("the converter", () -> host.getSupportFragmentManager().findFragmentByTag("converter") != null);
        View sheet = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("converter")).getDialog().getWindow().getDecorView();
        EditText from = sheet.findViewById(R.id.from_edtxt), to = sheet.findViewById(R.id.to_edtxt);
        assertEquals("Bitcoin (BTC)", ((TextView) sheet.findViewById(R.id.from_curr_name)).getText().toString());

        // 2 BTC in toman: 2 × 9200 $ × 50000
        from.requestFocus();
        from.setText("2");
        assertEquals("920,000,000", to.getText().toString());

        // the euro picked: 2 × 9200 × 50000 / 55000
        DiscreteScrollView picker = sheet.findViewById(R.id.item_picker);
        picker.smoothScrollToPosition(2);
        until("the euro", () -> {
            Digi.layout(sheet);
            return ((TextView) sheet.findViewById(R.id.to_curr_name)).getText().toString().startsWith("یورو");
        });
        assertEquals("16727.2727", to.getText().toString());

        // typed in the other field: 55,000 euro in BTC
        to.requestFocus();
        to.setText("55000");
        assertEquals("55,000", to.getText().toString());
        assertEquals("6.5761", from.getText().toString());
    }

    private static datamodelHavale currency(long id, String sign, String name, double toman) {
        datamodelHavale item = new datamodelHavale();
        item.setId(id);
        item.setSign(sign);
        item.setCurrencyName(name);
        item.setCountry("");
        item.setFlag(sign.toLowerCase() + ".png");
        item.setValue(toman);
        return item;
    }
}
