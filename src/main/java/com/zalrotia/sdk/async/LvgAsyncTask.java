/*
 * Runs a supplier on AsyncTask's background thread and passes its result to an optional callback
 * on the main thread. If the supplier throws and a handler is set, the handler receives the
 * exception and the result callback is skipped; with no handler, the exception is rethrown wrapped
 * in a RuntimeException. The flag isErrorWhileBackgroundOccurred is set in doInBackground and read
 * in onPostExecute.
 */
package com.zalrotia.sdk.async;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LvgAsyncTask<R> extends AsyncTask<Void, Void, R> {
    private final AsyncSupplier<R> background;
    private final AsyncResultCallback<R> postExecute;
    private final AsyncExceptionHandler asyncExceptionHandler;
    private boolean isErrorWhileBackgroundOccurred;

    /**
     * Ignores a null task or one already cancelled; cancel(true) also allows the running
     * background thread to be interrupted.
     */
    public static void stop(LvgAsyncTask<?> task) {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    public LvgAsyncTask(@NonNull AsyncSupplier<R> background) {
        this.background = background;
        this.postExecute = null;
        this.asyncExceptionHandler = null;
    }

    public LvgAsyncTask(@NonNull AsyncSupplier<R> background, @Nullable AsyncResultCallback<R> postExecute) {
        this.background = background;
        this.postExecute = postExecute;
        this.asyncExceptionHandler = null;
    }

    public LvgAsyncTask(AsyncSupplier<R> background, AsyncResultCallback<R> postExecute, AsyncExceptionHandler asyncExceptionHandler) {
        this.background = background;
        this.postExecute = postExecute;
        this.asyncExceptionHandler = asyncExceptionHandler;
    }

    @Override
    protected R doInBackground(Void... voids) {
        try {
            return background.get();
        } catch (Exception e) {
            if (asyncExceptionHandler == null) {
                throw new RuntimeException(e);
            }

            // If the task was cancelled, the handler is not called and the flag stays unset;
            // AsyncTask then calls onCancelled instead of onPostExecute.
            if (!isCancelled()) {
                asyncExceptionHandler.onError(e);
                isErrorWhileBackgroundOccurred = true;
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(R o) {
        if (isErrorWhileBackgroundOccurred) {
            return;
        }

        if (postExecute != null) {
            postExecute.onResultReceived(o);
        }
    }
}
