/*
 * Holds a user's profile as read from JSON (names, contact details, token, tenant, avatar and
 * upload parameters), plus an avatar file path that local code sets. ownerToContact turns a
 * profile into an owner Contact, itIsMe compares profiles by id, and isEmptyUserName checks
 * whether any name is present. The nested models are Serializable too, so a whole profile can go
 * through Java serialization.
 */
package restmodule.models.profile;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalrotia.sdk.singletons.CommonSingleton;

import java.io.Serializable;

import restmodule.models.ticket.Contact;

public class UserProfile implements Serializable {

  @Expose
  @SerializedName("email")
  private String email;

  @Expose
  @SerializedName("first_name")
  private String firstName;

  @Expose
  @SerializedName("id")
  private Integer id;

  @Expose
  @SerializedName("image_avatar")
  private ImageAvatar imageAvatar;

  //field for save path of downloaded avatar
  private String internalAvatarPath;

  @Expose
  @SerializedName("is_mobile_registration_complete")
  private Boolean isMobileRegistrationComplete;

  @Expose
  @SerializedName("last_name")
  private String lastName;

  @Expose
  @SerializedName("phone")
  private String phone;

  @Expose
  @SerializedName("tenant_name")
  private String tenantName;

  @Expose
  @SerializedName("token")
  private String token;

  @Expose
  @SerializedName("uploading")
  private Uploading uploading;

  /**
   * Never returns null: a null profile gives a blank Contact. Otherwise the email, names and phone
   * are copied, the profile itself is attached and the contact type is set to Contact.OWNER.
   */
  @NonNull
  public static Contact ownerToContact(@Nullable UserProfile userProfile) {
    if (userProfile == null) {
      return new Contact();
    } else {
      Contact participantFromTicket = new Contact();
      participantFromTicket.setUserProfile(userProfile);
      participantFromTicket.setEmail(userProfile.getEmail());
      participantFromTicket.setFirstName(userProfile.getFirstName());
      participantFromTicket.setLastName(userProfile.getLastName());
      participantFromTicket.setPhone(userProfile.getPhone());
      participantFromTicket.setContactType(Contact.OWNER);
      // The tenant name comes from the global server setting, not from this profile's tenantName
      // field, so CommonSingleton's server setting must be non-null here.
      participantFromTicket.setTenantName(CommonSingleton.getInstance().getServerSetting().getTenantName());
      return participantFromTicket;
    }
  }

  public String getEmail() {
    return email;
  }

  public String getFirstName() {
    return firstName;
  }

  public Integer getId() {
    return id;
  }

  public ImageAvatar getImageAvatar() {
    return imageAvatar;
  }

  @Nullable
  public String getInternalAvatarPath() {
    return internalAvatarPath;
  }

  public Boolean getIsMobileRegistrationComplete() {
    return isMobileRegistrationComplete;
  }

  public String getLastName() {
    return lastName;
  }

  public String getPhone() {
    return phone;
  }

  public String getTenantName() {
    return tenantName;
  }

  public String getToken() {
    return token;
  }

  public Uploading getUploading() {
    return uploading;
  }

  /**
   * TextUtils.isEmpty treats null and the empty string alike. A null first name with a last name
   * of "" gives true, while a last name of "A" alone gives false.
   */
  public boolean isEmptyUserName() {
    return TextUtils.isEmpty(getFirstName()) && TextUtils.isEmpty(getLastName());
  }

  public boolean itIsMe(UserProfile userProfile) {
    // Ids are compared as int values, because == on two Integer objects compares references
    // outside the small cached range. A null argument returns false, and both ids must be non-null
    // since each is unboxed.
    return userProfile != null && id.intValue() == userProfile.getId().intValue();
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setImageAvatar(ImageAvatar imageAvatar) {
    this.imageAvatar = imageAvatar;
  }

  public void setInternalAvatarPath(String internalAvatarPath) {
    this.internalAvatarPath = internalAvatarPath;
  }

  public void setIsMobileRegistrationComplete(Boolean mobileRegistrationComplete) {
    isMobileRegistrationComplete = mobileRegistrationComplete;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  /**
   * Writes the same field as setIsMobileRegistrationComplete, so either setter may be used.
   */
  public void setMobileRegistrationComplete(Boolean mobileRegistrationComplete) {
    isMobileRegistrationComplete = mobileRegistrationComplete;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setTenantName(String tenantName) {
    this.tenantName = tenantName;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setUploading(Uploading uploading) {
    this.uploading = uploading;
  }
}
