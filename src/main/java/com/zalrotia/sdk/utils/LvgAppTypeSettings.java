package com.zalrotia.sdk.utils;

import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.constants.SDKVariants;

/**
 * The build's variant of the SDK library and of the app built on it (set per build flavour).
 */
public class LvgAppTypeSettings {

    /**
     * Both values are fixed constants; nothing here changes them at run time.
     */
    public static final LibraryVariants LIBRARY_VARIANT = LibraryVariants.PRO;

    public static final SDKVariants SDK_VARIANT = SDKVariants.SELFSERVICE;
}
