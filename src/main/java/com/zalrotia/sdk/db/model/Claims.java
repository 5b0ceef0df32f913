package com.zalrotia.sdk.db.model;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.services.exception.SyncOfflineDataError;
import com.zalrotia.sdk2.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import restmodule.models.AssistanceModel;
import restmodule.models.BaseModel;
import restmodule.models.ticket.Customer;
import restmodule.models.ticket.Restrictions;
import restmodule.models.ticket.SourceTag;
import restmodule.models.ticket.Ticket;
import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * A claim (ticket) kept on the device: the list fields of the server's ticket, its full JSON, the
 * user it belongs to and, for self-service, the session that opened it. A claim made offline is
 * local (isLocal) until SyncTasks creates it on the server. Times are epoch milliseconds, 0 when
 * unset.
 */
@Table(name = "claims", id = "_id")
public class Claims extends Model {

    /**
     * The claim the user works on now (a ticket id), and whether it changed since the last
     * recording started.
     */
    private static volatile Long sSelectCurrentTicketId;
    private static volatile boolean sIsChange;

    @Column(name = "ticketId")
    private int ticketId;

    @Column(name = "customer_id")
    private int customerId;

    @Column(name = "status")
    private int status;

    @Column(name = "status_text")
    private String statusText;

    @Column(name = "claim_number")
    private String claimNumber;

    @Column(name = "video_capture")
    private String videoCapture;

    @Column(name = "privacy_number")
    private String privacyNumber;

    @Column(name = "claim_display_name")
    private String claimDisplayName;

    @Column(name = "first_name")
    private String firstName;

    @Column(name = "last_name")
    private String lastName;

    @Column(name = "address")
    private String address;

    @Column(name = "city")
    private String city;

    @Column(name = "state")
    private String state;

    @Column(name = "zip")
    private String zip;

    @Column(name = "phone")
    private String phone;

    @Column(name = "account_uid")
    private String accountUid;

    @Column(name = "owner_id")
    private int ownerId;

    @Column(name = "source_tag_json")
    private String sourceTagJson;

    @Column(name = "reference_uid")
    private String referenceUID;

    @Column(name = "arrival_confirmed_at")
    private long arrivalConfirmedAt;

    @Column(name = "inspection_completed_at")
    private long inspectionCompletedAt;

    @Column(name = "created_at")
    private long createdAt;

    @Column(name = "updated_at")
    private long updatedAt;

    @Column(name = "refreshed_at")
    private long refreshedAt;

    @Column(name = "refreshed_at_sync")
    private long refreshedAtSync;

    @Column(name = "longitude")
    private double longitude;

    @Column(name = "latitude")
    private double latitude;

    @Column(name = "is_local")
    private boolean isLocal;

    @Column(name = "assigned")
    private boolean assigned;

    @Column(name = "external_system_record_id")
    private String externalSystemRecordId;

    @Column(name = "custom_fields_json")
    private String customFieldsJson;

    @Column(name = "thumbnail_url")
    private String thumbnailUrl;

    @Column(name = "thumbnail_path")
    private String thumbnailPath;

    @Column(name = "gallery_enabled")
    private boolean galleryEnabled;

    @Column(name = "do_not_serve_closed_tickets")
    private boolean doNotServeClosedTickets;

    @Column(name = "assistance_json")
    private String assistanceJson;

    @Column(name = "restrictions_json")
    private String restrictionsJson;

    @Column(name = "custom_eula")
    private String customEula;

    @Column(name = "back_button_label")
    private String backButtonLabel;

    @Column(name = "max_attachment_size")
    private long maxAttachmentSizeInBytes;

    @Column(name = "measurements_enabled")
    private boolean measurementsEnabled;

    @Column(name = "measurements_system_unit")
    private String measurementsSystemUnit;

    @Column(name = "sliders_workflow")
    private String slidersWorkflow;

    @Column(name = "request_id")
    private String requestID;

    @Column(name = "anti_fraud_accepted")
    private boolean antiFraudMessageAccepted;

    @Column(name = "total_files")
    private int totalFiles;

    @Column(name = "uploaded_files")
    private int uploadedFiles;

    @Column(name = "json")
    private String json;

    @Column(name = "Users")
    private Users user;

    @Column(name = "LocalSession")
    private LocalSession session;

    //<editor-fold desc="Lookups">

