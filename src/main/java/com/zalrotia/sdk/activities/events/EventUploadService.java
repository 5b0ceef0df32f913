/*
 * Posts a command event for the upload service on the default EventBus; the private constructor
 * leaves postPrepareFile, which sends CMD_PREPARE_FILE, as the only way to create one.
 */
package com.zalrotia.sdk.activities.events;

import org.greenrobot.eventbus.EventBus;

public class EventUploadService {

    public enum Command{
        CMD_PREPARE_FILE
    }

    public Command command;

    private EventUploadService(Command command) {
        this.command = command;
    }

    public static void postPrepareFile(){
        EventBus.getDefault().post(new EventUploadService(Command.CMD_PREPARE_FILE));
    }
}
