package com.zalrotia.sdk.managers;

import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrotia.sdk.FCM;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.DateUtilities;
import com.zalrotia.sdk.utils.NetworkUtils;

import java.util.HashMap;

import restmodule.models.Session;
import restmodule.net.Rest;

/**
 * Keeps this device's record in the Firebase Realtime Database (devices/&lt;android id&gt;), so
 * support can see the device state behind the push commands it sends.
 */
public class LvgFirebaseDatabaseManager {

    private static final String DEVICES = "devices";

    private static DatabaseReference getDeviceReference() {
        return FirebaseDatabase.getInstance().getReference(DEVICES).child(CommonUtils.getAndroidUid());
    }

    /**
     * Writes the whole record with the given push token; an empty token registers nothing.
     */
    public static void registerWorkInDatabase(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        HashMap<String, Object> map = getUpdateMap();
        map.put("fcm_token", token);
        getDeviceReference().setValue(map);
    }

    /**
     * Refreshes the state fields and leaves the others, such as the token, as they are.
     */
    public static void updateFirebaseInfo() {
        getDeviceReference().updateChildren(getUpdateMap());
    }

    public static HashMap<String, Object> getUpdateMap() {
        CommonSingleton singleton = CommonSingleton.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        Session session = SessionPrefs.getSession();
        map.put("user_email", session == null ? "" : session.getEmail());
        map.put("endpoint", Rest.getEndPoint() == null ? "" : Rest.getEndPoint());
        map.put("device_id", CommonUtils.getAndroidUid());
        map.put("device_model", CommonUtils.getDeviceModel());
        map.put("device_os_version", CommonUtils.getDeviceOSVersion());
        map.put("app_name", CommonUtils.getAppName());
        map.put("app_version", CommonUtils.getVersionName());
        map.put("app_first_start", singleton.getAppFirstStartDateAsString());
        map.put("is_production", singleton.isProduction());
        map.put("last_update", DateUtilities.getLongDateAsString(DateUtilities.DATE_FORMAT_STANDART, System.currentTimeMillis()));
        map.put("fcm_token", FCM.getTokenIfExist() == null ? "" : FCM.getTokenIfExist());
        map.put("fcm_last_command", singleton.getFcmLastCommandType());
        map.put("fcm_last_command_date", singleton.getFcmLastCommandDateAsString());
        map.put("fcm_last_voip_date", singleton.getFcmLastVoipDateAsString());
        map.put("network_type", NetworkUtils.getNetworkType());
        map.put("battery_level", singleton.getBatteryLevel());
        map.put("battery_charging", singleton.isBatteryCharging());
        map.put("audio_status", String.valueOf(singleton.getGlobalAudioStatus()));
        map.put("uploading", singleton.isUploading());
        map.put("online_data_uploading", singleton.isOnlineDataUploading());
        map.put("offline_data_uploading", singleton.isOfflineDataUploading());
        map.put("backup_in_progress", singleton.getAppSetting().isBackupInProgress());
        map.put("backup_failed", singleton.getAppSetting().isBackupFailed());
        return map;
    }
}
