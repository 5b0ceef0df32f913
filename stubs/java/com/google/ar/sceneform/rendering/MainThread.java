/* Stand-in for Sceneform (not served): its loads finish on the main thread, as Sceneform's do. */
package com.google.ar.sceneform.rendering;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

final class MainThread {
    private MainThread() {
    }

    // Runs the work on a later turn of the main looper; the future completes with its result or its error
    static <T> CompletableFuture<T> supply(Callable<T> work) {
        CompletableFuture<T> future = new CompletableFuture<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                future.complete(work.call());
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }
}
