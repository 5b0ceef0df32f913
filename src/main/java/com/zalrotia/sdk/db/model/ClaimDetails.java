/*
 * Caches a TicketDetailed as JSON in the "claim_details" table, keyed by the remote claim id.
 * toLocal serializes a ticket and upserts its row. fromLocal reads the ticket back, and when the
 * row has no JSON it builds one from the matching Claims row instead. Writing and reading share
 * one Gson with a fixed date pattern.
 */
package com.zalrotia.sdk.db.model;

import android.provider.BaseColumns;

import androidx.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Date;

import restmodule.models.ticket.TicketDetailed;

@Table(id = BaseColumns._ID, name = "claim_details")
public class ClaimDetails extends Model {
    private static final String TAG = ClaimDetails.class.getSimpleName() + "Debug";

    /**
     * Dates use a fixed pattern with milliseconds and a numeric zone. Final, transient and static
     * fields are left out of the JSON in both directions.
     */
    private static  Gson gson = new GsonBuilder().setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ").excludeFieldsWithModifiers(
            Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();

    @Column(name = "json")
    private String json;

    @Column(name = "remoteClaimId")
    private int remoteClaimId;

    @Column(name = "Claims")
    private Claims claim;

    @Column(name = "timestamp")
    private Date timestamp;

    /**
     * For an unknown id this inserts an empty row, so a lookup always leaves a row behind. That
     * new row has no JSON, so the Claims fallback runs on the same call.
     */
    @Nullable
    public static TicketDetailed fromLocal(int remoteClaimId) {
        // Return entity or create from local
        ClaimDetails claimDetails = new Select().from(ClaimDetails.class)
                .where("remoteClaimId=?", remoteClaimId)
                .executeSingle();
        if (claimDetails == null) {
            claimDetails = new ClaimDetails();
            claimDetails.setRemoteClaimId(remoteClaimId);
            claimDetails.setTimestamp(new Date());
            claimDetails.setClaim(null);
            claimDetails.save();
        }

        // if json is valid - parse it and go on
        if (claimDetails.json != null) {
            TicketDetailed td = null;
            // If the configured Gson fails, the parse is retried once with a default Gson, which
            // uses its own date handling. An exception from the retry propagates to the caller.
            try {
                Type tokenType = new TypeToken<TicketDetailed>() {}.getType();
                td = gson.fromJson(claimDetails.json, tokenType);
            } catch (Exception e) {
                Gson mockGson = new Gson();
                Type tokenType = new TypeToken<TicketDetailed>() {}.getType();
                td = mockGson.fromJson(claimDetails.json, tokenType);
            }

            return td;
        } else {
            // there is no json data so trying to parse it from local storage
            Claims claims = new Select().from(Claims.class)
                    .where("ticketId=?", remoteClaimId)
                    .executeSingle();

            // Returns null when no Claims row has a matching ticketId, when that row's JSON is
            // null, or when parseTicketFromJson returns null.
            if (claims != null && claims.getJson() != null) {
                TicketDetailed ticketFromClaimJson = TicketDetailed.parseTicketFromJson(claims.getJson());
                if (ticketFromClaimJson != null) {
                    // A ticket rebuilt from the Claims row is marked unassigned and gets the
                    // current time as its creation date. It is not written back to this table.
                    ticketFromClaimJson.setAssigned(false);
                    ticketFromClaimJson.setAssignedToMe(false);
                    ticketFromClaimJson.setCreatedAt(new Date());
                }
                return ticketFromClaimJson;
            } else {
                return null;
            }
        }

    }

    /**
     * Upserts by td.getId(), so td must not be null. An existing row is overwritten, its claim
     * link is cleared and its timestamp is reset to now. After this call, fromLocal returns the
     * parsed JSON instead of the Claims fallback.
     */
    public static ClaimDetails toLocal(TicketDetailed td) {
        ClaimDetails claimDetails = new Select().from(ClaimDetails.class)
                .where("remoteClaimId=?", td.getId())
                .executeSingle();
        if (claimDetails == null) {
            claimDetails = new ClaimDetails();
        }

        claimDetails.setRemoteClaimId(td.getId());
        claimDetails.setTimestamp(new Date());
        claimDetails.setClaim(null);

        Type tokenType = new TypeToken<TicketDetailed>(){}.getType();
        claimDetails.setJson(gson.toJson(td, tokenType));
        claimDetails.save();

        return claimDetails;
    }

    public Claims getClaim() {
        return claim;
    }

    /**
     * Parses with the configured Gson only, with none of the fallback fromLocal has. A null json
     * gives null.
     */
    public TicketDetailed getObject() {
        Type tokenType = new TypeToken<TicketDetailed>(){}.getType();
        return gson.fromJson(json, tokenType);
    }

    public int getRemoteClaimId() {
        return remoteClaimId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setClaim(Claims claim) {
        this.claim = claim;
    }

    public void setJson(String object) {
        this.json = object;
    }

    public void setRemoteClaimId(int remoteClaimId) {
        this.remoteClaimId = remoteClaimId;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
