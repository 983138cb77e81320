/*
 * Holds a Context, and optionally a ClickHandler, and offers helpers the screens call directly.
 * The song actions go through SongDatabaseHelper: addToPlaylist shows the stored playlists and
 * saves the song into the one tapped; download fetches the song and its covers on a worker thread,
 * then records them on the main thread; share hands the song to the system chooser. addToPlaylist
 * shows an AlertDialog, so its Context must be an Activity.
 */
package com.dornelia.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PlaylistDialogAdapter;
import app.listener.PlaylistClickListener;
import app.model.Playlist;
import app.model.Song;
import app.network.DownloadCountTask;
import app.network.NetworkHelper;

import com.dornelia.khmersong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Small UI helpers shared by the screens: click forwarding, sizes, number formats, window colours,
 * and the song row actions (add to playlist, download, share).
 */
public class UiHelper {

    /** Receives the clicks passed to handleClick. */
    public interface ClickHandler {
        void onClick(int position, String source);
    }

    private final Context context;
    /**
     * Null when built with the one-argument constructor.
     */
    private ClickHandler clickHandler;

    public UiHelper(Context context) {
        this.context = context;
    }

    public UiHelper(Context context, ClickHandler clickHandler) {
        this.context = context;
        this.clickHandler = clickHandler;
    }

    /**
     * Forwards to the handler given at construction, so it works only on helpers built with one.
     */
    public void handleClick(int position, String source) {
        clickHandler.onClick(position, source);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Width of one cell when the screen is split into columns with spacing around every cell.
    public int getItemWidth(int columns, int spacingDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, metrics);
        // With a 1080 px width, 3 columns and 8 dp at density 3 (24 px): (1080 - 4 * 24) / 3 = 328
        // px; the cast drops any fraction.
        return (int) ((metrics.widthPixels - (columns + 1) * spacing) / columns);
    }

    // 950 -> "950", 1234 -> "1.2K", 3400000 -> "3.4M"
    public String formatCount(double count) {
        // Locale.US forces a dot as the decimal separator in any device language. #.# keeps at
        // most one decimal and drops a trailing .0, so 2000 gives 2K.
        DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        if (count < 1000) {
            // Below 1000 the fraction is cut off, so 950.7 gives 950.
            return format.format(Math.floor(count));
        } else if (count < 1000000) {
            return format.format(count / 1000) + "K";
        } else if (count < 1000000000) {
            return format.format(count / 1000000) + "M";
        }
        return format.format(count / 1000000000) + "B";
    }

    // 512 -> "512 B", 3355443 -> "3.2 MB"
    public String formatSize(double bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is GB, so 1536 gives 1.5 KB,
        // and 5 TB stays in GB as 5120.0 GB.
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        // Bytes print with no decimals, larger units with one.
        return unit == 0 ? String.format(Locale.US, "%.0f %s", bytes, units[unit])
                : String.format(Locale.US, "%.1f %s", bytes, units[unit]);
    }

