/*
 * Persists the ETag and part number of each uploaded part of an S3 multipart upload, tied to
 * either an UploadFiles or a BackupFiles row, so that a transfer's parts can be listed later.
 * addPartETag stores one part, getPartETags reads them back as PartETag objects in ascending part
 * order, and clearPartETags deletes all parts of a file. Each public entry point first checks that
 * the model is one of those two types.
 */
package com.zalrotia.sdk.db.model;

import androidx.annotation.NonNull;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.amazonaws.services.s3.model.PartETag;

import java.util.ArrayList;
import java.util.List;

@Table(id = "_id",name = "upload_file_etag")
public class UploadFileETag extends Model {
    /**
     * addPartETag sets exactly one of uploadFiles and backupFiles per row, and the queries select
     * on whichever column matches the owner's type.
     */
    @Column(name = "upload_files")
    private UploadFiles uploadFiles;

    @Column(name = "backup_files")
    private BackupFiles backupFiles;

    @Column(name = "e_tag")
    private String eTag;

    @Column(name = "part_number")
    private int partNumber;

    /**
     * Validation runs inside the transaction, so an unsupported type throws before anything is
     * saved, and endTransaction closes it without marking success. Adding the same part number
     * twice stores two rows, and both come back from getPartETags.
     */
    public static void addPartETag(Model fileModel, PartETag partETag) {
        ActiveAndroid.beginTransaction();
        try {
            filesTypeValidating(fileModel);
            UploadFileETag ufe = new UploadFileETag();
            if (fileModel instanceof UploadFiles) {
                ufe.uploadFiles = (UploadFiles) fileModel;
            } else {
                ufe.backupFiles = (BackupFiles) fileModel;
            }
            addPartETagAndSave(ufe, partETag);
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private static void addPartETagAndSave(UploadFileETag ufe, PartETag partETag) {
        ufe.eTag = partETag.getETag();
        ufe.partNumber = partETag.getPartNumber();
        ufe.save();
    }

    /**
     * Removes every stored part for the given owner in one transaction; an owner with no parts
     * deletes nothing and still succeeds.
     */
    public static void clearPartETags(Model fileModel) {
        ActiveAndroid.beginTransaction();
        try {
            filesTypeValidating(fileModel);
            From from;
            if (fileModel instanceof UploadFiles) {
                from = new Delete()
                        .from(UploadFileETag.class)
                        .where("upload_files=?", fileModel.getId());
            } else {
                from = new Delete()
                        .from(UploadFileETag.class)
                        .where("backup_files=?", fileModel.getId());
            }
            from.execute();

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

    }

    /**
     * Any other model, including null, fails both instanceof checks and raises a RuntimeException.
     */
    private static void filesTypeValidating(Model fileModel) throws RuntimeException {
        if (!(fileModel instanceof UploadFiles) && !(fileModel instanceof BackupFiles))
            throw new RuntimeException("Invalid file type");
    }

    @NonNull
    public static List<PartETag> getPartETags(Model fileModel) {
        filesTypeValidating(fileModel);
        List<UploadFileETag> uploadFileETags;

        From from;

        if (fileModel instanceof UploadFiles) {
            from = new Select()
                    .from(UploadFileETag.class)
                    .where("upload_files=?", fileModel.getId());
        } else {
            from = new Select()
                    .from(UploadFileETag.class)
                    .where("backup_files=?", fileModel.getId());
        }

        // Ordering by part_number keeps the list ascending: parts saved as 3, 1, 2 come back as 1,
        // 2, 3, the order S3 expects when completing a multipart upload.
        uploadFileETags = from
                .orderBy("part_number asc")
                .execute();

        return getPartETags(uploadFileETags);
    }

    /**
     * Returns an empty, non-null list when no rows match, which the NonNull contract of the public
     * overload relies on.
     */
    private static List<PartETag> getPartETags(List<UploadFileETag> uploadFileETags) {
        List<PartETag> partETags = new ArrayList<>();
        if (!uploadFileETags.isEmpty()) {
            for (UploadFileETag ufe : uploadFileETags) {
                partETags.add(new PartETag(ufe.partNumber, ufe.eTag));
            }
        }
        return partETags;
    }

}
