/*
 * Reports whether a wired or Bluetooth headset is connected and posts EventHeadsetState on the
 * default EventBus when that changes. The lazily created singleton must be set up with
 * initHeadsetListener, which registers a receiver for headset plug broadcasts and requests the
 * Bluetooth HEADSET profile proxy. The proxy listener then polls connected devices on the main
 * thread. Bluetooth state lives in a static flag that the static queries read, while the wired
 * state is read from AudioManager on each query. clearHeadsetListener stops polling, unregisters
 * everything and drops the singleton.
 */
package com.zalrotia.sdk.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.utils.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class HeadsetManager {

    private static final String TAG = "HeadsetManager";

    private static HeadsetManager instance;
    /**
     * Set at init, by the proxy callbacks and by polling, and stays false until
     * initHeadsetListener runs on a device with Bluetooth. clearHeadsetListener does not reset it,
     * so it keeps its last value after a clear.
     */
    private static boolean bluetoothHeadsetConnected;

    private BluetoothAdapter bluetoothAdapter;
    private HeadsetJackBroadcastReceiver headsetReceiverReceiver;
    private HeadsetManager.HeadsetBluetoothServiceListener bluetoothServiceListener;

    private HeadsetManager() {
        //empty
    }

    /**
     * Expects one call per instance between clears; a second call replaces the stored receiver and
     * listener, and clearHeadsetListener then reaches only the newest ones.
     */
    public void initHeadsetListener() {
        Log.i(TAG, "init()");

        headsetReceiverReceiver = new HeadsetJackBroadcastReceiver();
        bluetoothServiceListener = new HeadsetBluetoothServiceListener();

        //Audio Jack
        LvgApplication.getContext().registerReceiver(this.headsetReceiverReceiver, HeadsetJackBroadcastReceiver.getIntentFilter());

        //BlueTooth
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null when the device has no Bluetooth, and then only the wired
        // jack is tracked.
        if (bluetoothAdapter != null) {
            // Seeds the flag at once, because the profile proxy connects asynchronously.
            bluetoothHeadsetConnected = (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED);
            bluetoothAdapter.getProfileProxy(LvgApplication.getContext(), this.bluetoothServiceListener, BluetoothProfile.HEADSET);
        }
    }

    public static HeadsetManager getInstance() {
        if (instance == null) {
            instance = new HeadsetManager();
        }
        return instance;
    }

    @Nullable
    private static HeadsetManager getInstanceIfExist() {
        return instance;
    }

    public static boolean isBluetoothHeadsetConnected() {
        Log.i(TAG, "isBluetoothHeadsetConnected() = " + bluetoothHeadsetConnected);
        return bluetoothHeadsetConnected;
    }

    /**
     * only checks for Jack headset
     *
     * @return Jack headsets are connected?
     */
    private static boolean isJackHeadsetConnected() {
        Log.i(TAG, "isJackHeadsetConnected()");
        AudioManager audioManager = (AudioManager) LvgApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    public static boolean isHeadsetConnected() {
        Log.i(TAG, "isHeadsetConnected = " + (isJackHeadsetConnected() || bluetoothHeadsetConnected));
        return isJackHeadsetConnected() || bluetoothHeadsetConnected;
    }

    public static void clearHeadsetListener() {
        if (instance == null) {
            return;
        }
        HeadsetManager instanceIfExist = getInstanceIfExist();
        if (instanceIfExist == null) {
            return;
        }

        if (instanceIfExist.headsetReceiverReceiver != null) {
            // Unregistration errors, such as for a receiver that is not registered, are ignored,
            // and the reference is cleared either way.
            try {
                LvgApplication.getContext().unregisterReceiver(instanceIfExist.headsetReceiverReceiver);
            } catch (Exception e) {
            } finally {
                instanceIfExist.headsetReceiverReceiver = null;
            }
        }
        if (instanceIfExist.bluetoothServiceListener != null) {

            if (instanceIfExist.bluetoothServiceListener.handler != null) {
                instanceIfExist.bluetoothServiceListener.handler.removeCallbacksAndMessages(null);
                // Nulling the handler also stops a poll that is already running from rescheduling
                // itself, since run checks for null before posting.
                instanceIfExist.bluetoothServiceListener.handler = null;
            }
            instanceIfExist.bluetoothServiceListener.checkBluetoothConnectedDevicesCommand = null;

            if (instanceIfExist.bluetoothAdapter != null) {
                instanceIfExist.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, instanceIfExist.bluetoothServiceListener.proxy);
            }
            instanceIfExist.bluetoothServiceListener = null;
        }

        // The next getInstance builds a fresh instance that is not yet initialised.
        instance = null;
    }

    private static class HeadsetJackBroadcastReceiver extends BroadcastReceiver {

        @NonNull
        static IntentFilter getIntentFilter() {
            return new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "HeadsetJackBroadcastReceiver - onReceive()");
            // The intent's extras are ignored, and the current state is read back from
            // AudioManager.
            boolean isJackHeadsetConnected = isJackHeadsetConnected();
            EventBus.getDefault().post(new EventHeadsetState(isJackHeadsetConnected));
        }
    }

    private static class HeadsetBluetoothServiceListener implements BluetoothProfile.ServiceListener {

        private static final long DELAY = 500;
        private BluetoothProfile proxy;
        /**
         * Bound to the main looper, so polling and the events it posts run on the main thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Polls every 500 ms while the proxy is connected and posts an event whenever the
         * connected state of the headset changes.
         */
        private Runnable checkBluetoothConnectedDevicesCommand = new Runnable() {
            @Override
            public void run() {
                // proxy is assigned in onServiceConnected before the first post, so it is set by
                // the time this runs.
                boolean connected = !proxy.getConnectedDevices().isEmpty();
                // Posts only on a change. With the flag true and no devices, one false event is
                // posted, and later polls stay quiet until a device appears.
                if (connected != bluetoothHeadsetConnected) {
                    Log.i(TAG, "HeadsetBluetoothServiceListener - run() - headsetConnected = " + connected);
                    bluetoothHeadsetConnected = connected;
                    EventBus.getDefault().post(new EventHeadsetState(connected));
                }
                if (handler != null) {
                    handler.postDelayed(checkBluetoothConnectedDevicesCommand, DELAY);
                }
            }
        };

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Calling removeCallbacks before each post keeps a single polling loop if the service
            // connects again.
            if (profile == BluetoothProfile.HEADSET) {
                this.proxy = proxy;

                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                // With no devices, no event is posted here. If the flag was seeded true, the first
                // poll 500 ms later sees the change and posts false.
                if (devices.isEmpty()) {
                    if (handler != null) {
                        handler.removeCallbacks(checkBluetoothConnectedDevicesCommand);
                        handler.postDelayed(checkBluetoothConnectedDevicesCommand, DELAY);
                    }
                } else {
                    Log.i(TAG, "HeadsetBluetoothServiceListener - onServiceConnected - headsetConnected = true");
                    bluetoothHeadsetConnected = true;
                    EventBus.getDefault().post(new EventHeadsetState(true));
                    if (handler != null) {
                        handler.removeCallbacks(checkBluetoothConnectedDevicesCommand);
                        handler.postDelayed(checkBluetoothConnectedDevicesCommand, DELAY);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Setting the flag to false here covers the proxy service disconnecting; the polling
            // command covers a headset itself disconnecting.
            Log.i(TAG, "HeadsetBluetoothServiceListener - onServiceDisconnected - headsetConnected = false");
            if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadsetConnected = false;
                if (handler != null) {
                    // Polling stops here and restarts only on the next onServiceConnected.
                    handler.removeCallbacks(checkBluetoothConnectedDevicesCommand);
                }
                EventBus.getDefault().post(new EventHeadsetState(false));
            }
        }
    }
}
