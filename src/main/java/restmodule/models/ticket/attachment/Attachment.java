/*
 * Gson model of one ticket attachment, covering both server records and files still uploading from
 * the device. A server attachment arrives from JSON with its id, dates and a Content tree of
 * download, playback and view renditions; createAttachmentFromUploadFile instead builds one from a
 * local UploadFiles record whose local paths fill those URL slots. Static helpers pull download or
 * streaming URLs with all null checks done inside, and sortByContentCreatedAt orders lists by
 * capture date. Readiness, duration in seconds and file extension are derived from these fields on
 * demand.
 */
package restmodule.models.ticket.attachment;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.utils.FileUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import restmodule.models.ticket.photos.Large;
import restmodule.models.ticket.photos.Small;
import restmodule.models.ticket.video.Playback;
import restmodule.models.ticket.video.VideoFirstFrame;

@SuppressWarnings("unused")
public class Attachment {

    public static final String TYPE_GENERIC = "generic";
    public static final String TYPE_PHOTO = "image";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_VIDEO = "video";

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("duration")
    private String durationAsString;


    @Expose
    @SerializedName("mime_type")
    private String mimeType;

    @Expose
    @SerializedName("uuid_hash")
    private String uuidHash;

    /**
     * This  might be null, please use ```getFileExtension()```
     */
    @Expose
    @SerializedName("file_extension")
    private String fileExtension;

    @Expose
    @SerializedName("file_url")
    private String fileUrl;

    @Expose
    @SerializedName("content")
    private Content content;

    /**
     * Capture time of the content; when null, sorting falls back to createdAt.
     */
    @Expose
    @SerializedName("taken_at")
    private Date contentCreatedAt;

    @Expose
    @SerializedName(value = "created_at")
    private Date createdAt;

    @Expose
    @SerializedName(value = "updated_at")
    private Date updatedAt;

    /*Id of the local upload file*/


    private Long localFileId;

    /**
     * No id is set, so isReady returns false for the result even though both ready flags below are
     * true. No download entry is built either, so ifExistGetDownloadUrl returns null for it while
     * ifExistGetHlsUrl returns the local file path.
     */
    public static Attachment createAttachmentFromUploadFile(UploadFiles uploadFiles) {
        Attachment result = new Attachment();

        // A zero capture time marks it unknown, so the current time is used; otherwise the value
        // is read as epoch milliseconds by the Date constructor.
        if (uploadFiles.getContentCreatedAt() == 0) {
            result.setCreatedAt(new Date());
        } else {
            result.setCreatedAt(new Date(uploadFiles.getContentCreatedAt()));
        }
        result.setTitle(uploadFiles.getTitle());
        result.setFileExtension(uploadFiles.getFileExtension());
        result.setMimeType(uploadFiles.getMimeType());
        result.setLocalFileId(uploadFiles.getId());
        result.setUuidHash(uploadFiles.getAttachmentUUID());

        Content content = new Content();
        content.setContentType(uploadFiles.getAttachmentType());

        // The thumbnail path goes to the first-frame slot, while playback, small and large all
        // point at the same file path, so image and video views both resolve to the local file.
        content.setView(new View());
        content.getView().setVideoFirstFrame(new VideoFirstFrame());
        content.getView().getVideoFirstFrame().setUrl(uploadFiles.getThumbnailPath());
        content.getView().getVideoFirstFrame().setReady(true);
        content.setPlayback(new Playback());
        content.getPlayback().setHlsUrl(uploadFiles.getFilePath());
        content.getPlayback().setReady(true);
        content.getView().setSmall(new Small());
        content.getView().getSmall().setUrl(uploadFiles.getFilePath());
        content.getView().setLarge(new Large());
        content.getView().getLarge().setUrl(uploadFiles.getFilePath());

        result.setContent(content);


        return result;
    }

    /**
     * Returns null, never "", when any link in the chain is missing or the URL is empty.
     */
    public static String ifExistGetDownloadUrl(Attachment attachment) {
        return (attachment != null &&
                attachment.getContent() != null &&
                attachment.getContent().getDownload() != null &&
                !TextUtils.isEmpty(attachment.getContent().getDownload().getUrl()))
                ? attachment.getContent().getDownload().getUrl()
                : null;
    }

