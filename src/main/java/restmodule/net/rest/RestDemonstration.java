/*
 * Creates demonstration records on the server. getMap assembles form fields under
 * demonstration[...] keys from the current location and from app and device details, plus an
 * optional ticket id and creation value. Each public method posts that map with a vendor value,
 * which is the VoIP preferences ref code, or null when the application type is 5. getNewBackground
 * uses the long-operation client after session and user checks; the other methods use the UI
 * critical client.
 */
package restmodule.net.rest;

import android.location.Location;

import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.voip.VoipController;

import java.util.HashMap;
import java.util.Map;

import exceptions.SessionInvalidException;
import exceptions.UserInvalidException;

import restmodule.models.Demonstration;
import restmodule.models.Session;
import restmodule.net.IRestApi;
import restmodule.net.Rest;

import retrofit.Callback;

public class RestDemonstration extends Rest {
    private IRestApi.IDemonstration service;
    private IRestApi.IDemonstration serviceBackground;
    private IRestApi.IDemonstration serviceRetrofit2;

    public RestDemonstration() {
        service = createThreadService(IRestApi.IDemonstration.class, true, uiHTTPCriticalClient, LOG_LEVEL);
        serviceBackground = createThreadService(IRestApi.IDemonstration.class, true, srvHTTPLongOperationClient, LOG_LEVEL);
    }

    /**
     * Null arguments leave their keys out, so the map can be built without a ticket or a
     * timestamp.
     */
    private Map<String, Object> getMap(Integer ticketId, String noteDemo) {
        Map<String, Object> map = new HashMap<>();

        // Without a current fix, latitude, longitude and coordinates_mode are all omitted.
        final Location location = LvgLocationManager.getCurrentLocation();
        if (location != null) {
            map.put("demonstration[latitude]", location.getLatitude());
            map.put("demonstration[longitude]", location.getLongitude());
            // Sent as true for a real fix and false when the location came from a mock provider.
            map.put("demonstration[coordinates_mode]", !location.isFromMockProvider());
        }

        map.put("demonstration[app_version]", getAppVersion());
        map.put("demonstration[app_name]", getAppName());
        map.put("demonstration[device_app_uuid]", getDeviceAppUUID());
        map.put("demonstration[device_uuid]", getDeviceUUID());
        map.put("demonstration[device_model]", getDeviceModel());
        map.put("demonstration[device_type]", getDeviceType());
        map.put("demonstration[device_os_version]", getOsVersion());

        if (ticketId != null) {
            map.put("demonstration[ticket_id]", ticketId);
        }

        if (noteDemo != null) {
            // The noteDemo argument is sent as the created_at value.
            map.put("demonstration[created_at]", noteDemo);
        }



        return map;
    }

    /**
     * With a callback the post is asynchronous and null is returned. Without one, the call blocks
     * and returns the server's object, and only this path sends deviceUUID.
     */
    public Demonstration getNew(String deviceUUID, Integer ticketId, Callback<Demonstration> cb, String noteDemo) {
        String refCode = VoipController.getPrefs().getRefCode();
        String vendor = ApplicationType.getApplicationType() != 5 ? refCode : null;

        if (cb != null) {
            service.post(getMap(ticketId, noteDemo), vendor, cb);
            return null;
        }

        return service.post(deviceUUID, getMap(ticketId, noteDemo), vendor);
    }

    public Demonstration getNewBackground(Users user, String deviceUUID, Integer ticketId, String noteDemo) throws SessionInvalidException, UserInvalidException {
        // Session and user checks come first, so nothing is posted for an invalid session or for a
        // user that does not match the stored session.
        if (!Session.sessionValidation()) {
            throw new SessionInvalidException();
        }
        if (!Session.userValidation(user, SessionPrefs.getSession())) {
            throw new UserInvalidException();
        }

        String refCode = VoipController.getPrefs().getRefCode();
        String vendor = ApplicationType.getApplicationType() != 5 ? refCode : null;

        return serviceBackground.post(deviceUUID, getMap(ticketId, noteDemo), vendor);
    }

    /**
     * A null claims sends no ticket id; this method always posts synchronously and without a
     * device UUID argument.
     */
    public Demonstration getNewDemonstration(Claims claims, String noteDemo) {
        Integer ticketId = null;
        if (claims != null) {
            ticketId = claims.getTicketId();
        }
        String refCode = VoipController.getPrefs().getRefCode();
        String vendor = ApplicationType.getApplicationType() != 5 ? refCode : null;
        return service.post(getMap(ticketId, noteDemo), vendor);
    }
}
