/*
 * Carries one final integer, passed as id and stored as time_id.
 */
package com.MiroVan.xe_app.eventbus;

public class ChartTimeRange {
    public final int time_id;

    public ChartTimeRange(int id) {
        this.time_id=id;
    }
}
