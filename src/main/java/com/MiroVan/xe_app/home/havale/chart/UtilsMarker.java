package com.MiroVan.xe_app.home.havale.chart;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats of prices: ASCII digits, "," between thousands when asked.
 */
public class UtilsMarker {

    /** Crypto prices: the same format. */
    public static String formatNumberDigi(double value, int decimals, boolean groupThousands) {
        return formatNumber(value, decimals, groupThousands);
    }

    /** Up to that many decimals, trailing zeros left out. */
    public static String formatNumber(double value, int decimals, boolean groupThousands) {
        // Rounding uses DecimalFormat's default HALF_EVEN. For example, (1234.5, 2, true) gives
        // "1,234.5" and (1234.567, 0, false) gives "1235". Locale.US keeps ASCII digits and "."
        // whatever the device language.
        StringBuilder pattern = new StringBuilder(groupThousands ? "#,##0" : "0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) pattern.append('#');
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
