package app.browse;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.SongListAdapter;
import app.listener.ItemClickListener;
import app.listener.MusicCallback;
import app.model.MusicRequest;
import app.model.Song;
import app.network.MusicSearchTask;

import com.dornelia.khmersong.R;
import com.dornelia.khmersong.services.PlayerService;
import com.dornelia.utils.AppState;
import com.dornelia.utils.EventBusHolder;
import com.dornelia.utils.SongDatabaseHelper;
import com.dornelia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Paged song list for a category, a sort or a search query. Each page comes from MusicSearchTask.
 */
public class SongListFragment extends Fragment {
    private final String tag = SongListFragment.class.getSimpleName();
    private final MusicRequest searchParams = new MusicRequest();
    private ProgressBar progressBar;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private RecyclerView recyclerView;
    private SongListAdapter adapter;
    private Context context;
    private UiHelper songPlayer;
    private ArrayList<Song> songs;
    private FrameLayout emptyFrame;
    private String tabKey = "";
    private SongDatabaseHelper resultsDb;
    private String errorMessage = "";
    /**
     * Shared with SongListScrollListener. endReached stops paging after an empty page, and loading
     * blocks overlapping requests. pendingRefresh marks a result as a follow-up page.
     */
    Boolean endReached = false;
    Boolean loading = false;
    Boolean pendingRefresh = false;

    private void playSong(int i, String playSource) {
        // Without arguments the key becomes "songByTab-".
        tabKey = "songByTab" + "-" + (g()!= null?g().getString("layout_tab"):"");
        AppState.m = true;
        //here check if the list is the same or new
        if (!AppState.playlistKey.equals(tabKey) || !AppState.playlist.containsAll(songs)) {
            AppState.playlist.clear();
            AppState.playlist.addAll(songs);
            AppState.playlistKey = tabKey;
            AppState.playlistChanged = true;
        }

        AppState.currentPosition = i;
        Intent i2 = new Intent(context, PlayerService.class);
        i2.setAction("action.ACTION_PLAY");
        context.startService(i2);
    }

