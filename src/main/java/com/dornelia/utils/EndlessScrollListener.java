/*
 * onScrolled compares the adapter's item count with the count it saw last time, keeps a page
 * counter from that, and calls onLoadMore whenever the last visible row is within five of the end.
 */
package com.dornelia.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more when the list is scrolled near its end. The screens keep their own loading and
 * end-of-data flags, so this asks on every such scroll: a page that failed is asked for again.
 * The page passed on is only a hint (the screens keep their own page numbers): it grows with the
 * list and starts over when the list shrinks (a reload).
 * GridLayoutManager is a LinearLayoutManager, so grids work too.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;
    private static final int FIRST_PAGE = 1;

    private final LinearLayoutManager layoutManager;
    private int currentPage = FIRST_PAGE;
    private int previousTotalItemCount = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // The list was cleared or reloaded: count from the first page again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = FIRST_PAGE;
        } else if (totalItemCount > previousTotalItemCount) {
            // The first scroll of a 20-item list moves the page from 1 to 2, so the first hint is
            // 2.
            currentPage++;
        }
        previousTotalItemCount = totalItemCount;
        // With 20 items and row 15 last visible, 15 + 5 >= 20 fires onLoadMore; with row 14 it
        // does not. An empty list never fires.
        if (totalItemCount > 0 && lastVisibleItemPosition + VISIBLE_THRESHOLD >= totalItemCount) {
            onLoadMore(currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
