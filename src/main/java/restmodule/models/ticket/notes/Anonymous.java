package restmodule.models.ticket.notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A note's writer who is not a registered user.
 */
public class Anonymous {

    /**
     * Name and email are all there is; nothing here links the writer to an account.
     */
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("email")
    private String email;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
