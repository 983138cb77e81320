/*
 * Lists the songs stored as favorites, lets the user filter them from the toolbar search and
 * refresh them by swiping, and plays from a tapped position. LoadSongsTask reads the favorites off
 * the main thread. Back on the main thread it replaces songs, builds a new SongListAdapter and
 * chooses between the list and an empty panel. Taps go through UiHelper to playFromPosition, which
 * copies songs into AppState's shared queue and starts PlayerService. From onStart to onStop the
 * fragment is registered on the event bus and redraws the list when a sticky Album event arrives.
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

import androidx.annotation.NonNull;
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

public class SongByCatFragment extends Fragment {

    private RecyclerView songList;
    private SwipeRefreshLayout swipeRefresh;
    private FrameLayout emptyView;
    private ProgressBar progressBar;
    private ArrayList<Song> songs;
    private SearchView searchView;
    private Context context;
    /**
     * Also used from the background thread, in doInBackground and markFavorites.
     */
    private SongDatabaseHelper favoriteStore;

    /**
     * The lambda reads songActions at tap time, so it works even though songActions is assigned
     * later, in onCreateView.
     */
    private final ItemClickListener onSongClick = position -> this.songActions.handleClick(position, "online");


    private SongListAdapter adapter;

    /**
     * playFromPosition overwrites this with a fixed key before comparing it against
     * AppState.searchQuery.
     */
    private String tabName = "favorite";
    private UiHelper songActions;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        context = getActivity();

        favoriteStore = new SongDatabaseHelper(context);
        songActions = new UiHelper(context, (position, songTabKey) -> playFromPosition(position, songTabKey));
        songs = new ArrayList<>();
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Stays hidden until LoadSongsTask.onPreExecute shows it.
        progressBar.setVisibility(View.GONE);
        songList = (RecyclerView) rootView.findViewById(R.id.rv_song_by_cat);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(() -> {
            // The swipe indicator is dropped at once; the progress bar then shows the reload
            // instead.
            swipeRefresh.setRefreshing(false);
            // A new task is built for each load, since an AsyncTask instance can be executed only
            // once. The 1 ms delay moves the start to a later pass of the main loop.
            new Handler().postDelayed(() ->  new LoadSongsTask().execute(), 1);

        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        new Handler().postDelayed(() ->  new LoadSongsTask().execute(), 1);
        setHasOptionsMenu(true);
        return rootView;
    }


    // Copies each song and marks whether it is stored as a favorite.
    private List<Song> markFavorites(List<Song> songList) {
        List<Song> filteredSongs = new ArrayList<>();
        // A null or empty input gives an empty list.
        if(songList != null && songList.size() > 0) {
            for (Song song: songList){
                // Thirteen fields are copied by hand, so a field added to Song is lost here unless
                // it is added to this chain. Copying leaves the objects from getFavorites
                // unchanged.
                Song filteredSong = new Song().setId(song.getId()).setTitle(song.getTitle()).setSinger(song.getSinger()).setUrl(song.getUrl())
                        .setDuration(song.getDuration()).setAlbum(song.getAlbum()).setAlbumImage(song.getAlbumImage()).setAlbumId(song.getAlbumId())
                        .setSingerImage(song.getSingerImage()).setDescription(song.getDescription()).setSize(song.getSize()).setViews(song.getViews()).setDownloads(song.getDownloads());
                // This does one store lookup per song, on the calling thread.
                filteredSongs.add(filteredSong.setFavorite(favoriteStore.isFavorite(song.getId())));
            }
        }

        return filteredSongs;

    }

        private final class LoadSongsTask extends AsyncTask<String, Void, String> {
            // Filled off the main thread; the list the shown adapter reads is replaced only in onPostExecute.
            private final ArrayList<Song> loaded = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            protected String doInBackground(String... params) {
                // Runs on a worker thread; neither the views nor the shown songs list are touched
                // here.
                ArrayList<Song> favoriteList = favoriteStore.getFavorites();
                List<Song> songs = markFavorites(favoriteList);
                loaded.addAll(songs);
                // The result is unused; onPostExecute reads loaded instead.
                return null;
            }

            @Override
            protected void onPostExecute(String res) {
                if (SongByCatFragment.this.context == null) {
                    return;
                }


                // Each load builds a new adapter with the "fav" key over the list it loaded.
                SongByCatFragment.this.songs = loaded;
                SongByCatFragment.this.adapter = new SongListAdapter( SongByCatFragment.this.context, onSongClick, SongByCatFragment.this.songs, "fav");
                SongByCatFragment.this.songList.setAdapter( SongByCatFragment.this.adapter);

                if (SongByCatFragment.this.songs.size() > 0) {
                    SongByCatFragment.this.emptyView.setVisibility(View.GONE);
                    SongByCatFragment.this.songList.setVisibility(View.VISIBLE);
                } else {
                    SongByCatFragment.this.emptyView.setVisibility(View.VISIBLE);
                    SongByCatFragment.this.songList.setVisibility(View.GONE);

                    // Earlier panels are removed so that repeated empty loads do not stack
                    // messages. The retry button is hidden, so a swipe is the way to reload.
                    SongByCatFragment.this.emptyView.removeAllViews();
                    LayoutInflater inflater = (LayoutInflater) SongByCatFragment.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
                    emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
                    SongByCatFragment.this.emptyView.addView(emptyView);
                }
                SongByCatFragment.this.progressBar.setVisibility(View.GONE);
                super.onPostExecute(res);
            }
        }





        private void playFromPosition(int position, String tabname){
            // The tab key is fixed whatever tabname holds. The queue is replaced only when
            // AppState points at another tab or the list changed; later taps change only the position.
            this.tabName = "songByTab-favorite";
            AppState.isNotificationEnabled = true;
            // List.equals compares the lists element by element, so an equal but separate copy of
            // songs does not replace the queue.
            if(!AppState.searchQuery.equals(tabName) || !AppState.songList.equals(this.songs)){
                // The list is refilled in place, so the object AppState.songList refers to stays
                // the same.
                AppState.songList.clear();
                AppState.songList.addAll(this.songs);
                AppState.searchQuery = tabName;
                // isNotificationEnabled was set to true just above, so isRepeatEnabled always becomes true here.
                AppState.isRepeatEnabled = AppState.isNotificationEnabled;
            }
            AppState.currentPosition = position;
            // PlayerService is started only after AppState holds the queue and the position.
            Intent intent = new Intent(context, PlayerService.class);
            intent.setAction("action.ACTION_PLAY");
            context.startService(intent);

        }
        private void filterSongs(String query) {
            // The query reaches the adapter filter as typed, spaces included.
            // Filtering is skipped until the first load has built an adapter, and while the search
            // view is collapsed.
            if (adapter != null && !this.searchView.isIconified()) {
                this.adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }

        }

        /**
         * Both callbacks filter, so the list updates on every keystroke as well as on submit.
         * Returning true marks each query as handled.
         */
        SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit (String s){
                filterSongs(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange (String s){
                filterSongs(s);
                return true;
            }
        };

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
            menu.clear();
            menuInflater.inflate(R.menu.menu_search, menu);
            menu.findItem(R.id.menu_search_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
            // searchView is set only here, and filterSongs runs only through this listener, so
            // searchView is never null inside filterSongs.
            searchView.setOnQueryTextListener(queryListener);
        }

        @Override
        public void onStart () {
            super.onStart();
            // Registration is paired with unregistering in onStop, so the fragment is registered
            // only once at a time.
            EventBusHolder.getEventBus().register(this);
        }

        @Override
        public void onStop () {
            // Unregistered before super.onStop, so no events reach the fragment after it stops.
            EventBusHolder.getEventBus().unregister(this);
            super.onStop();
        }

        /**
         * Being sticky, an Album posted before registration is still delivered when onStart
         * registers the fragment.
         */
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onEquilizerChange (Album result){
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The sticky event is removed after use, so the same Album is not delivered again on
            // the next onStart, even when no adapter existed yet to redraw.
            EventBusHolder.getEventBus().removeStickyEvent(result);
        }


    }
