/*
 * Opens an attachment in an external viewer, downloading it first when needed, while a transparent
 * progress dialog is shown. onStart registers with EventBus, picks the attachment from the
 * ticket's document list or from the constructor, and calls downloadPDFContent. That method copies
 * an HLS-backed document into app storage, opens an already downloaded file, or starts a
 * DownloadTask. Progress, result and error events come back through onEventUpdateUI, matched by
 * attachment id. After each attempt to open a viewer, the dialog dismisses itself 500 ms later,
 * and onStop unregisters from the bus.
 */
package com.zalrotia.sdk2.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.DownloadFiles;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.DownloadTask;
import com.zalrotia.sdk2.utils.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import restmodule.models.ticket.TicketDetailed;
import restmodule.models.ticket.attachment.Attachment;

public class LoadDocumentDialog extends Dialog {

    public static final String TAG = LoadDocumentDialog.class.getSimpleName();
    private Attachment attachment;
    private DownloadFiles downloadFile;
    private Claims claim;
    private TicketDetailed ticketDetailed;
    /**
     * Index into ticketDetailed's document attachments; only the first constructor sets it.
     */
    private int selectedPosition;
    private TextView downloadProgress;
    private ProgressBar progressBar;

    /**
     * With this constructor, attachment stays null until onStart picks it from the list.
     */
    public LoadDocumentDialog(Context context, Claims claim, TicketDetailed ticketDetailed,
                              int selectedPosition) {
        super(context);
        this.claim = claim;
        this.ticketDetailed = ticketDetailed;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Direct form: onStart uses this attachment when no ticket list is given.
     */
    public LoadDocumentDialog(Context context, Claims claim, Attachment attachment) {
        super(context);
        this.claim = claim;
        this.attachment = attachment;
    }

    private void onDelayElapsed() {
        closeDialog();
    }

    private void downloadPDFContent(Attachment attachment) {
        // A not-yet-ready attachment with an HLS URL is copied into app storage as
        // title.extension, for example "Report" with "pdf" gives "Report.pdf", and it is then
        // opened from the local path without a DownloadTask.
        if (!attachment.isReady() && attachment.hasHlsUrl()) {
            String pathToFile = FileUtils.copyDocumentToAppStorage(
                    getContext(),
                    attachment.getContent().getPlayback().getHlsUrl(),
                    attachment.getTitle() + "." + attachment.getFileExtension());
            // A null path means the copy failed, so the toast is shown and no record is saved.
            if (pathToFile == null) {
                Toast.makeText(getContext(),
                        "Some problem occurred while viewing this Attachment.", Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // Stores the copied path on the attachment's DownloadFiles record and saves it before
            // the file is opened.
            DownloadFiles downloadFile =
                    DownloadFiles.getDownloadFileByAttachmentId(getContext(), claim, attachment, true);
            downloadFile.setFilePath(pathToFile);
            downloadFile.save();
            showDocumentContent(pathToFile);
            return;
        }
        // All other attachments go through the download record, and its status picks the path
        // taken below.
        downloadFile = DownloadFiles.getDownloadFileByAttachmentId(getContext(), claim, attachment, false);
        // status 1: already downloaded
        if (downloadFile.getStatus() == 1) {
            showDocumentContent(downloadFile);
            return;
        }
        // status -1: not downloaded yet, status 2: previous download failed
        if (downloadFile.getStatus() == -1
                || downloadFile.getStatus() == 2) {
            String mUrl = attachment.getContent().getDownload().getUrl();
            if (mUrl != null) {
                // Runs on the shared thread pool; the dialog then relies on onEventUpdateUI for
                // progress, result and error events that carry this attachment's id.
                DownloadTask downloadTask = new DownloadTask(downloadFile);
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://" + mUrl);
            }
        }
    }

    /**
     * FileProvider is queried with the package name as its authority, so a provider with that
     * authority must cover the file's location; the mime type comes from the attachment field.
     */
    private void showDocumentContent(DownloadFiles downloadFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(downloadFile.getFilePath());
        Uri contentUri = FileProvider.getUriForFile(getContext(),
                getContext().getPackageName(), file);
        intent.setDataAndType(contentUri, attachment.getMimeType());
        // setFlags replaces any earlier flags, then the read grant is added so the viewer may open
        // the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app able to view the type, the dialog is dismissed at once, and the delayed
            // close below is still scheduled.
            Toast.makeText(getContext(), getContext().getString(R.string.no_handler_type), Toast.LENGTH_LONG).show();
            this.dismiss();
        }
        delayedCloseDialog();
    }

    /**
     * Variant for the HLS copy that takes the path directly; on a missing viewer it shows the
     * toast but leaves closing to the delayed close.
     */
    private void showDocumentContent(@Nullable String pathToFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(pathToFile);
        Uri contentUri = FileProvider.getUriForFile(getContext(),
                getContext().getPackageName(), file);
        intent.setDataAndType(contentUri, attachment.getMimeType());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            getContext().startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(getContext(), getContext().getString(R.string.no_handler_type), Toast.LENGTH_LONG).show();
        }
        delayedCloseDialog();
    }

    public void closeDialog() {
        this.dismiss();
    }

    public void delayedCloseDialog() {
        // A Handler created with no arguments binds to the calling thread's Looper; the callers
        // here run on the main thread, from onStart and from the MAIN-mode subscriber.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(() -> onDelayElapsed(), 500); // 500 ms delay
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_load_document);
        // The transparent window background leaves only the layout's progress views visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        downloadProgress = (TextView) findViewById(R.id.download_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        TypefaceUtils.setTypeface(R.string.helveticaneue_roman, downloadProgress);
    }

