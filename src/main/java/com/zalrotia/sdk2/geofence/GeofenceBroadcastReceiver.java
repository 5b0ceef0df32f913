/*
 * Turns a geofence event into a notification that opens the detail screen of the claim whose
 * geofence fired. onReceive maps the transition type to a title and text through the two helpers.
 * It stops when the title is the not_handling_event fallback, then reads the first triggering
 * geofence's request id as the claim id. That id goes into a claim-detail intent wrapped in a
 * PendingIntent, which NotificationByCmd shows together with the title and text.
 */
package com.zalrotia.sdk2.geofence;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.services.notification.NotificationByCmd;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    /**
     * Returns the enter title for 1, the exit title for 2, and the not_handling_event string for
     * any other type; onReceive uses that fallback string as its stop signal.
     */
    private String getTransitionTitle(final int type) {
        switch (type) {
            case 1: // enter
                return LvgApplication.getContext().getString(R.string.geofence_notification_title_enter);
            case 2: // exit
                return LvgApplication.getContext().getString(R.string.geofence_notification_title_exit);
            default:
                return LvgApplication.getContext().getString(R.string.not_handling_event);
        }
    }

    private String getTransitionText(final int type) {
        switch (type) {
            case 1: // enter
                return LvgApplication.getContext().getString(R.string.geofence_notification_text_enter);
            case 2: // exit
                return LvgApplication.getContext().getString(R.string.geofence_notification_text_exit);
            default:
                return LvgApplication.getContext().getString(R.string.not_handling_event);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        final String geofenceTitle = getTransitionTitle(event.getGeofenceTransition());

        // Matching the fallback string means the transition was neither enter nor exit (for
        // example a dwell value of 4), so no notification is posted.
        if (TextUtils.equals(context.getString(R.string.not_handling_event), geofenceTitle)) return;


        // Only the first triggering geofence is used; its request id is the claim's ticket id as
        // registered by GeofenceManager.addGeofence, so "42" parses to claim 42.
        final Geofence geofence = event.getTriggeringGeofences().get(0);
        final String claimIdString = geofence.getRequestId();
        final int claimId = Integer.parseInt(claimIdString);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        Intent claimDetailActivityIntent = new Intent(context, StartClaimDetailActivity.getClaimDetailActivityClass());

        // NEW_TASK allows the activity to start from a receiver context; CLEAR_TOP removes
        // activities above an existing detail screen in that task.
        claimDetailActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        claimDetailActivityIntent.putExtra("claimIdBundle", claimId);

        stackBuilder.addNextIntent(claimDetailActivityIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification from this receiver
        // shares one PendingIntent, whose claimIdBundle extra is replaced by the latest event.
        final PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The title gets the raw id appended, e.g. the enter title followed by "42"; the
        // transition text is passed for both text arguments.
        NotificationByCmd.showGeofenceNotify(geofenceTitle + (claimIdString == null ? "" : claimIdString),
                                             getTransitionText(event.getGeofenceTransition()),
                                             getTransitionText(event.getGeofenceTransition()),
                                             pendingIntent);
    }
}
