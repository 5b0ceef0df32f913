/*
 * Gson model of the preview renditions for one attachment, each mapped from its JSON key in the
 * "view" object. Any rendition may be absent and stay null, so callers must null-check each
 * getter. Attachments built from local uploads set only small and large, both to the local file
 * path, and videoFirstFrame to the thumbnail path, leaving origin, medium and mobileSmall null.
 * The setters exist so that local construction can build this object piece by piece.
 */
package restmodule.models.ticket.attachment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import restmodule.models.ticket.photos.Large;
import restmodule.models.ticket.photos.Medium;
import restmodule.models.ticket.photos.MobileSmall;
import restmodule.models.ticket.photos.Origin;
import restmodule.models.ticket.photos.Small;
import restmodule.models.ticket.video.VideoFirstFrame;

public class View {

    @Expose
    @SerializedName("large")
    private Large large;

    @Expose
    @SerializedName("small")
    private Small small;

    @Expose
    @SerializedName("origin")
    private Origin origin;

    @Expose
    @SerializedName("medium")
    private Medium medium;

    @Expose
    @SerializedName("mobile_small")
    private MobileSmall mobileSmall;

    /**
     * For local uploads this holds the thumbnail path with its ready flag set to true.
     */
    @Expose
    @SerializedName("video_first_frame")
    private VideoFirstFrame videoFirstFrame;

    public Large getLarge() {
        return large;
    }

    public Medium getMedium() {
        return medium;
    }

    public MobileSmall getMobileSmall() {
        return mobileSmall;
    }

    public Origin getOrigin() {
        return origin;
    }

    public Small getSmall() {
        return small;
    }

    public VideoFirstFrame getVideoFirstFrame() {
        return videoFirstFrame;
    }

    /**
     * Replaces the reference; a null here removes the rendition rather than clearing its URL.
     */
    public void setLarge(Large large) {
        this.large = large;
    }

    public void setMedium(Medium medium) {
        this.medium = medium;
    }

    public void setMobileSmall(MobileSmall mobileSmall) {
        this.mobileSmall = mobileSmall;
    }

    public void setOrigin(Origin origin) {
        this.origin = origin;
    }

    public void setSmall(Small small) {
        this.small = small;
    }

    public void setVideoFirstFrame(VideoFirstFrame videoFirstFrame) {
        this.videoFirstFrame = videoFirstFrame;
    }
}
