/*
 * Holds a video's first-frame image for Gson: a ready flag under "ready" and the image location
 * under "url", both null until set.
 */
package restmodule.models.ticket.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoFirstFrame {
    /**
     * Boxed, so it stays null when the JSON omits the key.
     */
    @SerializedName("ready")
    @Expose
    private Boolean ready;
    @SerializedName("url")
    @Expose
    private String url;

    /**
     *
     * @return
     * The ready
     */
    public Boolean getReady() {
        return ready;
    }

    /**
     *
     * @param ready
     * The ready
     */
    public void setReady(Boolean ready) {
        this.ready = ready;
    }

    /**
     *
     * @return
     * The url
     */
    public String getUrl() {
        return url;
    }

    /**
     *
     * @param url
     * The url
     */
    public void setUrl(String url) {
        this.url = url;
    }

}
