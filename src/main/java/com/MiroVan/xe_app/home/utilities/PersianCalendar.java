/*
 * Does the whole conversion once, in the constructor, and stores the Jalali year, month and day in
 * final fields. The getters only read those fields, and getIranianDate joins them with slashes.
 */
package com.MiroVan.xe_app.home.utilities;

/**
 * Converts a Gregorian date (month 0-based, as Calendar.MONTH gives it) to the Iranian (Jalali) calendar.
 */
public class PersianCalendar {

    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private final int iranianYear;
    private final int iranianMonth;
    private final int iranianDay;

    public PersianCalendar(int gYear, int gMonth, int gDay) {
        // Back to a 1-based month so it can index DAYS_BEFORE_MONTH, whose entries are cumulative
        // day counts for a non-leap year.
        int month = gMonth + 1;
        // From March on, the year is taken one higher so the divide-by-4, 100 and 400 terms below
        // also count the current year's February 29.
        int leapYear = (month > 2) ? gYear + 1 : gYear;
        int days = 355666 + 365 * gYear + (leapYear + 3) / 4 - (leapYear + 99) / 100
                + (leapYear + 399) / 400 + gDay + DAYS_BEFORE_MONTH[month - 1];
        int year = -1595 + 33 * (days / 12053);
        days %= 12053;
        year += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            year += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        iranianYear = year;
        // The first six Jalali months have 31 days and the rest have 30. For example, days 185
        // gives month 1+185/31 = 6 and day 1+185%31 = 31, while days 186 gives month 7 and day 1.
        if (days < 186) {
            iranianMonth = 1 + days / 31;
            iranianDay = 1 + days % 31;
        } else {
            iranianMonth = 7 + (days - 186) / 30;
            iranianDay = 1 + (days - 186) % 30;
        }
    }

    public int getIranianYear() {
        return iranianYear;
    }

    public int getIranianMonth() {
        return iranianMonth;
    }

    public int getIranianDay() {
        return iranianDay;
    }

    public String getIranianDate() {
        // No zero padding is added, so month 7 day 1 ends in "/7/1".
        return iranianYear + "/" + iranianMonth + "/" + iranianDay;
    }
}
