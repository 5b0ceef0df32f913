/*
 * Gson model of a file's download link and its ready flag; Photo.isReady reads this flag and
 * treats null as not ready.
 */
package restmodule.models.ticket.photos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Download {

    @SerializedName("ready")
    @Expose
    private Boolean ready;
    @SerializedName("url")
    @Expose
    private String url;

    public Boolean getReady() {
        return ready;
    }

    public void setReady(Boolean ready) {
        this.ready = ready;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
