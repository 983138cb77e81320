/*
 * Pushes album fetch results into an AlbumByProduction screen by writing its fields directly.
 * onLoadStarted runs first: on page 1 it empties the album list, hides the list and empty views,
 * and shows progress. onLoadFinished appends results and advances page, or records an error
 * message. It then hides progress and clears loading so AlbumScrollListener can fetch again.
 */
package com.dornelia.khmersong;

import android.view.View;

import app.listener.AlbumLoadListener;
import app.model.Album;

import java.util.List;

class AlbumLoadCallback implements AlbumLoadListener {

    private final AlbumByProduction albumActivity;

    AlbumLoadCallback(AlbumByProduction albumActivity) {
        this.albumActivity = albumActivity;
    }

    @Override
    public void onLoadFinished(String code, List<Album> items) {
        if (code.equals("1")) {
            if (items.isEmpty()) {
                albumActivity.endReached = true;
                albumActivity.errorMessage = albumActivity.getString(R.string.err_no_albums_found);
                albumActivity.updateEmptyState();
            } else {
                albumActivity.albums.addAll(items);
                albumActivity.showAlbums();
                albumActivity.page++;

            }
        } else if (code.equals("-1")) {
            albumActivity.endReached = true;
            albumActivity.errorMessage =  albumActivity.getString(R.string.err_no_albums_found);
        } else {
            // Any other code leaves endReached as it is, so a later scroll can still retry. By
            // contrast, "1" with no items and "-1" both end paging.
            albumActivity.errorMessage =  albumActivity.getString(R.string.err_server);
        }

        albumActivity.progressBar.setVisibility(View.GONE);
        albumActivity.loading = false;
        albumActivity.updateEmptyState();
    }

    @Override
    public void onLoadStarted() {
        if (albumActivity.page == 1) {
            if (!albumActivity.albums.isEmpty()) {
                albumActivity.albums.clear();
            }
            albumActivity.emptyView.setVisibility(View.GONE);
            albumActivity.recyclerView.setVisibility(View.GONE);
        }
        albumActivity.progressBar.setVisibility(View.VISIBLE);
    }
}
