package restmodule.models.ticket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A VoIP call token for a ticket: the access token for the call service and the call's data.
 */
public class TwilioObject {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("access_token")
    private String accessToken;

    /**
     * Declared as Object, so Gson fills it with maps, lists, strings, booleans or doubles; a whole
     * number like 5 comes back as 5.0.
     */
    @Expose
    @SerializedName("meta_data")
    private Object metaData;

    @Expose
    @SerializedName("payload")
    private Object payload;

    public Integer getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Object getMetaData() {
        return metaData;
    }

    public Object getPayload() {
        return payload;
    }
}
