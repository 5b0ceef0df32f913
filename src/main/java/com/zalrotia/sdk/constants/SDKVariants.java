/*
 * Converts between SDK variant names and the two constants. The string lookup logs its input,
 * matches without regard to case and returns null for any other text, so callers must check for
 * null. The reverse lookup returns "SelfService" for everything except APPRAISALS, null included.
 */
package com.zalrotia.sdk.constants;

import com.zalrotia.sdk.utils.Log;

public enum SDKVariants {
    APPRAISALS("Appraisals"), SELFSERVICE("SelfService");
    private static final String APPRAISALS_VARIANT = "Appraisals";
    private static final String SELFSERVICE_VARIANT = "SelfService";

    private String variant;

    SDKVariants(String getVariant) {
        variant = getVariant;
    }

    public static SDKVariants getVariant(String variant) {
        Log.v("SDKVariants", variant);

        if (variant.equalsIgnoreCase(APPRAISALS_VARIANT)) {
            return APPRAISALS;
        } else if (variant.equalsIgnoreCase(SELFSERVICE_VARIANT)) {
            return SELFSERVICE;
        } else {
            return null;
        }
    }

    public static String getVariant(SDKVariants sdkType) {
        if (sdkType == APPRAISALS) {
            return APPRAISALS_VARIANT;
        } else {
            return SELFSERVICE_VARIANT;
        }
    }
}
