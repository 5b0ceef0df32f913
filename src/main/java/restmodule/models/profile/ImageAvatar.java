/*
 * Holds an avatar image's id, its content type and a View with its size variants, read from the
 * JSON keys named in the annotations. It is Serializable, so a UserProfile holding it can be
 * Java-serialized.
 */
package restmodule.models.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageAvatar implements Serializable {

  @Expose
  @SerializedName("content_type")
  private String contentType;

  @Expose
  @SerializedName("id")
  private Integer id;

  @Expose
  @SerializedName("view")
  private View view;

  public String getContentType() {
    return contentType;
  }

  public Integer getId() {
    return id;
  }

  public View getView() {
    return view;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setView(View view) {
    this.view = view;
  }
}
