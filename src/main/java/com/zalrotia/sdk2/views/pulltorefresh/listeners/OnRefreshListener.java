package com.zalrotia.sdk2.views.pulltorefresh.listeners;

/**
 * Data callbacks of a refreshable list: reload from the start, or fetch the next page.
 */
public interface OnRefreshListener {

    void onRefresh();

    /**
     * Appends the next page; onRefresh is the one that starts over.
     */
    void onLoadMore();
}
