/*
 * Turns scrolling into artist page loads: onLoadMore asks the fragment for its next page, but only
 * while pages remain and no load is running.
 */
package app.browse;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dornelia.utils.EndlessScrollListener;

class ArtistScrollListener extends EndlessScrollListener {

    final ArtistsFragment fragment;

    ArtistScrollListener(ArtistsFragment fragment, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        if (!fragment.endReached && !fragment.loading) {
            fragment.loading = true;
            // pendingReload makes bindArtists refresh the existing adapter instead of building a
            // new one.
            fragment.pendingReload = true;

            // The listener's own page argument is ignored; fragment.page picks the request.
            fragment.fetchPage();
        }
    }
}
