/*
 * Keeps a separate snapshot table of upload records. storeUploadFile reads the inherited column
 * values of an UploadFiles row, writes them into a new SynchronizedFiles row and saves it,
 * recording the source row's id alongside. Because the class extends UploadFiles it carries the
 * same columns, but the Table annotation sends its rows to synchronized_files. Each snapshot
 * therefore gets its own _id, and later edits to the source row are not reflected in it.
 */
package com.zalrotia.sdk.db.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "synchronized_files", id = "_id")
public class SynchronizedFiles extends UploadFiles {

    /**
     * Local _id of the UploadFiles row this snapshot was copied from, stored as a plain long
     * rather than a model reference, so reading it gives only the id, which must be looked up to
     * reach the source row.
     */
    @Column(name = "upload_file_local_id")
    private long uploadFileLocalId;

    public SynchronizedFiles() {
        super();
    }

    /**
     * Creates and saves a new snapshot on every call, so calling it twice for the same upload
     * leaves two rows with the same uploadFileLocalId. A null argument returns without writing
     * anything. The source should already be saved, since its id is copied into a primitive long.
     */
    public static void storeUploadFile(UploadFiles uploadFile) {
        if (uploadFile == null) return;
        SynchronizedFiles syncFile = new SynchronizedFiles();
        syncFile.setUploadFileLocalId(uploadFile.getId());

        syncFile.setUploadFileLocalId(uploadFile.getId());
        // Field-by-field copy: a column added to UploadFiles stays empty in snapshots unless a
        // matching line is added here.
        syncFile.setType(uploadFile.getType());
        syncFile.setClaims(uploadFile.getClaims());
        syncFile.setDemonstration(uploadFile.getDemonstration());
        syncFile.setUser(uploadFile.getUser());
        syncFile.setStatus(uploadFile.getStatus());
        syncFile.setClaimId(uploadFile.getClaimId());
        syncFile.setDemonstrationId(uploadFile.getDemonstrationId());
        syncFile.setDemonstrationUUID(uploadFile.getDemonstrationUUID());
        syncFile.setVideoUUID(uploadFile.getVideoUUID());
        syncFile.setPhotoUUID(uploadFile.getPhotoUUID());
        syncFile.setAttachmentUUID(uploadFile.getAttachmentUUID());
        syncFile.setLongitude(uploadFile.getLongitude());
        syncFile.setLatitude(uploadFile.getLatitude());
        syncFile.setOffset(uploadFile.getOffset());
        syncFile.setFileSize(uploadFile.getFileSize());
        syncFile.setFilePath(uploadFile.getFilePath());
        syncFile.setChecksum(uploadFile.getChecksum());
        syncFile.setDuration(uploadFile.getDuration());
        syncFile.setAudioStatus(uploadFile.getAudioStatus());
        syncFile.setVideoBitrate(uploadFile.getVideoBitrate());
        syncFile.setWidth(uploadFile.getWidth());
        syncFile.setHeight(uploadFile.getHeight());
        syncFile.setAudioChannels(uploadFile.getAudioChannels());
        syncFile.setAudioBitrate(uploadFile.getAudioBitrate());
        syncFile.setFps(uploadFile.getFps());
        syncFile.setAuditStreamType(uploadFile.getAuditStreamType());
        syncFile.setCallStatus(uploadFile.isCallStatus());
        syncFile.setDemonstrationCode(uploadFile.getDemonstrationCode());
        syncFile.setCreateDateTime(uploadFile.getCreateDateTime());
        syncFile.setDemoRequestID(uploadFile.getDemoRequestID());
        syncFile.setVideoRequestID(uploadFile.getVideoRequestID());
        syncFile.setPhotoRequestID(uploadFile.getPhotoRequestID());
        syncFile.setAttachmentRequestID(uploadFile.getAttachmentRequestID());
        syncFile.setThumbnailPath(uploadFile.getThumbnailPath());
        syncFile.setSyncTimestamp(uploadFile.getSyncTimestamp());
        syncFile.setAwsIsUpload(uploadFile.isAwsIsUpload());
        syncFile.setAwsKey(uploadFile.getAwsKey());
        syncFile.setAwsPolicy(uploadFile.getAwsPolicy());
        syncFile.setAwsUploadId(uploadFile.getAwsUploadId());
        syncFile.setAwsSignature(uploadFile.getAwsSignature());
        syncFile.setVideoLinkId(uploadFile.getVideoLinkId());
        syncFile.setCreateLinkTimestamp(uploadFile.getCreateLinkTimestamp());
        syncFile.setPosition(uploadFile.getPosition());
        syncFile.setUploadPriority(uploadFile.getUploadPriority());
        syncFile.setTitle(uploadFile.getTitle());
        syncFile.setAttachmentType(uploadFile.getAttachmentType());
        syncFile.setRemoteId(uploadFile.getRemoteId());
        syncFile.setFileExtension(uploadFile.getFileExtension());
        syncFile.setMimeType(uploadFile.getMimeType());
        syncFile.setContentCreatedAt(uploadFile.getContentCreatedAt());

        // The row is inserted only here, after every setter has run, so it is written once with
        // all copied values.
        syncFile.save();
    }

    public void setUploadFileLocalId(long uploadFileLocalId) {
        this.uploadFileLocalId = uploadFileLocalId;
    }
}
