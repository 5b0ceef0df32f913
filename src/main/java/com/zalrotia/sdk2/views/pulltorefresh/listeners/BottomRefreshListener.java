package com.zalrotia.sdk2.views.pulltorefresh.listeners;

/**
 * Footer view of ExtendedPullToRefreshLayout; gets the scroll offset on each bottom status change.
 */
public interface BottomRefreshListener {

    void onLoadBefore(int overScrollHeight);

    void onLoadAfter(int overScrollHeight);

    void onLoadReady(int overScrollHeight);

    void onLoading(int overScrollHeight);

    /**
     * isSuccess carries the load's outcome, so the footer can show success and failure
     * differently.
     */
    void onLoadComplete(int overScrollHeight, boolean isSuccess);

    void onLoadCancel(int overScrollHeight);
}
