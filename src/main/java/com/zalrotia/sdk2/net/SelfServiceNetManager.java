/*
 * Sends self-service ticket, settings and deep-link requests through RestManager's REST clients,
 * with each answer handed to a MetaCallback built on the caller's NetMetaData. Ticket details are
 * requested only once SyncTasks reports that the ticket sync has ended. A failed settings request
 * is answered by posting a NetEvent on the default EventBus.
 */
package com.zalrotia.sdk2.net;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.db.model.SyncTasks;
import com.zalrotia.sdk.services.exception.SyncOfflineDataError;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.LvgSettings;
import restmodule.models.NetMetaData;
import restmodule.models.Session;
import restmodule.net.RestManager;

import retrofit.RetrofitError;

public class SelfServiceNetManager extends MainNetManager {

    private static final String TAG = "!!!! " + SelfServiceNetManager.class.getSimpleName();

    /**
     * Performs the details request itself. Both sync callbacks call it, so the request is the same
     * whichever way the sync ends.
     */
    private void _getTicketDetails(final NetMetaData metaData, Session session, int claimId, String fcmToken) {
        Log.d(TAG + " _getTicketDetails. claimId = " + claimId);

        RestManager.getSelfServiceRestTicket()
                   .getSelfServiceTicketDetails(session, claimId, fcmToken, new MetaCallback<>(metaData));

    }

    @Override public void getSelfServiceTicketDetails(final NetMetaData metaData, final Session session, final int claimId,
                                                      final String fcmToken) {

        Log.d(TAG + " getSelfServiceTicketDetails. claimId = " + claimId);

        // Ticket details are requested after the offline sync finishes, whether it succeeded or not
        SyncTasks.runAsyncTicketSyncTasks(new SyncTasks.OnSync() {
            @Override public void complete() {
                _getTicketDetails(metaData, session, claimId, fcmToken);
            }

            // The sync error is not passed on, so the caller only sees the outcome of the details
            // request.
            @Override public void failure(SyncOfflineDataError error) {
                _getTicketDetails(metaData, session, claimId, fcmToken);
            }
        });

    }

    @Override public void getSelfServiceTickets(NetMetaData metaData, Session session) {

        // The ticket list is fetched right away, with no sync step first, unlike the details
        // request.
        RestManager.getSelfServiceRestTicket().getSelfServiceTickets(session, new MetaCallback<>(metaData));

    }

    @Override public void getSettings(final NetMetaData metaData, @NonNull String apiKey, Integer mode) {

        RestManager.getPublic()
                   .getSettings(apiKey, mode, new MetaCallback<LvgSettings>(metaData) {
                       // Replaces the callback's failure handling without calling super. The
                       // caller gets a NetEvent with CommonSingleton's server settings instead of
                       // an error, and the RetrofitError is dropped.
                       @Override public void failure(RetrofitError retrofitError) {
                           // If the settings can't be retrieved, post the cached server settings instead
                           EventBus.getDefault()
                                   .post(new NetEvent(metaData, CommonSingleton.getInstance()
                                                                             .getServerSetting()));
                       }
                   });

    }

    @Override public void sendDeepLink(NetMetaData metaData, @NonNull String mobileDeepLinkCode) {

        // The deep-link code goes to the public client, and its result returns through the same
        // MetaCallback path as the other requests.
        RestManager.getPublic().sendDeepLink(mobileDeepLinkCode, new MetaCallback<>(metaData));

    }

}
