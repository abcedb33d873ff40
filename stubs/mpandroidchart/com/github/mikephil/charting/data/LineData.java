// Small stand-in for the MPAndroidChart library (com.github.mikephil.charting, 2.x API), written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The x-axis labels (one per x index) and the line data sets of a LineChart. */
public class LineData {

    private final List<String> xVals;
    private final List<ILineDataSet> dataSets;
    private int valueTextColor = Color.BLACK;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    /** Colour of the value texts drawn beside the points. */
    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /** Entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) count += set.getEntryCount();
        return count;
    }
}
