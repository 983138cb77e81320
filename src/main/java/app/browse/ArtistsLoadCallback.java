/*
 * Receives the progress of one SingerSearchTask page for ArtistsFragment. onLoadStarted blanks the
 * screen on page 1 and shows progress. onLoadFinished acts only while the fragment has a context:
 * status "1" with artists appends them and advances page, "1" with none marks the end, and any
 * other status shows the server error. Progress is then hidden and loading cleared.
 */
package app.browse;

import android.view.View;

import app.listener.ArtistLoadListener;
import app.model.Artist;

import com.dornelia.khmersong.R;

import java.util.ArrayList;

class ArtistsLoadCallback implements ArtistLoadListener {

    final ArtistsFragment fragment;

    ArtistsLoadCallback(ArtistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadStarted() {
        if (fragment.page == 1) {
            fragment.emptyContainer.setVisibility(View.GONE);
            fragment.artistList.setVisibility(View.GONE);
        }

        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished(String status, ArrayList<Artist> artists) {
        if (fragment.context != null) {
            if (status.equals("1")) {
                if (artists.isEmpty()) {
                    fragment.endReached = true;
                    fragment.errorMessage = fragment.getString(R.string.err_no_artist_found);

                    fragment.updateEmptyState();
                } else {
                    fragment.artists.addAll(artists);

                    // The first page builds the adapter; scroll loads only refresh it.
                    fragment.bindArtists();

                    fragment.page++;
                }
            } else {
                fragment.errorMessage = fragment.getString(R.string.err_server);
                fragment.updateEmptyState();
            }

            fragment.progressBar.setVisibility(View.GONE);

            fragment.loading = false;
        }
    }
}
