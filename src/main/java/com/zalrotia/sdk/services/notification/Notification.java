/*
 * Builds and posts Android status bar notifications through a fluent inner builder, and cancels
 * them by id or all at once. getInstance creates a stateless outer instance only to obtain a
 * Build, whose setters record options and return the same builder for chaining. On API 26 and up,
 * build() first creates the channel named by channelId from those options, then assembles a
 * NotificationCompat notification from the same fields. showNotify builds and posts it under
 * notifyId. When the notification service lookup returns null, each method does nothing or returns
 * null.
 */
package com.zalrotia.sdk.services.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification channels were introduced in API 26.
 * Before notifying, android users should do:
 *
 * Create notification channel.
 * Register channel with system. Note that you can't change the importance
 * or other notification behaviors after this.
 * */

public class Notification {

	/**
	 * Channel id and display-name pairs meant for setChannelId and setChannelName. On API 26+ the
	 * id keys the channel that build creates.
	 */
	public static final String ID_UPLOAD_CHANNEL = "ID_UPLOAD_CHANNEL_1";
	public static final String NAME_UPLOAD_CHANNEL = "Upload Service Notify";

	public static final String ID_VOIP_CHANNEL = "ID_VOIP_CHANNEL_1";
	public static final String NAME_VOIP_CHANNEL = "Incoming Call Notify";

	public static final String ID_VOIP_CHANNEL_ACTIVE_CALL = "ID_VOIP_CHANNEL_ACTIVE_CALL_1";
	public static final String NAME_VOIP_CHANNEL_ACTIVE_CALL = "Outgoing Call Notify";

	public static final String ID_GEOFENCE = "Zalrotia_geofence_ID";
	public static final String NAME_GEOFENCE = "Geofence Notify";


	/**
	 * Posting with an id that is already shown replaces that notification, so every caller that
	 * shares this id overwrites the others.
	 */
	public static final int ID_DEFAULT = 777;

	/**
	 * Removes every notification this app has posted. The null check turns a missing service into
	 * a no-op.
	 */
	public static void cancelAll() {
		NotificationManager notificationManager = (NotificationManager) LvgApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) return;

