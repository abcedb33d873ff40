/*
 * Reformats an EditText's number as the user types, grouping integer digits with commas and
 * normalising a leading dot or zero. The static helpers do the grouping and strip the commas back
 * out, so the shown text can be parsed.
 */
package com.MiroVan.xe_app.home.havale.bottomsheet;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class NumberTextWatcherForThousand implements TextWatcher
{

    EditText editText;

    public NumberTextWatcherForThousand(EditText editText)
    {
        this.editText = editText;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void afterTextChanged(Editable s)
    {
        try
        {
            // setText below would fire afterTextChanged again, so the watcher detaches itself
            // first and re-attaches at the end, including in the catch.
            editText.removeTextChangedListener(this);
            String value = editText.getText().toString();


            if (value != null && !value.equals(""))
            {

                if(value.startsWith(".")){
                    editText.setText("0.");
                }
                // A leading zero not followed by a dot clears the field, e.g. typing 05; a leading
                // dot was already replaced with 0. just above.
                if(value.startsWith("0") && !value.startsWith("0.")){
                    editText.setText("");

                }


                // Existing commas are removed first so the grouping is recomputed from plain
                // digits.
                String number = editText.getText().toString().replaceAll( ",", "");
                if (!value.equals(""))
                    editText.setText(getDecimalFormattedString(number));
                editText.setSelection(editText.getText().toString().length());
            }
            editText.addTextChangedListener(this);
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            editText.addTextChangedListener(this);
        }
    }

    // inserts a comma every three digits of the integer part, keeping the fraction as is
    public static String getDecimalFormattedString(String value)
    {
        StringTokenizer tokenizer = new StringTokenizer(value, ".");
        String integer_part = value;
        String fraction_part = "";
        if (tokenizer.countTokens() > 1)
        {
            integer_part = tokenizer.nextToken();
            fraction_part = tokenizer.nextToken();
        }
        String formatted = "";
        int i = 0;
        int j = integer_part.length()-1;

        // A single trailing dot leaves only one token, e.g. 123. gives the integer part 123., so
        // the dot is skipped in the loop but kept to show the user typed a decimal point.
        if( integer_part.charAt( integer_part.length() - 1 ) == '.' )
        {
            j--;
            formatted = ".";
        }

        // Walks the digits right to left, putting a comma before every fourth one; e.g. 1234567.89
        // yields 1,234,567.89.
        for(int k = j; k >= 0; k--)
        {
            if (i == 3)
            {
                formatted = "," + formatted;
                i = 0;
            }
            formatted = integer_part.charAt(k) + formatted;
            i++;
        }
        if (fraction_part.length() > 0)
            formatted = formatted + "." + fraction_part;
        return formatted;
    }

    public static String trimCommaOfString(String string)
    {
        if(string.contains(","))
        {
            return string.replace(",","");
        }
        return string;
    }
}
