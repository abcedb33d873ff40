// Small stand-in for the MPAndroidChart library (com.github.mikephil.charting, 2.x API), written from the app's calls.
package com.github.mikephil.charting.data;

/** One value of a data set at a position (index) on the x axis. */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
