/*
 * Shows a PDF attachment belonging to a claim. The starter methods store the claim plus either a
 * ticket with a position in its document list or a single attachment; onStart picks the attachment
 * from these. downloadPDFContent opens a local file that is already downloaded, uses the path from
 * Attachment.ifExistGetHlsUrl, or starts a PdfLoadHelper loader to download the file. Download
 * progress, completion and errors arrive as EventUpdateUI events matched by attachment id.
 * showPdfContent renders a DownloadFiles record only when its status is 1 and its path is set.
 */
package com.zalrotia.sdk2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.DownloadFiles;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.helpers.PdfLoadHelper;

import java.io.File;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import restmodule.models.ticket.TicketDetailed;
import restmodule.models.ticket.attachment.Attachment;

public class LvgPdfViewActivity extends LvgToolbarActivity
		implements OnPageChangeListener, OnLoadCompleteListener {
	/**
	 * Loader id passed to initLoader. A loader already running under this id is reused rather than
	 * created again.
	 */
	private static final int HELPER_ID = 1;
	private static Claims claim;
	private static Attachment attachment;
	private static TicketDetailed ticketDetailed;
	private static int selectedPosition;
	private PDFView pdfView;
	private TextView downloadProgress;
	private ProgressBar progressBar;
	private DownloadFiles downloadFile;

	/**
	 * The statics are set after startActivity. This works because the new activity's onCreate and
	 * onStart only run after this method returns on the main thread.
	 */
	public static void starter(AppCompatActivity activity, Claims claim, TicketDetailed ticketDetailed, int selectedPosition) {
		activity.startActivity(new Intent(activity, LvgPdfViewActivity.class));
		LvgPdfViewActivity.claim          = claim;
		LvgPdfViewActivity.ticketDetailed = ticketDetailed;
		LvgPdfViewActivity.selectedPosition = selectedPosition;
	}

	public static void starter(AppCompatActivity activity, Claims claim, Attachment attachment) {
		activity.startActivity(new Intent(activity, LvgPdfViewActivity.class));
		LvgPdfViewActivity.claim      = claim;
		LvgPdfViewActivity.attachment = attachment;
		// Clearing the ticket makes onStart use this attachment instead of an earlier ticket's
		// document list.
		LvgPdfViewActivity.ticketDetailed = null;
	}

	@Override
	protected int obtainResLayoutId() {
		return R.layout.lvg_pdf_view_activity;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableBackArrow();
		pdfView          = (PDFView) findViewById(R.id.pdf_view);
		downloadProgress = (TextView) findViewById(R.id.download_progress);
		progressBar      = (ProgressBar) findViewById(R.id.progress_bar);
		TypefaceUtils.setTypeface(R.string.helveticaneue_roman, downloadProgress);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Nothing is shown unless the record has a non-empty path and status 1. Otherwise the view
	 * stays hidden, as onStart left it.
	 */
	private void showPdfContent(DownloadFiles downloadFile) {
		if (downloadFile != null && !TextUtils.isEmpty(downloadFile.getFilePath())
				&& downloadFile.getStatus() == 1) {
			pdfView.setVisibility(View.VISIBLE);
			pdfView.fromFile(new File(downloadFile.getFilePath()))
					.defaultPage(0)
					.onPageChange(LvgPdfViewActivity.this)
					.enableAnnotationRendering(true)
					.onLoad(LvgPdfViewActivity.this)
					.scrollHandle(new com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle(LvgPdfViewActivity.this))
					.load();
		}
	}

	/**
	 * Loads the value from ifExistGetHlsUrl as a local file path. The null check on pdfView guards
	 * against calls made before onCreate has found the view.
	 */
	private void showPdfContent(@Nullable String hlsUrl) {
		if (hlsUrl != null && pdfView != null) {
			pdfView.setVisibility(View.VISIBLE);
			pdfView.fromFile(new File(hlsUrl))
					.defaultPage(0)
					.onPageChange(LvgPdfViewActivity.this)
					.enableAnnotationRendering(true)
					.onLoad(LvgPdfViewActivity.this)
					.scrollHandle(new com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle(LvgPdfViewActivity.this))
					.load();
		}
	}

	private void downloadPDFContent(Attachment attachment) {
		if (attachment == null)
			return;

		String hlsIsRead = Attachment.ifExistGetHlsUrl(attachment);
		// An attachment that is not ready but has this path is shown from that path directly,
		// without looking up or creating a DownloadFiles record.
		if (!attachment.isReady() && hlsIsRead != null) {
			showPdfContent(hlsIsRead);
			return;
		}

		downloadFile = DownloadFiles.getDownloadFileByAttachmentId(this, claim, attachment, false);
		// Statuses -1 and 2 start a download, status 1 is shown at once, and any other status does
		// nothing.
		switch (downloadFile.getStatus()) {
			case -1:
			case 2:
				String publicLink = Attachment.ifExistGetDownloadUrl(attachment);
				if (publicLink != null) {
					String downloadUrl = "https://" + publicLink;
					PdfLoadHelper.Callback callbacks = new PdfLoadHelper.Callback(getApplicationContext(),
							downloadFile,
							downloadUrl);
					getLoaderManager().initLoader(
							HELPER_ID
							, null
							, callbacks).forceLoad();
				}
				break;
			case 1:
				showPdfContent(downloadFile);
				break;
		}
	}

	@Override
	public void loadComplete(int i) {

	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUpdateUI(final EventUpdateUI eventUpdate) {
		if (eventUpdate.element == EventUpdateUI.UI.DOWNLOAD_FILE_RESULT) {
			// Events for other attachments are ignored by comparing the int value of the id. This
			// relies on the static attachment being set by onStart.
			if (attachment.getId().intValue() == eventUpdate.attachmentId) {
				DownloadFiles downloadFileByAttachmentId = DownloadFiles.getDownloadFileByAttachmentId(this,
						claim, attachment, false);
				// Stamps the record's creation date and saves it before display. showPdfContent
				// still requires the reloaded record to have status 1.
				downloadFileByAttachmentId.setCreateFile(new Date());
				downloadFileByAttachmentId.save();
				showPdfContent(downloadFileByAttachmentId);
			}
		}
		if (eventUpdate.element == EventUpdateUI.UI.DOWNLOAD_FILE_PROGRESS) {
			if (attachment.getId().intValue() == eventUpdate.attachmentId) {
				// "%%" prints a literal percent sign, so a progress of 42 shows as "42 %".
				downloadProgress.setText(String.format("%s %%", eventUpdate.progress));
			}
		}
		if (eventUpdate.element == EventUpdateUI.UI.DOWNLOAD_FILE_ERROR) {
			if (attachment.getId().intValue() == eventUpdate.attachmentId) {
				progressBar.setVisibility(View.GONE);
				downloadProgress.setText(LvgApplication.getContext().getText(R.string.cant_load_this_attachment));
			}
		}
	}

	@Override
	public void onPageChanged(int i, int i1) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The view is hidden on every start and shown again only once content loads, because
		// onStart re-runs the lookup each time the screen returns.
		pdfView.setVisibility(View.GONE);
		// A position outside the ticket's document list falls back to the single stored
		// attachment. If neither is available, only a toast is shown.
		if (ticketDetailed != null && ticketDetailed.getDocumentAttachmentsCollection().size() > selectedPosition) {
			attachment = ticketDetailed.getDocumentAttachmentsCollection().get(selectedPosition);
			downloadPDFContent(attachment);
		} else if (attachment != null) {
			downloadPDFContent(attachment);
		} else {
			Toast.makeText(this, "Can't view this Attachment", Toast.LENGTH_LONG).show();
		}
		if (attachment != null) {
			setTitle(attachment.getTitle());
		}
	}
}
