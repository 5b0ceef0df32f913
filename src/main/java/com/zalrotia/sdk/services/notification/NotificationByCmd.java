/*
 * Preset notifications for upload and backup progress, upload-service status, geofence events and
 * calls. Each is assembled through Notification.getInstance() with a fixed channel, icon and flag
 * set. getForegroundProgressNotify and getNotifyUploadService return the built notification to the
 * caller; the other presets post immediately through showNotify. Every preset uses
 * Notification.ID_DEFAULT, so a newer one replaces whichever is currently shown. A tap either
 * reopens the splash activity class from the shared configuration through preparePendingIntent, or
 * fires an intent the caller supplies.
 */
package com.zalrotia.sdk.services.notification;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;

public class NotificationByCmd {

    private static final String TAG = "NotificationByCmd";

    /**
     * One request code for every PendingIntent made in preparePendingIntent. Calls for the same
     * activity class therefore resolve to the same PendingIntent, which FLAG_UPDATE_CURRENT
     * updates in place.
     */
    public static final int NOTIFICATION_REQUEST_CODE = 111;

    /**
     * Decodes the launcher drawable into a new Bitmap on every call; used as the large icon.
     */
    private static Bitmap getDefaultIcon() {
        return BitmapFactory.decodeResource(LvgApplication.getContext().getResources(), R.drawable.ic_launcher);
    }

	/**
	 * Same content as notifyProgressUpload, but returned instead of posted. fileName is an int
	 * that String.valueOf inserts into the message format. fileSize and fileSizeDownloaded become
	 * max and progress, so 200 and 50 show a bar one quarter full.
	 */
	public static android.app.Notification getForegroundProgressNotify(int fileName, int fileSize, int fileSizeDownloaded) {

		return Notification.getInstance()
				.setVibrationEnabled(false)
				.setPlaySound(false)
				.setNotifyId(Notification.ID_DEFAULT)
				.setChannelId(Notification.ID_UPLOAD_CHANNEL)
				.setChannelName(Notification.NAME_UPLOAD_CHANNEL)
				.setSmallIcon(android.R.drawable.stat_sys_upload)
				.setTitle(LvgApplication.getContext().getString(R.string.sdk_notify_title))
				.setMessage(String.format(LvgApplication.getContext().getString(R.string.sdk_notify_message_upload_progress), String.valueOf(fileName)))
				.setProgress(fileSize, fileSizeDownloaded, false)
				.setPendingIntent(preparePendingIntent(CommonSingleton.getInstance().getLvgConf().getSplashActivityClass()))
				.build();
	}

	/**
	 * isActive chooses between the files-uploading text and the will-resume text. The title is the
	 * app name, a space and the is_running string, shown as a big title. The notification is
	 * ongoing with auto-cancel off, so it stays until cancelled by id.
	 */
	public static android.app.Notification getNotifyUploadService(boolean isActive) {
		Context context = LvgApplication.getContext();
		String appName = context.getString(R.string.app_name);

		String title = appName + " " + context.getString(R.string.is_running);
		String contentText = isActive ? context.getString(R.string.files_uploading) : context.getString(R.string.content_upload_will_resume);

		return Notification.getInstance()
				.setChannelId(Notification.ID_UPLOAD_CHANNEL)
				.setChannelName(Notification.NAME_UPLOAD_CHANNEL)
				.setNotifyId(Notification.ID_DEFAULT)
				.setSmallIcon(R.drawable.status_bar_icon)
				.setTitle(title, true)
				.setMessage(contentText)
				.setLargeIcon(getDefaultIcon())
				.setVibrationEnabled(false)
				.setPlaySound(false)
				.setOutgoing(true)
				.setAutoCancel(false)
				.setLightEnabled(false)
				.setPendingIntent(preparePendingIntent(CommonSingleton.getInstance().getLvgConf().getSplashActivityClass()))
				.build();
	}

