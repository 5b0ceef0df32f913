/*
 * Registers and removes one circular geofence per claim with Play Services, so enter and exit
 * events reach GeofenceBroadcastReceiver. A single shared instance holds the application context
 * and the geofencing and fused location clients. addGeofence builds a request keyed by the claim's
 * ticket id and a broadcast PendingIntent that uses that id as its request code. removeGeofence
 * queues ids in readyForRemoveQueue and sends the removal at once when location permission is
 * held; otherwise the queue waits for onConnected to flush it. Each client call is skipped unless
 * both fine and coarse location are granted.
 */
package com.zalrotia.sdk2.geofence;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.singletons.CommonSingleton;

import java.util.ArrayList;
import java.util.List;

public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks {
    @SuppressLint("StaticFieldLeak")//we use application context
    private static volatile GeofenceManager instance;
    /**
     * Geofence radius in metres, used when the server setting gives no arrival distance.
     */
    private static final float DEFAULT_ARRIVAL_DISTANCE = 50;
    private final Context context;
    private final GeofencingClient geofencingClient;
    private final FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * Used to set an expiration time for a geofence.
     */
    private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = -1; //NEVER_EXPIRE

    /**
     * Ticket ids, as strings, waiting for removal; null when nothing is pending, and duplicates
     * are kept as added.
     */
    private List<String> readyForRemoveQueue;

    /**
     * Stores the application context; instances are created only through getInstance.
     */
    private GeofenceManager(@NonNull final Context context) {
        this.context = context.getApplicationContext();
        this.geofencingClient = LocationServices.getGeofencingClient(context);
        this.fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Provides access to the singleton instance of the geofence manager.
     */
    public static synchronized GeofenceManager getInstance(final Context context) {
        // getInstance is synchronized, so concurrent first calls create one instance; later calls
        // ignore their context argument.
        if (instance == null) {
            instance = new GeofenceManager(context);
        }
        return instance;
    }

    /**
     * Both fine and coarse location must be granted; if either is missing, the callers skip their
     * client call.
     */
    private static boolean checkPermission(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Creates a geofencing request for a claim location.
     *
     * @param claimId   ticketId of Claim
     * @param latitude  latitude of concrete claim
     * @param longitude longitude of concrete claim
     * @return geofencing request
     */
    @NonNull
    private static GeofencingRequest createGeofencingRequest(final String claimId, final double latitude, final double longitude) {
        final Integer hysteresis = CommonSingleton.getInstance()
                                                  .getServerSetting()
                                                  .getArrivalDistance();
        // A server value of 120 gives a 120 m radius; null falls back to 50 m.
        final float hysRange = hysteresis == null ? DEFAULT_ARRIVAL_DISTANCE : hysteresis.intValue();
        final com.google.android.gms.location.Geofence geofence = new com.google.android.gms.location.Geofence.Builder().setRequestId(claimId)
                                                                                                          .setCircularRegion(latitude,
                                                                                                             longitude,
                                                                                                             hysRange)
                                                                                                          .setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS)
                                                                                                          .setTransitionTypes(3) // enter | exit
                                                                                                          .build();

        // Each request carries exactly this one geofence.
        return new GeofencingRequest.Builder().addGeofence(geofence)
                                                .build();
    }

    /**
     * Creates a PendingIntent that delivers geofence events to GeofenceBroadcastReceiver.
     */
    @NonNull
    private static PendingIntent createNotificationBroadcastPendingIntent(final Context context, final int requestCode) {
        // Using the ticket id as request code gives each claim its own PendingIntent; FLAG_MUTABLE
        // lets Location Services add the event data to the intent when it fires.
        return PendingIntent.getBroadcast(context, requestCode, new Intent(context, GeofenceBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Requires a non-null queue, which both callers ensure; the queue is dropped right after the
     * request, so the ids are sent once whatever the outcome.
     */
    private void removeGeofences() {
        geofencingClient.removeGeofences(readyForRemoveQueue);
        readyForRemoveQueue = null;
    }

    /**
     * Adds geofence for available claim
     */
    public void addGeofence(final Claims claims) {
        if (checkPermission(context)) {
            // The ticket id becomes the geofence request id, which the receiver parses back as the
            // claim id; adding the same id again replaces the earlier geofence.
            final GeofencingRequest geofencingRequest = createGeofencingRequest(String.valueOf(claims.getTicketId()), claims.getLatitude(), claims.getLongitude());
            final PendingIntent pendingIntent = createNotificationBroadcastPendingIntent(context, claims.getTicketId());
            geofencingClient.addGeofences(geofencingRequest, pendingIntent);
        }
    }

    /**
     * Asks the fused provider for its last location only when permission is held; the returned
     * task is not read here.
     */
    public void lastKnownLocation() {
        if (checkPermission(context)) {
            fusedLocationProviderClient.getLastLocation();
        }
    }

    @Override
    public void onConnected(@Nullable final Bundle bundle) {
        // On connection, any ids queued while permission was missing are sent for removal.
        lastKnownLocation();
        if (readyForRemoveQueue != null) {
            removeGeofences();
        }

    }

    @Override
    public void onConnectionSuspended(final int i) {

    }

    /**
     * Removes geofence for available claim
     */
    public void removeGeofence(final int claimId) {
        // The id is queued first so that, without permission, it stays until onConnected flushes
        // the queue.
        if (readyForRemoveQueue == null) {
            readyForRemoveQueue = new ArrayList<>();
        }
        readyForRemoveQueue.add(String.valueOf(claimId));
        if (checkPermission(context)) {
            removeGeofences();
        }
    }
}
