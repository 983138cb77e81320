/*
 * Reports an artist load: once at its start, then with code and artists.
 */
package app.listener;

import app.model.Artist;

import java.util.ArrayList;

public interface ArtistLoadListener {
    void onLoadStarted();

    void onLoadFinished(String code, ArrayList<Artist> artists);
}
