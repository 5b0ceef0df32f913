package com.zalrotia.sdk2.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.db.model.DownloadFiles;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgPdfViewActivity;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubs.server.StandIn;

/**
 * The documents of a claim, opened from its main screen: downloaded with the session headers
 * (DownloadTask), a PDF shown in LvgPdfViewActivity, other types handed to a viewer through the
 * FileProvider (LoadDocumentDialog). The PDF renderer (pdfium) is native and does not load under
 * Robolectric: PDFView logs "load pdf error", so these tests stop at the hand-off to PDFView.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    static final byte[] PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n"
            .getBytes(StandardCharsets.US_ASCII);
    private static final byte[] TEXT = "Roof: two tiles missing.\n".getBytes(StandardCharsets.UTF_8);

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = SelfServiceStart.server();
        // a device with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        SelfServiceStart.closeScreens();
    }

    /** An attachment of the claim as the server keeps it; its file is in S3 when bytes are given. */
    static String addAttachment(StandIn server, String title, String mimeType, String extension, byte[] bytes) {
        String object = "claims-uploads/attachments/" + title + "." + extension;
        JsonObject content = new JsonObject();
        content.addProperty("object", object);
        content.addProperty("token", "t" + Math.abs(title.hashCode()));
        content.addProperty("file_name", title + "." + extension);
        content.addProperty("content_type", mimeType);
        server.store.table("contents").add(content);
        if (bytes != null) {
            server.store.objects.put(object, bytes);
        }
        JsonObject attachment = new JsonObject();
        attachment.addProperty("ticket_id", SelfServiceStart.TICKET);
        attachment.addProperty("title", title);
        attachment.addProperty("mime_type", mimeType);
        attachment.addProperty("file_extension", extension);
        attachment.addProperty("created_at", "2024-05-05T10:00:00.000+0000");
        attachment.add("content_id", content.get("id"));
        server.store.table("attachments").add(attachment);
        return object;
    }

    private static SelfServiceMainActivity openWithDocuments(StandIn server, int count) {
        return SelfServiceStart.open(server, m -> SelfServiceStart.count(m, R.id.attachmentList) == count);
    }

    private static DownloadFiles downloadRow() {
        return new com.activeandroid.query.Select().from(DownloadFiles.class).executeSingle();
    }

    @Test
    public void pdfIsDownloadedAndShownInThePdfScreen() throws Exception {
        addAttachment(server, "Estimate", "application/pdf", "pdf", PDF);
        SelfServiceMainActivity main = openWithDocuments(server, 1);

        SelfServiceStart.clickItem(main, R.id.attachmentList, 0);
        Activity pdfScreen = SelfServiceStart.next();
        assertTrue(pdfScreen instanceof LvgPdfViewActivity);
        assertEquals("Estimate", pdfScreen.getTitle().toString());

        SelfServiceStart.waitFor(() -> pdfScreen.findViewById(R.id.pdf_view).getVisibility() == View.VISIBLE);
        DownloadFiles download = downloadRow();
        assertEquals(DownloadFiles.STATUS_DOWNLOAD_SUCCESS, download.getStatus());
        assertEquals(SelfServiceStart.TICKET, download.getClaimId());
        assertArrayEquals(PDF, Files.readAllBytes(new File(download.getFilePath()).toPath()));
        assertEquals("100 %", ((TextView) pdfScreen.findViewById(R.id.download_progress)).getText().toString());
    }

    @Test
    public void otherDocumentGoesToAViewerThroughTheFileProvider() throws Exception {
        addAttachment(server, "Notes", "text/plain", "txt", TEXT);
        SelfServiceMainActivity main = openWithDocuments(server, 1);

        SelfServiceStart.clickItem(main, R.id.attachmentList, 0);
        Intent view = nextViewer();
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals(main.getPackageName(), view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(TEXT, read(view));
        // the progress dialog closes once the viewer is on
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedDownloadShowsTheErrorAndIsTriedAgainLaterAndADownloadedFileIsKept() throws Exception {
        String object = addAttachment(server, "Notes", "text/plain", "txt", null);
        SelfServiceMainActivity main = openWithDocuments(server, 1);

        // not in the storage yet: the server answers 404
        SelfServiceStart.clickItem(main, R.id.attachmentList, 0);
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.download_progress);
        SelfServiceStart.waitFor(() -> progress.getText().toString().equals(main.getString(R.string.cant_load_this_attachment)));
        assertEquals(DownloadFiles.STATUS_DOWNLOAD_ERROR, downloadRow().getStatus());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        // uploaded now: the next open downloads it
        server.store.objects.put(object, TEXT);
        SelfServiceStart.clickItem(main, R.id.attachmentList, 0);
        assertArrayEquals(TEXT, read(nextViewer()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // downloaded once: opened from the device, the server is not asked again
        server.store.objects.remove(object);
        SelfServiceStart.clickItem(main, R.id.attachmentList, 0);
        assertArrayEquals(TEXT, read(nextViewer()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The viewer asked for (ACTION_VIEW), once it is. */
    static Intent nextViewer() {
        SelfServiceStart.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    /** What a viewer reads from the handed-on content URI. */
    static byte[] read(Intent view) throws Exception {
        // not closed: closing a ParcelFileDescriptor needs java.io opened to Robolectric on Java 17
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData());
        return in.readAllBytes();
    }
}
