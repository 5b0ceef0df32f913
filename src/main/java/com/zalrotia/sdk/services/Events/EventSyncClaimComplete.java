/*
 * Event carrying a local int claim id and a remote long claim id in public, non-final fields; post
 * builds one and sends it on the default EventBus.
 */
package com.zalrotia.sdk.services.Events;

import org.greenrobot.eventbus.EventBus;

public class EventSyncClaimComplete {
    public int localClaimId;
    public long remoteClaimId;

    public EventSyncClaimComplete(int localClaimId, long remoteClaimId) {
        this.localClaimId = localClaimId;
        this.remoteClaimId = remoteClaimId;
    }

    public static void post(int localClaimId, long remoteClaimId){
        EventBus.getDefault().post(new EventSyncClaimComplete(localClaimId, remoteClaimId));
    }
}
