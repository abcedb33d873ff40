/*
 * Callback interface that hands over a changed list of datamodelHavale items.
 */
package com.MiroVan.xe_app.home.listeners;

import com.MiroVan.xe_app.home.havale.datamodelHavale;

import java.util.List;

public interface OnCustomerListChangedListener  {
    void onNoteListChanged(List<datamodelHavale> havaleList);
}
