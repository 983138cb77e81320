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
    private UiHelper songPlayer;
    private ArrayList<Song> songs;
    private SongListAdapter adapter;
    private Context context;
    private String sortKey = "recent";
    private FrameLayout emptyFrame;
    private SearchView searchView;

    /**
     * Plays the tapped row. The shared playlist is replaced only when another screen owns it. A
     * second play from this tab reuses the playlist built the first time, even if the list has
     * been reloaded since.
     */
    private void playSong(int i, String playSource) {
        // Overwrites the initial "recent" value. From here on, the key always reads
        // "songByTab-recent".
        sortKey = "songByTab" + "-" + "recent";
        AppState.m = true;
        if (!AppState.playlistKey.equals(sortKey)) {
            AppState.playlist.clear();
            AppState.playlist.addAll(songs);

            AppState.playlistKey = sortKey;
            // Set only when the playlist was actually replaced, never on a plain position change.
            AppState.playlistChanged = true;
        }
        AppState.currentPosition = i;
        Intent i2 = new Intent(context, PlayerService.class);
        i2.setAction("action.ACTION_PLAY");
        context.startService(i2);
    }

    /**
     * Row taps go through UiHelper with source "online". The callback passed at construction
     * forwards the index to playSong, which ignores playSource.
     */
    private final ItemClickListener clickListener = i -> songPlayer.onItemClick(i, "online");

    public RecentSongsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recent_songs, container, false);

        c(true);

        context = b();

        songStore = new SongDatabaseHelper(b());
        songPlayer = new UiHelper(context, (i, s) -> {
            playSong(i,s);
        } );
        songs = new ArrayList<>();

        emptyFrame = (FrameLayout) v.findViewById(R.id.fl_empty);
        rv = (RecyclerView)v.findViewById(R.id.rv_recent);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        pullToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        pullToRefresh.setOnRefreshListener(() -> {
            // The refresh spinner is hidden at once. The progress bar shown by LoadSongsTask is
            // the only loading indicator.
            pullToRefresh.a(false);
            /**
             * Execute the background AsyncTask to load the songs.
             */
            new Handler().postDelayed(() -> {
                new LoadSongsTask().execute();
            }, 1L);
        });

        //set layout to recyclerview
        LinearLayoutManager lm = new LinearLayoutManager(b());
        rv.a(lm);
        rv.a(new androidx.recyclerview.widget.c_2());
        rv.c(true);
        rv.setNestedScrollingEnabled(false);

        // trigger load data
        new Handler().postDelayed(() -> {
            new LoadSongsTask().execute();
        }, 1L);

        return v;
    }

    /**
     * Filters only once a load has created an adapter. Returning true marks the query as handled
     * here.
     */
    SearchView.l searchListener = new SearchView.l() {
        @Override
        public boolean a(String s) {
            if (adapter != null && !searchView.p()) {
                adapter.getSearchFilter().filter(s);
                adapter.c();
            }
            return true;
        }

        @Override
        public boolean b(String s) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by earlier screens so the search item appears exactly once.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search_home)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.a(searchListener);
    }

    /**
     * Rebuilds each song field by field and sets its favorite flag from the local database, one
     * lookup per song. Null or empty input gives an empty list, never null.
     */
    private List<Song> convertSongs(List<Song> songs){
        List<Song> songsFetched = new ArrayList<Song>();
        if (songs!=null && songs.size()>0) {
            for (Song song : songs) {
                boolean isFavorite = songStore.isFavorite(song.h());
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
                        .a(Boolean.valueOf(isFavorite));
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
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Refills the existing songs list in place, so a new adapter built later sees the same
         * instance.
         */
        protected String doInBackground(String... d) {
            ArrayList<Song> sourceSongs = songStore.getRecent(true, AppState.p);
            List<Song> recentSongs = convertSongs(sourceSongs);
            songs.clear();
            songs.addAll(recentSongs);
            return null;
        }

        protected void onPostExecute (String r){
            if (context != null) {
                adapter = new SongListAdapter(context, clickListener, songs, "online");
                rv.a(adapter);

                if (songs.size() > 0) {
                    rv.setVisibility(View.VISIBLE);
                    emptyFrame.setVisibility(View.GONE);
                }else{
                    rv.setVisibility(View.GONE);
                    emptyFrame.setVisibility(View.VISIBLE);
                    // Cleared first so repeated empty loads do not stack several placeholder
                    // views.
                    emptyFrame.removeAllViews();

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.layout_err_nodata, null);
                    // Retry is hidden because this screen reloads only through pull-to-refresh.
                    view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
                    emptyFrame.addView(view);
                }
                progressBar.setVisibility(View.GONE);
            }

            super.onPostExecute(r);
        }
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

    /**
     * Sticky, so the last Album event is delivered again on registration. Handled on the main
     * thread because it touches the adapter.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album equilizerBars) {
        if (adapter != null) {
            adapter.c();
        }
        EventBusHolder.getEventBus().d(equilizerBars);
    }
}
