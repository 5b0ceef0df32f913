package com.zalrotia.sdk2.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.inspector.Screens;
import com.zalrotia.sdk.services.UploadOfflineFileService;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgFileGalleryActivity;
import com.zalrotia.sdk2.activities.LvgPdfViewActivity;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;
import com.zalrotia.sdk2.activities.camera2.Sdk3CameraActivity;
import com.zalrotia.sdk2.adapters.FileGalleryAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.coremedia.iso.boxes.FileTypeBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.Date;
import java.nio.file.Files;

import stubs.server.StandIn;

/**
 * Files of the device added to a claim from its main screen: the gallery
 * (LvgFileGalleryActivity, GalleryPresenter) lists them, SaveHelper and AttachmentHelper save the
 * chosen ones as upload rows of the claim and start the upload, which takes them to S3 and the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFilesTest {

    private StandIn server;
    private DeviceFiles device;

    @Before
    public void setUp() throws Exception {
        server = SelfServiceStart.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        device = DeviceFiles.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        SelfServiceStart.closeScreens();
    }

    @Test
    public void aPickedDocumentIsSavedWithTheClaimAndUploaded() throws Exception {
        File picked = device.add(Environment.DIRECTORY_DOCUMENTS, "estimate.pdf", "application/pdf",
                MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, DocumentsTest.PDF);
        SelfServiceMainActivity main = SelfServiceStart.open(server, m -> true);

        main.findViewById(R.id.attachmentButton).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        choices.findViewById(R.id.btnUploadDocument).performClick();
        assertFalse(choices.isShowing());
        Activity gallery = SelfServiceStart.next();
        assertTrue(gallery instanceof LvgFileGalleryActivity);

        RecyclerView files = find(gallery, RecyclerView.class);
        assertEquals(1, files.getAdapter().getItemCount());
        click(files, 0);
        Button done = find(gallery, Button.class);
        assertTrue(done.isEnabled());
        done.performClick();
        assertTrue(gallery.isFinishing());

        SelfServiceStart.waitFor(() -> UploadFiles.getClaimAttachments(SelfServiceStart.TICKET).size() == 1);
        UploadFiles row = UploadFiles.getClaimAttachments(SelfServiceStart.TICKET).get(0);
        assertEquals(SelfServiceStart.TICKET, row.getClaimId());
        assertEquals(-3, row.getStatus());
        assertEquals("generic", row.getAttachmentType());
        assertEquals("application/pdf", row.getMimeType());
        assertTrue(row.getTitle().contains("estimate"));
        // a copy in the app's storage
        assertNotEquals(picked.getPath(), row.getFilePath());
        assertArrayEquals(DocumentsTest.PDF, Files.readAllBytes(new File(row.getFilePath()).toPath()));

        // saving over: the claim lists the new document; not uploaded yet, it opens from the device
        saveEnded();
        assertEquals(1, SelfServiceStart.count(main, R.id.attachmentList));
        SelfServiceStart.clickItem(main, R.id.attachmentList, 0);
        Activity pdfScreen = SelfServiceStart.next();
        assertTrue(pdfScreen instanceof LvgPdfViewActivity);
        assertEquals(View.VISIBLE, pdfScreen.findViewById(R.id.pdf_view).getVisibility());

        // the upload the app started: the server has the claim's attachment, S3 the file
        ServiceController<UploadOfflineFileService> upload = Screens.startedUploadService();
        SelfServiceStart.waitFor(() -> attachment() != null && "uploaded".equals(attachment().get("state").getAsString()));
        assertEquals(SelfServiceStart.TICKET, attachment().get("ticket_id").getAsInt());
        assertEquals("application/pdf", attachment().get("mime_type").getAsString());
        assertArrayEquals(DocumentsTest.PDF, server.store.objects.get("claims-uploads/" + attachment().get("uploading_key").getAsString()));
        Screens.stop(upload);
    }

    /** The app ends the save on the main thread: the claim's screen is told, and the upload is started (left for the test). */
    private static void saveEnded() {
        SelfServiceStart.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
    }

    private JsonObject attachment() {
        return server.store.table("attachments").first("ticket_id", SelfServiceStart.TICKET);
    }

    @Test
    public void mediaByFolderWithVideoLengthEmptyFileSkippedAndAddedFilesMarked() throws Exception {
        int image = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        device.add("DCIM/Camera", "roof.jpg", "image/jpeg", image, jpeg());
        device.add("DCIM/Camera", "walk.mp4", "video/mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, mp4(90));
        device.add("DCIM/Camera", "empty.jpg", "image/jpeg", image, new byte[0]);
        device.add("DCIM/Camera", "porch.jpg", "image/jpeg", image, jpeg());
        device.add(Environment.DIRECTORY_DOWNLOADS, "fence.jpg", "image/jpeg", image, jpeg());
        device.add(Environment.DIRECTORY_DOCUMENTS, "estimate.pdf", "application/pdf",
                MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, DocumentsTest.PDF);
        SelfServiceMainActivity main = SelfServiceStart.open(server, m -> true);

        main.findViewById(R.id.galleryButton).performClick();
        LvgFileGalleryActivity gallery = (LvgFileGalleryActivity) SelfServiceStart.next();
        RecyclerView list = find(gallery, RecyclerView.class);
        // pictures and videos by folder, no documents
        assertEquals(2, list.getAdapter().getItemCount());
        click(list, folder(gallery, "Camera"));
        assertEquals(4, list.getAdapter().getItemCount());
        click(list, file(list, "roof.jpg"));
        click(list, file(list, "walk.mp4"));
        click(list, file(list, "empty.jpg"));
        assertEquals(getString(android.R.string.ok) + " (3)", find(gallery, Button.class).getText().toString());
        // back to the folders, the choice kept
        gallery.onBackPressed();
        assertEquals(2, list.getAdapter().getItemCount());
        click(list, folder(gallery, "Camera"));
        find(gallery, Button.class).performClick();

        SelfServiceStart.waitFor(() -> UploadFiles.getClaimAttachments(SelfServiceStart.TICKET).size() == 2);
        saveEnded();
        UploadFiles video = null;
        for (UploadFiles row : UploadFiles.getClaimAttachments(SelfServiceStart.TICKET)) {
            assertTrue(row.getExternalFilePath(), row.getExternalFilePath().endsWith("roof.jpg") || row.getExternalFilePath().endsWith("walk.mp4"));
            if ("video".equals(row.getAttachmentType())) video = row;
        }
        assertEquals(90, video.getDuration());

        // opened again: the added files carry the banner
        main.findViewById(R.id.galleryButton).performClick();
        gallery = (LvgFileGalleryActivity) SelfServiceStart.next();
        list = find(gallery, RecyclerView.class);
        click(list, folder(gallery, "Camera"));
        assertEquals(View.VISIBLE, item(list, file(list, "roof.jpg")).findViewById(R.id.rlAlreadyAdded).getVisibility());
        assertEquals(View.VISIBLE, item(list, file(list, "walk.mp4")).findViewById(R.id.rlAlreadyAdded).getVisibility());
        assertEquals(View.GONE, item(list, file(list, "porch.jpg")).findViewById(R.id.rlAlreadyAdded).getVisibility());
    }

    private static int file(RecyclerView list, String name) {
        FileGalleryAdapter adapter = (FileGalleryAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getFilePath().endsWith("/" + name)) return i;
        }
        throw new AssertionError("no file " + name);
    }

    @Test
    public void eachEntryListsItsKindAndTheDocumentChoicesLeadToTheCameraOrBack() throws Exception {
        device.add("DCIM/Camera", "roof.jpg", "image/jpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, jpeg());
        device.add("Movies", "walk.mp4", "video/mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, mp4(5));
        SelfServiceMainActivity main = SelfServiceStart.open(server, m -> true);

        main.findViewById(R.id.plusButtonVideo).performClick();
        LvgFileGalleryActivity gallery = (LvgFileGalleryActivity) SelfServiceStart.next();
        assertEquals(1, gallery.getFolderAdapter().getItemCount());
        assertTrue(gallery.getFolderAdapter().getParentFolderByPosition(0).endsWith("/Movies"));
        main.findViewById(R.id.plusButtonPictures).performClick();
        gallery = (LvgFileGalleryActivity) SelfServiceStart.next();
        assertEquals(1, gallery.getFolderAdapter().getItemCount());
        assertTrue(gallery.getFolderAdapter().getParentFolderByPosition(0).endsWith("/Camera"));

        main.findViewById(R.id.plusButtonAttachments).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        choices.findViewById(R.id.btCancel).performClick();
        assertFalse(choices.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        main.findViewById(R.id.attachmentButton).performClick();
        choices = ShadowDialog.getLatestDialog();
        choices.findViewById(R.id.btnTakePicture).performClick();
        assertFalse(choices.isShowing());
        assertEquals(Sdk3CameraActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static int folder(LvgFileGalleryActivity gallery, String name) {
        for (int i = 0; i < gallery.getFolderAdapter().getItemCount(); i++) {
            if (gallery.getFolderAdapter().getParentFolderByPosition(i).endsWith("/" + name)) return i;
        }
        throw new AssertionError("no folder " + name);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** An MP4 whose movie header gives the length. */
    private static byte[] mp4(int seconds) throws Exception {
        MovieHeaderBox header = new MovieHeaderBox();
        header.setCreationTime(new Date(0));
        header.setModificationTime(new Date(0));
        header.setTimescale(1000);
        header.setDuration(seconds * 1000L);
        MovieBox movie = new MovieBox();
        movie.addBox(header);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FileTypeBox("isom", 0, Arrays.asList("isom", "mp41")).getBox(Channels.newChannel(out));
        movie.getBox(Channels.newChannel(out));
        return out.toByteArray();
    }

    static void click(RecyclerView list, int position) {
        item(list, position).performClick();
    }

    static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The first view of a type on a screen built in code (no ids). */
    static <T extends View> T find(Activity activity, Class<T> type) {
        T found = find(activity.findViewById(android.R.id.content), type);
        if (found == null) throw new AssertionError("no " + type.getSimpleName());
        return found;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
