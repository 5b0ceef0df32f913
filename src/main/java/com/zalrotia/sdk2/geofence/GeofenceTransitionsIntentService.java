package com.zalrotia.sdk2.geofence;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zalrotia.sdk.services.notification.NotificationByCmd;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener for geofence transition changes.
 * <p/>
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition. Creates a notification
 * as the output.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    protected static final String TAG = "GeofenceTransitionsIS";

    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Handles incoming intents.
     *
     * @param intent sent by Location Services.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        Toast.makeText(getApplicationContext(), "ON_HANDLE_INTENT", Toast.LENGTH_LONG).show();
        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Events that carry an error are logged with a readable message and produce no
        // notification.
        if(geofencingEvent.hasError()) {
            final String errorMessage = GeofenceErrorMessages.getErrorString(this, geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
            return;
        }

        // Get the transition type.
        final int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest (1 = enter, 2 = exit).
        if (geofenceTransition == 1 ||
                geofenceTransition == 2) {

            // Builds text such as "<entered text>: 12, 15" from the transition and every
            // triggering geofence id.
            final String geofenceTransitionDetails = getGeofenceTransitionDetails(this,
                                                                                  geofenceTransition,
                                                                                  geofencingEvent.getTriggeringGeofences());

            // Send the notification.
            sendNotification(geofenceTransitionDetails);

            Log.i(TAG, geofenceTransitionDetails);
        } else {
            // Transition types other than enter and exit are logged only.
            String errorMessage = getString(R.string.geofence_transition_invalid_type, geofenceTransition);
            Log.e(TAG, errorMessage);
        }
    }

    /**
     * Gets transition details and returns them as a formatted string.
     *
     * @param context               The app context.
     * @param geofenceTransition    The ID of the geofence transition.
     * @param triggeringGeofences   The geofence(s) triggered.
     * @return                      The transition details formatted as String.
     */
    private String getGeofenceTransitionDetails(
            Context context,
            int geofenceTransition,
            List<Geofence> triggeringGeofences) {

        String geofenceTransitionString = getTransitionString(geofenceTransition);

        // Get the Ids of each geofence that was triggered.
        ArrayList triggeringGeofencesIdsList = new ArrayList();
        // Each id comes from the geofence's request id, which GeofenceManager sets to the claim
        // ticket id.
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.getRequestId());
        }
        String triggeringGeofencesIdsString = TextUtils.join(", ",  triggeringGeofencesIdsList);

        return geofenceTransitionString + ": " + triggeringGeofencesIdsString;
    }

    private String getTransitionString(int transitionType) {
        switch (transitionType) {
            case 1: // enter
                return getString(R.string.geofence_transition_entered);
            case 2: // exit
                return getString(R.string.geofence_transition_exited);
            default:
                return getString(R.string.unknown_geofence_transition);
        }
    }

    /**
     * Posts a notification in the notification bar when a transition is detected.
     */
    private void sendNotification(String notificationDetails) {
        // Construct a task stack.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(getPackageManager().getLaunchIntentForPackage(getPackageName()));

        // Get a PendingIntent containing the entire back stack.
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // No big-text body is passed; the notification opens the app's launch activity.
        NotificationByCmd.showGeofenceNotify(notificationDetails, getString(R.string.geofence_transition_notification_text), null, notificationPendingIntent);
    }
}
