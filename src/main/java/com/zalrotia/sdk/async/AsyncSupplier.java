package com.zalrotia.sdk.async;

/**
 * Work that LvgAsyncTask runs off the main thread.
 */
public interface AsyncSupplier<R> {
    /**
     * May throw any Exception; it goes to the task's AsyncExceptionHandler.
     */
    R get() throws Exception;
}
