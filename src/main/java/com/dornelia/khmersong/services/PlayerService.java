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

import java.io.File;
import java.io.IOException;

/**
 * Plays AppState.songList at AppState.currentPosition. Every change of song or play state posts a
 * sticky Album event, so the lists and the player panel refresh.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = PlayerService.class.getSimpleName();
    public static final String ACTION_PLAY = "action.ACTION_PLAY";
    public static final String ACTION_TOGGLE = "action.ACTION_TOGGLE";
    public static final String ACTION_STOP = "action.ACTION_STOP";

    public static MediaPlayer player;
    private static PlayerService instance;
    private boolean prepared = false;
    private ComponentName mediaButtonReceiver;

    public static PlayerService getInstance() {
        return instance;
    }

    // True while the player is actually playing (not while preparing or paused).
    public static boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Media buttons reach MediaButtonIntentReceiver, which sends ACTION_TOGGLE back here.
        mediaButtonReceiver = new ComponentName(this, MediaButtonIntentReceiver.class);
        try {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(mediaButtonReceiver);
        } catch (RuntimeException e) {
            Log.w(TAG, "Media button receiver not registered", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_TOGGLE.equals(action)) {
            toggle();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        }
        return START_NOT_STICKY;
    }

    private void play() {
        if (AppState.songList.isEmpty()) {
            return;
        }
        if (AppState.currentPosition < 0 || AppState.currentPosition >= AppState.songList.size()) {
            AppState.currentPosition = 0;
        }
        Song song = AppState.songList.get(AppState.currentPosition);
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
        player.reset();
        prepared = false;
        AppState.isPlaying = false;
        // A downloaded song plays from its file, any other from its URL.
        String local = song.getLocalPath();
        String source = local != null && new File(local).exists() ? local : song.getUrl();
        try {
            player.setDataSource(source);
            player.prepareAsync();
            new SongDatabaseHelper(this).saveRecent(song, true);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot play " + source, e);
        }
        postChange();
    }

    private void toggle() {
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
            if (prepared) {
                player.stop();
            }
            player.release();
            player = null;
        }
        prepared = false;
        AppState.isPlaying = false;
        postChange();
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        AppState.isPlaying = true;
        postChange();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AppState.isPlaying = false;
        if (AppState.isRepeatEnabled && !AppState.songList.isEmpty()) {
            AppState.currentPosition = (AppState.currentPosition + 1) % AppState.songList.size();
            play();
        } else {
            postChange();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Player error " + what + "/" + extra);
        prepared = false;
        AppState.isPlaying = false;
        postChange();
        // Handled here, so onCompletion does not skip to the next song.
        return true;
    }

    private void postChange() {
        EventBusHolder.getEventBus().postSticky(new Album());
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        AppState.isPlaying = false;
        try {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        } catch (RuntimeException e) {
            Log.w(TAG, "Media button receiver not unregistered", e);
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
