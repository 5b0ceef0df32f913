package com.zalrotia.sdk2.net;

import restmodule.models.NetMetaData;

/**
 * Result of a Net request, posted on EventBus; the metadata tells the requester (hash code) and the
 * request (id), the payload is the parsed response.
 */
public class NetEvent {

    /**
     * Both fields are final and set once. Receivers pick the payload's type from the request id in
     * the metadata.
     */
    private final NetMetaData metaData;
    private final Object payload;

    public NetEvent(NetMetaData metaData, Object payload) {
        this.metaData = metaData;
        this.payload = payload;
    }

    public NetMetaData getMetaData() {
        return metaData;
    }

    public Object getPayload() {
        return payload;
    }
}
