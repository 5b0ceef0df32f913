package com.zalrotia.sdk.enums;

/**
 * Kind of the active network connection.
 */
public enum ConnectionInfoEnum {
    WI_FI_CONNECTION, TELEPHONY_CONNECTION
}
