/*
 * Exercises the drawer's library screens (recent songs, favourites, playlists and downloads)
 * against a fresh main activity for each test. The static helpers of PlayerTest do the navigating,
 * tapping, searching and menu picking. tap() also delivers the play intent to a newly built
 * service, so playing() can report which queue song the player holds. pullAndRead() holds a
 * pull-to-reload between its database read and its display, which shows that a tap in that window
 * plays the row the user sees.
 */
package com.dornelia.khmersong;

import static com.dornelia.khmersong.CatalogRule.waitFor;
import static com.dornelia.khmersong.PlayerTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PlaylistAdapter;
import app.model.Song;

import com.dornelia.khmersong.services.PlayerService;
import com.dornelia.utils.AppState;
import com.dornelia.utils.SongDatabaseHelper;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The user's own library: recent songs, favourites, playlists and downloads, through the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule public CatalogRule catalog = new CatalogRule();

    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Pulls the list to reload it; returns once the reload has read the database, before its rows are shown. */
    private static void pullAndRead(RecyclerView list) throws Exception {
        // start keeps a blocking task at the head of AsyncTask's serial executor, so the reload
        // the pull starts queues behind it. read is counted down by a task queued after the
        // reload, and because the executor runs one task at a time, it reaches zero only after the
        // reload's background work.
        CountDownLatch start = new CountDownLatch(1), read = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                start.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The pull gesture goes to the list's parent view, not to the list itself.
        SongListTest.pull((View) list.getParent());
        // One millisecond of looper time delivers the pull, which queues the reload behind the
        // blocker. The reload's answer is posted later but never run here, because the looper is
        // not idled again before returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        start.countDown();
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        read.await();
    }

    // Each library screen below is played, changed and played again: the tap plays the row tapped,
    // also while a pull reloads the list.
    @Test
    public void recentListsPlayedSongsNewestFirstOnceFiltersAndPlays() throws Exception {
        RecyclerView all = open(main, R.id.nav_allsongs, R.id.recycler_view);
        // Rows 0, 2 and 0 are played, so Recent must hold two entries: the song played last (row
        // 0) first, and no duplicate of it.
        String first = title(all, 0), second = title(all, 2);
        tap(all, 0);
        tap(all, 2);
        tap(all, 0);
        RecyclerView recent = open(main, R.id.nav_recent, R.id.rv_recent);
        assertEquals(2, recent.getAdapter().getItemCount());
        assertEquals(first, title(recent, 0));
        assertEquals(second, title(recent, 1));
        // With the filter leaving only the second song, row 0 of the filtered list must play that
        // song, not row 0 of the full list.
        search(main.mainToolbar, recent, second, 1);
        tap(recent, 0);
        assertEquals(second, playing());
        // Reopened, Recent puts the second song first because it was just played, so the first
        // song moves to row 1.
        recent = open(main, R.id.nav_recent, R.id.rv_recent);
        assertEquals(first, title(recent, 1));
        tap(recent, 1);
        assertEquals(first, playing());
        // While the reload's rows wait to be shown, row 0 still shows the second song, and tapping
        // it must play that song.
        pullAndRead(recent);
        tap(recent, 0);
        assertEquals(second, playing());
    }

    @Test
    public void panelMarksAndUnmarksFavouritesWhichListFilterAndPlay() throws Exception {
        RecyclerView all = open(main, R.id.nav_allsongs, R.id.recycler_view);
        String first = title(all, 0), second = title(all, 1);
        View favourite = main.findViewById(R.id.btn_panel_favorite);
        // Each pass plays a row, then marks the song shown in the panel as a favourite.
        for (int row = 0; row < 2; row++) {
            tap(all, row);
            favourite.performClick();
        }
        RecyclerView favourites = open(main, R.id.nav_favourite, R.id.rv_song_by_cat);
        assertEquals(second, title(favourites, 1));
        search(main.mainToolbar, favourites, first, 1);
        tap(favourites, 0);
        assertEquals(first, playing());
        // The panel still holds the first song, so this click unmarks it and leaves one favourite.
        favourite.performClick();
        favourites = open(main, R.id.nav_favourite, R.id.rv_song_by_cat);
        assertEquals(1, favourites.getAdapter().getItemCount());
        tap(favourites, 0);
        assertEquals(second, playing());
        // Unmarks the second song; the list keeps showing it while the reload waits, and the tap
        // must still play it.
        favourite.performClick();
        pullAndRead(favourites);
        tap(favourites, 0);
        assertEquals(second, playing());
    }

    private void addPlaylist(View screen, String name) {
        screen.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        dialog.findViewById(R.id.button_addplay_add).performClick();
        // The dialog stays open only when the trimmed name is empty, as with a single space.
        assertEquals(name.trim().isEmpty(), dialog.isShowing());
    }

    @Test
    public void playlistsAreCreatedFilledFilteredOpenedPlayedAndEmptied() {
        View screen = screen(main, R.id.nav_myplaylist);
        // The blank name is rejected, so only two playlists exist, as the grid count below checks.
        addPlaylist(screen, " ");
        addPlaylist(screen, "Road Trip");
        addPlaylist(screen, "Chill");
        RecyclerView all = open(main, R.id.nav_allsongs, R.id.recycler_view);
        for (int row = 0; row < 2; row++) {
            // Both songs are added through the same dialog row, so one playlist holds both; it is
            // the one the road filter later finds.
            pick(all.getChildAt(row).findViewById(R.id.iv_songlist_option), R.id.popup_add_song);
            RecyclerView choices = rows(ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_add_playlist));
            choices.getChildAt(1).findViewById(R.id.textView_playlist_dialog).performClick();
        }
        screen = screen(main, R.id.nav_myplaylist);
        RecyclerView grid = rows(screen.findViewById(R.id.rv_myplaylist));
        assertEquals(2, grid.getAdapter().getItemCount());
        // The covers of grid item 1 are read before filtering, while both playlists are still
        // listed.
        List<String> covers = ((PlaylistAdapter) grid.getAdapter()).getItem(1).getImages();
        search(main.mainToolbar, grid, "road", 1);
        grid.getChildAt(0).findViewById(R.id.rl_myplaylist).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        SongByMyPlaylistActivity playlist = Robolectric.buildActivity(SongByMyPlaylistActivity.class, opened).setup().get();
        RecyclerView songs = rows(playlist.findViewById(R.id.recycler_view));
        assertEquals(2, songs.getAdapter().getItemCount());
        String second = title(all, 1);
        search(playlist.findViewById(R.id.toolbar_detail), songs, second, 1);
        search(playlist.findViewById(R.id.toolbar_detail), songs, "", 2);
        tap(songs, 0);
        // After a song from the playlist is played, every queue song's singer image must be among
        // that playlist's four covers.
        assertEquals(4, covers.size());
        for (Song song : AppState.songList) assertTrue(covers.contains(song.getSingerImage()));
        // Picking the add item for a song already in this playlist removes it; the screen reopened
        // below lists one song.
        pick(songs.getChildAt(0).findViewById(R.id.iv_songlist_option), R.id.popup_add_song);
        rows(songs);
        // After the removal, row 0 must play the second song.
        tap(songs, 0);
        assertEquals(second, playing());
        songs = rows(Robolectric.buildActivity(SongByMyPlaylistActivity.class, opened).setup().get().findViewById(R.id.recycler_view));
        assertEquals(1, songs.getAdapter().getItemCount());
        search(main.mainToolbar, grid, "", 2);
        // Picked twice on row 0 of the unfiltered grid, the playlist option leaves no playlist, so
        // the empty view shows.
        pick(grid.getChildAt(0).findViewById(R.id.iv_more_myplaylist), R.id.popup_option_playlist);
        pick(grid.getChildAt(0).findViewById(R.id.iv_more_myplaylist), R.id.popup_option_playlist);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_empty).getVisibility());
    }

    @Test
    public void withoutPermissionOrConnectionNothingIsDownloaded() {
        RecyclerView all = open(main, R.id.nav_allsongs, R.id.recycler_view);
        // Without the storage permission, the pick only requests it: there is no toast, and the
        // downloads screen has no list.
        pick(all.getChildAt(0).findViewById(R.id.iv_songlist_option), R.id.popup_download_or_remove);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(screen(main, R.id.nav_downloads).findViewById(R.id.rv_song_by_cat));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Changing the standard http.proxyPort property moves proxied HTTP traffic to port 1; the
        // test then expects the failure toast, no row and no file.
        System.setProperty("http.proxyPort", "1");
        pick(all.getChildAt(0).findViewById(R.id.iv_songlist_option), R.id.popup_download_or_remove);
        waitFor(() -> main.getString(R.string.base_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView downloads = screen(main, R.id.nav_downloads).findViewById(R.id.rv_song_by_cat);
        waitFor(() -> downloads.getAdapter() != null);
        assertEquals(0, downloads.getAdapter().getItemCount());
        assertEquals(0, main.getExternalFilesDir(Environment.DIRECTORY_MUSIC).list().length);
    }

    @Test
    public void downloadWritesTheFileCountsItListsFiltersPlaysAndDeletes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView all = open(main, R.id.nav_allsongs, R.id.recycler_view);
        String first = title(all, 0), second = title(all, 1);
        for (int row = 0; row < 2; row++) {
            pick(all.getChildAt(row).findViewById(R.id.iv_songlist_option), R.id.popup_download_or_remove);
            // Waits for the completion toast of each download in turn.
            waitFor(() -> main.getString(R.string.base_download_completed).equals(ShadowToast.getTextOfLatestToast()));
        }
        tap(all, 1);
        Song song = AppState.songList.get(1);
        // The queue song carries the download count the list showed, so a server count one higher
        // shows that the download was reported.
        waitFor(() -> catalog.server.downloads(song.getId()) == Integer.parseInt(song.getDownloads()) + 1);
        // Saved downloads point at local image files, while the queue song keeps its remote image
        // URL.
        for (Song saved : new SongDatabaseHelper(main).getDownloads()) {
            assertTrue(new File(saved.getSingerImage()).isFile() && new File(saved.getAlbumImage()).isFile());
        }
        assertTrue(song.getSingerImage().startsWith("http"));
        RecyclerView downloads = open(main, R.id.nav_downloads, R.id.rv_song_by_cat);
        search(main.mainToolbar, downloads, first, 1);
        tap(downloads, 0);
        assertEquals(first, playing());
        String local = AppState.songList.get(0).getLocalPath();
        // A downloaded song plays from its local file, not from its URL.
        assertEquals(DataSource.toDataSource(local), shadowOf(PlayerService.player).getDataSource());
        pick(downloads.getChildAt(0).findViewById(R.id.iv_songlist_option), R.id.popup_download_or_remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the removal posted by the confirmation before the row count is read.
        idle();
        assertEquals(0, downloads.getAdapter().getItemCount());
        // Reopened without a filter, the screen shows the remaining download alone, and that is
        // the second song.
        downloads = open(main, R.id.nav_downloads, R.id.rv_song_by_cat);
        assertEquals(1, downloads.getAdapter().getItemCount());
        tap(downloads, 0);
        assertEquals(second, playing());
    }

    @Test
    public void rowsRemovedWhileFilteredStayGoneOnceTheFilterIsCleared() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View screen = screen(main, R.id.nav_myplaylist);
        addPlaylist(screen, "Road Trip");
        addPlaylist(screen, "Chill");
        RecyclerView all = open(main, R.id.nav_allsongs, R.id.recycler_view);
        String first = title(all, 0);
        // Each of the first two rows is added to the playlist in dialog row 1 and then downloaded.
        for (int row = 0; row < 2; row++) {
            pick(all.getChildAt(row).findViewById(R.id.iv_songlist_option), R.id.popup_add_song);
            rows(ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_add_playlist)).getChildAt(1)
                    .findViewById(R.id.textView_playlist_dialog).performClick();
            pick(all.getChildAt(row).findViewById(R.id.iv_songlist_option), R.id.popup_download_or_remove);
        }
        // The downloads run in the background, so the test waits until the database lists both.
        waitFor(() -> new SongDatabaseHelper(main).getDownloads().size() == 2);
        RecyclerView downloads = open(main, R.id.nav_downloads, R.id.rv_song_by_cat);
        search(main.mainToolbar, downloads, first, 1);
        pick(downloads.getChildAt(0).findViewById(R.id.iv_songlist_option), R.id.popup_download_or_remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Clearing the filter must show one row: the download removed while the list was filtered
        // stays gone.
        search(main.mainToolbar, downloads, "", 1);
        screen = screen(main, R.id.nav_myplaylist);
        RecyclerView grid = rows(screen.findViewById(R.id.rv_myplaylist));
        search(main.mainToolbar, grid, "road", 1);
        grid.getChildAt(0).findViewById(R.id.rl_myplaylist).performClick();
        SongByMyPlaylistActivity playlist = Robolectric.buildActivity(SongByMyPlaylistActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView songs = rows(playlist.findViewById(R.id.recycler_view));
        search(playlist.findViewById(R.id.toolbar_detail), songs, first, 1);
        // Removes the filtered first song from the playlist; clearing the filter must then show
        // only one song.
        pick(songs.getChildAt(0).findViewById(R.id.iv_songlist_option), R.id.popup_add_song);
        search(playlist.findViewById(R.id.toolbar_detail), songs, "", 1);
        // Removes the filtered playlist; clearing the grid's filter must leave one playlist, not
        // bring the removed one back.
        pick(grid.getChildAt(0).findViewById(R.id.iv_more_myplaylist), R.id.popup_option_playlist);
        search(main.mainToolbar, grid, "", 1);
    }
}
