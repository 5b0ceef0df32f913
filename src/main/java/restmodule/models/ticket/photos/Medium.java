/*
 * Gson model of the medium size variant, a URL and a ready flag. In Photo it is filled only from
 * server attachments, never for local files.
 */
package restmodule.models.ticket.photos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Medium {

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
