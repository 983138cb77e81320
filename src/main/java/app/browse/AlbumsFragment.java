/*
 * Shows albums in a two-column grid and loads them a page at a time from AlbumSearchTask for the
 * current search query. A reset empties the list and requests page 1; it comes from view creation,
 * pull-to-refresh, the retry button or a debounced search. AlbumScrollListener requests the pages
 * after that. Each response goes to AlbumsLoadCallback, which appends albums, advances page and
 * calls bindAlbums or updateEmptyState. The package-visible fields page, loading, endReached and
 * pendingReload are shared with those helpers and decide which load runs and how its result is
 * shown. Taps go to UiHelper.handleClick, and the callback given to UiHelper opens the album.
 */
package app.browse;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.AlbumAdapter;
import app.network.AlbumSearchTask;

import app.model.Album;
import app.model.MusicRequest;

import com.dornelia.khmersong.R;
import com.dornelia.khmersong.SongDetailActivity;
import com.dornelia.utils.UiHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AlbumsFragment extends Fragment {

    private final String tag = AlbumsFragment.class.getSimpleName();

    /**
     * Set in onCreateView and nulled in onDestroyView; AlbumsLoadCallback drops results while it
     * is null.
     */
    Context context;

    /**
     * Checks connectivity before each page request and routes adapter taps to openAlbum.
     */
    private UiHelper networkHelper;

    ProgressBar progressBar;
    /**
     * Holds one error or no-data layout, rebuilt by updateEmptyState whenever albums is empty.
     */
    FrameLayout emptyContainer;

    RecyclerView albumList;
    /**
     * Albums shown so far for the current query; each reset replaces it with a new list, and
     * AlbumsLoadCallback appends to it.
     */
    ArrayList<Album> albums;
    /**
     * Compared with string resources in updateEmptyState to pick the empty layout.
     */
    String errorMessage = "";

    /**
     * The next page to request, starting at 1. It advances only when a page returns albums, so a
     * failed page is requested again by the next load. Example: after pages 1 and 2 have loaded,
     * page is 3.
     */
    int page = 1;

    /**
     * Set when a page comes back empty or with status -1; it stops scroll loads until a reset
     * clears it.
     */
    Boolean endReached = false;
    /**
     * Set by the scroll listener before it fetches and cleared in AlbumsLoadCallback.onLoadFinished
     * (or at once when offline), so only one scroll load runs at a time.
     */
    Boolean loading = false;

    /**
     * False after a reset and true for scroll loads; bindAlbums uses it to choose between a new
     * adapter and a refresh.
     */
    Boolean pendingReload = false;

    /**
     * Sent with every page request, where empty means an unfiltered list; it is set only by the
     * search menu's timers.
     */
    private String searchQuery = "";

    private SwipeRefreshLayout refreshLayout;

    /**
     * Shared with AlbumSpanLookup, which reads its span count.
     */
    GridLayoutManager layoutManager;
    AlbumAdapter adapter;

    /**
     * Debounces search; a cancelled java.util.Timer cannot schedule again, so each search replaces
     * it.
     */
    private Timer searchTimer = new Timer();

    /** The last page request; the next one cancels it, so a late page of an older list is dropped. */
    private AsyncTask<String, Void, String> pageTask;

    private View rootView;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        context = getActivity();

        networkHelper = new UiHelper(context, (position, source) -> {
            openAlbum(position, source);
        });

        albums = new ArrayList<>();

        // find view
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        albumList = rootView.findViewById(R.id.rv_albums);
        refreshLayout = rootView.findViewById(R.id.swipe_container);

        // set refresh
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is hidden at once; progressBar shows the reload instead.
            refreshLayout.setRefreshing(false);
            reloadOrReset();
        });

        // grid layout
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Loading items span both columns.
        layoutManager.setSpanSizeLookup(new AlbumSpanLookup(this));

        // set layout manager
        albumList.setLayoutManager(layoutManager);

        albumList.setItemAnimator(new DefaultItemAnimator());

        // Declares that the list's size does not depend on its contents, so adapter updates skip a
        // full relayout.
        albumList.setHasFixedSize(true);

        // set listener
        albumList.addOnScrollListener(new AlbumScrollListener(this, layoutManager));

        // reset and load
        resetList();

        // Without this, onCreateOptionsMenu is never called and no search item appears.
        setHasOptionsMenu(true);

        // return view
        return rootView;
    }

    /**
     * Packs the tapped album into an ALBUM MusicRequest under the item_key extra: the id goes in
     * as the value, plus name, artist and image.
     */
    private void openAlbum(int position, String source) {
        // A tap still queued when a reset emptied albums finds no album.
        if (position >= albums.size()) return;
        Intent i = new Intent(getActivity(), SongDetailActivity.class);
        MusicRequest musicRequest = new MusicRequest();
        musicRequest.setType("ALBUM");
        musicRequest.setValue(albums.get(position).getId());
        musicRequest.setName(albums.get(position).getName());
        musicRequest.setArtist(albums.get(position).getArtist());
        musicRequest.setImage(albums.get(position).getImage());
        i.putExtra("item_key", musicRequest);
        startActivity(i, null);
    }

    // the first page creates the adapter, later pages only refresh it
    void bindAlbums() {
        if (!pendingReload) {
            // A reset replaced albums and cleared pendingReload, so the first page builds a new
            // adapter over the current list.
            adapter = new AlbumAdapter(context,
                    position -> networkHelper.handleClick(position, "online"),
                    albums);
            albumList.setAdapter(adapter);

            updateEmptyState();
        } else {
            // Scroll loads only refresh the adapter, posted to the list's queue instead of run
            // inside the load callback.
            albumList.post(() -> adapter.notifyDataSetChanged());
        }
    }

    final void fetchPage() {
        // cancel(false) lets a running request finish without interrupting its thread.
        if (pageTask != null) pageTask.cancel(false);
        // Offline, no request is made; loading is cleared so a later scroll can try again.
        if (networkHelper.isNetworkAvailable()) {
            // The task is built in a runnable posted to this thread's looper, so pageTask is set a
            // moment later; page goes both to the constructor and to execute.
            new Handler().post(() -> pageTask = new AlbumSearchTask(new AlbumsLoadCallback(this), searchQuery, "", page).execute(String.valueOf(page)));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;
            // If albums already has items, the grid stays visible and the message is not shown.
            updateEmptyState();
        }
    }

    /**
     * Keeps searchQuery, so the search timers set it before calling this, while a collapse sets it
     * to empty first.
     */
    private void resetList() {
        albums = new ArrayList<>();

        endReached = false;
        pendingReload = false;
        loading = false;
        page = 1;

        fetchPage();
    }

    /**
     * Used by pull-to-refresh and the retry button. Both branches empty the list, clear the paging
     * flags and fetch page 1 without changing the query, because the else branch runs only when
     * the query is already empty.
     */
    private void reloadOrReset() {
        if (!searchQuery.equals("")) {
            resetList();
        } else {
            albums = new ArrayList<>();
            searchQuery = "";
            endReached = false;
            loading = false;
            pendingReload = false;
            page = 1;

            fetchPage();
        }
    }

    /**
     * Shows the grid when albums has items; otherwise it fills the empty container with a layout
     * chosen from errorMessage. Example: offline with no albums gives layout_err_internet with the
     * no-connection text.
     */
    final void updateEmptyState() {
        if (albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Removing the previous layout keeps a single one after repeated calls.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The default, used for no-albums and for any message not matched below, including the
            // initial empty one.
            int layoutId = R.layout.layout_err_nodata;

            View v = inflater.inflate(layoutId, null);
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                v = inflater.inflate(layoutId, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layoutId = R.layout.layout_err_internet;
                v = inflater.inflate(layoutId, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layoutId = R.layout.layout_err_server;
                v = inflater.inflate(layoutId, null);
            }

            // Each layout chosen above must contain tv_empty_msg and btn_empty_try, or
            // findViewById returns null here.
            TextView tvMsg = v.findViewById(R.id.tv_empty_msg);
            tvMsg.setText(errorMessage);

            View btnTry = v.findViewById(R.id.btn_empty_try);
            // Retry restarts from page 1 with the current query.
            btnTry.setOnClickListener(view -> reloadOrReset());

            emptyContainer.addView(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still waiting would run once the view is gone; without context a late page is dropped.
        searchTimer.cancel();
        context = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first makes the search item appear only once.
        menu.clear();

        menuInflater.inflate(R.menu.menu_search, menu);

        // đặt ở trên thanh actionbar
        MenuItem item = menu.findItem(R.id.menu_search_home);
        // COLLAPSE_ACTION_VIEW lets the item expand into its SearchView and report the collapse to
        // the listener below.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.d(tag, "close search");

                // Collapsing replaces any pending search with a reset to the unfiltered list after
                // the same one-second delay.
                searchTimer.cancel();

                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the reset is moved to the
                        // UI thread.
                        getActivity().runOnUiThread(() -> {
                            searchQuery = "";
                            resetList();
                        });
                    }
                }, 1000);

                // Returning true lets the collapse go ahead.
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.d(tag, "open search");
                return true;
            }
        });

        // lấy search view
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_home)
                .getActionView();

        // customze searchview
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Empty text is ignored; a collapse is what clears the search.
                if (!text.equals("")) {
                    searchTimer.cancel();

                    searchTimer = new Timer();
                    // Each new text restarts the one-second wait. Example: typing r, ro and rock
                    // quickly searches only for rock.
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            AlbumsFragment.this.getActivity().runOnUiThread(() -> {
                                searchQuery = text;
                                resetList();
                            });
                        }
                    }, 1000);
                }

                // True marks the submit as handled, so the SearchView takes no default action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Same debounce as submit, so typing and submitting the same text within a second
                // starts only one search.
                if (!text.equals("")) {
                    searchTimer.cancel();

                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            AlbumsFragment.this.getActivity().runOnUiThread(() -> {
                                searchQuery = text;
                                resetList();
                            });
                        }
                    }, 1000);
                }

                return true;
            }
        });
    }
}
