// Small stand-in for the MPAndroidChart library (com.github.mikephil.charting, 2.x API), written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.Locale;

/**
 * Draws the line data sets scaled to their values inside the view-port offsets, with the axes the
 * setters ask for; the no-data text when there are no entries. A touch highlights the nearest
 * entry of a highlight-enabled set and shows the marker view there.
 */
public class LineChart extends View {

    private static final int Y_LABELS = 6;

    private LineData data;
    /**
     * Empty by default, so no description is drawn. MPAndroidChart 2.x starts with the text
     * "Description" and draws it unless it is set to an empty string.
     */
    private String description = "";
    private String noDataText = "No chart data available.";
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The legend is only handed out by getLegend() and is never drawn. MPAndroidChart draws its
     * legend, which is enabled by default, outside the chart area.
     */
    private final Legend legend = new Legend();
    private MarkerView markerView;
    private Highlight highlight;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;

    private final float dp;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path fillPath = new Path();
    /** The chart area and the value ranges of the last draw. */
    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    /** Pixels between the view's edges and the chart area; axis labels go into this margin. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    /** Removes the data: the chart shows the no-data text. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    /** The ranges are read from the data at each draw, so this only redraws. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Redraws; the stand-in does not animate. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Text in the bottom-right corner of the chart area; empty for none. */
    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setTypeface(null);
            textPaint.setTextSize(12 * dp);
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        content.set(offsetLeft, offsetTop, getWidth() - offsetRight, getHeight() - offsetBottom);
        calcRanges();
        drawYLines(canvas, axisLeft, content.left);
        drawYLines(canvas, axisRight, content.right);
        drawXLines(canvas);
        for (ILineDataSet set : data.getDataSets()) drawSet(canvas, set);
        drawXLabels(canvas);
        drawYLabels(canvas, axisLeft, content.left - 5 * dp, Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, content.right + 5 * dp, Paint.Align.LEFT);
        if (!description.isEmpty()) {
            textPaint.setTypeface(null);
            textPaint.setTextSize(9 * dp);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, content.right - 10, content.bottom - 10, textPaint);
        }
        drawHighlight(canvas);
    }

    /** x: 0 to the last label or x index; y: the values' range with 10% space above and below. */
    private void calcRanges() {
        xMin = 0;
        xMax = Math.max(data.getXVals().size() - 1, 0);
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        // A single y range, built from every set, serves both axes. MPAndroidChart works out the
        // left and right axis ranges from the sets bound to each axis.
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMax = Math.max(xMax, e.getXIndex());
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
        if (yMin == yMax) {
            yMin -= 1;
            yMax += 1;
        }
        float space = (yMax - yMin) * 0.1f;
        yMin -= space;
        yMax += space;
    }

    private float px(float xIndex) {
        return content.left + (xIndex - xMin) / Math.max(xMax - xMin, 1) * content.width();
    }

    private float py(float val) {
        return content.bottom - (val - yMin) / (yMax - yMin) * content.height();
    }

    private float yLabelValue(int i) {
        // Labels and grid lines sit at five equal steps between the padded ends of the range.
        // MPAndroidChart instead rounds the label interval to a round number and puts labels on
        // its multiples.
        return yMin + i * (yMax - yMin) / (Y_LABELS - 1);
    }

    private String format(float value) {
        float step = (yMax - yMin) / (Y_LABELS - 1);
        int digits = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        return String.format(Locale.US, "%,." + digits + "f", value);
    }

    private void setStroke(int color, float widthDp) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(widthDp * dp);
    }

    private void setText(AxisBase axis, Paint.Align align) {
        textPaint.setTypeface(axis.getTypeface());
        textPaint.setTextSize(axis.getTextSize() * dp);
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(align);
    }

    private void drawYLines(Canvas canvas, YAxis axis, float x) {
        if (!axis.isEnabled()) return;
        if (axis.isDrawGridLinesEnabled()) {
            setStroke(axis.getGridColor(), 1);
            for (int i = 0; i < Y_LABELS; i++) {
                float y = py(yLabelValue(i));
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            setStroke(axis.getAxisLineColor(), 1);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) return;
        setText(axis, align);
        float half = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
        for (int i = 0; i < Y_LABELS; i++) {
            float value = yLabelValue(i);
            canvas.drawText(format(value), x, py(value) + half, textPaint);
        }
    }

    /** Every how many x indexes a label fits, given the widest (turned) label. */
    private int xLabelStep() {
        setText(xAxis, Paint.Align.CENTER);
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        float height = textPaint.descent() - textPaint.ascent();
        float widest = 0;
        for (String label : data.getXVals()) widest = Math.max(widest, textPaint.measureText(label));
        double width = widest * Math.abs(Math.cos(angle)) + height * Math.abs(Math.sin(angle)) + 4 * dp;
        float slot = content.width() / Math.max(xMax - xMin, 1);
        return Math.max(1, (int) Math.ceil(width / slot));
    }

    private float xAxisY() {
        return xAxis.getPosition() == XAxis.XAxisPosition.TOP ? content.top : content.bottom;
    }

    private void drawXLines(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        if (xAxis.isDrawGridLinesEnabled()) {
            int step = xLabelStep();
            setStroke(xAxis.getGridColor(), 1);
            for (int i = 0; i < data.getXVals().size(); i += step) {
                canvas.drawLine(px(i), content.top, px(i), content.bottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            setStroke(xAxis.getAxisLineColor(), 1);
            canvas.drawLine(content.left, xAxisY(), content.right, xAxisY(), paint);
        }
    }

    /** TOP: above the chart area; BOTTOM_INSIDE: just above its bottom edge. */
    private void drawXLabels(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        int step = xLabelStep(); // also sets the text paint up for the x axis
        float y = xAxisY() - 4 * dp - textPaint.descent();
        List<String> labels = data.getXVals();
        for (int i = 0; i < labels.size(); i += step) {
            String label = labels.get(i);
            float x = px(i);
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                float half = textPaint.measureText(label) / 2;
                x = Math.max(content.left + half, Math.min(content.right - half, x));
            }
            canvas.save();
            canvas.rotate(xAxis.getLabelRotationAngle(), x, y);
            canvas.drawText(label, x, y, textPaint);
            canvas.restore();
        }
    }

    private void drawSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) return;
        path.reset();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getXIndex()), y = py(e.getVal());
            if (i == 0) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                Entry prev = set.getEntryForIndex(i - 1);
                float mid = (px(prev.getXIndex()) + x) / 2;
                path.cubicTo(mid, py(prev.getVal()), mid, y, x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled()) {
            // down to 0, or to the chart's edge when 0 lies outside the range
            float fillY = py(Math.max(yMin, Math.min(yMax, 0f)));
            fillPath.set(path);
            fillPath.lineTo(px(set.getEntryForIndex(count - 1).getXIndex()), fillY);
            fillPath.lineTo(px(set.getEntryForIndex(0).getXIndex()), fillY);
            fillPath.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fillPath);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fillPath, paint);
            }
        }
        setStroke(set.getColor(), set.getLineWidth());
        canvas.drawPath(path, paint);

        textPaint.setTypeface(null);
        textPaint.setTextSize(9 * dp);
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getXIndex()), y = py(e.getVal());
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * dp, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, set.getCircleRadius() * dp / 2, paint);
                }
            }
            // Values are drawn for every set while the data holds fewer than 100 entries in total.
            // MPAndroidChart also skips a set whose draw-values flag is off, and it raises that
            // limit as the chart is zoomed in.
            if (data.getEntryCount() < 100) canvas.drawText(format(e.getVal()), x, y - 5 * dp, textPaint);
        }
    }

    /** The highlight lines and the marker view at the highlighted entry. */
    private void drawHighlight(Canvas canvas) {
        if (highlight == null || highlight.getDataSetIndex() >= data.getDataSets().size()) return;
        ILineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
        Entry e = set.getEntryForXIndex(highlight.getXIndex());
        if (e == null || !set.isHighlightEnabled()) return;
        float x = px(e.getXIndex()), y = py(e.getVal());
        setStroke(set.getHighLightColor(), set.getHighlightLineWidth());
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (markerView != null) {
            markerView.refreshContent(e, highlight);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            markerView.measure(unspecified, unspecified);
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            markerView.draw(canvas, x, y);
        }
    }

    /** Touching or dragging highlights the nearest entry of a highlight-enabled set. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only highlighting is handled here. MPAndroidChart also pans and zooms by pinch or double
        // tap by default. In MPAndroidChart, tapping the entry that is already highlighted clears
        // the highlight, while here it stays.
        Highlight nearest = data == null || content.width() <= 0 ? null : nearest(event.getX(), event.getY());
        if (nearest == null) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            highlight = nearest;
            invalidate();
        }
        return true;
    }

    /** The entry closest to the touched x index; between sets, the one closest to the touched y. */
    private Highlight nearest(float touchX, float touchY) {
        int xIndex = Math.round(xMin + (touchX - content.left) / content.width() * Math.max(xMax - xMin, 1));
        List<ILineDataSet> sets = data.getDataSets();
        Highlight best = null;
        int bestDx = Integer.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            if (!set.isHighlightEnabled()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                int dx = Math.abs(e.getXIndex() - xIndex);
                float dy = Math.abs(py(e.getVal()) - touchY);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = new Highlight(e.getXIndex(), s);
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        return best;
    }
}
