package com.selsadex.controller;

import android.widget.AbsListView;

/**
 * Subclasses implement onLoadMore. loading starts true, so the first growth of the list is taken
 * as the finished first page before any request.
 */
public abstract class XtrLoadMoreScrollListener implements AbsListView.OnScrollListener 
{
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 10;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int basePage = 0;
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	
    }
    
    /**
     * Call when the list data is replaced, so paging starts again from the base page.
     */
    public void resetValues()
    {
    	this.currentPage = 0;
        this.previousTotalItemCount = 0;
        this.loading = true;
        this.basePage = 0;
    }
 

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) 
    {    	
    	// The dataset shrank, so start over from the base page
    	if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.basePage;
            this.previousTotalItemCount = totalItemCount;
            // An empty list waits for its next growth before asking for more.
            if (totalItemCount == 0) { this.loading = true; }
        }
    	
        // The dataset grew, so the last load has finished
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }

        // Close enough to the end of the list, so load the next page
        if (!loading && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))) {
            // After the first load currentPage is 1, so the first request asks for page 2. The list
            // calls onScroll from its own layout, and data changed then is never laid out (the list
            // drops the next tap on a row), so the page loads once this layout is done.
            final int page = currentPage + 1, total = totalItemCount;
            view.post(new Runnable() {
                @Override
                public void run() {
                    onLoadMore(page, total);
                }
            });
            // Further scroll events cannot request the same page until the item count grows.
            loading = true;
        }
    } 

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);
}
