package restmodule.models.ticket.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Streaming locations and readiness of a video. ready is boxed and stays null when absent. For
 * local uploads, hlsUrl holds the local file path.
 */
public class Playback {
    @SerializedName("hls_url")
    @Expose
    private String hlsUrl;
    @SerializedName("ready")
    @Expose
    private Boolean ready;
    @SerializedName("rtmp_url")
    @Expose
    private String rtmpUrl;

    /**
     *
     * @return
     * The hlsUrl
     */
    public String getHlsUrl() {
        return hlsUrl;
    }

    /**
     *
     * @param hlsUrl
     * The hls_url
     */
    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }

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
     * The rtmpUrl
     */
    public String getRtmpUrl() {
        return rtmpUrl;
    }

    /**
     *
     * @param rtmpUrl
     * The rtmp_url
     */
    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

}