    public SongListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_song_by, container, false);

        //make menu enabled
        c(true);

        //init context
        context = b();

        resultsDb = new SongDatabaseHelper(context);

        songPlayer = new UiHelper(context, (i, s) -> {
            playSong(i,s);
        } );
        songs = new ArrayList<>();


        //assign components
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);
        emptyFrame = (FrameLayout) v.findViewById(R.id.frame_empty);

        mySwipeRefreshLayout  = (SwipeRefreshLayout)v.findViewById(R.id.swipe_container);
        // The swipe gesture reruns either the first page or the current search, depending on
        // searchQuery.
        mySwipeRefreshLayout.a(false);
        mySwipeRefreshLayout.setOnRefreshListener(() -> {
            mySwipeRefreshLayout.a(false);
            if (searchQuery.equals("")) {
                loadFirstPage();
            } else {
                searchSongs();
            }
        });

        //set layout to recyclerview
        LinearLayoutManager lm = new LinearLayoutManager(b());
        recyclerView.a(lm);
        recyclerView.a(new androidx.recyclerview.widget.c_2());
        recyclerView.c(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.a(new SongListScrollListener(this, lm));
        loadFirstPage();
        return v;
    }

    /**
     * Same as a field-by-field copy with the favorite flag added. Null or empty input gives an
     * empty list.
     */
    private List<Song> markFavorites(List<Song> songs){
        List<Song> songsFetched = new ArrayList<Song>();
        if (songs!=null && songs.size()>0) {
            for (Song song : songs) {
                Boolean isFavorite = resultsDb.isFavorite(song.h());
                Song item = new Song()
                        .g(song.h())
                        .m(song.n())
                        .n(song.o())
                        .b(song.b())
                        .a(song.a())
                        .i(song.i())
                        .c(song.c())
                        .j(song.j())
                        .e(song.f())
                        .o(song.p())
                        .k(song.k())
                        .f(song.g())
                        .a(isFavorite);
                songsFetched.add(item);
            }
        }
        return songsFetched;
    }

    private final ItemClickListener songClickListener = i -> songPlayer.onItemClick(i, "online");
    private final MusicCallback loadCallback = new MusicCallback() {
        @Override
        public void onLoadFinished(String res, ArrayList<Song> songs) {
            if (context != null) {
                // Handles "1" (success), "0" (nothing found) and "-1" (server error). Any other
                // code only hides the progress bar and clears loading.
                if (res.equals("1")) {
                    if(songs.isEmpty()) {
                        // An empty page on success ends paging, so scrolling sends no further
                        // requests.
                        endReached = true;
                        errorMessage = a(R.string.err_no_songs_found);
                    }else{
                        SongListFragment.this.songs.addAll(markFavorites(songs));
                        // The page number advances only after a non-empty page, so a failed load
                        // asks for the same page again.
                        searchParams.setPage(searchParams.getPage()+1);
                        // A first page binds a new adapter to the current songs list. Later pages
                        // only refresh the existing adapter.
                        if(!pendingRefresh){
                            adapter = new SongListAdapter(context, songClickListener, SongListFragment.this.songs, "online");
                            recyclerView.a(adapter);
                            updateEmptyView();
                        }else{
                            recyclerView.post(() -> adapter.c());
                        }
                    }
                } else if (res.equals("0")) {
                    errorMessage = a(R.string.err_no_songs_found);
                    updateEmptyView();
                } else if (res.equals("-1")) {
                    errorMessage = a(R.string.err_server);
                    updateEmptyView();
                }
                progressBar.setVisibility(View.GONE);
                loading = false;
            }
        }
        @Override
        public void onLoadStarted() {
            loading = true;
            // The list and empty views are hidden only before the first page arrives, so later
            // pages keep the list visible.
            if(songs.size()==0){
                emptyFrame.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    void loadMore() {
        if(songPlayer.isNetworkAvailable() ) {
            new Handler().post(() -> {
                MusicSearchTask searchTask = new MusicSearchTask(loadCallback, searchParams);
                searchTask.execute();
            });
        }else {
            // Without a network no request is made. Only the internet error view is shown.
            errorMessage = a(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    /**
     * Reads the arguments written by newInstance. "category" and "sort" map to request types, and
     * any other type leaves the previous type in place. Songs start as a new list, and the first
     * result binds the adapter to it.
     */
    private void loadFirstPage(){
        //reset data to be default
        try {
            if(g()!= null) {
                g().getString("label");
                String txtQuery = g().getString("query");
                String label_type = g().getString("type");
                searchParams.setQuery(txtQuery);
                if (label_type != null) {
                    switch (label_type) {
                        case "category":
                            searchParams.setType("CATEGORY");
                            break;
                        case "sort":
                            searchParams.setType("SORT");
                            break;
                    }
                }
            }
            songs = new ArrayList<>();
            // Every counter and flag is reset before the request so the scroll listener starts
            // from page 1.
            searchParams.setPage(1);
            endReached = false;
            loading = false;
            pendingRefresh = false;
            loadMore();
        }catch (Exception ex){
            // Failures are only logged. The screen keeps whatever it showed before.
            Log.d(tag, "loadFirstPage not working " +ex.getMessage());
        }
    }

    // search keyword
    private String searchQuery = "";
    // your timer object which will keep a track if any new key pressed or not
    private Timer searchTimer = new Timer();
    // OnQueryTextListener listens when search query for any change
    private final SearchView.l searchListener = new SearchView.l() {
        @Override
        public boolean a(String query) {
            // Debounce: each non-empty change cancels the pending search and schedules a new one
            // 800 ms later, so only the last change in that window searches. A cancelled Timer
            // cannot be reused, so a new one is created.
            if (!query.equals("")) {
                //stop old task
                searchTimer.cancel();
                searchTimer = new Timer();
                //wait for some time and then start loading result
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //Send message to update data
                        SongListFragment.this.b().runOnUiThread(() -> {
                            // Only spaces are encoded. All other characters reach the request
                            // unchanged.
                            searchQuery = query.replace(" ", "%20");
                            searchSongs();
                        });
                    }
                }, 800);
            }
            return true;
        }

        @Override
        public boolean b(String query) {
            if (!query.equals("")) {
                //stop old task
                searchTimer.cancel();
                searchTimer = new Timer();
                //wait for some time and then start loading result
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //Send message to update data
                        SongListFragment.this.b().runOnUiThread(() -> {
                            searchQuery = query.replace(" ", "%20");
                            searchSongs();
                        });
                    }
                }, 800);
            }
            return true;
        }
    };

    /**
     * Starts a new search at page 1 with an empty list. Paging then continues through the same
     * scroll listener.
     */
    private void searchSongs(){
        searchParams.setType("SEARCH_MUSIC");
        searchParams.setQuery(searchQuery);
        searchParams.setPage(1);
        songs = new ArrayList<>();
        endReached = false;
        pendingRefresh = false;
        loadMore();
    }

    /**
     * Chooses the placeholder by comparing errorMessage with string resources. The server check
     * comes last, so it overrides the earlier choice.
     */
    private void updateEmptyView(){
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyFrame.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyFrame.setVisibility(View.VISIBLE);
            emptyFrame.removeAllViews();

            View view;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(errorMessage.equals(a(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            }else if(errorMessage.equals(a(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            }else{
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            }

            if(errorMessage.equals(a(R.string.err_server))){
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView tv = (TextView) view.findViewById(R.id.tv_empty_msg);
            tv.setText(errorMessage);

            // Retry repeats the current search, or the first page when no query is set.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(v -> {
                if (searchQuery.equals("")) {
                    loadFirstPage();
                } else {
                    searchSongs();
                }
            });
            emptyFrame.addView(view);
        }
    }

    /**
     * Argument keys must match those read in loadFirstPage.
     */
    public static SongListFragment newInstance(String label, String txtQuery, String label_type) {
        SongListFragment songListFragment = new SongListFragment();
        Bundle args = new Bundle();
        args.putString("label", label);
        args.putString("query", txtQuery);
        args.putString("type", label_type);
        songListFragment.k(args);
        return songListFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search_home);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.d(tag, "close search");
                //stop old task
                searchTimer.cancel();
                searchTimer = new Timer();
                //wait for some time and then start loading result
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //Send message to update data
                        b().runOnUiThread(() -> {
                            searchQuery = "";
                            loadFirstPage();
                        });
                    }
                }, 800);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.d(tag, "open search");
                return true;
            }
        });
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.a(searchListener);
    }

    @Override
    public void k0() {
        super.k0();
        EventBusHolder.getEventBus().c(this);
    }

    @Override
    public void l0() {
        EventBusHolder.getEventBus().e(this);
        super.l0();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Song equilizerBars) {
        // Exceptions are swallowed, which covers events delivered before the first page has
        // created an adapter.
        try {
            adapter.c();
        }catch (Exception ex){

        }
        EventBusHolder.getEventBus().d(equilizerBars);
    }
}
