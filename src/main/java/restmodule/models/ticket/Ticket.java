/*
 * Holds one ticket as sent by the server and parsed by Gson, and converts it to and from the local
 * ActiveAndroid Claims row. Fields marked @Expose map to the JSON keys named in @SerializedName. A
 * few public fields without @Expose track local state: the row id, a thumbnail path, whether the
 * ticket exists only on the device, and whether it still needs syncing. toLocalModel finds or
 * creates the Claims row for this ticket and copies every field into it, along with a JSON copy of
 * the whole ticket. getClaimByLocalId goes the other way: it reads the row by localId and
 * refreshes this ticket from it once the row is no longer local. Status codes map to TicketStatus
 * entries, and assignment expiry depends on the server setting held by CommonSingleton.
 */
package restmodule.models.ticket;

import android.content.Context;
import android.location.Location;

import androidx.annotation.StringDef;
import androidx.core.content.ContextCompat;

import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.DateUtilities;
import com.zalrotia.sdk2.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import restmodule.models.ticket.Restrictions;

import restmodule.models.AssistanceModel;
import restmodule.models.BaseModel;
import restmodule.models.profile.UserProfile;

public class Ticket extends BaseModel {
    /**
     * Built once so callers can hand the Ticket type to Gson through getReflectType without
     * creating a new anonymous TypeToken each time.
     */
    private static final Type sTicketType = new TypeToken<Ticket>(){}.getType();
    public static Type getReflectType() {
        return sTicketType;
    }

    @Expose
    private Integer id;

    @Expose
    @SerializedName("owner")
    private UserProfile owner;

    @Expose
    private Customer customer;

    @Expose
    private Users user;

    @Expose
    private Integer status;

    /**
     * Values for slidersWorkflow. They are plain strings, so any other text received from the
     * server is stored unchanged.
     */
    public static final String SLIDERS_DISABLED = "disabled";
    public static final String SLIDERS_CONFIRM_ARRIVAL = "confirm_arrival_flow";
    public static final String SLIDERS_ACCEPT_ASSIGNMENT = "accept_assignment_flow";

    /**
     * Values for videoCapture. getVideoCapture turns anything other than exact ONLINE or OFFLINE
     * into BOTH.
     */
    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";
    public static final String BOTH = "both";

