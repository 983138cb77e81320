/*
 * Asks the fragment for the next page when onLoadMore is called, but only if the end has not been
 * reached and no load is in flight.
 */
package app.browse;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dornelia.utils.EndlessScrollListener;

class SongListScrollListener extends EndlessScrollListener {
    final SongListFragment fragment;

    SongListScrollListener(SongListFragment songListFragment, LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager);
        fragment = songListFragment;
    }


    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        if (!fragment.endReached && !fragment.loading) {
            // Set before loadMore, so a second scroll call cannot start an overlapping request;
            // pendingRefresh makes the page append to the current adapter.
            fragment.loading = true;
            fragment.pendingRefresh = true;
            fragment.loadMore();
        }
    }
}
