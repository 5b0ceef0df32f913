/*
 * Listens for connectivity broadcasts, using the filter from getIntentFilter. Each broadcast first
 * posts a NetworkConnectivityChangeEvent on the default EventBus. When the intent carries extras
 * and the device has an internet connection, it also starts the upload job at once.
 */
package com.zalrotia.sdk2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk2.activities.event.NetworkConnectivityChangeEvent;
import com.zalrotia.sdk2.utils.LvgCommonUtils;

import org.greenrobot.eventbus.EventBus;

public class InternetConnectionReceiver extends BroadcastReceiver {

    private static final String TAG = InternetConnectionReceiver.class.getSimpleName();

    @NonNull
    public static IntentFilter getIntentFilter() {
        return new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("InternetConnection -> Network connectivity change");

        // The event is posted before the connection check, so subscribers hear about losses of
        // connectivity as well as gains.
        EventBus.getDefault().post(new NetworkConnectivityChangeEvent());

        if (intent.getExtras() != null && LvgCommonUtils.isHasInternetConnection(context)) {
            // If we've got a network connection -> run the job
            Log.i("InternetConnectionNetwork connected");
            // Passes this class's simple name as the argument.
            LvgUploadJobService.startImmediately(TAG);
        }
    }

}
