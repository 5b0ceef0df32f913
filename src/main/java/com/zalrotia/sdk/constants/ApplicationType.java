package com.zalrotia.sdk.constants;

/**
 * Which app runs the SDK: 1 the inspector SDK (sdk.LvgStream), 2 the sdk2 stream, 5 the
 * self-service app.
 */
public class ApplicationType {

    /**
     * volatile so a type set on one thread is seen by all others; 0 until set.
     */
    private static volatile int applicationType;

    public static int getApplicationType() {
        return applicationType;
    }

    public static void setApplicationType(int type) {
        applicationType = type;
    }
}
