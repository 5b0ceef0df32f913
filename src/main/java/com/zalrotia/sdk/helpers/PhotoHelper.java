/*
 * Turns camera output into saved JPEG snapshots and queued upload records. The byte-array and
 * bitmap entry points decode or take the picture, copy the on-screen pitch gauge on the UI thread
 * when that option is on, draw it over the image, and compress it at a quality derived from the
 * shared compression level. They then stamp EXIF attributes on the written file. uploadingSnapshot
 * stores a PhotoFiles row inside one database transaction with the current ticket, demonstration,
 * video, location and user, then posts events so the UI and the processing service react. The busy
 * flag, compression level, current video and demonstration live in CommonSingleton, and bitmaps
 * are recycled once written, so callers must not reuse them; small helpers also build and read
 * Bundle arguments.
 */
package com.zalrotia.sdk.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import androidx.exifinterface.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.ActiveAndroid;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.services.Events.EventPrepareOnlineSnapshotFile;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.LvgAppTypeSettings;
import com.zalrotia.sdk.utils.ScalingUtils;
import com.zalrotia.sdk2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

import restmodule.models.Demonstration;

public class PhotoHelper {
    /**
     * Custom tag name for the UTC offset in minutes; the other LVG tags reuse standard EXIF
     * fields, so for example the tenant value is stored in the Artist field.
     */
    public static final String LVG_TAG_TIME_ZONE = "TimeZoneOffset";
    /**
     * setExifMetaData fills this tag with the selected ticket's id.
     */
    public static final String LVG_TAG_TENANT = ExifInterface.TAG_ARTIST;
    public static final String LVG_TAG_APP_VERSION = ExifInterface.TAG_SOFTWARE;
    public static final String LVG_TAG_DATE_TIME = ExifInterface.TAG_DATETIME_ORIGINAL;
    public static final String LVG_TAG_PHONE_TYPE = ExifInterface.TAG_MAKE;
    public static final String LVG_TAG_SOURCE = ExifInterface.TAG_CAMERA_OWNER_NAME;
    public static final String LVG_TAG_PHONE_MODEL = ExifInterface.TAG_MODEL;

    /**
     * Target bounds for previews, used both for the sampling decode in saveFilePreview and for the
     * FIT scaling in the saveSnapshotFilePreview overloads.
     */
    public static final int PREVIEW_WIDTH_SIZE = 150;
    public static final int PREVIEW_HEIGHT_SIZE = 89;

    public static final String TAKE_PHOTO_AS_ATTACHMENT = "TAKE_PHOTO_AS_ATTACHMENT";
    public static final String PHOTO_TAG = "PHOTO_TAG";

    /**
     * JPEG quality starts at BASE_COMPRESSION and rises by COMPRESSION_STEP per unit of the stored
     * compress level; see callCompression.
     */
    private static final double COMPRESSION_STEP = .3;
    private static final int BASE_COMPRESSION = 70;
    private static final String TAG = "PhotoHelper";

    /**
     * Holds the values setExifMetaData writes; the coordinates stay 0 when no location is known,
     * and the writer treats that as absent.
     */
    private static class ImageAttributes {
        public String sourceFile;
        public String tenantId;
        public String appVersion;
        public String deviceType;
        public String source;
        public double longitude = 0;
        public double latitude = 0;
    }

    /**
     * Separate NullPointerException subclasses make the logged error name the step of a snapshot
     * save that failed; each one is thrown inside a try block and caught by the same method, which
     * then returns null.
     */
    private static class SaveSnapshotFileDataIsNull extends NullPointerException {
        public SaveSnapshotFileDataIsNull() {
            super("Can't save file content");
        }
    }

    private static class SaveSnapshotFilePathIsNull extends NullPointerException {
        public SaveSnapshotFilePathIsNull() {
            super("Can't get path for media file");
        }
    }

