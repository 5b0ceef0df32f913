/*
 * Persists one captured photo as a row in the photo_files table through ActiveAndroid, together
 * with its file paths, owner, location, tag text and the upload state used when sending it. Static
 * query helpers select rows by ticketId, user, photo_uuid or path and by the aws_is_upload flag,
 * either counting or listing them. The list helpers marked non-null replace a null query result
 * with an empty list. An instance is filled through its setters and saved by the inherited save().
 * convertPhotoToUploadFile turns it into an UploadFiles object carrying the same values plus a
 * resolved extension, fallback timestamps and an upload offset, and deleteRecAndFile removes both
 * the file on disk and the row.
 */
package com.zalrotia.sdk.db.model;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.LatLng;
import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.TagsUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * PhotoFiles - table entity
 *
 *
 */

@Table(name = "photo_files", id = "_id")
public class PhotoFiles extends Model {

    /**
     * Stored as given, but getTicketId reports any value below 1 as 0, and setTicketId maps null
     * to 0.
     */
    @Column(name = "ticketId")
    private int ticketId = 0;
    @Column(name = "path")
    private String path;
    @Column(name = "thumbnail_path")
    private String thumbnailPath;
    @Column(name = "Users")
    private Users users;
    /**
     * Milliseconds since the epoch, where 0 means unset; getCreateDateTime turns 0 into the
     * current time.
     */
    @Column(name = "create_file")
    private long createDateTime;
    /**
     * Milliseconds since the epoch; 0 makes convertPhotoToUploadFile fall back to the create time.
     */
    @Column(name = "taken_at")
    private long contentCreatedAt;
    /**
     * Holds the photo's tags: the tag methods rewrite this column through TagsUtils, and
     * replaceTag overwrites it whole.
     */
    @Column(name = "title")
    private String title;
    @Column(name = "is_create")
    private boolean isCreate;
    /**
     * Kept as text together with longitude; setLocation sets or clears both at once, and geLatLng
     * parses them back.
     */
    @Column(name = "latitude")
    private String latitude;
    @Column(name = "longitude")
    private String longitude;
    @Column(name = "check_sum")
    private String checkSum;
    /**
     * Splits rows between the uploaded and not-uploaded queries, and decides whether the upload
     * offset is set to fileSize on conversion.
     */
    @Column(name = "aws_is_upload")
    private boolean awsIsUpload;
    @Column(name = "aws_uploadId")
    private String awsUploadId;
    @Column(name = "demonstration_id")
    private int demonstrationId;
    @Column(name = "demonstration_UUID")
    private String demonstrationUUID;
    @Column(name = "demo_request_id")
    private String demoRequestID;
    @Column(name = "photo_request_id")
    private String photoRequestID;
    @Column(name = "aws_key")
    private String awsKey;
    @Column(name = "file_size")
    private long fileSize;
    @Column(name = "aws_policy")
    private String awsPolicy;
    @Column(name = "aws_signature")
    private String awsSignature;
    /**
     * Read through getPosition only while videoUUID is non-null.
     */
    @Column(name = "position")
    private String position;

    @Column(name = "video_UUID")
    private String videoUUID;
    @Column(name = "photo_uuid")
    private String photoUUID;

    /**
     * @return total number of stored records;
     */
    public static int getCount() {
        return new Select().from(PhotoFiles.class).count();
    }

    /**
     * Counts rows whose aws_is_upload flag is false, across every user and ticketId.
     */
    public static int getCountFilesNotUploaded() {
        return new Select().from(PhotoFiles.class).where("aws_is_upload = ?", false)
                .count();
    }

    /**
     * The clause goes in through and() with no where() before it, and the count covers the same
     * rows as getCountFilesNotUploaded.
     */
    public static int getCountUploadingFiles() {
        return new Select().from(PhotoFiles.class)
                .and("aws_is_upload = ?", false).count();
    }

    /**
     * Matches either column, so the argument may be a photo UUID or a file path; returns the first
     * matching row, or null when none matches.
     */
    @Nullable
    public static PhotoFiles getFileByUuid(String uuid) {
        return new Select().from(PhotoFiles.class)
                .where("photo_uuid = ?", uuid).or("path = ?", uuid).executeSingle();
    }

    public static List<PhotoFiles> getFilesByTicketId(int id) {
        return new Select().from(PhotoFiles.class)
                .where("ticketId = ?", id).execute();
    }

    public static int getTotalFiles(int ticketId) {
        return new Select().from(PhotoFiles.class).where("ticketId = ?", ticketId).count();
    }

    /**
     * Paired with getTotalFiles for the same ticketId, for example 3 uploaded out of 10 total.
     */
    public static int getUploadedFiles(int ticketId) {
        return new Select().from(PhotoFiles.class).where("ticketId = ?", ticketId)
                .and("aws_is_upload = ?", true).count();
    }

