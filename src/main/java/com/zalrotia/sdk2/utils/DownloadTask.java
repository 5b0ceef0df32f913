/*
 * Downloads one file in the background from the first URL argument, sending the API token and
 * session credentials as request headers. The file is saved to the Documents/LVG_Files folder in
 * app-specific external storage under a timestamped name. The DownloadFiles record moves from
 * status 0 (downloading) to 1 (done) or 2 (error), and is saved at each step. Progress, error and
 * result events are posted through EventUpdateUI, keyed by the attachment ID.
 */
package com.zalrotia.sdk2.utils;

import android.os.AsyncTask;
import android.os.Environment;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.db.model.DownloadFiles;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import restmodule.models.Session;

public class DownloadTask extends AsyncTask<String, String, String> {

    public static final String TAG = DownloadTask.class.getSimpleName();
    /**
     * Public and mutable static name of the subfolder that all downloads share.
     */
    public static String FILE_PATH = "LVG_Files";
    private DownloadFiles downloadFile;

    public DownloadTask(DownloadFiles file) {
        downloadFile = file;
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be created. Otherwise
     * the name is ATTACHMENT_ plus a yyyyMMdd_HHmmss timestamp and the record's extension.
     */
    private File getOutputDocumentFile(DownloadFiles f) {

        File outputFile;

        if (!Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File mediaStorageDir = new File(
                LvgApplication.getContext().getExternalFilesDir(
                        Environment.DIRECTORY_DOCUMENTS), FILE_PATH);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("FILE_PATH", "Failed to create directory");
                return null;
            }
        }
        try {
            outputFile = new File(mediaStorageDir.getPath() + File.separator);
            if (outputFile.exists()) {
                outputFile.createNewFile();
            }
        } catch (IOException e) {
            Log.e("FILE_PATH", "Failed to create attachment");
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date());

        // Files whose record has no extension are named with .pdf.
        String extension = "pdf";

        if (f.getFileExtension() != null) {
            extension = f.getFileExtension();
        }
        return new File(mediaStorageDir.getPath() + File.separator + "ATTACHMENT_" +
                timeStamp + "." + extension);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... url) {
        int count;
        try {
            // Only the first argument is used. A malformed URL lands in the catch below and marks
            // the record as failed.
            URL resource = new URL(url[0]);
            URLConnection connection = resource.openConnection();

            // Needs a stored session. Any exception from here on is caught and sets status 2.
            Session session = SessionPrefs.getSession();
            String sessionToken = session.getToken();
            String sessionEmail = session.getEmail();

            connection.setRequestProperty("Zalrotia-Api-Token",
                    CommonSingleton.getInstance().getAppSetting().getApiToken());
            connection.setRequestProperty("Zalrotia-Auth-Key", sessionEmail);
            connection.setRequestProperty("Zalrotia-Auth-Token", sessionToken);

            connection.connect();
            // Saved as the file size below and used as the denominator for progress. URLConnection
            // reports -1 when the server sends no length.
            int lenghtOfFile = connection.getContentLength();

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(
                    connection.getInputStream(), 8192);

            File outputFile = getOutputDocumentFile(downloadFile);
            if (outputFile != null) {

                // The record is saved with status 0 before any bytes are read, so readers of the
                // database see the download in progress.
                downloadFile.setFilePath(outputFile.getAbsolutePath());
                downloadFile.setFileSize(lenghtOfFile);
                // downloading
                downloadFile.setStatus(0);
                downloadFile.setDownloadTimestamp(System.currentTimeMillis());
                downloadFile.save();


                // Output stream to write file
                OutputStream output = new FileOutputStream(outputFile);

                // Reads in 1 KB chunks. Progress is total*100/length, so 2048 of 4096 bytes
                // publishes "50", which onProgressUpdate parses back to an int.
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress(""
                            + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // downloaded
                downloadFile
                        .setStatus(1);
                downloadFile.save();
            } else {
                // error
                downloadFile.setStatus(2);
                downloadFile.save();
                EventUpdateUI.postDownloadFileError(downloadFile
                        .getAttachmentId());
            }
        } catch (Exception e) {
            // Network, I/O and missing-session failures all end here with status 2 and an error
            // event.
            downloadFile.setStatus(2);
            downloadFile.save();
            EventUpdateUI.postDownloadFileError(downloadFile.getAttachmentId());
        }
        // The return value is ignored by onPostExecute.
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Runs on the main thread through AsyncTask, so the progress events are posted from there.
        EventUpdateUI.postDownloadFileProgress(downloadFile.getAttachmentId(), Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String unused) {
        // Posted after every completed doInBackground, including failures, so an error event is
        // followed by a result event.
        EventUpdateUI.postDownloadFileResult(downloadFile.getAttachmentId());
    }
}
