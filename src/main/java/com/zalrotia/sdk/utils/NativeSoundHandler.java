/*
 * Plays a camera-style system sound only when the device is not in a silencing state. The call
 * first reads the global zen mode; when that is off, it maps a silent ringer to 2 and a vibrating
 * ringer to 3. On API 23 and above it also reads the notification interruption filter. The sound
 * plays only if the mode is still 0 and the filter is unknown or lets everything through. A lazily
 * created singleton holds the single MediaActionSound that every call reuses.
 */
package com.zalrotia.sdk.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Build;
import android.provider.Settings;

import androidx.lifecycle.LifecycleObserver;

import com.zalrotia.sdk.LvgApplication;

public class NativeSoundHandler implements LifecycleObserver {
    private static final String TAG = NativeSoundHandler.class.getSimpleName() + "Debug";
    /**
     * Created on the first call to playSound and kept for the life of the process.
     */
    private static NativeSoundHandler _this = null;
    private final MediaActionSound mediaActionSound = new MediaActionSound();

    private NativeSoundHandler(){

    }

    private static NativeSoundHandler getInstance(){
        if(_this == null){
            _this = new NativeSoundHandler();
        }
        return _this;
    }

    /**
     * The value goes straight to MediaActionSound.play, so it must be one of that class's sound
     * constants, such as SHUTTER_CLICK.
     */
    public static void playSound(int sound_instance){
        int zen_mode;
        // Starts as UNKNOWN so that below API 23, or when the lookup fails, the filter does not
        // block the sound.
        int do_not_disturb_rule = NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
        try {
            zen_mode = Settings.Global.getInt(LvgApplication.getContext().getContentResolver(), "zen_mode");
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            // A missing setting counts as zen off, so the ringer mode alone decides.
            zen_mode = 0;
        }
        // zen mode off (0): map the ringer mode onto zen values, silent as "no interruptions" (2), vibrate as "alarms" (3)
        if (zen_mode == 0) {
            int AudioRingerMode = ((AudioManager) LvgApplication.getContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
            if (AudioRingerMode == AudioManager.RINGER_MODE_SILENT) {
                zen_mode = 2;
            } else if (AudioRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
                zen_mode = 3;
            }
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                do_not_disturb_rule = ((NotificationManager) LvgApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).getCurrentInterruptionFilter();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        // For example, zen 0 with a normal ringer and filter ALL plays the sound, while a
        // vibrating ringer turns zen into 3 and suppresses it.
        if(zen_mode == 0 &&
                (do_not_disturb_rule == NotificationManager.INTERRUPTION_FILTER_UNKNOWN ||
                        do_not_disturb_rule == NotificationManager.INTERRUPTION_FILTER_ALL
                )
        ){
            NativeSoundHandler.getInstance().mediaActionSound.play(sound_instance);
        }
    }
}
