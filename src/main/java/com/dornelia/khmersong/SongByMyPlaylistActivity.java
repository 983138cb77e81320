/*
 * Shows the songs of one saved playlist read from the local database, plays a tapped song through
 * the shared AppState queue and PlayerService, and filters the list from a search view. onCreate
 * reads the Playlist extra, prepares the views and starts PlaylistSongsTask, which fills songs off
 * the main thread and then builds the adapter. Taps go from the adapter to UiHelper.handleClick,
 * which calls back into playSong. songAdapter stays null until the task finishes, so the search
 * and event handlers check for it.
 */
package com.dornelia.khmersong;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.adapter.SongListAdapter;
import app.model.Album;
import app.model.Playlist;
import app.model.Song;

import com.google.android.material.appbar.AppBarLayout;
import com.dornelia.khmersong.services.PlayerService;
import com.dornelia.utils.AppState;
import com.dornelia.utils.EventBusHolder;
import com.dornelia.utils.UiHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class SongByMyPlaylistActivity extends BaseActivity {

    private ArrayList<Song> songs;
    private RecyclerView recyclerView;
    private SongListAdapter songAdapter;
    private FrameLayout emptyContainer;
    private Context context;
    private Playlist playlistItem;
    private ProgressBar progressBar;
    private SearchView searchView;
    private AppBarLayout appBarLayout;
    private UiHelper songActionHelper;
    /**
     * onCreate appends the playlist name, e.g. "songByMyPlaylist" plus "Road" gives
     * "songByMyPlaylistRoad". playSong compares it with AppState.searchQuery to tell whether the
     * queue already belongs to this playlist.
     */
    private String playerKey = "songByMyPlaylist";

    /**
     * Replaces the shared queue when another list owns it or the songs changed. A second tap inside the
     * same unchanged playlist keeps the queue and just moves the position.
     */
    private void playSong(final int position, final String source) {
        AppState.isNotificationEnabled = true;
            // List.equals compares element by element in order, so the queue is replaced when a
            // song is added, removed or reordered, even under the same key.
            if (!AppState.searchQuery.equals(playerKey) || !AppState.songList.equals(songs)) {
                AppState.songList.clear();
                AppState.songList.addAll(songs);
                AppState.searchQuery = playerKey;
                AppState.isRepeatEnabled = true;
            }
        // The intent carries only the action; the chosen index travels through AppState.
        AppState.currentPosition = position;
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("action.ACTION_PLAY");
        startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = findViewById(R.id.content_frame);
        // Inflates activity_detail into BaseActivity's content_frame; every findViewById below
        // depends on it.
        getLayoutInflater().inflate(R.layout.activity_detail, frame);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        context = this;

        // The launching intent must carry a Playlist under "item": its name extends playerKey and
        // its id selects the songs.
        playlistItem = (Playlist) getIntent().getSerializableExtra("item");

        playerKey = playerKey + playlistItem.getName();

        // UiHelper is given playSong as its callback; handleClick on this helper is what the
        // adapter's clicks reach.
        songActionHelper = new UiHelper(this, (position , key) -> playSong(position,key));

        songActionHelper.applyWindowStyle(getWindow());

        // Hides BaseActivity's main toolbar; toolbar_detail from the inflated layout becomes the
        // action bar instead.
        mainToolbar.setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        songs = new ArrayList<>();

        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        new PlaylistSongsTask().execute();
    }

    private final class PlaylistSongsTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... urls) {
            // Clearing first keeps a rerun of the task from duplicating songs.
            if (songs != null) {
                songs.clear();
            }
            ArrayList<Song> playlistSongs = dbHelper.getPlaylistSongs(playlistItem.getId(),true);
            songs.addAll(playlistSongs);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (null != context) {
                // Clicks are tagged "playlist" and sent to UiHelper.handleClick, which leads back
                // to playSong.
                songAdapter = new SongListAdapter(context,
                        position -> songActionHelper.handleClick(position,"playlist")
                        , songs,"playlist");
                recyclerView.setAdapter(songAdapter);

                if (songs.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyContainer.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                    // Old children are removed so repeated empty results do not stack views, and
                    // the retry button is then hidden, leaving no reload action on this screen.
                    emptyContainer.removeAllViews();
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
                    view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
                    emptyContainer.addView(view);
                }

                progressBar.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then closes an open dialog, and only then
        // leaves; slidingPanel and dialog come from BaseActivity.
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

    /**
     * Both callbacks filter only after the adapter exists and while the search view is expanded,
     * then return true to mark the text as handled.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (songAdapter != null) {
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(query);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (songAdapter != null) {
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(newText);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        int searchImgId = R.id.menu_search_home;
        (menu.findItem(searchImgId)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSearchClickListener(v -> {
            if (appBarLayout != null) {
                appBarLayout.setExpanded(false);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Any sticky Album event just redraws the rows; removing it stops EventBus from delivering it
     * again on a later sticky registration.
     */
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

        // The up arrow reuses onBackPressed, so it also collapses the panel or closes a dialog
        // first.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
