package com.zalrotia.sdk.utils;

import com.zalrotia.sdk.exceptions.LvgSettingIsNull;
import com.zalrotia.sdk.singletons.CommonSingleton;

import java.io.File;

/**
 * Free storage against the server's device_low_memory_limit.
 */
public class StorageUtils {

    /**
     * True while the free space of the media folder is above the server's limit (bytes); with no
     * settings or no limit there is nothing to check against.
     */
    public static boolean checkDeviceLowMemoryLimit() {
        long limit;
        try {
            // Missing server settings count as enough space.
            limit = CommonSingleton.getInstance().getServerSetting().getDeviceLowMemoryLimit();
        } catch (LvgSettingIsNull e) {
            return true;
        }
        File dir = FileUtils.getMediaStorageDir();
        // A limit of zero or below means no limit. A missing media folder also passes.
        // getUsableSpace is in bytes.
        return limit <= 0 || dir == null || dir.getUsableSpace() > limit;
    }
}
