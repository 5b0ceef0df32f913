package restmodule.models.ticket.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import restmodule.models.ticket.attachment.View;

/**
 * Media content of a video as mapped by Gson. The Video factories also build it locally with
 * content type "video". id is boxed, so an absent id stays null.
 */
public class Content {
    @SerializedName("content_type")
    @Expose
    private String contentType;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("playback")
    @Expose
    private Playback playback;
    @SerializedName("view")
    @Expose
    private View view;

    /**
     *
     * @return
     * The contentType
     */
    public String getContentType() {
        return contentType;
    }

    /**
     *
     * @param contentType
     * The content_type
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     *
     * @return
     * The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The playback
     */
    public Playback getPlayback() {
        return playback;
    }

    /**
     *
     * @param playback
     * The playback
     */
    public void setPlayback(Playback playback) {
        this.playback = playback;
    }

    /**
     *
     * @return
     * The view
     */
    public View getView() {
        return view;
    }

    /**
     *
     * @param view
     * The view
     */
    public void setView(View view) {
        this.view = view;
    }

}
