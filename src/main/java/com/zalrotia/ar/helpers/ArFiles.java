/*
 * Takes a measurement snapshot by grabbing the fragment's view drawing, asynchronously copying the
 * AR scene's pixels, overlaying the two and storing the result as a JPEG photo plus preview
 * registered as an upload file. Everything after the pixel copy runs in its listener on the main
 * looper. Outcomes are reported through EventUpdateUI events, success directly and failure through
 * posterror, and the optional callback runs only after a successful save.
 */
package com.zalrotia.ar.helpers;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.PixelCopy;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zalrotia.ar.CustomPlaneWrapper;
import com.zalrotia.ar.LvgArFragment;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.activities.models.StreamActivityResult;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.helpers.PhotoHelper;
import com.zalrotia.sdk.singletons.CommonSingleton;

import java.io.ByteArrayOutputStream;

public class ArFiles {
    /**
     * Tag attached to every photo saved by this class.
     */
    private static final String PHOTO_TAG = "#measurements";

    public interface ArFilesCallback {
        void onSnapshotTaken();
    }

    //region Methods for make shapshot

    /**
     * Combines the AR scene with the fragment overlay, saves the photo and its preview
     * as an upload file and recycles the bitmaps
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void snapshotTaken(final ArFilesCallback callback, LvgArFragment mLvgArFragment, Size mGLViewportSize, final Long videoId, final boolean isDemonstrationStreamActive, @Nullable final CustomPlaneWrapper customPlaneWrapper) {
        // The drawing cache is enabled only long enough to take the overlay bitmap, then turned
        // off again.
        mLvgArFragment.setDrawingCacheEnabled(true);
        final Bitmap clBitmap = Bitmap.createBitmap(mLvgArFragment.getDrawingCache());
        mLvgArFragment.setDrawingCacheEnabled(false);

        // Target bitmap sized to the GL viewport, which PixelCopy fills from the scene view.
        final Bitmap bitmap = Bitmap.createBitmap(mGLViewportSize.getWidth(), mGLViewportSize.getHeight(), Bitmap.Config.ARGB_8888);

        PixelCopy.request(mLvgArFragment.getArSceneView(), bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                // On copy failure both bitmaps are recycled and only an error event is posted.
                if (copyResult != PixelCopy.SUCCESS) {
                    bitmap.recycle();
                    clBitmap.recycle();
                    posterror();
                    return;
                }
                Bitmap bitmapToSave = PhotoHelper.overlay(bitmap, clBitmap);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 JPEG; the same bytes feed both the full photo and the preview.
                bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                String photoPath;
                String previewPath;

                StreamActivityResult streamResult = CommonSingleton.getInstance().getStreamActivityResult();
                // When the singleton holds no stream result, the count is incremented on a new
                // local instance.
                if (streamResult == null) {
                    streamResult = new StreamActivityResult();
                }
                streamResult.incPhotoCount();

                CommonSingleton.getInstance().startOfflineDemonstration(Claims.getSelectedCurrentTicket());// TODO what if it is null?

                photoPath = PhotoHelper.saveSnapshotFile(null, byteArray);
                previewPath = PhotoHelper.saveSnapshotFilePreview(byteArray);
                // All three bitmaps are recycled as soon as the bytes are saved, before the path
                // checks, so they are freed on both the error and success paths.
                bitmap.recycle();
                clBitmap.recycle();
                bitmapToSave.recycle();

                // A null path from either save ends with an error event and no upload record.
                if (photoPath == null) {
                    posterror();
                    return;
                }

                if (previewPath == null) {
                    posterror();
                    return;
                }

                Long videoCurrentDuration = null;
                // A video timestamp is recorded only while the singleton holds a video; otherwise
                // it stays null.
                if (CommonSingleton.getInstance().getVideo() != null) {
                    videoCurrentDuration = (long) CommonSingleton.getInstance().getVideoTimerValue();
                }

                // videoId is replaced by null while a demonstration stream is active.
                UploadFiles.savePhotoAsUploadFile(photoPath, 1, previewPath, PHOTO_TAG,
                        isDemonstrationStreamActive ? null : videoId, videoCurrentDuration,customPlaneWrapper);

                EventUpdateUI.postTakeSnapshotResult(true);

                if (callback != null) {
                    callback.onSnapshotTaken();
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private static void posterror(){
        EventUpdateUI.postSaveSnapshotError();
    }
    //endregion
}
