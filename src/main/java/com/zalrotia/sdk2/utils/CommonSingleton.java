/*
 * Process-wide holder for login VOIP status, the wrong-app-version name, call permission, video
 * playback state and a shared audio list. Status changes are stored by setVoipStatus and
 * re-broadcast on demand through the default EventBus.
 */
package com.zalrotia.sdk2.utils;

import com.zalrotia.sdk2.model.AudioEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommonSingleton {
    private static CommonSingleton ourInstance = new CommonSingleton();

    /**
     * Static and mutable, so every caller shares and edits the same list.
     */
    public static List<AudioEntity> audioList = new ArrayList<>();

    /**
     * Starts as unexpected until setVoipStatus is called.
     */
    private VOIPStatus voipStatus = VOIPStatus.unexpected;// current voip status of login
    private String wrongAppVersionName;
    /**
     * Static, so the instance getter and setter read and write the same class-wide flag.
     */
    public static boolean canCall = false;
    public static boolean isVideoPlaying;

    private CommonSingleton() {
    }

    public static CommonSingleton getInstance() {
        // The field is eagerly initialised, so this branch creates an instance only if the field
        // was nulled.
        if (ourInstance == null) {
            ourInstance = new CommonSingleton();
        }
        return ourInstance;
    }

    public VOIPStatus getVoipStatus() {
        return voipStatus;
    }

    public String getWrongAppVersionName() {
        return wrongAppVersionName;
    }

    public boolean isCanCall() {
        return canCall;
    }

    public void repeatLastVoipStatus() {
        // Re-posts the stored status so that subscribers registered after the last change receive
        // the current value.
        EventBus.getDefault().post(getVoipStatus());
    }

    public void setCanCall(boolean canCall) {
        CommonSingleton.canCall = canCall;
    }

    public void setVoipStatus(VOIPStatus voipStatus) {
        this.voipStatus = voipStatus;
    }

    public void setWrongAppVersionName(String wrongAppVersionName) {
        this.wrongAppVersionName = wrongAppVersionName;
    }

    public enum VOIPStatus {
        unexpected,
        onConnecting,
        onConnected,
        onDisconnected,
        onDisconnectedError,
        receivePresenceEvents
    }
}
