// Small stand-in for the price range bar library (com.stfalcon.pricerangebar), written from the
// app's calls: draws a bar for each entry and two pins below them; dragging a pin moves it from
// bar to bar, and the bars between the pins are the selected range. Each move reports the pins'
// indexes and x values, the range, the number of selected bars and the sum of their heights.
package com.stfalcon.pricerangebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.stfalcon.pricerangebar.model.BarEntry;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Splits the padded width into one equal slot per entry, scales each bar against the tallest y and
 * centres the pins on their slots, asking for 120dp of height unless the parent fixes it.
 * setEntries and setSelectedEntries both go through movePins, which stores both indexes and
 * redraws but fires the listeners only when an index changed, so a call that leaves both pins in
 * place reports nothing. A touch down picks the nearer pin, and each later move or release snaps
 * it to the slot under the finger, clamped so the left index never passes the right. A move with
 * no drag under way is refused, whether no down came first or a cancel or release ended the drag.
 */
public class RangeBarWithChart extends View {

    private final List<BarEntry> entries = new ArrayList<>();
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int leftIndex;
    private int rightIndex;
    private Boolean draggingLeft;
    private Function2<String, String, Unit> onRangeChanged;
    private Function2<Integer, String, Unit> onLeftPinChanged;
    private Function2<Integer, String, Unit> onRightPinChanged;
    private Function1<Integer, Unit> onSelectedEntriesSizeChanged;
    private Function1<Integer, Unit> onSelectedItemsSizeChanged;

    public RangeBarWithChart(Context context) {
        this(context, null);
    }

    public RangeBarWithChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        selectedPaint.setColor(Color.parseColor("#1E88E5"));
        unselectedPaint.setColor(Color.parseColor("#CCCCCC"));
        unselectedPaint.setStrokeWidth(3 * density);
        selectedPaint.setStrokeWidth(3 * density);
        pinBorderPaint.setColor(Color.WHITE);
    }

    public void setEntries(ArrayList<BarEntry> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
        movePins(0, entries.size() - 1);
    }

    /** Moves the pins to the entries nearest the lowest and highest x of the given ones. */
    public void setSelectedEntries(ArrayList<BarEntry> selected) {
        if (entries.isEmpty() || selected.isEmpty()) {
            return;
        }
        float min = selected.get(0).getX();
        float max = min;
        for (BarEntry entry : selected) {
            min = Math.min(min, entry.getX());
            max = Math.max(max, entry.getX());
        }
        movePins(nearestIndex(min), nearestIndex(max));
    }

    public void setOnRangeChanged(Function2<String, String, Unit> listener) {
        onRangeChanged = listener;
    }

    public void setOnLeftPinChanged(Function2<Integer, String, Unit> listener) {
        onLeftPinChanged = listener;
    }

    public void setOnRightPinChanged(Function2<Integer, String, Unit> listener) {
        onRightPinChanged = listener;
    }

    public void setOnSelectedEntriesSizeChanged(Function1<Integer, Unit> listener) {
        onSelectedEntriesSizeChanged = listener;
    }

    public void setOnSelectedItemsSizeChanged(Function1<Integer, Unit> listener) {
        onSelectedItemsSizeChanged = listener;
    }

    private int nearestIndex(float x) {
        int best = 0;
        for (int i = 1; i < entries.size(); i++) {
            if (Math.abs(entries.get(i).getX() - x) < Math.abs(entries.get(best).getX() - x)) {
                best = i;
            }
        }
        return best;
    }

    private void movePins(int left, int right) {
        boolean leftMoved = left != leftIndex;
        boolean rightMoved = right != rightIndex;
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (entries.isEmpty() || (!leftMoved && !rightMoved)) {
            return;
        }
        String leftValue = String.valueOf(entries.get(left).getX());
        String rightValue = String.valueOf(entries.get(right).getX());
        if (leftMoved && onLeftPinChanged != null) {
            onLeftPinChanged.invoke(left, leftValue);
        }
        if (rightMoved && onRightPinChanged != null) {
            onRightPinChanged.invoke(right, rightValue);
        }
        if (onRangeChanged != null) {
            onRangeChanged.invoke(leftValue, rightValue);
        }
        if (onSelectedEntriesSizeChanged != null) {
            onSelectedEntriesSizeChanged.invoke(right - left + 1);
        }
        if (onSelectedItemsSizeChanged != null) {
            float sum = 0;
            for (int i = left; i <= right; i++) {
                sum += entries.get(i).getY();
            }
            onSelectedItemsSizeChanged.invoke((int) sum);
        }
    }

    private float pinRadius() {
        return 10 * density;
    }

    private float slotWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) Math.max(1, entries.size());
    }

    private float slotCentre(int index) {
        return getPaddingLeft() + (index + 0.5f) * slotWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(120 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (entries.isEmpty()) {
            return;
        }
        float trackY = getHeight() - getPaddingBottom() - pinRadius();
        float chartBottom = trackY - pinRadius() - 4 * density;
        float chartHeight = chartBottom - getPaddingTop();
        float maxY = 0;
        for (BarEntry entry : entries) {
            maxY = Math.max(maxY, entry.getY());
        }
        float barHalf = slotWidth() * 0.4f;
        for (int i = 0; i < entries.size(); i++) {
            float height = maxY <= 0 ? 0 : chartHeight * entries.get(i).getY() / maxY;
            Paint paint = i >= leftIndex && i <= rightIndex ? selectedPaint : unselectedPaint;
            canvas.drawRect(slotCentre(i) - barHalf, chartBottom - height, slotCentre(i) + barHalf, chartBottom, paint);
        }
        float leftX = slotCentre(leftIndex);
        float rightX = slotCentre(rightIndex);
        canvas.drawLine(slotCentre(0), trackY, slotCentre(entries.size() - 1), trackY, unselectedPaint);
        canvas.drawLine(leftX, trackY, rightX, trackY, selectedPaint);
        for (float x : new float[]{leftX, rightX}) {
            canvas.drawCircle(x, trackY, pinRadius(), selectedPaint);
            canvas.drawCircle(x, trackY, pinRadius() / 2, pinBorderPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entries.isEmpty()) {
            return false;
        }
        float x = event.getX();
        int index = Math.max(0, Math.min(entries.size() - 1, (int) ((x - getPaddingLeft()) / slotWidth())));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer pin is dragged; with both on one bar, the side of the touch decides.
                float toLeft = Math.abs(x - slotCentre(leftIndex));
                float toRight = Math.abs(x - slotCentre(rightIndex));
                draggingLeft = toLeft < toRight || (toLeft == toRight && x < slotCentre(leftIndex));
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingLeft == null) {
                    return false;
                }
                if (draggingLeft) {
                    movePins(Math.min(index, rightIndex), rightIndex);
                } else {
                    movePins(leftIndex, Math.max(index, leftIndex));
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    draggingLeft = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                draggingLeft = null;
                return true;
        }
        return false;
    }
}
