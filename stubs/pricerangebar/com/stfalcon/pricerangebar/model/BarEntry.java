// Small stand-in for the price range bar library (com.stfalcon.pricerangebar), written from the
// app's calls: one bar, at value x with height y.
package com.stfalcon.pricerangebar.model;

public class BarEntry {

    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