    public Drawable createBackground(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(color);
        // A rounded rectangle whose 4 dp corners are converted to pixels for this screen.
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics()));
        return background;
    }

    // Lets the window paint the system bars, then colours the status bar.
    public void applyWindowStyle(Window window) {
        // setStatusBarColor takes effect only when translucent status is cleared and the window
        // draws the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        applyStatusBar(window);
    }

    public void applyStatusBar(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public void applyNavigationBar(Window window) {
        window.setNavigationBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    // Form screens: the window shrinks above the keyboard.
    public void applySoftInputResize(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // Form screens: the keyboard stays hidden until a field is tapped.
    public void applySoftInputHidden(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * URL-encoded form with the four fields under fixed keys, in this order.
     */
    public RequestBody buildSuggestionParams(String name, String title, String artist, String description) {
        return new FormBody.Builder()
                .add("name", name)
                .add("title", title)
                .add("artist", artist)
                .add("description", description)
                .build();
    }

    // Placeholder cover for the playlist image slots that hold a number instead of a URL.
    public int getCoverImage(int number) {
        // Even numbers give the artist placeholder and odd ones the song placeholder, so 3 gives
        // placeholder_song; -3 leaves a remainder of -1 and also gets the song one.
        return number % 2 == 0 ? R.drawable.placeholder_artist : R.drawable.placeholder_song;
    }

    public void addToPlaylist(Song song, Boolean isOnline) {
        SongDatabaseHelper dbHelper = new SongDatabaseHelper(context);
        // Only playlists matching isOnline are offered, and the song is saved with the same flag.
        ArrayList<Playlist> playlists = dbHelper.getPlaylists(isOnline);
        if (playlists.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.err_no_playlist_found), Toast.LENGTH_SHORT).show();
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_playlist, null);
        RecyclerView recyclerView = view.findViewById(R.id.rv_dialog_add_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Created before the adapter so the click listener can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(R.string.add_to_playlist)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create();
        recyclerView.setAdapter(new PlaylistDialogAdapter(playlists, new PlaylistClickListener() {
            @Override
            public void onPlaylistClick(int position) {
                // position indexes the same playlists list the adapter was given.
                dbHelper.savePlaylistSong(song, playlists.get(position).getId(), isOnline);
                dialog.dismiss();
                Toast.makeText(context, context.getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPlaylistsEmpty() {
            }
        }));
        dialog.show();
    }

    // Saves the song's file and its covers in the app's music folder, then records the download
    // with the covers' local paths, which the downloads list reads.
    public void download(Song song) {
        // When permission is missing it is requested and nothing is downloaded; the user must
        // start again after granting.
        if (!NetworkHelper.checkStoragePermission(context)) {
            return;
        }
        Toast.makeText(context, context.getString(R.string.base_download_started), Toast.LENGTH_SHORT).show();
        // In the app's own music folder and named by song id, so downloading the same song again
        // overwrites the file.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), song.getId() + ".mp3");
        // Bound to the main looper, so the toasts and the database record after the download run
        // on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Network and file work stay on this worker thread, and the covers are fetched only
            // after the song file is saved.
            final boolean done = save(song.getUrl(), file);
            final String singerCover = done ? saveCover(song.getSingerImage(), new File(file.getParent(), song.getId() + "_singer.jpg")) : null;
            final String albumCover = done ? saveCover(song.getAlbumImage(), new File(file.getParent(), song.getId() + "_album.jpg")) : null;
            mainHandler.post(() -> {
                if (!done) {
                    // A failed fetch can leave a partial file behind, so the file is deleted.
                    file.delete();
                    Toast.makeText(context, context.getString(R.string.base_download_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The online cover URLs are kept so the song object can be restored after saving.
                String singerImage = song.getSingerImage(), albumImage = song.getAlbumImage();
                song.setLocalPath(file.getAbsolutePath()).setDownloaded(true);
                // The record gets the local cover paths, or the original URLs for covers that
                // could not be saved (see saveCover).
                new SongDatabaseHelper(context).saveDownload(song.setSingerImage(singerCover).setAlbumImage(albumCover));
                // Restores the online covers on this object; localPath and downloaded stay set.
                song.setSingerImage(singerImage).setAlbumImage(albumImage);
                // Started only after a successful save, with the song's id.
                new DownloadCountTask(song.getId()).execute();
                Toast.makeText(context, context.getString(R.string.base_download_completed), Toast.LENGTH_SHORT).show();
            });
        }).start();
    }

    // Saves what url answers into file; false when it can't be fetched.
    private static boolean save(String url, File file) {
        // Uses a new client on each call, not NetworkHelper's shared one, and reads the whole body
        // into memory before writing.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx answer creates no file and gives false.
            if (response.isSuccessful()) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.body().bytes());
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Saves the cover at url into file and gives its path; a cover that can't be fetched keeps url.
    private static String saveCover(String url, File file) {
        // A null or empty url is returned unchanged without any request.
        return url != null && !url.isEmpty() && save(url, file) ? file.getAbsolutePath() : url;
    }

    public void share(Song song, Boolean isOnline) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, song.getTitle());
        // Online songs share the title and URL on two lines; others share only the title.
        intent.putExtra(Intent.EXTRA_TEXT, isOnline ? song.getTitle() + "\n" + song.getUrl() : song.getTitle());
        // createChooser shows the app picker every time, titled with the share string.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }
}
