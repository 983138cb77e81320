package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.model.Artist;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dornelia.khmersong.R;
import com.dornelia.utils.UiHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * Shows artists as round covers with names, and a null list entry stands for a loading row.
 * getItemViewType returns 1 for an artist and 0 for null, and onCreateViewHolder uses that value
 * to choose the artist or progress layout. onBindViewHolder sizes, rounds and fills only the
 * artist rows. The holder looks up its views and sets the asset font once, and each bind then
 * resets the size, radius, text, image and click handler.
 */
public class ArtistAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List<Artist> artists;
    private final ItemClickListener listener;
    /**
     * Side in pixels of every artist cell. It is computed once in the constructor by
     * UiHelper.getItemWidth(3, 20) and drives both the size and the rounding in onBindViewHolder.
     */
    private int itemSize;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ArtistViewHolder) {
            ArtistViewHolder viewHolder = (ArtistViewHolder) holder;
            // The badge is hidden on every bind, so no artist row shows it, including a recycled
            // row.
            viewHolder.badge.setVisibility(View.GONE);
            Artist artist = artists.get(position);
            // The container, cover and card all get the same square of itemSize by itemSize
            // pixels.
            viewHolder.containerView.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
            viewHolder.coverView.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
            viewHolder.card.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
            // A radius of half the side turns the square into a circle. With itemSize 300 the
            // radius is 150. With an odd value such as 301, integer division gives 150.
            viewHolder.card.setRadius(itemSize / 2);
            // The cover's own corners get the same half-side radius, so the image is clipped to
            // the same circle as the card.
            viewHolder.coverView.setCornerRadius(itemSize / 2);

            viewHolder.titleView.setText(artist.getName());
            viewHolder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestCreator request = Picasso.get().load(artist.getImage());
            // If the load fails, Picasso shows placeholder_artist, not the song placeholder used
            // for the other lists.
            request.error(R.drawable.placeholder_artist);
            request.into(viewHolder.coverView, null);

            // Clicks go to clickArea, not to the whole item. The handler passes the position given
            // to this bind and does nothing when the listener is null.
            viewHolder.clickArea.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    public ArtistAdapter(Context context, ItemClickListener listener, List<Artist> artists) {
        this.context = context;
        UiHelper sizeHelper = new UiHelper(context);
        itemSize = sizeHelper.getItemWidth(3, 20);
        this.artists = artists;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the row position.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives type 0, which makes onCreateViewHolder inflate the progress layout.
        return (artists.get(position) != null) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_artist_item, viewGroup, false);
            return new ArtistViewHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false);
            return new ProgressViewHolder(view);
        }
    }

    /**
     * Uses the same null test as getItemViewType. A position outside the list throws
     * IndexOutOfBoundsException.
     */
    public boolean isLoadingItem(int position) {
        return artists.get(position) == null;
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {

        ProgressViewHolder(View v) {
            super(v);
            ProgressBar progressBar = v.findViewById(R.id.progressBar);
        }
    }

    private final class ArtistViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final RoundedImageView coverView;
        private final ImageView badge;
        private final CardView card;
        private final LinearLayout clickArea;
        private final View containerView;

        ArtistViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_cat);
            coverView = itemView.findViewById(R.id.iv_cat);
            badge = itemView.findViewById(R.id.iv);
            card = itemView.findViewById(R.id.cv_cat);
            clickArea = itemView.findViewById(R.id.item_container);
            containerView = itemView.findViewById(R.id.view_cat);

            // Sets the asset font once per holder. The constructor reads context, which is why
            // this holder is an inner class and not static.
            titleView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Battambang-Regular.ttf"), Typeface.NORMAL);
        }
    }
}
