/*
 * Shows productions from a paged network search in a two-column grid, with endless scrolling, a
 * delayed toolbar search and an error or empty panel. loadProductions starts a
 * ProductionSearchTask for the current page and query. Its ProductionListener appends the results,
 * advances page, sets endReached, errorMessage and loadingMore, and then calls updateViews. reload
 * and restartSearch reset the list and the paging state before asking for the first page. Search
 * typing and collapsing go through searchTimer, which runs the restart on the UI thread one second
 * later; a newer query cancels the pending one. A tap opens AlbumByProduction.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ProductionAdapter;
import app.model.Production;
import app.network.ProductionSearchTask;

import com.dornelia.khmersong.AlbumByProduction;
import com.dornelia.khmersong.R;
import com.dornelia.utils.EndlessScrollListener;
import com.dornelia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProductionFragment extends Fragment {
  private final String tag = ProductionFragment.class.getSimpleName();

  /**
   * These fields are package-private because ProductionListener reads and writes them directly.
   */
  Context context;
  RecyclerView recyclerView;
  ProductionAdapter productionAdapter;
  List<Production> productions;
  UiHelper itemActions;
  ProgressBar progressBar;
  FrameLayout emptyView;
  /**
   * updateViews compares this text with string resources to pick an error layout; an empty value
   * falls back to the no-data layout.
   */
  String errorMessage = "";
  /**
   * The next page to request. It starts at 1 and ProductionListener raises it only after a
   * non-empty page.
   */
  int page = 1;
  /**
   * An empty value means the unfiltered list.
   */
  private String searchQuery = "";
  private GridLayoutManager layoutManager;
  private View rootView;
  /**
   * endReached stops paging, and loadingMore blocks overlapping page loads. appending makes the
   * listener refresh the adapter rather than build a new one.
   */
  Boolean endReached = false;
  Boolean loadingMore = false;
  Boolean appending = false;
  /**
   * Replaced on every schedule, because a cancelled Timer cannot take new tasks.
   */
  private Timer searchTimer;
  /** The last page request; the next one cancels it, so a late page of an older list is dropped. */
  private AsyncTask<String, Void, String> pageTask;


  public ProductionFragment() {
    searchTimer = new Timer();
  }

  private void loadProductions() {
      // cancel(false) does not interrupt background work that is already running; it only stops
      // that task's onPostExecute from being delivered.
      if (pageTask != null) pageTask.cancel(false);
      boolean isOnline = itemActions.isNetworkAvailable();
      // When offline, loadingMore is cleared so scrolling can try again. updateViews shows the
      // internet panel only if the list is still empty, and otherwise just hides the progress bar.
      if (!isOnline){
          errorMessage = getString(R.string.err_internet_not_conn);
          loadingMore = false;
          updateViews();
          return;
      }
      // The task starts on a later pass of the main loop, and pageTask is assigned only at that
      // point.
      new Handler().post(() -> pageTask = new ProductionSearchTask(new ProductionListener(this), page, searchQuery).execute());
  }

  /**
   * Because a new list object replaces productions, the old adapter keeps showing its old list
   * until the first page of the new load builds a new adapter; appending=false ensures that
   * happens.
   */
  private void reload() {
    productions = new ArrayList<>();
    searchQuery = "";
    endReached = false;
    loadingMore = false;
    appending = false;
    page = 1;
    loadProductions();
  }

  /**
   * Same reset as reload but keeps searchQuery, so page 1 of the current query is fetched.
   */
  private void restartSearch() {
    productions = new ArrayList<>();
    endReached = false;
    appending = false;
    loadingMore = false;
    page = 1;
    loadProductions();
  }

  /**
   * Always hides the progress bar. With an empty list it rebuilds the panel: the no-data text
   * picks layout_err_nodata, the internet text layout_err_internet, the server text
   * layout_err_server, and any other text falls back to no-data.
   */
  final void updateViews() {
      progressBar.setVisibility(View.GONE);
      if (productions.size() > 0) {
      recyclerView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    } else {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int errorLayoutId = R.layout.layout_err_nodata;
        View errorState = inflater.inflate(R.layout.layout_err_nodata, null);
        if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
            errorState = inflater.inflate(errorLayoutId, null);
        } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
            errorLayoutId = R.layout.layout_err_internet;
            errorState = inflater.inflate(errorLayoutId, null);
        } else if (errorMessage.equals(getString(R.string.err_server))) {
            errorLayoutId = R.layout.layout_err_server;
            errorState = inflater.inflate(errorLayoutId, null);
        }
        // Each of the three layouts must contain tv_empty_msg and btn_empty_try, since both are
        // used without a null check.
        TextView emptyMsg = (TextView) errorState.findViewById(R.id.tv_empty_msg);
        emptyMsg.setText(errorMessage);
        View emptyButton = errorState.findViewById(R.id.btn_empty_try);
        emptyButton.setOnClickListener(view -> {
            // Retry repeats the active search when there is a query; with no query it reloads the
            // full list.
            if (!searchQuery.equals("")) {
              restartSearch();
            } else {
              reload();
            }
        });
        emptyView.addView(errorState);
    }
  }



  private void openProduction(int position, String tabName) {
    // A tap still queued when a reset emptied productions finds no production.
    if (position >= productions.size()) return;
    Intent intent = new Intent(context, AlbumByProduction.class);
    intent.putExtra("ALBUM_PRODUCTION", productions.get(position));
    context.startActivity(intent);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_production, container, false);
    context = getActivity();
      // Besides routing taps to openProduction, itemActions also answers the network check in
      // loadProductions.
      itemActions = new UiHelper(context, this::openProduction);

    emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
      progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    layoutManager = new GridLayoutManager(context, 2);
    // The footer row spans every column and other items take one; with 2 columns, a footer
    // position returns 2.
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        if (productionAdapter.isFooterPosition(position)) {
          return layoutManager.getSpanCount();
        }
        return 1;
      }
    });
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setHasFixedSize(true);
    recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
      @Override
      public void onLoadMore(int page, int totalItemsCount) {
        if (!endReached && !loadingMore) {
          // Set before the load so the listener refreshes the existing adapter instead of
          // replacing it.
          appending = true;
          loadingMore = true;
          loadProductions();
        }
      }
    });
    // The first page is requested as soon as the view exists.
    reload();
    setHasOptionsMenu(true);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A search still waiting would run once the view is gone; without context a late page is dropped.
    searchTimer.cancel();
    context = null;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
    menu.clear();
    menuInflater.inflate(R.menu.menu_search, menu);
    MenuItem searchMenuItem = menu.findItem(R.id.menu_search_home);
    searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem menuItem) {
        Log.d(tag, "open search");
        return true;
      }
      @Override
      public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        Log.d(tag, "close search");
        // Collapsing clears the query one second later and restarts the search, which brings back
        // the full list.
        searchTimer.cancel();
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            // TimerTask runs on the timer's own thread, so the state change and view work are
            // moved onto the UI thread.
            getActivity().runOnUiThread(() -> {
              searchQuery = "";
              restartSearch();
            });
          }
        }, 1000);
        return true;
      }
    });
    SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
    // Each non-empty query restarts the search after a one second pause.
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Empty text is ignored, so clearing the field does not reload; only collapsing the search
        // restores the full list.
        if (!query.equals("")) {
          searchTimer.cancel();
          searchTimer = new Timer();
          searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              getActivity().runOnUiThread(() -> {
                searchQuery = query;
                restartSearch();
              });
            }
          }, 1000);
        }
        return true;
      }
      @Override
      public boolean onQueryTextChange(String query) {
        // Typing "a" then "ab" within a second schedules "a", cancels it, then schedules "ab",
        // which runs one second after the last keystroke.
        if (!query.equals("")) {
          searchTimer.cancel();
          searchTimer = new Timer();
          searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              getActivity().runOnUiThread(() -> {
                  searchQuery = query;
                  restartSearch();
              });
            }
          }, 1000);
        }
        return true;
      }
    });
  }
}
