package com.dornelia.khmersong;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Asks AlbumByProduction's adapter about each position; its adapter and layoutManager must be set
 * before layout.
 */
class AlbumSpanSizeLookup extends GridLayoutManager.c_2 {

    private final AlbumByProduction albumActivity;

    AlbumSpanSizeLookup(AlbumByProduction albumActivity) {
        this.albumActivity = albumActivity;
    }

    // Full-width items take every column of the grid
    @Override
    public int a(int position) {
        // Any other position takes one column.
        return albumActivity.adapter.isFullWidthItem(position) ?
                albumActivity.layoutManager.U() : 1;
    }
}
