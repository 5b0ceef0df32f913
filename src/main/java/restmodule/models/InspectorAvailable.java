/*
 * Holds one availability record as it appears in JSON, with Gson mapping its four @Expose fields
 * to snake_case keys. Plain setters and chaining with* methods both write the same fields.
 */
package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The dates stay as raw strings exactly as received; nothing here parses them.
 */
public class InspectorAvailable {

    @Expose
    @SerializedName("available_to")
    private String availableTo;
    /**
     * id is a primitive long, so it stays 0 when the JSON has no "id" key.
     */
    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("location")
    private LocationDTO locationDTO;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    public String getAvailableTo() {
        return availableTo;
    }

    public long getId() {
        return id;
    }

    public LocationDTO getLocationDTO() {
        return locationDTO;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setAvailableTo(String availableTo) {
        this.availableTo = availableTo;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocationDTO(LocationDTO locationDTO) {
        this.locationDTO = locationDTO;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public InspectorAvailable withAvailableTo(String availableTo) {
        this.availableTo = availableTo;
        return this;
    }

    public InspectorAvailable withId(long id) {
        this.id = id;
        return this;
    }

    /**
     * Named withLocation, but it sets the same field as setLocationDTO. It returns this so calls
     * can be chained.
     */
    public InspectorAvailable withLocation(LocationDTO locationDTO) {
        this.locationDTO = locationDTO;
        return this;
    }

    public InspectorAvailable withUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }
}
