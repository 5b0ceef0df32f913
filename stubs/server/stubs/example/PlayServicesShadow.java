package stubs.example;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services (the Robolectric device has none): the availability check
 * answers SUCCESS, as on a phone with Play services. Given as @Config(shadows = PlayServicesShadow.class).
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, whatever the context; the real GoogleApiAvailability reports whether
        // usable Play services are on the device.
        return ConnectionResult.SUCCESS;
    }
}
