package com.zalrotia.sdk2.views.pulltorefresh.listeners;

/**
 * Header view of ExtendedPullToRefreshLayout; gets the scroll offset and the header height on
 * each top status change.
 */
public interface TopRefreshListener {

    /**
     * Pull distance that triggers a refresh; 0 means the header height is used.
     */
    int getRefreshHeight();

    /**
     * Every state also gets refreshHeight, so the header can set overScrollHeight against the
     * distance that triggers a refresh.
     */
    void onRefreshBefore(int overScrollHeight, int refreshHeight);

    void onRefreshAfter(int overScrollHeight, int refreshHeight);

    void onRefreshReady(int overScrollHeight, int refreshHeight);

    void onRefreshing(int overScrollHeight, int refreshHeight);

    void onRefreshComplete(int overScrollHeight, int refreshHeight, boolean isSuccess);

    void onRefreshCancel(int overScrollHeight, int refreshHeight);
}
