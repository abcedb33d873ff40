// Small stand-in for the MPAndroidChart library (com.github.mikephil.charting, 2.x API), written from the app's calls.
package com.github.mikephil.charting.components;

/** A y axis (left or right of the chart area): value labels and horizontal grid lines. */
public class YAxis extends AxisBase {
}
