/*
 * Base for receivers that carry their own single-action IntentFilter, built once in the
 * constructor so the registering code can ask each receiver which broadcast it needs.
 */
package com.zalrotia.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

abstract public class HardwareBroadcastReceiver extends BroadcastReceiver {
    private final IntentFilter intentFilter;

    HardwareBroadcastReceiver(@NonNull String action) {
        intentFilter = new IntentFilter(action);
    }

    @NonNull
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }
}
