/*
 * Event carrying one PhotoFiles record, posted on the default EventBus by postStartProcessFile.
 * Its isCompleted flag starts false and can be changed by any holder of the instance.
 */
package com.zalrotia.sdk.services.Events;

import com.zalrotia.sdk.db.model.PhotoFiles;

import org.greenrobot.eventbus.EventBus;

public class EventPrepareOnlineSnapshotFile {
    private PhotoFiles photoFiles;
    private boolean isCompleted = false;

    /**
     * Private, so postStartProcessFile is the only way to create this event.
     */
    private EventPrepareOnlineSnapshotFile(PhotoFiles photoFiles) {
        this.photoFiles = photoFiles;
    }

    public static void postStartProcessFile(PhotoFiles photoFiles) {
        EventBus.getDefault().post(new EventPrepareOnlineSnapshotFile(photoFiles));
    }

    public PhotoFiles getPhotoFiles() {
        return photoFiles;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }
}
