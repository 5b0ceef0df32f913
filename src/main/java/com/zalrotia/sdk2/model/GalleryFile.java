/*
 * Parcelable record of a media file picked from a gallery, holding its path, id, display metadata
 * and a selection flag. The constructor sets only the selection, path and id, and derives the
 * parent folder from the path; other fields are filled in through setters. writeToParcel and the
 * Parcel constructor must list the fields in the same order and types, because a Parcel is read
 * back by position.
 */
package com.zalrotia.sdk2.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class GalleryFile implements Parcelable {

    /**
     * parentPath has no setter; it is fixed at construction or restored from a parcel, so
     * setFilePath leaves it unchanged.
     */
    private String filePath, fileTitle, fileDisplayName, fileSize, mimeType, fileExtension, parentPath;

    private int fileId, mediaType;

    private boolean selected;

    public GalleryFile(boolean selected, String filePath, int fileId) {
        this.selected = selected;
        this.filePath = filePath;
        this.fileId = fileId;
        // Example: "/storage/DCIM/a.jpg" gives "/storage/DCIM", while a bare name with no
        // separator gives null; a null filePath makes the File constructor throw
        // NullPointerException.
        this.parentPath = new File(filePath).getParent();
    }

    protected GalleryFile(Parcel in) {
        // Reads in the order selected, path, title, display name, size, id, MIME type, extension,
        // media type, parent; the flag comes back from the 1 or 0 byte written below.
        selected = in.readByte() != 0;
        filePath = in.readString();
        fileTitle = in.readString();
        fileDisplayName = in.readString();
        fileSize = in.readString();
        fileId = in.readInt();
        mimeType = in.readString();
        fileExtension = in.readString();
        mediaType = in.readInt();
        parentPath = in.readString();
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileDisplayName(String fileDisplayName) {
        this.fileDisplayName = fileDisplayName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileDisplayName() {
        return fileDisplayName;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getParentPath() {
        return parentPath;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(filePath);
        dest.writeString(fileTitle);
        dest.writeString(fileDisplayName);
        dest.writeString(fileSize);
        dest.writeInt(fileId);
        dest.writeString(mimeType);
        dest.writeString(fileExtension);
        dest.writeInt(mediaType);
        dest.writeString(parentPath);
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array of the given
     * size filled with nulls.
     */
    public static final Creator<GalleryFile> CREATOR = new Creator<GalleryFile>() {
        @Override
        public GalleryFile createFromParcel(Parcel in) {
            return new GalleryFile(in);
        }

        @Override
        public GalleryFile[] newArray(int size) {
            return new GalleryFile[size];
        }
    };
}