    /**
     * Returns at most 2000 uploaded rows for the ticketId, and never null.
     */
    @NonNull
    public static List<PhotoFiles> getUploadedFilesByTicketId(int ticketId) {
        return nonNull(new Select().from(PhotoFiles.class).where("ticketId = ?", ticketId)
                .and("aws_is_upload = ?", true)
                .limit(2000).execute());
    }

    /**
     * Matches the Users column against the user's row id, so someUser must be non-null.
     */
    @NonNull
    public static List<PhotoFiles> getUploadingFilesByUser(Users someUser) {
        return nonNull(new Select().from(PhotoFiles.class)
                .where("Users = ?", someUser.getId()).and("aws_is_upload = ?", false)
                .execute());
    }

    /**
     * Returns the same rows that getCountUploadingFiles counts, as a list instead of a count.
     */
    @NonNull
    public static List<PhotoFiles> getUploadingFilesList() {
        return nonNull(new Select().from(PhotoFiles.class)
                .and("aws_is_upload = ?", false)
                .execute());
    }

    /**
     * Lets the list queries promise callers a non-null result.
     */
    @NonNull
    private static List<PhotoFiles> nonNull(List<PhotoFiles> list) {
        if (list == null) return new ArrayList<>();

        return list;
    }

    public static List<PhotoFiles> selectAll() {
        return new Select().from(PhotoFiles.class).execute();
    }

    /**
     * Passes the current title and the tag to TagsUtils and keeps the returned text; nothing
     * reaches the table until save() runs.
     */
    public void addPhotoTag(String str) {
        title = TagsUtils.addTag(title, str);
    }

    public void clearPhotoTags() {
        title = TagsUtils.clearTag(title);
    }

    /**
     * Copies this row into a new, unsaved UploadFiles. The extension is taken from the path, and a
     * null, empty or blank one becomes jpg, so a path without an extension still yields a typed
     * upload. A contentCreatedAt of 0 is replaced by the create time, which is itself the current
     * time when createDateTime is 0. If the row is already marked uploaded, the offset is set to
     * the whole fileSize, for example 524288 for a 524288-byte file; otherwise the offset is left
     * as UploadFiles sets it.
     */
    @NonNull
    public UploadFiles convertPhotoToUploadFile() {

        String extension = FileUtils.getExtensionByPath(getPath());

        if (TextUtils.isEmpty(extension) || TextUtils.isEmpty(extension.trim())) {
            extension = "jpg";
        }

        final UploadFiles uploadFile = new UploadFiles();

        uploadFile.setClaimId(getTicketId());
        uploadFile.setAwsIsUpload(isAwsUploaded());
        uploadFile.setAwsUploadId(getAwsUploadId());
        uploadFile.setDemoRequestID(getDemoRequestID());
        uploadFile.setPhotoRequestID(getPhotoRequestID());
        uploadFile.setUser(getUsers());
        uploadFile.setAwsKey(getAwsKey());
        uploadFile.setAwsPolicy(getAwsPolicy());
        uploadFile.setAwsSignature(getAwsSignature());
        uploadFile.setChecksum(getCheckSum());
        uploadFile.setCreateDateTime(getCreateDateTime());
        uploadFile.setContentCreatedAt(getContentCreatedAt() == 0 ? getCreateDateTime().getTime() : getContentCreatedAt());
        uploadFile.setDemonstrationId(getDemonstrationId());
        uploadFile.setDemonstrationUUID(getDemonstrationUUID());
        uploadFile.setFileSize(getFileSize());
        uploadFile.setFilePath(getPath());
        uploadFile.setFileExtension(extension);
        uploadFile.setPhotoUUID(getPhotoUUID());
        uploadFile.setPosition(getPosition());
        uploadFile.setThumbnailPath(getThumbnailPath());
        uploadFile.setVideoUUID(getVideoUUID());

        // Fixed values for every photo conversion; the claim is looked up by the clamped id that
        // getTicketId returns.
        uploadFile.setType(1);
        uploadFile.setAttachmentType("image");
        uploadFile.setClaims(Claims.getClaimById(getTicketId()));
        if (isAwsUploaded()) uploadFile.setOffset(fileSize);

        return uploadFile;
    }

    public void deletePhotoTag(String str) {
        title = TagsUtils.deleteTag(title, str);
    }

    /**
     * Tries to delete the file at path first, so path must be non-null. A failed delete is
     * reported to ErrorHandler, but the row is deleted either way, so the record never outlives
     * this call even if the file does.
     */
    public void deleteRecAndFile() {
        boolean fileDelResult = new File(path).delete();

        if (!fileDelResult)
            ErrorHandler.getInstance().setError(new Exception("Can't delete file"), "Upload service");

        delete();
    }

