/*
 * Shows artists in a three-column grid and loads them a page at a time from SingerSearchTask for
 * the current search query. Two resets start again at page 1: resetList also clears the query, and
 * resetAndLoad keeps it. Pull-to-refresh, retry and the debounced search choose between them.
 * ArtistScrollListener requests the pages after the first. ArtistsLoadCallback applies each
 * response through the shared page, loading, endReached and pendingReload fields and calls
 * bindArtists or updateEmptyState. Taps go to UiHelper.handleClick, and the callback given to
 * UiHelper opens the artist.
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

import app.adapter.ArtistAdapter;
import app.network.SingerSearchTask;

import app.model.Artist;
import app.model.MusicRequest;

import com.dornelia.khmersong.R;
import com.dornelia.khmersong.SongDetailActivity;
import com.dornelia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ArtistsFragment extends Fragment {

    private final String tag = ArtistsFragment.class.getSimpleName();

    /**
     * Taken from getContext() in onCreateView and nulled in onDestroyView; ArtistsLoadCallback
     * ignores results while it is null.
     */
    Context context;

    /**
     * Checks connectivity before each page request and routes adapter taps to openArtist.
     */
    private UiHelper networkHelper;

    ProgressBar progressBar;
    FrameLayout emptyContainer;

    RecyclerView artistList;
    /**
     * Artists shown so far; each reset replaces it with a new list, and ArtistsLoadCallback
     * appends to it.
     */
    List<Artist> artists;
    /**
     * Compared with string resources in updateEmptyState to pick the empty layout.
     */
    String errorMessage = "";

    /**
     * The next page to request, starting at 1; it advances only when a page returns artists.
     * Example: after page 1 loads, page is 2.
     */
    int page = 1;

    /**
     * Set when a page comes back empty; it stops scroll loads until a reset.
     */
    Boolean endReached = false;
    /**
     * Set by ArtistScrollListener before it fetches and cleared by ArtistsLoadCallback or at once
     * when offline, so only one scroll load runs at a time.
     */
    Boolean loading = false;

    /**
     * False after a reset and true for scroll loads; bindArtists uses it to choose between a new
     * adapter and a refresh.
     */
    Boolean pendingReload = false;

    /**
     * Set by the search timers and cleared by resetList.
     */
    private String searchQuery = "";

    private SwipeRefreshLayout refreshLayout;

    private GridLayoutManager layoutManager;
    ArtistAdapter adapter;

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
        rootView = inflater.inflate(R.layout.fragment_artist, container, false);

        context = getContext();

        networkHelper = new UiHelper(context, (position, source) -> {
            openArtist(position, source);
        });

        // khởi tạo giá trị
        artists = new ArrayList<>();

        // find view
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        artistList = rootView.findViewById(R.id.recycler_view);

        // grid layout
        layoutManager = new GridLayoutManager(context, 3);

        // set span lookup
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions the adapter reports as loading items take the whole row, and other
                // positions take one column.
                return adapter.isLoadingItem(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        refreshLayout = rootView.findViewById(R.id.swipe_container);

        // set refresh
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is hidden at once; progressBar shows the reload instead.
            refreshLayout.setRefreshing(false);
            // An active query is kept by resetAndLoad; with none, resetList reloads the unfiltered
            // list.
            if (!searchQuery.equals("")) {
                resetAndLoad();
            } else {
                resetList();
            }
        });

        // set layout manager
        artistList.setLayoutManager(layoutManager);

        artistList.setItemAnimator(new DefaultItemAnimator());

        // Declares that the list's size does not depend on its contents, so adapter updates skip a
        // full relayout.
        artistList.setHasFixedSize(true);

        // set listener
        artistList.addOnScrollListener(new ArtistScrollListener(this, layoutManager));

        // fetch data
        setHasOptionsMenu(true);
        // The first load runs with an empty query.
        resetList();

        return rootView;
    }

    /**
     * position must index into artists. The artist's name is used as both name and value of a
     * SINGER request passed under "item_key".
     */
    private void openArtist(int position, String source) {
        // A tap still queued when a reset emptied artists finds no artist.
        if (position >= artists.size()) return;
        Intent i = new Intent(context, SongDetailActivity.class);
        MusicRequest musicRequest = new MusicRequest();
        musicRequest.setType("SINGER");
        musicRequest.setId(artists.get(position).getId());
        musicRequest.setName(artists.get(position).getName());
        musicRequest.setValue(artists.get(position).getName());
        musicRequest.setImage(artists.get(position).getImage());
        i.putExtra("item_key", musicRequest);
        startActivity(i, null);
    }

    // the first page creates the adapter, later pages only refresh it
    void bindArtists() {
        if (!pendingReload) {
            // A reset replaced artists and cleared pendingReload, so the first page builds a new
            // adapter over the current list.
            adapter = new ArtistAdapter(context,
                    position -> networkHelper.handleClick(position, "online"),
                    artists);
            artistList.setAdapter(adapter);

            updateEmptyState();
        } else {
            // Scroll loads only refresh the adapter, posted to the list's queue instead of run
            // inside the load callback.
            artistList.post(() -> adapter.notifyDataSetChanged());
        }
    }

    final void fetchPage() {
        // cancel(false) lets a running request finish without interrupting its thread.
        if (pageTask != null) pageTask.cancel(false);
        if (networkHelper.isNetworkAvailable()) {
            // Posted to this thread's looper, so pageTask is set a moment later; page goes only to
            // the constructor here.
            new Handler().post(() -> pageTask = new SingerSearchTask(new ArtistsLoadCallback(this), searchQuery, page).execute());
        } else {
            // Offline, no request is made; loading is cleared so a later scroll can try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;
            // If artists already has items, the grid stays visible and the message is not shown.
            updateEmptyState();
        }
    }

    /**
     * Also clears searchQuery, so it always reloads the unfiltered list.
     */
    private void resetList() {
        artists = new ArrayList<>();
        searchQuery = "";
        endReached = false;
        pendingReload = false;
        loading = false;
        page = 1;

        fetchPage();
    }

    /**
     * Same as resetList but keeps searchQuery; the search timers set the query before calling it.
     */
    private void resetAndLoad() {
        artists = new ArrayList<>();

        endReached = false;
        pendingReload = false;
        loading = false;
        page = 1;

        fetchPage();
    }

    /**
     * Shows the grid when artists has items; otherwise it fills the empty container with a layout
     * chosen from errorMessage. Example: a server failure with no artists gives layout_err_server.
     */
    final void updateEmptyState() {
        if (artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Removing the previous layout keeps a single one after repeated calls.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The default, used for no-artists and for any message not matched below, including
            // the initial empty one.
            int layoutId = R.layout.layout_err_nodata;

            View v = inflater.inflate(layoutId, null);
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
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
            btnTry.setOnClickListener(view -> {
                // Retry follows the same choice as pull-to-refresh.
                if (!searchQuery.equals("")) {
                    resetAndLoad();
                } else {
                    resetList();
                }
            });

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

                // Collapsing replaces any pending search with the unfiltered list after the same
                // one-second delay.
                searchTimer.cancel();

                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the reset is moved to the
                        // UI thread.
                        getActivity().runOnUiThread(() -> {
                            searchQuery = "";
                            resetAndLoad();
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
                    // Each new text restarts the one-second wait. Example: typing a, ad and adam
                    // quickly searches only for adam.
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ArtistsFragment.this.getActivity().runOnUiThread(() -> {
                                searchQuery = text;
                                resetAndLoad();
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
                            ArtistsFragment.this.getActivity().runOnUiThread(() -> {
                                searchQuery = text;
                                resetAndLoad();
                            });
                        }
                    }, 1000);
                }

                return true;
            }
        });
    }
}
