/*
 * Receives the progress of one AlbumSearchTask page for AlbumsFragment. onLoadStarted prepares the
 * screen. onLoadFinished reads the status: "1" with albums appends them and advances page, while
 * "1" with none or "-1" marks the end with a no-albums message. Any other status is a server
 * error. It then hides progress, clears loading and refreshes the empty state.
 */
package app.browse;

import android.view.View;

import app.listener.AlbumLoadListener;
import app.model.Album;

import com.dornelia.khmersong.R;

import java.util.List;

class AlbumsLoadCallback implements AlbumLoadListener {

    final AlbumsFragment fragment;

    AlbumsLoadCallback(AlbumsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadStarted() {
        // Only the first page blanks the screen; later pages keep the grid visible under the
        // progress bar.
        if (fragment.page == 1) {
            fragment.emptyContainer.setVisibility(View.GONE);
            fragment.albumList.setVisibility(View.GONE);
        }

        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished(String status, List<Album> albums) {
        // Nothing is updated once the fragment's view is gone (fragment.context is null).
        if (fragment.context == null) {
            return;
        }
        if (status.equals("1")) {
            if (albums.isEmpty()) {
                fragment.endReached = true;
                fragment.errorMessage = fragment.getString(R.string.err_no_albums_found);

                fragment.updateEmptyState();
            } else {
                fragment.albums.addAll(albums);

                // Example: albums arriving for page 2 leave page at 3 for the next scroll load.
                fragment.page++;

                fragment.bindAlbums();
            }
        } else if (status.equals("-1")) {
            fragment.endReached = true;
            fragment.errorMessage = fragment.getString(R.string.err_no_albums_found);
        } else {
            fragment.errorMessage = fragment.getString(R.string.err_server);
        }

        fragment.progressBar.setVisibility(View.GONE);

        fragment.loading = false;

        fragment.updateEmptyState();
    }
}
