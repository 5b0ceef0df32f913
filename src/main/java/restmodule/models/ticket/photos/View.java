/*
 * Groups the size variants of one file under their JSON keys, and any of them may be null. Photo
 * factories built from local files fill only small and large, both with the same path.
 * Attachment-based photos copy small, medium, large and origin from the server view and leave
 * mobileSmall null.
 */
package restmodule.models.ticket.photos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class View {

    @SerializedName("large")
    @Expose
    private Large large;
    @SerializedName("medium")
    @Expose
    private Medium medium;
    @SerializedName("mobile_small")
    @Expose
    private MobileSmall mobileSmall;
    @SerializedName("origin")
    @Expose
    private Origin origin;
    @SerializedName("small")
    @Expose
    private Small small;

    public Large getLarge() {
        return large;
    }

    public void setLarge(Large large) {
        this.large = large;
    }

    public Medium getMedium() {
        return medium;
    }

    public void setMedium(Medium medium) {
        this.medium = medium;
    }

    public MobileSmall getMobileSmall() {
        return mobileSmall;
    }

    public void setMobileSmall(MobileSmall mobileSmall) {
        this.mobileSmall = mobileSmall;
    }

    public Origin getOrigin() {
        return origin;
    }

    public void setOrigin(Origin origin) {
        this.origin = origin;
    }

    public Small getSmall() {
        return small;
    }

    public void setSmall(Small small) {
        this.small = small;
    }

}