	/**
	 * Silent, vibration-free notice on the active-call channel that fires the caller's
	 * PendingIntent unchanged. Removing it takes Notification.cancelNotifyById with ID_DEFAULT, or
	 * cancelAll.
	 */
	public static void notifyActiveCall(PendingIntent intent, String title, String message) {
		Notification.getInstance()
				.setNotifyId(Notification.ID_DEFAULT)
				.setSmallIcon(R.drawable.call_hangup_press_img)
				.setTitle(title)
				.setMessage(message)
				.setLargeIcon(getDefaultIcon())
				.setVibrationEnabled(false)
				.setPlaySound(false)
				.setOutgoing(true)
				.setAutoCancel(false) // We need to use cancel for this notification
				.setLightEnabled(false)
				.setPendingIntent(intent)
				.setChannelId(Notification.ID_VOIP_CHANNEL_ACTIVE_CALL)
				.setChannelName(Notification.NAME_VOIP_CHANNEL_ACTIVE_CALL)
				.showNotify();
	}

	/**
	 * No tap intent is set, so tapping opens nothing. Auto-cancel and ongoing keep the builder
	 * defaults.
	 */
	public static void notifyFailureUpload() {

		Notification.getInstance()
				.setVibrationEnabled(false)
				.setPlaySound(false)
				.setNotifyId(Notification.ID_DEFAULT)
				.setChannelId(Notification.ID_UPLOAD_CHANNEL)
				.setChannelName(Notification.NAME_UPLOAD_CHANNEL)
				.setSmallIcon(android.R.drawable.stat_sys_upload_done)
				.setTitle(LvgApplication.getContext().getString(R.string.sdk_notify_title))
				.setMessage(LvgApplication.getContext().getString(R.string.sdk_notify_message_upload_failure))
				.showNotify();
	}

	/**
	 * Differs from notifyFinishUpload only in its message and in having no tap intent.
	 */
	public static void notifyFinishBackup() {

		Notification.getInstance()
				.setVibrationEnabled(false)
				.setPlaySound(false)
				.setNotifyId(Notification.ID_DEFAULT)
				.setChannelId(Notification.ID_UPLOAD_CHANNEL)
				.setChannelName(Notification.NAME_UPLOAD_CHANNEL)
				.setSmallIcon(android.R.drawable.stat_sys_upload_done)
				.setTitle(LvgApplication.getContext().getString(R.string.sdk_notify_title))
				.setMessage(LvgApplication.getContext().getString(R.string.sdk_notify_message_backup_finish))
				.showNotify();
	}

	public static void notifyFinishUpload() {

		Notification.getInstance()
				.setVibrationEnabled(false)
				.setPlaySound(false)
				.setNotifyId(Notification.ID_DEFAULT)
				.setChannelId(Notification.ID_UPLOAD_CHANNEL)
				.setChannelName(Notification.NAME_UPLOAD_CHANNEL)
				.setSmallIcon(android.R.drawable.stat_sys_upload_done)
				.setTitle(LvgApplication.getContext().getString(R.string.sdk_notify_title))
				.setMessage(LvgApplication.getContext().getString(R.string.sdk_notify_message_upload_finish))
				.setPendingIntent(preparePendingIntent(CommonSingleton.getInstance().getLvgConf().getSplashActivityClass()))
				.showNotify();
	}

    /**
     * Differs from the upload progress notice only in its message format and in having no tap
     * intent.
     */
    public static void notifyProgressBackup(int fileName, int fileSize, int fileSizeDownloaded) {

		Notification.getInstance()
				.setVibrationEnabled(false)
				.setPlaySound(false)
				.setNotifyId(Notification.ID_DEFAULT)
				.setChannelId(Notification.ID_UPLOAD_CHANNEL)
				.setChannelName(Notification.NAME_UPLOAD_CHANNEL)
				.setSmallIcon(android.R.drawable.stat_sys_upload)
				.setTitle(LvgApplication.getContext().getString(R.string.sdk_notify_title))
				.setMessage(String.format(LvgApplication.getContext().getString(R.string.sdk_notify_message_backup_progress), String.valueOf(fileName)))
				.setProgress(fileSize, fileSizeDownloaded, false)
				.showNotify();
	}

