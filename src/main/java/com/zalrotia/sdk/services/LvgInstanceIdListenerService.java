/*
 * Reacts to a refreshed Firebase instance token by announcing it through FCM.tokenRefreshEvent
 * and, when the token is not null, registering it in the Firebase database.
 */
package com.zalrotia.sdk.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zalrotia.sdk.FCM;
import com.zalrotia.sdk.managers.LvgFirebaseDatabaseManager;
import com.zalrotia.sdk.utils.Log;

public class LvgInstanceIdListenerService extends FirebaseInstanceIdService {
    private static final String TAG = LvgInstanceIdListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "!!!! RefreshedToken: " + refreshedToken);
        // The event fires even for a null token, and only the database registration is skipped
        // then.
        FCM.tokenRefreshEvent(refreshedToken);

        if (refreshedToken != null) {
            LvgFirebaseDatabaseManager.registerWorkInDatabase(refreshedToken);
        }
    }
}
