package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A VoIP audio record.
 */
public class VoipAudio {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("uuid_hash")
    private String uuidHash;

    /**
     * Kept as the text the server sends; no fixed set of values here.
     */
    @Expose
    @SerializedName("status")
    private String status;
}
