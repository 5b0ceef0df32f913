package com.zalrotia.sdk.constants;

import com.zalrotia.sdk.utils.Log;

public enum LibraryVariants {
    /**
     * The PRO label here is "Zalrotia Pro", but the lookup text below is "Zalrotia PRO"; lookups
     * compare without case, so both match.
     */
    BASE("Zalrotia"), PRO("Zalrotia Pro"), LRS("Zalrotia LRS");
    private static final String BASE_VARIANT = "Zalrotia";
    private static final String PRO_VARIANT = "Zalrotia PRO";
    private static final String LRS_VARIANT = "Zalrotia LRS";

    private String variant;

    LibraryVariants(String getVariant) {
        variant = getVariant;
    }

    /**
     * Throws on null input because of the log call and equalsIgnoreCase. Only BASE and PRO are
     * resolved, so LRS text returns null.
     */
    public static LibraryVariants getVariant(String variant) {
        Log.v("LIBRARY_VARIANT", variant);

        if (variant.equalsIgnoreCase(BASE_VARIANT)) {
            return BASE;
        } else if (variant.equalsIgnoreCase(PRO_VARIANT)) {
            return PRO;
        } else {
            return null;
        }
    }

    /**
     * Anything but BASE or PRO, including null, maps to the LRS text.
     */
    public static String getVariant(LibraryVariants appType) {
        if (appType == BASE) {
            return BASE_VARIANT;
        } else if (appType == PRO) {
            return PRO_VARIANT;
        } else {
            return LRS_VARIANT;
        }
    }
}
