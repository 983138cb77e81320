/*
 * Forwards a dialog row tap to the owning adapter's listener. The holder's position is read at
 * click time, and RecyclerView returns NO_POSITION (-1) when the holder has none.
 */
package app.adapter;

import android.view.View;

class PlaylistDialogClickListener implements View.OnClickListener {
  final PlaylistDialogAdapter owner;
  final PlaylistDialogAdapter.PlaylistDialogViewHolder holder;

  PlaylistDialogClickListener(PlaylistDialogAdapter owner, PlaylistDialogAdapter.PlaylistDialogViewHolder viewHolder) {
    this.owner = owner;
    this.holder = viewHolder;
  }

  @Override
  public void onClick(View v) {
    owner.listener.onPlaylistClick(holder.getAdapterPosition());
  }
}
