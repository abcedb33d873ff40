/*
 * Reformats an EditText's number with comma thousands separators after every edit and keeps the
 * cursor at the end. It detaches itself before changing the text and reattaches afterwards,
 * including on failure. The static helpers group a comma-free number string and strip commas back
 * out.
 */
package com.MiroVan.xe_app.home.digi.bottomsheet;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class NumberTextWatcherForThousand implements TextWatcher {
    EditText editText;

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // setText below would call afterTextChanged again; detaching stops that recursion.
            editText.removeTextChangedListener(this);
            String value = editText.getText().toString();
            if (value != null && !value.equals("")) {
                // A leading dot becomes "0.", so ".5" is reset to "0.".
                if (value.startsWith(".")) {
                    editText.setText("0.");
                }
                // A leading zero not followed by a dot empties the field, so "05" becomes "".
                // Formatting "" then throws on charAt(-1), and the catch reattaches the watcher,
                // which leaves the field empty.
                if (value.startsWith("0") && !value.startsWith("0.")) {
                    editText.setText("");
                }
                // Commas from the last pass are removed so the helper regroups plain digits.
                String str = editText.getText().toString().replaceAll(",", "");
                if (!value.equals(""))
                    editText.setText(getDecimalFormattedString(str));
                // setText puts the cursor at the start, so it is moved back to the end.
                editText.setSelection(editText.getText().toString().length());
            }
            editText.addTextChangedListener(this);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reattaching here keeps the watcher working after any failure.
            editText.addTextChangedListener(this);
        }
    }

    /**
     * Groups the integer part in threes from the right: "1234567.89" gives "1,234,567.89". The
     * input must be non-empty and comma-free.
     */
    public static String getDecimalFormattedString(String value) {
        StringTokenizer stringTokenizer = new StringTokenizer(value, ".");
        String integer_part = value;
        String fraction_part = "";
        // With one token, such as "12." or a value with no dot, integer_part keeps the whole value
        // including any trailing dot.
        if (stringTokenizer.countTokens() > 1) {
            // Only the first two tokens are kept, so "1.2.3" formats as "1.2".
            integer_part = stringTokenizer.nextToken();
            fraction_part = stringTokenizer.nextToken();
        }
        String formatted = "";
        int i = 0;
        int j = integer_part.length() - 1;
        // keep a trailing dot while the integer part is grouped
        if (integer_part.charAt(integer_part.length() - 1) == '.') {
            j--;
            formatted = ".";
        }
        for (; ; j--) {
            if (j < 0) {
                if (fraction_part.length() > 0) formatted = formatted + '.' + fraction_part;
                return formatted;
            }
            // A comma goes in before every fourth digit counted from the right.
            if (i == 3) {
                formatted = ',' + formatted;
                i = 0;
            }
            formatted = integer_part.charAt(j) + formatted;
            i++;
        }
    }

    /**
     * Undoes the grouping for parsing: "1,234.5" gives "1234.5".
     */
    public static String trimCommaOfString(String string) {
        if (string.contains(",")) {
            return string.replace(",", "");
        }
        return string;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
