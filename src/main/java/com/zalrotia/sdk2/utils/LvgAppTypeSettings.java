package com.zalrotia.sdk2.utils;

import com.zalrotia.sdk.constants.SDKVariants;

/**
 * The app's variant, as the SDK's build settings give it.
 */
public class LvgAppTypeSettings {

    /**
     * Re-exports the SDK's constant, so both always hold the same variant.
     */
    public static final SDKVariants SDK_VARIANT = com.zalrotia.sdk.utils.LvgAppTypeSettings.SDK_VARIANT;
}
