package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A point of an inspector's location.
 */
public class LocationDTO {

    /**
     * Double, not double, so a missing coordinate stays null instead of 0.
     */
    @Expose
    @SerializedName("latitude")
    private Double latitude;

    @Expose
    @SerializedName("longitude")
    private Double longitude;
}
