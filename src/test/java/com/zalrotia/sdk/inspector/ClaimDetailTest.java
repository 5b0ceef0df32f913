package com.zalrotia.sdk.inspector;

import static com.zalrotia.sdk.inspector.Screens.click;
import static com.zalrotia.sdk.inspector.Screens.dialog;
import static com.zalrotia.sdk.inspector.Screens.next;
import static com.zalrotia.sdk.inspector.Screens.texts;
import static com.zalrotia.sdk.inspector.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgBaseClaimDetailActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;
import com.zalrotia.sdk2.geofence.GeofenceBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import stubs.example.PlayServicesShadow;
import stubs.server.StandIn;

/** The inspector's claim, opened from the claims, taken through its workflow against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = Screens.PHONE)
public class ClaimDetailTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start();
        TermsHelper.setZalrotiaTermsAccepted();
    }

    @After
    public void tearDown() {
        SelfServiceStart.requestsAnswered();
    }

    private Activity openClaim(String address, String status) {
        Activity main = Screens.signInOnline();
        waitFor("the claims", () -> texts(main).contains(status));
        click(main, status);
        Activity detail = next(main);
        assertTrue(detail instanceof LvgBaseClaimDetailActivity);
        waitFor("the claim's details", () -> Screens.shows(detail, address));
        return detail;
    }

    private static void slide(Activity detail) {
        SeekBar seekBar = detail.findViewById(R.id.slider_seekbar);
        seekBar.setProgress(95);
        ShadowLooper.idleMainLooper();
    }

    private static void answerYes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btYes).performClick();
        ShadowLooper.idleMainLooper();
    }

    private JsonObject ticket(int id) {
        return server.store.table("tickets").get(id);
    }

    @Test
    public void assignmentAcceptedArrivalInspectionAndJobCompleted() {
        Activity detail = openClaim("12 Elm Street, Springfield, IL 62701", "Assigned");
        waitFor("the server's details", () -> texts(detail).contains(detail.getString(R.string.sdk2_detail_accept)));

        slide(detail);
        waitFor("the accepted assignment", () -> texts(detail).contains(detail.getString(R.string.sdk2_detail_arrival)));
        assertTrue(ticket(102).has("accepted_assignment_at"));
        assertEquals(200, ticket(102).get("status").getAsInt());

        slide(detail);
        waitFor("the arrival", () -> texts(detail).contains(detail.getString(R.string.sdk2_detail_complete_inspection)));
        assertTrue(ticket(102).has("arrival_confirmed_at"));

        click(detail, detail.getString(R.string.sdk2_detail_complete_inspection));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(detail.getString(R.string.atr_message)));
        answerYes();
        waitFor("the completed inspection", () -> texts(detail).contains(detail.getString(R.string.sdk2_detail_complete_job)));
        assertTrue(ticket(102).has("inspection_completed_at"));

        click(detail, detail.getString(R.string.sdk2_detail_complete_job));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(detail.getString(R.string.cos_message)));
        answerYes();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(detail.getString(R.string.is_job_complete)));
        answerYes();
        waitFor("the completed job", () -> ticket(102).has("job_completed_at"));
        assertEquals(300, ticket(102).get("status").getAsInt());
    }

    @Test
    public void onTheWayTheGeofenceNotifiesTheArrivalAndOpensTheClaim() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.7790);
        here.setLongitude(-89.6480);
        here.setAccuracy(25);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        Activity detail = openClaim("12 Elm Street, Springfield, IL 62701", "In progress");
        waitFor("the server's details", () -> texts(detail).contains(detail.getString(R.string.sdk2_detail_arrival)));
        // the claim and the device on the map
        GoogleMap map = mapOf((FragmentActivity) detail, R.id.sdk2_detail_map);
        waitFor("the markers", () -> map.getMarkers().size() == 2);
        assertEquals(new LatLng(39.7817, -89.6501).latitude, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(here.getLatitude(), map.getMarkers().get(1).getPosition().latitude, 1e-9);

        // the geofence around claim 101 is registered; location services call it on entering
        PendingIntent geofence = PendingIntent.getBroadcast(app, 101, new Intent(app, GeofenceBroadcastReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(geofence);
        Geofence entered = new Geofence.Builder().setRequestId("101").setCircularRegion(39.7817, -89.6501, 500)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(3).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) entered).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        parcel.recycle();
        Intent transition = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                .putExtra("com.google.android.location.intent.extra.triggering_location", here);
        try {
            geofence.send(app, 0, transition);
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.geofence_notification_title_enter) + "101",
                notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LvgBaseClaimDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity opened = Screens.open(open);
        waitFor("the claim", () -> Screens.shows(opened, "12 Elm Street"));
    }

    static GoogleMap mapOf(FragmentActivity activity, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }
}
