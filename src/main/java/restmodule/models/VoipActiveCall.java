/*
 * Holds an active voice-over-IP call as read from JSON through Gson, mapping access_token, id,
 * cancel_url, uuid_hash and the nested user object onto fields.
 */
package restmodule.models;

import com.google.gson.annotations.SerializedName;

import restmodule.models.profile.UserProfile;

public class VoipActiveCall {

    /**
     * Public without a setter, so callers can still write it directly.
     */
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("id")
    public Integer id;
    @SerializedName("cancel_url")
    public String cancelUrl;
    @SerializedName("uuid_hash")
    public String uuidHash;
    /**
     * Private with only a getter, so in the code here it is filled only by deserializing the user
     * key.
     */
    @SerializedName("user")
    private UserProfile userProfile;


    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUuidHash(String uuidHash) {
        this.uuidHash = uuidHash;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public Integer getId() {
        return id;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public String getUuidHash() {
        return uuidHash;
    }
}
