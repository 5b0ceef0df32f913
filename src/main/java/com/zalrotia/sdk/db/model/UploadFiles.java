/*
 * Stores each captured video, photo or attachment that is waiting to upload as a row of the
 * upload_files table, and holds the queries, creation paths and cleanup that move rows through
 * integer status codes. saveVideoAsUploadFile and savePhotoAsUploadFile build rows on one
 * background handler thread from the selected claim, session user, location and call state, saving
 * inside a database transaction. Queue queries pick rows by status, ordered by upload_priority
 * descending then sync_timestamp, and prepareFileCalcChecksum advances a row to
 * STATUS_PREPARE_CHECKSUM once two MD5 reads agree. deleteUploadedFiles, guarded by a static flag
 * so only one pass runs at a time, marks finished rows synchronized and removes their files after
 * a delay. Photos point at a video row through video_link_id, which validateLinkVideo checks
 * against that row's status, age and file.
 */
package com.zalrotia.sdk.db.model;

import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.TrackBox;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.zalrotia.ar.CustomPlaneWrapper;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.events.EventRefreshClaimDetail;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.helpers.FileNameHelper;
import com.zalrotia.sdk.helpers.PhotoHelper;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.services.Events.EventUploadOfflineFiles;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.TagsUtils;

import d.d.b.camera.VideoConfiguration;

import org.joda.time.format.ISODateTimeFormat;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import restmodule.models.Demonstration;

/**
 * Maps to the upload_files table with _id as the row key column, so the separate id column below
 * is a different field; lookups by database id go through _id.
 */
@Table(name = "upload_files", id = "_id")
public class UploadFiles extends Model {

    private static final String TAG = UploadFiles.class.getSimpleName();
    /**
     * Maps both status codes and priority codes to their constant names for logs and toString. The
     * two ranges do not overlap (statuses -6 to 170, priorities 700 to 1000), so one map serves
     * both, and get returns null for a code with no entry.
     */
    private static final SparseArray<String> CommandToStr = new SparseArray<>();

    /**
     * Values stored in the type column; getTypeAsString reports any value other than TYPE_VIDEO
     * and TYPE_ATTACHMENTS as Photo.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_ATTACHMENTS = 2;

    /**
     * Negative values, 0 and 1 are pipeline states; 90 and 140 to 170 are error states. The
     * queries named for uploading files all exclude the three finished values SYNCHRONIZED,
     * UPLOAD_SUCCESS and WAIT_FOR_DELETE.
     */
    public static final int STATUS_PREPARE = -3;
    public static final int STATUS_PREPARE_CHECKSUM = -2;
    public static final int STATUS_READY = -1;
    public static final int STATUS_UPLOADING = 0;
    public static final int STATUS_UPLOAD_SUCCESS = 1;
    public static final int STATUS_FILE_TICKET_SYNC_ERROR = 140;
    public static final int STATUS_FILE_NOT_FOUND = 150;
    public static final int STATUS_FILE_ACCESS_DENIED = 160;
    public static final int STATUS_FILE_UNKNOWN_ERROR = 170;
    public static final int STATUS_FILE_NETWORK_ERROR = 90;

    /**
     * Set by createEmptyOfflineVideoUploadFile on a blank row that a video record can later be
     * written into; deleteWrongFiles never removes rows in this state, and validateLinkVideo
     * treats a linked row in this state as still preparing.
     */
    public static final int STATUS_PREPARE_VIDEO_LINK = -4;
    public static final int STATUS_WAIT_FOR_DELETE = -5;
    public static final int STATUS_SYNCHRONIZED = -6;

    /**
     * Queue queries sort priority descending, so OVER_WI_FI (1000) comes first;
     * getHighestPriorityFiles returns only rows at that value, and new rows start at NORMAL
     * through the field initializer.
     */
    public static final int PRIORITY_UPLOAD_OVER_WI_FI = 1000;
    public static final int PRIORITY_UPLOAD_HIGH = 900;
    public static final int PRIORITY_UPLOAD_NORMAL = 800;
    public static final int PRIORITY_UPLOAD_LOW = 700;

    static {
        // SparseArray.append expects ascending keys and falls back to an ordered insert when a key
        // is not larger than the last, so the unsorted order here still yields a correctly keyed
        // map.
        CommandToStr.append(STATUS_PREPARE, "STATUS_PREPARE");
        CommandToStr.append(STATUS_SYNCHRONIZED, "STATUS_SYNCHRONIZED");
        CommandToStr.append(STATUS_WAIT_FOR_DELETE, "STATUS_WAIT_FOR_DELETE");
        CommandToStr.append(STATUS_PREPARE_VIDEO_LINK, "STATUS_PREPARE_VIDEO_LINK");
        CommandToStr.append(STATUS_PREPARE_CHECKSUM, "STATUS_PREPARE_CHECKSUM");
        CommandToStr.append(STATUS_READY, "STATUS_READY");
        CommandToStr.append(STATUS_UPLOADING, "STATUS_UPLOADING");
        CommandToStr.append(STATUS_UPLOAD_SUCCESS, "STATUS_UPLOAD_SUCCESS");

        CommandToStr.append(STATUS_FILE_TICKET_SYNC_ERROR, "STATUS_FILE_TICKET_SYNC_ERROR");
        CommandToStr.append(STATUS_FILE_NOT_FOUND, "STATUS_FILE_NOT_FOUND");
        CommandToStr.append(STATUS_FILE_ACCESS_DENIED, "STATUS_FILE_ACCESS_DENIED");
        CommandToStr.append(STATUS_FILE_UNKNOWN_ERROR, "STATUS_FILE_UNKNOWN_ERROR");
        CommandToStr.append(STATUS_FILE_NETWORK_ERROR, "STATUS_FILE_NETWORK_ERROR");

        CommandToStr.append(PRIORITY_UPLOAD_OVER_WI_FI, "PRIORITY_UPLOAD_OVER_WI_FI");
        CommandToStr.append(PRIORITY_UPLOAD_HIGH, "PRIORITY_UPLOAD_HIGH");
        CommandToStr.append(PRIORITY_UPLOAD_NORMAL, "PRIORITY_UPLOAD_NORMAL");
        CommandToStr.append(PRIORITY_UPLOAD_LOW, "PRIORITY_UPLOAD_LOW");
    }

    /**
     * Results of validateLinkVideo; getLinkVideo returns a row only for VALID_VIDEO_LINK.
     */
    public enum LinkVideoValidateStatus {
        INVALID_VIDEO_LINK,
        VALID_VIDEO_LINK,
        NO_VIDEO_LINK,
        VIDEO_LINK_IN_PREPARE_MODE
    }

    /**
     * 72 hours, 259,200,000 ms after createDateTime; past that a synchronized non-video row with
     * awsIsUpload set becomes removable in deleteUploadedFiles.
     */
    private static final long DELETE_DELAY_AFTER_SYNC = TimeUnit.HOURS.toMillis(72);
    /**
     * 70 minutes, 4,200,000 ms. Serves two limits: deleteWrongFiles spares broken rows whose
     * sync_timestamp is newer than this, and isVideoFileDeleteDelayEnd lets synchronized video
     * rows be removed once this long has passed since createDateTime.
     */
    private static final long MAX_VIDEO_DURATION = TimeUnit.MINUTES.toMillis(70);
    /**
     * Makes deleteUploadedFiles non-reentrant: a call made while another pass holds the flag
     * returns without doing anything, and the finally block releases it even when the pass throws.
     */
    private static final AtomicBoolean isDeleteFileBusy = new AtomicBoolean(false);

    /**
     * Created lazily by startUploadFilesHandlerThread; the record builds posted by
     * saveVideoAsUploadFile and savePhotoAsUploadFile run on its looper one after another in
     * posting order.
     */
    private static Handler sUploadFilesHandler;
    private static HandlerThread sUploadFilesHandlerThread;

    @Column(name = "id")
    private long id;

    /**
     * Stored as a reference to a Claims row; claimId below keeps the claim's ticket id as a plain
     * integer for the claim_id queries.
     */
    @Column(name = "Claims")
    private Claims claims;

    @Column(name = "claim_id")
    private int claimId;

    @Column(name = "Demonstrations")
    private Demonstrations demonstrations;

    /**
     * The per-user queries compare this column with the user's row id or test it for NULL, so the
     * combined counts include rows saved with no session user alongside the current user's.
     */
    @Column(name = "Users")
    private Users users;

    @Column(name = "type")
    private int type;

    @Column(name = "audio_status")
    private int audioStatus;

