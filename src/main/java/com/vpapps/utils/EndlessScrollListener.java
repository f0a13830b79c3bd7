package com.vpapps.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end: once each time the item count
 * has grown since the last request, and again after the list is scrolled back up (a request that
 * brought nothing, offline or failed, is then asked again). A list that shrinks (cleared for a new
 * query, or a loading row removed) is counted again from its new size, and a new adapter from zero.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /** Rows (for a grid: rows of cells) left below the last visible one when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 5;

    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter<?> adapter;
    private int threshold;
    private int previousTotal = 0;
    private int page = 1;
    private boolean scrolledBack;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        threshold = VISIBLE_THRESHOLD;
        if (layoutManager instanceof GridLayoutManager) {
            threshold = VISIBLE_THRESHOLD * ((GridLayoutManager) layoutManager).getSpanCount();
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // A new adapter (a new query's first page) is a new list: count it from the start.
        if (view.getAdapter() != adapter) {
            adapter = view.getAdapter();
            previousTotal = 0;
        }
        int total = layoutManager.getItemCount();
        if (total < previousTotal) {
            previousTotal = total;
            if (total == 0) {
                page = 1;
            }
        }
        if (dy < 0) {
            scrolledBack = true;
        }
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if ((total > previousTotal || scrolledBack) && lastVisible != RecyclerView.NO_POSITION
                && lastVisible + threshold >= total) {
            previousTotal = total;
            scrolledBack = false;
            page++;
            onLoadMore(page, total);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
