/*
 * Fetches a ticket report PDF in two REST steps and hands either the local file path or an error
 * code to a single registered callback. getCurrentReport is the entry point. It replays a stored
 * error, reuses a cached download URL, or asks the server for the report through createPdf, which
 * calls downloadPdf once the server says the file is ready. Per-report errors and URLs live in two
 * maps on the one process-wide instance, and the isWorking flag keeps a second download from
 * starting while one is running. The saved file's path is also written into the shared
 * ReportPresenter.
 */
package com.zalrotia.sdk2.helpers;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

import restmodule.models.ticket.report.ReportModel;
import restmodule.net.RestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class ReportDownloadHelper {
    private static ReportDownloadHelper sInstance;
    /**
     * Set only when downloadFile starts and cleared in every success and failure handler. While it
     * is true, createPdf returns without a request and downloadPdf reports ERROR_WAITING.
     */
    private boolean     isWorking;
    private static String TAG = ReportDownloadHelper.class.getSimpleName();
    private ReportCallback callback;

    /**
     * These codes are passed to showAlert and stored per report; STATUS_WAITING is sent when the
     * server says the file is not ready yet.
     */
    public static final String ERROR_CONNECTION = "ERROR_CONNECTION";
    public static final String ERROR_DOWNLOAD   = "ERROR_DOWNLOAD";
    public static final String ERROR_SERVER     = "ERROR_SERVER";
    public static final String ERROR_WAITING    = "ERROR_WAITING";
    public static final String STATUS_WAITING   = "STATUS_WAITING";
    
    /**
     * Last error per report id. getCurrentReport shows it once and then clears every entry, not
     * just this id.
     */
    private final HashMap<Integer, String> errorForReportId = new HashMap<>();
    /**
     * Download URL per report id, filled once the server returns a ready, non-empty URL, so later
     * requests for that id skip the report call.
     */
    private final HashMap<Integer, String> contentUrlId     = new HashMap<>();

    /**
     * Source-only marker that tags local variables holding one of the string codes above; it has
     * no members and no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}

    @SuppressLint("UseSparseArrays")
    private ReportDownloadHelper() {
    }

    /**
     * Asks the server for the report's download state. If it is not ready, STATUS_WAITING is shown
     * without being stored, so the next getCurrentReport call asks again. If it is ready with an
     * empty URL, ERROR_SERVER is stored. If it is ready with a URL, the URL is cached and the
     * download starts.
     */
    private void createPdf(final int reportId) {
        if (isWorking) {
            return;
        }
        Log.d(TAG, "downloadPdf");
        RestManager.getTicket().getReport(new Callback<ReportModel.ReportResult>() {
            @Override
            public void success(ReportModel.ReportResult reportResult, Response response) {
                 Log.d(TAG, "RestManager.getTicket().getReport success");
                isWorking = false;
                ReportModel.Download download = reportResult.content.download;
                if (!download.isReady) {
                    if (callback != null) {
                        callback.showAlert(STATUS_WAITING);
                    }
                } else {
                    String url = download.url;
                    if (TextUtils.isEmpty(url)) {
                        errorForReportId.put(reportId, ERROR_SERVER);
                        if (callback != null) {
                            callback.showAlert(ERROR_SERVER);
                        }
                    } else {
                        contentUrlId.put(reportId, url);
                        downloadPdf(reportId, url);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                 Log.d(TAG, "RestManager.getTicket().getReport failure");
                isWorking = false;
                // Maps Retrofit's failure kind: NETWORK gives ERROR_CONNECTION, UNEXPECTED or
                // CONVERSION give ERROR_SERVER, and the remaining HTTP kind gives ERROR_WAITING.
                @Status String error = RetrofitError.Kind.NETWORK == retrofitError.getKind() ? ERROR_CONNECTION : ERROR_WAITING;
                error = RetrofitError.Kind.UNEXPECTED == retrofitError.getKind() || RetrofitError.Kind.CONVERSION == retrofitError.getKind() ? ERROR_SERVER : error;
                errorForReportId.put(reportId, error);
                if (callback != null) {
                    callback.showAlert(error);
                }
            }
        }, reportId);
    }

    /**
     * Downloads url into the app's external Documents directory, named after the presenter's
     * pdfSystemNameId, then copies it under the server's file name if the response carries one.
     * The flag is raised before the request, so an overlapping call stores and shows ERROR_WAITING
     * instead.
     */
    private void downloadPdf(final int reportId, String url) {
        if (isWorking) {
            errorForReportId.put(reportId, ERROR_WAITING);
            if (callback != null) {
                callback.showAlert(ERROR_WAITING);
            }
        } else {
            isWorking = true;

            Log.d(TAG, "downloadPdf -> " + url);
            Uri uri = Uri.parse(url);
            Log.d(TAG, "getLastPathSegment -> " + uri.getLastPathSegment());

            final File file = new File(LvgApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                    , getPresenter().pdfSystemNameId + "");

            RestManager.getTicket().downloadFile(new Callback<File>() {

                @Override
                public void success(File file, Response response) {
                    Log.d(TAG, "RestManager.getTicket().downloadFile success. " + response);
                    String nameFromErrorHeaders = null;
                    // Scans every header, so if several are Content-Disposition the last one wins.
                    // For attachment; filename*=UTF-8''Report%20%231.pdf the part after the marker
                    // becomes Report #1.pdf once %20 and %23 are decoded and quotes and slashes
                    // dropped. A value without the marker is used whole.
                    for (Header header : response.getHeaders()) {
                        if (header.getName().equalsIgnoreCase("Content-Disposition")) {
                            nameFromErrorHeaders = header.getValue();
                            String[] res = nameFromErrorHeaders.split("=UTF-8''");
                            if (res.length > 1) {
                                nameFromErrorHeaders = res[1];
                                nameFromErrorHeaders = nameFromErrorHeaders.replace("%23", "#")
                                        .replace("%20", " ")
                                        .replace("\"", "")
                                        .replace("/", "")
                                        .trim();
                            }
                        }
                    }
                    // With no name from the headers, the file keeps its pdfSystemNameId name.
                    if (!TextUtils.isEmpty(nameFromErrorHeaders)) {
                        file = replaceFileFromTempPath(file, nameFromErrorHeaders);
                    }
                    isWorking = false;
                    getPresenter().pdfFilePath = file.getAbsolutePath();
                    if (callback != null) {
                        callback.pdfReady(file.getAbsolutePath());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.d(TAG, "RestManager.getTicket().downloadFile failure");
                    isWorking = false;
                    // Same mapping as for the report call, except that an HTTP failure here gives
                    // ERROR_DOWNLOAD.
                    @Status String error = RetrofitError.Kind.NETWORK == retrofitError.getKind() ? ERROR_CONNECTION : ERROR_DOWNLOAD;
                    error = RetrofitError.Kind.UNEXPECTED == retrofitError.getKind() || RetrofitError.Kind.CONVERSION == retrofitError.getKind() ? ERROR_SERVER : error;
                    errorForReportId.put(reportId, error);
                    if (callback != null) {
                        callback.showAlert(error);
                    }
                }
            }, url, file.getAbsolutePath());
        }
    }

    /**
     * Returns the one shared instance and makes the given callback its only receiver. Results of a
     * running request therefore go to whoever called last, and passing null silences them.
     */
    public static ReportDownloadHelper getInstance(ReportCallback callback) {
        if (sInstance == null) {
            sInstance = new ReportDownloadHelper();
        }
        sInstance.callback = callback;
        return sInstance;
    }

    private ReportPresenter getPresenter() {
        return ReportPresenter.getInstance();
    }

    /**
     * Copies the downloaded file to newPath in the same Documents directory and returns the copy,
     * leaving the original in place. An empty name or an IOException returns the original file.
     */
    private File replaceFileFromTempPath(@NonNull File file, @NonNull String newPath) {
        if (TextUtils.isEmpty(newPath)) {
            return file;
        }
        File newFile = new File(LvgApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), newPath);
        try {
            FileUtils.copyFile(file, newFile);
            return newFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * A stored error other than STATUS_WAITING takes priority over a cached URL. It is shown once
     * and then all reports' errors are cleared, but only when a callback is set; without one, the
     * error stays and keeps blocking downloads for that id.
     */
    public void getCurrentReport(int reportId)   {
        Log.d(TAG, "getCurrentReport");
        if (errorForReportId.containsKey(reportId)
                && !STATUS_WAITING.equals(errorForReportId.get(reportId))) {
            if (callback != null) {
                callback.showAlert(errorForReportId.get(reportId));
                errorForReportId.clear();
            }
        } else if (contentUrlId.containsKey(reportId)) {
            downloadPdf(reportId, contentUrlId.get(reportId));
        } else {
            createPdf(reportId);
        }
    }

    /**
     * Stores an error that the next getCurrentReport for this id shows instead of downloading,
     * unless it equals STATUS_WAITING.
     */
    public void setForceError(int reportId, String error) {
        errorForReportId.put(reportId, error);
    }

    /**
     * Receives either the absolute path of the finished PDF or one of the error or status codes
     * above.
     */
    public interface ReportCallback {

        void pdfReady(String filePath);

        void showAlert(String description);
    }

}
