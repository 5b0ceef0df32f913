package com.zalrotia.sdk.helpers;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.services.notification.Notification;
import com.zalrotia.sdk2.R;

/**
 * Foreground service of the media-projection type. From API 29 the screen may only be captured
 * while such a service runs, so the AR screen and the screen recorder start it before asking for
 * the capture permission.
 */
public class ScreenCaptureService extends Service {

    private static final int NOTIFY_ID = 778;
    private static final String ID_SCREEN_CAPTURE_CHANNEL = "ID_SCREEN_CAPTURE_CHANNEL_1";
    private static final String NAME_SCREEN_CAPTURE_CHANNEL = "Screen Capture Notify";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String title = getString(R.string.app_name) + " " + getString(R.string.is_running);
        android.app.Notification notification = Notification.getInstance()
                .setChannelId(ID_SCREEN_CAPTURE_CHANNEL)
                .setChannelName(NAME_SCREEN_CAPTURE_CHANNEL)
                .setNotifyId(NOTIFY_ID)
                .setSmallIcon(R.drawable.status_bar_icon)
                .setTitle(title)
                .setVibrationEnabled(false)
                .setPlaySound(false)
                .setOutgoing(true)
                .setAutoCancel(false)
                .setLightEnabled(false)
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFY_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFY_ID, notification);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
