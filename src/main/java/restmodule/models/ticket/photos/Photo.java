/*
 * Represents a ticket photo, either parsed from JSON by Gson or assembled from local database
 * rows, uploads and attachments; isLocal and localFileId mark the local ones. The static factories
 * map each source into one shape, a Content whose View carries a URL for each size.
 * getCurrentClaimDetailsPhotoCollection merges all sources for one claim and drops stored server
 * photos whose uuid hash is already present. It then sorts the result by date and applies the
 * best-known titles, keyed by that hash.
 */
package restmodule.models.ticket.photos;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalrotia.sdk.db.model.ClaimDetails;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.UploadFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import restmodule.models.ticket.TicketDetailed;
import restmodule.models.ticket.attachment.Attachment;

public class Photo {

    @SerializedName("content")
    @Expose
    private Content content;
    /**
     * Mapped from the JSON key taken_at. It is the primary sort date, and createdAt is used
     * instead when it is null.
     */
    @SerializedName("taken_at")
    @Expose
    private Date contentCreatedAt;
    @SerializedName("created_at")
    @Expose
    private Date createdAt;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("latitude")
    @Expose
    private String latitude;
    private Long localFileId;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("position")
    @Expose
    private Object position;
    /**
     * Typed Object, so Gson fills it with whatever JSON type arrives. The merge code casts it to
     * String, so it must be a string or null there.
     */
    @SerializedName("title")
    @Expose
    private Object title;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("updated_at")
    @Expose
    private Date updatedAt;
    /**
     * Key that matches the same photo across local rows, attachments and server data during the
     * merge. It falls back to a file path when no UUID exists.
     */
    @SerializedName("uuid_hash")
    @Expose
    private String uuidHash;
    private boolean isLocal = false;

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public Date getContentCreatedAt() {
        return contentCreatedAt;
    }

