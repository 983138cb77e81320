/*
 * Receives a tapped playlist's position, and a call when there are no playlists.
 */
package app.listener;

public interface PlaylistClickListener {
    void onPlaylistClick(int position);

    void onPlaylistsEmpty();
}
