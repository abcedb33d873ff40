/*
 * Callbacks for moving a list item, or dismissing one.
 */
package com.MiroVan.xe_app.home.utilities;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
