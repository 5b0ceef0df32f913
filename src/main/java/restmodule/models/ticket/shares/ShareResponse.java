package restmodule.models.ticket.shares;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import restmodule.models.profile.UserProfile;

/**
 * A share of a ticket with a recipient.
 */
public class ShareResponse {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("recipient_email")
    private String recipientEmail;

    /**
     * Filled apart from recipientEmail; either can be missing and then stays null, while a missing
     * id reads as 0.
     */
    @Expose
    @SerializedName("user")
    private UserProfile user;

    public int getId() {
        return id;
    }

    public String getRecipientEmail() {
        return recipientEmail;
    }

    public UserProfile getUser() {
        return user;
    }
}
