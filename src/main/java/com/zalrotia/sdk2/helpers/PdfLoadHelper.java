/*
 * Loader that starts a file download when forced. The download is either a DownloadTask tied to a
 * DownloadFiles record or an ExternalDownloadFile writing to a target File, and both run on the
 * shared AsyncTask thread pool. Callback creates the matching loader from whichever source it was
 * built with. Stopping the loader cancels any download still running.
 */
package com.zalrotia.sdk2.helpers;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zalrotia.sdk.db.model.DownloadFiles;
import com.zalrotia.sdk2.utils.DownloadTask;
import com.zalrotia.sdk2.utils.ExternalDownloadFile;

import java.io.File;

public class PdfLoadHelper extends Loader<String> {

    private final String url;
    private final DownloadFiles downloadFile;
    private final File target;
    private DownloadTask downloadTask;
    private ExternalDownloadFile externalDownloadFile;

    /**
     * Builds a loader for a DownloadFiles record; the target file stays null.
     */
    public PdfLoadHelper(final Context context, final DownloadFiles downloadFile, final String url) {
        super(context);

        this.downloadFile = downloadFile;
        this.url = url;
        this.target = null;
    }

    /**
     * Builds a loader for a target file; the record stays null.
     */
    public PdfLoadHelper(final Context context, final File target, final String url) {
        super(context);

        this.downloadFile = null;
        this.url = url;
        this.target = target;
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        // The DownloadFiles record wins when both sources are set, and a null url starts nothing;
        // each forced load starts a new task and overwrites the stored reference.
        if(downloadFile != null && url != null) {
            downloadTask = new DownloadTask(downloadFile);
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else if(target != null && url != null) {
            externalDownloadFile = new ExternalDownloadFile(target, url);
            externalDownloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Only calls the base method, so a download starts only when forceLoad is called.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // cancel(true) may interrupt the running task; tasks already cancelled are left alone.
        if(downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }
        if(externalDownloadFile != null && !externalDownloadFile.isCancelled()) {
            externalDownloadFile.cancel(true);
        }
    }

    public static class Callback implements LoaderManager.LoaderCallbacks<String> {

        private final DownloadFiles downloadFile;
        private final String url;
        private final Context ctx;
        private final File target;

        public Callback(final Context ctx, final DownloadFiles downloadFile, final String url) {
            this.ctx = ctx;
            this.downloadFile = downloadFile;
            this.url = url;
            this.target = null;
        }

        public Callback(final Context ctx, final File target, final String url) {
            this.ctx = ctx;
            this.downloadFile = null;
            this.url = url;
            this.target = target;
        }

        @Override
        public Loader<String> onCreateLoader(final int id, final Bundle args) {
            // Uses the record when one was given, otherwise the target file, matching the two
            // constructors.
            if(downloadFile != null) {
                return new PdfLoadHelper(ctx, downloadFile, url);
            }
            return new PdfLoadHelper(ctx, target, url);
        }

        @Override
        public void onLoadFinished(final Loader<String> loader, final String data) {

        }

        @Override
        public void onLoaderReset(final Loader<String> loader) {

        }
    }
}
