/*
 * Reports a song load: once at its start, then with code and songs.
 */
package app.listener;

import app.model.Song;

import java.util.ArrayList;

public interface MusicCallback {
    void onLoadStarted();

    void onLoadFinished(String code, ArrayList<Song> songs);
}
