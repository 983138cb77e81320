package com.dornelia.khmersong;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dornelia.utils.EndlessScrollListener;

class SongScrollListener extends EndlessScrollListener {

  final SongDetailActivity activity;

  SongScrollListener(SongDetailActivity activity, LinearLayoutManager mLayout) {
    super(mLayout);
    this.activity = activity;
  }

  @Override
  public void onLoadMore(int page, int totalItemsCount) {
    // isRefreshing is set before posting, so further scroll callbacks cannot queue a second load.
    // Once isLoaded is set, nothing more is loaded.
    if (!activity.isLoaded && !activity.isRefreshing) {
      activity.isRefreshing = true;
      new Handler().post(() -> {
        activity.isOffline = true;
        activity.loadSongs();
      });
    }
  }
}
