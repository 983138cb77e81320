/*
 * Shows a paged list of online songs for one tab, with search, pull-to-refresh and loading on
 * scroll; the label, query and type arguments choose the tab. loadFirstPage and searchSongs reset
 * searchParams to page 1 and call loadMore, which runs a MusicSearchTask that reports to
 * loadCallback. loadCallback appends each non-empty page to songs and advances the page number.
 * SongListScrollListener reads and sets the package-visible flags endReached, loading and
 * pendingRefresh to ask for further pages. Search input is debounced through a Timer and applied
 * on the UI thread, collapsing search restores the argument-based list, and taps reach playSong,
 * which fills the shared AppState playlist before starting PlayerService.
 */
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.SongListAdapter;
import app.listener.ItemClickListener;
import app.listener.MusicCallback;
import app.model.Album;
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

public class SongListFragment extends Fragment {
    private final String tag = SongListFragment.class.getSimpleName();
    /**
     * Request state kept across pages (type, value and page number); every reset sets page 1, and
     * each non-empty result adds one.
     */
    private final MusicRequest searchParams = new MusicRequest();
    private ProgressBar progressBar;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private RecyclerView recyclerView;
    private SongListAdapter adapter;
    /** The last page request; the next one cancels it, so a late page of an older list is dropped. */
    private MusicSearchTask searchTask;
    private Context context;
    private UiHelper songPlayer;
    /**
     * Pages accumulate here; a reset replaces the list object, and a new adapter is built around
     * it when its first page arrives.
     */
    private ArrayList<Song> songs;
    private FrameLayout emptyFrame;
    /**
     * Key that marks this tab as owner of the AppState playlist; playSong builds it from the label
     * argument.
     */
    private String tabKey = "";
    private SongDatabaseHelper songStore;
    /**
     * Message for the empty view; updateEmptyView picks its layout by comparing this text with
     * string resources.
     */
    private String errorMessage = "";
    /**
     * Set when a page comes back empty; while it is set, the scroll listener asks for no more
     * pages, until a reset clears it.
     */
    Boolean endReached = false;
    /**
     * Set by the scroll listener and by onLoadStarted, and cleared when a result is handled or
     * loadMore finds no network; while true, scrolling starts no new page.
     */
    Boolean loading = false;
    /**
     * Tells onLoadFinished whether a page is appended to the existing adapter (true, set by
     * scrolling) or needs a new adapter (false, after a reset).
     */
    Boolean pendingRefresh = false;

    private void playSong(int i, String playSource) {
        // The label makes the key differ per tab, e.g. label "Pop" gives "songByTab-Pop"; with no
        // arguments it is "songByTab-".
        tabKey = "songByTab" + "-" + (getArguments()!= null?getArguments().getString("label"):"");
        AppState.isNotificationEnabled = true;
        //here check if the list is the same or new
        if (!AppState.searchQuery.equals(tabKey) || !AppState.songList.containsAll(songs)) {
            AppState.songList.clear();
            AppState.songList.addAll(songs);
            AppState.searchQuery = tabKey;
            // Repeat is switched on only when the playlist is rebuilt.
            AppState.isRepeatEnabled = true;
        }

        // Set after the list, so that both are in AppState before the service starts with only the
        // play action.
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
        setHasOptionsMenu(true);

        //init context
        context = getActivity();

        // Used only for the favorite lookups in markFavorites.
        songStore = new SongDatabaseHelper(context);

        songPlayer = new UiHelper(context, (i, s) -> {
            playSong(i,s);
        } );
        songs = new ArrayList<>();


        //assign components
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);
        emptyFrame = (FrameLayout) v.findViewById(R.id.frame_empty);

