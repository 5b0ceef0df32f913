package restmodule.deeplink;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Deep link that opens a note of a ticket.
 */
public class NoteViewObject extends BaseDeepLink {
    @Expose
    @SerializedName("id")
    private int id;

    /**
     * Stays -1 when the link has no "ticket_id"; id, without an initial value, reads 0 instead.
     */
    @Expose
    @SerializedName("ticket_id")
    private int ticketID = -1;

    public int getTicketID() {
        return ticketID;
    }
}
