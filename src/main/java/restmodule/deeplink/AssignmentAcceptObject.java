package restmodule.deeplink;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Deep link that opens a ticket to accept its assignment; id is the ticket's id.
 */
public class AssignmentAcceptObject extends BaseDeepLink {
    /**
     * Stays -1 when the link's JSON has no "id"; Gson keeps the initial value.
     */
    @Expose
    @SerializedName("id")
    public int id = -1;
}