    /**
     * Holds one of the STATUS_ constants; saveNewStatus also refreshes syncTimestamp and saves,
     * while setStatus changes only this field in memory.
     */
    @Column(name = "status")
    private int status;

    /**
     * Absolute path of the media on disk; getUploadFileByPath and both hash lookups also match
     * rows by it, and deleteWrongFiles treats an empty string here as a broken row.
     */
    @Column(name = "file_path")
    private String filePath;

    @Column(name = "external_file_path")
    private String externalFilePath;

    /**
     * Stored in the taken_at column; both creation paths set it to the current time in
     * milliseconds.
     */
    @Column(name = "taken_at")
    private long contentCreatedAt;

    /**
     * Epoch milliseconds in the create_file column; zero means unset, which getCreateDateTime
     * replaces with the current time, and both delete delays are measured from this value.
     */
    @Column(name = "create_file")
    private long createDateTime;

    /**
     * Byte length compared with offset by isUploaded; deleteWrongFiles treats zero as broken, and
     * getPreparingUploadFiles looks for zero in placeholder rows.
     */
    @Column(name = "file_size")
    private long fileSize;

    @Column(name = "file_extension")
    private String fileExtension;

    @Column(name = "mime_type")
    private String mimeType;

    /**
     * Second sort key of the queue queries after upload_priority, oldest first; saveNewStatus
     * resets it to now, and deleteWrongFiles uses it as the age of a broken row.
     */
    @Column(name = "sync_timestamp")
    private long syncTimestamp;

    @Column(name = "thumbnail_path")
    private String thumbnailPath;

    /**
     * Whole seconds; saveVideoAsUploadFile drops the millisecond remainder when it fills this.
     */
    @Column(name = "duration")
    private int duration;

    /**
     * Holds the tag string kept by addFileTag, deleteFileTag, clearFileTags and replaceTag.
     */
    @Column(name = "title")
    private String title;

    //Upload state params
    @Column(name = "aws_policy")
    private String awsPolicy;

    @Column(name = "aws_signature")
    private String awsSignature;

    @Column(name = "aws_key")
    private String awsKey;

    /**
     * isAswUploadIdValidation is true while this is null, and clearAwsUploadAndSave sets it back
     * to null.
     */
    @Column(name = "aws_uploadId")
    private String awsUploadId;

    /**
     * Must be true, besides the elapsed delay, before deleteUploadedFiles removes a synchronized
     * row.
     */
    @Column(name = "aws_is_upload")
    private boolean awsIsUpload;

    /**
     * Bytes already sent; isUploaded turns true once this reaches fileSize, and
     * clearAwsUploadAndSave rewinds it to 0.
     */
    @Column(name = "offset")
    private long offset;

    /**
     * MD5 from the first read in prepareFileCalcChecksum, compared with a second read before the
     * row advances.
     */
    @Column(name = "checksum")
    private String checksum;

    @Column(name = "is_upload_chunk")
    private boolean isUploadChunk;

    @Column(name = "width")
    private int width;

    @Column(name = "height")
    private int height;

    /**
     * Both coordinates stay 0 when no location was available; getLatLng treats a 0 in either one
     * as no position.
     */
    @Column(name = "longitude")
    private double longitude;

    @Column(name = "latitude")
    private double latitude;

    @Column(name = "upload_priority")
    private int uploadPriority = PRIORITY_UPLOAD_NORMAL;

    @Column(name = "fps")
    private int fps;

    @Column(name = "videoBitrate")
    private int videoBitrate;

    @Column(name = "demonstration_id")
    private int demonstrationId;

    @Column(name = "demonstration_uuid_hash")
    private String demonstrationUUID;

    @Column(name = "demonstrationCode")
    private String demonstrationCode;

    @Column(name = "video_uuid_hash")
    private String videoUUID;

    /**
     * photo_uuid_hash and attachment_uuid_hash are the columns searched first by
     * getPhotoFileByHash and getAttachmentFileByHash.
     */
    @Column(name = "photo_uuid_hash")
    private String photoUUID;

    @Column(name = "attachment_uuid_hash")
    private String attachmentUUID;

    @Column(name = "attachment_request_id")
    private String attachmentRequestID;

    @Column(name = "attachment_type")
    private String attachmentType;

    @Column(name = "demo_request_id")
    private String demoRequestID;

    @Column(name = "video_request_id")
    private String videoRequestID;

    @Column(name = "photo_request_id")
    private String photoRequestID;

    /**
     * Copied from the singleton's isCall when the row is created.
     */
    @Column(name = "isCallStatus")
    private boolean isCallStatus;

    @Column(name = "measurements_metadata")
    private String measurementsMetadata;

    /**
     * Text form of a number: the video timer value for photos linked to a video, or the caller's
     * position otherwise; null when neither applies or the timer reads 0.
     */
    @Column(name = "photo_position")
    private String position;

    @Column(name = "remote_id")
    private long remoteId;

    /**
     * Set by setVideoLinkId to the moment the link was made; validateLinkVideo measures its
     * six-hour limit from here.
     */
    @Column(name = "create_link_timestamp")
    private long createLinkTimestamp;

    /**
     * Set on photo files to link them to a video file. Relation one to many for Video files
     *
     * @see UploadFiles#getLinkPhotos from Video file
     */
    @Column(name = "video_link_id")
    private long videoLinkId;

    @Column(name = "auditStreamType")
    private String auditStreamType;

    @Column(name = "audioBitrate")
    private int audioBitrate;

    @Column(name = "audioChannels")
    private int audioChannels;

    /**
     * No-argument constructor that ActiveAndroid uses when turning query results into objects, and
     * that the creation paths below call.
     */
    public UploadFiles() {
        super();
    }

    /**
     * Saves a blank row in STATUS_PREPARE_VIDEO_LINK at once so it has an _id, which a caller can
     * pass as videoUploadFileId to saveVideoAsUploadFile or use as a video link. All other fields
     * stay at defaults, so file_size is 0 and getPreparingUploadFiles matches it.
     */
    @NonNull
    public static UploadFiles createEmptyOfflineVideoUploadFile() {
        UploadFiles uploadFile = new UploadFiles();
        uploadFile.saveNewStatus(UploadFiles.STATUS_PREPARE_VIDEO_LINK);
        return uploadFile;
    }

    /**
     * Builds and saves a row for an existing file, setting fixed video properties (bitrate
     * 2,000,000, 720x480, 30 fps) instead of reading them from the file; the duration comes from
     * the caller. Unlike saveVideoAsUploadFile it sets no claimId, leaving that column 0, and it
     * saves once at the end without a transaction.
     */
    public static UploadFiles createDebugUploadFiles(Claims claims, int type, File file, int videoDuration) {

        Location currentLocation = LvgLocationManager.getCurrentLocation();

        UploadFiles uploadFiles = new UploadFiles();

        uploadFiles.setStatus(STATUS_PREPARE);
        uploadFiles.setClaims(claims);
        uploadFiles.setDemonstration(CommonSingleton.getInstance().stopOfflineDemonstration(claims));
        Users user = Users.getUserBySession(SessionPrefs.getSession());
        uploadFiles.setUser(user);
        uploadFiles.setType(type);
        uploadFiles.setFilePath(file.getAbsolutePath());
        uploadFiles.setCreateDateTime(new Date());
        uploadFiles.setFileSize(file.length());
        uploadFiles.setSyncTimestamp(System.currentTimeMillis());
        uploadFiles.setCallStatus(CommonSingleton.getInstance().isCall());

        // Location is optional; without it both coordinates stay 0, which getLatLng reports as no
        // position.
        if (currentLocation != null) {
            uploadFiles.setLongitude(currentLocation.getLongitude());
            uploadFiles.setLatitude(currentLocation.getLatitude());
        }

        if (type == TYPE_VIDEO) {
            uploadFiles.setVideoBitrate(2000000);
            uploadFiles.setDuration(videoDuration);
            uploadFiles.setWidth(720);
            uploadFiles.setHeight(480);
            uploadFiles.setFps(30);
            uploadFiles.setAuditStreamType(CommonSingleton.getInstance().getStreamQualityMode().getModeName());
        }

        uploadFiles.setUploadPriority(PRIORITY_UPLOAD_NORMAL);

        uploadFiles.save();

        return uploadFiles;
    }

    /**
     * _ID matches the _id key column because SQLite column names ignore case; no matching row
     * gives null.
     */
    @Nullable
    public static UploadFiles getUploadFilesById(long id) {
        return new Select().from(UploadFiles.class).where("_ID = ?", id).executeSingle();
    }

