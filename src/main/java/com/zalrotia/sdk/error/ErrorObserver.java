package com.zalrotia.sdk.error;

/**
 * Receives the errors that ErrorHandler passes on: a message, a throwable, or both.
 */
public interface ErrorObserver {

    void handleError(String errorMessage);

    void handleError(String errorMessage, Throwable t);

    void handleError(Throwable t);
}
