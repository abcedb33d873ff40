/*
 * Callbacks for when a row is selected and when that selection clears.
 */
package com.MiroVan.xe_app.home.utilities;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
