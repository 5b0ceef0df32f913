package restmodule.models.ticket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import restmodule.models.profile.UserProfile;

/**
 * A person attached to a ticket (its owner, adjuster or estimator). Two contacts with the same
 * type, names, e-mail, phone and firm are the same contact.
 */
public class Contact {

    /**
     * Expected values of contactType; compare them with equals, since the field holds strings read
     * from JSON, not these constants.
     */
    public static final String OWNER = "owner";
    public static final String ADJUSTER = "adjuster";
    public static final String ESTIMATOR = "estimator";

    @Expose
    @SerializedName("contact_type")
    private String contactType;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("first_name")
    private String firstName;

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
    @SerializedName("user_profile")
    private UserProfile userProfile;

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * userProfile is left out, so contacts differing only in their profile are equal; hashCode
     * must list the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass, not instanceof: an instance of a subclass never equals a plain Contact.
        if (o == null || getClass() != o.getClass()) return false;
        Contact contact = (Contact) o;
        return Objects.equals(contactType, contact.contactType)
                && Objects.equals(email, contact.email)
                && Objects.equals(firstName, contact.firstName)
                && Objects.equals(lastName, contact.lastName)
                && Objects.equals(phone, contact.phone)
                && Objects.equals(tenantName, contact.tenantName);
    }

    @Override
    public int hashCode() {
        // Built from mutable fields: changing one after putting the contact in a HashSet or as a
        // HashMap key loses it to lookups.
        return Objects.hash(contactType, email, firstName, lastName, phone, tenantName);
    }
}
