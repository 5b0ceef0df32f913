/*
 * Registers and unregisters two shared hardware broadcast receivers, Wi-Fi state and connection
 * change, chosen by an int constant. Each receiver is a single static instance, so unsubscribe
 * removes the same object that subscribe registered with the receiver's own intent filter.
 */
package com.zalrotia.sdk.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.receivers.ConnectionChangeReceiver;
import com.zalrotia.sdk.receivers.HardwareBroadcastReceiver;
import com.zalrotia.sdk.receivers.WifiStateReceiver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HardwareStateManager {

    @Retention(RetentionPolicy.SOURCE)
    @interface HardwareReceiver {}

    public static final int RECEIVER_WIFI = 1;
    public static final int RECEIVER_CONNECTION_CHANGE_RECEIVER = 2;

    private final static HardwareBroadcastReceiver wifiStateReceiver = new WifiStateReceiver();
    private final static HardwareBroadcastReceiver connectionReceiver = new ConnectionChangeReceiver();

    @NonNull
    private static HardwareBroadcastReceiver getHardwareBroadcastReceiver(@HardwareReceiver int hardwareReceiver) {
            // Any value other than RECEIVER_WIFI or RECEIVER_CONNECTION_CHANGE_RECEIVER throws
            // IllegalArgumentException; the annotation only marks the parameter and does not
            // restrict it.
            switch (hardwareReceiver) {

                case RECEIVER_WIFI:
                    return wifiStateReceiver;
                case RECEIVER_CONNECTION_CHANGE_RECEIVER:
                    return connectionReceiver;
                default:
                    throw new IllegalArgumentException();
            }
    }

    public static void subscribe(@HardwareReceiver int receiverType) {
        HardwareBroadcastReceiver receiver = getHardwareBroadcastReceiver(receiverType);
        Context context = LvgApplication.getContext();
        context.registerReceiver(receiver, receiver.getIntentFilter());
    }

    /**
     * Pass the context subscribe registered with, LvgApplication.getContext(); Android throws
     * IllegalArgumentException for a receiver that the given context has not registered.
     */
    public static void unsubscribe(@NonNull Context context, @HardwareReceiver int receiverType) {
        context.unregisterReceiver(getHardwareBroadcastReceiver(receiverType));
    }
}
