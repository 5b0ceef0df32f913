package com.zalrotia.sdk.services.Events;

import org.greenrobot.eventbus.c_2;

/**
 * Marker event with no fields, posted as a new instance each time.
 */
public class EventUploadBackupComplete {
    public static void post() {
        c_2.f().q(new EventUploadBackupComplete());
    }
}
