package com.zalrotia.sdk.exceptions;

/**
 * Thrown when no server settings are cached yet.
 */
public class LvgSettingIsNull extends RuntimeException {

    public LvgSettingIsNull() {
        super("Settings are not loaded");
    }
}
