/*
 * Callback that hands a listener the price list and the matching chart rows together when the list
 * changes.
 */
package com.MiroVan.xe_app.home.digi.listeners;

import com.MiroVan.xe_app.home.digi.database_digi_chart.datamodelChart30Digi;
import com.MiroVan.xe_app.home.digi.datamodelPricesDigi;

import java.util.List;

public interface OnCustomerListChangedListener {
    void onNoteListChanged(List<datamodelPricesDigi> customers , List<datamodelChart30Digi> chartData);
}
