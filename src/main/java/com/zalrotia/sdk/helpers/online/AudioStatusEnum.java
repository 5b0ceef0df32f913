/*
 * Audio recording status codes, each with a fixed integer value that can be mapped back to the
 * constant's name.
 */
package com.zalrotia.sdk.helpers.online;

public enum AudioStatusEnum {
    RECORDING(0),
    PHONE_CALL(1),
    APP_NOT_RECORD_AUDIO(2),
    DISABLE_AUDIO(3),
    USER_RESTRICTED_ACCESS(4),
    INTERNAL_ERROR(5);

    private int status;

    AudioStatusEnum(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Linear search over the constants; getName(3) returns "DISABLE_AUDIO", and an unknown code
     * returns null.
     */
    public static String getName(int status) {
        for (AudioStatusEnum ase : AudioStatusEnum.values()) {
            if (ase.getStatus() == status) {
                return ase.name();
            }
        }
        return null;
    }


}
