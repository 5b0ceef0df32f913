/*
 * Three stream quality levels, each with a display name and a level from 1 for HD to 3 for LD,
 * plus a static HD-lock flag.
 */
package com.zalrotia.sdk.helpers.online.quality;

public enum StreamQualityMode {

    HD_MODE("HD", 1),
    MD_MODE("MD", 2),
    LD_MODE("LD", 3);

    @SuppressWarnings("CanBeFinal")
    private static boolean isLockHDQuality = false;

    private String mMode;
    private int mLevel;

    StreamQualityMode(String mode, int level) {
        this.mMode = mode;
        this.mLevel = level;
    }

    public static StreamQualityMode decLevel(final StreamQualityMode mode) {
        // MD and LD both step down to LD, which is the floor.
        return mode == HD_MODE ? MD_MODE : LD_MODE;
    }

    public static StreamQualityMode incLevel(final StreamQualityMode mode) {
        // MD and HD both step up to HD.
        return mode == LD_MODE ? MD_MODE : HD_MODE;
    }

    public static boolean isLockHDQuality() {
        return isLockHDQuality;
    }

    public static void setLockHDQuality(boolean lockHDQuality) {
        isLockHDQuality = lockHDQuality;
    }

    public int getModeLevel() {
        return mLevel;
    }

    public String getModeName() {
        return mMode;
    }

}
