/*
 * A callback type with a single method, onLoadMore, taking no arguments.
 */
package com.MiroVan.xe_app.settings.support.util;

public interface OnLoadMoreListener {
	void onLoadMore();
}
