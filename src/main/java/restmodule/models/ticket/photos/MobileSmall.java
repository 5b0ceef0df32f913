/*
 * Gson model of the mobile_small size variant, a URL and a ready flag. No Photo factory fills it,
 * so it comes only from parsed JSON.
 */
package restmodule.models.ticket.photos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MobileSmall {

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
