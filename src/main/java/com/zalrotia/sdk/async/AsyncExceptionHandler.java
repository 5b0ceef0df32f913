package com.zalrotia.sdk.async;

/**
 * Receives the exception thrown by an LvgAsyncTask's background work.
 */
public interface AsyncExceptionHandler {
    /**
     * e is whatever the background AsyncSupplier.get threw, checked or unchecked.
     */
    void onError(Exception e);
}
