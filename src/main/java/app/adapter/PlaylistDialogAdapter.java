/*
 * Lists playlist names in a dialog. Each bind attaches a PlaylistDialogClickListener, which passes
 * the tapped row's adapter position to listener.onPlaylistClick. The list is stored as passed in
 * and is never filtered or changed here.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.PlaylistClickListener;
import app.model.Playlist;

import com.dornelia.khmersong.R;

import java.util.ArrayList;

public class PlaylistDialogAdapter extends RecyclerView.Adapter {

    private ArrayList<Playlist> items;
    /**
     * Package-private so that PlaylistDialogClickListener can call it.
     */
    PlaylistClickListener listener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaylistDialogViewHolder viewHolder = (PlaylistDialogViewHolder) holder;
        viewHolder.titleView.setText(items.get(position).getName());
        // The listener reads the holder's position at click time, so it follows row moves that
        // happen after this bind.
        viewHolder.titleView.setOnClickListener(new PlaylistDialogClickListener(this, viewHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_playlist_dialog, viewGroup, false);
        return new PlaylistDialogViewHolder(v);
    }

    public PlaylistDialogAdapter(ArrayList<Playlist> items, PlaylistClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position.
        return i;
    }

    class PlaylistDialogViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        PlaylistDialogViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.textView_playlist_dialog);
        }
    }

}
