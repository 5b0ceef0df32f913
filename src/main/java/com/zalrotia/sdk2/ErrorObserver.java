/*
 * Forwards errors reported through the SDK's ErrorHandler to Firebase Crashlytics. Messages become
 * log lines and throwables become recorded non-fatal exceptions. The two-argument form does both,
 * writing the log line before the exception.
 */
package com.zalrotia.sdk2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * This class is needed for error observing and sending stacktraces to crashlytics
 */

public class ErrorObserver implements com.zalrotia.sdk.error.ErrorObserver {
    @Override
    public void handleError(String errorMessage) {
        FirebaseCrashlytics.getInstance().log(errorMessage);
    }

    @Override
    public void handleError(String errorMessage, Throwable t) {
        FirebaseCrashlytics.getInstance().log(errorMessage);
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    @Override
    public void handleError(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }


}
