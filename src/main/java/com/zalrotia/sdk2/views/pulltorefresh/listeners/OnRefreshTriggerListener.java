package com.zalrotia.sdk2.views.pulltorefresh.listeners;

/**
 * Called by ExtendedPullToRefreshLayout once a pull has reached its doing state.
 */
public interface OnRefreshTriggerListener {

    void onTopRefreshTriggered();

    /**
     * Footer counterpart: the pull from the bottom reached its doing state.
     */
    void onBottomRefreshTriggered();
}