    /**
     * Unlike hasHlsUrl, an empty HLS string yields null here.
     */
    public static String ifExistGetHlsUrl(Attachment attachment) {
        return (attachment != null &&
                attachment.getContent() != null &&
                attachment.getContent().getPlayback() != null &&
                !TextUtils.isEmpty(attachment.getContent().getPlayback().getHlsUrl()))
                ? attachment.getContent().getPlayback().getHlsUrl()
                : null;
    }

    /**
     * Sorts the given list in place, oldest first, and returns that same list. Each item's key is
     * contentCreatedAt, else createdAt: an item taken at 10:00 sorts after one with no capture
     * time created at 09:00. Every item needs at least one of the two dates, or compareTo throws.
     */
    public static List<Attachment> sortByContentCreatedAt(List<Attachment> attachments) {
        Collections.sort(attachments, new Comparator<Attachment>() {
            @Override
            public int compare(Attachment attachmentLeft, Attachment attachmentRight) {
                Date left = attachmentLeft.getContentCreatedAt() == null ? attachmentLeft.getCreatedAt() : attachmentLeft.getContentCreatedAt();
                Date right = attachmentRight.getContentCreatedAt() == null ? attachmentRight.getCreatedAt() : attachmentRight.getContentCreatedAt();
                return left.compareTo(right);
            }
        });
        return attachments;
    }

    public Content getContent() {
        return content;
    }

    public Date getContentCreatedAt() {
        return contentCreatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }


    /**
     * Rounds to the nearest second: "12.6" gives 13. Null or empty gives 0, and text that is not a
     * number prints a stack trace and also gives 0.
     */
    public Integer getDurationAsSeconds() {

        String duration = getDurationAsString();
        Integer res = 0;
        if (TextUtils.isEmpty(duration)) {
            return res;
        }
        try {
            // Math.round on a double returns a long, hence the cast to int.
            res = (int) Math.round(Double.valueOf(duration));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    public String getDurationAsString() {
        return durationAsString;
    }

    /**
     * The file extension may be missing, so it is derived from the file url when possible.
     */
    public String getFileExtension() {
        // The derived extension is stored into the field, so after the first call a later
        // setFileUrl no longer changes what this returns.
        if (fileExtension == null && fileUrl != null)
            fileExtension = FileUtils.getExtensionByPath(fileUrl);
        return fileExtension;

    }

    public String getFileUrl() {
        return fileUrl;
    }

    public Integer getId() {
        return id;
    }

    public Long getLocalFileId() {
        return localFileId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getUuidHash() {
        return uuidHash;
    }

    /**
     * Only checks for non-null, so an empty HLS string still counts as present here.
     */
    public boolean hasHlsUrl() {
        return getContent() != null && getContent().getPlayback() != null && getContent().getPlayback().getHlsUrl() != null;
    }

    /**
     * Exact, case-sensitive match against the MIME type Android maps to the pdf extension; if that
     * lookup returns null, equals gives false.
     */
    public boolean isPdfAttachment() {
        return getMimeType() != null &&
                getMimeType().equals(MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
    }

    public boolean isReady() {
        boolean ready = false;
        // Without a server id the attachment is never ready, whatever its content flags say.
        if (getId() == null) return ready;
        // When both exist, the playback flag takes precedence and the download flag is not
        // consulted.
        if (content != null && content.getPlayback() != null) {
            ready = content.getPlayback().getReady();
        } else if (content != null && content.getDownload() != null) {
            ready = content.getDownload().getReady();
        }

        return ready;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setContentCreatedAt(Date contentCreatedAt) {
        this.contentCreatedAt = contentCreatedAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDurationAsString(String durationAsString) {
        this.durationAsString = durationAsString;
    }


    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLocalFileId(Long localFileId) {
        this.localFileId = localFileId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUuidHash(String uuidHash) {
        this.uuidHash = uuidHash;
    }
}
