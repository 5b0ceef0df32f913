/*
 * Records picked or generated files as UploadFiles rows tied to a claim, and keeps a path-keyed
 * map of gallery files already added. saveAttachmentInfoToDatabase copies an external file into
 * app storage and reads a video's length. It then fills and saves the row in one ActiveAndroid
 * transaction and raises the claim's file count in a second one. saveOfflineReportAsAttachment
 * sends a report PDF through the same path. The map is filled by storeFileAlreadyAdded, queried by
 * isFileAlreadyAdded, and emptied by prepareListAlreadyAdded and unregister.
 */
package com.zalrotia.sdk2.helpers;

import android.location.Location;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.coremedia.iso.IsoFile;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.helpers.PhotoHelper;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.model.GalleryFile;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import restmodule.models.Email;

public class AttachmentHelper {

    private final static String TAG = AttachmentHelper.class.getSimpleName();

    /**
     * Shared static state keyed by file path; a later file with the same path replaces the earlier
     * entry.
     */
    private static HashMap<String, GalleryFile> filesThatAlreadyAdded = new HashMap<>();

    public static boolean isFileAlreadyAdded(final String filePath) {
        return filesThatAlreadyAdded != null && filesThatAlreadyAdded.containsKey(filePath);
    }

    public static void prepareListAlreadyAdded() {
        filesThatAlreadyAdded = new HashMap<>();
    }

    /**
     * Saves performed attachment to the database
     *
     * @param filePath          Path to the new file
     * @param fileName          Tag added for generic attachments
     * @param fileSize          Size of the new file in bytes
     * @param attachmentType    Type of the new file
     * @param tag               Additional file tag
     */
    public static void saveAttachmentInfoToDatabase(final Claims claims,
                                           final String filePath,
                                           final String fileName,
                                           final long fileSize,
                                           final String attachmentType,
                                           final String tag,
                                           final String fileExtension,
                                           final String mimeType) {
        // A result of 0 means no creation time was found, so the current time is used instead.
        long createTimeOfContentAtGallery = FileUtils.getContentCreatedAt(filePath);
        if (createTimeOfContentAtGallery == 0L) {
            createTimeOfContentAtGallery = new Date().getTime();
        }

        // copies the file into app storage when it is external
        final String finalFilePath = FileUtils.checkAvailableSpaceAndCopyFileIfExternal(filePath);
        // The row records the copied path and the size read from that file, while the caller's
        // path is kept as the external file path.
        final File finalFile = new File(finalFilePath);

        double duration = 0.0;
        if ("video".equals(attachmentType)) {
            try {
                DataSource channel = new FileDataSourceImpl(finalFilePath);
                IsoFile isoFile = new IsoFile(channel);

                // The MP4 movie-header duration is in timescale units, e.g. 125500 / 1000 = 125.5
                // s, later stored rounded to 126; on any parse error the duration stays 0.
                double lengthInSeconds = (double) isoFile.getMovieBox().getMovieHeaderBox().getDuration() / isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
                duration = lengthInSeconds;
                isoFile.close();
                channel.close();
            } catch (final Exception ex) {
                Log.e(TAG, "!!! GET_VIDEO_DURATION error! " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        final UploadFiles uploadFile = new UploadFiles();

        Long id = null;
        // The row is built and saved inside a transaction, so a failure before
        // setTransactionSuccessful rolls it back in endTransaction.
        ActiveAndroid.beginTransaction();
        try {
            uploadFile.setClaims(claims);
            // A null claim is allowed: the row is saved without a claim id, and no counter is
            // incremented later.
            if (claims != null) {
                uploadFile.setClaimId(claims.getTicketId());
            }
            uploadFile.setDemonstration(CommonSingleton.getInstance().stopOfflineDemonstration());
            uploadFile.setUser(Users.getUserBySession(SessionPrefs.getSession()));
            uploadFile.setCreateDateTime(new Date());
            uploadFile.setContentCreatedAt(createTimeOfContentAtGallery);
            uploadFile.setType(2);
            uploadFile.setFilePath(finalFile.getPath());
            uploadFile.setFileSize(finalFile.length());
            uploadFile.setStatus(-3);
            uploadFile.setSyncTimestamp(System.currentTimeMillis());
            uploadFile.setExternalFilePath(filePath);
            uploadFile.setFileExtension(fileExtension);
            uploadFile.setMimeType(mimeType);
            uploadFile.setCallStatus(CommonSingleton.getInstance().isCall());

            // Non-generic files get a preview thumbnail; generic ones instead carry the file name
            // as a tag, and an optional extra tag is added for any type.
            if (!"generic".equals(attachmentType)) {
                final String thumbnailPath = PhotoHelper.saveFilePreview(finalFilePath,
                                                                         attachmentType);
                uploadFile.setThumbnailPath(thumbnailPath);
            }

            if ("generic".equalsIgnoreCase(attachmentType)) {
                uploadFile.addFileTag(fileName);
            }

            if (tag != null) {
                uploadFile.addFileTag(tag);
            }

            uploadFile.setAttachmentType(attachmentType);

            uploadFile.setDuration((int) Math.round(duration));

            // Coordinates are set only when a current location is known.
            final Location currentLocation = LvgLocationManager.getCurrentLocation();

            if (currentLocation != null) {
                uploadFile.setLongitude(currentLocation.getLongitude());
                uploadFile.setLatitude(currentLocation.getLatitude());
            }

            id = uploadFile.save();

            Log.d(TAG, "saveAttachmentInfoToDatabase for file id " + uploadFile.getId() + " is successful! filePath = " + uploadFile.getFilePath() + ", fileSize = " + uploadFile.getFileSize());

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Without a positive id, the claim counter is not touched and a critical error report is
        // sent.
        if (id == null || id <= 0) {
            Log.e(TAG, "AttachmentHelper -> error until creating new UploadFile");
            Email.sendError("CRITICAL", "AttachmentHelper -> error until creating new UploadFile",null, null);
            return;
        }

        if (claims != null) {
            // totalFiles is read, incremented and saved in its own transaction, after the upload
            // row already exists.
            ActiveAndroid.beginTransaction();
            try {
                claims.setTotalFiles(claims.getTotalFiles() + 1);
                claims.save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

    }

    public static void saveOfflineReportAsAttachment(final int claimId, final String reportPath) {
        final Claims claim = Claims.getClaimById(claimId);

        // Does nothing for an unknown claim id or an empty path.
        if (claim == null || TextUtils.isEmpty(reportPath)) {
            return;
        }

        final File file = new File(reportPath);
        final long fileSize = file.length();

        // Stored as a generic PDF attachment, so the file name becomes its tag and no thumbnail is
        // made.
        saveAttachmentInfoToDatabase(claim,
                                     reportPath,
                                     file.getName(),
                                     fileSize,
                                     "generic",
                                     null,
                                     FileUtils.getExtensionByPath(reportPath),
                                     "application/pdf");
    }

    /**
     * A null list is ignored.
     */
    public static void storeFileAlreadyAdded(final List<GalleryFile> files) {
        if (files != null) {
            for (final GalleryFile file : files) {
                filesThatAlreadyAdded.put(file.getFilePath(), file);
            }
        }
    }

    /**
     * Replaces the map with an empty one, the same as prepareListAlreadyAdded.
     */
    public static void unregister() {
        filesThatAlreadyAdded = new HashMap<>();
    }
}