    @Nullable
    public static UploadFiles getUploadFileByPath(String path) {
        return new Select().from(UploadFiles.class).where("file_path=?", path).executeSingle();
    }

    /**
     * Falls back to matching the same string against file_path, so callers may pass either a photo
     * UUID or a path; when both lookups miss, the result is null.
     */
    @Nullable
    public static UploadFiles getPhotoFileByHash(String hash) {
        UploadFiles uploadFile = new Select().from(UploadFiles.class).where("photo_uuid_hash=?", hash).executeSingle();
        return uploadFile == null
                ? new Select().from(UploadFiles.class).where("file_path=?", hash).executeSingle() : uploadFile;
    }

    /**
     * Same two-step lookup as getPhotoFileByHash, searching the attachment UUID column first.
     */
    @Nullable
    public static UploadFiles getAttachmentFileByHash(String hash) {
        UploadFiles uploadFile = new Select().from(UploadFiles.class).where("attachment_uuid_hash=?", hash).executeSingle();
        return uploadFile == null
                ? new Select().from(UploadFiles.class).where("file_path=?", hash).executeSingle() : uploadFile;
    }

    /**
     * Every row not yet finished, which covers placeholders, prepared, queued, uploading and error
     * states alike.
     */
    @NonNull
    public static List<UploadFiles> getAllUploadingFiles() {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("status != ? and status != ? and status != ?",
                        STATUS_SYNCHRONIZED, STATUS_UPLOAD_SUCCESS, STATUS_WAIT_FOR_DELETE)
                .execute());
    }

    /**
     * Mixes UploadFiles rows and PhotoFiles results in one Model list, UploadFiles first, so
     * callers must check each element's class.
     */
    @NonNull
    public static List<Model> getAllUploadingFilesList() {
        List<Model> result = new ArrayList<>();

        List<UploadFiles> videosAndAttachments = new Select().from(UploadFiles.class)
                .and("status != ? and status != ? and status != ?",
                STATUS_SYNCHRONIZED, STATUS_UPLOAD_SUCCESS, STATUS_WAIT_FOR_DELETE)
                .execute();

        if (videosAndAttachments != null) {
            result.addAll(videosAndAttachments);
        }

        result.addAll(PhotoFiles.getUploadingFilesList());

        return result;
    }

    /**
     * Capped at 2000 rows with no ordering.
     */
    public static List<UploadFiles> getAllFiles() {
        return new Select().from(UploadFiles.class).limit(2000).execute();
    }

    @NonNull
    public static List<UploadFiles> getUploadingFilesByClaimId(int id) {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("status != ? and status != ? and status != ? and claim_id  = ?",
                        STATUS_SYNCHRONIZED, STATUS_UPLOAD_SUCCESS, STATUS_WAIT_FOR_DELETE, id)
                .execute());
    }

    /**
     * Returns every row for the claim id whatever its status or type.
     */
    @NonNull
    public static List<UploadFiles> getClaimById(Integer id) {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("claim_id = ?", id)
                .execute());
    }

    /**
     * Get uploading files (video, photo and attachment) for current user
     * OR
     * files with null user
     */
    @NonNull
    public static List<UploadFiles> getUploadingFilesForCurrentUserOrNullUser(Users currentUser) {
        // Runs two queries and concatenates them: the current user's unfinished rows, skipped when
        // currentUser is null, then the unfinished rows with no user. With a null user the result
        // equals getUploadingFilesByUser(null).
        List<UploadFiles> filesOfCurrentUser = new ArrayList<>();
        if (currentUser != null) {
            filesOfCurrentUser = nonNullResult(new Select().from(UploadFiles.class)
                    .where(" Users = " + currentUser.getId())
                    .and("status != ? and status != ? and status != ?",
                            STATUS_SYNCHRONIZED, STATUS_UPLOAD_SUCCESS, STATUS_WAIT_FOR_DELETE)
                    .execute());
        }

        List<UploadFiles> filesOfExaminerWithNullUser = nonNullResult(new Select().from(UploadFiles.class)
                .where(" Users is NULL")
                .and("status != ? and status != ? and status != ?",
                        STATUS_SYNCHRONIZED, STATUS_UPLOAD_SUCCESS, STATUS_WAIT_FOR_DELETE)
                .execute());

        List<UploadFiles> result = new ArrayList<>();
        result.addAll(filesOfCurrentUser);
        result.addAll(filesOfExaminerWithNullUser);

        return result;
    }

    /**
     * Get uploading files (video, photo and attachment) for user
     */
    @NonNull
    public static List<UploadFiles> getUploadingFilesByUser(Users currentUser) {
        // Unlike the method above, a null user selects only rows with no user, and a given user
        // selects only that user's rows.
        String userParams;

        if (currentUser == null) {
            userParams = "Users is NULL";
        } else {
            userParams = " Users = " + currentUser.getId();
        }

        return nonNullResult(new Select().from(UploadFiles.class)
                .where(userParams)
                .and("status != ? and status != ? and status != ?",
                        STATUS_SYNCHRONIZED, STATUS_UPLOAD_SUCCESS, STATUS_WAIT_FOR_DELETE)
                .execute());
    }

    /**
     * Counts unfinished rows for every user by loading them, then adds
     * PhotoFiles.getCountFilesNotUploaded.
     */
    public static int getTotalUploadingFile() {
        List<UploadFiles> uploadingFiles = new Select().from(UploadFiles.class)
                .where("status != ? and status != ? and status != ?",
                        STATUS_SYNCHRONIZED, STATUS_UPLOAD_SUCCESS, STATUS_WAIT_FOR_DELETE).execute();

        return (uploadingFiles != null ? uploadingFiles.size() : 0)
                + PhotoFiles.getCountFilesNotUploaded();
    }

    /**
     * Per-user total: the user's unfinished rows, plus unfinished rows with no user, plus the
     * PhotoFiles count; with a null user only the last two are summed. Uses count queries instead
     * of loading rows.
     */
    public static int getTotalUploadingFile(@Nullable Users currentUser) {
        int uploadingVideosAndAttachments = 0;
        if (currentUser != null) {
            uploadingVideosAndAttachments = new Select().from(UploadFiles.class)
                    .where("Users = ?", currentUser.getId())
                    .and("status != ? and status != ? and status != ?",
                            STATUS_SYNCHRONIZED, STATUS_UPLOAD_SUCCESS, STATUS_WAIT_FOR_DELETE).count();
        }

        return uploadingVideosAndAttachments + new Select().from(UploadFiles.class)
                .where("Users is NULL")
                .and("status != ? and status != ? and status != ?",
                        STATUS_SYNCHRONIZED, STATUS_UPLOAD_SUCCESS, STATUS_WAIT_FOR_DELETE).count()
                + PhotoFiles.getCountFilesNotUploaded();
    }

    /**
     * Whether some uploading files belong to an account other than the current one.
     */
    public static boolean isHasUploadFilesForDifferentAccounts() {
        // A mismatch means some unfinished row belongs to another user. Example: 5 unfinished
        // rows, 3 for the current user and 1 with no user, plus 2 photos gives 7 against 6, so the
        // result is true.
        return UploadFiles.getTotalUploadingFile() != UploadFiles.getTotalUploadingFile(Users.getCurrentUserLogin());
    }

    /**
     * Every row of the claim whatever its status, most recent sync_timestamp first.
     */
    public static List<UploadFiles> getTotalFilesByClaimId(int id) {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("claim_id=?", id).orderBy("sync_timestamp DESC")
                .execute());
    }

    /**
     * Each or-clause repeats the claim id so the three finished statuses are matched only within
     * that claim, most recent first.
     */
    public static List<UploadFiles> getSuccessfullyUploadedFilesByClaimId(int id) {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("claim_id=? and status=?", id, STATUS_SYNCHRONIZED)
                .or("claim_id=? and status = ?", id, STATUS_UPLOAD_SUCCESS)
                .or("claim_id=? and status = ?", id, STATUS_WAIT_FOR_DELETE)
                .orderBy("sync_timestamp DESC")
                .execute());
    }

    //Files being uploaded, or, if there are none, files ready for upload
    @NonNull
    public static List<UploadFiles> getUploadingFiles() {
        // When any row is UPLOADING only those come back, so READY rows wait until nothing is in
        // progress. Example: A (priority 1000, ts 5), B (800, ts 1), C (1000, ts 2) are returned
        // as C, A, B.
        List<UploadFiles> uploadingVideos = new Select().from(UploadFiles.class)
                .where("status=? ORDER BY upload_priority desc, sync_timestamp",
                        STATUS_UPLOADING)
                .execute();

        if (uploadingVideos.isEmpty()) {
            uploadingVideos = new Select().from(UploadFiles.class)
                    .where("status=? ORDER BY upload_priority desc, sync_timestamp",
                            STATUS_READY)
                    .execute();
        }
        return nonNullResult(uploadingVideos);
    }

    /**
     * Rows in STATUS_PREPARE, in the same priority-then-age order as the upload queue.
     */
    @NonNull
    public static List<UploadFiles> getPrepareFiles() {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("status=? ORDER BY upload_priority desc, sync_timestamp", STATUS_PREPARE)
                .execute());
    }

    /**
     * Unlike the uploading queries, keeps STATUS_UPLOAD_SUCCESS rows; only WAIT_FOR_DELETE and
     * SYNCHRONIZED are excluded.
     */
    @NonNull
    public static List<UploadFiles> getNotSynchronizedFiles() {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("status != ? and status != ?",
                        STATUS_WAIT_FOR_DELETE,
                        STATUS_SYNCHRONIZED)
                .execute());
    }

    /**
     * Sorted by type ascending, so videos (0) come before photos (1) and attachments (2).
     */
    @NonNull
    public static List<UploadFiles> getPrepareChecksumFiles() {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("status=?", STATUS_PREPARE_CHECKSUM)
                .orderBy("type asc")
                .execute());
    }

    /**
     * Returns the first non-empty group in the order NETWORK_ERROR, UNKNOWN_ERROR,
     * WAIT_FOR_DELETE, so a later group is seen only once the earlier ones are empty;
     * ACCESS_DENIED, NOT_FOUND and TICKET_SYNC_ERROR rows never appear here.
     */
    @NonNull
    public static List<UploadFiles> getUploadFilesChecking() {
        List<UploadFiles> uploadingVideos = new Select().from(UploadFiles.class)
                .where("status=? ORDER BY upload_priority desc, sync_timestamp", STATUS_FILE_NETWORK_ERROR)
                .execute();
        if (uploadingVideos.isEmpty()) {
            uploadingVideos = new Select().from(UploadFiles.class)
                    .where("status=? ORDER BY upload_priority desc, sync_timestamp", STATUS_FILE_UNKNOWN_ERROR)
                    .execute();
        }
        if (uploadingVideos.isEmpty()) {
            uploadingVideos = new Select().from(UploadFiles.class)
                    .where("status=? ORDER BY upload_priority desc, sync_timestamp", STATUS_WAIT_FOR_DELETE)
                    .execute();
        }
        return nonNullResult(uploadingVideos);
    }

    /**
     * Rows at the Wi-Fi priority whatever their status, videos first.
     */
    @NonNull
    public static List<UploadFiles> getHighestPriorityFiles() {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("upload_priority=?", UploadFiles.PRIORITY_UPLOAD_OVER_WI_FI)
                .orderBy("type asc")
                .execute());
    }

    /**
     * The claim queries by type ignore status, so they include finished and placeholder rows as
     * well as queued ones.
     */
    @NonNull
    public static List<UploadFiles> getClaimPhotos(Integer claimId) {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("claim_id=? and type = ?", claimId, TYPE_PHOTO)
                .execute());
    }

    @NonNull
    public static List<UploadFiles> getClaimVideo(Integer claimId) {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("claim_id=? and type = ?", claimId, TYPE_VIDEO)
                .execute());
    }

    @NonNull
    public static List<UploadFiles> getClaimAttachments(Integer claimId) {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("claim_id=? and type = ?", claimId, TYPE_ATTACHMENTS)
                .execute());
    }

    /**
     * Only a SYNCHRONIZED row is really deleted; other statuses are at most parked for later. A
     * row that still has linked photos in STATUS_PREPARE_CHECKSUM is kept, moving from
     * UPLOAD_SUCCESS to WAIT_FOR_DELETE when it was in that state.
     */
    public static void removeFile(UploadFiles uploadFile) {
        if (uploadFile == null) {
            Log.e("we cannot remove a nullable-file");
            return;
        }
        Log.d(TAG, "removeFile() ->  " +
                (uploadFile.getFilePath() == null ? "" : uploadFile.getFilePath()));
        int status = uploadFile.getStatus();

        //Keep video files that still have linked photos
        if (uploadFile.getLinkPhotos().size() > 0) {
            if (STATUS_UPLOAD_SUCCESS == status) {
                uploadFile.setStatus(STATUS_WAIT_FOR_DELETE);
                uploadFile.save();
            }
            return;
        }
        // READY and UPLOAD_SUCCESS rows are parked as WAIT_FOR_DELETE for a later pass; every
        // other unsynchronized status is left unchanged.
        if (status != STATUS_SYNCHRONIZED) {
            if (status == STATUS_READY || status == STATUS_UPLOAD_SUCCESS) {
                uploadFile.setStatus(STATUS_WAIT_FOR_DELETE);
                uploadFile.save();
            }
            return;
        }
        //Delete file
        UploadFileETag.clearPartETags(uploadFile);
        FileUtils.deleteFileFromDisk(uploadFile.getThumbnailPath());

        //Attachments may be external files, so only delete our own
        if (TYPE_ATTACHMENTS == uploadFile.getType()) {
            FileUtils.deleteFileIfOur(uploadFile.getFilePath());
        } else {
            FileUtils.deleteFileFromDisk(uploadFile.getFilePath());
        }
        //Delete file and upload file information
        SynchronizedFiles.storeUploadFile(uploadFile);
        uploadFile.delete();
    }

    /**
     * Works in two phases: every WAIT_FOR_DELETE and UPLOAD_SUCCESS row is saved as SYNCHRONIZED,
     * then each SYNCHRONIZED row with awsIsUpload set is passed to removeFile once its delay has
     * passed, 70 minutes from creation for videos and 72 hours for everything else. Any exception
     * is logged, and the busy flag is released either way.
     */
    public static void deleteUploadedFiles() {
        if (isDeleteFileBusy.compareAndSet(false, true)) {
            try {
                List<UploadFiles> uploadFiles = new ArrayList<>();

                // Both finished states are collected before any change, each oldest first.
                uploadFiles.addAll(UploadFiles.getFilesByStatus(STATUS_WAIT_FOR_DELETE));
                uploadFiles.addAll(UploadFiles.getFilesByStatus(STATUS_UPLOAD_SUCCESS));

                for (UploadFiles uploadFile : uploadFiles) {
                    uploadFile.saveNewStatus(UploadFiles.STATUS_SYNCHRONIZED);
                }

                // Re-read after the update, so this list holds the rows just marked plus those
                // synchronized on earlier passes.
                List<UploadFiles> uploadFilesWithAwsId = UploadFiles.getFilesByStatus(STATUS_SYNCHRONIZED);

                for (UploadFiles uploadFile : uploadFilesWithAwsId) {
                    // Example: a photo created at time T with awsIsUpload true is removed on the
                    // first pass after T + 259,200,000 ms; a video row needs only T + 4,200,000
                    // ms.
                    if (uploadFile.isAwsIsUpload() && uploadFile.isDeleteDelayEnd()) {
                        if (!uploadFile.isVideo()) {
                            UploadFiles.removeFile(uploadFile);
                        }
                    }
                    if (uploadFile.isAwsIsUpload() && uploadFile.isVideoFileDeleteDelayEnd()) {
                        // isVideo also counts attachments whose attachmentType is video, so they
                        // follow the shorter delay.
                        if (uploadFile.isVideo()) {
                            UploadFiles.removeFile(uploadFile);
                        }
                    }
                }

                // Runs on every pass that reaches here, then posts the event that starts offline
                // file processing; an exception earlier in the pass skips both.
                UploadFiles.deleteWrongFiles();
                EventUploadOfflineFiles.postStartProcessFile();
            } catch (Exception e) {
                Log.e(TAG, "onEventDeleteOfflineFiles error: " + e);
                e.printStackTrace();
            } finally {
                isDeleteFileBusy.set(false);
            }
        }
    }

    /**
     * A row counts as broken when file_size is 0 or file_path is the empty string; a NULL
     * file_path does not match that test. Only the row is deleted here, no file on disk.
     */
    private static void deleteWrongFiles() {
        List<UploadFiles> allFiles = new Select().from(UploadFiles.class)
                .where("file_size=? OR file_path=?", 0, "").execute();
        if (allFiles != null) {
            long maxVideoDurationDelay = UploadFiles.MAX_VIDEO_DURATION;
            long borderForRemove = System.currentTimeMillis() - maxVideoDurationDelay;
            for (UploadFiles brokenFile : allFiles) {
                boolean fileNotInUse = !CommonSingleton
                        .getInstance().isUploadFileRecording(brokenFile);
                // Deleted only if the singleton says it is not being recorded, its sync_timestamp
                // is more than 70 minutes old and it is not a placeholder. Example: a broken row
                // synced 2 hours ago goes; one synced 30 minutes ago survives this pass.
                if (fileNotInUse
                        && brokenFile.getSyncTimestamp() < borderForRemove
                        && brokenFile.getStatus() != STATUS_PREPARE_VIDEO_LINK) {
                    Log.e(TAG, "Broken wrong file! file.getId() = " + brokenFile.getId()
                            + ", file.getFilePath() = " + brokenFile.getFilePath()
                            + ", file.getFileSize() = " + brokenFile.getFileSize());
                    // Each deletion runs in its own transaction, so one failure does not undo
                    // earlier deletions.
                    ActiveAndroid.beginTransaction();
                    try {
                        brokenFile.delete();
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * Placeholders that are still empty: STATUS_PREPARE_VIDEO_LINK with file_size 0.
     */
    @NonNull
    public static List<UploadFiles> getPreparingUploadFiles() {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("status = ? and file_size = ?",
                        UploadFiles.STATUS_PREPARE_VIDEO_LINK, 0)
                .execute());
    }

    /**
     * Every video row still in the placeholder status, whatever its size.
     */
    @NonNull
    public static List<UploadFiles> getPossibleInvalidVideoFile() {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("status=? and type=?",
                        UploadFiles.STATUS_PREPARE_VIDEO_LINK,
                        UploadFiles.TYPE_VIDEO)
                .execute());
    }

    /**
     * Turns a null query result into an empty mutable list so callers can iterate and add without
     * null checks.
     */
    @NonNull
    private static List<UploadFiles> nonNullResult(List<UploadFiles> files) {
        return files == null ? new ArrayList<>() : files;
    }

    /**
     * Rows with the given status, oldest sync_timestamp first.
     */
    @NonNull
    private static List<UploadFiles> getFilesByStatus(int status) {
        return nonNullResult(new Select().from(UploadFiles.class)
                .where("status=? ORDER BY sync_timestamp", status)
                .execute());
    }

    /**
     * Counts unfinished UploadFiles rows, then PhotoFiles uploads, per claim, keyed by the claim's
     * ticket id as a string; entries without a claim are skipped. Example: two videos and one
     * photo on ticket 42 give a map of "42" to 3.
     */
    @NonNull
    public static Map<String, Integer> getMapOfClaimsWithUploadingFiles() {
        Map<String, Integer> claimCountMap = new HashMap<>();
        List<UploadFiles> uploadingFiles = UploadFiles.getAllUploadingFiles();
        for (UploadFiles file : uploadingFiles) {
            Claims claims = file.getClaims();
            if (claims == null) {
                continue;
            }
            String claimId = "" + claims.getTicketId();
            Integer totalFiles;
            if (claimCountMap.containsKey(claimId)) {
                totalFiles = claimCountMap.get(claimId);
                if (totalFiles == null) {
                    totalFiles = 1;
                }
                totalFiles += 1;
            } else {
                totalFiles = 1;
            }
            claimCountMap.put(claimId, totalFiles);
        }

        // add photos
        List<PhotoFiles> uploadingPhotos = PhotoFiles.getUploadingFilesList();
        for (PhotoFiles file : uploadingPhotos) {
            Claims claims = file.getClaims();
            if (claims == null) {
                continue;
            }
            String claimId = "" + claims.getTicketId();
            Integer totalFiles;
            if (claimCountMap.containsKey(claimId)) {
                totalFiles = claimCountMap.get(claimId);
                if (totalFiles == null) {
                    totalFiles = 1;
                }
                totalFiles += 1;
            } else {
                totalFiles = 1;
            }
            claimCountMap.put(claimId, totalFiles);
        }

        return claimCountMap;
    }

    /**
     * A null, missing, non-regular or empty file is rejected at once on the caller's thread; the
     * rest runs on the upload handler thread in one transaction. There it reads the duration,
     * makes a preview, repairs the timing if needed, fills the row with videoUploadFileId or a new
     * row when none exists, bumps the selected claim's file count and saves. The transaction is
     * always ended and EventRefreshClaimDetail posted; on failure it is not marked successful, so
     * its changes roll back.
     */
    public static void saveVideoAsUploadFile(
            @Nullable File file, long videoUploadFileId, VideoConfiguration.ProfiledEncoding videoInfo) {
        if (file == null || !file.exists() || !file.isFile()
                || file.length() == 0) {
            Log.e(TAG, "error because file is does not exist");
            return;
        }
        startUploadFilesHandlerThread().post(() -> {
            try {
                ActiveAndroid.beginTransaction();

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(LvgApplication.getContext(), Uri.fromFile(file));

                String timeDuration = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing or empty duration reads as 0. The cast applies to duration before
                // dividing, so 65432 ms becomes 65 seconds, rounding down.
                long duration = Long.parseLong(TextUtils.isEmpty(timeDuration) ? "0" : timeDuration);
                int durSecond = (int) duration / 1000;

                retriever.release();
                String previewPath = PhotoHelper.saveFilePreview(file.getPath(), null);
                // May return a new path in place of the recorded one, with the old file handed to
                // FileUtils.deleteBrokenFile, so the stored path and size below both come from the
                // returned path.
                String path = UploadFiles.repairBrokenFrameLength(file);
                File fixedFile = new File(path);
                UploadFiles uploadFiles = UploadFiles.getUploadFilesById(videoUploadFileId);
                if (uploadFiles == null) {
                    uploadFiles = new UploadFiles();
                }
                uploadFiles.setClaims(Claims.getSelectedCurrentTicket());
                uploadFiles.setStatus(UploadFiles.STATUS_PREPARE);
                uploadFiles.setDuration(durSecond);
                // Encoding details are copied only when videoInfo is given, and audio is recorded
                // as one channel.
                if (videoInfo != null) {
                    uploadFiles.setVideoBitrate(videoInfo.bitrate);
                    uploadFiles.setWidth(videoInfo.width);
                    uploadFiles.setHeight(videoInfo.height);
                    uploadFiles.setFps(videoInfo.fps);
                    uploadFiles.setAudioChannels(1);// mono
                    uploadFiles.setAudioBitrate(((d.d.b.f.b_2) videoInfo.profile).b);
                }

                // The claim's refresh time, thumbnail and totalFiles change inside the same
                // transaction, so they roll back too if a later step throws.
                Claims selectedClaim = Claims.getSelectedCurrentTicket();
                if (selectedClaim != null) {
                    selectedClaim.setRefreshedAtSync(System.currentTimeMillis());
                    selectedClaim.setThumbnailPath(previewPath);
                    selectedClaim.setTotalFiles(selectedClaim.getTotalFiles() + 1);
                    selectedClaim.save();
                    uploadFiles.setClaimId(selectedClaim.getTicketId());
                }

                uploadFiles.setThumbnailPath(previewPath);
                uploadFiles.setFilePath(path);
                uploadFiles.setClaims(selectedClaim);
                Users user = Users.getUserBySession(SessionPrefs.getSession());
                uploadFiles.setUser(user);
                uploadFiles.setType(UploadFiles.TYPE_VIDEO);

                // createDateTime and contentCreatedAt both take the current time at this point.
                uploadFiles.setCreateDateTime(new Date());
                uploadFiles.setContentCreatedAt(new Date().getTime());
                uploadFiles.setFileSize(fixedFile.length());

                uploadFiles.setSyncTimestamp(System.currentTimeMillis());
                uploadFiles.setCallStatus(CommonSingleton.getInstance().isCall());

                Location currentLocation = LvgLocationManager.getCurrentLocation();

                if (currentLocation != null) {
                    uploadFiles.setLongitude(currentLocation.getLongitude());
                    uploadFiles.setLatitude(currentLocation.getLatitude());
                }
                uploadFiles.save();
                ActiveAndroid.setTransactionSuccessful();
                Log.d(TAG, "File has been created successful! uploadFiles.getId() = " + uploadFiles.getId());

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "error until creating upload file!");
            } finally {
                ActiveAndroid.endTransaction();
                EventRefreshClaimDetail.post();
            }
        });
    }

    /**
     * Checks the first time-to-sample entry of every track and, where its delta exceeds 10000,
     * sets it to 3000, then rebuilds the movie into a new video file and hands the original to
     * FileUtils.deleteBrokenFile. Returns the new path when something changed, the original path
     * when nothing did or any step throws, and null only for a null file. Example: first deltas
     * 12000 and 1024 trigger a rewrite with only the first set to 3000.
     */
    @Nullable
    private static String repairBrokenFrameLength(@Nullable File file) {
        if (file == null) {
            return null;
        }
        DataSource videoDataSource = null;
        IsoFile isoFile = null;
        try {
            // The output path is taken from FileNameHelper up front; it is written to only when a
            // track was corrected.
            File fixedFile = FileNameHelper.getOutputMediaFile(FileNameHelper.MediaType.VIDEO);
            Log.d(TAG, "repairBrokenFrameLength old " + file.getPath());
            Log.d(TAG, "repairBrokenFrameLength new " + fixedFile.getPath());
            videoDataSource = new FileDataSourceImpl(file);
            isoFile = new IsoFile(videoDataSource);
            List<TrackBox> trackBoxes = isoFile.getMovieBox().getBoxes(TrackBox.class);
            boolean isCorrected = false;
            for (TrackBox trackBox : trackBoxes) {
                // Only the first time-to-sample entry of each track is checked
                TimeToSampleBox.Entry entry = trackBox.getMediaBox().getMediaInformationBox()
                        .getSampleTableBox().getTimeToSampleBox().getEntries().get(0);
                if (entry.getDelta() > 10000) {
                    entry.setDelta(3000);
                    isCorrected = true;
                }
            }

            if (isCorrected) {
                // Each track is wrapped under a name built from the data source and its track id,
                // and the movie keeps the source's transformation matrix so orientation carries
                // over.
                Movie movie = new Movie();
                for (TrackBox trackBox : trackBoxes) {
                    movie.addTrack(new Mp4TrackImpl(videoDataSource.toString() + "[" +
                            trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
                }
                movie.setMatrix(isoFile.getMovieBox().getMovieHeaderBox().getMatrix());
                Container out = new DefaultMp4Builder().build(movie);
                // Closing the channel through try-with-resources also closes the file stream
                // behind it.
                try (FileChannel fc = new FileOutputStream(fixedFile).getChannel()) {
                    out.writeContainer(fc);
                }
                // Both readers are closed before the original is handed to deleteBrokenFile.
                isoFile.close();
                videoDataSource.close();
                Log.d(TAG, "repairBrokenFrameLength: Finished correcting raw video for file " +
                        fixedFile.getPath());
                FileUtils.deleteBrokenFile(file);

                return fixedFile.getPath();
            } else {
                Log.d(TAG, "repairBrokenFrameLength: file is correct " + file.getPath());
                return file.getPath();
            }
        } catch (Exception e) {
            Log.e(TAG, "repairBrokenFrameLength ERROR " + e.getMessage());
            e.printStackTrace();
            // Any failure falls back to the untouched original path, so the caller still saves a
            // row.
            return file.getPath();
        } finally {
            closeQuietly(isoFile);
            closeQuietly(videoDataSource);
        }
    }

    /**
     * Null-tolerant close that only prints an IOException, so the finally block can release both
     * resources without replacing the method's return value.
     */
    private static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Gson Type for UploadFiles on first use and returns the cached value afterwards.
     */
    @NonNull
    public static Type getTypeToken() {
        if (uploadFileTypeToken == null) {
            uploadFileTypeToken = new TypeToken<UploadFiles>() {
            }.getType();
        }
        return uploadFileTypeToken;
    }

    private static Type uploadFileTypeToken = null;

    /**
     * Multi-line dump for logs; status and priority go through CommandToStr, so an unknown code
     * prints as null, and a row without a claim is flagged instead of throwing.
     */
    @Override
    public String toString() {
        return "Parent: " + super.toString() + "\n" + "Type: " + getTypeAsString() + "\n" +
                "Upload status: " + CommandToStr.get(status) + "\n" +
                "File create: " + getCreateDateTimeAsFormatString() + "\n" +
                "offset: " + offset + "\n" +
                "fileSize: " + fileSize + "\n" +
                "checksum: " + checksum + "\n" +
                (getClaims() != null ? "claimId: " + getClaims().getTicketId() :
                        "claimId: IS NULL --> ATTENTION") + "\n" +
                "demonstrationId: " + demonstrationId + "\n" +
                "demonstrationUUID: " + demonstrationUUID + "\n" +
                "demonstrationCode: " + demonstrationCode + "\n" +
                "videoUUID: " + videoUUID + "\n" +
                "demoRequestID: " + demoRequestID + "\n" +
                "videoRequestID: " + videoRequestID + "\n" +
                "photoRequestID: " + photoRequestID + "\n" +
                "Upload priority: " + CommandToStr.get(uploadPriority) + "\n";
    }

    /**
     * Refreshing syncTimestamp with the status moves the row to the back of its priority group in
     * the queue queries, which sort oldest first.
     */
    public void saveNewStatus(int newStatus) {
        ActiveAndroid.beginTransaction();
        try {
            status = newStatus;
            syncTimestamp = System.currentTimeMillis();
            save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Overwrites the whole tag string and saves; an exception is only printed, and without
     * setTransactionSuccessful the save is rolled back.
     */
    public void replaceTagWithTransaction(String newTag) {
        ActiveAndroid.beginTransaction();
        try {
            replaceTag(newTag);
            save();
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Resets offset to 0 and clears awsUploadId and awsIsUpload on this object, so
     * isAswUploadIdValidation becomes true and the next upload starts from byte 0.
     */
    public void clearAwsUploadAndSave() {
        ActiveAndroid.beginTransaction();
        try {
            setOffset(0L);
            setAwsUploadId(null);
            setAwsIsUpload(false);
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Calculate checksum for file, compare it and set status
     */
    public void prepareFileCalcChecksum() {
        // Short pause before reading the file
        try {
            // Takes the MD5 of the file, opens it for append and flushes without writing, pausing
            // 100 ms before and after, then takes the MD5 again. The row is saved as
            // STATUS_PREPARE_CHECKSUM with its current length only when the file still exists and
            // both digests match; otherwise this method saves nothing and leaves
            // STATUS_FILE_NOT_FOUND in memory.
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //read information
        String path = filePath;
        checksum = FileUtils.getMD5(path);
        Log.i(TAG, "prepareFileCalcChecksum() -> id = " + getId() + ", filePath = " + filePath + ", fileSize = " + fileSize);

        // Append mode with no bytes written leaves the content unchanged; try-with-resources
        // closes the stream, and a failure is only logged.
        try (OutputStream out = new FileOutputStream(filePath, true)) {
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "Error file " + getId() + ", this.filePath = " + this.filePath);
            e.printStackTrace();
        }

        // Short pause before the checksum is calculated again
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //store information
        ActiveAndroid.beginTransaction();
        try {
            //set default status
            status = STATUS_FILE_NOT_FOUND;

            // A null path or a missing file leaves the default status in place.
            if (filePath != null) {
                File file = new File(filePath);

                if (file.exists()) {
                    String result = FileUtils.getMD5(file.getPath());
                    // Example: when both reads give the same digest the row advances; if the file
                    // changed between the reads the digests differ and only a log line is written.
                    if (checksum.equals(result)) {
                        Log.d(TAG, "calcChecksum() -> id = " + getId() + ", path = " + path + ", result checkSum hash = " + result);
                        status = STATUS_PREPARE_CHECKSUM;
                        fileSize = file.length();
                        save();
                    } else {
                        Log.e(TAG, "different checkSum!  first path =  " + filePath + ", first checksum = " + checksum + ", but second = " + result + ", second path " + file.getPath());
                    }
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Source-retention marker applied to setUploadPriority's parameter; it carries no value list.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    /**
     * Creates and starts the handler thread on first call and returns a Handler on its looper;
     * later calls reuse the same pair, so every posted task runs one at a time in posting order.
     */
    @NonNull
    private static Handler startUploadFilesHandlerThread() {
        if (sUploadFilesHandlerThread == null) {
            sUploadFilesHandlerThread = new HandlerThread("UploadFilesHandlerThread");
            sUploadFilesHandlerThread.start();
            sUploadFilesHandler = new Handler(sUploadFilesHandlerThread.getLooper());
        }
        return sUploadFilesHandler;
    }

    /**
     * Set file status and save it to local data base on the upload files thread.
     */
    public static void savePhotoAsUploadFile(String filePath, int fileType, final String previewPath, String metaData,
                                             @Nullable Long videoLinkId, @Nullable Long position,
                                             @Nullable CustomPlaneWrapper measurements) {

        // All work runs on the upload handler thread. If a preview path is given but that file is
        // missing or empty, an error event is posted and no row is made; a null previewPath skips
        // this check. Otherwise the selected claim's thumbnail is saved, the row is filled and
        // saved in one transaction, and the claim's totalFiles is bumped in a second one before
        // EventRefreshClaimDetail is posted.
        startUploadFilesHandlerThread().post(() -> {
            final UploadFiles uploadFiles = new UploadFiles();

            // Photos taken while a video is active carry that video's UUID.
            if (CommonSingleton.getInstance().getVideo() != null) {
                uploadFiles.setVideoUUID(CommonSingleton.getInstance().getVideo().getVideoUUID());
            }

            File file = new File(filePath);

            // If the preview is not saved, then we create a notification about an error
            if (previewPath != null) {
                File filePreview = new File(previewPath);
                if (!filePreview.exists() || filePreview.length() == 0) {
                    EventUpdateUI.postSaveSnapshotError();
                    return;
                }
            }

            Claims claim = Claims.getSelectedCurrentTicket();

            if (claim != null) {
                claim.setThumbnailPath(previewPath);
                claim.setRefreshedAtSync(System.currentTimeMillis());
                claim.save();
            }

            try {
                ActiveAndroid.beginTransaction();

                // Attachments are labelled image and get jpg when the path yields no extension or
                // only whitespace; photos keep whatever the path yields.
                String extention = FileUtils.getExtensionByPath(filePath);
                if (TYPE_ATTACHMENTS == fileType) {
                    uploadFiles.setAttachmentType("image");
                    if (TextUtils.isEmpty(extention) || TextUtils.isEmpty(extention.trim())) {
                        extention = "jpg";
                    }
                }

                uploadFiles.setFileExtension(extention);
                uploadFiles.setStatus(STATUS_PREPARE);
                uploadFiles.setClaims(claim);

                if (claim != null) {
                    uploadFiles.setClaimId(claim.getTicketId());
                }

                Users user = Users.getUserBySession(SessionPrefs.getSession());
                uploadFiles.setUser(user);
                uploadFiles.setType(fileType);
                uploadFiles.setFilePath(filePath);
                uploadFiles.setThumbnailPath(previewPath);
                uploadFiles.setCreateDateTime(new Date());
                uploadFiles.setContentCreatedAt(new Date().getTime());
                uploadFiles.setFileSize(file.length());

                // Photo with videoLinkId
                if (videoLinkId != null) {
                    // Linked photos take their position from the video timer as text, or null when
                    // the timer reads 0; the caller's position is used only without a link.
                    // Example: timer 37 gives position "37", and setVideoLinkId also stamps
                    // createLinkTimestamp.
                    int timer = CommonSingleton.getInstance().getVideoTimerValue();
                    uploadFiles.setPosition(timer != 0 ? String.valueOf(timer) : null);
                    uploadFiles.setVideoLinkId(videoLinkId);
                } else if (position != null) {
                    uploadFiles.setPosition(String.valueOf(position));
                }

                // An active demonstration contributes its id and UUID; without one, the result of
                // stopOfflineDemonstration for the claim is stored as the Demonstrations
                // reference.
                Demonstration demonstration = CommonSingleton.getInstance().getDemonstration();
                if (demonstration != null) {
                    uploadFiles.setDemonstrationId(demonstration.getId());
                    uploadFiles.setDemonstrationUUID(demonstration.getDemonstrationUUID());
                } else {
                    uploadFiles.setDemonstration(CommonSingleton.getInstance()
                            .stopOfflineDemonstration(claim));
                }

                if (measurements != null) {
                    // Measurements are stored as the wrapper's toString text.
                    String metadataJson = measurements.toString();
                    uploadFiles.setMeasurementsMetadata(metadataJson);
                }

                uploadFiles.setSyncTimestamp(System.currentTimeMillis());
                uploadFiles.setCallStatus(CommonSingleton.getInstance().isCall());
                // metaData is merged through TagsUtils into the title tag string.
                uploadFiles.addFileTag(metaData);

                Location currentLocation = LvgLocationManager.getCurrentLocation();

                if (currentLocation != null) {
                    uploadFiles.setLongitude(currentLocation.getLongitude());
                    uploadFiles.setLatitude(currentLocation.getLatitude());
                }
                uploadFiles.save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            // The counter is bumped in its own transaction after the row is saved; an exception in
            // the row save ends the task before this point, so the count is not raised.
            if (claim != null) {
                ActiveAndroid.beginTransaction();
                try {
                    claim.setTotalFiles(claim.getTotalFiles() + 1);
                    claim.save();
                    ActiveAndroid.setTransactionSuccessful();
                }finally {
                    ActiveAndroid.endTransaction();
                }
            }

            EventRefreshClaimDetail.post();
        });
    }

    /*
     * getters and setters methods for @ActiveAndroid.
     */

    private boolean isDeleteDelayEnd() {
        // True strictly after createDateTime plus 72 hours; a createDateTime of 0 counts from the
        // epoch, so such a row passes at once.
        return System.currentTimeMillis() > getCreateDateTimeAsLong() + DELETE_DELAY_AFTER_SYNC;
    }

    private boolean isVideoFileDeleteDelayEnd() {
        // Same test with the 70-minute limit, applied to video rows.
        return System.currentTimeMillis() > getCreateDateTimeAsLong() + MAX_VIDEO_DURATION;
    }

    private boolean isVideo() {
        // Counts real videos and attachments whose attachmentType equals video; image attachments
        // are not videos.
        return getUploadType() == UploadFiles.TYPE_VIDEO
                || (UploadFiles.TYPE_ATTACHMENTS == getUploadType() && "video".equals(getAttachmentType()));
    }

    public Users getUser() {
        return users;
    }

    public void setUser(Users user) {
        this.users = user;
    }

    public Claims getClaims() {
        return claims;
    }

    public void setClaims(Claims claims) {
        this.claims = claims;
    }

    @Nullable
    public Demonstrations getDemonstration() {
        return demonstrations;
    }

    public void setDemonstration(Demonstrations demonstrations) {
        this.demonstrations = demonstrations;
    }

    public int getDemonstrationId() {
        return demonstrationId;
    }

    public void setDemonstrationId(int demonstrationId) {
        this.demonstrationId = demonstrationId;
    }

    public String getDemonstrationUUID() {
        return demonstrationUUID;
    }

    public void setDemonstrationUUID(String demonstrationUUID) {
        this.demonstrationUUID = demonstrationUUID;
    }

    public String getDemoRequestID() {
        return demoRequestID;
    }

    public void setDemoRequestID(String demoRequestID) {
        this.demoRequestID = demoRequestID;
    }

    public String getFileUUID() {
        // Picks the UUID column by type: photos and videos have their own, and every other type
        // value, attachments included, returns attachmentUUID.
        if (UploadFiles.this.type ==TYPE_PHOTO) {
            return photoUUID;
        } else {
            if (UploadFiles.this.type ==TYPE_VIDEO) {
                return videoUUID;
            }
        }
        return attachmentUUID;

    }

    public int getType() {
        return type;
    }

    public String getTypeAsString() {
        if (this.getType() == UploadFiles.TYPE_ATTACHMENTS) {
            return "Attachment";
        }

        if (this.getType() == UploadFiles.TYPE_VIDEO) {
            return "Video";
        }

        return "Photo";
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCallStatus(boolean callStatus) {
        isCallStatus = callStatus;
    }

    public void setAudioStatus(int audioStatus) {
        this.audioStatus = audioStatus;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusAsString() {
        // Returns null for a status code without a CommandToStr entry.
        return CommandToStr.get(status);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSyncTimestamp(long syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setCreateDateTime(Date date) {
        this.createDateTime = date.getTime();
    }

    @NonNull
    public Date getCreateDateTime() {
        // An unset value of 0 reads as the current time here, while getCreateDateTimeAsLong
        // returns the raw 0.
        return createDateTime == 0 ? new Date() :
                new Date(createDateTime);
    }

    public long getCreateDateTimeAsLong() {
        return createDateTime;
    }

    public String getCreateDateTimeAsFormatString() {
        // Month/day/year in the device's default time zone.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(createDateTime));
    }

    public String getCreateDateTimeAsISOString() {
        // ISO 8601 with milliseconds and offset, in Joda's default zone.
        return ISODateTimeFormat.dateTime().print(createDateTime);
    }

    public String getCreateDateTimeAsUTCString() {
        // Same instant as UTC wall-clock time with no zone suffix.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date(createDateTime));
    }

    public long getSyncTimestamp() {
        return syncTimestamp;
    }

    public long getContentCreatedAt() {
        return contentCreatedAt;
    }

    public void setContentCreatedAt(long contentCreatedAt) {
        this.contentCreatedAt = contentCreatedAt;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getExternalFilePath() {
        return externalFilePath;
    }

    public void setExternalFilePath(String externalFilePath) {
        this.externalFilePath = externalFilePath;
    }

    public String getFileExtension() {
        // Derives the extension from filePath on first read and keeps it in the field; it reaches
        // the database only if the row is saved later.
        if (fileExtension == null && filePath != null) {
            fileExtension = FileUtils.getExtensionByPath(filePath);
        }
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    /**
     * width and height stored in pixels
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAudioStatus() {
        return audioStatus;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getDemonstrationCode() {
        return demonstrationCode;
    }

    public void setDemonstrationCode(String demonstrationCode) {
        this.demonstrationCode = demonstrationCode;
    }

    public void addFileTag(String tagName) {
        // Tags live in title; TagsUtils merges, removes or clears them, while replaceTag
        // overwrites the whole string.
        title = TagsUtils.addTag(title, tagName);
    }

    public void replaceTag(String tagName) {
        title = tagName;
    }

    public void deleteFileTag(String tagName) {
        title = TagsUtils.deleteTag(title, tagName);
    }

    public void clearFileTags() {
        title = TagsUtils.clearTag(title);
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public LatLng getLatLng() {
        // Returns null if either coordinate is exactly 0. Example: latitude 0 and longitude 30
        // give null.
        return latitude != 0d && longitude != 0d ? new LatLng(getLatitude(), getLongitude()) : null;
    }

    /**
     * AWS Params
     */

    public boolean isAwsIsUpload() {
        return awsIsUpload;
    }

    public void setAwsIsUpload(boolean awsIsUpload) {
        this.awsIsUpload = awsIsUpload;
    }

    public String getAwsPolicy() {
        return awsPolicy;
    }

    public void setAwsPolicy(String awsPolicy) {
        this.awsPolicy = awsPolicy;
    }

    public String getAwsSignature() {
        return awsSignature;
    }

    public void setAwsSignature(String awsSignature) {
        this.awsSignature = awsSignature;
    }

    public String getAwsKey() {
        return awsKey;
    }

    public void setAwsKey(String awsKey) {
        this.awsKey = awsKey;
    }

    public String getAwsUploadId() {
        return awsUploadId;
    }

    public void setAwsUploadId(String awsUploadId) {
        this.awsUploadId = awsUploadId;
    }

    public boolean isAswUploadIdValidation() {
        // True when no upload id is stored, which clearAwsUploadAndSave produces.
        return awsUploadId == null;
    }

    public boolean isAwsValidation() {
        // True only when key, policy and signature are all non-null; empty strings count as
        // present.
        return awsKey != null && awsPolicy != null && awsSignature != null;
    }

    /**
     * Offset params
     */

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public boolean isUploaded() {
        // Example: offset 5,242,880 with fileSize 5,000,000 counts as uploaded, and a row with
        // fileSize 0 reads as uploaded from the start.
        return offset >= fileSize;
    }

    public String getAuditStreamType() {
        return auditStreamType;
    }

    public void setAuditStreamType(String auditStreamType) {
        this.auditStreamType = auditStreamType;
    }

    public int getClaimId() {
        return claimId;
    }

    public void setClaimId(int claimId) {
        this.claimId = claimId;
    }

    public String getPhotoRequestID() {
        return photoRequestID;
    }

    public void setPhotoRequestID(String photoRequestID) {
        this.photoRequestID = photoRequestID;
    }

    public String getVideoRequestID() {
        return videoRequestID;
    }

    public void setVideoRequestID(String videoRequestID) {
        this.videoRequestID = videoRequestID;
    }

    public String getAttachmentRequestID() {
        return attachmentRequestID;
    }

    public void setAttachmentRequestID(String attachmentRequestID) {
        this.attachmentRequestID = attachmentRequestID;
    }

    public String getVideoUUID() {
        return videoUUID;
    }

    public int getUploadType() {
        // Same value as getType.
        return type;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setVideoUUID(String videoUUID) {
        this.videoUUID = videoUUID;
    }

    public String getPhotoUUID() {
        return photoUUID;
    }

    public void setPhotoUUID(String photoUUID) {
        this.photoUUID = photoUUID;
    }

    public String getAttachmentUUID() {
        return attachmentUUID;
    }

    public void setAttachmentUUID(String attachmentUUID) {
        this.attachmentUUID = attachmentUUID;
    }

    public long getCreateLinkTimestamp() {
        return createLinkTimestamp;
    }

    public void setCreateLinkTimestamp(long createLinkTimestamp) {
        this.createLinkTimestamp = createLinkTimestamp;
    }

    public void setMeasurementsMetadata(String metadata) {
        this.measurementsMetadata = metadata;
    }

    public String getMeasurementsMetadata() {
        return measurementsMetadata;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public boolean isCallStatus() {
        return isCallStatus;
    }

    /**
     * Returns NO_VIDEO_LINK when no linked video is set or found.
     */
    public LinkVideoValidateStatus validateLinkVideo() {
        // A link id of 0 or less, or one matching no row, gives NO_VIDEO_LINK. A linked
        // placeholder is still preparing, and becomes INVALID once more than 21,600,000 ms (6
        // hours) have passed since createLinkTimestamp; example: linked at T and checked at T plus
        // 7 hours gives INVALID. Any other linked row is VALID only with a file path, a video UUID
        // and an existing file, else still preparing.
        if (videoLinkId > 0) {
            UploadFiles linkVideo = new Select().from(UploadFiles.class).where("_id = ?", videoLinkId).executeSingle();
            if (linkVideo != null && linkVideo.status == STATUS_PREPARE_VIDEO_LINK) {
                // link is invalid after 6 hours in prepare mode
                if (videoLinkId > 0
                        && System.currentTimeMillis() > createLinkTimestamp + 21600000L) {
                    return LinkVideoValidateStatus.INVALID_VIDEO_LINK;
                }
                return LinkVideoValidateStatus.VIDEO_LINK_IN_PREPARE_MODE;
            } else if (linkVideo != null) {
                if (linkVideo.filePath != null && linkVideo.getVideoUUID() != null) {
                    if (new File(linkVideo.filePath).exists()) {
                        return LinkVideoValidateStatus.VALID_VIDEO_LINK;
                    } else {
                        return LinkVideoValidateStatus.VIDEO_LINK_IN_PREPARE_MODE;
                    }
                } else {
                    return LinkVideoValidateStatus.VIDEO_LINK_IN_PREPARE_MODE;
                }
            }
        }
        return LinkVideoValidateStatus.NO_VIDEO_LINK;
    }

    public void setVideoLinkId(long videoLinkId) {
        // Also restarts the six-hour window checked by validateLinkVideo, so setting the same id
        // again extends it.
        this.videoLinkId = videoLinkId;
        this.createLinkTimestamp = System.currentTimeMillis();
    }

    public long getVideoLinkId() {
        return videoLinkId;
    }

    /**
     * Returns the linked video file if the link is valid
     */
    @Nullable
    public UploadFiles getLinkVideo() {
        // Loads the row again after validation, so a VALID result costs two lookups.
        if (validateLinkVideo() == LinkVideoValidateStatus.VALID_VIDEO_LINK) {
            return new Select().from(UploadFiles.class).where("_id = ?", videoLinkId).executeSingle();
        }
        return null;
    }

    /**
     * This is a relation "one - to - many"
     */
    @NonNull
    public List<UploadFiles> getLinkPhotos() {
        // Only linked rows still in STATUS_PREPARE_CHECKSUM count; once they move to another
        // status, removeFile no longer keeps this row for them.
        List<UploadFiles> videoLinkPhotos = new Select().from(UploadFiles.class)
                .where("video_link_id = ? and status = ?", getId(), STATUS_PREPARE_CHECKSUM).execute();
        return videoLinkPhotos == null ? new ArrayList<UploadFiles>() : videoLinkPhotos;
    }

    public int getUploadPriority() {
        return uploadPriority;
    }

    public void setUploadPriority(@UploadFiles.Priority int uploadPriority) {
        // The Priority marker documents intent only; any int is accepted and stored.
        this.uploadPriority = uploadPriority;
    }

    public String getUploadPriorityAsString() {
        // Returns null for a value outside the four PRIORITY_ constants.
        return CommandToStr.get(uploadPriority);
    }
}
