/*
 * Builds the arrival-acceptance payload for a claim. getDefault records the current time as a Date
 * and as an ISO string, the claim id, the logged-in user, the airplane-mode state and, when one is
 * available, the device location. It then derives a hash string from several of these values.
 * Fields marked @SerializedName go out under the JSON keys date, latitude, longitude and
 * airplane_mode.
 */
package restmodule.net.wrappers;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.utils.DateUtilities;
import com.zalrotia.sdk.utils.NetworkUtils;

import java.util.Date;

public class AcceptArrivalWrapper {

    private Date arrivalDate;

    @SerializedName("date")
    private String arrivalDateAsString;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("airplane_mode")
    private String airplaneMode;

    private int claimId;

    private String hash;

    private Users inspector;

    /**
     * The arrival date must be set first, because both the ISO string and the hash read it back.
     * The inspector and airplane mode must likewise be set before the hash line, which assumes a
     * current user with a non-null email.
     */
    public static AcceptArrivalWrapper getDefault(int claimId){
        AcceptArrivalWrapper wrapper = new AcceptArrivalWrapper();

        wrapper.setArrivalDate(new Date());
        wrapper.setArrivalDateAsString(DateUtilities.getDateTimeAsISOString(wrapper.getArrivalDate()));
        wrapper.setClaimId(claimId);
        wrapper.setInspector(Users.getCurrentUserLogin());

        wrapper.setAirplaneMode(NetworkUtils.isAirplaneModeEnabled() ? "enabled" : "disabled");

        Location location = LvgLocationManager.getCurrentLocation();
        // With no known location, latitude and longitude keep their default of 0.0.
        if (location != null) {
            wrapper.setLatitude(location.getLatitude());
            wrapper.setLongitude(location.getLongitude());
        }

        // The four int parts are added with int arithmetic, which wraps silently on overflow. For
        // example, 5 + 10 + 100 + 1000 gives 1115, which setHash stores as the string "1115".
        wrapper.setHash(wrapper.getArrivalDate().hashCode() + wrapper.getClaimId() + wrapper.getInspector().getEmail().hashCode() + wrapper.getAirplaneMode().hashCode());

        return wrapper;
    }

    public String getAirplaneMode() {
        return airplaneMode;
    }

    public Date getArrivalDate() {
        return arrivalDate;
    }

    public String getArrivalDateAsString() {
        return arrivalDateAsString;
    }

    public int getClaimId() {
        return claimId;
    }

    public String getHash() {
        return hash;
    }

    public Users getInspector() {
        return inspector;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAirplaneMode(String airplaneMode) {
        this.airplaneMode = airplaneMode;
    }

    public void setArrivalDate(Date arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public void setArrivalDateAsString(String arrivalDateAsString) {
        this.arrivalDateAsString = arrivalDateAsString;
    }

    public void setClaimId(int claimId) {
        this.claimId = claimId;
    }

    public void setHash(int hash) {
        this.hash = hash+"";
    }

    public void setInspector(Users inspector) {
        this.inspector = inspector;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