    public void setContentCreatedAt(Date contentCreatedAt) {
        this.contentCreatedAt = contentCreatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public Long getLocalFileId(){
        return localFileId;
    }

    public void setLocalFileId(Long localFileId) {
        this.localFileId = localFileId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Object getPosition() {
        return position;
    }

    public void setPosition(Object position) {
        this.position = position;
    }

    public Object getTitle() {
        return title;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUuidHash() {
        return uuidHash;
    }

    public void setUuidHash(String uuidHash) {
        this.uuidHash = uuidHash;
    }

    /**
     * Only the download flag counts, and null counts as not ready. None of the factory methods set
     * a Download, so photos they build return false.
     */
    public boolean isReady() {
        if (content != null && content.getDownload() != null) {
            return Boolean.TRUE.equals(content.getDownload().getReady());
        }
        return false;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * Requires a non-null list because it iterates the list directly; convertPhotoFilesToPhoto
     * below returns an empty list for null instead.
     */
    @NonNull
    public static List<Photo> createPhotoListFromOnlineSnapshots(List<PhotoFiles> photos) {

        List<Photo> result = new ArrayList<>();

        for (PhotoFiles item : photos) {
            result.add(createPhotoFromOnlineSnapshot(item));
        }

        return result;
    }

    @NonNull
    private static List<Photo> convertPhotoFilesToPhoto(List<PhotoFiles> photos) {
        List<Photo> result = new ArrayList<>();
        if (photos == null) {
            return result;
        }
        for (PhotoFiles item : photos) {
            result.add(createPhotoFromOnlineSnapshot(item));
        }
        return result;
    }

    /**
     * Builds a local photo from a stored snapshot row. The type is fixed to "Photo", createdAt and
     * updatedAt both take the row's creation time, and the small and large URLs are both the file
     * path.
     */
    public static Photo createPhotoFromOnlineSnapshot(PhotoFiles photo) {
        Photo result = new Photo();

        result.setType("Photo");
        result.setLocalFileId(photo.getId());
        result.setCreatedAt(photo.getCreateDateTime());
        result.setUpdatedAt(photo.getCreateDateTime());
        String photoUUID = photo.getPhotoUUID();
        // An empty UUID falls back to the path, so the merge in
        // getCurrentClaimDetailsPhotoCollection still has a key to match titles on.
        if (TextUtils.isEmpty(photoUUID)) {
            photoUUID = photo.getPath();
        }
        result.setUuidHash(photoUUID);
        result.setTitle(photo.getTitle());

        Content c = new Content();
        c.setView(new View());
        c.getView().setSmall(new Small());
        c.getView().getSmall().setUrl(photo.getPath());

        c.getView().setLarge(new Large());
        c.getView().getLarge().setUrl(photo.getPath());
        result.setContent(c);
        result.setLocal(true);

        return result;
    }

    /**
     * Copies a server attachment into photo form, keeping its id and its small, medium, large and
     * origin variants but not mobileSmall. The attachment's content and view must be non-null,
     * since both are dereferenced directly.
     */
    public static Photo createPhotoFromAttachment(Attachment attachment) {
        Photo p = new Photo();
        p.setType("Photo");
        p.setId(attachment.getId());
        p.setCreatedAt(attachment.getCreatedAt());
        p.setUpdatedAt(attachment.getUpdatedAt());
        p.setUuidHash(attachment.getUuidHash());
        p.setTitle(attachment.getTitle());

        Content c = new Content();
        c.setView(new View());
        c.getView().setSmall(attachment.getContent().getView().getSmall());
        c.getView().setMedium(attachment.getContent().getView().getMedium());
        c.getView().setLarge(attachment.getContent().getView().getLarge());
        c.getView().setOrigin(attachment.getContent().getView().getOrigin());

        p.setContent(c);

        return p;
    }

    /**
     * Builds a local photo from an upload row, keyed by the photo UUID. createdAt defaults to the
     * current time when the row has none, so the date sort has a value to compare; updatedAt stays
     * null.
     */
    public static Photo createPhotoFromUploadFile(UploadFiles photo) {
        Photo result = new Photo();

        result.setLatitude(String.valueOf(photo.getLatitude()));
        result.setLongitude(String.valueOf(photo.getLongitude()));
        result.setType(photo.getTypeAsString());
        result.setUuidHash(photo.getPhotoUUID());
        result.setCreatedAt(photo.getCreateDateTime() == null ? new Date() : photo.getCreateDateTime());
        result.setLocalFileId(photo.getId());
        result.setTitle(photo.getTitle());

        Content c = new Content();
        c.setView(new View());
        c.getView().setSmall(new Small());
        c.getView().getSmall().setUrl(photo.getFilePath());

        c.getView().setLarge(new Large());
        c.getView().getLarge().setUrl(photo.getFilePath());
        result.setContent(c);
        result.isLocal = true;

        return result;
    }

    /**
     * Same as createPhotoFromUploadFile, except that the uuid hash comes from the attachment UUID
     * and the small variant is marked ready.
     */
    public static Photo createPhotoFromUploadAttachment(UploadFiles photo) {
        Photo result = new Photo();

        result.setLatitude(String.valueOf(photo.getLatitude()));
        result.setLongitude(String.valueOf(photo.getLongitude()));
        result.setType(photo.getTypeAsString());
        result.setUuidHash(photo.getAttachmentUUID());
        result.setCreatedAt(photo.getCreateDateTime() == null ? new Date() : photo.getCreateDateTime());
        result.setLocalFileId(photo.getId());
        result.setTitle(photo.getTitle());

        Content c = new Content();
        c.setView(new View());
        c.getView().setSmall(new Small());
        c.getView().getSmall().setUrl(photo.getFilePath());
        c.getView().getSmall().setReady(true);

        c.getView().setLarge(new Large());
        c.getView().getLarge().setUrl(photo.getFilePath());
        result.setContent(c);
        result.isLocal = true;

        return result;
    }

    /**
     * Sorts in place, oldest first, by taken_at with createdAt as the fallback, and returns the
     * same list. Each element needs at least one of the two dates, because compareTo is called on
     * the chosen value; for example, a photo with taken_at null and createdAt t sorts by t.
     */
    public static List<Photo> sortByContentCreatedAt(List<Photo> collection){
        Collections.sort(collection, (left, right) -> {
                    Date leftDate = left.getContentCreatedAt() == null ? left.getCreatedAt() : left.getContentCreatedAt();
                    Date rightDate = right.getContentCreatedAt() == null ? right.getCreatedAt() : right.getContentCreatedAt();

                    return leftDate.compareTo(rightDate);
                });
        return collection;
    }

    /**
     * Collects the claim's local upload photos, image attachments and stored ClaimDetails photos,
     * sorted by date, with titles taken from the stored ClaimDetails where they match.
     * @param ticketId claim id
     * @param includeOnline also include files not yet uploaded and online snapshots
     * @return collected photos
     */
    @NonNull
    public static List<Photo> getCurrentClaimDetailsPhotoCollection(int ticketId, boolean includeOnline) {
        // Maps each uuid hash to the title applied at the end. A later put for the same hash
        // replaces the earlier one, and stored server photos overwrite entries in the loop further
        // down.
        HashMap<String, String> itemsToAggregate = new HashMap<>();
        List<Photo> result = new ArrayList<>();
        for(UploadFiles photo : UploadFiles.getClaimPhotos(ticketId)) {
            if (!includeOnline && !photo.isAwsIsUpload()) {
                continue;
            }
            Photo p = createPhotoFromUploadFile(photo);
            // A row without a UUID is keyed by its file path, which matches the fallback used for
            // snapshots.
            if (p.getUuidHash() == null) {
                p.setUuidHash(photo.getFilePath());
            }
            result.add(p);
            itemsToAggregate.put(p.getUuidHash(), (String) p.getTitle());
        }
        for (UploadFiles photo : UploadFiles.getClaimAttachments(ticketId)) {
            if (!includeOnline && !photo.isAwsIsUpload()) {
                continue;
            }
            if ("image".equals(photo.getAttachmentType())) {
                Photo p = createPhotoFromUploadAttachment(photo);
                if (p.getUuidHash() == null) {
                    p.setUuidHash(photo.getFilePath());
                }
                result.add(p);
                itemsToAggregate.put(p.getUuidHash(), (String) p.getTitle());
            }
        }
        // Snapshot rows skip the isAwsIsUpload filter and are added only when includeOnline is
        // true.
        if (includeOnline) {
            List<PhotoFiles> photos = PhotoFiles.getFilesByTicketId(ticketId);
            List<Photo> onlinePhotos = Photo.convertPhotoFilesToPhoto(photos);
            for (Photo photo : onlinePhotos) {
                result.add(photo);
                itemsToAggregate.put(photo.getUuidHash(), (String) photo.getTitle());
            }
        }

        // Stored claim details supply the server photos and image attachments. If none are stored,
        // apiPhotos stays null and the merge step below is skipped.
        TicketDetailed curClaimDetails = ClaimDetails.fromLocal(ticketId);
        List<Photo> apiPhotos = null;
        if(curClaimDetails != null) {
            apiPhotos = curClaimDetails.getPhotos();
            if (apiPhotos == null) {
                apiPhotos = new ArrayList<>();
            }
            List<Attachment> attachments = curClaimDetails.getAttachments();
            if (attachments != null) {
                for (Attachment attachment : attachments) {
                    if("image".equals(attachment.getContent().getContentType())) {
                        apiPhotos.add(createPhotoFromAttachment(attachment));
                    }
                }
            }
        }

        if (apiPhotos != null) {
            for (Photo photo : apiPhotos) {
                String hash = photo.getUuidHash();
                // A server photo whose uuid hash is already present is not added twice; instead
                // its title replaces the mapped one, even when that title is null or empty.
                // Example: a local upload with hash h and title A plus a server photo with hash h
                // and title B give one entry, the local one, which is later titled B.
                if (itemsToAggregate.containsKey(hash)) {
                    itemsToAggregate.put(hash, (String) photo.getTitle());
                } else {
                    result.add(photo);
                }
            }
        }

        // sort photos by content created at date
        Photo.sortByContentCreatedAt(result);

        // Titles are applied after sorting, and only when the mapped value is non-empty. An empty
        // server title therefore leaves the photo's own title: in the example above, a server
        // title of "" keeps A.
        for(Photo item : result) {
            if (itemsToAggregate.containsKey(item.uuidHash)
                    && !TextUtils.isEmpty(itemsToAggregate.get(item.uuidHash))) {
                item.setTitle(itemsToAggregate.get(item.uuidHash));
            }
        }

        return result;
    }
}
