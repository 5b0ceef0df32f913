/*
 * Maps a geofencing error code to a localized message from the app's resources. Code 1000 gives
 * geofencing not available, 1001 too many geofences, 1002 too many pending intents, and any other
 * code a generic unknown-error string. It holds no state, and the private constructor blocks
 * instantiation.
 */
package com.zalrotia.sdk2.geofence;

import android.content.Context;
import android.content.res.Resources;

import com.zalrotia.sdk2.R;

public class GeofenceErrorMessages {

    private GeofenceErrorMessages() {
    }

    public static String getErrorString(final Context context, final int errorCode) {
        final Resources mResources = context.getResources();
        switch (errorCode) {

            case 1000: // geofence not available
                return mResources.getString(R.string.geofence_not_available);

            case 1001: // too many geofences
                return mResources.getString(R.string.geofence_too_many_geofences);

            case 1002: // too many pending intents
                return mResources.getString(R.string.geofence_too_many_pending_intents);

            default:
                return mResources.getString(R.string.unknown_geofence_error);
        }
    }
}
