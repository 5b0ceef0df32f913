package com.zalrotia.sdk.async;

/**
 * Receives the result of an LvgAsyncTask on the main thread.
 */
public interface AsyncResultCallback<R> {
    /**
     * Runs on the main thread, so views may be updated here directly.
     */
    void onResultReceived(R result);
}
