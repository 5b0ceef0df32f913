/*
 * Holds a State of four long values keyed to flashlight_on, flashlight_off, snapshoter_take and
 * gps_allow_request, each starting at 0; the constructor creates State, so state is non-null on a
 * new instance.
 */
package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteActivationResponse {

    public State state;

    public RemoteActivationResponse() {
        state = new State();
    }

    public class State {
        @Expose
        @SerializedName("flashlight_on")
        public long flashlightOn = 0L;

        @Expose
        @SerializedName("flashlight_off")
        public long flashlightOff = 0L;

        @Expose
        @SerializedName("snapshoter_take")
        public long snapshoterTake = 0L;

        @Expose
        @SerializedName("gps_allow_request")
        public long gpsAllowRequest = 0L;
    }
}
