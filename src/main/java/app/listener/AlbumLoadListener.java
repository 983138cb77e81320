/*
 * Reports an album load: once at its start, then with code and albums.
 */
package app.listener;

import app.model.Album;

import java.util.List;

public interface AlbumLoadListener {
    void onLoadStarted();

    void onLoadFinished(String code, List<Album> albums);
}