        mySwipeRefreshLayout  = (SwipeRefreshLayout)v.findViewById(R.id.swipe_container);
        mySwipeRefreshLayout.setRefreshing(false);
        mySwipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is dropped at once; the ProgressBar shown by onLoadStarted marks
            // the load.
            mySwipeRefreshLayout.setRefreshing(false);
            // With no active search the tab's own list is reloaded; otherwise the last search runs
            // again from page 1.
            if (searchQuery.equals("")) {
                loadFirstPage();
            } else {
                searchSongs();
            }
        });

        //set layout to recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Scroll events ask for the next page through the fragment's flags and loadMore.
        recyclerView.addOnScrollListener(new SongListScrollListener(this, layoutManager));
        // Called directly rather than posted; loadMore itself posts the task.
        loadFirstPage();
        return v;
    }

    /**
     * Copies each song with its favorite flag from songStore (one lookup per song), so the stored
     * list carries the flag the rows show; null or empty input gives an empty list.
     */
    private List<Song> markFavorites(List<Song> songs){
        List<Song> songsFetched = new ArrayList<Song>();
        if (songs!=null && songs.size()>0) {
            for (Song song : songs) {
                Boolean isFavorite = songStore.isFavorite(song.getId());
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

    private final ItemClickListener songClickListener = i -> songPlayer.handleClick(i, "online");
    /**
     * Result codes: "1" is handled as a page of songs, "0" as nothing found and "-1" as a server
     * error; any other code only hides the progress bar and clears loading.
     */
    private final MusicCallback loadCallback = new MusicCallback() {
        @Override
        public void onLoadFinished(String res, ArrayList<Song> songs) {
            if (context != null) {
                if (res.equals("1")) {
                    // An empty page marks the end. Example: 40 songs are shown and page 3 comes
                    // back empty, so endReached stops further scroll loads, and updateEmptyView
                    // keeps the list visible because songs is not empty.
                    if(songs.isEmpty()) {
                        endReached = true;
                        errorMessage = getString(R.string.err_no_songs_found);
                        updateEmptyView();
                    }else{
                        SongListFragment.this.songs.addAll(markFavorites(songs));
                        // The page advances only when data arrives, so the next request after an
                        // empty or failed one asks for the same page again.
                        searchParams.setPage(searchParams.getPage()+1);
                        if(!pendingRefresh){
                            // First page after a reset: a new adapter wraps the replaced songs
                            // list, and updateEmptyView swaps the empty frame for the list.
                            adapter = new SongListAdapter(context, songClickListener, SongListFragment.this.songs, "online");
                            recyclerView.setAdapter(adapter);
                            updateEmptyView();
                        }else{
                            // The songs were added to the list the adapter already holds, so a
                            // refresh is enough; posting defers it to the RecyclerView's next
                            // message.
                            recyclerView.post(() -> adapter.notifyDataSetChanged());
                        }
                    }
                } else if (res.equals("0")) {
                    errorMessage = getString(R.string.err_no_songs_found);
                    updateEmptyView();
                } else if (res.equals("-1")) {
                    errorMessage = getString(R.string.err_server);
                    updateEmptyView();
                }
                progressBar.setVisibility(View.GONE);
                loading = false;
            }
        }
        @Override
        public void onLoadStarted() {
            loading = true;
            if(songs.size()==0){
                emptyFrame.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Cancels the previous request and then, when a network is available, posts a new
     * MusicSearchTask for the current searchParams. Without a network it shows the no-internet
     * view and clears loading, so that scrolling can try again.
     */
    void loadMore() {
        if (searchTask != null) searchTask.cancel(false);
        if(songPlayer.isNetworkAvailable() ) {
            new Handler().post(() -> {
                // Created inside the posted runnable, so searchTask points to the new task only
                // once the runnable has run.
                searchTask = new MusicSearchTask(loadCallback, searchParams);
                searchTask.execute();
            });
        }else {
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;
            updateEmptyView();
        }
    }

    /**
     * Rebuilds the tab's own list from the arguments: query becomes the request value, and a type
     * of "category" or "sort" sets CATEGORY or SORT. The page, flags and songs are then reset
     * before the first request. Any exception is only logged.
     */
    private void loadFirstPage(){
        //reset data to be default
        try {
            if(getArguments()!= null) {
                String txtQuery = getArguments().getString("query");
                String label_type = getArguments().getString("type");
                searchParams.setValue(txtQuery);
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
            // A new list rather than a cleared one; onLoadStarted then sees it empty and hides the
            // list until the new adapter arrives.
            songs = new ArrayList<>();
            searchParams.setPage(1);
            endReached = false;
            loading = false;
            pendingRefresh = false;
            loadMore();
        }catch (Exception ex){
            Log.d(tag, "loadFirstPage not working " +ex.getMessage());
        }
    }

    // search keyword
    private String searchQuery = "";
    // your timer object which will keep a track if any new key pressed or not
    private Timer searchTimer = new Timer();
    // OnQueryTextListener listens when search query for any change
    private final SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Empty text is ignored, so clearing the field keeps the current results; collapsing
            // the search view is what restores the tab's list.
            if (!query.equals("")) {
                //stop old task
                searchTimer.cancel();
                searchTimer = new Timer();
                //wait for some time and then start loading result
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //Send message to update data
                        SongListFragment.this.getActivity().runOnUiThread(() -> {
                            // The task encodes the text when it builds the request.
                            searchQuery = query;
                            searchSongs();
                        });
                    }
                }, 800);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Typing and submitting share the same timer, so a submit right after typing replaces
            // the pending search instead of adding a second one.
            if (!query.equals("")) {
                //stop old task
                searchTimer.cancel();
                searchTimer = new Timer();
                //wait for some time and then start loading result
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //Send message to update data
                        SongListFragment.this.getActivity().runOnUiThread(() -> {
                            // Set on the UI thread because the TimerTask runs on the timer's own
                            // thread, while these fields and views are used from the UI thread.
                            searchQuery = query;
                            searchSongs();
                        });
                    }
                }, 800);
            }
            return true;
        }
    };

    /**
     * Points searchParams at a keyword search for searchQuery and restarts paging from page 1 with
     * a fresh list and cleared flags.
     */
    private void searchSongs(){
        searchParams.setType("SEARCH_MUSIC");
        searchParams.setValue(searchQuery);
        searchParams.setPage(1);
        songs = new ArrayList<>();
        endReached = false;
        pendingRefresh = false;
        loadMore();
    }

    /**
     * Shows the list when songs has rows; otherwise rebuilds the empty frame from one of three
     * layouts chosen by errorMessage. Example: with the err_server text, the no-data branch is
     * taken first, and the later check then replaces it with the server layout.
     */
    private void updateEmptyView(){
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyFrame.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyFrame.setVisibility(View.VISIBLE);
            // Cleared before adding, so repeated errors don't stack several views.
            emptyFrame.removeAllViews();

            View view;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(errorMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            }else if(errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            }else{
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            }

            if(errorMessage.equals(getString(R.string.err_server))){
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            // The same ids are looked up in whichever layout was inflated.
            TextView tv = (TextView) view.findViewById(R.id.tv_empty_msg);
            tv.setText(errorMessage);

            // Retry does the same as pull-to-refresh.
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
     * Arguments read later: the label by playSong for the playlist key, and the query and type by
     * loadFirstPage.
     */
    public static SongListFragment newInstance(String label, String txtQuery, String label_type) {
        SongListFragment songListFragment = new SongListFragment();
        Bundle args = new Bundle();
        args.putString("label", label);
        args.putString("query", txtQuery);
        args.putString("type", label_type);
        songListFragment.setArguments(args);
        return songListFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search_home);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Collapsing waits 800 ms on the same timer as typing, so a pending search is dropped and
        // the tab's own list is reloaded instead.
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
                        getActivity().runOnUiThread(() -> {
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
        searchView.setOnQueryTextListener(searchListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still waiting would run once the view is gone; without context a late page is dropped.
        searchTimer.cancel();
        context = null;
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
        // The adapter is null until the first page arrives; the try block lets the sticky event
        // still be removed in that case.
        try {
            adapter.notifyDataSetChanged();
        }catch (Exception ex){

        }
        EventBusHolder.getEventBus().removeStickyEvent(event);
    }
}
