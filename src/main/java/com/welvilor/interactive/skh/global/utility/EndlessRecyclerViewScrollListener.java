package com.welvilor.interactive.skh.global.utility;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. The owner loads page 1 itself, so
 * the first onLoadMore asks for page 2. No page is asked for while one is loading: a page counts
 * as loaded once the list has grown, so an empty page ends the paging.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many rows before the end the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    /**
     * The page the owner loads first.
     */
    private static final int STARTING_PAGE_INDEX = 1;

    private int currentPage = STARTING_PAGE_INDEX;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, because page 1 is on its way when the listener is made.
     */
    private boolean loading = true;

    /**
     * layoutManager is the list's; the rows are counted through the scrolled list's own manager,
     * as an owner may keep this listener for a list it makes again.
     */
    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // The list shrank: the owner cleared it and reloaded from page 1, so paging starts again
        // after page 1. While the list is still empty, page 1 counts as loading.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = STARTING_PAGE_INDEX;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }

        // The list grew, so the page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    /**
     * page is the next page to load, from 2 on; totalItemsCount is the row count when asked.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
