// Small stand-in for the Persian date picker library (ir.smartlab.persiandatepicker), written from
// the app's calls: a date in the Persian (Solar Hijri) calendar, months 1-12, converted from the
// Gregorian calendar with the 33-year leap cycle.
package ir.smartlab.persiandatepicker.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PersianCalendar {

    private final int persianYear;
    private final int persianMonth;
    private final int persianDay;

    /** Today. */
    public PersianCalendar() {
        this(new GregorianCalendar());
    }

    public PersianCalendar(int persianYear, int persianMonth, int persianDay) {
        this.persianYear = persianYear;
        this.persianMonth = persianMonth;
        this.persianDay = persianDay;
    }

    public PersianCalendar(Calendar gregorian) {
        int gy = gregorian.get(Calendar.YEAR);
        int gm = gregorian.get(Calendar.MONTH) + 1;
        int gd = gregorian.get(Calendar.DAY_OF_MONTH);
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        // Days since the Persian epoch; 12053 days make a 33-year cycle, 1461 a 4-year one.
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + daysBeforeMonth[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        persianYear = (int) jy;
        if (days < 186) {
            persianMonth = 1 + (int) (days / 31);
            persianDay = 1 + (int) (days % 31);
        } else {
            persianMonth = 7 + (int) ((days - 186) / 30);
            persianDay = 1 + (int) ((days - 186) % 30);
        }
    }

    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }

    /** Days in the given month of the given Persian year: 31, 30, and 29 or 30 for Esfand. */
    public static int daysInMonth(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        int inCycle = Math.floorMod(year + 1595, 33);
        return inCycle % 4 == 0 && inCycle < 32 ? 30 : 29;
    }
}
