/*
 * Opens the playlist popup menu next to a row's more button. It gives the menu a
 * PlaylistMenuItemListener tied to this row's position.
 */
package app.adapter;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.dornelia.khmersong.R;

class PlaylistMoreClickListener implements View.OnClickListener {
  final PlaylistAdapter owner;
  final PlaylistAdapter.PlaylistViewHolder holder;

  PlaylistMoreClickListener(PlaylistAdapter owner, PlaylistAdapter.PlaylistViewHolder viewHolder) {
    this.owner = owner;
    this.holder = viewHolder;
  }

  @Override
  public void onClick(View v) {
    // The popup is anchored to the more button of this particular row.
    PopupMenu popupMenu = new PopupMenu(owner.context, holder.moreButton);
    popupMenu.getMenuInflater().inflate(R.menu.popup_playlist, popupMenu.getMenu());
    // holder.getAdapterPosition() is read when the menu opens, not when an item is picked.
    popupMenu.setOnMenuItemClickListener(new PlaylistMenuItemListener(owner, holder.getAdapterPosition()));
    // Picking an item then calls PlaylistMenuItemListener.onMenuItemClick.
    popupMenu.show();
  }
}