    private static class SaveSnapshotFileBitmapIsNull extends NullPointerException {
        public SaveSnapshotFileBitmapIsNull() {
            super("Can't create bitmap from image data");
        }
    }
    /**
     * Maps the stored compress level to a JPEG quality of 70 plus 0.3 per unit, truncated and
     * capped at 100. Level 50 gives 70 + 15 = 85, level 7 gives 70 + 2 = 72, and any level of 100
     * or more gives 100. There is no lower clamp, so a negative level gives a quality below 70.
     */
    private static int callCompression(int zoomPercent) {
        int result = BASE_COMPRESSION;
        result += (int) (zoomPercent * COMPRESSION_STEP);
        if (result > 100) {
            result = 100;
        }
        return result;
    }

    @Nullable
    public static <T> T getArgumentFromBundle(Bundle source, String argumentName, Class<T> type, Object defValue) {
        if (source != null && argumentName != null && type != null) {
            if (source.containsKey(argumentName)) {
                return (T) source.get(argumentName);
            }
        }
        T result = null;
        if (defValue != null) {
            result = (T) defValue;
        }
        return result;
    }

    @NonNull
    public static Bundle makeArgumentsByTag(String tag, Object value, Bundle returnVal) {
        Bundle tmpBundle = returnVal;
        if (tmpBundle == null) {
            tmpBundle = new Bundle();
        }

        if (value == null) {
            return tmpBundle;
        }

        if (value instanceof String) {
            tmpBundle.putString(tag, (String) value);
        }

        if (value instanceof Boolean) {
            tmpBundle.putBoolean(tag, (Boolean) value);
        }

        return tmpBundle;
    }

