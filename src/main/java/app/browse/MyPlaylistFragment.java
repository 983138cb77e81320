/*
 * Shows the user's stored playlists in a two-column grid, lets the user add one through a dialog,
 * filters them from the toolbar search, and opens a playlist's songs on tap. onCreateView loads
 * the playlists into one list, builds the adapter over that same list, and calls updateEmptyState
 * to choose between the grid and an empty message. The add dialog and the adapter's empty callback
 * call updateEmptyState again after the list changes. Taps go through UiHelper, whose callback
 * starts SongByMyPlaylistActivity with the adapter's item at the tapped position.
 */
package app.browse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PlaylistAdapter;
import app.listener.PlaylistClickListener;
import app.model.Playlist;

import com.dornelia.khmersong.R;
import com.dornelia.khmersong.SongByMyPlaylistActivity;
import com.dornelia.utils.SongDatabaseHelper;
import com.dornelia.utils.UiHelper;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {
    private RecyclerView playlistView;
    private PlaylistAdapter playlistAdapter;
    private FrameLayout emptyView;
    private Button addButton;
    /**
     * Shared with playlistAdapter from onCreateView on, so any change must be followed by
     * notifyDataSetChanged and updateEmptyState.
     */
    private ArrayList<Playlist> playlists;
    private SongDatabaseHelper database;
    private UiHelper playlistActions;
    private SearchView searchView;
    private Context context;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first leaves the search item from menu_search as the only entry in the menu.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The filter runs only when an adapter exists and the search view is expanded; a
                // collapsed view reports isIconified as true.
                if (playlistAdapter!=null && !searchView.isIconified()) {
                    // Filter.filter publishes its results later, so the notifyDataSetChanged that
                    // follows redraws whatever the adapter holds at that moment.
                    playlistAdapter.getFilter().filter(query);
                    playlistAdapter.notifyDataSetChanged();
                }
                // Returning true marks the query as handled, so SearchView takes no default action
                // on submit.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (playlistAdapter!=null && !searchView.isIconified()) {
                    playlistAdapter.getFilter().filter(query);
                    playlistAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    /**
     * Picks the grid when playlists has at least one entry, else the empty panel. It reads
     * context, so it must not run before onCreateView sets it.
     */
    private void updateEmptyState() {
        if(playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.GONE);
            // The panel is rebuilt on every empty call, so the old one is removed first to keep
            // repeated calls from stacking messages.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorState = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsg = (TextView) errorState.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(getString(R.string.err_no_playlist_found));
            View emptyButton = errorState.findViewById(R.id.btn_empty_try);
            // The retry button of the shared no-data layout is hidden, so the message offers no
            // action.
            emptyButton.setVisibility(View.GONE);
            emptyView.addView(errorState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        context  = getActivity();
        database = new SongDatabaseHelper(getActivity());
        // The click resolves the tapped position through playlistAdapter.getItem at tap time, not
        // through playlists. The second callback argument is ignored.
        playlistActions = new UiHelper(getActivity(), (position, tab) -> {
            Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
            intent.putExtra("item",playlistAdapter.getItem(position));
            startActivity(intent,null);
        });
        playlists = new ArrayList<>();
        playlists.addAll(database.getPlaylists(true));
        addButton = (Button) rootView.findViewById(R.id.button_add_myplaylist);
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        playlistView = (RecyclerView) rootView.findViewById(R.id.rv_myplaylist);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        playlistView.setLayoutManager(layoutManager);
        playlistView.setItemAnimator(new DefaultItemAnimator());
        // Item changes do not resize the grid.
        playlistView.setHasFixedSize(true);
        playlistView.setNestedScrollingEnabled(false);
        // Each tap builds a new dialog. The input manager is captured for the keyboard request
        // below.
        addButton.setOnClickListener(view -> {
            InputMethodManager immInput = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            Dialog addPlaylistDialog = new Dialog(context);
                addPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                addPlaylistDialog.setContentView(R.layout.layout_dialog_add_playlist);
                EditText playlistName = (EditText) addPlaylistDialog.findViewById(R.id.et_dialog_addplay);
                ImageView closeButton = (ImageView) addPlaylistDialog.findViewById(R.id.iv_addplay_close);
                Button addPlaylist = (Button) addPlaylistDialog.findViewById(R.id.button_addplay_add);
                addPlaylist.setOnClickListener(view1 -> {
                    // Blank input is ignored and the dialog stays open; for example "   " trims to
                    // "" and nothing happens.
                    if(!playlistName.getText().toString().trim().isEmpty()) {
                        // The list is refilled in place, not replaced, because the adapter holds
                        // this same reference. createPlaylist returns the full list.
                        playlists.clear(); 
                        // The untrimmed text is stored, so " Rock " keeps its spaces.
                        playlists.addAll(database.createPlaylist(playlistName.getText().toString(),true));
                        Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                        playlistAdapter.notifyDataSetChanged();
                        // When this is the first playlist, this call swaps the empty panel for the
                        // grid.
                        updateEmptyState();
                        addPlaylistDialog.dismiss();

                    }
                });
                closeButton.setOnClickListener(view1 -> addPlaylistDialog.dismiss());
                // The transparent window background leaves only the layout's own background
                // visible.
                addPlaylistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                addPlaylistDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                addPlaylistDialog.show();
                // Applied after show, the dialog spans the screen width and wraps its content
                // height.
                addPlaylistDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Posted so that focus and the keyboard are requested on a later pass of the main
                // loop, after the dialog window is up.
                new Handler().post(() -> {
                    immInput.showSoftInput(playlistName, 0);
                    playlistName.requestFocus();
                });
        });
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new PlaylistClickListener() {
            @Override
            public void onPlaylistClick(int position) {
                playlistActions.handleClick(position,"");
            }

            @Override
            public void onPlaylistsEmpty() {
                // Lets the adapter trigger the empty panel when it reports that its list has
                // become empty.
                updateEmptyState();
            }

        },true);
        playlistView.setAdapter(playlistAdapter);
        updateEmptyState();
        // Makes the host call onCreateOptionsMenu, which attaches the search listener.
        setHasOptionsMenu(true);
        return rootView;
    }
 }