		notificationManager.cancelAll();
	}

	public static void cancelNotifyById(int id) {
		NotificationManager notificationManager = (NotificationManager) LvgApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) return;

		notificationManager.cancel(id);
	}

	/**
	 * The outer instance exists only because Build is a non-static inner class and needs an
	 * enclosing object.
	 */
	public static Build getInstance() {
		return new Notification().getBuilder();
	}

	public Build getBuilder() {
		return	new Build();
	}

	/**
	 * Setters do no validation. Unset fields fall back to the defaults below, and any gaps show up
	 * only when build runs.
	 */
	public class Build {

		private String title;
		private String message;
		private String ticker;
		/**
		 * Stays -1 unless setNotifyId is called; showNotify posts under whatever value is here.
		 */
		private int notifyId = -1;
		private Bitmap largeIcon;
		/**
		 * 0 means no icon was given, and build then skips setSmallIcon.
		 */
		private int smallIcon = 0;
		private String channelId;
		private String channelName;
		private boolean isPlay = false;
		private boolean isBigTitle;
		private boolean isShowNotificationBadge;
		private PendingIntent pendingIntent;
		/**
		 * Each addAction appends in call order, and none is ever removed, so calling it twice adds
		 * two buttons.
		 */
		private List<NotificationCompat.Action> actions = new ArrayList<>();

		/**
		 * Becomes true only through setProgress, so build adds a progress bar only when that
		 * setter was called.
		 */
		private boolean isHasProgress = false;
		private int max;
		private int progress;
		private boolean indeterminate;
		private boolean isAutoCancel = true;
		private boolean isLightsEnabled = false;
		private boolean isVibrationEnabled = false;
		private boolean isOutgoing = false;

		public Build setMessage(String message) {
			this.message = message;
			return this;
		}

		public Build setPlaySound(boolean isPlay) {
			this.isPlay = isPlay;
			return this;
		}

		public Build setVibrationEnabled(boolean isOn) {
			isVibrationEnabled = isOn;
			return this;
		}

		/**
		 * Unlike the one-argument overload, this also sets the big-title flag; the other overload
		 * keeps whatever flag was set before.
		 */
		public Build setTitle(String title, boolean isBigTitle) {
			this.title = title;
			this.isBigTitle = isBigTitle;
			return this;
		}

		public Build setTitle(String title) {
			this.title = title;
			return this;
		}

		public Build setTicker(String ticker) {
			this.ticker = ticker;
			return this;
		}

		public Build setNotifyId(int id) {
			notifyId = id;
			return this;
		}

		public Build setSmallIcon(int icon) {
			this.smallIcon = icon;
			return this;
		}

		public Build setLargeIcon(Bitmap bitmap) {
			this.largeIcon = bitmap;
			return this;
		}

		public Build setPendingIntent(PendingIntent pendingIntent) {
			this.pendingIntent = pendingIntent;
			return this;
		}

		public Build setChannelId(String channelId) {
			this.channelId = channelId;
			return this;
		}

		public Build setChannelName(String channelName) {
			this.channelName = channelName;
			return this;
		}

		public Build isShowNotificationBadge(boolean isShowNotificationBadge) {
			this.isShowNotificationBadge = isShowNotificationBadge;
			return this;
		}

		public Build isBigTitle(boolean isBigTitle) {
			this.isBigTitle = isBigTitle;
			return this;
		}

		public Build addAction(int icon, String title, PendingIntent intent) {
			actions.add(new NotificationCompat.Action(icon, title, intent));
			return this;
		}

		/**
		 * Values pass unchanged to NotificationCompat. For example, max 100 and progress 40 with
		 * indeterminate false show a bar 40% full.
		 */
		public Build setProgress(int max, int progress, boolean indeterminate) {
			isHasProgress = true;
			this.max = max;
			this.progress = progress;
			this.indeterminate = indeterminate;
			return this;
		}

		public Build setAutoCancel(boolean isAutoCancel) {
			this.isAutoCancel = isAutoCancel;
			return this;
		}

		public Build setLightEnabled(boolean isOn) {
			this.isLightsEnabled = isOn;
			return this;
		}

		public Build setOutgoing(boolean isOutgoing) {
			this.isOutgoing = isOutgoing;
			return this;
		}

		/**
		 * Returns null when the notification service is missing; otherwise returns the built
		 * notification without posting it.
		 */
		public android.app.Notification build() {
			final Context context = LvgApplication.getContext();

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager == null) return null;

			// Points at this package's raw incomecall resource. Both the channel and the pre-26
			// builder use it, and only when isPlay is true.
			Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.incomecall);

			// Opaque colour (alpha 255, red 255, green 170, blue 0) used for the lights on both
			// API paths.
			int color = Color.argb(255, 255, 170, 0);

			// Android reads the array as alternating off/on durations, starting with a delay. Nine
			// 500 ms entries therefore give four 500 ms buzzes separated by 500 ms pauses.
			long[] vibrationPattern = { 500, 500, 500, 500, 500, 500, 500, 500, 500 };

			if (android.os.Build.VERSION.SDK_INT >= 26 ) {
				// Create the NotificationChannel
				NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
				channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
				channel.enableVibration(isVibrationEnabled);
				// Null clears the pattern when vibration is off.
				channel.setVibrationPattern(isVibrationEnabled ? vibrationPattern : null);
				if (isPlay) {
					channel.setSound(uri, new AudioAttributes.Builder()
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
							.setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
							.build()
					);
				} else {
					// Without this, an IMPORTANCE_DEFAULT channel would play the default
					// notification sound.
					channel.setSound(null, null);
				}
				channel.enableLights(isLightsEnabled);
				channel.setShowBadge(isShowNotificationBadge);
				channel.setLightColor(color);
				notificationManager.createNotificationChannel(channel);
			}

			// Below API 26 the channel id is ignored, and the builder settings that follow (sound,
			// vibration, lights) are what take effect.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
			// DEFAULT_LIGHTS is applied even when isLightsEnabled is false.
			builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
			builder.setContentText(message);
			builder.setAutoCancel(isAutoCancel);
			// isOutgoing maps to the ongoing flag, which marks the notification as ongoing.
			builder.setOngoing(isOutgoing);
			builder.setVibrate(isVibrationEnabled ? vibrationPattern : null);

			if (ticker != null) {
				builder.setTicker(ticker);
			}

			if (title != null) {
				// With a big title, the title and the full message go into a BigTextStyle so long
				// text can expand, and the plain content title is not set.
				if (isBigTitle) {
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
					bigTextStyle.setBigContentTitle(title);
					bigTextStyle.bigText(message);
					builder.setStyle(bigTextStyle);

				} else {
					builder.setContentTitle(title);
				}
			}

			if (pendingIntent != null) {
				builder.setContentIntent(pendingIntent);
			}

			if (smallIcon != 0) {
				builder.setSmallIcon(smallIcon);
			}

			if (largeIcon != null) {
				builder.setLargeIcon(largeIcon);
			}

			if (isPlay) {
				builder.setSound(uri);
			}

			if (isLightsEnabled) {
				// Light on and off for 500 ms each, in the fixed colour.
				builder.setLights(color, 500, 500);
			}

			if (actions.size() > 0) {
				for (NotificationCompat.Action action : actions) {
					builder.addAction(action);
				}
			}

			if (isHasProgress) {
				builder.setProgress(max, progress, indeterminate);
			}

			return builder.build();
		}

		/**
		 * Posting under an id that is already shown replaces that notification. build returns null
		 * only when the service is missing, and that case already returns above.
		 */
		public void showNotify() {
			NotificationManager notificationManager = (NotificationManager) LvgApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager == null) return;

			android.app.Notification notification = build();
			notificationManager.notify(notifyId, notification);
		}

	}
}
