/*
 * Describes one stored file of a photo or attachment as Gson maps it: a content type, an id, a
 * Download link and a View of size variants. Photo reads the download's ready flag through this
 * object and builds View trees here for local files.
 */
package restmodule.models.ticket.photos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Content {

    @SerializedName("content_type")
    @Expose
    private String contentType;
    @SerializedName("download")
    @Expose
    private Download download;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("view")
    @Expose
    private View view;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Download getDownload() {
        return download;
    }

    public void setDownload(Download download) {
        this.download = download;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

}
