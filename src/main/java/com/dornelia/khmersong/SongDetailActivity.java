/*
 * Lists the songs returned online for one MusicRequest, loads more pages while scrolling, filters
 * them from a search view and plays a tapped song through the shared AppState queue. onCreate
 * reads the request from "item_key", adds SongScrollListener and calls loadSongs, which posts a
 * MusicSearchTask reporting to SongLoadCallback. Both helpers are handed this activity, and the
 * list and paging fields are package-private. setUpAdapter and showEmptyState turn that state into
 * the list or an error layout. Taps pass through UiHelper.handleClick to playSong.
 */
package com.dornelia.khmersong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.adapter.SongListAdapter;
import app.listener.ItemClickListener;
import app.model.Album;
import app.model.MusicRequest;
import app.model.Song;
import app.network.MusicSearchTask;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.dornelia.khmersong.services.PlayerService;
import com.dornelia.utils.AppState;
import com.dornelia.utils.EventBusHolder;
import com.dornelia.utils.UiHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class SongDetailActivity extends BaseActivity {

    MusicRequest detailItem;
    RecyclerView recyclerView;
    SongListAdapter songAdapter;
    List<Song> songs;
    ProgressBar progressBar;
    Context context;
    FrameLayout emptyContainer;
    private UiHelper songActionHelper;
    Boolean endReached = false;
    Boolean loading = false;
    /**
     * Unboxed in setUpAdapter, so it must stay non-null; false builds a new adapter, true only
     * refreshes the existing one.
     */
    Boolean pendingRefresh = false;
    /**
     * Shown in the empty view; showEmptyState also matches it against three error strings to
     * choose the layout.
     */
    String errorMessage = "";
    final ItemClickListener songClickListener = position -> songActionHelper.handleClick(position, "online");

    private void playSong(final int position, final String source) {

        String key = "songByTab-detail-";
        // For example, a request id of 7 gives "songByTab-detail-7"; without a request the key is
        // just the prefix.
        key = key + (detailItem != null ? detailItem.getId() : "");

        AppState.isNotificationEnabled = true;
        // Uses containsAll rather than equality, so a queue under the same key that holds every
        // listed song is kept even with extra entries. For example, a 30-song queue stays when
        // this list shows 20 of them.
        if (!AppState.searchQuery.equals(key) ||
                !AppState.songList.containsAll(songs)) {
            AppState.songList.clear();
            AppState.songList.addAll(songs);
            AppState.searchQuery = key;
            AppState.isRepeatEnabled = true;
        }

        AppState.currentPosition = position;
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("action.ACTION_PLAY");
        startService(intent);
    }

    // Creates the adapter on first load, otherwise refreshes the existing one
    void setUpAdapter() {
        if (!pendingRefresh) {
            songAdapter = new SongListAdapter(context, songClickListener, songs, "online");
            recyclerView.setAdapter(songAdapter);
            showEmptyState();
        } else {
            // Posting runs the refresh on a later main-thread pass, outside any layout or scroll
            // the RecyclerView is in now.
            recyclerView.post(() -> refreshAdapter());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Created before the first load so showEmptyState and setUpAdapter have a list to read.
        songs = new ArrayList<>();

        FrameLayout frame = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_detail, frame);

        songActionHelper = new UiHelper(context, (position , key) -> playSong(position,key));

        mainToolbar.setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        setSupportActionBar(toolbar);

        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.progressBar);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The scroll listener gets this activity and its layout manager so it can request further
        // pages.
        recyclerView.addOnScrollListener(new SongScrollListener(this,layoutManager));

        // Read before loadSongs, which passes it to MusicSearchTask; retries in the empty view
        // read it again from the intent.
        detailItem = (MusicRequest) getIntent().getSerializableExtra("item_key");

        // loadSongs only posts the task, so it starts after onCreate returns, once the ad and the
        // title below are set.
        loadSongs();

        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        if (detailItem != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(detailItem.getName());
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    void loadSongs() {
        // Without network no task starts; the message is set so showEmptyState picks the
        // internet-error layout.
        if (songActionHelper.isNetworkAvailable()) {
            // A Handler created here uses the calling thread's looper, so the task is created and
            // executed on a later pass of the main thread.
            Handler handler = new Handler();
            handler.post(() -> new MusicSearchTask(new SongLoadCallback(SongDetailActivity.this),
                    detailItem).execute());
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * Returns new Song copies of the listed fields, with favorite re-read by one
     * dbHelper.isFavorite call per song, e.g. 20 songs mean 20 lookups. Null or empty input yields
     * an empty list, and no setter is called on the input songs.
     */
    List<Song> markFavorites(List<Song> songs) {
        List<Song> newList = new ArrayList<>();
        if (songs != null && songs.size() > 0) {
            for (Song song : songs) {
                Song s = new Song().
                        setId(song.getId()).
                        setTitle(song.getTitle()).
                        setSinger(song.getSinger()).
                        setUrl(song.getUrl()).
                        setCategoryId(song.getCategoryId()).
                        setImage(song.getImage()).
                        setCategoryName(song.getCategoryName()).
                        setThumbnail(song.getThumbnail()).
                        setDuration(song.getDuration()).
                        setDescription(song.getDescription()).
                        setViews(song.getViews()).
                        setDownloads(song.getDownloads()).
                        setSize(song.getSize()).
                        setAlbum(song.getAlbum()).
                        setAlbumId(song.getAlbumId()).
                        setSingerImage(song.getSingerImage()).
                        setAlbumImage(song.getAlbumImage()).
                        setFavorite(dbHelper.isFavorite(song.getId()));
                newList.add(s);
            }
        }

        return newList;
    }

    private void filterSongs(String query) {
        if (songAdapter != null) {
            songAdapter.getFilter().filter(query);
        }
    }

    /**
     * Requires songAdapter to exist; setUpAdapter posts this only on the pendingRefresh path.
     */
    public void refreshAdapter() {
        songAdapter.notifyDataSetChanged();
    }

    /**
     * With songs present, only the list shows. Otherwise the empty container is rebuilt with the
     * no-data layout by default, and the internet or server message swaps in its own layout. Each
     * layout must contain tv_empty_msg and btn_empty_try.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so repeated calls replace rather than stack the error view.
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            int layout_id = R.layout.layout_err_nodata;
            View view = layoutInflater.inflate(layout_id, null);
            if(errorMessage.equals(getString(R.string.err_no_songs_found))){
                layout_id = R.layout.layout_err_nodata;
                view = layoutInflater.inflate(layout_id, null);
            }else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                layout_id = R.layout.layout_err_internet;
                view = layoutInflater.inflate(layout_id, null);
            }else if(errorMessage.equals(getString(R.string.err_server))){
                layout_id = R.layout.layout_err_server;
                view = layoutInflater.inflate(layout_id, null);
            }
            
            TextView tv_empty_msg = view.findViewById(R.id.tv_empty_msg);
            tv_empty_msg.setText(errorMessage);
            
            // Retry re-reads the request from the intent and calls loadSongs, which checks the
            // network again.
            view.findViewById(R.id.btn_empty_try).setOnClickListener((View v) -> {
                detailItem = (MusicRequest) getIntent().getSerializableExtra("item_key");
                loadSongs();
            });
            
            emptyContainer.addView(view);
        }
    }

    @Override
    public void onBackPressed() {
        // Same back order as the playlist screen: an expanded panel collapses, then an open dialog
        // closes, and only then does the activity go back.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else {
                super.onBackPressed();
            }
        }
    }

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            filterSongs(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            filterSongs(newText);
            // Returning false lets the SearchView still run its default action for text changes,
            // such as suggestions, while submit returns true as handled.
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        int searchImgId = R.id.menu_search_home;
        (menu.findItem(searchImgId)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        EventBusHolder.getEventBus().removeStickyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
