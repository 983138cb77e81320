/*
 * Shows categories as square covers with names, followed by one extra footer row that holds a
 * progress bar. getItemCount adds one to the list size, and isFooterPosition marks the last
 * position. getItemViewType maps the footer to 0 and every other row to 1, and onCreateViewHolder
 * and onBindViewHolder follow that value. The footer's bar is hidden when there are no categories
 * and shown otherwise, so the footer appears only below real items.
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
import app.model.Category;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dornelia.khmersong.R;
import com.dornelia.utils.UiHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private List<Category> categories;
    /**
     * Set in the constructor from UiHelper.getItemWidth(2, 5). It is used as both the width and
     * height of each cover.
     */
    private int coverSize = 0;
    private final Context context;
    private ItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            // Replacing the layout params on each bind gives a recycled row the square cover size
            // again.
            viewHolder.coverView.setLayoutParams(new RelativeLayout.LayoutParams(coverSize, coverSize));
            viewHolder.nameView.setText(categories.get(position).getName());
            viewHolder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestCreator request = Picasso.get().load(categories.get(position).getImage());
            // If the load fails, Picasso puts placeholder_song in the cover.
            request.error(R.drawable.placeholder_song);
            request.into(viewHolder.coverView, null);
            // Requests the bold style of the asset font set in the holder constructor.
            viewHolder.nameView.setTypeface(viewHolder.nameView.getTypeface(), Typeface.BOLD);
            // Reports the position given to this bind. Clicks are ignored when no listener was
            // given.
            viewHolder.container.setOnClickListener(v -> {
                if (listener != null)
                    listener.onItemClick(position);
            });
        } else {
            // A count of 1 means the list is empty and this footer is the only row, so its bar is
            // hidden. With four categories the count is 5, the footer sits at position 4, and the
            // bar is shown.
            if (getItemCount() == 1) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            } else {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public CategoryAdapter(Context context, ItemClickListener listener, List<Category> categories) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
        UiHelper sizeHelper = new UiHelper(context);
        coverSize = sizeHelper.getItemWidth(2, 5);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row. An empty list therefore still has one row.
        return categories.size() + 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer gets type 0 and the progress layout. Every position before it gets type 1.
        return isFooterPosition(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_category_item, viewGroup, false);
            return new CategoryViewHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false);
            return new ProgressViewHolder(view);
        }
    }

    /**
     * The footer index equals the list size, one past the last category. With three categories it
     * is 3.
     */
    public boolean isFooterPosition(int position) {
        return position == categories.size();
    }

    final class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;
        private final TextView nameView;
        private final RoundedImageView coverView;

        CategoryViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.item_container);
            nameView = itemView.findViewById(R.id.tv_name);
            coverView = itemView.findViewById(R.id.iv_cover);

            nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Battambang-Regular.ttf"), Typeface.NORMAL);
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * The bar of this footer row.
         */
        private final ProgressBar progressBar;

        ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
            // The bar starts hidden. onBindViewHolder then shows it or keeps it hidden depending
            // on the count.
            progressBar.setVisibility(View.GONE);
        }
    }


}
