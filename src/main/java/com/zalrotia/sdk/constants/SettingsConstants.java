package com.zalrotia.sdk.constants;

/**
 * Fixed values shared by the SDK.
 */
public class SettingsConstants {

    /**
     * Package names of the company's own apps.
     */
    public static final String[] LVG_APPS = {"com.zalrotia.selfservice"};
}
