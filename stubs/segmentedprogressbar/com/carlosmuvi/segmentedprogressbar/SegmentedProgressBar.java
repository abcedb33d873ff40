// Small stand-in for the SegmentedProgressBar library (com.carlosmuvi.segmentedprogressbar),
// written from the app's calls: draws a row of segments (android:max of them, 5 when unset) with
// the completed ones filled, from the start side.
package com.carlosmuvi.segmentedprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * setCompletedSegments clamps its count to 0..segmentCount and redraws. onDraw splits the width
 * into equal segments with 4dp gaps, mirroring their order in right-to-left layouts, and the bar
 * asks for 6dp of height.
 */
public class SegmentedProgressBar extends View {

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int segmentCount;
    private int completedSegments;

    public SegmentedProgressBar(Context context) {
        this(context, null);
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        segmentCount = Math.max(1, a.getInt(0, 5));
        a.recycle();
        emptyPaint.setColor(Color.parseColor("#DDDDDD"));
        filledPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setCompletedSegments(int completedSegments) {
        this.completedSegments = Math.max(0, Math.min(segmentCount, completedSegments));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 4 * getResources().getDisplayMetrics().density;
        float width = (getWidth() - gap * (segmentCount - 1)) / segmentCount;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < segmentCount; i++) {
            float left = rtl ? getWidth() - (i + 1) * width - i * gap : i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), i < completedSegments ? filledPaint : emptyPaint);
        }
    }
}
