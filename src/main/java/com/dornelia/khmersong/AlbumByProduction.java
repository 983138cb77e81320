/*
 * Lists the albums of one production, given in the launching intent, in a two-column grid that
 * loads page by page and can be filtered by a search query. resetAndFetch and restartSearch reset
 * the paging state and call fetchAlbums, which starts an AlbumSearchTask. showAlbums and
 * updateEmptyState then draw either the list or an error view chosen from errorMessage. Search
 * input is debounced through searchTimer and applied on the UI thread. Album taps go through the
 * UiHelper into startSongDetail.
 */
package com.dornelia.khmersong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.AlbumAdapter;
import app.model.Album;
import app.model.MusicRequest;
import app.model.Production;
import app.network.AlbumSearchTask;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dornelia.utils.EventBusHolder;
import com.dornelia.utils.UiHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumByProduction extends BaseActivity {

  private final String tag = AlbumByProduction.class.getSimpleName();

  Context context;
  ProgressBar progressBar;
  FrameLayout emptyView;
  GridLayoutManager layoutManager;
  private UiHelper loader;
  private SwipeRefreshLayout swipeRefresh;
  /**
   * updateEmptyState compares this against string resources to choose the empty layout. An empty
   * or unmatched message gets the no-data layout.
   */
  String errorMessage = "";
  int page = 1;
  private String searchQuery = "";
  Boolean endReached = false, loading = false, pendingReload = false;
  private Production production = null;
  RecyclerView recyclerView;
  AlbumAdapter adapter;
  ArrayList<Album> albums;
  /**
   * Holds at most one pending debounced search. It is cancelled and replaced on every new input.
   */
  private Timer searchTimer = new Timer();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = AlbumByProduction.this;

    FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
    getLayoutInflater().inflate(R.layout.activity_by_production, contentFrameLayout);

    Bundle bundle = getIntent().getExtras();
    // The intent must carry a Production under ALBUM_PRODUCTION. Without extras, getExtras()
    // returns null and this line throws. Without the key, production is null and setTitle below
    // throws.
    production = (Production) bundle.getSerializable("ALBUM_PRODUCTION");

    albums = new ArrayList<>();
    // Album taps reach this helper through onAlbumClick. The helper is given startSongDetail as
    // the action it can call with a position and a source tag.
    loader = new UiHelper(context, (position, source) -> startSongDetail(position, source));

    mainToolbar.setVisibility(View.GONE);

    Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_detail);
    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(production.getName());

    emptyView = (FrameLayout) findViewById(R.id.fl_empty);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    swipeRefresh.setRefreshing(false);
    // The swipe spinner stops at once. An active search query is kept and rerun; with no query the
    // unfiltered list is reloaded.
    swipeRefresh.setOnRefreshListener(() -> {
      swipeRefresh.setRefreshing(false);

      if (!searchQuery.equals("")) {
        restartSearch();
      } else {
        resetAndFetch();
      }
    });

    //Load list of albums
    layoutManager = new GridLayoutManager(context, 2);
    layoutManager.setSpanSizeLookup(new AlbumSpanSizeLookup(AlbumByProduction.this));
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setHasFixedSize(true);
    recyclerView.addOnScrollListener(new AlbumScrollListener(AlbumByProduction.this, layoutManager));
    resetAndFetch();

    //Show Admob Banner
    AdView adView = (AdView) findViewById(R.id.adView);
    final AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  final void fetchAlbums() {
    // When offline, no task is started. The internet-error message is set, and the internet error
    // layout appears only if the list is still empty.
    if (loader.isNetworkAvailable()) {
      // The request uses the current searchQuery, production id and page, read when the task is
      // created.
      new Handler().post(() -> new AlbumSearchTask(new AlbumLoadCallback(AlbumByProduction.this),
              searchQuery, production.getId(), page).execute());
    } else {
      errorMessage = getString(R.string.err_internet_not_conn);
      updateEmptyState();
    }
  }

  private void resetAndFetch() {
    // The list is replaced rather than cleared, and pendingReload is reset, so the next showAlbums
    // builds a fresh adapter over the new list.
    albums = new ArrayList<>();
    // Clearing the query is the only difference from restartSearch. For example, after a search
    // for "love", this requests page 1 with "", while restartSearch requests page 1 with "love".
    searchQuery = "";
    endReached = false;
    loading = false;
    pendingReload = false;
    page = 1;
    fetchAlbums();
  }

  private void restartSearch() {
    albums = new ArrayList<>();
    endReached = false;
    pendingReload = false;
    loading = false;
    page = 1;
    fetchAlbums();
  }

  // Builds the adapter the first time, afterwards only refreshes it
  final void showAlbums() {
    // Both reset paths set pendingReload to false. Unless something sets it again before results
    // arrive, a new adapter is built over the freshly replaced list, since the old adapter still
    // holds the previous list.
    if (!pendingReload) {
      adapter = new AlbumAdapter(context, position -> onAlbumClick(position), albums);
      recyclerView.setAdapter(adapter);
      // The empty check runs only on this branch. A refresh on the other branch leaves visibility
      // as it was.
      updateEmptyState();
    } else {
      // Posting defers the notify to a later turn of the UI loop, outside any scroll or layout
      // pass that may be running now.
      recyclerView.post(() -> notifyAdapterChanged());
    }
  }

  final void updateEmptyState() {
    if (albums.size() > 0) {
      recyclerView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    } else {
      recyclerView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      // Old error views are removed first so that repeated calls do not stack them.
      emptyView.removeAllViews();

      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      int emptyLayout = R.layout.layout_err_nodata;
      View view = inflater.inflate(R.layout.layout_err_nodata, null);

      // With errorMessage equal to the err_server string, the server layout is used. With "" no
      // branch matches and the no-data view inflated above is kept. Every layout used here must
      // contain tv_empty_msg and btn_empty_try.
      if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
        emptyLayout = R.layout.layout_err_nodata;
        view = inflater.inflate(emptyLayout, null);
      } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
        emptyLayout = R.layout.layout_err_internet;
        view = inflater.inflate(emptyLayout, null);
      } else if (errorMessage.equals(getString(R.string.err_server))) {
        emptyLayout = R.layout.layout_err_server;
        view = inflater.inflate(emptyLayout, null);
      }

      TextView t = (TextView) view.findViewById(R.id.tv_empty_msg);
      t.setText(errorMessage);

      // Retry follows the same rule as swipe-to-refresh and keeps an active search query.
      view.findViewById(R.id.btn_empty_try).setOnClickListener(v -> {
        if (!searchQuery.equals("")) {
          restartSearch();
        } else {
          resetAndFetch();
        }
      });
      emptyView.addView(view);
    }
  }

  private void startSongDetail(int position, String parent) {
    Intent intent = new Intent(context, SongDetailActivity.class);
    MusicRequest musicRequest = new MusicRequest();
    musicRequest.setType("ALBUM");
    // position is looked up in albums as the list stands when this runs.
    musicRequest.setArtist(albums.get(position).getArtist());
    musicRequest.setValue(albums.get(position).getId());
    musicRequest.setName(albums.get(position).getName());
    musicRequest.setImage(albums.get(position).getImage());
    intent.putExtra("item_key", musicRequest);
    startActivity(intent);
  }

  public void notifyAdapterChanged() {
    adapter.notifyDataSetChanged();
  }

  public void onAlbumClick(int position) {
    loader.handleClick(position, "albumbyproduction");
  }

  @Override
  public void onBackPressed() {
    // Back first collapses an expanded sliding panel, then closes an open dialog, and leaves the
    // screen only when neither applies.
    if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
      slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    } else if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_search, menu);
    MenuItem searchItem = menu.findItem(R.id.menu_search_home);
    searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
    searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        Log.d(tag, "open search");
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        Log.d(tag, "close search");
        // A cancelled Timer cannot schedule again, so each input cancels the pending task and
        // creates a new Timer. For example, typing a, ab and abc within a second runs only the
        // search for abc, one second after the last keystroke.
        searchTimer.cancel();
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            // A TimerTask runs on the timer's background thread, so the state change and reload
            // are moved to the UI thread.
            runOnUiThread(() -> {
              // Closing the search view clears the query and reloads the unfiltered list after the
              // same delay.
              searchQuery = "";
              restartSearch();
            });
          }
        }, 1000);
        return true;
      }
    });
    SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(final String query) {
        if (!query.equals("")) {
          searchTimer.cancel();
          searchTimer = new Timer();
          searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              runOnUiThread(() -> {
                searchQuery = query;
                restartSearch();
              });
            }
          }, 1000);
        }
        return true;
      }

      @Override
      public boolean onQueryTextChange(final String query) {
        // An empty query is ignored, so clearing the text keeps the current results until the
        // search view is collapsed.
        if (!query.equals("")) {
          searchTimer.cancel();
          searchTimer = new Timer();
          searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              runOnUiThread(() -> {
                searchQuery = query;
                restartSearch();
              });
            }
          }, 1000);
        }
        return true;
      }
    });

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // A pending search must not fetch or touch the views after the screen is gone.
    searchTimer.cancel();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
    }
    // After the up arrow is handled, the item is still passed to the superclass.
    return super.onOptionsItemSelected(item);
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEquilizerChange(Album album) {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
    // Removing the sticky event stops it from being delivered again on a later registration.
    EventBusHolder.getEventBus().removeStickyEvent(album);
  }
}
