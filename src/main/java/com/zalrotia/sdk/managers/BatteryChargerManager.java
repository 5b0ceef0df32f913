/*
 * Tracks charging state and battery percentage in CommonSingleton while an observed lifecycle is
 * resumed. onResume registers this receiver for power connected, power disconnected and battery
 * changed broadcasts, and onPause unregisters it and resets charging to false. Each received
 * intent updates the shared state through getCurrentBatteryState, which then posts a BatteryEvent
 * with the current values. isLow and isCritical read the same state.
 */
package com.zalrotia.sdk.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.events.BatteryEvent;
import com.zalrotia.sdk.singletons.CommonSingleton;

import java.util.concurrent.TimeUnit;

public class BatteryChargerManager extends BroadcastReceiver implements LifecycleObserver {

    private final static String ACTION_BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED";
    private final static String ACTION_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
    private final static String ACTION_POWER_DISCONNECTED = "android.intent.action.ACTION_POWER_DISCONNECTED";

    /**
     * Percent thresholds used by isCritical and isLow.
     */
    public final static int CRITICAL_BATTERY_LEVEL = 5;
    public final static int LOW_BATTERY_LEVEL = 10;

    private static final boolean IS_LOG = false;
    private static final String TAG = BatteryChargerManager.class.getSimpleName();
    public static final long updateDelay = TimeUnit.SECONDS.toMillis(2);
    long lastSyncTime = 0;

    private static void toLog(String message) {
    }

    private static Context getContext() {
        return LvgApplication.getContext();
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onPause() {
        // One unregisterReceiver call removes all three registrations made in onResume. It needs a
        // prior onResume, or Android throws IllegalArgumentException.
        getContext().unregisterReceiver(this);
        CommonSingleton.getInstance().setBatteryCharging(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        // Three separate filters register the same receiver instance, so onReceive handles all
        // three actions.
        register(new IntentFilter(ACTION_POWER_CONNECTED));
        register(new IntentFilter(ACTION_POWER_DISCONNECTED));
        register(new IntentFilter(ACTION_BATTERY_CHANGED));
    }

    private void register(IntentFilter intentFilter) {
        getContext().registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        toLog("onReceive ! action = " +intent.getAction());
        long currentTime = System.currentTimeMillis();
        if (lastSyncTime + updateDelay < currentTime) {
            getCurrentBatteryState(intent);
        }
    }

    private void getCurrentBatteryState(Intent intent) {
        if (intent == null) {
            toLog("intent is null");
            return;
        }
        // Power connected and power disconnected set the charging flag directly and leave the
        // level untouched, but the event is still posted below.
        if (intent.getAction() != null && ACTION_POWER_DISCONNECTED.equalsIgnoreCase(intent.getAction())) {
            CommonSingleton.getInstance().setBatteryCharging(false);
        }
        if (intent.getAction() != null && ACTION_POWER_CONNECTED.equalsIgnoreCase(intent.getAction())) {
            CommonSingleton.getInstance().setBatteryCharging(true);
        }
        if (intent.getAction() != null && ACTION_BATTERY_CHANGED.equalsIgnoreCase(intent.getAction())) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // A missing status extra (-1) keeps the previous charging flag, and a full battery
            // counts as charging.
            if (status != -1) {
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                CommonSingleton.getInstance().setBatteryCharging(isCharging);
            }

            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            int batteryPercent = -1;
            // Integer division truncates: level 37 on scale 50 gives 74, and level 1 on scale 3
            // gives 33. A missing or zero scale, or a missing level, leaves the value at -1.
            if (level >= 0 && scale > 0) {
                batteryPercent = level * 100 / scale;
            }

            // When no percentage could be computed, the stored level is written back unchanged.
            if (batteryPercent == -1) {
                batteryPercent = CommonSingleton.getInstance().getBatteryLevel();
            }

            CommonSingleton.getInstance().setBatteryLevel(batteryPercent);
        }

        toLog("getCurrentBatteryState. isCharging = " + CommonSingleton.getInstance().isBatteryCharging() + ", level = " + CommonSingleton.getInstance().getBatteryLevel());
        // Posted for every non-null intent, including actions this method does not recognise.
        BatteryEvent.post(CommonSingleton.getInstance().isBatteryCharging(), CommonSingleton.getInstance().getBatteryLevel());
    }

    public static boolean isLow() {
        return !CommonSingleton.getInstance().isBatteryCharging() && CommonSingleton.getInstance().getBatteryLevel() <= LOW_BATTERY_LEVEL;
    }

    /**
     * Critical implies low, since 5 is below 10, and both are false while charging whatever the
     * level.
     */
    public static boolean isCritical() {
        return !CommonSingleton.getInstance().isBatteryCharging() && CommonSingleton.getInstance().getBatteryLevel() <= CRITICAL_BATTERY_LEVEL;
    }
}
