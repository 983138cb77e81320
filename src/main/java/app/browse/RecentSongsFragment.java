/*
 * Shows the recently played songs from the local song database as a list, with pull-to-refresh, a
 * submit-only search filter and playback on tap. onCreateView wires the views and posts a
 * LoadSongsTask. The task reads the recent songs off the main thread and copies each one with its
 * favorite flag. Back on the main thread it swaps in a new adapter or an empty-state view. A tap
 * goes to UiHelper, whose callback is playSong; playSong writes the list and position into the
 * shared AppState before starting PlayerService, and Album events from the app's EventBus only
 * redraw the rows.
 */
package app.browse;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.SongListAdapter;
import app.listener.ItemClickListener;
import app.model.Album;
import app.model.Song;

import com.dornelia.khmersong.R;
import com.dornelia.khmersong.services.PlayerService;
import com.dornelia.utils.AppState;
import com.dornelia.utils.EventBusHolder;
import com.dornelia.utils.SongDatabaseHelper;
import com.dornelia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {
    private RecyclerView rv;
    private ProgressBar progressBar;
    private SwipeRefreshLayout pullToRefresh;
    private SongDatabaseHelper songStore;
    /**
     * Built with a callback that forwards to playSong; every row tap is handed to it.
     */
    private UiHelper songPlayer;
    /**
     * The list the current adapter shows; each finished load replaces the whole object instead of
     * editing it in place.
     */
    private ArrayList<Song> songs;
    private SongListAdapter adapter;
    private Context context;
    /**
     * Key that marks this tab as owner of the shared AppState playlist; playSong sets it before
     * comparing.
     */
    private String tabKey = "recent";
    private FrameLayout emptyFrame;
    private SearchView searchView;

    /**
     * Plays the tapped row. The shared playlist is replaced when another screen owns it. A
     * second play from this tab reuses the playlist built the first time, unless the list has
     * changed since.
     */
    private void playSong(int i, String playSource) {
        tabKey = "songByTab" + "-" + "recent";
        AppState.isNotificationEnabled = true;
        // Example: if a reload added one song, the two lists differ in size, so equals fails and
        // the playlist is rebuilt even though the key already matches.
        if (!AppState.searchQuery.equals(tabKey) || !AppState.songList.equals(songs)) {
            AppState.songList.clear();
            AppState.songList.addAll(songs);

            AppState.searchQuery = tabKey;
            // Repeat is switched on only when the playlist is rebuilt; replaying from the same
            // list keeps whatever repeat setting is current.
            AppState.isRepeatEnabled = true;
        }
        // Set after the list, so that both the list and the position are in AppState before the
        // service is started.
        AppState.currentPosition = i;
        Intent i2 = new Intent(context, PlayerService.class);
        // The service gets only the play action; the list and position travel through AppState.
        i2.setAction("action.ACTION_PLAY");
        context.startService(i2);
    }

    /**
     * Row taps go to songPlayer with the source tag "online", the same tag the adapter is built
     * with.
     */
    private final ItemClickListener clickListener = i -> songPlayer.handleClick(i, "online");

    public RecentSongsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recent_songs, container, false);

        // Makes the fragment take part in the options menu, so onCreateOptionsMenu adds the search
        // item.
        setHasOptionsMenu(true);

        // Kept for the load task and playback; onPostExecute skips all view work when this is
        // null.
        context = getActivity();

        // Source of the recent list and of the per-song favorite lookup.
        songStore = new SongDatabaseHelper(getActivity());
        songPlayer = new UiHelper(context, (i, s) -> {
            playSong(i,s);
        } );
        // Starts empty; the first finished load replaces it.
        songs = new ArrayList<>();

        emptyFrame = (FrameLayout) v.findViewById(R.id.fl_empty);
        rv = (RecyclerView)v.findViewById(R.id.rv_recent);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        pullToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        pullToRefresh.setOnRefreshListener(() -> {
            // The swipe spinner is hidden at once; the ProgressBar shown by onPreExecute marks the
            // load instead.
            pullToRefresh.setRefreshing(false);
            /**
             * Execute the background AsyncTask to load the songs.
             */
            new Handler().postDelayed(() -> {
                new LoadSongsTask().execute();
            }, 1L);
        });

        //set layout to recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        // Row changes don't alter the RecyclerView's own size, so adapter updates need not
        // remeasure it.
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);

        // trigger load data
        new Handler().postDelayed(() -> {
            new LoadSongsTask().execute();
        }, 1L);

        return v;
    }

    /**
     * Filters only on submit; onQueryTextChange returns false, so typing alone leaves the list as
     * it is and the text to the SearchView.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // No adapter exists before the first load finishes, and a collapsed search view means
            // no active search; both cases skip filtering.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves menu_search as the menu's only content, whatever was added before.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search_home)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // searchView stays null until this runs, so the submit handler is reached only after the
        // menu is built.
        searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    /**
     * Returns new Song copies of the input, each with its favorite flag from songStore (one lookup
     * per song); the input songs are not changed. Null or empty input gives an empty list.
     * Example: three recent songs, one of them a favorite, give three copies with the flag set on
     * one.
     */
    private List<Song> markFavorites(List<Song> songs){
        List<Song> songsFetched = new ArrayList<Song>();
        if (songs!=null && songs.size()>0) {
            for (Song song : songs) {
                boolean isFavorite = songStore.isFavorite(song.getId());
                Song item = new Song()
                        .setId(song.getId())
                        .setTitle(song.getTitle())
                        .setSinger(song.getSinger())
                        .setAlbum(song.getAlbum())
                        .setAlbumId(song.getAlbumId())
                        .setUrl(song.getUrl())
                        .setSingerImage(song.getSingerImage())
                        .setAlbumImage(song.getAlbumImage())
                        .setDuration(song.getDuration())
                        .setSize(song.getSize())
                        .setViews(song.getViews())
                        .setDownloads(song.getDownloads())
                        .setDescription(song.getDescription())
                        .setCategoryName(song.getCategoryName())
                        .setFavorite(isFavorite);
                songsFetched.add(item);
            }
        }
        return songsFetched;
    }

    /**
     * AsyncTask returns data in three stages
     * onPreExecute
     * doInBackground
     * onPostExecute
     * {@link AsyncTask < Params , Progress , Result >}
     * Params – the type of the parameters sent to the task upon execution.
     * Progress – the type of the progress units published during the background computation.
     * Result – the type of the result of the background computation.
     */
    private final class LoadSongsTask extends AsyncTask<String, Void, String> {
        /**
         * Filled in doInBackground and read in onPostExecute; every load makes a new task, so this
         * list is never reused across loads.
         */
        private final ArrayList<Song> loaded = new ArrayList<>();

        protected void onPreExecute() {
            super.onPreExecute();
            // Stays visible until onPostExecute hides it, including when the load finds nothing.
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Fills this task's own list; onPostExecute makes it the songs list on the main thread, so
         * the list the shown adapter reads is never changed here.
         */
        protected String doInBackground(String... d) {
            // Runs on the background thread, as does markFavorites below, so every database read
            // stays off the main thread.
            ArrayList<Song> sourceSongs = songStore.getRecent(true, AppState.cacheLimit);
            List<Song> recentSongs = markFavorites(sourceSongs);
            loaded.addAll(recentSongs);
            return null;
        }

        protected void onPostExecute (String r){
            if (context != null) {
                // The list is swapped whole and a new adapter is built around it, rather than
                // notifying the old adapter.
                songs = loaded;
                adapter = new SongListAdapter(context, clickListener, songs, "online");
                rv.setAdapter(adapter);

                if (songs.size() > 0) {
                    rv.setVisibility(View.VISIBLE);
                    emptyFrame.setVisibility(View.GONE);
                }else{
                    rv.setVisibility(View.GONE);
                    emptyFrame.setVisibility(View.VISIBLE);
                    // Cleared before adding, so repeated empty loads don't stack several no-data
                    // views.
                    emptyFrame.removeAllViews();

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.layout_err_nodata, null);
                    // The retry button is hidden; pull-to-refresh is the way to reload on this
                    // tab.
                    view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
                    emptyFrame.addView(view);
                }
                progressBar.setVisibility(View.GONE);
            }

            super.onPostExecute(r);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here also delivers any sticky Album event posted while the fragment was
        // stopped.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        // The adapter is null until the first load finishes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removed so the same event is not delivered again on the next register in onStart.
        EventBusHolder.getEventBus().removeStickyEvent(event);
    }
}
