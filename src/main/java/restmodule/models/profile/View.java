/*
 * Groups the medium and small variants of an avatar image. Either reference is null when its key
 * is missing, so check it before reading its URL or ready flag.
 */
package restmodule.models.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class View implements Serializable {

  @Expose
  @SerializedName("medium")
  private Medium medium;

  @Expose
  @SerializedName("small")
  private Small small;

  public Medium getMedium() {
    return medium;
  }

  public Small getSmall() {
    return small;
  }

  public void setMedium(Medium medium) {
    this.medium = medium;
  }

  public void setSmall(Small small) {
    this.small = small;
  }
}
