/*
 * Models a ticket's video, read from and written to JSON by Gson through its @SerializedName
 * fields, plus local state that carries no Gson annotations. Two factories build a Video, one from
 * a server Attachment and one from a locally stored UploadFiles record. Each fills a fresh Content
 * whose View holds a VideoFirstFrame and whose Playback says where and whether the video can play.
 * isReady and getNonNullDemonstrationId read that assembled state, and playingNow is an
 * AtomicBoolean shared with whoever obtains it through its getter.
 */
package restmodule.models.ticket.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalrotia.sdk.db.model.Demonstrations;
import com.zalrotia.sdk.db.model.UploadFiles;

import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import restmodule.models.ticket.attachment.Attachment;
import restmodule.models.ticket.attachment.View;

public class Video {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("content")
    @Expose
    private Content content;
    @SerializedName("created_at")
    @Expose
    private Date createdAt;
    @SerializedName("updated_at")
    @Expose
    private Date updatedAt;
    @SerializedName("duration")
    @Expose
    private Integer duration;
    /**
     * Mapped to "taken_at"; neither factory fills it, since both set createdAt instead.
     */
    @SerializedName("taken_at")
    @Expose
    private Date contentCreatedAt;
    @SerializedName("file_checksum")
    @Expose
    private String fileChecksum;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("audio_recording_status")
    @Expose
    private String audioRecordingStatus;
    @SerializedName("upload_progress")
    @Expose
    private Integer uploadProgress;
    @SerializedName("demonstration_id")
    @Expose
    private Integer demonstrationId;

    @SerializedName("uuid_hash")
    @Expose
    private String uuidHash;

    @SerializedName("latitude")
    @Expose
    private String latitude;

    @SerializedName("longitude")
    @Expose
    private String longitude;

    /**
     * The fields below carry no Gson annotations and are filled only from code, such as the
     * factories.
     */
    private Demonstrations demonstrations;
    private Long localFileId;

    /**
     * Starts false; the getter hands out this same object, so callers flip it in place and see
     * each other's updates.
     */
    private AtomicBoolean playingNow = new AtomicBoolean(false);

    /**
     * Stays false unless a factory or setLocal sets it.
     */
    private boolean isLocal = false;


    /**
     * Plain int comparison; passing Integer arguments unboxes them, so a null argument throws
     * before any comparison.
     */
    public static boolean isTheSameDemonstrationId(int left, int right) {
        return right == left;
    }

    public static Video createVideoFromAttachment(Attachment attachment) {

        Video video = new Video();


        video.setId(attachment.getId());
        // With no attachment id, a random value from 0 to Integer.MAX_VALUE - 2 is used, since
        // nextInt excludes its bound of Integer.MAX_VALUE - 1.
        video.setDemonstrationId(attachment.getId() == null ? new Random().nextInt(Integer.MAX_VALUE - 1) : attachment.getId());
        video.setCreatedAt(attachment.getCreatedAt());
        video.setUpdatedAt(attachment.getUpdatedAt());
        // Both factories start upload progress at 0.
        video.setUploadProgress(0);
        video.setLocalFileId(attachment.getLocalFileId());

        // A local file id marks the video as local, which decides where the duration comes from
        // below.
        video.isLocal = attachment.getLocalFileId() != null ;

        if (video.isLocal) {
            UploadFiles uploadFiles = UploadFiles.getUploadFilesById(attachment.getLocalFileId());
            // If no upload record matches the id, duration stays null.
            if (uploadFiles != null)
                video.setDuration(uploadFiles.getDuration());
        } else {
            video.setDuration(attachment.getDurationAsSeconds());
        }

        Content content = new Content();
        content.setContentType("video");
        // Only the first frame is copied into a fresh View; the attachment's content and view are
        // dereferenced without null checks, so both must be present.
        content.setView(new View());
        content.getView().setVideoFirstFrame(attachment.getContent().getView().getVideoFirstFrame());
        // The Playback object is shared, not copied, so changes made through either model show in
        // the other.
        content.setPlayback(attachment.getContent().getPlayback());
        video.setContent(content);


        return video;
    }

