/*
 * Gson model of how one attachment's file can be delivered: a download entry, a streaming playback
 * entry, and a view holding preview image sizes. Attachment reads playback before download, both
 * when deciding readiness and when extracting URLs.
 */
package restmodule.models.ticket.attachment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import restmodule.models.ticket.photos.Download;
import restmodule.models.ticket.video.Playback;

public class Content {

    @Expose
    @SerializedName("id")
    private Integer id;

    /**
     * Locally built attachments fill this from the upload file's attachment type.
     */
    @Expose
    @SerializedName("content_type")
    private String contentType;

    /**
     * Left null on attachments built from local uploads, which makes ifExistGetDownloadUrl return
     * null for them.
     */
    @Expose
    @SerializedName("download")
    private Download download;

    /**
     * When both exist, Attachment.isReady uses this entry's ready flag and ignores download's.
     */
    @Expose
    @SerializedName("playback")
    private Playback playback;

    @Expose
    @SerializedName("view")
    private View view;

    public String getContentType() {
        return contentType;
    }

    public Download getDownload() {
        return download;
    }

    public Integer getId() {
        return id;
    }

    public Playback getPlayback() {
        return playback;
    }

    public View getView() {
        return view;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDownload(Download download) {
        this.download = download;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPlayback(Playback playback) {
        this.playback = playback;
    }

    public void setView(View view) {
        this.view = view;
    }
}
