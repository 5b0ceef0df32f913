/*
 * Carries the self-service deep-link payload: an auth id, key and token with their expiry time,
 * plus the tickets that come with them. isSelfServiceAuthTokenActive judges the token only by that
 * expiry, and the setters let callers replace any of these values after parsing.
 */
package restmodule.deeplink;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalrotia.sdk.utils.DateUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import restmodule.models.ticket.Ticket;

public class SelfServiceObject extends BaseDeepLink {
    @Expose
    @SerializedName("self_service_auth_id")
    private Integer selfServiceAuthId;

    @Expose
    @SerializedName("self_service_auth_key")
    private String selfServiceAuthKey;

    @Expose
    @SerializedName("self_service_auth_token")
    private String selfServiceAuthToken;

    /**
     * Parsed as a Date, so when read through BaseModel's Gson the text must match its date pattern
     * or parsing fails.
     */
    @Expose
    @SerializedName("self_service_auth_expired_at")
    private Date selfServiceAuthExpiredAt;

    /**
     * Starts empty, so a payload without tickets yields an empty list; an explicit JSON null or
     * setTickets(null) can still leave it null. The getter hands out this same list, not a copy.
     */
    @Expose
    @SerializedName("tickets")
    private List<Ticket> tickets = new ArrayList<>();

    /**
     * Gson calls this no-arg constructor, which keeps the tickets initializer in effect.
     */
    public SelfServiceObject() {
    }

    public Date getSelfServiceAuthExpiredAt() {
        return selfServiceAuthExpiredAt;
    }

    public Integer getSelfServiceAuthId() {
        return selfServiceAuthId;
    }

    public String getSelfServiceAuthKey() {
        return selfServiceAuthKey;
    }

    public String getSelfServiceAuthToken() {
        return selfServiceAuthToken;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    /**
     * Returns false when no expiry is set. Otherwise it is true only if the expiry is strictly
     * after the time DateUtilities reports as current, so an expiry equal to now counts as
     * inactive.
     */
    public boolean isSelfServiceAuthTokenActive() {
        if (getSelfServiceAuthExpiredAt() == null) return false;
        return getSelfServiceAuthExpiredAt().after(DateUtilities.getCurrentDateAsDate());
    }

    public void setSelfServiceAuthExpiredAt(Date selfServiceAuthExpiredAt) {
        this.selfServiceAuthExpiredAt = selfServiceAuthExpiredAt;
    }

    public void setSelfServiceAuthId(Integer selfServiceAuthId) {
        this.selfServiceAuthId = selfServiceAuthId;
    }

    public void setSelfServiceAuthKey(String selfServiceAuthKey) {
        this.selfServiceAuthKey = selfServiceAuthKey;
    }

    public void setSelfServiceAuthToken(String selfServiceAuthToken) {
        this.selfServiceAuthToken = selfServiceAuthToken;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }
}
