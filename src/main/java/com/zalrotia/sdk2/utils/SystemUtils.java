package com.zalrotia.sdk2.utils;

import com.zalrotia.sdk.constants.SDKVariants;

public class SystemUtils {

    /**
     * The appraisals variant tags no pictures by claim status; the self-service build is not it.
     */
    public static boolean isAppraisals() {
        // Decided by the build's SDK variant, not by the signed-in user or the server.
        return LvgAppTypeSettings.SDK_VARIANT == SDKVariants.APPRAISALS;
    }
}
