/*
 * Gson model for a single ticket with its media, notes and contacts, extending Ticket with lists
 * read from the JSON keys named on each field. parseTicketFromJson builds an instance through the
 * shared Gson object on BaseModel. The static owner checks return false rather than throwing when
 * the ticket or its owner is null. A second set of lists whose names end in Collection has no Gson
 * annotations and is assigned through setters, apart from the parsed lists. Getters hand out the
 * held list objects themselves, so edits made by one caller are seen by every other holder.
 */
package restmodule.models.ticket;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import restmodule.models.BaseModel;
import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.attachment.Attachment;
import restmodule.models.ticket.notes.Note;
import restmodule.models.ticket.photos.Photo;
import restmodule.models.ticket.video.Video;

public class TicketDetailed extends Ticket {

    private final static String TAG = TicketDetailed.class.getSimpleName() + "Debug";

    @Expose
    @SerializedName("photos")
    private List<Photo> photos = new ArrayList<>();

    @Expose
    @SerializedName("videos")
    private List<Video> videos = new ArrayList<>();

    /**
     * Typed as Object, so Gson fills each element with whatever JSON shape arrives: for example a
     * String, a Double for any number, or a map for a JSON object.
     */
    @Expose
    @SerializedName("audios")
    private List<Object> audios = new ArrayList<>();

    @Expose
    @SerializedName("attachments")
    private List<Attachment> attachments = new ArrayList<>();

    /**
     * Also Object-typed, so its runtime class depends on the JSON value; callers of
     * getRefCodeObject must check the type before casting.
     */
    @Expose
    @SerializedName("ref_code")
    private Object refCode = null;

    @Expose
    @SerializedName("notes")
    private List<Note> notes = new ArrayList<>();

    @Expose
    @SerializedName("contacts")
    private List<Contact> contacts = new ArrayList<>();

    private List<Photo> photosCollection = new ArrayList<>();
    private List<Video> videosCollection = new ArrayList<>();
    private List<Attachment> attachmentsCollection = new ArrayList<>();
    private List<Attachment> documentAttachmentsCollection = new ArrayList<>();

    /**
     * Boxed Integer, so it stays null when the JSON has no arrival_distance key.
     */
    @Expose
    @SerializedName("arrival_distance")
    private Integer arrivalDistance;

    /**
     * The HashSet drops duplicates only as far as Contact's equals and hashCode treat them as
     * equal, and it loses the list's order. td, its contact list and each contact's profile must
     * be non-null, or the constructor or the itIsMe call throws.
     */
    public static List<Contact> getUniqueContactsExcludeMe(TicketDetailed td, UserProfile me) {
        Set<Contact> s = new HashSet<>(td.getContacts());
        List<Contact> c = new ArrayList<>();
        for (Contact contact : s) {
            if(!contact.getUserProfile().itIsMe(me)){
                c.add(contact);
            }
        }
        return c;
    }

    /**
     * Returns null instead of throwing, so every caller must null-check the result.
     */
    public static TicketDetailed parseTicketFromJson(@NonNull String jsonString) {
        // The anonymous TypeToken subclass captures the target type; for this non-generic class it
        // resolves to TicketDetailed itself.
        Type listType = new TypeToken<TicketDetailed>() {
        }.getType();
        TicketDetailed ticketDetailed = null;
        try {
            ticketDetailed = BaseModel.gson.fromJson(jsonString, listType);
        } catch (Exception e) {
            // Any parse failure, including malformed JSON, is only logged here and the method
            // falls through to return null.
            Log.e(TAG, e.getMessage());
        }
        return ticketDetailed;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so an owner whose email is "" counts as
     * having none.
     */
    public static boolean weHaveContactEmail(TicketDetailed ticketDetailed) {
        return ticketDetailed != null &&
                ticketDetailed.getOwner() != null &&
                !TextUtils.isEmpty(ticketDetailed.getOwner().getEmail());
    }

    public static boolean weHaveContactPhone(TicketDetailed ticketDetailed) {
        return ticketDetailed != null &&
                ticketDetailed.getOwner() != null &&
                !TextUtils.isEmpty(ticketDetailed.getOwner().getPhone());
    }



    public boolean amIOwner(UserProfile up) {
        // Ids are compared with intValue because == on two Integer objects compares references,
        // which fails for equal values outside the cached range, for example 500 and 500. Both ids
        // must be non-null or unboxing throws.
        return up != null &&
                this.getOwner() != null &&
                this.getOwner().getId().intValue() == up.getId().intValue();
    }

    public Integer getArrivalDistance() {
        return arrivalDistance;
    }

    /**
     * Setters replace the reference rather than copying; a null stored here makes the matching
     * getter return null instead of an empty list.
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setAudios(List<Object> audios) {
        this.audios = audios;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public void setArrivalDistance(Integer arrivalDistance) {
        this.arrivalDistance = arrivalDistance;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public List<Object> getAudios() {
        return audios;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public Object getRefCodeObject() {
        return refCode;
    }

    public List<Note> getNotes() {
        return notes;
    }

    /**
     * Returns the live list, so adding to it changes this ticket directly.
     */
    public List<Photo> getPhotosCollection() {
        return photosCollection;
    }

    public List<Video> getVideosCollection() {
        return videosCollection;
    }

    public List<Attachment> getAttachmentsCollection() {
        return attachmentsCollection;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    public void setPhotosCollection(List<Photo> photosCollection) {
        this.photosCollection = photosCollection;
    }

    public void setVideosCollection(List<Video> videosCollection) {
        this.videosCollection = videosCollection;
    }

    public void setAttachmentsCollection(List<Attachment> attachmentsCollection) {
        this.attachmentsCollection = attachmentsCollection;
    }

    public List<Attachment> getDocumentAttachmentsCollection() {
        return documentAttachmentsCollection;
    }

    public void setDocumentAttachmentsCollection(List<Attachment> documentAttachmentsCollection) {
        this.documentAttachmentsCollection = documentAttachmentsCollection;
    }

    /**
     * Always returns false for this type.
     */
    public boolean hasAdditionalRecovering() {
        return false;
    }

    /**
     * Always returns false for this type.
     */
    public boolean hasTrades() {
        return false;
    }

}
