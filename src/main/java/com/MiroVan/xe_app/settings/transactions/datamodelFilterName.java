/*
 * Holds one filter label, read and written only through its getter and setter.
 */
package com.MiroVan.xe_app.settings.transactions;

public class datamodelFilterName {

    private String filter_name;

    public String getFilter_name() {
        return filter_name;
    }

    public void setFilter_name(String filter_name) {
        this.filter_name = filter_name;
    }

}
