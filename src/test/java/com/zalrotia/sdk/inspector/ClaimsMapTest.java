package com.zalrotia.sdk.inspector;

import static com.zalrotia.sdk.inspector.Screens.texts;
import static com.zalrotia.sdk.inspector.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.example.PlayServicesShadow;

/** The claims and the device on the main screen's map; a claim's info window opens its stream. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = Screens.PHONE)
public class ClaimsMapTest {

    private Location here;

    @Before
    public void setUp() throws Exception {
        Screens.start();
        TermsHelper.setZalrotiaTermsAccepted();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.7990);
        here.setLongitude(-89.6450);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
    }

    @Test
    public void claimsAndTheDeviceAreOnTheMapAndAClaimOpensItsStream() {
        Activity main = Screens.signInOnline();
        GoogleMap map = ClaimDetailTest.mapOf((FragmentActivity) main, R.id.sdk2_main_map);
        waitFor("the claims on the map", () -> map.getMarkers().size() == 4);
        // the nearest claim comes first in the list
        assertEquals("Assigned", texts(main).get(texts(main).indexOf("12 Elm Street") - 2));

        Marker device = map.getMarkers().get(3);
        assertEquals(main.getString(R.string.current_location), device.getTitle());
        assertEquals(here.getLatitude(), map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);

        Marker claim = null;
        for (Marker marker : map.getMarkers()) if ("Ticket #102".equals(marker.getTitle())) claim = marker;
        assertEquals(39.7990, claim.getPosition().latitude, 1e-9);
        View window = map.tapInfoWindow(claim);
        assertTrue(texts(window).toString(), texts(window).contains("#CLM-1002"));
        assertTrue(texts(window).contains("John Doe"));

        Intent stream = Screens.waitForStart(main);
        assertEquals(StreamActivityPRO.class.getName(), stream.getComponent().getClassName());
        assertEquals(102, Claims.getSelectedCurrentTicket().getTicketId());
        assertTrue(main.isFinishing());
        LvgLocationManager.getInstance().removeLocationUpdates();
    }
}
