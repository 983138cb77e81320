/*
 * Runs playback as a start-only service. onStartCommand maps ACTION_PLAY, ACTION_TOGGLE and
 * ACTION_STOP to play, toggle and stop. play resets the one static MediaPlayer and prepares it
 * asynchronously; onPrepared starts it, and onCompletion marks it unprepared so the next toggle
 * starts over. The static player, the prepared flag and AppState.isPlaying are the state every
 * path updates before posting.
 */
package com.dornelia.khmersong.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import app.model.Album;
import app.model.Song;

import com.dornelia.utils.AppState;
import com.dornelia.utils.EventBusHolder;
import com.dornelia.utils.MediaButtonIntentReceiver;
import com.dornelia.utils.SongDatabaseHelper;

import java.io.IOException;

/**
 * Plays AppState.songList at AppState.currentPosition. Every change of song or play state posts a
 * sticky Album event, so the lists and the player panel refresh.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {

    private static final String TAG = PlayerService.class.getSimpleName();
    public static final String ACTION_PLAY = "action.ACTION_PLAY";
    public static final String ACTION_TOGGLE = "action.ACTION_TOGGLE";
    public static final String ACTION_STOP = "action.ACTION_STOP";

    /**
     * Static so isPlaying can be asked without binding; null before the first play and after stop
     * or onDestroy.
     */
    public static MediaPlayer player;
    private static PlayerService instance;
    /**
     * True only from onPrepared until the next reset, completion or stop. While it is false,
     * toggle sends control back to play.
     */
    private boolean prepared = false;
    private ComponentName mediaButtonReceiver;

    public static PlayerService getInstance() {
        return instance;
    }

    // True while the player is actually playing (not while preparing or paused).
    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Media buttons reach MediaButtonIntentReceiver, which sends ACTION_TOGGLE back here.
        mediaButtonReceiver = new ComponentName(this, MediaButtonIntentReceiver.class);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(mediaButtonReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An action other than the three constants does nothing, apart from the return value.
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_TOGGLE.equals(action)) {
            toggle();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        }
        // The system does not recreate the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    // A downloaded song's URL is its local file (SongDatabaseHelper.getDownloads).
    private void play() {
        // Needs AppState.currentPosition inside songList; there is no range check here.
        Song song = AppState.songList.get(AppState.currentPosition);
        if (player == null) {
            // Created once with both listeners and then reused for every song.
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        }
        // reset returns the player to idle, which setDataSource requires, and drops the previous
        // song.
        player.reset();
        prepared = false;
        AppState.isPlaying = false;
        try {
            player.setDataSource(song.getUrl());
            player.prepareAsync();
        } catch (IOException e) {
            // On failure the player stays idle and prepared stays false, so onPrepared never
            // comes, yet the recent entry and the event below still happen.
            Log.e(TAG, "Cannot play " + song.getUrl(), e);
        }
        // Recorded as recent as soon as playback is asked for, before preparation ends.
        new SongDatabaseHelper(this).saveRecent(song, true);
        // Posted now so the panel shows the new song, with a play label, while it prepares.
        postChange();
    }

    // Before the song is prepared (or after it ended or failed) a toggle plays it again.
    private void toggle() {
        // A toggle while preparing calls play again, which resets and restarts preparation of the
        // same song; after completion it plays the song from the start.
        if (player == null || !prepared) {
            play();
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            AppState.isPlaying = false;
        } else {
            player.start();
            AppState.isPlaying = true;
        }
        postChange();
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        AppState.isPlaying = false;
        postChange();
        // stopSelf leads to onDestroy, where the player is already null and only the media button
        // receiver is unregistered.
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        AppState.isPlaying = true;
        postChange();
    }

    // Called at the end of the song, and after a playback error.
    @Override
    public void onCompletion(MediaPlayer mp) {
        prepared = false;
        AppState.isPlaying = false;
        postChange();
    }

    private void postChange() {
        // A new empty Album each time. postSticky keeps only the latest event of each type, so a
        // screen that registers later gets exactly one.
        EventBusHolder.getEventBus().postSticky(new Album());
    }

    @Override
    public void onDestroy() {
        // Released here too, since the service can be destroyed without ACTION_STOP.
        if (player != null) {
            player.release();
            player = null;
        }
        AppState.isPlaying = false;
        ((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: returning null refuses binding.
        return null;
    }
}
