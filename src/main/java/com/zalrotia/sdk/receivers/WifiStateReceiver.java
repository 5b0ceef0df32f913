/*
 * Turns each Wi-Fi RSSI change broadcast into a signal strength level and posts it as a debug log
 * event.
 */
package com.zalrotia.sdk.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalrotia.sdk.activities.events.EventDebugLog;

public class WifiStateReceiver extends HardwareBroadcastReceiver {

    public WifiStateReceiver(){
        super(WifiManager.RSSI_CHANGED_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // calculateSignalLevel with 101 levels yields 0 to 100, so the value reads as a percentage
        // of the strongest level.
        int strength = WifiManager.calculateSignalLevel(info.getRssi(), 101);

        EventDebugLog.postLogWifiSignal(strength);
    }
}
