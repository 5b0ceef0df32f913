/*
 * Builds a request body holding a token and a State with three string entries, flashlight, gps and
 * snapshoter. ON, OFF, READY and UNAVAILABLE are public text constants; nothing in this class
 * assigns them.
 */
package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteActivationRequest {

    public static final String ON = "ON";
    public static final String OFF = "OFF";
    public static final String READY = "READY";
    public static final String UNAVAILABLE = "UNAVAILABLE";

    @Expose
    @SerializedName("token")
    public String token;

    @Expose
    @SerializedName("state")
    public State state;

    public static RemoteActivationRequest create(String token) {
        RemoteActivationRequest remoteActivationRequest = new RemoteActivationRequest();

        remoteActivationRequest.token = token;
        // Each State entry starts as null, and Gson omits null fields unless serializeNulls is
        // enabled, so only the entries a caller sets are sent.
        remoteActivationRequest.state = new State();

        return remoteActivationRequest;
    }

    public static class State {
        @Expose
        @SerializedName("flashlight")
        public String flashlight;

        @Expose
        @SerializedName("gps")
        public String gps;

        @Expose
        @SerializedName("snapshoter")
        public String snapshoter;
    }
}
