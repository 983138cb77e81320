/*
 * Sets column spans for the AlbumByProduction grid: the adapter's loading item takes the full span
 * count, e.g. 3 of 3 columns, and each album takes one.
 */
package com.dornelia.khmersong;

import androidx.recyclerview.widget.GridLayoutManager;

class AlbumSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final AlbumByProduction albumActivity;

    AlbumSpanSizeLookup(AlbumByProduction albumActivity) {
        this.albumActivity = albumActivity;
    }

    // Full-width items take every column of the grid
    @Override
    public int getSpanSize(int position) {
        return albumActivity.adapter.isLoadingItem(position) ?
                albumActivity.layoutManager.getSpanCount() : 1;
    }
}
