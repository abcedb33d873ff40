/*
 * Opens the converter sheet by tapping a rates row and checks conversion in both directions
 * between the row's currency and the target chosen in the picker, which starts at toman.
 * openConverter stores the sheet's view in a field that pick and type then use, so it must run
 * first in each test. Amounts are grouped with commas, results that are not whole show four
 * decimals, and the expected values trace back to USD at 58400 and EUR at 63100 toman.
 */
package com.MiroVan.xe_app.havale;

import static com.MiroVan.xe_app.havale.HavaleScreen.settle;
import static com.MiroVan.xe_app.havale.HavaleScreen.text;
import static com.MiroVan.xe_app.havale.HavaleScreen.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.MiroVan.xe_app.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: a tap on a row opens the converter; a target picked, an amount typed in either field, the other converted. */
@RunWith(RobolectricTestRunner.class)
public class HavaleConverterTest {

    /**
     * Set by openConverter and read by pick and type; null until a converter is open.
     */
    private View sheet;

    private View openConverter(HavaleScreen screen, String sign) throws Exception {
        screen.row(sign).findViewById(R.id.rl).performClick();
        settle();
        sheet = screen.activity.getSupportFragmentManager().findFragmentByTag("converter").getView();
        // Waits until the picker has settled on its default target, toman, before any amount is
        // typed.
        waitFor(() -> text(sheet, R.id.to_curr_name).equals("تومان ایران"));
        return sheet;
    }

    private void pick(int position, String name) throws Exception {
        ((DiscreteScrollView) sheet.findViewById(R.id.item_picker)).smoothScrollToPosition(position);
        // Scrolling is animated, so the test waits for the target name to change rather than
        // asserting at once.
        waitFor(() -> text(sheet, R.id.to_curr_name).equals(name));
    }

    private void type(int field, String amount) {
        EditText edit = sheet.findViewById(field);
        // Focus moves to the field before the text is set, as when a user types in it.
        edit.requestFocus();
        edit.setText(amount);
    }

    @Test
    public void tappedRowOpensTheConverterThatConvertsEitherWay() throws Exception {
        HavaleScreen screen = new HavaleScreen("-1", "0");
        openConverter(screen, "USD");
        assertEquals("دلار داخلی آمریکا", text(sheet, R.id.from_curr_name));
        type(R.id.from_edtxt, "2");
        // 2 × 58400 = 116800, shown grouped as 116,800.
        assertEquals("116,800", text(sheet, R.id.to_edtxt));

        pick(2, "یورو آلمان");
        type(R.id.to_edtxt, "100");
        // 6310000 / 58400 = 108.04794…, cut to four decimals as 108.0479.
        assertEquals("108.0479", text(sheet, R.id.from_edtxt)); // 100 × 63100 / 58400
    }

    @Test
    public void converterRulesForEachFieldAndTargetLeaveTheRatesListAlone() throws Exception {
        HavaleScreen screen = new HavaleScreen("-1", "0");
        openConverter(screen, "EUR");
        // a leading dot typed into one field leaves the other empty
        type(R.id.to_edtxt, ".");
        assertEquals("", text(sheet, R.id.from_edtxt));
        type(R.id.to_edtxt, "126200");
        // The typed field itself is regrouped as 126,200.
        assertEquals("126,200", text(sheet, R.id.to_edtxt));
        assertEquals("2", text(sheet, R.id.from_edtxt)); // toman / 63100

        pick(1, "دلار داخلی آمریکا");
        type(R.id.from_edtxt, "1");
        // 63100 / 58400 = 1.08048…, rounded to four decimals as 1.0805.
        assertEquals("1.0805", text(sheet, R.id.to_edtxt)); // 63100 / 58400
        // the picker's Toman row stays out of the rates list
        assertEquals("USD EUR GBP AED TRY CAD CNY", screen.signs());
    }

    @Test
    public void largeAmountsAndAmountsWithADigitDeletedConvertExactly() throws Exception {
        HavaleScreen screen = new HavaleScreen("-1", "0");
        openConverter(screen, "USD");
        type(R.id.from_edtxt, "12345");
        assertEquals("720,948,000", text(sheet, R.id.to_edtxt)); // 12345 × 58400
        // the last digit deleted from a grouped amount: "1,234" becomes "1,23", that is 123
        type(R.id.from_edtxt, "1234");
        // The comma left in the middle is ignored: "1,23" is read as 123, and 123 × 58400 =
        // 7,183,200.
        type(R.id.from_edtxt, "1,23");
        assertEquals("7,183,200", text(sheet, R.id.to_edtxt));
        type(R.id.to_edtxt, "1168000");
        // 1168000 / 58400 = 20 exactly, so no decimals are shown.
        assertEquals("20", text(sheet, R.id.from_edtxt));
        type(R.id.to_edtxt, "1,168,00");
        // "1,168,00" is read as 116800, and 116800 / 58400 = 2.
        assertEquals("2", text(sheet, R.id.from_edtxt));
    }
}
