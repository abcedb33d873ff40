/*
 * Callback that receives a RecyclerView row's view holder when a drag starts.
 */
package com.MiroVan.xe_app.home.digi.listeners;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