    /**
     * Delivered on the main thread. Each branch compares the event's attachment id with the
     * current attachment, so events for other downloads are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUI(EventUpdateUI event) {
        if (event.element == EventUpdateUI.UI.DOWNLOAD_FILE_RESULT
                && attachment.getId().intValue() == event.attachmentId) {
            // The record is fetched again rather than reusing the field, and the file at its
            // stored path is opened.
            showDocumentContent(DownloadFiles.getDownloadFileByAttachmentId(getContext(), claim, attachment, false));
        }

        if (event.element == EventUpdateUI.UI.DOWNLOAD_FILE_PROGRESS
                && attachment.getId().intValue() == event.attachmentId) {

            // "%s %%" prints the progress followed by a literal percent sign; for example, 42
            // gives "42 %".
            downloadProgress.setText(String.format("%s %%", event.progress));
        }

        if (event.element == EventUpdateUI.UI.DOWNLOAD_FILE_ERROR
                && attachment.getId().intValue() == event.attachmentId) {
            // On error the spinner hides and the message replaces the percentage, while the dialog
            // stays open.
            progressBar.setVisibility(View.GONE);
            downloadProgress.setText(LvgApplication.getContext().getString(R.string.cant_load_this_attachment));
        }
    }

    @Override
    protected void onStart() {
        // The guard keeps a repeated onStart from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();

        Attachment attachment;
        // A position inside the ticket list takes priority over the constructor attachment; a
        // position at or past the list size falls back to that attachment.
        if (ticketDetailed != null && selectedPosition < ticketDetailed.getDocumentAttachmentsCollection().size()) {
            attachment = ticketDetailed.getDocumentAttachmentsCollection().get(selectedPosition);
        } else if (this.attachment != null) {
            attachment = this.attachment;
        } else {
            Toast.makeText(getContext(), "Some problem occurred while viewing this Attachment", Toast.LENGTH_LONG).show();
            // The dialog stays shown and registered here, and onStop later unregisters it.
            return;
        }

        // Saved to the field because showDocumentContent and onEventUpdateUI read the attachment
        // from there.
        this.attachment = attachment;
        downloadPDFContent(attachment);
    }

    @Override
    protected void onStop() {
        // Unregistering means a stopped dialog no longer receives download events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }
}
