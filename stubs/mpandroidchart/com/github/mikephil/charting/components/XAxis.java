// Small stand-in for the MPAndroidChart library (com.github.mikephil.charting, 2.x API), written from the app's calls.
package com.github.mikephil.charting.components;

/** The x axis: the data's x labels along the top or inside the bottom of the chart. */
public class XAxis extends AxisBase {

    /** Where the labels go: above the chart area (the default) or inside its bottom edge. */
    public enum XAxisPosition { TOP, BOTTOM_INSIDE }

    /**
     * The library has five positions, and this stub keeps two of them.
     */
    private XAxisPosition position = XAxisPosition.TOP;
    private float labelRotationAngle = 0f;
    private boolean avoidFirstLastClipping = false;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** Degrees the labels are turned by (negative: counter-clockwise). */
    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    /** Keeps the first and last labels inside the chart area instead of centring them on their points. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public XAxisPosition getPosition() { return position; }
    public float getLabelRotationAngle() { return labelRotationAngle; }
    public boolean isAvoidFirstLastClippingEnabled() { return avoidFirstLastClipping; }
}