    /**
     * The claim of a server ticket id (or of a local claim's temporary id).
     */
    @Nullable
    public static Claims getClaimById(int ticketId) {
        return new Select().from(Claims.class).where("ticketId=?", ticketId).executeSingle();
    }

    /**
     * The claim of a local row id.
     */
    @Nullable
    public static Claims getClaimById(long id) {
        return new Select().from(Claims.class).where("_id=?", id).executeSingle();
    }

    @Nullable
    public static Ticket fromLocal(int ticketId) {
        Claims claim = getClaimById(ticketId);
        return claim == null ? null : toTicket(claim);
    }

    /**
     * All stored claims, newest first, or nearest first when byLocation and the location is known.
     */
    @NonNull
    public static List<Claims> getClaims(boolean byLocation) {
        List<Claims> claims = new Select().from(Claims.class).orderBy("created_at desc").execute();
        if (byLocation) {
            sortByDistance(claims);
        }
        return claims;
    }

    /**
     * One page (page numbers start at 1) of getClaims.
     */
    @NonNull
    public static List<Claims> getClaims(boolean byLocation, int page, int limit) {
        List<Claims> claims = getClaims(byLocation);
        int from = Math.max(0, page - 1) * limit;
        if (from >= claims.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(claims.subList(from, Math.min(claims.size(), from + limit)));
    }

    private static void sortByDistance(List<Claims> claims) {
        Location current = LvgLocationManager.getCurrentLocation();
        if (current == null) {
            return;
        }
        final double lat = current.getLatitude();
        final double lng = current.getLongitude();
        Collections.sort(claims, (a, b) -> Float.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng)));
    }

    /**
     * Distance in metres, or Float.MAX_VALUE for a claim without a location.
     */
    private float distanceTo(double lat, double lng) {
        if (latitude == 0 || longitude == 0) {
            return Float.MAX_VALUE;
        }
        float[] result = new float[1];
        Location.distanceBetween(lat, lng, latitude, longitude, result);
        return result[0];
    }

    /**
     * Claims whose number, display name, customer name, address or reference contain the text.
     */
    @NonNull
    public static List<Ticket> searchClaim(String search) {
        String like = "%" + (search == null ? "" : search.trim()) + "%";
        List<Claims> claims = new Select().from(Claims.class)
                .where("claim_number LIKE ? OR claim_display_name LIKE ? OR first_name LIKE ? OR last_name LIKE ?"
                                + " OR address LIKE ? OR city LIKE ? OR reference_uid LIKE ? OR CAST(ticketId AS TEXT) LIKE ?",
                        like, like, like, like, like, like, like, like)
                .orderBy("created_at desc")
                .execute();
        List<Ticket> tickets = new ArrayList<>();
        for (Claims claim : claims) {
            tickets.add(toTicket(claim));
        }
        return tickets;
    }

    /**
     * Claims made offline and not yet created on the server.
     */
    @NonNull
    public static List<Claims> getAllLocalClaims() {
        return new Select().from(Claims.class).where("is_local=?", true).execute();
    }

    @NonNull
    public static List<Claims> getAllClaimsWithUploadFiles() {
        List<Claims> result = new ArrayList<>();
        for (Claims claim : new Select().from(Claims.class).orderBy("created_at desc").<Claims>execute()) {
            if (claim.getTotalFilesWithSnapshots() > 0) {
                result.add(claim);
            }
        }
        return result;
    }

    @NonNull
    public static List<Claims> getAllClaimsWithUploadFilesByUser(Users user) {
        List<Claims> result = new ArrayList<>();
        for (Claims claim : getAllClaimsWithUploadFiles()) {
            if (Users.isTheSameUser(user, claim.getUser())) {
                result.add(claim);
            }
        }
        return result;
    }

    /**
     * Claims opened through a self-service link (those with a self-service session).
     */
    public static int getSelfServiceFlowClaimsCount() {
        return new Select().from(Claims.class).where("LocalSession IS NOT NULL").count();
    }

    public static boolean isContainedSelfServiceClaims() {
        return getSelfServiceFlowClaimsCount() > 0;
    }

    public static void deleteClaimByTicketId(int ticketId) {
        new Delete().from(Claims.class).where("ticketId=?", ticketId).execute();
    }

    //</editor-fold>

    //<editor-fold desc="Current claim">

    public static void setSelectCurrentTicketId(long ticketId) {
        if (sSelectCurrentTicketId == null || sSelectCurrentTicketId != ticketId) {
            sIsChange = true;
        }
        sSelectCurrentTicketId = ticketId;
    }

    public static Long getSelectCurrentTicketId() {
        return sSelectCurrentTicketId;
    }

    @Nullable
    public static Claims getSelectedCurrentTicket() {
        Long ticketId = sSelectCurrentTicketId;
        return ticketId == null ? null : getClaimById(ticketId.intValue());
    }

    public static boolean isChange() {
        return sIsChange;
    }

    public static void setIsChange(boolean isChange) {
        sIsChange = isChange;
    }

    public static boolean isAntiFraudMessageAccepted(int ticketId) {
        Claims claim = getClaimById(ticketId);
        return claim != null && claim.antiFraudMessageAccepted;
    }

    public static void setAntiFraudMessageAccepted(int ticketId, boolean accepted) {
        Claims claim = getClaimById(ticketId);
        if (claim != null) {
            claim.antiFraudMessageAccepted = accepted;
            claim.save();
        }
    }

    //</editor-fold>

    //<editor-fold desc="Ticket">

    /**
     * The ticket this claim stands for: its stored JSON with the claim's current values on top
     * (the values that change locally: status, times, customer, location, local state).
     */
    @NonNull
    public static Ticket toTicket(Claims claim) {
        Ticket ticket = null;
        if (!TextUtils.isEmpty(claim.json)) {
            ticket = BaseModel.getGson().fromJson(claim.json, Ticket.getReflectType());
        }
        if (ticket == null) {
            ticket = new Ticket();
        }
        ticket.setId(claim.ticketId);
        ticket.setCustomerId(claim.customerId);
        ticket.setStatus(claim.status);
        ticket.setStatusText(claim.statusText);
        ticket.setClaimNumber(claim.claimNumber);
        ticket.setVideoCapture(claim.videoCapture != null ? claim.videoCapture : Ticket.BOTH);
        ticket.setDisplayName(claim.claimDisplayName);
        Customer customer = ticket.getCustomer() != null ? ticket.getCustomer() : new Customer();
        customer.setId(claim.customerId);
        customer.setFirstName(claim.firstName);
        customer.setLastName(claim.lastName);
        customer.setAddress(claim.address);
        customer.setCity(claim.city);
        customer.setState(claim.state);
        customer.setZip(claim.zip);
        customer.setPhone(claim.phone);
        customer.setAccountUid(claim.accountUid);
        ticket.setCustomer(customer);
        ticket.setOwnerId(claim.ownerId);
        ticket.setSourceTag(claim.getSourceTag());
        ticket.setArrivalConfirmedAt(claim.arrivalConfirmedAt != 0 ? new Date(claim.arrivalConfirmedAt) : null);
        ticket.setInspectionCompletedAt(claim.inspectionCompletedAt != 0 ? new Date(claim.inspectionCompletedAt) : null);
        ticket.setCreatedAt(claim.createdAt != 0 ? new Date(claim.createdAt) : null);
        ticket.setUpdatedAt(claim.updatedAt != 0 ? new Date(claim.updatedAt) : null);
        ticket.setRefreshedAt(claim.refreshedAt != 0 ? new Date(claim.refreshedAt) : null);
        ticket.setLatitude(claim.latitude);
        ticket.setLongitude(claim.longitude);
        ticket.setReferenceUid(claim.referenceUID);
        ticket.setLocal(claim.isLocal);
        ticket.setLocalId(claim.getId());
        ticket.setLocalThumbnail(claim.thumbnailPath);
        ticket.setAssigned(claim.assigned);
        ticket.setExternalSystemRecordId(claim.externalSystemRecordId);
        ticket.setCustomFields(claim.getCustomFields());
        ticket.setThumbnailUrl(claim.thumbnailUrl);
        ticket.setGalleryEnabled(claim.galleryEnabled);
        ticket.setDoNotServeClosedTickets(claim.doNotServeClosedTickets);
        ticket.setAssistanceModelList(claim.getAssistanceModelList());
        ticket.setRestrictions(claim.getRestrictions());
        ticket.setCustomEula(claim.customEula);
        ticket.setBackButtonLabel(claim.backButtonLabel);
        ticket.setMaxAttachmentSizeInBytes(claim.maxAttachmentSizeInBytes);
        ticket.setMeasurementsEnabled(claim.measurementsEnabled);
        ticket.setMeasurementsSystemUnit(claim.measurementsSystemUnit);
        ticket.setSlidersWorkflow(claim.slidersWorkflow);
        ticket.setRequestId(claim.requestID);
        ticket.setUser(claim.user);
        return ticket;
    }

    /**
     * A local claim is first created on the server (the ticket sync tasks); the callback gets the
     * claim as it is afterwards. A claim already on the server is passed on as it is.
     */
    public static void syncWithServerIfNeed(final Claims claim, final Callback<Claims> callback) {
        if (claim == null || !claim.isLocal()) {
            callback.success(claim, null);
            return;
        }
        SyncTasks.runAsyncTicketSyncTasks(new SyncTasks.OnSync() {
            @Override
            public void complete() {
                Claims synced = getClaimById(claim.getId());
                if (synced == null || synced.isLocal()) {
                    callback.failure(RetrofitError.unexpectedError("claims",
                            new IllegalStateException("Claim " + claim.getTicketId() + " is not synchronized")));
                } else {
                    callback.success(synced, null);
                }
            }

            @Override
            public void failure(SyncOfflineDataError e) {
                callback.failure(e.getRetrofitError());
            }
        });
    }

    //</editor-fold>

    //<editor-fold desc="Files">

    @NonNull
    public List<UploadFiles> getUploadFiles() {
        return getMany(UploadFiles.class, "Claims");
    }

    @NonNull
    public List<Demonstrations> getDemonstrations() {
        return getMany(Demonstrations.class, "Claims");
    }

    /**
     * Files counted on the claim plus its snapshots waiting in photo_files.
     */
    public int getTotalFilesWithSnapshots() {
        return totalFiles + PhotoFiles.getTotalFiles(ticketId);
    }

    public int getUploadedFilesWithSnapshots() {
        return uploadedFiles + PhotoFiles.getUploadedFiles(ticketId);
    }

    //</editor-fold>

    //<editor-fold desc="Display">

    /**
     * The colour of the claim's status; an unknown status shows as open.
     */
    public int getStatusColor(Context context) {
        for (Ticket.TicketStatus ticketStatus : Ticket.TicketStatus.values()) {
            if (ticketStatus.getStatus() == status) {
                return ticketStatus.getColor(context);
            }
        }
        return ContextCompat.getColor(context, R.color.ticket_color_open);
    }

    /**
     * The claim number, else "#" and the ticket id; a local claim shows "Local".
     */
    public String getClaimNumberForAdapter() {
        if (!TextUtils.isEmpty(claimNumber)) {
            return claimNumber;
        }
        return isLocal ? "Local" : "#" + ticketId;
    }

    /**
     * Address, city, state and zip, the empty ones left out.
     */
    public String getFullAddress() {
        StringBuilder result = new StringBuilder();
        for (String part : new String[]{address, city, state, zip}) {
            if (!TextUtils.isEmpty(part)) {
                if (result.length() > 0) result.append(", ");
                result.append(part);
            }
        }
        return result.toString();
    }

    //</editor-fold>

    //<editor-fold desc="Accessors">

    public int getTicketId() {
        return ticketId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getClaimNumber() {
        return claimNumber;
    }

    public void setClaimNumber(String claimNumber) {
        this.claimNumber = claimNumber;
    }

    public String getVideoCapture() {
        return videoCapture;
    }

    public void setVideoCapture(String videoCapture) {
        this.videoCapture = videoCapture;
    }

    public String getPrivacyNumber() {
        return privacyNumber;
    }

    public void setPrivacyNumber(String privacyNumber) {
        this.privacyNumber = privacyNumber;
    }

    public String getClaimDisplayName() {
        return claimDisplayName;
    }

    public void setClaimDisplayName(String claimDisplayName) {
        this.claimDisplayName = claimDisplayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccountUid() {
        return accountUid;
    }

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    @Nullable
    public SourceTag getSourceTag() {
        return sourceTagJson == null ? null : BaseModel.getGson().fromJson(sourceTagJson, SourceTag.class);
    }

    public void setSourceTag(SourceTag sourceTag) {
        this.sourceTagJson = sourceTag == null ? null : BaseModel.getGson().toJson(sourceTag, SourceTag.class);
    }

    public String getReferenceUID() {
        return referenceUID;
    }

    public void setReferenceUID(String referenceUID) {
        this.referenceUID = referenceUID;
    }

    public long getArrivalConfirmedAt() {
        return arrivalConfirmedAt;
    }

    public void setArrivalConfirmedAt(long arrivalConfirmedAt) {
        this.arrivalConfirmedAt = arrivalConfirmedAt;
    }

    public long getInspectionCompletedAt() {
        return inspectionCompletedAt;
    }

    public void setInspectionCompletedAt(long inspectionCompletedAt) {
        this.inspectionCompletedAt = inspectionCompletedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getRefreshedAt() {
        return refreshedAt;
    }

    public void setRefreshedAt(long refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    public long getRefreshedAtSync() {
        return refreshedAtSync;
    }

    public void setRefreshedAtSync(long refreshedAtSync) {
        this.refreshedAtSync = refreshedAtSync;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }

    public String getExternalSystemRecordId() {
        return externalSystemRecordId;
    }

    public void setExternalSystemRecordId(String externalSystemRecordId) {
        this.externalSystemRecordId = externalSystemRecordId;
    }

    @Nullable
    public Object getCustomFields() {
        return customFieldsJson == null ? null : BaseModel.getGson().fromJson(customFieldsJson, Object.class);
    }

    public void setCustomFields(Object customFields) {
        this.customFieldsJson = customFields == null ? null : BaseModel.getGson().toJson(customFields);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isGalleryEnabled() {
        return galleryEnabled;
    }

    public void setGalleryEnabled(boolean galleryEnabled) {
        this.galleryEnabled = galleryEnabled;
    }

    public boolean isDoNotServeClosedTickets() {
        return doNotServeClosedTickets;
    }

    public void setDoNotServeClosedTickets(boolean doNotServeClosedTickets) {
        this.doNotServeClosedTickets = doNotServeClosedTickets;
    }

    @Nullable
    public List<AssistanceModel> getAssistanceModelList() {
        if (assistanceJson == null) {
            return null;
        }
        Type type = new TypeToken<List<AssistanceModel>>() {
        }.getType();
        return BaseModel.getGson().fromJson(assistanceJson, type);
    }

    public void setAssistanceModelList(List<AssistanceModel> assistanceModelList) {
        Type type = new TypeToken<List<AssistanceModel>>() {
        }.getType();
        this.assistanceJson = assistanceModelList == null ? null : BaseModel.getGson().toJson(assistanceModelList, type);
    }

    @Nullable
    public Restrictions getRestrictions() {
        return restrictionsJson == null ? null : BaseModel.getGson().fromJson(restrictionsJson, Restrictions.class);
    }

    public void setRestrictions(Restrictions restrictions) {
        this.restrictionsJson = restrictions == null ? null : BaseModel.getGson().toJson(restrictions, Restrictions.class);
    }

    public String getCustomEula() {
        return customEula;
    }

    public void setCustomEula(String customEula) {
        this.customEula = customEula;
    }

    public String getBackButtonLabel() {
        return backButtonLabel;
    }

    public void setBackButtonLabel(String backButtonLabel) {
        this.backButtonLabel = backButtonLabel;
    }

    public long getMaxAttachmentSizeInBytes() {
        return maxAttachmentSizeInBytes;
    }

    public void setMaxAttachmentSizeInBytes(long maxAttachmentSizeInBytes) {
        this.maxAttachmentSizeInBytes = maxAttachmentSizeInBytes;
    }

    public boolean isMeasurementsEnabled() {
        return measurementsEnabled;
    }

    public void setMeasurementsEnabled(boolean measurementsEnabled) {
        this.measurementsEnabled = measurementsEnabled;
    }

    public String getMeasurementsSystemUnit() {
        return measurementsSystemUnit;
    }

    public void setMeasurementsSystemUnit(String measurementsSystemUnit) {
        this.measurementsSystemUnit = measurementsSystemUnit;
    }

    public String getSlidersWorkflow() {
        return slidersWorkflow;
    }

    public void setSlidersWorkflow(String slidersWorkflow) {
        this.slidersWorkflow = slidersWorkflow;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public void setTotalFiles(int totalFiles) {
        this.totalFiles = totalFiles;
    }

    public int getUploadedFiles() {
        return uploadedFiles;
    }

    public void setUploadedFiles(int uploadedFiles) {
        this.uploadedFiles = uploadedFiles;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Users getUser() {
        return user;
    }

    public void setUser(Users user) {
        this.user = user;
    }

    public LocalSession getSession() {
        return session;
    }

    public void setSession(LocalSession session) {
        this.session = session;
    }

    //</editor-fold>
}