    /**
     * Draws bmp2 over bmp1 from the top-left corner onto a new bitmap with bmp1's size and config,
     * so any part of bmp2 outside bmp1's bounds is cut off. Neither input is recycled.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, new Matrix(), null);
        return bmOverlay;
    }

    /**
     * Ignores null; an exception from recycle is only printed, so callers carry on.
     */
    public static void releaseBitmap(Bitmap bitmap){
        if (bitmap != null) {
            try {
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    public static String saveFile(@NonNull File file, @NonNull Bitmap bitmap, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        out.flush();
        out.close();
        releaseBitmap(bitmap);

        return file.getPath();
    }

    /**
     * Builds a small JPEG preview of the image or video at mediaPath in the media storage
     * directory and returns its path. It returns null when the directory is unavailable, nothing
     * could be decoded, or any step throws.
     */
    public static String saveFilePreview(String mediaPath, String type) {
        String localMediaPath = null;
        int quality = callCompression(CommonSingleton.getInstance().getCompressLevel());
        try {
            // The timestamp prefix has the form JPEG__yyyyMMdd_HHmmss_; createTempFile appends a
            // unique number and .jpg, so two previews made in the same second do not collide.
            String pictureName = "JPEG__" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Calendar.getInstance().getTime());
            localMediaPath = pictureName + '_';

            File tempFile = FileUtils.getMediaStorageDir();
            if (tempFile == null) {
                return null;
            }

            File file = File.createTempFile(
                    localMediaPath,
                    ".jpg",
                    tempFile
            );

            Bitmap bitmap = null;

            // Any type other than "image" is treated as a video and gets a frame thumbnail.
            if ("image".equals(type)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions, so the sample size for the 150x89
                // preview can be chosen before the full, downsampled decode in the second pass.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mediaPath, options);
                options.inSampleSize = ScalingUtils.calculateSampleSizeByOptions(options, PREVIEW_WIDTH_SIZE, PREVIEW_HEIGHT_SIZE);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(mediaPath, options);
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Video.Thumbnails.MINI_KIND);
            }

            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.flush();
                out.close();
                releaseBitmap(bitmap);
                return file.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves camera JPEG bytes and queues the upload on a new thread, so the caller returns at
     * once. The busy flag stays set for the whole run and is cleared in finally, including after
     * an early return or an error.
     */
    public static void savePicture(final AppCompatActivity activity, final byte[] data, final String photoTag) {
        new Thread(() -> {
            try {
                CommonSingleton.getInstance().setSnapshoterBusy(true);

                // The video timer is read before saving, so the stored position matches the moment
                // of capture; it stays null when no video is active.
                Long offset = null;
                if (CommonSingleton.getInstance().getVideo() != null) {
                    offset = (long) CommonSingleton.getInstance().getVideoTimerValue();
                }

                String savedFilePath = PhotoHelper.saveSnapshotFile(activity, data);
                // saveSnapshotFile has already logged the failure; here only the UI is told that
                // the snapshot failed.
                if (savedFilePath == null) {
                    EventUpdateUI.postTakeSnapshotResult(false);
                    return;
                }

                PhotoHelper.uploadingSnapshot(savedFilePath, offset, photoTag);
            } catch (Exception ex) {
                ErrorHandler.getInstance().setError(ex, "Error on snapshot callback");
            } finally {
                CommonSingleton.getInstance().setSnapshoterBusy(false);
            }
        }).start();
    }

    /**
     * A copy of the pitch gauge view, read on the UI thread, or null when the screen has none.
     */
    private static Bitmap copyPitchGauge(AppCompatActivity activity) throws Exception {
        FutureTask<Bitmap> gaugeTask = new FutureTask<>(() -> {
            Bitmap gaugeCopy = null;
            View pitchGaugeLayout = activity.findViewById(R.id.pitch_gauge_view);
            if (pitchGaugeLayout != null) {
                try {
                    // The drawing cache is enabled only for this read and disabled in finally;
                    // createBitmap copies it so the result stays independent of the view's cache.
                    pitchGaugeLayout.setDrawingCacheEnabled(true);
                    gaugeCopy = Bitmap.createBitmap(pitchGaugeLayout.getDrawingCache(true)); //copy of the pitch gauge view
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorHandler.getInstance().setError(e, null);
                } finally {
                    pitchGaugeLayout.setDrawingCacheEnabled(false);
                }
            }
            return gaugeCopy;
        });
        // The view is read on the UI thread; runOnUiThread runs it directly when already there.
        activity.runOnUiThread(gaugeTask);
        // Blocks the calling thread until the UI thread has made the copy; an exception thrown
        // outside the inner try surfaces here as an ExecutionException.
        return gaugeTask.get();
    }

    /**
     * Saves a bitmap snapshot as JPEG, with the pitch gauge drawn over it when that option is on
     * and an activity is given, then writes EXIF data. Returns the path, or null after logging any
     * failure.
     */
    public static String saveSnapshotFile(AppCompatActivity activity, Bitmap bitmap) {
        try {
            if (bitmap == null) {
                throw new SaveSnapshotFileDataIsNull();
            }
            final int quality = callCompression(CommonSingleton.getInstance().getCompressLevel());

            Bitmap pitchGaugeBitmap = null;
            if (CommonSingleton.getInstance().isPitchGauge()) {
                if (activity != null) {
                    pitchGaugeBitmap = copyPitchGauge(activity);
                }
            }

            // Names the target file; a null result stops the save before any image work.
            File mediaStorageDir = FileNameHelper.getOutputMediaFile(FileNameHelper.MediaType.IMAGE);

            //check on success
            if (mediaStorageDir == null) {
                throw new SaveSnapshotFilePathIsNull();
            }


            if (pitchGaugeBitmap != null) { //overlay pitch gauge on picture
                if (pitchGaugeBitmap.getWidth() != bitmap.getWidth() || pitchGaugeBitmap.getHeight() != bitmap.getHeight()) { //fit pitch gauge to picture size
                    pitchGaugeBitmap = ScalingUtils.createScaledBitmap(pitchGaugeBitmap, bitmap.getWidth(), bitmap.getHeight(), ScalingUtils.ScalingLogic.CROP); //resize
                }

                // overlay returns a new bitmap, which saveFile then recycles, and the gauge copy
                // is released at once. Without a gauge, saveFile recycles the caller's bitmap
                // itself.
                bitmap = PhotoHelper.overlay(bitmap, pitchGaugeBitmap); //overlay bitmaps
                releaseBitmap(pitchGaugeBitmap);
            }

            String filePath = saveFile(mediaStorageDir, bitmap, quality);
            // EXIF is written after the JPEG exists, because ExifInterface reads and rewrites that
            // file. An IOException there is logged inside setExifMetaData and the path is still
            // returned.
            PhotoHelper.setExifMetaData(mediaStorageDir);
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.getInstance().setError(e, null);
            return null;
        }
    }

    /**
     * Same flow as the bitmap overload, but the camera's JPEG bytes are decoded first. Bytes that
     * cannot be decoded throw SaveSnapshotFileBitmapIsNull and the method returns null; the output
     * file is chosen before decoding.
     */
    public static String saveSnapshotFile(AppCompatActivity activity, byte[] data) {
        try {
            if (data == null) {
                throw new SaveSnapshotFileDataIsNull();
            }

            final int quality = callCompression(CommonSingleton.getInstance().getCompressLevel());

            Bitmap pitchGaugeBitmap = null;
            if (CommonSingleton.getInstance().isPitchGauge()) {
                if (activity != null) {
                    pitchGaugeBitmap = copyPitchGauge(activity);
                }
            }

            File mediaStorageDir = FileNameHelper.getOutputMediaFile(FileNameHelper.MediaType.IMAGE);

            //check on success
            if (mediaStorageDir == null) {
                throw new SaveSnapshotFilePathIsNull();
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, new BitmapFactory.Options());

            if (bitmap == null) {
                throw new SaveSnapshotFileBitmapIsNull();
            }

            if (pitchGaugeBitmap != null) { //overlay pitch gauge on picture
                if (pitchGaugeBitmap.getWidth() != bitmap.getWidth() || pitchGaugeBitmap.getHeight() != bitmap.getHeight()) { //fit pitch gauge to picture size
                    pitchGaugeBitmap = ScalingUtils.createScaledBitmap(pitchGaugeBitmap, bitmap.getWidth(), bitmap.getHeight(), ScalingUtils.ScalingLogic.CROP); //resize
                }

                bitmap = PhotoHelper.overlay(bitmap, pitchGaugeBitmap); //overlay bitmaps
                releaseBitmap(pitchGaugeBitmap);
            }

            String filePath = saveFile(mediaStorageDir, bitmap, quality);
            PhotoHelper.setExifMetaData(mediaStorageDir);
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.getInstance().setError(e, null);
            return null;
        }
    }

    /**
     * Saves the bitmap without any gauge overlay, stamps EXIF, and then stores the upload record
     * directly on the calling thread. The bitmap is recycled right after compressing. Any
     * exception, including one from the database step, is logged and yields null even when the
     * file was already written.
     */
    public static String saveSnapshotFileAndUploadFile(Bitmap bitmap, String photoTag) {
        try {
            if (bitmap == null) {
                throw new NullPointerException("Bitmap is null");
            }

            final int quality = callCompression(CommonSingleton.getInstance().getCompressLevel());

            File mediaStorageDir = FileNameHelper.getOutputMediaFile(FileNameHelper.MediaType.IMAGE);

            //check on success
            if (mediaStorageDir == null) {
                throw new NullPointerException("Can't get path for media file");
            }
            FileOutputStream out = new FileOutputStream(mediaStorageDir);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
            releaseBitmap(bitmap);

            String filePath = mediaStorageDir.getPath();


            PhotoHelper.setExifMetaData(mediaStorageDir);

            //uploading photo
            Long offset = null;
            if (CommonSingleton.getInstance().getVideo() != null) {
                offset = (long) CommonSingleton.getInstance().getVideoTimerValue();
            }
            PhotoHelper.uploadingSnapshot(filePath, offset, photoTag);
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.getInstance().setError(e, null);
            return null;
        }
    }

    /**
     * Writes a 150x89 preview of the bitmap, scaled with FIT logic, and saveFile recycles the
     * scaled result.
     */
    public static String saveSnapshotFilePreview(Bitmap bitmap) {
        try {
            if (bitmap == null) {
                throw new SaveSnapshotFileDataIsNull();
            }

            final int quality = callCompression(CommonSingleton.getInstance().getCompressLevel());

            File mediaStorageDir = FileNameHelper.getOutputMediaFile(FileNameHelper.MediaType.IMAGE);

            //check on success
            if (mediaStorageDir == null) {
                throw new SaveSnapshotFilePathIsNull();
            }

            Bitmap resized = ScalingUtils.createScaledBitmap(bitmap, PREVIEW_WIDTH_SIZE, PREVIEW_HEIGHT_SIZE, ScalingUtils.ScalingLogic.FIT);
            String filePath = saveFile(mediaStorageDir, resized, quality);
            setExifMetaData(mediaStorageDir);
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.getInstance().setError(e, null);
            return null;
        }
    }

    /**
     * In the byte-array variant, ScalingUtils decodes the image data straight to preview size
     * before saving.
     */
    public static String saveSnapshotFilePreview(byte[] data) {
        try {
            if (data == null) {
                throw new SaveSnapshotFileDataIsNull();
            }

            final int quality = callCompression(CommonSingleton.getInstance().getCompressLevel());

            File mediaStorageDir = FileNameHelper.getOutputMediaFile(FileNameHelper.MediaType.IMAGE);

            //check on success
            if (mediaStorageDir == null) {
                throw new SaveSnapshotFilePathIsNull();
            }

            Bitmap resized = ScalingUtils.createScaledBitmap(data, PREVIEW_WIDTH_SIZE, PREVIEW_HEIGHT_SIZE);
            String filePath = saveFile(mediaStorageDir, resized, quality);
            setExifMetaData(mediaStorageDir);
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.getInstance().setError(e, null);
            return null;
        }
    }

    //after take picture
    private static void setExifMetaData(File file) {
        // Stamps the saved JPEG with device type, library variant, app version, selected ticket
        // id, location, UTC offset, device model and capture time. Only an IOException is caught
        // and logged here; any other exception propagates to the saving method, which then returns
        // null.
        try {
            ImageAttributes attributes = new ImageAttributes();
            attributes.deviceType = CommonUtils.getDeviceType();
            final Location location = LvgLocationManager.getCurrentLocation();
            if (location != null) {
                attributes.latitude = location.getLatitude();
                attributes.longitude = location.getLongitude();
            }
            // The library variant is written both as the source tag and as the prefix of the
            // software tag.
            attributes.source = LibraryVariants.getVariant(LvgAppTypeSettings.LIBRARY_VARIANT);
            attributes.appVersion = CommonUtils.getAppInfo().versionName;

            attributes.sourceFile = file.getAbsolutePath();

            final Claims ticket = Claims.getSelectedCurrentTicket();
            if (ticket != null) {
                attributes.tenantId = Integer.toString(ticket.getTicketId());
            }

            ExifInterface exifInterface = new ExifInterface(attributes.sourceFile);
            if (attributes.tenantId != null) {
                exifInterface.setAttribute(PhotoHelper.LVG_TAG_TENANT, attributes.tenantId);
            }
            if (attributes.appVersion != null) {
                exifInterface.setAttribute(PhotoHelper.LVG_TAG_APP_VERSION, LibraryVariants.getVariant(LvgAppTypeSettings.LIBRARY_VARIANT) + " " + attributes.appVersion);
            }
            if (attributes.deviceType != null) {
                exifInterface.setAttribute(PhotoHelper.LVG_TAG_PHONE_TYPE, attributes.deviceType);
            }

            if (attributes.source != null) {
                exifInterface.setAttribute(PhotoHelper.LVG_TAG_SOURCE, attributes.source);
            }

            // A location with both coordinates exactly 0 is treated as missing and is not written.
            if (attributes.latitude != 0 || attributes.longitude != 0) {
                exifInterface.setLatLong(attributes.latitude, attributes.longitude);
            }

            TimeZone tz = TimeZone.getDefault();
            Date now = new Date();
            // offset from UTC in minutes
            int offsetFromUtc = tz.getOffset(now.getTime()) / 1000 / 60;

            // getOffset includes daylight saving for the current instant. For example, UTC+05:30
            // gives 19800000 ms / 1000 / 60 = 330, and UTC-05:00 gives -300.
            exifInterface.setAttribute(PhotoHelper.LVG_TAG_TIME_ZONE, Long.toString(offsetFromUtc));

            String MODEL = CommonUtils.getDeviceModel();
            exifInterface.setAttribute(PhotoHelper.LVG_TAG_PHONE_MODEL, MODEL);

            // The EXIF date format uses colons in the date part, and Locale.US keeps the digits
            // ASCII whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            exifInterface.setAttribute(PhotoHelper.LVG_TAG_DATE_TIME, sdf.format(Calendar.getInstance().getTime()));

            // None of the attributes set above reach the file until saveAttributes rewrites it.
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.getInstance().setError(e, "Can't set image attribute");
        }
    }


    /**
     * Records a saved snapshot for upload and notifies listeners. Missing context is stored as
     * null ids, except demonstrationId, which stays 0 when there is no demonstration. Call it only
     * after the file is fully written, because the size is read from disk here, and a missing file
     * gives size 0.
     */
    public static void uploadingSnapshot(String savedFilePath, Long offset, String photoTag) {
        //save to db
        Integer ticketId = null;
        String demonstrationUUID = null;
        int demonstrationId = 0;
        String videoUUID = null;

        Claims tickets = Claims.getSelectedCurrentTicket();
        if (tickets != null) {
            ticketId = tickets.getTicketId();
        }

        Demonstration demonstrations = CommonSingleton.getInstance().getDemonstration();
        if (demonstrations != null) {
            demonstrationUUID = demonstrations.getDemonstrationUUID();
            demonstrationId = demonstrations.getId();
        }

        if (CommonSingleton.getInstance().getVideo() != null) {
            videoUUID = CommonSingleton.getInstance().getVideo().getVideoUUID();
        }

        Location location = LvgLocationManager.getCurrentLocation();
        long size = new File(savedFilePath).length();

        PhotoFiles uploadSnapshot = new PhotoFiles();

        // The row is saved inside a transaction. If save throws, endTransaction in finally rolls
        // it back, and the exception leaves the method before any event is posted.
        ActiveAndroid.beginTransaction();
        try {
           uploadSnapshot.setTicketId(ticketId);
           uploadSnapshot.setDemonstrationUUID(demonstrationUUID);
           uploadSnapshot.setDemonstrationId(demonstrationId);
           uploadSnapshot.setVideoUUID(videoUUID);
           uploadSnapshot.setPath(savedFilePath);
           uploadSnapshot.setFileSize(size);
           uploadSnapshot.setCreateDateTime(System.currentTimeMillis());
           uploadSnapshot.setLocation(location);
           uploadSnapshot.setUser(Users.getUserBySession(SessionPrefs.getSession()));
           // Position is the video timer value as text, or null for a photo taken without an
           // active video.
           uploadSnapshot.setPosition(offset != null ? offset.toString() : null);
           uploadSnapshot.addPhotoTag(photoTag);

            uploadSnapshot.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        // Events fire only after the commit, so the processing service receives a row that is
        // already saved.
        EventUpdateUI.postTakeSnapshotResult(true);
        EventPrepareOnlineSnapshotFile.postStartProcessFile(uploadSnapshot);
        EventUpdateUI.postUpdateSnapshotUploadCount();
    }

    /**
     * Camera callback with the same save-then-upload flow as savePicture, using the activity and
     * tag passed to the constructor.
     */
    private static class SnapshotCallback implements Camera.PictureCallback {

        String photoTag;
        AppCompatActivity callingActivity;

        SnapshotCallback(AppCompatActivity parrentActivity, String tag) {
            photoTag = tag;
            callingActivity = parrentActivity;
        }

        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // The work runs on its own thread, so decoding, file writes and the database
            // transaction stay off the thread that delivers the picture.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CommonSingleton.getInstance().setSnapshoterBusy(true);

                        Long offset = null;
                        if (CommonSingleton.getInstance().getVideo() != null) {
                            offset = (long) CommonSingleton.getInstance().getVideoTimerValue();
                        }

                        String savedFilePath = PhotoHelper.saveSnapshotFile(callingActivity, data);
                        if (savedFilePath == null) {
                            EventUpdateUI.postTakeSnapshotResult(false);
                            return;
                        }

                        PhotoHelper.uploadingSnapshot(savedFilePath, offset, photoTag);
                    } catch (Exception ex) {
                        ErrorHandler.getInstance().setError(ex, "Error on snapshot callback");
                    } finally {
                        CommonSingleton.getInstance().setSnapshoterBusy(false);
                    }
                }
            }).start();
        }
    }
}
