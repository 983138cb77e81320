/*
 * Handles the choice made in a playlist row's popup menu. It removes the chosen playlist from the
 * database and from the adapter's lists, then notifies the adapter. When the list becomes empty,
 * it tells the owner's listener.
 */
package app.adapter;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import app.model.Playlist;

import com.dornelia.khmersong.R;

class PlaylistMenuItemListener implements PopupMenu.OnMenuItemClickListener {
  final PlaylistAdapter owner;
  final int position;

  PlaylistMenuItemListener(PlaylistAdapter owner, int position) {
    this.owner = owner;
    this.position = position;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Only the remove option acts. Any other item still returns true.
    if (item.getItemId() == R.id.popup_option_playlist) {
      // The database row is deleted before the list entry, because the id is read from items at
      // this position.
      owner.helper.removePlaylist(owner.items.get(position).getId(), owner.useUrls);
      Playlist removed = owner.items.remove(position);
      // While a filter is on, items is a copy, so the full list loses the playlist too.
      if (owner.items != owner.allItems) owner.allItems.remove(removed);
            // Only the removed row is animated out, and the rows below it move up by one.
            owner.notifyItemRemoved(position);

      Toast.makeText(owner.context, owner.context.getString(R.string.remove_playlist), Toast.LENGTH_SHORT).show();

      // Fires after the last shown playlist is gone. Under a filter, this can happen while
      // allItems still holds other playlists.
      if (owner.items.size() == 0) {
        owner.listener.onPlaylistsEmpty();
            }

    }
    return true;
  }
}
