package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An API version the server accepts for this app.
 */
public class ValidApi {

    /**
     * A string, so a version like "2.10" keeps its exact form.
     */
    @Expose
    @SerializedName("version")
    private String version;

    public String getVersion() {
        return version;
    }
}