	/**
	 * Each call re-runs channel creation and replaces the previous notification under ID_DEFAULT,
	 * so repeated calls update one bar.
	 */
	public static void notifyProgressUpload(int fileName, int fileSize, int fileSizeDownloaded) {

		Notification.getInstance()
				.setVibrationEnabled(false)
				.setPlaySound(false)
				.setNotifyId(Notification.ID_DEFAULT)
				.setChannelId(Notification.ID_UPLOAD_CHANNEL)
				.setChannelName(Notification.NAME_UPLOAD_CHANNEL)
				.setSmallIcon(android.R.drawable.stat_sys_upload)
				.setTitle(LvgApplication.getContext().getString(R.string.sdk_notify_title))
				.setMessage(String.format(LvgApplication.getContext().getString(R.string.sdk_notify_message_upload_progress), String.valueOf(fileName)))
				.setProgress(fileSize, fileSizeDownloaded, false)
				.setPendingIntent(preparePendingIntent(CommonSingleton.getInstance().getLvgConf().getSplashActivityClass()))
				.showNotify();
	}

    public static PendingIntent preparePendingIntent( @NonNull Class activityClass) {
        Intent homeIntent = new Intent(LvgApplication.getContext(), activityClass);
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
        // a new one.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Apps targeting API 31+ must give a mutability flag. FLAG_IMMUTABLE stops the receiver
        // from changing the intent.
        return PendingIntent.getActivity(LvgApplication.getContext(), NOTIFICATION_REQUEST_CODE, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts on the geofence channel as ongoing with auto-cancel off, carrying the caller's ticker
     * and tap intent. It shares ID_DEFAULT with the upload and call notices, so each replaces the
     * other.
     */
    public static void showGeofenceNotify(String title, String message, String ticker, PendingIntent pendingIntent) {
		Notification.getInstance()
				.setChannelId(Notification.ID_GEOFENCE)
				.setChannelName(Notification.NAME_GEOFENCE)
				.setSmallIcon(R.drawable.map_marker_circle)
				.setNotifyId(Notification.ID_DEFAULT)
				.setTitle(title)
				.setMessage(message)
				.setLargeIcon(getDefaultIcon())
				.setTicker(ticker)
				.setPendingIntent(pendingIntent)
				.setVibrationEnabled(false)
				.setPlaySound(false)
				.setOutgoing(true)
				.setAutoCancel(false)
				.setLightEnabled(false)
				.showNotify();
	}

    /**
     * Quiet version of the incoming-call notice, on the active-call channel with auto-cancel off;
     * showIncomingCallNotify is the ringing version.
     */
    public static void showIncomingCallFixedStateNotify(PendingIntent pIntent) {
		Notification.getInstance()
				.setNotifyId(Notification.ID_DEFAULT)
				.setSmallIcon(R.drawable.call_hangup_press_img)
				.setTitle(LvgApplication.getContext().getString( R.string.app_name))
				.setMessage(LvgApplication.getContext().getString(R.string.incoming_call))
				.setLargeIcon(getDefaultIcon())
				.setVibrationEnabled(false)
				.setPlaySound(false)
				.setOutgoing(true)
				.setAutoCancel(false) // We need to use cancel for this notification
				.setLightEnabled(false)
				.setPendingIntent(pIntent)
				.setChannelId(Notification.ID_VOIP_CHANNEL_ACTIVE_CALL)
				.setChannelName(Notification.NAME_VOIP_CHANNEL_ACTIVE_CALL)
				.showNotify();
	}

	/**
	 * Rings, vibrates and flashes. On API 26+ these come from the VOIP channel, created with the
	 * incomecall sound and the vibration pattern; below 26 they come from the builder. Auto-cancel
	 * is on, so tapping fires pIntent and dismisses the notice.
	 */
	@SuppressLint("ResourceType")
	public static void showIncomingCallNotify(PendingIntent pIntent) {
		Notification.getInstance()
				.setTitle(LvgApplication.getContext().getString( R.string.app_name))
				.setMessage(LvgApplication.getContext().getString(R.string.incoming_call))
				.setSmallIcon(R.drawable.call_hangup_press_img)
				.setVibrationEnabled(true)
				.setPlaySound(true)
				.setOutgoing(true)
				.setAutoCancel(true)
				.setLightEnabled(true)
				.setNotifyId(Notification.ID_DEFAULT)
				.setLargeIcon(getDefaultIcon())
				.setPendingIntent(pIntent)
				.setChannelId(Notification.ID_VOIP_CHANNEL)
				.setChannelName(Notification.NAME_VOIP_CHANNEL)
				.showNotify();
	}
}
