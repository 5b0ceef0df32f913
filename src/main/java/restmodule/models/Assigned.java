package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to accepting an assignment: the ticket and the status sent.
 */
public class Assigned {

    @Expose
    @SerializedName("id")
    private Integer id;

    /**
     * Integer, not int, so an absent status stays null instead of 0.
     */
    @Expose
    @SerializedName("status")
    private Integer status;
}
