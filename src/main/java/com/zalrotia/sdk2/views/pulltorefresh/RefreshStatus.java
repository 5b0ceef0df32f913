package com.zalrotia.sdk2.views.pulltorefresh;

/**
 * States of ExtendedPullToRefreshLayout: REFRESH_* for the top header, LOAD_* for the bottom footer.
 */
public enum RefreshStatus {
    /**
     * Resting state shared by header and footer; every other state belongs to one side.
     */
    DEFAULT,
    REFRESH_BEFORE,
    REFRESH_AFTER,
    REFRESH_READY,
    REFRESH_DOING,
    REFRESH_COMPLETE,
    REFRESH_CANCEL,
    LOAD_BEFORE,
    LOAD_AFTER,
    LOAD_READY,
    LOAD_DOING,
    LOAD_COMPLETE,
    LOAD_CANCEL
}
