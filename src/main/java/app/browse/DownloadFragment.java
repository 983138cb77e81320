/*
 * Lists downloaded songs whose files still exist, filters them from the search menu and plays a
 * tapped one through PlayerService. SongLoadTask reads the downloads from SongDatabaseHelper off
 * the main thread and keeps entries with an existing local file. It then installs a new
 * SongListAdapter and calls updateView. Playing copies songs into the shared AppState queue when
 * that queue came from elsewhere, then starts the service with a play action. Between onStart and
 * onStop the fragment is on the event bus, where a sticky Album event redraws the list.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.SongListAdapter;
import app.model.Album;
import app.model.Song;

import com.dornelia.khmersong.R;
import com.dornelia.khmersong.services.PlayerService;
import com.dornelia.utils.AppState;
import com.dornelia.utils.EventBusHolder;
import com.dornelia.utils.SongDatabaseHelper;
import com.dornelia.utils.UiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadFragment extends Fragment {

    private static final String TAG = DownloadFragment.class.getSimpleName();

    /**
     * Built in onCreateView with a callback into playSong.
     */
    private UiHelper itemHelper;

    // Widgets
    private RecyclerView recyclerView;
    private SongListAdapter adapter;
    private ProgressBar progressBar;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    private SwipeRefreshLayout swipeRefresh;

    // Misc variables
    private Context context;
    private List<Song> songs;
    private SongDatabaseHelper downloadDatabase;
    /**
     * Set to the no-songs string in onCreateView; it is the only text updateView shows, since no
     * load sets an error.
     */
    private String emptyMessage = "";
    /**
     * Written to AppState.searchQuery so playSong can tell whether the shared queue was filled
     * from this list.
     */
    private String sourceType = "download";

    public static DownloadFragment newInstance() {
        Log.d(TAG, "FragmentDownloads : instance-----");
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        context = getActivity();
        // Initialize Data
        downloadDatabase = new SongDatabaseHelper(context);
        itemHelper = new UiHelper(context, (selectedPosition, source) -> {
            playSong(selectedPosition, source);
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        songs = new ArrayList<>();

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(() -> {
            // The swipe spinner is hidden at once and a new SongLoadTask reloads the list, with
            // progressBar showing progress.
            swipeRefresh.setRefreshing(false);
            songs = new ArrayList<>();
            new SongLoadTask().execute();
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        setHasOptionsMenu(true);
        songs = new ArrayList<>();
        // Starts the first load; the adapter, and so filtering, exists only after it finishes.
        new SongLoadTask().execute();

        return view;
    }

    /**
     * @param selectedPosition to indicate selected item position
     */
    private void playSong(int selectedPosition, String source) {
        AppState.isNotificationEnabled = false;

        // The shared queue is replaced when another source filled it or songs changed; otherwise only
        // the position changes. The position indexes AppState.songList, which was filled from
        // songs when the source last changed.
        if (!AppState.searchQuery.equals(sourceType) || !AppState.songList.equals(songs)) {
            AppState.songList.clear();
            AppState.songList.addAll(songs);
            AppState.searchQuery = sourceType;
            AppState.isRepeatEnabled = true;
        }
        // Example: if the queue already came from this list with equal songs, tapping row 3 only
        // sets currentPosition to 3.
        AppState.currentPosition = selectedPosition;
        // Start player service and play selected song
        Intent intent = new Intent(context, PlayerService.class);
        // The intent carries only the action; the song choice is left in AppState.currentPosition
        // and songList.
        intent.setAction("action.ACTION_PLAY");
        context.startService(intent);
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            filterSongs(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            filterSongs(newText);
            return true;
        }
    };

    /**
     * Filters the song list with the given query.
     *
     * @param query input query
     */
    private void filterSongs(String query) {
        // Nothing is filtered until the adapter exists.
        if (adapter != null) {
            // Filtering runs only while the search view is open; searchView is assigned in
            // onCreateOptionsMenu.
            if (!searchView.isIconified()) {
                // The matching itself is done by the adapter's Filter.
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * To update the view if there is no data to show
     */
    public void updateView() {
        // Show Empty View if there is no result to show
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Empty Body
            emptyContainer.removeAllViews();
            LayoutInflater inflaterEmpty = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedLayoutEmpty = inflaterEmpty.inflate(R.layout.layout_err_nodata, null);
            final TextView emptyText = (TextView) inflatedLayoutEmpty.findViewById(R.id.tv_empty_msg);
            emptyText.setText(emptyMessage);
            View btnTryAgain = inflatedLayoutEmpty.findViewById(R.id.btn_empty_try);
            // The retry button is hidden here; a swipe is the only way to reload.
            btnTryAgain.setVisibility(View.GONE);
            emptyContainer.addView(inflatedLayoutEmpty);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search_home);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept in a field so filterSongs can check whether the view is open.
        searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    private class SongLoadTask extends AsyncTask<String, String, String> {
        /**
         * Filled by this task only; an AsyncTask runs once, so every load gets its own list.
         */
        private final List<Song> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Each run starts from a new list. doInBackground fills the task's own list, and
            // onPostExecute makes it songs and hands it to the adapter.
            songs = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Keep only downloads whose file still exists
            List<Song> downloadList = downloadDatabase.getDownloads();
            for (int i = 0; i < downloadList.size(); i++) {
                File file = new File(downloadList.get(i).getLocalPath());
                // Entries whose file is gone are skipped for this list only; the database is not
                // changed.
                if (file.exists()) {
                    found.add(downloadList.get(i));
                }
            }
            // Always succeeds, so onPostExecute always installs the new list.
            return "1";
        }

        @Override
        protected void onPostExecute(String code) {
            if (code.equals("1")) {
                songs = found;
                // A new adapter is made on every load; clicks go to itemHelper with the
                // "downloads" source.
                adapter = new SongListAdapter(context, selectedPosition -> {
                    itemHelper.handleClick(selectedPosition, "downloads");
                }, songs,"downloads");
                recyclerView.setAdapter(adapter);
                updateView();
            }
        }
    }

    /**
     * Registration here is paired with the unregister call in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Register this fragment for event bus notification
        EventBusHolder.getEventBus().register(this);
    }

    /**
     * Being sticky, an Album posted before register is delivered on registration, on the main
     * thread; removing it afterwards keeps the next onStart from receiving it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(final Album album) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        EventBusHolder.getEventBus().removeStickyEvent(album);
    }

    @Override
    public void onStop() {
        // No events reach the fragment once it has stopped.
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }
}
