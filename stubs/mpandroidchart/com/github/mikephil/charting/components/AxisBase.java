// Small stand-in for the MPAndroidChart library (com.github.mikephil.charting, 2.x API), written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/** What the x and y axes share: labels, grid lines and the axis line. Text size is in dp. */
public abstract class AxisBase {

    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private Typeface typeface;
    private boolean drawGridLines = true;
    private int gridColor = Color.GRAY;
    private boolean drawAxisLine = true;
    private int axisLineColor = Color.GRAY;

    /** A disabled axis draws neither labels, grid lines nor its line. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Kept in dp here, while the library converts it to pixels, so getTextSize there returns
     * pixels.
     */
    public void setTextSize(float size) {
        textSize = Math.max(6f, Math.min(24f, size));
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public boolean isEnabled() { return enabled; }
    public float getTextSize() { return textSize; }
    public int getTextColor() { return textColor; }
    public Typeface getTypeface() { return typeface; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public int getGridColor() { return gridColor; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public int getAxisLineColor() { return axisLineColor; }
}
