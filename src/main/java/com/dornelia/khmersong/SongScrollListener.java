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
    // loading is set before posting, so further scroll callbacks cannot queue a second load.
    // Once endReached is set, nothing more is loaded.
    if (!activity.endReached && !activity.loading) {
      activity.loading = true;
      new Handler().post(() -> {
        activity.pendingRefresh = true;
        activity.loadSongs();
      });
    }
  }
}
