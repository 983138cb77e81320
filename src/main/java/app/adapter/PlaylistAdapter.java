/*
 * Shows the user's playlists as rows with a title and four cover images, and can narrow them by
 * name. items is the list being shown and allItems is the full set. PlaylistFilter searches
 * allItems and swaps a result into items. Each bind attaches a PlaylistRowClickListener and a
 * PlaylistMoreClickListener. Those classes read this adapter's package-private fields, and the
 * menu listener uses them to remove a playlist from helper, items and allItems.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.PlaylistClickListener;
import app.model.Playlist;

import com.dornelia.khmersong.R;
import com.dornelia.utils.SongDatabaseHelper;
import com.dornelia.utils.UiHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class PlaylistAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Database helper that PlaylistMenuItemListener calls to delete a playlist.
     */
    SongDatabaseHelper helper;
    PlaylistClickListener listener;
    ArrayList<Playlist> items;
    /**
     * Selects how image entries are read. True means each entry is a URL loaded as given. False
     * means each entry is a number that is parsed and turned into a cover by
     * UiHelper.getCoverImage.
     */
    Boolean useUrls;
    private UiHelper sizeHelper;
    /**
     * Row height in pixels, computed once from UiHelper.getItemWidth(2, 5).
     */
    private int itemSize = 0;
    /**
     * The constructor makes this the same list object as items. Removals from items therefore also
     * hit it until a filter result replaces items; after that they are made here as well.
     */
    ArrayList<Playlist> allItems;
    private PlaylistFilter filter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is only one view type, so every holder here is a PlaylistViewHolder.
        PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
        viewHolder.titleView.setText(items.get(position).getName());
        RequestCreator request1;
        RequestCreator request2;
        RequestCreator request3;
        RequestCreator request4;

        // Each playlist must have at least four image entries, or get(3) throws
        // IndexOutOfBoundsException. The entries are read in reverse, so entry 3 goes to cover1
        // and entry 0 goes to cover4.
        if (useUrls) {
            request1 = Picasso.get().load((String) items.get(position).getImages().get(3));
            request1.error(R.drawable.placeholder_song);
            request1.into(viewHolder.cover1, null);
            request2 = Picasso.get().load((String) items.get(position).getImages().get(2));
            request2.error(R.drawable.placeholder_song);
            request2.into(viewHolder.cover2, null);
            request3 = Picasso.get().load((String) items.get(position).getImages().get(1));
            request3.error(R.drawable.placeholder_song);
            request3.into(viewHolder.cover3, null);
            request4 = Picasso.get().load((String) items.get(position).getImages().get(0));
            request4.error(R.drawable.placeholder_song);
            request4.into(viewHolder.cover4, null);
        } else {
            // Integer.parseInt throws NumberFormatException if an entry is not a decimal number,
            // so this branch requires numeric entries.
            request1 =
                Picasso.get().load(sizeHelper.getCoverImage(Integer.parseInt((String) items.get(position).getImages().get(3))));
            request1.error(R.drawable.placeholder_song);
            request1.into(viewHolder.cover1, null);
            request2 =
                Picasso.get().load(sizeHelper.getCoverImage(Integer.parseInt((String) items.get(position).getImages().get(2))));
            request2.error(R.drawable.placeholder_song);
            request2.into(viewHolder.cover2, null);
            request3 =
                Picasso.get().load(sizeHelper.getCoverImage(Integer.parseInt((String) items.get(position).getImages().get(1))));
            request3.error(R.drawable.placeholder_song);
            request3.into(viewHolder.cover3, null);
            request4 =
                Picasso.get().load(sizeHelper.getCoverImage(Integer.parseInt((String) items.get(position).getImages().get(0))));
            request4.error(R.drawable.placeholder_song);
            request4.into(viewHolder.cover4, null);
        }

        // The row fills the width and is itemSize pixels tall.
        viewHolder.row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemSize));

        // New listeners are attached on every bind. They read the position from the holder when
        // clicked, not from this bind.
        viewHolder.row.setOnClickListener(new PlaylistRowClickListener(this, viewHolder));
        viewHolder.moreButton.setOnClickListener(new PlaylistMoreClickListener(this, viewHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_my_playlist, viewGroup, false);
        return new PlaylistViewHolder(v);
    }

    /**
     * items and allItems start as the same list object that the caller passed in.
     */
    public PlaylistAdapter(Context context, ArrayList<Playlist> items, PlaylistClickListener listener, Boolean useUrls) {
        this.items = items;
        allItems = items;
        this.context = context;
        this.useUrls = useUrls;
        this.listener = listener;
        helper = new SongDatabaseHelper(context);
        sizeHelper = new UiHelper(context);
        itemSize = sizeHelper.getItemWidth(2, 5);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The position refers to the current, possibly filtered, items.
     */
    public Playlist getItem(int pos) {
        return items.get(pos);
    }

    /**
     * The filter is created on the first call and reused after that.
     */
    public Filter getFilter() {
        if (filter == null)
            filter = new PlaylistFilter();
        return filter;
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout row;
        TextView titleView;
        ImageView moreButton;
        ImageView cover1, cover2, cover3, cover4;

        PlaylistViewHolder(View v) {
            super(v);
            row = v.findViewById(R.id.rl_myplaylist);
            titleView = v.findViewById(R.id.tv_myplaylist);
            moreButton = v.findViewById(R.id.iv_more_myplaylist);
            cover1 = v.findViewById(R.id.iv_myplaylist1);
            cover2 = v.findViewById(R.id.iv_myplaylist2);
            cover3 = v.findViewById(R.id.iv_myplaylist3);
            cover4 = v.findViewById(R.id.iv_myplaylist4);
        }
    }

    private class PlaylistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and the names are lowercased, so matching ignores case.
            CharSequence filterString = constraint.toString().toLowerCase();
            final FilterResults results = new FilterResults();
            if (filterString.toString().length() > 0) {
                final ArrayList<Playlist> foundItems = new ArrayList<>();
                // The search always runs over allItems, so a new query never depends on an earlier
                // result. With the names "Rock Mix" and "Chill" and the query "MIX", only "Rock
                // Mix" is kept.
                for (int i = 0, l = allItems.size(); i < l; i++) {
                    if (allItems.get(i).getName().toLowerCase().contains(filterString))
                        foundItems.add(allItems.get(i));
                }
                results.count = foundItems.size();
                results.values = foundItems;
            } else {
                synchronized (this) {
                    // An empty query returns allItems itself, not a copy, so items becomes the
                    // full list object again.
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. A filtered result is a new list, so later removals must also
            // be made in allItems.
            items = (ArrayList<Playlist>) results.values;
            // The whole list is redrawn, because the result can differ from the previous one at
            // any position.
            notifyDataSetChanged();

        }
    }
}
