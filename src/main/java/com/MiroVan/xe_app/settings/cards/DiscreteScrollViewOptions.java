package com.MiroVan.xe_app.settings.cards;

/**
 * Shared settings of the card pickers.
 */
public class DiscreteScrollViewOptions {

    /**
     * The value is in milliseconds.
     */
    private static final int TRANSITION_TIME_MILLIS = 150;

    public static int getTransitionTime() {
        return TRANSITION_TIME_MILLIS;
    }
}
