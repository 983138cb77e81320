/*
 * Shows albums in a RecyclerView in which a null list entry stands for a loading row.
 * getItemViewType returns 1 for an album and 0 for null. onCreateViewHolder inflates the album
 * layout or the progress-bar layout to match, and onBindViewHolder fills only the album rows. The
 * list is kept by reference rather than copied, so changes the caller makes to it appear once the
 * adapter is notified.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.model.Album;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dornelia.khmersong.R;
import com.dornelia.utils.UiHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * Side in pixels of each square cover. It is computed once in the constructor from
     * UiHelper.getItemWidth(2, 5).
     */
    private int coverSize;
    private final Context context;
    private final ItemClickListener listener;
    private final List<Album> albums;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
            // The layout params are replaced on every bind, so a recycled row always ends up with
            // the square cover size.
            viewHolder.coverView.setLayoutParams(new RelativeLayout.LayoutParams(coverSize, coverSize));
            viewHolder.nameView.setText(albums.get(position).getName());
            viewHolder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestCreator request = Picasso.get().load(albums.get(position).getImage());
            // If the image load fails, Picasso shows placeholder_song in the cover view.
            request.error(R.drawable.placeholder_song);
            request.into(viewHolder.coverView, null);
            // Keeps the asset font set in the holder constructor and asks for its bold style, so
            // the name is bold after every bind.
            viewHolder.nameView.setTypeface(viewHolder.nameView.getTypeface(), Typeface.BOLD);
            // The click reports the position given to this bind. When the listener is null, a
            // click does nothing.
            viewHolder.container.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    public AlbumAdapter(Context context, ItemClickListener listener, List<Album> albums) {
        this.context = context;
        this.listener = listener;
        this.albums = albums;
        UiHelper sizeHelper = new UiHelper(context);
        coverSize = sizeHelper.getItemWidth(2, 5);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, so an album that moves to another row gets a different id.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same null test as isLoadingItem. A null entry gives type 0 and therefore the
        // progress row.
        return (albums.get(position) != null) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_album_item, viewGroup, false);
            return new AlbumViewHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false);
            return new ProgressViewHolder(view);
        }
    }

    /**
     * Returns true where the list holds null, which is a row built from the progress layout. An
     * index outside the list throws IndexOutOfBoundsException.
     */
    public boolean isLoadingItem(int position) {
        return albums.get(position) == null;
    }

    final class AlbumViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView nameView;
        private RoundedImageView coverView;

        AlbumViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.item_container);
            nameView = itemView.findViewById(R.id.tv_name);
            coverView = itemView.findViewById(R.id.iv_cover);

            nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Battambang-Regular.ttf"), Typeface.NORMAL);
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {

        ProgressViewHolder(View view) {
            super(view);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
        }
    }


}
