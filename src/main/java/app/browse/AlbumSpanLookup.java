package app.browse;

import androidx.recyclerview.widget.GridLayoutManager;

class AlbumSpanLookup extends GridLayoutManager.SpanSizeLookup {

    final AlbumsFragment fragment;

    AlbumSpanLookup(AlbumsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getSpanSize(int position) {
        // Positions the adapter marks as full span take layoutManager.getSpanCount() columns; every other
        // position takes one.
        return fragment.adapter.isLoadingItem(position) ? fragment.layoutManager.getSpanCount() : 1;
    }
}
