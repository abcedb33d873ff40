// Small stand-in for the MPAndroidChart library (com.github.mikephil.charting, 2.x API), written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * The entries of one line and how it is drawn. The list given to the constructor is kept (not
 * copied), so entries added to it later are drawn too. Widths and radii are in dp.
 */
public class LineDataSet implements ILineDataSet {

    /** How the points are joined. */
    public enum Mode { LINEAR, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private Mode mode = Mode.LINEAR;
    private boolean drawFilled = false;
    private Drawable fillDrawable;
    private int fillAlpha = 85;
    private boolean drawCircles = true;
    private int circleColor = Color.rgb(140, 234, 255);
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private boolean highlightEnabled = true;
    private int highLightColor = Color.rgb(255, 187, 115);
    private float highlightLineWidth = 0.5f;
    private boolean drawHorizontalHighlight = true;

    /** The label is shown only by the legend, which the stand-in does not draw. */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    /** Removes all entries (from the list given to the constructor). */
    public void clear() {
        entries.clear();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float width) {
        lineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** The library uses the intensity only for its cubic mode, which LINEAR and HORIZONTAL_BEZIER are not. */
    public void setCubicIntensity(float intensity) {
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    /** Drawn under the line, clipped to the area between the line and the bottom of the chart. */
    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    /** Alpha (0-255) of the plain fill colour, used when no fill drawable is set. */
    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setHighlightLineWidth(float width) {
        highlightLineWidth = width;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlight = enabled;
    }

    @Override public int getEntryCount() { return entries.size(); }
    @Override public Entry getEntryForIndex(int index) { return entries.get(index); }

    /**
     * This matches only an exact x index and otherwise gives null. The library gives the entry
     * closest to the index instead.
     */
    @Override
    public Entry getEntryForXIndex(int xIndex) {
        for (Entry e : entries) {
            if (e.getXIndex() == xIndex) return e;
        }
        return null;
    }

    @Override public int getColor() { return color; }
    @Override public float getLineWidth() { return lineWidth; }
    @Override public Mode getMode() { return mode; }
    @Override public boolean isDrawFilledEnabled() { return drawFilled; }
    @Override public Drawable getFillDrawable() { return fillDrawable; }
    /**
     * Always gives the library's default fill colour, because this stub has no setFillColor.
     */
    @Override public int getFillColor() { return Color.rgb(140, 234, 255); }
    @Override public int getFillAlpha() { return fillAlpha; }
    @Override public boolean isDrawCirclesEnabled() { return drawCircles; }
    @Override public int getCircleColor() { return circleColor; }
    @Override public float getCircleRadius() { return circleRadius; }
    @Override public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
    @Override public boolean isHighlightEnabled() { return highlightEnabled; }
    @Override public int getHighLightColor() { return highLightColor; }
    @Override public float getHighlightLineWidth() { return highlightLineWidth; }
    @Override public boolean isHorizontalHighlightIndicatorEnabled() { return drawHorizontalHighlight; }
}
