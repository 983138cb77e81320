/*
 * Shows a paged, searchable two-column grid of categories and opens a song detail screen for a
 * tapped one. The reset methods clear the list, flags and page. loadPage then starts a
 * CategorySearchTask whose callback appends the page, advances the page counter and calls
 * updateView, which shows the grid or an empty view picked by errorMessage. Menu searches are
 * debounced by a one-second Timer whose task moves to the UI thread before resetting. The flags
 * noMoreData, loading and refreshing are shared by the scroll listener and the load callback, and
 * once context is null after onDestroyView, late results are dropped.
 */
package app.browse;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.CategoryAdapter;
import app.listener.CategoriesCallback;
import app.model.Category;
import app.model.MusicRequest;
import app.network.CategorySearchTask;

import com.dornelia.khmersong.R;
import com.dornelia.khmersong.SongDetailActivity;
import com.dornelia.utils.EndlessScrollListener;
import com.dornelia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CategoryFragment extends Fragment {

    /**
     * Package-visible so CategoryClickListener can call it; built in onCreateView with a callback
     * that opens the song detail for a position.
     */
    UiHelper itemHelper;

    // Widgets
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private FrameLayout emptyContainer;

    // Variables
    private String errorMessage = "";
    /**
     * Page number sent with the next request, starting at 1; both reset methods set it back to 1,
     * and it grows only after a non-empty page with code "1".
     */
    private int page = 1;
    /**
     * Search text sent with each request; the swipe and try-again handlers keep a non-empty
     * keyword by choosing resetAndSearch over resetAndLoad.
     */
    private String keyword = "";
    /**
     * noMoreData stops scroll loads after an empty page or code "-1"; loading blocks a second
     * scroll load while one is pending; refreshing is set only by a scroll load and makes the
     * callback notify the existing adapter instead of making a new one.
     */
    private Boolean noMoreData = false, loading = false, refreshing = false;

    // Misc objects
    private Context context;
    private View rootView;
    private GridLayoutManager layoutManager;
    private List<Category> categories;
    /**
     * Debounce timer for searches; a cancelled Timer cannot schedule again, so each handler
     * replaces it with a new one after cancelling.
     */
    private Timer timer = new Timer();
    /** The last page request; the next one cancels it, so a late page of an older list is dropped. */
    private AsyncTask<String, Void, String> pageTask;
    private final String tag = CategoryFragment.class.getSimpleName();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu before this fragment inflates its own search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search_home);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                Log.d(tag, "open search");
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                Log.d(tag, "close search");
                // Collapsing the search cancels any pending query search and, after one second,
                // reloads with an empty keyword through resetAndSearch.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's background thread, so the keyword change
                        // and reset are posted to the UI thread, where the views are touched.
                        getActivity().runOnUiThread(() -> {
                            keyword = "";
                            resetAndSearch();
                        });
                    }
                }, 1000);
                return true;
            }
        });
        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submission schedules nothing; only collapsing the search view returns
                // to the unfiltered list.
                if (!query.equals("")) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(() -> {
                                keyword = query;
                                resetAndSearch();
                            });
                        }
                    }, 1000);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text schedules nothing. Otherwise each change cancels the previous
                // timer, so a search runs one second after the last keystroke: typing "abc"
                // quickly schedules three tasks, and only the one with keyword "abc" runs.
                if (!newText.equals("")) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(() -> {
                                keyword = newText;
                                resetAndSearch();
                            });
                        }
                    }, 1000);
                }
                return true;
            }
        });
    }

    /**
     * Show pagination music list in recycler view
     */
    private void loadPage() {
        if (pageTask != null) pageTask.cancel(false);
        // Without a network no task starts; errorMessage is set, and if categories is empty
        // updateView shows the internet-error layout.
        if (itemHelper.isNetworkAvailable()) {
            pageTask = new CategorySearchTask(new CategoriesCallback() {
                @Override
                public void onLoadStarted() {

                    // Only a first page hides the grid and empty view; a scroll load keeps the
                    // loaded rows visible while the progress bar shows.
                    if (CategoryFragment.this.page == 1) {
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinished(String code, List<Category> loaded) {

                    // context is set in onCreateView and cleared in onDestroyView; while it is
                    // null the result is dropped and no view is touched.
                    if (CategoryFragment.this.context != null) {
                        // Code "1" carries a page, "-1" ends paging, and any other code is treated
                        // as a server error.
                        if (code.equals("1")) {
                            // An empty page ends paging; when categories is also empty, the empty view
                            // shows the not-found message.
                            if (loaded.isEmpty()) {
                                CategoryFragment.this.noMoreData = true;
                                CategoryFragment.this.errorMessage = CategoryFragment.this.getString(R.string.err_no_playlist_found);
                                CategoryFragment.this.updateView();
                            } else {
                                categories.addAll(loaded);
                                // A first page after a reset gets a new adapter over categories. Scroll
                                // loads only notify the existing adapter, which holds the same
                                // list.
                                if (CategoryFragment.this.refreshing != true) {
                                    CategoryFragment.this.adapter = new CategoryAdapter(CategoryFragment.this.context, new CategoryClickListener(CategoryFragment.this), categories);

                                    CategoryFragment.this.recyclerView.setAdapter(adapter);
                                    CategoryFragment.this.updateView();
                                } else {
                                    CategoryFragment.this.recyclerView.post(() -> CategoryFragment.this.adapter.notifyDataSetChanged());
                                }
                                // The counter advances only after rows were added, so after an
                                // error the next scroll asks for the same page again.
                                CategoryFragment.this.page++;
                            }
                        } else if (code.equals("-1")) {
                            // Paging ends without a new message; if the list is empty, updateView
                            // shows whatever errorMessage was last set.
                            CategoryFragment.this.noMoreData = true;
                        } else {
                            // Paging is not stopped here, so the next scroll retries the same
                            // page.
                            CategoryFragment.this.errorMessage = CategoryFragment.this.getString(R.string.err_server);
                        }

                        // Clearing loading on every result that reaches a live view lets the
                        // scroll listener request again.
                        CategoryFragment.this.loading = false;
                        CategoryFragment.this.updateView();
                    }
                }
            }, CategoryFragment.this.page, CategoryFragment.this.keyword).execute();
        } else {
            CategoryFragment.this.errorMessage = CategoryFragment.this.getString(R.string.err_internet_not_conn);
            CategoryFragment.this.loading = false;
            CategoryFragment.this.updateView();
        }
    }

    /**
     * Starts over with no keyword: a new categories list, cleared flags and page 1. errorMessage
     * is left as it is until the next result replaces it.
     */
    private void resetAndLoad() {
        this.categories = new ArrayList<>();
        this.keyword = "";
        this.noMoreData = false;
        this.loading = false;
        this.refreshing = false;
        this.page = 1;
        loadPage();
    }

    /**
     * Same reset as resetAndLoad but keeps keyword, which the search handlers set just before
     * calling it.
     */
    private void resetAndSearch() {
        this.categories = new ArrayList<>();
        this.noMoreData = false;
        this.refreshing = false;
        this.loading = false;
        this.page = 1;
        loadPage();
    }

    /**
     * Hides the progress bar, then shows the grid if categories has rows, or else rebuilds the
     * empty view. The layout is picked by comparing errorMessage with known strings: the internet
     * and server messages get their own layouts, and the not-found message or any other text keeps
     * layout_err_nodata. Example: after a server error on page 1, errorMessage equals err_server
     * and layout_err_server is shown with that text.
     */
    public void updateView() {
        progressBar.setVisibility(View.GONE);
        // Show Empty View if there is no result to show
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Empty Body
            emptyContainer.removeAllViews();
            LayoutInflater inflaterEmpty = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedLayoutEmpty = inflaterEmpty.inflate(R.layout.layout_err_nodata, null);
            if (!errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                    inflatedLayoutEmpty = inflaterEmpty.inflate(R.layout.layout_err_internet, null);
                } else if (errorMessage.equals(getString(R.string.err_server))) {
                    inflatedLayoutEmpty = inflaterEmpty.inflate(R.layout.layout_err_server, null);
                }
            }
            final TextView emptyText = (TextView) inflatedLayoutEmpty.findViewById(R.id.tv_empty_msg);
            emptyText.setText(errorMessage);
            View btnTryAgain = inflatedLayoutEmpty.findViewById(R.id.btn_empty_try);
            // Retrying keeps an active search query; with an empty keyword it reloads all
            // categories.
            btnTryAgain.setOnClickListener(view -> {
                if (!CategoryFragment.this.keyword.equals("")) {
                    CategoryFragment.this.resetAndSearch();
                } else {
                    CategoryFragment.this.resetAndLoad();
                }
            });
            emptyContainer.addView(inflatedLayoutEmpty);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        // context also serves as the live-view check in loadPage's callback and is cleared in
        // onDestroyView.
        context = getActivity();
        itemHelper = new UiHelper(context, (selectedPosition, source) -> openSongDetail(selectedPosition, source));
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Initialize RecycleView
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A footer position fills a whole row of 2 spans; every other item takes one span,
                // so items sit two to a row.
                return CategoryFragment.this.adapter.isFooterPosition(position) ? CategoryFragment.this.layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page, final int totalItemsCount) {
                // The listener's page argument is unused; the fragment's own counter decides what
                // is asked for. Setting loading before loadPage ignores repeated calls until the
                // result arrives.
                if (!CategoryFragment.this.noMoreData && !CategoryFragment.this.loading) {
                    CategoryFragment.this.loading = true;
                    CategoryFragment.this.refreshing = true;
                    CategoryFragment.this.loadPage();
                }
            }
        });
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(() -> {
            // The swipe spinner is hidden at once; loading progress is shown by progressBar.
            swipeRefresh.setRefreshing(false);
            if (!CategoryFragment.this.keyword.equals("")) {
                CategoryFragment.this.resetAndSearch();
            } else {
                CategoryFragment.this.resetAndLoad();
            }
        });
        // Loads the first page as soon as the views exist; setHasOptionsMenu then asks for
        // onCreateOptionsMenu, which adds the search item.
        resetAndLoad();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Builds a CATEGORY request from the tapped item, using its name as both title and keyword.
     * selectedPosition must be an index into the current categories list.
     */
    private void openSongDetail(int selectedPosition, String source) {
        // A tap still queued when a reset emptied categories finds no category.
        if (selectedPosition >= categories.size()) return;
        Intent intent = new Intent(getActivity(), SongDetailActivity.class);
        MusicRequest item = new MusicRequest();
        item.setType("CATEGORY");
        item.setImage(categories.get(selectedPosition).getImage());
        item.setName(categories.get(selectedPosition).getName());
        item.setValue(categories.get(selectedPosition).getName());
        item.setId(categories.get(selectedPosition).getId());
        intent.putExtra("item_key", item);
        startActivity(intent, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still waiting would run once the view is gone; without context a late page is dropped.
        timer.cancel();
        context = null;
    }
}
