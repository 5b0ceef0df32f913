/*
 * Records picked files as claim attachments on a background thread and then starts the upload job.
 * Instances built from an Intent or a file list run getProcess, which stores metadata for files
 * already on disk. saveContentViaGooglePhotos builds an instance that first copies each content
 * Uri into a new local file. start() queues the work on one executor shared by all instances, so
 * saves run one at a time in submission order. Progress goes to the callback set with
 * setUiNotifyCallback on the worker thread, and UI start and stop events frame each run.
 */
package com.zalrotia.sdk2.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.controllers.ui.GalleryPresenter;
import com.zalrotia.sdk2.model.GalleryFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SaveHelper {
    private static final String TAG = SaveHelper.class.getSimpleName();
    /**
     * Minimum run time, 1500 ms, a getProcess job must reach before its stop event is sent without
     * delay.
     */
    private static final long   POST_DELAY = TimeUnit.MILLISECONDS.toMillis(1500);

    /**
     * Source-only marker for the two progress type strings below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProgressType {
    }

    @ProgressType
    public static final String PROGRESS_INFO = "PROGRESS_INFO";
    @ProgressType
    public static final String PROGRESS_ERROR = "PROGRESS_ERROR";

    /**
     * Created lazily by getPoolExecutor and shared by every instance.
     */
    private static ThreadPoolExecutor poolExecutor;

    private Context  context;
    private Runnable runnable;
    private String fileType;
    /**
     * Bound to the main looper; used to post the delayed stop.
     */
    private final Handler handler;

    private Intent intentData;
    private Claims claim;

    private List<GalleryFile> files;

    public interface NotifyUiCallback {
        void onProgress(@ProgressType String progressType, String message);
    }

    private NotifyUiCallback mNotifyUiCallback;

    /**
     * Used only by saveContentViaGooglePhotos, which assigns its own runnable; context, claim,
     * fileType and both input sources stay null.
     */
    private SaveHelper() {
        handler = new Handler(Looper.getMainLooper());
    }

    public SaveHelper(Intent intentData, @NonNull Context context, @NonNull Claims claim, @NonNull String fileType) {
        this.context = context;
        this.claim = claim;
        this.fileType = fileType;
        this.intentData = intentData;
        runnable = getProcess();
        handler = new Handler(Looper.getMainLooper());
    }

    public SaveHelper(List<GalleryFile> files, @NonNull Context context, @NonNull Claims claim, @NonNull String fileType) {
        this.context = context;
        this.claim = claim;
        this.fileType = fileType;
        this.files = files;
        runnable = getProcess();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * One core and one maximum thread with an unbounded queue, so jobs never run in parallel, are
     * never rejected for capacity, and the core thread stays alive between jobs.
     */
    private static ThreadPoolExecutor getPoolExecutor() {
        if (poolExecutor == null) {
            poolExecutor = new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        return poolExecutor;
    }


    /**
     * Builds the job for the two public constructors; it reads the field values when it runs, not
     * when it is built.
     */
    private Runnable getProcess() {
        return new Runnable() {
            @Override
            public void run() {
                // With neither source set, nothing is posted, so no start or stop event reaches
                // the UI.
                if (intentData == null && files == null) return;

                long startTimeMills = System.currentTimeMillis();
                EventUpdateUI.postUISaveFileStarted();
                notifyCallback(PROGRESS_INFO, LvgApplication.toString(R.string.preparing_files_for_uploading));
                List<GalleryFile> attachments = new ArrayList<>();
                // Sources are tried in order: a files parcelable list in the intent, then the
                // gallery's current selection when the intent has files_in_helper, then the
                // constructor list. An intent with neither key gives an empty list.
                if (intentData != null && intentData.hasExtra("files")) {
                    attachments = intentData.getParcelableArrayListExtra("files");
                } else if (intentData != null && intentData.hasExtra("files_in_helper")) {
                    attachments = GalleryPresenter.getInstance().getSelectedGalleryFiles();
                } else if (files != null) {
                    attachments = files;
                }
                AttachmentHelper.storeFileAlreadyAdded(attachments);
                String pictureTag = intentData == null ? null : intentData.getStringExtra("pictureTag");
                // Counts down once per non-empty file, and the shown value includes the current
                // file, giving 3, 2, 1 for three files.
                int filesLeft = attachments.size();
                for (GalleryFile selectionItem : attachments) {
                    // Zero-byte entries are skipped before any progress message, and filesLeft is
                    // not decremented for them.
                    if (Long.parseLong(selectionItem.getFileSize()) == 0) {
                        Log.e("SAVE_HELPER", "Unable to upload empty file");
                        continue;
                    }
                    String filePath = selectionItem.getFilePath();
                    // The title falls back to the display name when no title is set, and to the
                    // file path when that is also empty.
                    String title = (selectionItem.getFileTitle() == null) ? selectionItem.getFileDisplayName() : selectionItem.getFileTitle();
                    if (TextUtils.isEmpty(title)) title = filePath;
                    String sizeString = selectionItem.getFileSize();
                    long sizeNumber = Long.parseLong(sizeString);
                    String fileSize = TextFormatterUtils.bytesToString(sizeNumber);
                    String msg = LvgApplication.toString(R.string.preparing_files_for_uploading) +
                            "\nfile name: " + title +
                            "\nfile size: " + fileSize;
                    // The remaining-count line is added only when ApplicationType returns 4.
                    if (4 == ApplicationType.getApplicationType()) {
                        msg += "\nfiles left: " + filesLeft;
                    }
                    notifyCallback(PROGRESS_INFO, msg);
                    filesLeft--;
                    try {
                        long mLocalClaimId = intentData.getLongExtra("local_claim_id", 0);
                        Log.d("AttachmentHelper: localClaimId = " + intentData.getLongExtra("local_claim_id", 0));
                        if (claim == null) {
                            Claims.getClaimById(mLocalClaimId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //save all file details in database
                    AttachmentHelper.saveAttachmentInfoToDatabase(claim, filePath, title, sizeNumber, fileType, pictureTag, selectionItem.getFileExtension(), selectionItem.getMimeType());
                }
                // If under 1500 ms have passed, the stop event and upload start are posted to the
                // main thread 1000 ms later; otherwise they run at once on the worker thread.
                if ((startTimeMills + POST_DELAY) > System.currentTimeMillis()) {
                    // It might happen, when copying of file took small time, so POST_DELAY was not spent and there is need to wait with starting upload process.
                    final String tag = pictureTag;
                    handler.postDelayed(()-> stopAndNotifyLater(tag), 1000);
                } else {
                    stopAndNotify(pictureTag);
                }
            }

            private void stopAndNotifyLater(String pictureTag) {
                stopAndNotify(pictureTag);
            }

            private void stopAndNotify(String pictureTag) {
                EventUpdateUI.postUISaveFileStopped(pictureTag);
                LvgUploadJobService.startImmediately("SaveHelper - add files");
            }
        };
    }

    /**
     * Returns the size reported by the channel of a stream opened on the descriptor.
     */
    private static long getSizeFromFileDescriptor(FileDescriptor descriptor) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(descriptor)) {
            return inputStream.getChannel().size();
        }
    }

    /**
     * An empty type or message, or a missing callback, means the notice is silently dropped.
     */
    private void notifyCallback(@ProgressType String type, String message) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(message)) return;
        if (mNotifyUiCallback != null) {
            mNotifyUiCallback.onProgress(type, message);
        }
    }

    /**
     * Builds, but does not start, a job that copies each content Uri into a new local file and
     * records it for claim. Per-Uri errors are caught so one failing item does not stop the rest.
     * After the loop, the stop event is posted with an empty tag and the upload job starts.
     */
    public static SaveHelper saveContentViaGooglePhotos(List<Uri> uris, Claims claim) {
        SaveHelper instance = new SaveHelper();
        instance.runnable = new Runnable() {
            @Override
            public void run() {
                EventUpdateUI.postUISaveFileStarted();
                int filesLeft = uris.size();
                // The singular or plural message is chosen from the list size.
                String message = LvgApplication.toString(filesLeft > 1 ? R.string.get_files_from_google_photo : R.string.get_file_from_google_photo);
                instance.notifyCallback(PROGRESS_INFO, message);
                Context context = LvgApplication.getContext();
                File file = null;
                for (Uri uri : uris) {
                    file = null;
                    try {
                        String mimeType = CommonUtils.getMimeTypeFromUri(context, uri);
                        // May yield null for an unknown MIME type; the extension is then taken
                        // from the created file's path before saving.
                        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                        file = FileUtils.makeRandomFile(ext);
                        String fileName = file.getName();
                        ParcelFileDescriptor descriptor = context.getContentResolver()
                                .openFileDescriptor(uri, "r");
                        long sizeFromDescriptor = getSizeFromFileDescriptor(descriptor.getFileDescriptor());
                        // Free space is checked against the source size before copying. Without
                        // room, the item gets a PROGRESS_ERROR message and no file data is
                        // written.
                        if (FileUtils.isAvailableSpaceExist(sizeFromDescriptor)) {
                            String messageAboutFile = LvgApplication.toString(R.string.preparing_files_for_uploading) +
                                    "\nfile name: " + fileName +
                                    "\nfile size: " + TextFormatterUtils.bytesToString(sizeFromDescriptor) +
                                    "\nfiles left: " + filesLeft;
                            instance.notifyCallback(PROGRESS_INFO, messageAboutFile);
                            BufferedInputStream in = new BufferedInputStream(new FileInputStream(descriptor.getFileDescriptor()));
                            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file.getPath()));
                            // Copies in 2048-byte chunks until read returns no more bytes.
                            byte[] buf = new byte[2048];
                            int i;
                            while ((i = in.read(buf)) > 0) {
                                out.write(buf, 0, i);
                            }
                            out.flush();
                            out.close();
                            in.close();
                            Log.d(TAG, "new cached file! mime = " + mimeType + ", path =" + file.getAbsolutePath());
                            // Anything whose MIME type lacks video/ is recorded as image.
                            String type = mimeType.contains("video/") ? "video" : "image";
                            if (ext == null) {
                                try {
                                    ext = FileUtils.getExtensionByPath(file.getPath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Saved with no title and no picture tag, using the copied file's
                            // actual length.
                            AttachmentHelper.saveAttachmentInfoToDatabase(claim, file.getPath(), null, file.length(), type, null, ext, mimeType);
                        } else {
                            instance.notifyCallback(PROGRESS_ERROR, LvgApplication.toString(R.string.lack_free_space_with_support)
                                    + "\nfile name: " + fileName + "\n is not able to save");
                            filesLeft--;
                        }
                        descriptor.close();
                        filesLeft--;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Deletes only the file from the current iteration. Because file is
                        // reset each iteration, a failure before makeRandomFile deletes nothing.
                        if (file != null) {//failed to load the file, so there is no need to keep it
                            file.delete();
                        }
                    }
                }
                EventUpdateUI.postUISaveFileStopped("");
                LvgUploadJobService.startImmediately("SaveHelper - add files");
            }
        };
        return instance;
    }

    public void setUiNotifyCallback(NotifyUiCallback callback) {
        mNotifyUiCallback = callback;
    }

    /**
     * Queues the job to run after any earlier saves on the shared thread; calling it twice runs
     * the job twice.
     */
    public void start() {
        getPoolExecutor().execute(runnable);
    }
}
