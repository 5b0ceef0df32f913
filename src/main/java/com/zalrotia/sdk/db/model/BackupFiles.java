/*
 * Tracks files queued for backup upload as rows in "backup_file". Each row holds a type, a size, a
 * status, an upload progress offset, and the upload key, policy, signature and id kept for it.
 * Rows enter through one of the two add factories, which save at once with status -1.
 * getBackupFiles returns only status -1 rows, while the upload totals count only status 1. Callers
 * move progress along through the setters and must call save themselves. safetyDelete and
 * clearBackupFiles both clear part ETags through UploadFileETag before they change or remove a
 * row.
 */
package com.zalrotia.sdk.db.model;

import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Table(id = BaseColumns._ID, name = "backup_file")
public class
BackupFiles extends Model {
    /**
     * The annotation has source retention only, so it lets lint check callers of add(String, long,
     * int). Nothing checks the int at run time, so any value is stored as given.
     */
    @IntDef({VIDEO, PHOTO, DB, OTHER, README})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FileType {
    }

    public static final int VIDEO = 1;
    public static final int PHOTO = 2;
    public static final int DB = 3;
    public static final int README = 4;
    public static final int OTHER = 5;

    /**
     * ActiveAndroid stores this as a reference to an UploadFiles row. It is null for rows made by
     * the path-only add.
     */
    @Column(name = "upload_files")
    private UploadFiles uploadFile;

    /**
     * Starts at -1, the only status getBackupFiles selects, so every newly added row is pending.
     * The upload totals count status 1, and clearBackupFiles writes -5 just before it deletes.
     */
    @Column(name = "status")
    private int status = -1;

    @Column(name = "file_type")
    private int fileType; // 1 is video, 2 is photo, 3 is db, 4 is readme, 5 is other.

    @Column(name = "backup_file_path")
    private String filePath;

    @Column(name = "file_size")
    private long fileSize;

    @Column(name = "aws_key")
    private String awsKey;

    @Column(name = "aws_uploadId")
    private String awsUploadId;

    /**
     * Bytes uploaded so far; isUploaded compares it with fileSize.
     */
    @Column(name = "offset")
    private long offset;

    @Column(name = "aws_policy")
    private String awsPolicy;

    @Column(name = "aws_signature")
    private String awsSignature;

    @Column(name = "aws_is_upload")
    private boolean awsIsUpload;

    /**
     * Epoch milliseconds, turned into a Date by the two string getters.
     */
    @Column(name = "create_file")
    private long createDateTime;

    @Column(name = "is_thumb")
    private boolean isThumb;

    /**
     * Maps the UploadFiles type code to a FileType: 0 becomes VIDEO, 1 becomes PHOTO, 2 is
     * resolved from the file extension, and anything else is OTHER. Size and path are copied from
     * uploadFile rather than read from disk; only type 2 needs the file to exist.
     */
    public static BackupFiles add(@NonNull UploadFiles uploadFile, long createDatetime) {
        BackupFiles backupFiles = new BackupFiles();
        backupFiles.uploadFile = uploadFile;

        switch (uploadFile.getType()) {
            case 0:
                backupFiles.fileType = VIDEO;
                break;
            case 1:
                backupFiles.fileType = PHOTO;
                break;
            case 2:
                // type is decided by the file extension
                File file = new File(uploadFile.getFilePath());
                if (!file.exists()) {
                    // A type-2 file that is missing from disk gives null and writes no row, so
                    // callers must check the result.
                    return null;
                } else {
                    // A path with no dot has no extension and becomes OTHER.
                    backupFiles.fileType = getFileTypeByExtension(file);
                }
                break;
            default:
                backupFiles.fileType = OTHER;
                break;
        }

        backupFiles.fileSize = uploadFile.getFileSize();
        backupFiles.filePath = uploadFile.getFilePath();
        backupFiles.createDateTime = createDatetime;
        backupFiles.save();
        return backupFiles;
    }

    /**
     * fileSize stays 0 when the path is empty or the file does not exist, so isUploaded treats
     * such a row as done from the start. The path is stored even when it is empty.
     */
    public static BackupFiles add(@NonNull String filePath, long createDatetime, @FileType int fileType) {
        BackupFiles backupFiles = new BackupFiles();
        backupFiles.uploadFile = null;
        backupFiles.createDateTime = createDatetime;
        backupFiles.fileType = fileType;
        if(!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if(file.exists()) {
                backupFiles.fileSize = file.length();
            }
        }

        backupFiles.filePath = filePath;
        backupFiles.save();
        return backupFiles;
    }

    /**
     * Loads every row, whatever its status, and deletes the rows one by one.
     */
    public static void clearBackupFiles() {
        List<BackupFiles> files = new Select().from(BackupFiles.class).execute();
        for (BackupFiles file : files) {
            // Status -5 is saved first, so if clearing ETags or the delete throws, the row left
            // behind is no longer status -1 and getBackupFiles skips it.
            file.setStatus(-5);
            file.save();

            UploadFileETag.clearPartETags(file);
            file.delete();
        }
    }


    public static List<BackupFiles> getBackupFiles() {
        return new Select().from(BackupFiles.class).where("status=?", -1).execute();
    }

    /**
     * The extension is everything from the last dot in the absolute path, compared
     * case-insensitively. "/sdcard/clip.MP4" gives ".MP4" and VIDEO, while "/data/a.b/file" gives
     * ".b/file" and OTHER.
     */
    public static int getFileTypeByExtension(File file) {
        String ext = file.getAbsolutePath().lastIndexOf(".") < 0 ? "" : file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
        if (".jpg".equalsIgnoreCase(ext) || ".jpeg".equalsIgnoreCase(ext)) {
            return BackupFiles.PHOTO;
        } else if (".avi".equalsIgnoreCase(ext) || ".mp4".equalsIgnoreCase(ext)) {
            return BackupFiles.VIDEO;
        } else {
            return BackupFiles.OTHER;
        }
    }

    /**
     * Counts all rows regardless of status, unlike getTotalUploadBackupFiles.
     */
    public static int getTotalBackupFiles() {
        return new Select().from(BackupFiles.class).count();
    }

    /**
     * Loads every row into memory and sums the stored fileSize, not the current size on disk.
     */
    public static long getTotalBackupFilesSize() {
        List<BackupFiles> backupFiles = new Select().from(BackupFiles.class).execute();
        long total = 0;
        for (BackupFiles file : backupFiles) {
            total += file.getFileSize();
        }
        return total;
    }

    public static long getTotalUploadBackupFileSize() {
        List<BackupFiles> backupFiles = new Select().from(BackupFiles.class).where("status=?", 1).execute();
        long total = 0;
        for (BackupFiles file : backupFiles) {
            total += file.getFileSize();
        }
        return total;
    }

    public static int getTotalUploadBackupFiles() {
        return new Select().from(BackupFiles.class).where("status=?", 1).count();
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

    /**
     * Formats in the device's default time zone, and Locale.US keeps the digits ASCII. A time of
     * 9:05:03 gives "09-05-03".
     */
    public String getCreateDateTimeAsHHmmssString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH-mm-ss", Locale.US);
        return simpleDateFormat.format(new Date(createDateTime));
    }

    /**
     * M and d are unpadded, so single-digit months and days get no leading zero.
     */
    public String getCreateDateTimeAsYYYYMDString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/M/d", Locale.US);
        return simpleDateFormat.format(new Date(createDateTime));
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public long getOffset() {
        return offset;
    }

    public int getStatus() {
        return status;
    }

    @Nullable
    public UploadFiles getUploadFile() {
        return uploadFile;
    }

    /**
     * True when no upload id is stored yet.
     */
    public boolean isAswUploadIdValidation() {
        return awsUploadId == null;
    }

    public boolean isAwsIsUpload() {
        return awsIsUpload;
    }

    /**
     * True only when key, policy and signature are all non-null; an empty string still passes.
     */
    public boolean isAwsValidation() {
        return awsKey != null && awsPolicy != null && awsSignature != null;
    }

    public boolean isThumb() {
        return isThumb;
    }

    /**
     * True once offset reaches or passes fileSize. With fileSize 0 and the default offset 0, it is
     * true before any upload starts.
     */
    public boolean isUploaded() {
        return offset >= fileSize;
    }

    /**
     * Does not remove the row. It clears the row's part ETags and then saves the given status, so
     * the row drops out of getBackupFiles unless that status is -1.
     */
    public void safetyDelete(int status) {
        UploadFileETag.clearPartETags(this);
        this.status = status;
        this.save();
    }

    /**
     * This setter and the others only change the field in memory; nothing reaches the table until
     * save is called.
     */
    public void setAwsIsUpload(boolean awsIsUpload) {
        this.awsIsUpload = awsIsUpload;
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

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumb(boolean thumb) {
        this.isThumb = thumb;
    }

    public void setUploadFile(UploadFiles uploadFile) {
        this.uploadFile = uploadFile;
    }

}
