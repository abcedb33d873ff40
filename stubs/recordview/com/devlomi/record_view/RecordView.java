// Small stand-in for the RecordView library (com.devlomi.record_view), written from the app's
// calls: shows the mic, the running time and the slide-to-cancel text while its RecordButton is
// held. Release reports the held time (under a second: onLessThanSecond unless allowed); sliding
// the text left up to the cancel bound from the timer cancels.
package com.devlomi.record_view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

public class RecordView extends LinearLayout {

    private final ImageView smallMic;
    private final Chronometer counterTime;
    private final TextView slideToCancel;
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketListener;
    private float cancelBoundsPx;
    private boolean lessThanSecondAllowed;
    private int startSound, finishSound, errorSound;
    private long startTime;
    private float downX;
    private boolean recording;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The cancel slide is measured leftwards from the timer, so the children stay left to right.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        smallMic = new ImageView(context);
        smallMic.setImageResource(android.R.drawable.ic_btn_speak_now);
        counterTime = new Chronometer(context);
        counterTime.setTextColor(Color.DKGRAY);
        int pad = dp(8);
        counterTime.setPadding(pad, 0, pad, 0);
        slideToCancel = new TextView(context);
        slideToCancel.setTextColor(Color.GRAY);
        slideToCancel.setText("<  Slide To Cancel");
        addView(smallMic, new LayoutParams(dp(24), dp(24)));
        addView(counterTime);
        // The text sits centred in the space right of the timer.
        addView(new Space(context), new LayoutParams(0, 0, 1f));
        addView(slideToCancel);
        addView(new Space(context), new LayoutParams(0, 0, 1f));
        setCancelBounds(8);
        showViews(false);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        recordListener = listener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd listener) {
        basketListener = listener;
    }

    /** The gap in dp left between the sliding text and the timer when the slide cancels. */
    public void setCancelBounds(float cancelBounds) {
        cancelBoundsPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cancelBounds, getResources().getDisplayMetrics());
    }

    public void setSmallMicColor(int color) {
        smallMic.setColorFilter(color);
    }

    public void setLessThanSecondAllowed(boolean allowed) {
        lessThanSecondAllowed = allowed;
    }

    public void setSlideToCancelText(String text) {
        slideToCancel.setText("<  " + text);
    }

    /** Raw sound resources played at start, finish and a too-short record; 0 plays none. */
    public void setCustomSounds(int startSound, int finishSound, int errorSound) {
        this.startSound = startSound;
        this.finishSound = finishSound;
        this.errorSound = errorSound;
    }

    void onActionDown(float x) {
        recording = true;
        downX = x;
        startTime = SystemClock.elapsedRealtime();
        slideToCancel.setTranslationX(0);
        showViews(true);
        counterTime.setBase(startTime);
        counterTime.start();
        playSound(startSound);
        if (recordListener != null) {
            recordListener.onStart();
        }
    }

    void onActionMove(float x) {
        if (!recording) {
            return;
        }
        slideToCancel.setTranslationX(Math.min(0, x - downX));
        if (x < downX && slideToCancel.getX() <= counterTime.getRight() + cancelBoundsPx) {
            stop();
            if (recordListener != null) {
                recordListener.onCancel();
            }
            // The basket callback fires at once in this stub, right after onCancel. The library
            // instead calls it only when its basket animation ends.
            if (basketListener != null) {
                basketListener.onAnimationEnd();
            }
        }
    }

    void onActionUp() {
        if (!recording) {
            return;
        }
        long time = SystemClock.elapsedRealtime() - startTime;
        stop();
        if (time < 1000 && !lessThanSecondAllowed) {
            playSound(errorSound);
            if (recordListener != null) {
                recordListener.onLessThanSecond();
            }
        } else {
            playSound(finishSound);
            if (recordListener != null) {
                recordListener.onFinish(time);
            }
        }
    }

    private void stop() {
        recording = false;
        counterTime.stop();
        slideToCancel.setTranslationX(0);
        showViews(false);
    }

    private void showViews(boolean show) {
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        smallMic.setVisibility(visibility);
        counterTime.setVisibility(visibility);
        slideToCancel.setVisibility(visibility);
    }

    private void playSound(int sound) {
        if (sound == 0) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(getContext(), sound);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
