/*
 * Receives the start and end of a song load for SongDetailActivity and writes the results straight
 * into that activity's list, paging, loading and error fields.
 */
package com.dornelia.khmersong;

import android.view.View;

import app.listener.MusicCallback;
import app.model.Song;

import java.util.ArrayList;

class SongLoadCallback implements MusicCallback {

  final SongDetailActivity activity;

  SongLoadCallback(SongDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLoadStarted() {
    // The list and empty view are hidden only while nothing has loaded yet, so later pages keep
    // the visible list on screen.
    if (activity.songs.size() == 0) {
      activity.emptyContainer.setVisibility(View.GONE);
      activity.recyclerView.setVisibility(View.GONE);
    }

    activity.progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onLoadFinished(String status, ArrayList<Song> addedSongs) {
    // A null context skips every update, including the reset of loading.
    if (activity.context != null) {

      // Status "1" marks success, and any other status shows the server error.
      if (status.equals("1")) {
        if (addedSongs.size() == 0) {
          // An empty successful page ends paging. The page number advances only when songs arrive.
          activity.endReached = true;
          activity.errorMessage = activity.getString(R.string.err_no_songs_found);
          activity.showEmptyState();
        } else {
          activity.songs.addAll(activity.markFavorites(addedSongs));
          activity.detailItem.setPage(activity.detailItem.getPage() + 1);
          activity.setUpAdapter();
        }
      } else {
        activity.errorMessage = activity.getString(R.string.err_server);
        activity.showEmptyState();
      }

      activity.progressBar.setVisibility(View.GONE);
      activity.loading = false;
    }
  }

}