    public static Video createVideoFromUploadFile(UploadFiles uploadFiles) {

        Video video = new Video();
        video.setLatitude(String.valueOf(uploadFiles.getLatitude()));
        video.setLongitude(String.valueOf(uploadFiles.getLongitude()));
        video.setDemonstrationId(uploadFiles.getDemonstrationId());
        video.setDemonstration(uploadFiles.getDemonstration());
        video.setDuration(uploadFiles.getDuration());
        // A content creation time of 0 means none was recorded, so the current time is used;
        // otherwise the value is read as milliseconds since the epoch.
        video.setCreatedAt(uploadFiles.getContentCreatedAt() == 0 ? new Date() : new Date(uploadFiles.getContentCreatedAt()));
        video.setUuidHash(uploadFiles.getVideoUUID());
        video.setUploadProgress(0);
        // The id stays null here, so isReady returns false for these videos even though their
        // playback is marked ready.
        video.setLocalFileId(uploadFiles.getId());

        Content content = new Content();
        content.setContentType("video");
        content.setView(new View());
        content.getView().setVideoFirstFrame(new VideoFirstFrame());
        content.getView().getVideoFirstFrame().setUrl(uploadFiles.getThumbnailPath());
        content.getView().getVideoFirstFrame().setReady(true);
        content.setPlayback(new Playback());
        // The local file path goes into the HLS URL field, so players read local and remote videos
        // from the same place.
        content.getPlayback().setHlsUrl(uploadFiles.getFilePath());
        content.getPlayback().setReady(true);

        video.setContent(content);
        video.isLocal = true;

        return video;
    }

    /**
     *
     * @return
     * The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Ready needs a server id, a content and a playback, checked in that order; a video from
     * createVideoFromUploadFile fails the first check.
     */
    public boolean isReady() {
        if (getId() == null)
            return false;

        if (content == null || content.getPlayback() == null)
            return false;

        // The Boolean is unboxed, so ready must be set whenever a playback exists.
        return content.getPlayback().getReady();
    }

    /**
     *
     * @return
     * The content
     */
    public Content getContent() {
        return content;
    }



    /**
     *
     * @param content
     * The content
     */
    public void setContent(Content content) {
        this.content = content;
    }

    /**
     *
     * @return
     * The createdAt
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     *
     * @param createdAt
     * The created_at
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     *
     * @return
     * The updatedAt
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     *
     * @param updatedAt
     * The updated_at
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     *
     * @return
     * The duration
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     *
     * @param duration
     * The duration
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     *
     * @return
     * The contentCreatedAt
     */
    public Date getContentCreatedAt() {
        return contentCreatedAt;
    }

    /**
     *
     * @param contentCreatedAt
     * The taken_at
     */
    public void setContentCreatedAt(Date contentCreatedAt) {
        this.contentCreatedAt = contentCreatedAt;
    }

    /**
     *
     * @return
     * The fileChecksum
     */
    public String getFileChecksum() {
        return fileChecksum;
    }

    /**
     *
     * @param fileChecksum
     * The file_checksum
     */
    public void setFileChecksum(String fileChecksum) {
        this.fileChecksum = fileChecksum;
    }

    /**
     *
     * @return
     * The state
     */
    public String getState() {
        return state;
    }

    /**
     *
     * @param state
     * The state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     *
     * @return
     * The audioRecordingStatus
     */
    public String getAudioRecordingStatus() {
        return audioRecordingStatus;
    }

    /**
     *
     * @param statusAudioRecording
     * The audio_recording_status
     */
    public void setAudioRecordingStatus(String statusAudioRecording) {
        this.audioRecordingStatus = statusAudioRecording;
    }

    /**
     *
     * @return
     * The uploadProgress
     */
    public Integer getUploadProgress() {
        return uploadProgress;
    }

    /**
     *
     * @param uploadProgress
     * The upload_progress
     */
    public void setUploadProgress(Integer uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public Demonstrations getDemonstration() {
        return demonstrations;
    }

    public void setDemonstration(Demonstrations demonstrations) {
        this.demonstrations = demonstrations;
    }

    /**
     *
     * @return
     * The demonstrationId
     */
    public Integer getDemonstrationId() {
        return demonstrationId;
    }

    /**
     *
     * @param demonstrationId
     * The demonstration_id
     */
    public void setDemonstrationId(Integer demonstrationId) {
        this.demonstrationId = demonstrationId;
    }

    public String getUuidHash() {
        return uuidHash;
    }

    public void setUuidHash(String uuidHash) {
        this.uuidHash = uuidHash;
    }

    public AtomicBoolean getPlayingNow() {
        return playingNow;
    }

    /**
     * Replacing the instance detaches anyone holding the old AtomicBoolean from later updates.
     */
    public void setPlayingNow(AtomicBoolean playingNow) {
        this.playingNow = playingNow;
    }

    /**
     * Treats null and 0 alike as unset and falls back to the attached Demonstrations record; for
     * example, null with a record whose id is 7 gives 7, 0 with no record gives 0, and 5 gives 5.
     */
    public int getNonNullDemonstrationId() {
        if (demonstrationId == null || demonstrationId == 0)
            if (getDemonstration() != null)
                return getDemonstration().getDemonstrationId();
            else
                return 0;

        return demonstrationId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Long getLocalFileId() {
        return localFileId;
    }

    public void setLocalFileId(Long localFileId) {
        this.localFileId = localFileId;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }
}
