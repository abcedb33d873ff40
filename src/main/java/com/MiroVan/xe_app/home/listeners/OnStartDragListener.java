/*
 * Callback that asks its owner to start dragging the given RecyclerView row.
 */
package com.MiroVan.xe_app.home.listeners;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
