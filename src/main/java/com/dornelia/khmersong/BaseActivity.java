/*
 * Hosts every main screen: it sets up the drawer, the toolbar and the bottom player panel, and
 * refreshes the panel from the shared AppState. The panel follows player changes through the
 * sticky Album event, which it subscribes to only between onStart and onStop. It reads the current
 * song by bounds-checked position, takes favourite state from SongDatabaseHelper, and sends
 * play/pause to PlayerService as a start intent. Subclasses call super.onCreate first and reach
 * the panel, dialog and helpers through the package-visible fields.
 */
package com.dornelia.khmersong;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.model.Album;
import app.model.Song;

import com.dornelia.khmersong.services.PlayerService;
import com.dornelia.utils.AppState;
import com.dornelia.utils.EventBusHolder;
import com.dornelia.utils.SongDatabaseHelper;
import com.dornelia.utils.UiHelper;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The frame of the main screens: a drawer, a toolbar, the content_frame subclasses inflate into,
 * and the player panel showing the current song (play/pause, favourite, more menu).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Package-visible so the screens extending this class can use the panel, dialog, toolbar,
     * drawer menu and helpers.
     */
    SlidingUpPanelLayout slidingPanel;
    Dialog dialog;
    Toolbar mainToolbar;
    NavigationView navigationView;
    UiHelper uiHelper;
    Context context;
    SongDatabaseHelper dbHelper;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private TextView titleText, singerText, albumText;
    private Button playButton, favoriteButton;
    /**
     * Heights from the layout, captured once in onCreate so updatePanel can restore them after
     * setting both to 0.
     */
    private int panelHeight, shadowHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the lookups below; subclass screens go into this layout's
        // content_frame.
        setContentView(R.layout.activity_base);
        context = this;
        // Built without a ClickHandler, so handleClick must not be called on this helper.
        uiHelper = new UiHelper(this);
        dbHelper = new SongDatabaseHelper(this);

        mainToolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(mainToolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation icon. It must also be added as a
        // drawer listener so the icon follows the drawer as it slides.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mainToolbar,
                R.string.base_drawer_open, R.string.base_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        navigationView = findViewById(R.id.nav_view);

        slidingPanel = findViewById(R.id.sliding_layout);
        // Read here, before any updatePanel call can set them to zero.
        panelHeight = slidingPanel.getPanelHeight();
        shadowHeight = slidingPanel.getShadowHeight();
        titleText = findViewById(R.id.tv_panel_title);
        singerText = findViewById(R.id.tv_panel_singer);
        albumText = findViewById(R.id.tv_panel_album);
        playButton = findViewById(R.id.btn_panel_play);
        favoriteButton = findViewById(R.id.btn_panel_favorite);
        // Only sends a start intent whose action text matches PlayerService.ACTION_TOGGLE. The
        // label changes later, when the service posts its sticky Album event.
        playButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("action.ACTION_TOGGLE");
            startService(intent);
        });
        favoriteButton.setOnClickListener(v -> toggleFavorite());
        findViewById(R.id.btn_panel_more).setOnClickListener(this::showPanelMenu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate has finished, so syncState matches the
        // icon to the restored drawer, and the visibility check sees the toolbar state the screen
        // chose.
        drawerToggle.syncState();
        // Screens that hide the main toolbar show their own and have no drawer.
        if (mainToolbar.getVisibility() != View.VISIBLE) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering a sticky subscriber delivers the last posted Album at once. The direct
        // updatePanel call also covers the case where nothing has been posted yet.
        EventBusHolder.getEventBus().register(this);
        updatePanel();
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, so no player event reaches a stopped screen.
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    // Player state or song changed. The sticky event stays for the lists to consume.
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayerChange(Album event) {
        updatePanel();
    }

    private Song currentSong() {
        // Any position outside 0..size-1, for example -1, or 3 when the list holds 3 songs, gives
        // null.
        if (AppState.currentPosition < 0 || AppState.currentPosition >= AppState.songList.size()) {
            return null;
        }
        return AppState.songList.get(AppState.currentPosition);
    }

    // Shows the current song with its play and favourite state. Without a song the panel has no
    // height, so it stays out of sight.
    void updatePanel() {
        Song song = currentSong();
        slidingPanel.setPanelHeight(song == null ? 0 : panelHeight);
        slidingPanel.setShadowHeight(song == null ? 0 : shadowHeight);
        if (song == null) {
            // Collapsed first, so an open panel is not left covering the screen with no song in
            // it.
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            return;
        }
        titleText.setText(song.getTitle());
        singerText.setText(song.getSinger());
        albumText.setText(song.getAlbum());
        // The label comes from the MediaPlayer's real state, so while a song is still preparing
        // the button reads play.
        playButton.setText(PlayerService.isPlaying() ? R.string.base_pause : R.string.base_play);
        // Favourite state is queried from the database on every refresh.
        favoriteButton.setText(dbHelper.isFavorite(song.getId()) ? R.string.base_favorite_remove : R.string.base_favorite_add);
    }

    private void toggleFavorite() {
        Song song = currentSong();
        if (song == null) {
            return;
        }
        // Flips by what the database says, then refreshes only this panel; no event is posted.
        if (dbHelper.isFavorite(song.getId())) {
            dbHelper.deleteFavorite(song.getId());
        } else {
            dbHelper.saveFavorite(song);
        }
        updatePanel();
    }

    private void showPanelMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenuInflater().inflate(R.menu.popup_base, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenuListener(this));
        popup.show();
    }

    public void showDescription() {
        // Needs AppState.currentPosition to point into songList, as it does while the panel shows
        // a song.
        Song song = AppState.songList.get(AppState.currentPosition);
        String description = song.getDescription();
        dialog = new AlertDialog.Builder(this, R.style.ThemeDialog)
                .setTitle(song.getTitle())
                .setMessage(description == null || description.trim().isEmpty()
                        ? getString(R.string.base_no_description) : description)
                .setPositiveButton(R.string.ok, null)
                .create();
        // Set on the created dialog's window before show, which is when the animation applies.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }
}
