/*
 * Exercises SongDatabaseHelper on Robolectric's SQLite. It covers recent history online and
 * offline, playlists, downloads, favourites, text containing apostrophes, and an upgrade from
 * schema version 24. A catalog server runs around every test, and each test builds a new helper on
 * the application context. The boolean passed to most calls chooses between the online and offline
 * tables, and song() fills every column so that a field lost on save shows as a mismatch on read.
 */
package com.dornelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import app.model.Playlist;
import app.model.Song;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.catalog.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class SongDatabaseHelperTest {
    private CatalogServer server; // saveRecent sends the view count
    private SongDatabaseHelper db;

    @Before
    public void start() throws Exception {
        server = CatalogServer.startAsProxy();
        db = new SongDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Song song(String id, String title) {
        return new Song().setId(id).setTitle(title).setSinger("Pen Ran").setAlbum("Village Songs").setAlbumId("5")
                .setUrl("http://catalog.example/media/" + id + ".mp3").setDuration("03:10").setDescription("About " + title);
    }

    private static List<String> ids(List<Song> songs) {
        return songs.stream().map(Song::getId).collect(Collectors.toList());
    }

    @Test
    public void recentKeepsOneRowPerSongNewestFirstWithinTheLimit() {
        // Saving song 1 again moves it to the front instead of adding a second row. The string
        // argument of getRecent caps the rows returned, so "1" gives only the newest.
        db.saveRecent(song("1", "A"), true);
        db.saveRecent(song("2", "B"), true);
        db.saveRecent(song("1", "A"), true);
        assertEquals(List.of("1", "2"), ids(db.getRecent(true, "30")));
        assertEquals(List.of("1"), ids(db.getRecent(true, "1")));
    }

    @Test
    public void playlistsHoldASongOnceAndShowFourCovers() {
        // createPlaylist returns every playlist with the oldest first, so index 1 is the one just
        // created.
        db.createPlaylist("Mine", true);
        List<Playlist> lists = db.createPlaylist("Other", true);
        String mine = lists.get(0).getId(), other = lists.get(1).getId();
        // A song is held in only one playlist: saving it to a second one leaves it only there.
        db.savePlaylistSong(song("7", "Seven"), mine, true);
        db.savePlaylistSong(song("7", "Seven"), other, true);
        assertTrue(db.getPlaylistSongs(mine, true).isEmpty());
        assertEquals(List.of("7"), ids(db.getPlaylistSongs(other, true)));
        // Every playlist reports four cover images, whether it holds no songs or one.
        for (Playlist p : db.getPlaylists(true)) assertEquals(4, p.getImages().size());
        // Deleting takes only the song id, so the song is removed from whichever playlist holds
        // it.
        db.deletePlaylistSong("7", true);
        assertTrue(db.getPlaylistSongs(other, true).isEmpty());
    }

    @Test
    public void apostrophesAndDescriptionsReadBackUnchanged() {
        // A title containing an apostrophe must be saved and read back intact from every table.
        Song s = song("3", "Don't Leave Me");
        db.saveRecent(s, true);
        db.saveDownload(s.setLocalPath("/tmp/none.mp3"));
        db.saveFavorite(s);
        db.createPlaylist("P", true);
        // Playlist id "1" is the first playlist created in this test's database.
        db.savePlaylistSong(s, "1", true);
        for (List<Song> read : List.of(db.getRecent(true, "30"), db.getDownloads(), db.getFavorites(), db.getPlaylistSongs("1", true))) {
            assertEquals("Don't Leave Me", read.get(0).getTitle());
            assertEquals("About Don't Leave Me", read.get(0).getDescription());
        }
    }

    @Test
    public void offlineHistoryAndPlaylistsKeepWhatIsSaved() {
        db.saveRecent(song("1", "A"), false);
        db.saveRecent(song("2", "B"), false);
        // Offline history also lists the newest song first.
        assertEquals(List.of("2", "1"), ids(db.getRecent(false, "30")));
        assertEquals("Village Songs", db.getRecent(false, "30").get(0).getAlbum());
        String road = db.createPlaylist("Road", false).get(0).getId();
        db.savePlaylistSong(song("7", "Seven"), road, false);
        assertEquals(List.of("7"), ids(db.getPlaylistSongs(road, false)));
        assertEquals("About Seven", db.getPlaylistSongs(road, false).get(0).getDescription());
    }

    @Test
    public void anInstallOfVersion24KeepsItsFavouritesAndGetsWorkingOfflineHistory() {
        db.saveFavorite(song("5", "Five"));
        // The live file is reshaped to an older recent_off layout and marked as version 24, so
        // reopening the helper runs its upgrade path.
        SQLiteDatabase file = db.getWritableDatabase();
        file.execSQL("DROP TABLE recent_off");
        file.execSQL("CREATE TABLE recent_off(id integer PRIMARY KEY AUTOINCREMENT, sid TEXT, title TEXT)");
        file.setVersion(24);
        db.close();
        db = new SongDatabaseHelper(RuntimeEnvironment.getApplication());
        // Favourites survive the upgrade, and offline history works again with the full set of
        // columns.
        assertEquals(List.of("5"), ids(db.getFavorites()));
        db.saveRecent(song("1", "A"), false);
        assertEquals(List.of("1"), ids(db.getRecent(false, "30")));
    }

    @Test
    public void downloadsAndFavourites() throws Exception {
        File file = File.createTempFile("song", ".mp3");
        db.saveDownload(song("4", "Four").setLocalPath(file.getPath()));
        assertTrue(db.isDownloaded("4"));
        // isDownloaded also checks the file on disk, so once the file is deleted the row no longer
        // counts.
        assertTrue(file.delete());
        assertFalse(db.isDownloaded("4"));

        db.saveFavorite(song("5", "Five"));
        assertTrue(db.isFavorite("5"));
        assertEquals(List.of("5"), ids(db.getFavorites()));
        db.deleteFavorite("5");
        assertFalse(db.isFavorite("5"));
    }
}