    /**
     * Source-retention StringDef, so only lint checks it on annotated parameters. Nothing limits
     * the value at run time.
     */
    @StringDef({ONLINE, OFFLINE, BOTH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoCaptureMode {}

    @StringDef({SLIDERS_DISABLED, SLIDERS_CONFIRM_ARRIVAL, SLIDERS_ACCEPT_ASSIGNMENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SlidersWorkflowStatus {}

    /**
     * Maps the integer status codes to display text and a colour resource. The codes are not in
     * declaration order (ASSIGNED is 250, between PROGRESS and CLOSED), so compare statuses by
     * getStatus rather than by ordinal.
     */
    public static enum TicketStatus {
        TICKET_STATUS_OPEN      (100, "Open", R.color.ticket_color_open),
        TICKET_STATUS_PROGRESS  (200, "In progress", R.color.ticket_color_pending),
        TICKET_STATUS_CLOSED    (300, "Close", R.color.ticket_color_closed),
        TICKET_STATUS_ASSIGNED(250, "Assigned", R.color.ticket_color_assigned);

        private int status;
        private String statusText;
        private int color;

        private TicketStatus(int status, String statusText, int color) {
            this.status = status;
            this.statusText = statusText;
            this.color = color;
        }

        /**
         * Linear search over the entries. For example, 250 returns TICKET_STATUS_ASSIGNED, while
         * an unknown code such as 150 throws a RuntimeException instead of returning null, so
         * callers must pass a known code.
         */
        public static TicketStatus getTicketStatusByStatus(int status) {
            for (TicketStatus ticketStatus : TicketStatus.values()) {
                if (ticketStatus.getStatus() == status) {
                    return ticketStatus;
                }
            }
            throw new RuntimeException("Ticket status not found");

        }

        /**
         * Resolves the stored colour resource id into an ARGB int for the given context's theme.
         */
        public int getColor(Context context) {
            return ContextCompat.getColor(context, color);
        }

        public int getStatus() {
            return status;
        }

        public String getStatusText() {
            return statusText;
        }
    }

    @Expose
    @SerializedName("display_name")
    private String displayName;

    @Expose
    @SerializedName("claim_number")
    private String claimNumber;

    @Expose
    @SerializedName("status_text")
    private String statusText;

    @Expose
    @SerializedName("customer_id")
    private Integer customerId;

    @Expose
    @SerializedName("arrival_confirmed_at")
    private Date arrivalConfirmedAt;

    @Expose
    @SerializedName("inspection_completed_at")
    private Date inspectionCompletedAt;

    @Expose
    @SerializedName("job_completed_at")
    private Date jobCompletedAt;

    @Expose
    @SerializedName("accepted_assignment_at")
    private Date acceptedAssignmentAt;

    @Expose
    @SerializedName("updated_at")
    private Date updatedAt;

    @Expose
    @SerializedName("created_at")
    private Date createdAt;

    @Expose
    @SerializedName("assigned_at")
    private Date assignedAt;

    @Expose
    @SerializedName("anti_fraud_message")
    private String anti_fraud_message;

    @Expose
    @SerializedName("refreshed_at")
    private Date refreshedAt;

    @Expose
    @SerializedName("owner_id")
    private Integer ownerId;

    @Expose
    @SerializedName("is_assigned")
    private boolean isAssigned;

    @Expose
    @SerializedName("assigned_to_me")
    private boolean isAssignedToMe;

    @Expose
    private Double longitude;

    @Expose
    private Double latitude;


    /**
     * Defaults to BOTH when the JSON has no video_capture key. An explicit JSON null still
     * overwrites this default.
     */
    @Expose
    @SerializedName("video_capture")
    private String videoCapture = Ticket.BOTH;

    @Expose
    @SerializedName("reference_uid")
    private String referenceUid;

    @Expose
    @SerializedName("external_system_record_id")
    private String externalSystemRecordId;

    /**
     * Left untyped because Gson fills it with whatever structure the JSON holds. toLocalModel
     * passes it to the claim as is.
     */
    @Expose
    @SerializedName("custom_fields")
    private Object customFields;

    /**
     * setCustomer points this at the same Customer object as customer, and getClaimByLocalId does
     * the same. A change through either reference shows in both.
     */
    @Expose
    @SerializedName("customer_attributes")
    private Customer customerAttributes;

    @Expose
    @SerializedName("source_tag")
    private SourceTag sourceTag;

    /**
     * Public and kept in step with sourceTag by setSourceTag. setSourceTagId can still set it on
     * its own.
     */
    @Expose
    @SerializedName("source_tag_id")
    public String sourceTagId;

    /**
     * Primitive long, so it is 0 when the JSON omits the key.
     */
    @Expose
    @SerializedName("attachment_max_size")
    private long maxAttachmentSizeInBytes;

    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @Expose
    @SerializedName("measurements_system_unit")
    private String measurementsSystemUnit;

    @Expose
    @SerializedName("full_address")
    private String fullAddress;

    @Expose
    @SerializedName("is_notes_disabled")
    private boolean isNotesDisabled;

    @Expose
    @SerializedName("gallery_in_self_service")
    private boolean isGalleryEnabled;

    @Expose
    @SerializedName("do_not_serve_closed_tickets")
    private boolean doNotServeClosedTickets;

    @Expose
    @SerializedName("client_assistance")
    private List<AssistanceModel> assistanceModelList;

    @Expose
    @SerializedName("restrictions")
    private Restrictions restrictions;

    @Expose
    @SerializedName("custom_eula")
    private String customEula;
    @Expose
    @SerializedName("back_button_label")
    private String backButtonLabel;

    @Expose
    @SerializedName("is_measurements_enabled")
    private boolean isMeasurementsEnabled;

    @Expose
    @SerializedName("request_id")
    private String requestId;

    @Expose
    @SerializedName("sliders_workflow")
    private String slidersWorkflow;

    /**
     * Local-only state. localId is the Claims row id used by getClaimByLocalId, and isLocal marks
     * a ticket created on the device and not yet known to the server.
     */
    public Long localId;
    public String localThumbnail;
    public boolean isLocal = false;
    /**
     * Starts true, so every new Ticket counts as needing sync until setNeedSync(false) is called.
     */
    public boolean isNeedSync = true;

    /**
     * Compares only the server ids through Integer.equals, so two tickets with the same id are
     * equal here even when their other fields differ.
     */
    public boolean equalById(Ticket other) {
        return other.id.equals(this.id);
    }

    public Date getAcceptedAssignmentAt() {
        return acceptedAssignmentAt;
    }

    public String getAntiFraudMessage() {
        return anti_fraud_message;
    }

    public Date getArrivalConfirmedAt() {
        return arrivalConfirmedAt;
    }

    public Date getAssignedAt() {
        return assignedAt;
    }

    public List<AssistanceModel> getAssistanceModelList() {
        return assistanceModelList;
    }

    public String getBackButtonLabel() {
        return backButtonLabel;
    }

    /**
     * Loads the Claims row whose _ID is localId. The row is returned in every case. This ticket is
     * changed only when it is still marked local but the row is not, which means the row has since
     * been synced. The row is dereferenced without a null check, so localId must point at an
     * existing row.
     */
    public Claims getClaimByLocalId() {
        Claims claim = new Select()
                .from(Claims.class)
                .where("_ID = ?",localId)
                .executeSingle();

        // A local ticket whose stored claim is no longer local takes over the stored values
        if(isLocal && !claim.isLocal()){
            // Takes the server id and customer id from the synced row, replacing whatever
            // placeholders the local ticket held.
            this.id = claim.getTicketId();
            this.customerId = claim.getCustomerId();
            this.status = claim.getStatus();
            this.statusText = claim.getStatusText();
            this.claimNumber = claim.getClaimNumber();
            // Builds a fresh Customer from the row's flat columns instead of changing the existing
            // customer object, then shares it with customerAttributes below.
            this.customer = new Customer();
            this.customer.setId(claim.getCustomerId());
            this.customer.setLastName(claim.getLastName());
            this.customer.setFirstName(claim.getFirstName());
            this.customer.setAddress(claim.getAddress());
            this.customer.setCity(claim.getCity());
            this.customer.setState(claim.getState());
            this.customer.setZip(claim.getZip());
            this.customer.setPhone(claim.getPhone());
            this.customer.setAccountUid(claim.getAccountUid());
            this.requestId = claim.getRequestID();
            this.customerAttributes = customer;
            // The row stores timestamps as epoch milliseconds, with 0 meaning unset. Each non-zero
            // value becomes a Date and each 0 becomes null. For example, 0 for arrival leaves
            // arrivalConfirmedAt null, so isAssignmentExpired does not treat arrival as confirmed.
            if (claim.getArrivalConfirmedAt() != 0) {
                this.arrivalConfirmedAt = new Date(claim.getArrivalConfirmedAt());
            } else {
                this.arrivalConfirmedAt = null;
            }
            if (claim.getInspectionCompletedAt() != 0) {
                this.inspectionCompletedAt = new Date(claim.getInspectionCompletedAt());
            } else {
                this.inspectionCompletedAt = null;
            }
            if (claim.getCreatedAt() != 0) {
                this.createdAt = new Date(claim.getCreatedAt());
            } else {
                this.createdAt = null;
            }
            if (claim.getUpdatedAt() != 0) {
                this.updatedAt = new Date(claim.getUpdatedAt());
            } else {
                this.updatedAt = null;
            }
            if (claim.getRefreshedAt() != 0) {
                this.refreshedAt = new Date(claim.getRefreshedAt());
            } else {
                this.refreshedAt = null;
            }
            this.latitude = claim.getLatitude();
            this.longitude = claim.getLongitude();
            this.referenceUid = claim.getReferenceUID();
            this.ownerId = claim.getOwnerId();
            // Copies the row's local flag, which is false on this path, so the next call skips
            // this block.
            this.isLocal = claim.isLocal();
            this.isAssigned = claim.isAssigned();
            // Replaces localId with the loaded row's own id.
            this.localId = claim.getId();
            this.isGalleryEnabled = claim.isGalleryEnabled();
            this.doNotServeClosedTickets = claim.isDoNotServeClosedTickets();
            this.assistanceModelList = claim.getAssistanceModelList();
            this.slidersWorkflow = claim.getSlidersWorkflow();
        }

        return claim;
    }

    public String getClaimNumber() {
        return claimNumber;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getCustomEula() {
        return customEula;
    }

    public Object getCustomFields() {
        return customFields;
    }

    public Customer getCustomer() {
        return customer;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExternalSystemRecordId() {
        return externalSystemRecordId;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public Integer getId() {
        return id;
    }

    public Date getInspectionCompletedAt() {
        return inspectionCompletedAt;
    }

    public Date getJobCompletedAt() {
        return jobCompletedAt;
    }

    /**
     * Treats a null or zero value on either axis as missing. For example, latitude 0.0 with
     * longitude 12.5 returns null. Because toLocalModel writes 0 for missing coordinates, a ticket
     * without coordinates keeps mapping to null here after a round trip.
     */
    public LatLng getLatLng() {
        if (latitude == null || latitude == 0 || longitude == null || longitude == 0) {
            return null;
        }
        return new LatLng(latitude, longitude);
    }

    public Double getLatitude() {
        return latitude;
    }

    public Long getLocalId() {
        return localId;
    }

    public Double getLongitude() {
        return longitude;
    }

    public long getMaxAttachmentSizeInBytes() {
        return maxAttachmentSizeInBytes;
    }

    public String getMeasurementsSystemUnit() {
        return measurementsSystemUnit;
    }

    public UserProfile getOwner() {
        return owner;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public String getReferenceUid() {
        return referenceUid;
    }

    public Date getRefreshedAt() {
        return refreshedAt;
    }

    public String getRequestId() {
        return requestId;
    }

    public Restrictions getRestrictions() {
        return restrictions;
    }

    public String getSlidersWorkflow() {
        return slidersWorkflow;
    }

    public SourceTag getSourceTag() {
        return sourceTag;
    }

    public Integer getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Converts the boxed status to an int, so it needs a non-null status that TicketStatus knows.
     */
    public TicketStatus getTicketStatus() {
        return TicketStatus.getTicketStatusByStatus(getStatus());
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Users getUser() {
        return user;
    }

    /**
     * Exact, case-sensitive check. For example, "online" is returned unchanged, but "ONLINE" or
     * "none" return BOTH, while isVideoCapture compares ignoring case and would match "ONLINE"
     * against ONLINE.
     */
    public String getVideoCapture() {
        if (videoCapture.equals(Ticket.ONLINE) || videoCapture.equals(Ticket.OFFLINE)) {
            return videoCapture;
        }

        return Ticket.BOTH;
    }

    /**
     * Returns true when there is no assignedAt, or when arrival has been confirmed. Otherwise it
     * compares assignedAt plus the server's assignment time with the current date. For example,
     * assigned at 10:00 with a 30-minute setting expires at 10:30, and at 10:30 or later the
     * result is true. A setting of 0 disables the time check, leaving only the arrival check.
     */
    public boolean isAssignmentExpired() {
        if (getAssignedAt() == null) {
            return true;
        }
        Date assignmentExpired = new Date(getAssignedAt().getTime() + CommonSingleton.getInstance().getServerSetting().getAssignmentTimeMs());
        // Uses !after instead of before, so the exact expiry instant already counts as expired.
        if ((CommonSingleton.getInstance().getServerSetting().getAssignmentTimeMs() != 0
                && !assignmentExpired.after(DateUtilities.getCurrentDateAsDate())) ||
                getArrivalConfirmedAt() != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAssigned() {
        return isAssigned;
    }

    public Boolean isAssignedToMe() {
        return isAssignedToMe;
    }

    public boolean isDoNotServeClosedTickets() {
        return doNotServeClosedTickets;
    }

    public boolean isGalleryEnabled() {
        return isGalleryEnabled;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isMeasurementsEnabled() {
        return isMeasurementsEnabled;
    }

    public boolean isNeedSync() {
        return isNeedSync;
    }

    public boolean isNotesDisabled() {
        return isNotesDisabled;
    }

    /**
     * Uses equalsIgnoreCase on the stored raw value, not the normalised value from
     * getVideoCapture. A stored value outside the three constants matches only itself.
     */
    public boolean isVideoCapture(String video_cap) {
        return videoCapture.equalsIgnoreCase(video_cap);
    }

    public void setAcceptedAssignmentAt(Date acceptedAssignmentAt) {
        this.acceptedAssignmentAt = acceptedAssignmentAt;
    }

    public void setAnti_fraud_message(String anti_fraud_message) {
        this.anti_fraud_message = anti_fraud_message;
    }

    public void setArrivalConfirmedAt(Date arrivalConfirmedAt) {
        this.arrivalConfirmedAt = arrivalConfirmedAt;
    }

    public void setAssigned(boolean assigned) {
        isAssigned = assigned;
    }

    public void setAssignedAt(Date assignedAt) {
        this.assignedAt = assignedAt;
    }

    /**
     * Two overloads take a boxed and a primitive argument. Unboxing a null Boolean into the
     * primitive field throws.
     */
    public void setAssignedToMe(Boolean assignedToMe) {
        isAssignedToMe = assignedToMe;
    }

    public void setAssignedToMe(boolean assignedToMe) {
        isAssignedToMe = assignedToMe;
    }

    public void setAssistanceModelList(List<AssistanceModel> assistanceModelList) {
        this.assistanceModelList = assistanceModelList;
    }

    public void setBackButtonLabel(String backButtonLabel) {
        this.backButtonLabel = backButtonLabel;
    }

    public void setClaimNumber(String claimNumber) {
        this.claimNumber = claimNumber;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomEula(String customEula) {
        this.customEula = customEula;
    }

    public void setCustomFields(Object customFields) {
        this.customFields = customFields;
    }

    /**
     * Updates customerAttributes together with customer so both point at the same object.
     * setCustomerAttributes changes only the attributes reference.
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
        this.customerAttributes = customer;
    }

    public void setCustomerAttributes(Customer customerAttributes) {
        this.customerAttributes = customerAttributes;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDoNotServeClosedTickets(boolean doNotServeClosedTickets) {
        this.doNotServeClosedTickets = doNotServeClosedTickets;
    }

    public void setExternalSystemRecordId(String externalSystemRecordId) {
        this.externalSystemRecordId = externalSystemRecordId;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setGalleryEnabled(boolean galleryEnabled) {
        isGalleryEnabled = galleryEnabled;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInspectionCompletedAt(Date inspectionCompletedAt) {
        this.inspectionCompletedAt = inspectionCompletedAt;
    }

    public void setJobCompletedAt(Date jobCompletedAt) {
        this.jobCompletedAt = jobCompletedAt;
    }

    /**
     * A null LatLng clears both coordinates, which makes getLatLng return null.
     */
    public void setLatLng(LatLng latLng) {
        latitude= latLng!=null? latLng.latitude : null;
        longitude = latLng!=null ? latLng.longitude : null;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public void setLocalThumbnail(String localThumbnail) {
        this.localThumbnail = localThumbnail;
    }

    /**
     * Same as setLatLng but takes an Android Location. Only latitude and longitude are kept.
     */
    public void setLocationAsLatLng(Location location) {
        latitude = location!=null ? location.getLatitude() : null;
        longitude = location!=null ? location.getLongitude() : null;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMaxAttachmentSizeInBytes(long maxAttachmentSizeInBytes) {
        this.maxAttachmentSizeInBytes = maxAttachmentSizeInBytes;
    }

    public void setMeasurementsEnabled(boolean measurementsEnabled) {
        isMeasurementsEnabled = measurementsEnabled;
    }

    public void setMeasurementsSystemUnit(String measurementsSystemUnit) {
        this.measurementsSystemUnit = measurementsSystemUnit;
    }

    public void setNeedSync(boolean needSync) {
        isNeedSync = needSync;
    }

    public void setNotesDisabled(boolean notesDisabled) {
        isNotesDisabled = notesDisabled;
    }

    public void setOwner(UserProfile owner) {
        this.owner = owner;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public void setReferenceUid(String referenceUid) {
        this.referenceUid = referenceUid;
    }

    public void setRefreshedAt(Date refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRestrictions(Restrictions restrictions) {
        this.restrictions = restrictions;
    }

    public void setSlidersWorkflow(String slidersWorkflow) {
        this.slidersWorkflow = slidersWorkflow;
    }

    public void setSourceTag(SourceTag sourceTag) {
        this.sourceTag = sourceTag;
        // Derives the string id from the tag, and clears it when the tag is null, so the two
        // fields do not disagree after this setter.
        this.sourceTagId = sourceTag != null ? String.valueOf(sourceTag.getId()) : null;
    }

    public void setSourceTagId(String sourceTagId) {
        this.sourceTagId = sourceTagId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Writes both the numeric code and the enum's text, so statusText then holds the local label,
     * such as "In progress" for 200, instead of the server text.
     */
    public void setTicketStatus(TicketStatus ticketStatus) {
        this.status = ticketStatus.getStatus();
        this.statusText = ticketStatus.getStatusText();
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUser(Users user) {
        this.user = user;
    }

    public void setVideoCapture(String videoCapture) {
        this.videoCapture = videoCapture;
    }

    /**
     * Finds an existing Claims row whose ticketId equals either this ticket's id or userId, or
     * else creates a new one, and overwrites its fields from this ticket. The populated claim is
     * returned to the caller.
     */
    public Claims toLocalModel(int userId) {
        Claims claim = new Select().from(Claims.class)
                .where("ticketId IN (?, ?)", id, userId)
                .executeSingle();
        if(claim == null){
            // When no row matched, CommonSingleton may map userId to a newer remote id. A result
            // of -1 means no mapping, and the query is not repeated.
            int newRemoteId = CommonSingleton.getInstance().getNewRemoteIdFromRecentlyUpdatedClaim(userId);
            if(newRemoteId != -1){
                userId = newRemoteId;
                claim = new Select().from(Claims.class)
                        .where("ticketId IN (?, ?)", id,  userId)
                        .executeSingle();
            }
        }

        // With no match after both lookups, a blank Claims is filled instead, so the result is
        // never null.
        if(claim == null)
            claim = new Claims();

        // Falls back to userId, which the retry above may have replaced, when this ticket has no
        // server id yet.
        claim.setTicketId(id != null ? id : userId);

        if(customerId != null)
            claim.setCustomerId(customerId);
        claim.setStatus(status != null ? status : 0);
        claim.setStatusText(statusText);
        claim.setClaimNumber(claimNumber);
        claim.setVideoCapture(videoCapture);
        claim.setPrivacyNumber(null);
        claim.setClaimDisplayName(displayName);
        if(customer!=null) {
            claim.setCustomerId(customer.getId() != null ? customer.getId() : 0);
            claim.setLastName(customer.getLastName());
            claim.setFirstName(customer.getFirstName());
            claim.setAddress(customer.getAddress());
            claim.setCity(customer.getCity());
            claim.setState(customer.getState());
            claim.setZip(customer.getZip());
            claim.setPhone(customer.getPhone());
            claim.setAccountUid(customer.getAccountUid());
        }
        // ownerId is written again at 814 with a 0 fallback, so the final value is ownerId or 0.
        if(ownerId!= null)
            claim.setOwnerId(ownerId);
        claim.setSourceTag(sourceTag);
        // Arrival and inspection times are written only when present. A reused row keeps its
        // earlier values when this ticket's fields are null.
        if(arrivalConfirmedAt!=null)
            claim.setArrivalConfirmedAt(arrivalConfirmedAt.getTime());
        if(inspectionCompletedAt!=null)
            claim.setInspectionCompletedAt(inspectionCompletedAt.getTime());
        // Missing created or updated times take the current time, so a new claim is never stored
        // with 0 for these.
        claim.setCreatedAt(createdAt!=null ? createdAt.getTime() : new Date().getTime());
        claim.setUpdatedAt(updatedAt!=null ? updatedAt.getTime() : new Date().getTime());
        claim.setRefreshedAt(refreshedAt!=null ? refreshedAt.getTime() : claim.getCreatedAt());
        // Missing coordinates are stored as 0, which getLatLng reads back as no location.
        claim.setLongitude(longitude != null ? longitude : 0);
        claim.setLatitude(latitude != null ? latitude : 0);
        claim.setReferenceUID(referenceUid);
        claim.setOwnerId(ownerId != null ? ownerId : 0);
        // The row takes this ticket's local flag. getClaimByLocalId later compares this flag to
        // decide whether to refresh the ticket.
        claim.setIsLocal(isLocal);
        claim.setAssigned(isAssigned);
        claim.setExternalSystemRecordId(getExternalSystemRecordId());
        claim.setCustomFields(customFields);
        // Uses the current logged-in user when the ticket carries no user.
        claim.setUser(user!=null ? user : Users.getCurrentUserLogin());
        claim.setThumbnailUrl(thumbnailUrl);
        claim.setGalleryEnabled(isGalleryEnabled);
        claim.setDoNotServeClosedTickets(doNotServeClosedTickets);
        claim.setAssistanceModelList(assistanceModelList);
        claim.setRestrictions(restrictions);
        claim.setCustomEula(customEula);
        claim.setBackButtonLabel(backButtonLabel);
        claim.setMaxAttachmentSizeInBytes(getMaxAttachmentSizeInBytes());
        claim.setMeasurementsEnabled(isMeasurementsEnabled());
        claim.setMeasurementsSystemUnit(getMeasurementsSystemUnit());
        claim.setSlidersWorkflow(getSlidersWorkflow());
        claim.setRequestID(requestId);
        // Stores the full ticket as JSON on the claim, after all other fields, so the snapshot
        // matches the Ticket state at the time of the call.
        Type type = new TypeToken<Ticket>(){}.getType();
        claim.setJson(gson.toJson(this, type));

        return claim;
    }
}
