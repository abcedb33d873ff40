/*
 * Text view that shows how long ago a time was, worded from a fixed set of string resources
 * instead of the base view's own wording. The override takes the absolute gap between the shown
 * time and now, walks an ordered chain of ranges from under a minute through minutes, hours, days,
 * weeks and four-week months to beyond a year, and returns the chosen resource's text. Because the
 * gap is absolute, a time in the future gets the same wording as one equally far in the past. The
 * base view calls the override and sets the result as the text.
 */
package com.MiroVan.xe_app.home.utilities;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.MiroVan.xe_app.R;
import com.github.curioustechizen.ago.RelativeTimeTextView;

public class FullyCustomRttv extends RelativeTimeTextView {
    /**
     * Constructors only pass through to the base view; the (Context, AttributeSet) form is the one
     * Android uses when inflating from XML.
     */
    public FullyCustomRttv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FullyCustomRttv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected CharSequence getRelativeTimeDisplayString(long selectedTime, long now) {
        // Positive when selectedTime is in the past, negative when it is in the future; only its
        // size is used below.
        long diff = now - selectedTime;

        // The 0 is never used, since the final else always picks a resource.
        int reference = 0;
        // Branches are tested in order and the first match wins; e.g. a gap of 30000 ms picks
        // fully_custom_rttv_now and 90000 ms picks fully_custom_rttv_1_min.
        if(Math.abs(diff) < 1 * DateUtils.MINUTE_IN_MILLIS){
            reference = R.string.fully_custom_rttv_now;
        } else if (Math.abs(diff)  >= 1 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  <= 2 * DateUtils.MINUTE_IN_MILLIS) { // 1 minute ago
            reference = R.string.fully_custom_rttv_1_min;
        } else if (Math.abs(diff)  >= 2 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 3 * DateUtils.MINUTE_IN_MILLIS) { // 2 minutes ago
            reference = R.string.fully_custom_rttv_2_min;
        } else if (Math.abs(diff)  >= 3 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 4 * DateUtils.MINUTE_IN_MILLIS) { // 3 minutes ago
            reference = R.string.fully_custom_rttv_3_min;
        } else if (Math.abs(diff)  >= 4 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 5 * DateUtils.MINUTE_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_4_min;
        } else if (Math.abs(diff)  >= 5 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 6 * DateUtils.MINUTE_IN_MILLIS) { // 5 minutes ago
            reference = R.string.fully_custom_rttv_5_min;
        } else if (Math.abs(diff)  >= 6 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 7 * DateUtils.MINUTE_IN_MILLIS) { // 6 minutes ago
            reference = R.string.fully_custom_rttv_6_min;
        } else if (Math.abs(diff)  >= 7 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 8 * DateUtils.MINUTE_IN_MILLIS) { // 7 minutes ago
            reference = R.string.fully_custom_rttv_7_min;
        } else if (Math.abs(diff)  >= 8 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 9 * DateUtils.MINUTE_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_8_min;
        } else if (Math.abs(diff)  >= 9 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 10 * DateUtils.MINUTE_IN_MILLIS) { // 9 minutes ago
            reference = R.string.fully_custom_rttv_9_min;
        } else if (Math.abs(diff)  >= 10 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 11 * DateUtils.MINUTE_IN_MILLIS) { // 10 minutes ago
            reference = R.string.fully_custom_rttv_10_min;
        } else if (Math.abs(diff)  >= 10 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 15 * DateUtils.MINUTE_IN_MILLIS) {// 15 minutes ago
            reference = R.string.fully_custom_rttv_15_min;
        } else if (Math.abs(diff)  >= 15 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 20 * DateUtils.MINUTE_IN_MILLIS) { // 20 minutes ago
            reference = R.string.fully_custom_rttv_20_min;
        } else if (Math.abs(diff)  >= 20 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 30 * DateUtils.MINUTE_IN_MILLIS) { // 30 minutes ago
            reference = R.string.fully_custom_rttv_30_min;
        } else if (Math.abs(diff)  >= 30 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 45 * DateUtils.MINUTE_IN_MILLIS) { // 45 minutes ago
            reference = R.string.fully_custom_rttv_45_min;
        } else if (Math.abs(diff)  >= 45 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 60 * DateUtils.MINUTE_IN_MILLIS) { // 60 minutes ago
            reference = R.string.fully_custom_rttv_60_min;
        } else if (Math.abs(diff)  >= 60 * DateUtils.MINUTE_IN_MILLIS && Math.abs(diff)  < 2 * DateUtils.HOUR_IN_MILLIS) { // 2 hours ago
            reference = R.string.fully_custom_rttv_2_hour;
        } else if (Math.abs(diff)  >= 2 * DateUtils.HOUR_IN_MILLIS && Math.abs(diff)  < 3 * DateUtils.HOUR_IN_MILLIS) { // 3 hours ago
            reference = R.string.fully_custom_rttv_3_hour;
        } else if (Math.abs(diff)  >= 3 * DateUtils.HOUR_IN_MILLIS && Math.abs(diff)  < 4 * DateUtils.HOUR_IN_MILLIS) { // 4 hours ago
            reference = R.string.fully_custom_rttv_4_hour;
        } else if (Math.abs(diff)  >= 4 * DateUtils.HOUR_IN_MILLIS && Math.abs(diff)  < 5 * DateUtils.HOUR_IN_MILLIS) { // 5 hours ago
            reference = R.string.fully_custom_rttv_5_hour;
        } else if (Math.abs(diff)  >= 5 * DateUtils.HOUR_IN_MILLIS && Math.abs(diff)  < 6 * DateUtils.HOUR_IN_MILLIS) { // 6 hours ago
            reference = R.string.fully_custom_rttv_6_hour;
        } else if (Math.abs(diff)  >= 6 * DateUtils.HOUR_IN_MILLIS && Math.abs(diff)  < 7 * DateUtils.HOUR_IN_MILLIS) { // 7 hours ago
            reference = R.string.fully_custom_rttv_7_hour;
        } else if (Math.abs(diff)  >= 7 * DateUtils.HOUR_IN_MILLIS && Math.abs(diff)  < 8 * DateUtils.HOUR_IN_MILLIS) { // 8 hours ago
            reference = R.string.fully_custom_rttv_8_hour;
        } else if (Math.abs(diff)  >= 8 * DateUtils.HOUR_IN_MILLIS && Math.abs(diff)  < 9 * DateUtils.HOUR_IN_MILLIS) { // 9 hours ago
            reference = R.string.fully_custom_rttv_9_hour;
        } else if (Math.abs(diff)  >= 9 * DateUtils.HOUR_IN_MILLIS && Math.abs(diff)  < 10 * DateUtils.HOUR_IN_MILLIS) { // 10 hours ago
            reference = R.string.fully_custom_rttv_10_hour;
        } else if (Math.abs(diff)  >= 10 * DateUtils.HOUR_IN_MILLIS && Math.abs(diff)  < 11 * DateUtils.HOUR_IN_MILLIS) { // 11 hours ago
            reference = R.string.fully_custom_rttv_11_hour;
        } else if (Math.abs(diff)  >= 11 * DateUtils.HOUR_IN_MILLIS && Math.abs(diff)  < 12 * DateUtils.HOUR_IN_MILLIS) { // 12 hours ago
            reference = R.string.fully_custom_rttv_12_hour;
        } else if (Math.abs(diff)  >= 12 * DateUtils.HOUR_IN_MILLIS && Math.abs(diff)  < 13 * DateUtils.HOUR_IN_MILLIS) { // 13 hours ago
            reference = R.string.fully_custom_rttv_13_hour;
        } else if (Math.abs(diff)  >= 12 * DateUtils.HOUR_IN_MILLIS && Math.abs(diff)  < 24 * DateUtils.HOUR_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_1_day;
        } else if (Math.abs(diff)  >= 1 * DateUtils.DAY_IN_MILLIS && Math.abs(diff)  < 2 * DateUtils.DAY_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_2_day;
        } else if (Math.abs(diff)  >= 2 * DateUtils.DAY_IN_MILLIS && Math.abs(diff)  < 3 * DateUtils.DAY_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_3_day;
        } else if (Math.abs(diff)  >= 3 * DateUtils.DAY_IN_MILLIS && Math.abs(diff)  < 4 * DateUtils.DAY_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_4_day;
        } else if (Math.abs(diff)  >= 4 * DateUtils.DAY_IN_MILLIS && Math.abs(diff)  < 5 * DateUtils.DAY_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_5_day;
        } else if (Math.abs(diff)  >= 5 * DateUtils.DAY_IN_MILLIS && Math.abs(diff)  < 6 * DateUtils.DAY_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_6_day;
        } else if (Math.abs(diff)  >= 6 * DateUtils.DAY_IN_MILLIS && Math.abs(diff)  < 7 * DateUtils.DAY_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_7_day;
        } else if (Math.abs(diff)  >= 7 * DateUtils.DAY_IN_MILLIS && Math.abs(diff)  < 2 * DateUtils.WEEK_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_2_week;
        } else if (Math.abs(diff)  >= 2 * DateUtils.WEEK_IN_MILLIS && Math.abs(diff)  < 3 * DateUtils.WEEK_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_3_week;
        } else if (Math.abs(diff)  >= 3 * DateUtils.WEEK_IN_MILLIS && Math.abs(diff)  < 4 * DateUtils.WEEK_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_4_week;
        } else if (Math.abs(diff)  >= 4 * DateUtils.WEEK_IN_MILLIS && Math.abs(diff)  < 8 * DateUtils.WEEK_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_1_month;
        } else if (Math.abs(diff)  >= 8 * DateUtils.WEEK_IN_MILLIS && Math.abs(diff)  < 12 * DateUtils.WEEK_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_2_month;
        } else if (Math.abs(diff)  >= 12 * DateUtils.WEEK_IN_MILLIS && Math.abs(diff)  < 16 * DateUtils.WEEK_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_3_month;
        } else if (Math.abs(diff)  >= 16 * DateUtils.WEEK_IN_MILLIS && Math.abs(diff)  < 20 * DateUtils.WEEK_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_4_month;
        } else if (Math.abs(diff)  >= 20 * DateUtils.WEEK_IN_MILLIS && Math.abs(diff)  < 24 * DateUtils.WEEK_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_5_month;
        } else if (Math.abs(diff)  >= 24 * DateUtils.WEEK_IN_MILLIS && Math.abs(diff)  < 28 * DateUtils.WEEK_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_6_month;
        } else if (Math.abs(diff)  >= 26 * DateUtils.WEEK_IN_MILLIS && Math.abs(diff)  < 52 * DateUtils.WEEK_IN_MILLIS) {
            reference = R.string.fully_custom_rttv_1_year;
        } else{
            reference = R.string.fully_custom_rttv_more_year;
        }

        // Looks the text up through the view's resources, so it follows the app's current language
        // configuration.
        return getResources().getString(reference);
    }
}
