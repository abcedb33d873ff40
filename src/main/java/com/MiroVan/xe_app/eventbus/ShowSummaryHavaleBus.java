/*
 * Carries a numeric submit_id as a long, set once and final.
 */
package com.MiroVan.xe_app.eventbus;

public class ShowSummaryHavaleBus {
    public final long submit_id;

    public ShowSummaryHavaleBus(long submit_id) {
        this.submit_id = submit_id;
    }
}
