package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Photo record as returned by the server. Fields typed Object take whatever JSON type Gson finds,
 * such as a string, number, map or null.
 */
public class Photo {

    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("deleted_at")
    @Expose
    private Object deletedAt;
    @SerializedName("demonstration_id")
    @Expose
    private Integer demonstrationId;
    @Expose
    private Photo.File file;
    @SerializedName("file_checksum")
    @Expose
    private Object fileChecksum;
    @SerializedName("file_size")
    @Expose
    private Object fileSize;
    @Expose
    private Integer id;
    /**
     * The uploading_* key, policy and signature are exposed to callers as AWS key, policy and
     * signature through getAws and setAws accessors.
     */
    @SerializedName("uploading_key")
    @Expose
    private String key;
    @Expose
    private Object latitude;
    @Expose
    private Object longitude;
    /**
     * The JSON key is uuid_hash, not uuid.
     */
    @SerializedName("uuid_hash")
    @Expose
    private String photoUUID;
    @SerializedName("uploading_policy")
    @Expose
    private String policy;
    @Expose
    private String position;
    @SerializedName("uploading_signature")
    @Expose
    private String signature;
    @Expose
    private Object title;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("video_id")
    @Expose
    private Integer videoId;

    /**
     * Returns the field mapped from "uploading_key".
     */
    public String getAwsKey() {
        return key;
    }

    public String getAwsPolicy() {
        return policy;
    }

    public String getAwsSignature() {
        return signature;
    }

    /**
     * @return The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * @return The deletedAt
     */
    public Object getDeletedAt() {
        return deletedAt;
    }

    /**
     * @return The demonstrationId
     */
    public Integer getDemonstrationId() {
        return demonstrationId;
    }

    public Photo.File getFile() {
        return file;
    }

    /**
     * @return The fileChecksum
     */
    public Object getFileChecksum() {
        return fileChecksum;
    }

    /**
     * @return The fileSize
     */
    public Object getFileSize() {
        return fileSize;
    }

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @return The latitude
     */
    public Object getLatitude() {
        return latitude;
    }

    /**
     * @return The longitude
     */
    public Object getLongitude() {
        return longitude;
    }

    /**
     * @return The photoUUID
     */
    public String getPhotoUUID() {
        return photoUUID;
    }

    /**
     * @return The position
     */
    public String getPosition() {
        return position;
    }

    /**
     * @return The title
     */
    public Object getTitle() {
        return title;
    }

    /**
     * @return The updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @return The videoId
     */
    public Integer getVideoId() {
        return videoId;
    }

    public void setAwsKey(String key) {
        this.key = key;
    }

    public void setAwsPolicy(String policy) {
        this.policy = policy;
    }

    public void setAwsSignature(String signature) {
        this.signature = signature;
    }

    /**
     * @param createdAt The created_at
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * @param deletedAt The deleted_at
     */
    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

    /**
     * @param demonstrationId The demonstration_id
     */
    public void setDemonstrationId(Integer demonstrationId) {
        this.demonstrationId = demonstrationId;
    }

    public void setFile(Photo.File file) {
        this.file = file;
    }

    /**
     * @param fileChecksum The file_checksum
     */
    public void setFileChecksum(Object fileChecksum) {
        this.fileChecksum = fileChecksum;
    }

    /**
     * @param fileSize The file_size
     */
    public void setFileSize(Object fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @param latitude The latitude
     */
    public void setLatitude(Object latitude) {
        this.latitude = latitude;
    }

    /**
     * @param longitude The longitude
     */
    public void setLongitude(Object longitude) {
        this.longitude = longitude;
    }

    /**
     * @param photoUUID The uuid_hash
     */
    public void setPhotoUUID(String photoUUID) {
        this.photoUUID = photoUUID;
    }

    /**
     * @param position The position
     */
    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * @param title The title
     */
    public void setTitle(Object title) {
        this.title = title;
    }

    /**
     * @param updatedAt The updated_at
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * @param videoId The video_id
     */
    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    //<editor-fold desc="Inner class">

    public class File {

        @Expose
        private Photo.Medium medium;
        @Expose
        private Photo.Small small;
        /**
         * Object, so a string, a nested object or null all deserialize.
         */
        @Expose
        private Object url;

        /**
         * @return The medium
         */
        public Photo.Medium getMedium() {
            return medium;
        }

        /**
         * @return The small
         */
        public Photo.Small getSmall() {
            return small;
        }

        /**
         * @return The url
         */
        public Object getUrl() {
            return url;
        }

        /**
         * @param medium The medium
         */
        public void setMedium(Photo.Medium medium) {
            this.medium = medium;
        }

        /**
         * @param small The small
         */
        public void setSmall(Photo.Small small) {
            this.small = small;
        }

        /**
         * @param url The url
         */
        public void setUrl(Object url) {
            this.url = url;
        }

    }

    public class Medium {

        @Expose
        private Object url;

        /**
         * @return The url
         */
        public Object getUrl() {
            return url;
        }

        /**
         * @param url The url
         */
        public void setUrl(Object url) {
            this.url = url;
        }

    }

    public class Small {

        @Expose
        private Object url;

        /**
         * @return The url
         */
        public Object getUrl() {
            return url;
        }

        /**
         * @param url The url
         */
        public void setUrl(Object url) {
            this.url = url;
        }

    }

    //</editor-fold>
}
