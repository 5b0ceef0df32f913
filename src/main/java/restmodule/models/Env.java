package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Server addresses of an environment: the API server to work with and the root server.
 */
public class Env implements Serializable {

    /**
     * Only String fields, so the class stays Serializable as a whole; a field of a
     * non-serializable type would make writing it throw.
     */
    @Expose
    @SerializedName("work_url")
    private String workUrl;

    @Expose
    @SerializedName("root_url")
    private String rootUrl;

    public String getWorkUrl() {
        return workUrl;
    }

    public void setWorkUrl(String workUrl) {
        this.workUrl = workUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }
}
