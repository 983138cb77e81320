package app.adapter;

import android.view.View;

/**
 * Passes holder.getAdapterPosition() to the adapter's listener. There is no null check, so that listener must be
 * set.
 */
class PlaylistRowClickListener implements View.OnClickListener {
  final PlaylistAdapter owner;
  final PlaylistAdapter.PlaylistViewHolder holder;

  PlaylistRowClickListener(PlaylistAdapter owner, PlaylistAdapter.PlaylistViewHolder viewHolder) {
    this.owner = owner;
    this.holder = viewHolder;
  }

  @Override
  public void onClick(View v) {
    owner.listener.onPlaylistClick(holder.getAdapterPosition());
  }
}
