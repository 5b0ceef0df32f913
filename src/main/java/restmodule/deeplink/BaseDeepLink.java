/*
 * Reads a deep-link JSON payload in two passes. createBaseDeepLink parses only the shared env,
 * action and auth fields and keeps the raw text, so callers can test isAction against the action
 * constants and then re-parse the same text with createObject into the matching subclass.
 */
package restmodule.deeplink;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

import restmodule.models.BaseModel;
import restmodule.models.Env;

public class BaseDeepLink implements Serializable {
    public static final String ACTION_SELF_SERVICE = "self_service";
    public static final String ACTION_CHECKIN = "checkin";
    public static final String ACTION_VIEW_NOTE = "note_view";
    public static final String ACTION_TICKET_VIEW = "ticket_view";
    public static final String ACTION_ASSIGNMENT_ACCEPT = "assignment_accept";

    @Expose
    @SerializedName("env")
    private Env env;

    @Expose
    @SerializedName("action")
    public String action;

    @Expose
    @SerializedName("auth_user_id")
    public String authUserId;

    @Expose
    @SerializedName("auth_token")
    public String authToken;

    @Expose
    @SerializedName("auth_key")
    public String authKey;

    public String json;

    /**
     * The input must be a non-empty JSON object, because Gson returns null for empty input and
     * setting json on that result would then throw.
     */
    public static BaseDeepLink createBaseDeepLink(String json) {
        BaseDeepLink deepLink = BaseModel.getGson().fromJson(json, new TypeToken<BaseDeepLink>() {
        }.getType());
        deepLink.json = json;
        return deepLink;
    }

    /**
     * Parses the text kept by createBaseDeepLink, so json must already be set; the returned
     * object's own json field is not filled by this call.
     */
    public <T> T createObject(Class<T> r) {
        return BaseModel.getGson().fromJson(json, r);
    }

    public Env getEnv() {
        return env;
    }

    /**
     * Case-insensitive and null-safe on the parsed action: isAction("CHECKIN") is true for action
     * checkin and false when action is null.
     */
    public boolean isAction(@NonNull String otherAction) {
        return otherAction.equalsIgnoreCase(action);
    }
}
