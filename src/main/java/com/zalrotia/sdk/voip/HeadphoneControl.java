/*
 * Tracks whether a wired headset is plugged in by listening for headset-plug broadcasts while an
 * activity is resumed, storing the result in an AtomicBoolean and passing it to an optional
 * listener. Callers pair onResume with onPause; onPause also drops the listener, so it has to be
 * set again before the next resume to keep getting updates.
 */
package com.zalrotia.sdk.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.utils.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class HeadphoneControl extends BroadcastReceiver {
    private final String TAG = HeadphoneControl.class.getName();
    private AtomicBoolean isHeadsetPresent = new AtomicBoolean(false);

    private OnPlugHeadphone onPlugHeadphone;

    public interface OnPlugHeadphone {
        void state(boolean state);
    }

    private void updateOnPlugHeadphone(Boolean state) {
        isHeadsetPresent.set(state);
        if (onPlugHeadphone != null) {
            onPlugHeadphone.state(isHeadsetPresent.get());
        }
    }

    public AtomicBoolean IsHeadsetPresent() {
        return isHeadsetPresent;
    }

    public void onPause(AppCompatActivity activity) {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the catch swallows, and then the listener is left in place.
            activity.unregisterReceiver(this);
            onPlugHeadphone = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Starts false so that unplug (0) and any unknown or missing state (-1 by default) are all
        // reported as unplugged.
        Boolean isHeadsetPresent = false;

        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {

            final int headsetState = intent.getIntExtra("state", -1);

            switch (headsetState) {
                case 0:
                    Log.d(TAG, "Headset unplug");
                    break;

                case 1:
                    isHeadsetPresent = true;
                    Log.d(TAG, "Headset plug");
                    break;

                default:
                    Log.d(TAG, "Can't get headset status, set headset unplug");
                    break;
            }

            updateOnPlugHeadphone(isHeadsetPresent);
        }
    }

    public void onResume(AppCompatActivity activity) {
        try {
            // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
            // state right away.
            activity.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPlugHeadphone(OnPlugHeadphone onPlugHeadphone) {
        this.onPlugHeadphone = onPlugHeadphone;
    }
}
