/*
 * Parses an auto check-in deep link. It inherits the shared env, action and auth fields from
 * BaseDeepLink and adds the check-in record's ids, code, status and timestamps, of which only code
 * and ticket id have getters.
 */
package restmodule.deeplink;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AutoCheckInObject extends BaseDeepLink {
    /**
     * With no SerializedName the key is the field name itself, and the int fields read as 0 when
     * their key is absent.
     */
    @Expose private int id;

    @Expose
    @SerializedName("audio_id")
    private int audioId;

    @Expose
    @SerializedName("device_id")
    private int deviceId;

    @Expose
    @SerializedName("ticket_id")
    private int ticketId;

    @Expose
    @SerializedName("owner_id")
    private int ownerId;

    @Expose
    private String code;

    @Expose
    private String status;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    public String getCode() {
        return code;
    }

    public int getTicketId() {
        return ticketId;
    }
}
