/*
 * Reacts to connectivity broadcasts: whenever the device has an Internet connection, it refreshes
 * the stored network state and reschedules the periodic upload job.
 */
package com.zalrotia.sdk.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalrotia.sdk.helpers.NetworkStateHelper;
import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.utils.CommonUtils;

public class ConnectionChangeReceiver extends HardwareBroadcastReceiver {
    private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();

    public ConnectionChangeReceiver() {
        super(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Losing the connection triggers nothing here, and planeJob only schedules on API 26 and
        // above.
        if (CommonUtils.isHasInternetConnection()) {
            NetworkStateHelper.updateNetworkState();
            LvgUploadJobService.planeJob();
        }
    }
}
