package com.dornelia.khmersong;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dornelia.utils.EndlessScrollListener;

class AlbumScrollListener extends EndlessScrollListener {

    private final AlbumByProduction albumActivity;

    AlbumScrollListener(AlbumByProduction albumActivity, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.albumActivity = albumActivity;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {

        // endReached is set by AlbumLoadCallback once no albums come back, so it ends paging.
        // loading blocks a second fetch while one is running.
        if (albumActivity.endReached || albumActivity.loading) {
            return;
        }

        // AlbumLoadCallback.onLoadFinished clears this flag when the fetch ends.
        albumActivity.loading = true;
        albumActivity.pendingReload = true;

        albumActivity.fetchAlbums();
    }
}
