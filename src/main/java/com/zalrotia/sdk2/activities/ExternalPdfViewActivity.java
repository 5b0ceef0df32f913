package com.zalrotia.sdk2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.helpers.PdfLoadHelper;
import com.zalrotia.sdk2.utils.ExternalDownloadFile;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows a PDF from a public link (a document of the agreement screen): it is downloaded into the
 * cache, then shown (lvg_pdf_view_activity).
 */
public class ExternalPdfViewActivity extends LvgToolbarActivity {

    /**
     * Loader id within this activity's LoaderManager. It is passed again to reattach to the same
     * loader.
     */
    private static final int HELPER_ID = 2;
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String LINK_KEY = "LINK_KEY";
    private PDFView pdfView;
    private TextView downloadProgress;
    private ProgressBar progressBar;
    private File target;

    public static void starter(Activity activity, String title, String link) {
        Intent intent = new Intent(activity, ExternalPdfViewActivity.class);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(LINK_KEY, link);
        activity.startActivity(intent);
    }

    @Override
    protected int obtainResLayoutId() {
        return R.layout.lvg_pdf_view_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBackArrow();
        setTitle(getIntent().getStringExtra(TITLE_KEY));
        pdfView = findViewById(R.id.pdf_view);
        downloadProgress = findViewById(R.id.download_progress);
        progressBar = findViewById(R.id.progress_bar);
        TypefaceUtils.setTypeface(R.string.helveticaneue_roman, downloadProgress);
        // The PDF view stays hidden until the file is there; the progress text shows meanwhile.
        pdfView.setVisibility(View.GONE);

        String link = getIntent().getStringExtra(LINK_KEY);
        // One cache file per link, named from the link's hash in hex. A null link becomes "null"
        // first, so it still gets a name. The same link shows the stored file again without
        // downloading.
        target = new File(getCacheDir(), "external_" + Integer.toHexString(String.valueOf(link).hashCode()) + ".pdf");
        // A zero-length file counts as missing and is downloaded again.
        if (target.exists() && target.length() > 0) {
            showPdf();
        } else if (link != null) {
            getLoaderManager().initLoader(HELPER_ID, null,
                    new PdfLoadHelper.Callback(getApplicationContext(), target, link)).forceLoad();
        }
    }

    private void showPdf() {
        progressBar.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        pdfView.fromFile(target)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUI(EventUpdateUI event) {
        // Events of other downloads on the bus are ignored. ATTACHMENT_ID marks the external
        // download.
        if (event.attachmentId != ExternalDownloadFile.ATTACHMENT_ID) {
            return;
        }
        if (event.element == EventUpdateUI.UI.DOWNLOAD_FILE_PROGRESS) {
            // "%%" is a literal percent sign: progress 42 shows "42 %".
            downloadProgress.setText(String.format("%s %%", event.progress));
        } else if (event.element == EventUpdateUI.UI.DOWNLOAD_FILE_RESULT) {
            showPdf();
        } else if (event.element == EventUpdateUI.UI.DOWNLOAD_FILE_ERROR) {
            // On error the text stays visible in place of the document.
            progressBar.setVisibility(View.GONE);
            downloadProgress.setText(R.string.cant_load_this_attachment);
        }
    }
}
