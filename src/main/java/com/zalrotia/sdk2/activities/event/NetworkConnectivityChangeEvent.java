package com.zalrotia.sdk2.activities.event;

/**
 * Posted by InternetConnectionReceiver on every connectivity broadcast, before the connection is checked.
 */
public class NetworkConnectivityChangeEvent {
}
