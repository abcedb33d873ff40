package com.MiroVan.xe_app.home.havale.chart.time_range;

/**
 * A chart time range: its label and the id sent to the backend.
 */
public class datamodel_time_range {

    private String time;
    private String id;

    /**
     * Both values are stored exactly as given, and the class never changes them.
     */
    public datamodel_time_range(String time, String id) {
        this.time = time;
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public String getId() {
        return id;
    }
}