    /**
     * Returns a point only when both coordinates are stored; setLocation writes them with
     * String.valueOf of doubles, which parseDouble reads back.
     */
    public LatLng geLatLng() {
        if (latitude != null && longitude != null)
            return new LatLng(Double.parseDouble(latitude),
                    Double.parseDouble(longitude));
        else return null;
    }

    public String getAwsKey() {
        return awsKey;
    }

    public String getAwsPolicy() {
        return awsPolicy;
    }

    public String getAwsSignature() {
        return awsSignature;
    }

    public String getAwsUploadId() {
        return awsUploadId;
    }

    public String getCheckSum() {
        return checkSum;
    }

    /**
     * Runs a fresh lookup on every call; nothing is cached on the instance.
     */
    public Claims getClaims() {
        return Claims.getClaimById(getTicketId());
    }

    public long getContentCreatedAt() {
        return contentCreatedAt;
    }

    /**
     * A zero timestamp yields a new current time on each call, so two calls on an unset row can
     * return different dates.
     */
    public Date getCreateDateTime() {
        return createDateTime == 0 ? new Date() : new Date(createDateTime);
    }

    /**
     * Unlike getCreateDateTime, this does not replace a zero value, so an unset row formats as the
     * epoch date; the output is month/day/year in the US locale and the default time zone.
     */
    public String getCreateDateTimeAsFormatString() {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(createDateTime));
    }

    public long getCreateDateTimeAsLong() {
        return createDateTime;
    }

    public String getDemoRequestID() {
        return demoRequestID;
    }

    public int getDemonstrationId() {
        return demonstrationId;
    }

    public String getDemonstrationUUID() {
        return demonstrationUUID;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getPath() {
        return path;
    }

    public String getPhotoRequestID() {
        return photoRequestID;
    }

    public String getPhotoUUID() {
        return photoUUID;
    }

    /**
     * Reports position only for rows tied to a video UUID, and returns null otherwise, even when a
     * position is stored.
     */
    public String getPosition() {
        if (videoUUID != null)
            return position;
        return null;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Clamps zero and negative values to 0, so a stored -5 reads as 0.
     */
    public Integer getTicketId() {
        return ticketId <= 0 ? 0 : ticketId;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeAsString() {
        return "Photo";
    }

    public Users getUsers() {
        return users;
    }

    public String getVideoUUID() {
        return videoUUID;
    }

    public boolean isAwsUploaded() {
        return awsIsUpload;
    }

    public boolean isCreate() {
        return isCreate;
    }

    /**
     * Overwrites the whole title with str instead of merging it through TagsUtils; the change
     * stays in memory until saved.
     */
    public void replaceTag(String str) {
        title = str;
    }

    /**
     * Wraps the overwrite and the save in one transaction. If save throws, the exception is
     * printed and swallowed, and endTransaction runs without the success mark, so the write is
     * rolled back while the in-memory title keeps the new value.
     */
    public void replaceTagWithTransaction(String str) {
        ActiveAndroid.beginTransaction();

        try {
            replaceTag(str);
            save();
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public void setAwsIsUploaded(boolean isUploaded) {
        this.awsIsUpload = isUploaded;
    }

    public void setAwsKey(String awsKey) {
        this.awsKey = awsKey;
    }

    public void setAwsPolicy(String awsPolicy) {
        this.awsPolicy = awsPolicy;
    }

    public void setAwsSignature(String awsSignature) {
        this.awsSignature = awsSignature;
    }

    public void setAwsUploadId(String awsUploadId) {
        this.awsUploadId = awsUploadId;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public void setContentCreatedAt(long contentCreatedAt) {
        this.contentCreatedAt = contentCreatedAt;
    }

    public void setCreate(boolean create) {
        isCreate = create;
    }

    public void setCreateDateTime(long date) {
        createDateTime = date;
    }

    public void setDemoRequestID(String demoRequestID) {
        this.demoRequestID = demoRequestID;
    }

    public void setDemonstrationId(int demonstrationId) {
        this.demonstrationId = demonstrationId;
    }

    public void setDemonstrationUUID(String demonstrationUUID) {
        this.demonstrationUUID = demonstrationUUID;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * A null location clears both coordinates, so geLatLng then returns null.
     */
    public void setLocation(Location location) {
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        } else {
            latitude = null;
            longitude = null;
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhotoRequestID(String photoRequestID) {
        this.photoRequestID = photoRequestID;
    }

    public void setPhotoUUID(String photoUUID) {
        this.photoUUID = photoUUID;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * A null id is stored as 0.
     */
    public void setTicketId(Integer id) {
        ticketId = id == null ? 0 : id;
    }

    public void setUser(Users user) {
        this.users = user;
    }

    public void setVideoUUID(String videoUUID) {
        this.videoUUID = videoUUID;
    }

}
