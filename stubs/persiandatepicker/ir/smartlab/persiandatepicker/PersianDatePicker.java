// Small stand-in for the Persian date picker library (ir.smartlab.persiandatepicker), written
// from the app's calls: three number pickers (year, month by name, day), set to today, whose
// day range follows the chosen month.
package ir.smartlab.persiandatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.smartlab.persiandatepicker.util.PersianCalendar;

public class PersianDatePicker extends LinearLayout {

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final int YEAR_RANGE = 10;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public PersianDatePicker(Context context) {
        this(context, null);
    }

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        PersianCalendar today = new PersianCalendar();
        yearPicker = picker(today.getPersianYear() - YEAR_RANGE, today.getPersianYear() + YEAR_RANGE, today.getPersianYear());
        monthPicker = picker(1, 12, today.getPersianMonth());
        monthPicker.setDisplayedValues(MONTHS);
        dayPicker = picker(1, 31, today.getPersianDay());
        updateDays();
        yearPicker.setOnValueChangedListener((p, oldValue, newValue) -> updateDays());
        monthPicker.setOnValueChangedListener((p, oldValue, newValue) -> updateDays());
    }

    public PersianCalendar getDisplayPersianDate() {
        return new PersianCalendar(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private void updateDays() {
        dayPicker.setMaxValue(PersianCalendar.daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
    }
}
