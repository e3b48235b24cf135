/*
 * Triggers paging for a RecyclerView laid out by a LinearLayoutManager. Each downward scroll
 * samples the counts, and loading works as a latch with previousTotal: it opens once the list
 * grows, and it closes again when a load is requested. Subclasses fetch the page number passed to
 * onLoadMore.
 */
package com.bm.thetrickcentre.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page (onLoadMore) when a downward scroll comes within visibleThreshold items
 * of the end, once per growth of the list.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener
{
    public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 3; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Incremented before each onLoadMore call, so the first request is for page 2.
     */
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Upward scrolls and horizontal-only scrolls never trigger a load.
        if (dy > 0) {
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

            // loading stays true until the item count grows past previousTotal. If a page
            // adds no items, no further load fires until resetValues.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // With 20 items, 6 visible and the first visible at 11, 20-6=14 is at most 11+3=14, so
            // the next page is requested.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                current_page++;

                onLoadMore(current_page);

                // Set after onLoadMore so that further scroll events do not request the
                // same page again before the list grows.
                loading = true;
            }
        }
    }

    public abstract void onLoadMore(int current_page);

    /**
     * Besides clearing the counters, this sets the threshold to 1 rather than the initial 3,
     * and leaves current_page unchanged.
     */
    public void resetValues(){
        // With previousTotal back at 0, the next downward scroll over a non-empty list opens the
        // latch and sets a new baseline.
        previousTotal = 0; // The total number of items in the dataset after the last load
        loading = true; // True if we are still waiting for the last set of data to load.
        visibleThreshold = 1; // The minimum amount of items to have below your current scroll position before loading more.
        firstVisibleItem=0; visibleItemCount=0; totalItemCount=0;

    }
}
