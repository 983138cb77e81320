/*
 * Shows productions as square covers with names, followed by one footer row with a progress bar.
 * getItemCount returns the list size plus one, and isFooterPosition marks the last index.
 * getItemViewType gives the footer 0 and every other row 1, and creation and binding follow that
 * value. The footer's bar is shown only when at least one production is listed.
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
import app.model.Production;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dornelia.khmersong.R;
import com.dornelia.utils.UiHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ProductionAdapter extends RecyclerView.Adapter {

    private List<Production> productions;
    private final Context context;
    private final ItemClickListener listener;
    /**
     * Set in the constructor from UiHelper.getItemWidth(2, 5). It serves as both the width and
     * height of the cover.
     */
    private int coverSize = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductionViewHolder) {
            ProductionViewHolder viewHolder = (ProductionViewHolder) holder;
            // New params on each bind restore the square size on recycled rows.
            viewHolder.coverView.setLayoutParams(new RelativeLayout.LayoutParams(coverSize, coverSize));
            viewHolder.nameView.setText(productions.get(position).getName());
            viewHolder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestCreator request = Picasso.get().load(productions.get(position).getImage());
            // Picasso falls back to placeholder_song when the image cannot be loaded.
            request.error(R.drawable.placeholder_song);
            request.into(viewHolder.coverView, null);
            // Asks for the bold style of the asset font that the holder set.
            viewHolder.nameView.setTypeface(viewHolder.nameView.getTypeface(), Typeface.BOLD);
            // Passes the position given to this bind. A null listener makes clicks do nothing.
            viewHolder.container.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
        } else {
            // A count of 1 means only the footer exists, so its bar stays hidden. With two
            // productions the count is 3, the footer is at position 2, and the bar is visible.
            if (getItemCount() == 1) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            } else {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public ProductionAdapter(Context context, ItemClickListener listener, List<Production> productions) {
        this.context = context;
        this.productions = productions;
        this.listener = listener;
        UiHelper sizeHelper = new UiHelper(context);
        coverSize = sizeHelper.getItemWidth(2, 5);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer. An empty list still yields one row.
        return productions.size() + 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer maps to type 0 and the progress layout. Every other position maps to type 1.
        return isFooterPosition(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_production_item, viewGroup, false);
            return new ProductionViewHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false);
            return new ProgressViewHolder(view);
        }
    }

    public boolean isFooterPosition(int position) {
        // The footer sits at the list size, one past the last production.
        return position == productions.size();
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * The bar of this footer row.
         */
        private final ProgressBar progressBar;

        ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
            // The bar is hidden until onBindViewHolder decides whether to show it.
            progressBar.setVisibility(View.GONE);
        }
    }

    private final class ProductionViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView nameView;
        private RoundedImageView coverView;

        ProductionViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.item_container);
            nameView = itemView.findViewById(R.id.tv_name);
            // This layout's cover id is iv_albums, unlike the iv_cover used by the album and
            // category items.
            coverView = itemView.findViewById(R.id.iv_albums);

            nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Battambang-Regular.ttf"), Typeface.NORMAL);
        }
    }
}
