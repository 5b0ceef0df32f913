package com.zalrotia.sdk2.utils;

import android.os.AsyncTask;

import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a public file (no session headers) into a target file. Progress, result and error are
 * posted as EventUpdateUI download events under ATTACHMENT_ID, since the file is no claim
 * attachment.
 */
public class ExternalDownloadFile extends AsyncTask<Void, Integer, Boolean> {

    public static final int ATTACHMENT_ID = -1;
    private static final String TAG = ExternalDownloadFile.class.getSimpleName();
    private final File target;
    private final String url;

    public ExternalDownloadFile(File target, String url) {
        this.target = target;
        this.url = url;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File parent = target.getParentFile();
        // The mkdirs result is not checked. A failure shows up when the output file is opened.
        if (parent != null && !parent.exists()) parent.mkdirs();
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.connect();
            // This is -1 when the server sends no length. Then no progress is published.
            long length = connection.getContentLength();
            try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                 OutputStream output = new FileOutputStream(target)) {
                byte[] data = new byte[8192];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // On cancel, AsyncTask calls onCancelled instead of onPostExecute, so neither
                    // a result nor an error event is posted.
                    if (isCancelled()) return false;
                    output.write(data, 0, count);
                    total += count;
                    // Long arithmetic avoids overflow on large files. For example, 4096 of 8192
                    // bytes gives 50.
                    if (length > 0) publishProgress((int) (total * 100 / length));
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + e.getMessage());
            // Any exception removes the partly written target before reporting failure.
            target.delete();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        EventUpdateUI.postDownloadFileProgress(ATTACHMENT_ID, progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            EventUpdateUI.postDownloadFileResult(ATTACHMENT_ID);
        } else {
            EventUpdateUI.postDownloadFileError(ATTACHMENT_ID);
        }
    }
}
