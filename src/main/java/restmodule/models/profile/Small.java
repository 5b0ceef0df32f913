/*
 * Has the same shape as Medium: a URL and a ready flag, each null when absent from the JSON. It is
 * Serializable so that View can be Java-serialized.
 */
package restmodule.models.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Small implements Serializable {

  @Expose
  @SerializedName("ready")
  private Boolean ready;

  @Expose
  @SerializedName("url")
  private String url;

  public Boolean getReady() {
    return ready;
  }

  public String getUrl() {
    return url;
  }

  public void setReady(Boolean ready) {
    this.ready = ready;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
