/*
 * Stores song lists in one SQLite database: playlists and the songs in them, recently played
 * songs, favorites and downloads. Playlists, playlist songs and recent songs each have an online
 * and an offline table, and the Boolean isOnline argument picks which one is used. Song objects
 * are flattened into TEXT columns on write and rebuilt with chained setters on read. Every writer
 * stores apostrophes in titles as %27, and every reader turns them back. Where clauses are built
 * by string concatenation around quote(), and all methods share the one writable connection opened
 * by the constructor.
 */
package com.dornelia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.network.ViewCountTask;

import app.model.Playlist;
import app.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Opening the database in the constructor runs onCreate or onUpgrade first, so every later method
 * can assume the eight tables exist at schema version 25.
 */
public class SongDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = SongDatabaseHelper.class.getSimpleName();
	/**
	 * The shared connection used by every query, insert and delete below; it is set once in the
	 * constructor.
	 */
	private SQLiteDatabase db;
	// Table column for Playlist
	private static String PLAYLIST_ID = "id";
	/**
	 * Several constants share the same text: PLAYLIST_ID and SONG_ID are both "id", so either can
	 * address a table's primary key.
	 */
	private static String PLAYLIST_NAME = "name";

	// Table column for song
	private static String SONG_ID = "id";
	private static String SONG_MAIN_ID = "sid";
	private static String SONG_PLAYLIST_ID = "pid";
	private static String SONG_ALBUM_ID = "album_id";
	private static String SONG_ALBUM = "album";
	private static String SONG_TITLE = "title";
	private static String SONG_SINGER = "singer";
	private static String SONG_URL = "url";
	/**
	 * Despite its name, this names the "duration" column; writers fill it from getDuration() and
	 * readers pass it to setDuration().
	 */
	private static String SONG_POSTER = "duration";
	private static String SONG_SINGER_IMAGE = "singer_image";
	private static String SONG_ALBUM_IMAGE = "album_image";
	private static String SONG_SIZE = "size";
	private static String SONG_VIEWS = "views";
	private static String SONG_DOWNLOADS = "downloads";
	private static String SONG_DESC = "desc";
	/**
	 * These are the columns read from recent and favorites, which are created with the same column
	 * set.
	 */
	private String[] RECENT_TABLE_COLUMNS = new String[] { SONG_ID, SONG_MAIN_ID, SONG_ALBUM_ID, SONG_TITLE, SONG_ALBUM, SONG_SINGER, SONG_URL, SONG_SINGER_IMAGE, SONG_ALBUM_IMAGE, SONG_POSTER, SONG_SIZE, SONG_VIEWS, SONG_DOWNLOADS, SONG_DESC};
	private String[] PLAYLIST_COLUMNS = new String[] { PLAYLIST_ID, PLAYLIST_NAME };
	/**
	 * The only projection that includes tempid, the column in which download rows hold the local
	 * file path.
	 */
	private String[] DOWNLOAD_COLUMNS = new String[] { SONG_ID, SONG_MAIN_ID, SONG_ALBUM_ID, SONG_TITLE, SONG_ALBUM, SONG_SINGER, SONG_URL, SONG_POSTER, SONG_SINGER_IMAGE, SONG_ALBUM_IMAGE, SONG_SIZE, SONG_VIEWS, SONG_DOWNLOADS, "tempid", SONG_DESC};
	private String[] PLAYLIST_SONG_COLUMNS = new String[] { SONG_ID, SONG_MAIN_ID, SONG_PLAYLIST_ID, SONG_ALBUM_ID, SONG_TITLE, SONG_ALBUM, SONG_SINGER, SONG_URL, SONG_SINGER_IMAGE, SONG_ALBUM_IMAGE, SONG_POSTER, SONG_SIZE, SONG_VIEWS, SONG_DOWNLOADS, SONG_DESC };

	/**
	 * Row ids come from AUTOINCREMENT, so a newer row always gets a larger id; getRecent depends
	 * on this to order by recency.
	 */
	private static final String CREATE_PLAYLIST = "CREATE TABLE IF NOT EXISTS playlist(" + PLAYLIST_ID + " integer PRIMARY KEY AUTOINCREMENT, " + PLAYLIST_NAME + " TEXT);";
	private static final String CREATE_PLAYLIST_OFFLINE = "CREATE TABLE IF NOT EXISTS playlist_offline(" + PLAYLIST_ID + " integer PRIMARY KEY AUTOINCREMENT, " + PLAYLIST_NAME + " TEXT);";
	private static final String CREATE_PLAYLIST_SONG = "CREATE TABLE IF NOT EXISTS playlist_song(" + SONG_ID + " integer PRIMARY KEY AUTOINCREMENT," + SONG_MAIN_ID + " TEXT," + SONG_PLAYLIST_ID + " TEXT," +SONG_ALBUM_ID + " TEXT," + SONG_TITLE + " TEXT," + SONG_ALBUM + " TEXT," + SONG_SINGER + " TEXT,"+ SONG_URL + " TEXT,"+ SONG_SINGER_IMAGE + " TEXT,"+ SONG_ALBUM_IMAGE + " TEXT,"+ SONG_SIZE + " TEXT,"+ SONG_POSTER + " TEXT,"+ SONG_VIEWS + " TEXT,"+ SONG_DOWNLOADS + " TEXT,"+ SONG_DESC + " TEXT);";
	/**
	 * The column order differs between the online and offline tables. That is harmless, because
	 * every read looks columns up by name with getColumnIndex.
	 */
	private static final String CREATE_PLAYLIST_SONG_OFFLINE = "CREATE TABLE IF NOT EXISTS playlist_song_offline(" + SONG_ID + " integer PRIMARY KEY AUTOINCREMENT," + SONG_MAIN_ID + " TEXT," + SONG_TITLE + " TEXT," + SONG_SINGER + " TEXT,"+ SONG_POSTER + " TEXT,"+ SONG_URL + " TEXT," + SONG_SINGER_IMAGE + " TEXT,"+ SONG_ALBUM_IMAGE + " TEXT,"+ SONG_PLAYLIST_ID + " TEXT,"+ SONG_VIEWS + " TEXT,"+ SONG_DOWNLOADS + " TEXT,"+ SONG_ALBUM_ID + " TEXT,"+ SONG_ALBUM + " TEXT,"+ SONG_SIZE + " TEXT,"+ SONG_DESC + " TEXT);";
	private static final String CREATE_RECENT = "CREATE TABLE IF NOT EXISTS recent(" + SONG_ID + " integer PRIMARY KEY AUTOINCREMENT," + SONG_MAIN_ID + " TEXT," + SONG_ALBUM_ID + " TEXT,"+ SONG_TITLE + " TEXT,"+ SONG_ALBUM + " TEXT,"+ SONG_SINGER + " TEXT," + SONG_URL + " TEXT,"+ SONG_SINGER_IMAGE + " TEXT,"+ SONG_ALBUM_IMAGE + " TEXT,"+ SONG_SIZE + " TEXT,"+ SONG_POSTER + " TEXT,"+ SONG_VIEWS + " TEXT,"+ SONG_DOWNLOADS + " TEXT,"+ SONG_DESC + " TEXT);";
	private static final String CREATE_RECENT_OFF = "CREATE TABLE IF NOT EXISTS recent_off(" + SONG_ID + " integer PRIMARY KEY AUTOINCREMENT," + SONG_MAIN_ID + " TEXT," + SONG_TITLE + " TEXT," + SONG_DESC + " TEXT," + SONG_SINGER + " TEXT,"+ SONG_POSTER + " TEXT,"+ SONG_URL + " TEXT,"+ SONG_SINGER_IMAGE + " TEXT,"+ SONG_ALBUM_IMAGE + " TEXT,"+ SONG_VIEWS + " TEXT,"+ SONG_DOWNLOADS + " TEXT,"+ SONG_ALBUM_ID + " TEXT,"+ SONG_ALBUM + " TEXT,"+ SONG_SIZE + " TEXT);";
	private static final String CREATE_FAVORITES = "CREATE TABLE IF NOT EXISTS favorites(" + SONG_ID + " integer PRIMARY KEY AUTOINCREMENT," + SONG_MAIN_ID + " TEXT," + SONG_ALBUM_ID + " TEXT,"+ SONG_TITLE + " TEXT,"+ SONG_ALBUM + " TEXT,"+ SONG_SINGER + " TEXT," + SONG_URL + " TEXT,"+ SONG_SINGER_IMAGE + " TEXT,"+ SONG_ALBUM_IMAGE + " TEXT,"+ SONG_SIZE + " TEXT,"+ SONG_POSTER + " TEXT,"+ SONG_VIEWS + " TEXT,"+ SONG_DOWNLOADS + " TEXT,"+ SONG_DESC + " TEXT);";
	private static final String CREATE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS download(" + SONG_ID + " integer PRIMARY KEY AUTOINCREMENT," + SONG_MAIN_ID + " TEXT," + SONG_ALBUM_ID + " TEXT,"+ SONG_TITLE + " TEXT,"+ SONG_ALBUM + " TEXT,"+ SONG_SINGER + " TEXT," + SONG_URL + " TEXT,"+ SONG_SINGER_IMAGE + " TEXT,"+ SONG_ALBUM_IMAGE + " TEXT,"+ SONG_POSTER + " TEXT," + SONG_SIZE + " TEXT,"+ SONG_VIEWS + " TEXT,"+ SONG_DOWNLOADS + " TEXT,"+ SONG_DESC + " TEXT,"+ "tempid" + " TEXT);";

	/**
	 * Version 25 is the schema version: a device holding a lower stored version gets onUpgrade the
	 * first time it opens the database.
	 */
	public SongDatabaseHelper(Context context) {
		super(context, "seakhmersong.db", null, 25);
		db = this.getWritableDatabase();
	}

	// Quotes a value for a where clause; null stays SQL NULL
	private static String quote(String value) {
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so running this again after a partial drop rebuilds
		// only the missing tables. Any failure is printed and swallowed, so later statements in
		// the list are skipped.
		try {
			db.execSQL(CREATE_DOWNLOAD);
			db.execSQL(CREATE_FAVORITES);
			db.execSQL(CREATE_PLAYLIST);
			db.execSQL(CREATE_PLAYLIST_OFFLINE);
			db.execSQL(CREATE_PLAYLIST_SONG);
			db.execSQL(CREATE_PLAYLIST_SONG_OFFLINE);
			db.execSQL(CREATE_RECENT);
			db.execSQL(CREATE_RECENT_OFF);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 25 gave the two offline song tables the columns their queries use. No row could
		// be written to them before, so only they are rebuilt and every other table is kept.
		if (oldVersion == 24) {
			// The later onCreate call leaves the six kept tables alone because of IF NOT EXISTS,
			// and recreates only these two.
			db.execSQL("DROP TABLE IF EXISTS playlist_song_offline");
			db.execSQL("DROP TABLE IF EXISTS recent_off");
			onCreate(db);
			return;
		}
		// Older versions drop all eight tables before recreating them. Playlists, favorites,
		// downloads and history are lost on such an upgrade.
		db.execSQL("DROP TABLE IF EXISTS download");
		db.execSQL("DROP TABLE IF EXISTS favorites");
		db.execSQL("DROP TABLE IF EXISTS playlist");
		db.execSQL("DROP TABLE IF EXISTS playlist_offline");
		db.execSQL("DROP TABLE IF EXISTS playlist_song");
		db.execSQL("DROP TABLE IF EXISTS playlist_song_offline");
		db.execSQL("DROP TABLE IF EXISTS recent");
		db.execSQL("DROP TABLE IF EXISTS recent_off");
		onCreate(db);
	}

	/**
	 * Always returns four entries. They are image paths taken from rows whose pid matches, or four
	 * "1" placeholders when the playlist has no songs.
	 */
	public ArrayList<String> getPlaylistImages(String pid, Boolean isOnline) {
		String table_name = isOnline ? "playlist_song" : "playlist_song_offline";
		ArrayList<String> images = new ArrayList<String>();
		String path = pid;
		// An empty orderBy adds no ORDER BY clause, so rows come back in whatever order SQLite
		// returns them.
		Cursor cursor = db.query(table_name, new String[] { SONG_SINGER_IMAGE, SONG_ALBUM_IMAGE }, SONG_PLAYLIST_ID + "=" + quote(path), null, null, null, "");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Each pass adds exactly one entry. A singer image is read from the current row; once
			// the cursor is past the last row, the read throws and the catch adds an album image
			// instead.
			for (int i = 0; i < 4; i++) {
				try {
					images.add(cursor.getString(cursor.getColumnIndex(SONG_SINGER_IMAGE)));
					cursor.moveToNext();
				} catch (Exception e) {
					// After rewinding, the next pass reads the first row's singer image again. For
					// two rows A and B this builds sA, sB, aA, sA; for one row it builds sA, aA,
					// sA, aA.
					cursor.moveToFirst();
					images.add(cursor.getString(cursor.getColumnIndex(SONG_ALBUM_IMAGE)));
				}
			}
			// The reversed list for the two-row example is sA, aA, sB, sA.
			Collections.reverse(images);
			cursor.close();
		} else {
			images.add("1");
			images.add("1");
			images.add("1");
			images.add("1");
			if (cursor != null) cursor.close();
		}
		return images;
	}

	/**
	 * Returns the whole refreshed list, sorted by name, so the caller gets the new playlist in
	 * place without a second call.
	 */
	public ArrayList<Playlist> createPlaylist(String name, Boolean isOnline) {
		String table_name = isOnline ? "playlist" : "playlist_offline";
		ContentValues values = new ContentValues();
		values.put(PLAYLIST_NAME, name);
		db.insert(table_name, null, values);
		return getPlaylists(isOnline);
	}

	public void removePlaylist(String id, Boolean isOnline) {
		String table_name = isOnline ? "playlist" : "playlist_offline";
		// Deletes the playlist row itself. SONG_ID has the same text as PLAYLIST_ID.
		db.delete(table_name, SONG_ID + "=" + quote(id), null);
		String table_name1 = isOnline ? "playlist_song" : "playlist_song_offline";
		// Also removes the playlist's songs, which are linked to it only by the text pid column,
		// so that no orphan rows stay behind.
		db.delete(table_name1, SONG_PLAYLIST_ID + "=" + quote(id), null);
	}

	/**
	 * Each playlist costs one extra query, made through getPlaylistImages. Any exception is
	 * printed and the playlists built so far are returned.
	 */
	public ArrayList<Playlist> getPlaylists(Boolean isOnline) {
		String table_name = isOnline ? "playlist" : "playlist_offline";
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		// The cursor is closed automatically when this block ends, even when the loop throws.
		try (Cursor cursor = db.query(table_name, PLAYLIST_COLUMNS, null, null, null, null, PLAYLIST_NAME + " ASC")) {
			if (cursor != null && cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					String id = cursor.getString(cursor.getColumnIndex(PLAYLIST_ID));
					String name = cursor.getString(cursor.getColumnIndex(PLAYLIST_NAME));
					// The integer id is read as a string; in the TEXT pid column it matches rows
					// saved with the same digits, for example '3'.
					playlists.add(new Playlist(id, name, getPlaylistImages(id, isOnline)));
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playlists;
	}

	/**
	 * Returns songs newest first. The limit is a SQL LIMIT string such as "10", and it is applied
	 * only to the online table.
	 */
	public ArrayList<Song> getRecent(Boolean isOnline, String limit) {
		String table_name = isOnline ? "recent" : "recent_off";
		ArrayList<Song> songs = new ArrayList<Song>();
		Cursor cursor;
		if (isOnline) {
			// Ordering by the autoincrement id gives recency, because saveRecent deletes and
			// re-inserts a song that is played again.
			cursor = db.query(table_name, RECENT_TABLE_COLUMNS, null, null, null, null, SONG_ID + " DESC", limit);
		} else {
			// The offline history is returned in full, and the limit argument is ignored.
			cursor = db.query(table_name, RECENT_TABLE_COLUMNS, null, null, null, null, SONG_ID + " DESC");
		}
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String id = cursor.getString(cursor.getColumnIndex(SONG_MAIN_ID));
				String albumid = cursor.getString(cursor.getColumnIndex(SONG_ALBUM_ID));
				String album = cursor.getString(cursor.getColumnIndex(SONG_ALBUM));
				String singer = cursor.getString(cursor.getColumnIndex(SONG_SINGER));
				// Undoes the %27 encoding that saveRecent applies; for example, "Don%27t" becomes
				// "Don't".
				String songtitle = cursor.getString(cursor.getColumnIndex(SONG_TITLE)).replace("%27", "'");
				String singer_image = cursor.getString(cursor.getColumnIndex(SONG_SINGER_IMAGE));
				String album_image = cursor.getString(cursor.getColumnIndex(SONG_ALBUM_IMAGE));
				String desc = cursor.getString(cursor.getColumnIndex(SONG_DESC));
				String poster = cursor.getString(cursor.getColumnIndex(SONG_POSTER));
				String url = cursor.getString(cursor.getColumnIndex(SONG_URL));
				String size = cursor.getString(cursor.getColumnIndex(SONG_SIZE));
				String views = cursor.getString(cursor.getColumnIndex(SONG_VIEWS));
				String downloads = cursor.getString(cursor.getColumnIndex(SONG_DOWNLOADS));
				// The value read from the "duration" column goes to setDuration.
				Song song = new Song().setId(id).setAlbumId(albumid).setTitle(songtitle).setSinger(singer).setAlbum(album).setUrl(url).setSingerImage(singer_image).setAlbumImage(album_image).setSize(size).setDuration(poster).setDescription(desc).setDownloads(downloads).setViews(views);
				songs.add(song);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return songs;
	}

	public void saveRecent(Song song, Boolean isOnline) {
		Log.i(TAG, "Save recent");
		// This full query is used only to count rows for the cap below.
		Cursor showRecent = db.query(isOnline ? "recent" : "recent_off", RECENT_TABLE_COLUMNS, null, null, null, null, null);
		// The cap is checked on the table isOnline picks. It runs before
		// the insert, so the table can reach 21 rows. Each call removes every row sharing the sid
		// of the first row of an unordered query.
		if (showRecent != null && showRecent.getCount() > 20) {
			showRecent.moveToFirst();
			String id = showRecent.getString(showRecent.getColumnIndex(SONG_MAIN_ID));
			db.delete(isOnline ? "recent" : "recent_off", SONG_MAIN_ID + "=" + quote(id), null);

		}
		if (showRecent != null) {
			showRecent.close();
		}

		String table_name = isOnline ? "recent" : "recent_off";
		String path = song.getId();
		String table_name_c = isOnline ? "recent" : "recent_off";
		// Looks for an existing row with the same sid in the chosen table.
		Cursor cursorCheck = db.query(table_name_c, RECENT_TABLE_COLUMNS, SONG_MAIN_ID + "=" + quote(path), null, null, null, null);
		Boolean exist = false;
		if (cursorCheck != null && cursorCheck.getCount() > 0) {
			exist = true;
		}
		if (cursorCheck != null) {
			cursorCheck.close();
		}
		if (exist) {
			// Removing the older copy before the insert keeps one row per song and gives the
			// re-played song the highest id, so getRecent lists it first.
			db.delete(table_name, SONG_MAIN_ID + "=" + quote(song.getId()), null);
		}
		String surl = song.getUrl();
		String desc = song.getDescription();
		String songtitle = song.getTitle();
		// The title must not be null here, since replace is called on it. An apostrophe is stored
		// as %27.
		songtitle = songtitle.replace("'", "%27");
		ContentValues values = new ContentValues();
		values.put(SONG_MAIN_ID, song.getId());
		values.put(SONG_ALBUM_ID, song.getAlbumId());
		values.put(SONG_TITLE, songtitle);
		values.put(SONG_SINGER, song.getSinger());
		values.put(SONG_ALBUM, song.getAlbum());
		values.put(SONG_POSTER, song.getDuration());
		values.put(SONG_URL, surl);
		values.put(SONG_SINGER_IMAGE, song.getSingerImage());
		values.put(SONG_ALBUM_IMAGE, song.getAlbumImage());
		values.put(SONG_SIZE, song.getSize());
		values.put(SONG_DESC, desc);
		values.put(SONG_VIEWS, song.getViews());
		values.put(SONG_DOWNLOADS, song.getDownloads());
		try {
			// An insert failure is printed and swallowed, but the view count below is still
			// started.
			db.insert(table_name, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (song.getId() != null) {
			// A ViewCountTask runs for every call whose song has a non-null id, including replays
			// of a song already in the history.
			new ViewCountTask(song.getId()).execute();
		}
	}

	/**
	 * The song is stored with pid set to the given playlist id.
	 */
	public void savePlaylistSong(Song song, String id, Boolean isOnline) {
		String table_name = isOnline ? "playlist_song" : "playlist_song_offline";
		String path = song.getId();
		String table_name_c = isOnline ? "playlist_song" : "playlist_song_offline";
		// The check matches on sid alone, with no pid filter, so it finds the song in any playlist
		// of that table.
		Cursor cursorCheck = db.query(table_name_c, PLAYLIST_SONG_COLUMNS, SONG_MAIN_ID + "=" + quote(path), null, null, null, null);
		Boolean exist = false;
		if (cursorCheck != null && cursorCheck.getCount() > 0) {
			exist = true;
		}
		if (cursorCheck != null) {
			cursorCheck.close();
		}
		if (exist) {
			// Because this delete is not limited to one playlist, adding a song to playlist B
			// removes it from playlist A. A song is kept in at most one playlist per table.
			db.delete(table_name, SONG_MAIN_ID + "=" + quote(song.getId()), null);
		}
		String desc = song.getDescription();
		String songtitle = song.getTitle();
		// Title, album and singer must all be non-null, because replace is called on each of them.
		songtitle = songtitle.replace("'", "%27");
		String album = song.getAlbum();
		album = album.replace("'", "%27");

		String singer = song.getSinger();
		singer = singer.replace("'", "%27");
		ContentValues values = new ContentValues();
		values.put(SONG_MAIN_ID, song.getId());
		// The caller's playlist id is what getPlaylistSongs and getPlaylistImages later match
		// against.
		values.put(SONG_PLAYLIST_ID, id);
		values.put(SONG_TITLE, songtitle);
		values.put(SONG_ALBUM, album);
		values.put(SONG_SINGER, singer);
		values.put(SONG_SINGER_IMAGE, song.getSingerImage());
		values.put(SONG_ALBUM_IMAGE, song.getAlbumImage());
		values.put(SONG_DESC, desc);
		values.put(SONG_SINGER, song.getSinger());
		values.put(SONG_POSTER, song.getDuration());
		values.put(SONG_URL, song.getUrl());
		values.put(SONG_SIZE, song.getSize());
		values.put(SONG_VIEWS, song.getViews());
		values.put(SONG_DOWNLOADS, song.getDownloads());
		// The insert result is not checked, so a failed insert passes silently.
		db.insert(table_name, null, values);
	}

	/**
	 * Returns the songs whose pid equals the given id, in unspecified row order, with title and
	 * album decoded from %27.
	 */
	public ArrayList<Song> getPlaylistSongs(String id, Boolean isOnline) {
		String table_name = isOnline ? "playlist_song" : "playlist_song_offline";

		ArrayList<Song> songs = new ArrayList<Song>();
		String path = id;
		// quote keeps the pid comparison textual and escapes the value, so any id string can be
		// passed in.
		Cursor cursor = db.query(table_name, PLAYLIST_SONG_COLUMNS, SONG_PLAYLIST_ID + "=" + quote(path), null, null, null, "");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String songid = cursor.getString(cursor.getColumnIndex(SONG_MAIN_ID));
				String albumid = cursor.getString(cursor.getColumnIndex(SONG_ALBUM_ID));
				String play_id = cursor.getString(cursor.getColumnIndex(SONG_PLAYLIST_ID));
				String title = cursor.getString(cursor.getColumnIndex(SONG_TITLE)).replace("%27", "'");
				String album = cursor.getString(cursor.getColumnIndex(SONG_ALBUM)).replace("%27", "'");
				String singer = cursor.getString(cursor.getColumnIndex(SONG_SINGER));
				String desc = cursor.getString(cursor.getColumnIndex(SONG_DESC));
				String poster = cursor.getString(cursor.getColumnIndex(SONG_POSTER));
				String path_ = cursor.getString(cursor.getColumnIndex(SONG_URL));
				String imgPath = cursor.getString(cursor.getColumnIndex(SONG_SINGER_IMAGE));
				String imgPath1 = cursor.getString(cursor.getColumnIndex(SONG_ALBUM_IMAGE));
				String size = cursor.getString(cursor.getColumnIndex(SONG_SIZE));
				String views = cursor.getString(cursor.getColumnIndex(SONG_VIEWS));
				String downloads = cursor.getString(cursor.getColumnIndex(SONG_DOWNLOADS));
				Song song = new Song().setId(songid).setAlbumId(albumid).setPlaylistId(play_id).setTitle(title).setAlbum(album).setSinger(singer).setDuration(poster).setSinger(singer).setUrl(path_).setSingerImage(imgPath).setAlbumImage(imgPath1).setSize(size).setDuration(poster).setDescription(desc).setDownloads(downloads).setViews(views);
				songs.add(song);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return songs;
	}

	/**
	 * Matches on sid across every playlist in the chosen table; because savePlaylistSong keeps a
	 * song in one playlist, this removes it from the playlist that holds it.
	 */
	public void deletePlaylistSong(String id, Boolean isOnline) {
		String table_name = isOnline ? "playlist_song" : "playlist_song_offline";
		db.delete(table_name, SONG_MAIN_ID + "=" + quote(id), null);
	}

	/**
	 * There is no duplicate check, so saving the same song twice leaves two download rows. A
	 * single deleteDownload call removes both.
	 */
	public void saveDownload(Song song) {
		String desc = song.getDescription();
		String songtitle = song.getTitle();
		songtitle = songtitle.replace("'", "%27");
		String surl = song.getUrl();
		ContentValues values = new ContentValues();
		values.put(SONG_MAIN_ID, song.getId());
		values.put(SONG_ALBUM_ID, song.getAlbumId());
		values.put(SONG_TITLE, songtitle);
		values.put(SONG_ALBUM, song.getAlbum());
		values.put(SONG_SINGER, song.getSinger());
		values.put(SONG_POSTER, song.getDuration());
		values.put(SONG_URL, surl);
		values.put(SONG_SINGER_IMAGE, song.getSingerImage());
		values.put(SONG_ALBUM_IMAGE, song.getAlbumImage());
		values.put(SONG_SIZE, song.getSize());
		values.put(SONG_VIEWS, song.getViews());
		values.put(SONG_SIZE, song.getSize());
		values.put(SONG_DOWNLOADS, song.getDownloads());
		// The local file path goes into tempid. getDownloads and isDownloaded read the song's
		// location back from this column.
		values.put("tempid", song.getLocalPath());
		values.put(SONG_DESC, desc);
		Log.i(TAG, "Try to save download");
		try {
			// An insert failure is printed and swallowed, so the caller is not told whether the
			// row was stored.
			db.insert("download", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every download row with this sid. The file on disk is not touched here.
	 */
	public void deleteDownload(String id) {
		db.delete("download", SONG_MAIN_ID + "=" + quote(id), null);
	}

	/**
	 * Returns the songs in unspecified order, each marked as downloaded.
	 */
	public ArrayList<Song> getDownloads() {
		ArrayList<Song> songs = new ArrayList<Song>();
		Cursor cursor = db.query("download", DOWNLOAD_COLUMNS, null, null, null, null, "");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String id = cursor.getString(cursor.getColumnIndex(SONG_MAIN_ID));
				String albumid = cursor.getString(cursor.getColumnIndex(SONG_ALBUM_ID));
				String album = cursor.getString(cursor.getColumnIndex(SONG_ALBUM));
				String singer = cursor.getString(cursor.getColumnIndex(SONG_SINGER));
				String title = cursor.getString(cursor.getColumnIndex(SONG_TITLE)).replace("%27", "'");
				String singer_image = cursor.getString(cursor.getColumnIndex(SONG_SINGER_IMAGE));
				String album_image = cursor.getString(cursor.getColumnIndex(SONG_ALBUM_IMAGE));
				String desc = cursor.getString(cursor.getColumnIndex(SONG_DESC));
				String poster = cursor.getString(cursor.getColumnIndex(SONG_POSTER));
				String size = cursor.getString(cursor.getColumnIndex(SONG_SIZE));
				String views = cursor.getString(cursor.getColumnIndex(SONG_VIEWS));
				String downloads = cursor.getString(cursor.getColumnIndex(SONG_DOWNLOADS));
				String temp = cursor.getString(cursor.getColumnIndex("tempid"));
				// Both the url and the local path are set from tempid, so a song rebuilt here
				// points at the stored file rather than the URL it was saved with.
				Song song = new Song().setId(id).setTitle(title).setAlbumId(albumid).setAlbum(album).setSinger(singer).setUrl(temp).setSingerImage(singer_image).setAlbumImage(album_image).setDuration(poster).setSize(size).setViews(views).setDownloads(downloads).setLocalPath(temp).setDownloaded(true).setDescription(desc);
				songs.add(song);
				cursor.moveToNext();
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		return songs;
	}

	/**
	 * True only when a download row exists and the file at its stored path is present on disk. If
	 * several rows share the sid, only the first one returned is checked.
	 */
	public Boolean isDownloaded(String id) {
		Boolean canPlay = false;
		Cursor c = db.query("download", DOWNLOAD_COLUMNS, SONG_MAIN_ID + "=" + quote(id), null, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			String path_ = c.getString(c.getColumnIndex("tempid"));
			// The row is checked against the file system, so a file deleted outside the app makes
			// this false even though the row stays.
			canPlay = new File(path_).exists();
			c.close();
		} else if (c != null) {
			c.close();
		}
		return canPlay;
	}

	/**
	 * There is no duplicate check here, so callers can use isFavorite first. Title, album and
	 * singer must be non-null, because replace is called on each.
	 */
	public void saveFavorite(Song t) {
		String desc = t.getDescription();
		String songtitle = t.getTitle();
		songtitle = songtitle.replace("'", "%27");
		String album = t.getAlbum();
		album = album.replace("'", "%27");

		String singer = t.getSinger();
		singer = singer.replace("'", "%27");
		String surl = t.getUrl();
		ContentValues values = new ContentValues();
		values.put(SONG_MAIN_ID, t.getId());
		values.put(SONG_ALBUM_ID, t.getAlbumId());
		values.put(SONG_TITLE, songtitle);
		values.put(SONG_ALBUM, album);
		values.put(SONG_SINGER, singer);
		values.put(SONG_POSTER, t.getDuration());
		values.put(SONG_URL, surl);
		values.put(SONG_SINGER_IMAGE, t.getSingerImage());
		values.put(SONG_ALBUM_IMAGE, t.getAlbumImage());
		values.put(SONG_SIZE, t.getSize());
		values.put(SONG_VIEWS, t.getViews());
		values.put(SONG_DOWNLOADS, t.getDownloads());
		values.put(SONG_DESC, desc);
		// The insert result is not checked.
		db.insert("favorites", null, values);
	}

	/**
	 * Removes every favorites row with this sid, including duplicates.
	 */
	public void deleteFavorite(String id) {
		db.delete("favorites", SONG_MAIN_ID + "=" + quote(id), null);
	}

	/**
	 * Only counts the rows that match; the projected columns are never read.
	 */
	public Boolean isFavorite(String id) {
		Cursor cursor = db.query("favorites", RECENT_TABLE_COLUMNS, SONG_MAIN_ID + "=" + quote(id), null, null, null, null);
		Boolean isFavorite = false;
		if (cursor != null && cursor.getCount() > 0) {
			isFavorite = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isFavorite;
	}

	/**
	 * Returns favorites in unspecified order, with title, album and singer decoded from %27. On an
	 * exception, the songs built so far are returned.
	 */
	public ArrayList<Song> getFavorites() {
		ArrayList<Song> songs = new ArrayList<Song>();
		// The cursor is closed automatically when this block ends, even when the loop throws.
		try (Cursor cursor = db.query("favorites", RECENT_TABLE_COLUMNS, null, null, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					String id = cursor.getString(cursor.getColumnIndex(SONG_MAIN_ID));
					String songtitle = cursor.getString(cursor.getColumnIndex(SONG_TITLE)).replace("%27", "'");
					String album = cursor.getString(cursor.getColumnIndex(SONG_ALBUM)).replace("%27", "'");
					String singer = cursor.getString(cursor.getColumnIndex(SONG_SINGER)).replace("%27", "'");
					String albumid = cursor.getString(cursor.getColumnIndex(SONG_ALBUM_ID));
					String surl = cursor.getString(cursor.getColumnIndex(SONG_URL));
					String singer_image = cursor.getString(cursor.getColumnIndex(SONG_SINGER_IMAGE));
					String album_image = cursor.getString(cursor.getColumnIndex(SONG_ALBUM_IMAGE));
					String desc = cursor.getString(cursor.getColumnIndex(SONG_DESC));
					String poster = cursor.getString(cursor.getColumnIndex(SONG_POSTER));
					String size = cursor.getString(cursor.getColumnIndex(SONG_SIZE));
					String views = cursor.getString(cursor.getColumnIndex(SONG_VIEWS));
					String downloads = cursor.getString(cursor.getColumnIndex(SONG_DOWNLOADS));
					Song song = new Song().setId(id).setAlbumId(albumid).setTitle(songtitle).setAlbum(album).setSinger(singer).setUrl(surl).setSingerImage(singer_image).setAlbumImage(album_image).setDuration(poster).setSize(size).setDownloads(downloads).setViews(views).setDescription(desc);
					songs.add(song);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return songs;
	}
}
