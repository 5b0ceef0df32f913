/*
 * Pairs an offline and an online work mode, each with a boolean value that getValue returns.
 */
package com.zalrotia.sdk.enums;

public enum WorkStatus {
    OFFLINE_MODE(false),
    ONLINE_MODE(true);

    private boolean value;

    WorkStatus(boolean value) {
        this.value = value;
    }

    public static WorkStatus getStatus(boolean value) {
        return value ? OFFLINE_MODE : ONLINE_MODE;
    }

    public boolean getValue() {
        return value;
    }
}
