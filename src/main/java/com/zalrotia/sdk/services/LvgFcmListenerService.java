/*
 * Receives Firebase Cloud Messaging data messages and carries out the remote command they name.
 * Command.get maps the message's data keys to one command, and process dispatches it to the
 * matching helper: resetting uploads, sending or uploading logs and the database, changing claims
 * or files, opening the backup screen, blocking or unblocking, or raising a VoIP call alert.
 * Messages without a known key end in the default branch, which logs every key and value.
 */
package com.zalrotia.sdk.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalrotia.sdk.activities.LvgBackupActivity;
import com.zalrotia.sdk.helpers.EmailBlockHelper;
import com.zalrotia.sdk.helpers.UploadCleanHelper;
import com.zalrotia.sdk.managers.LvgFirebaseDatabaseManager;
import com.zalrotia.sdk.managers.LvgFirebaseFileUploader;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.voip.VoipController;

import java.util.Iterator;
import java.util.Map;

import restmodule.models.Email;

public class LvgFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = LvgFcmListenerService.class.getSimpleName();

    private void process(RemoteMessage fcmData) {
        // A null or empty message resolves to None, which no case handles, so it lands in the
        // default branch.
        Command command = Command.get(fcmData);

        switch (command) {
            case Reboot: {
                Log.d(TAG, "LvgFcmListenerService -> need to reboot of the Uploader");
                UploadCleanHelper.setAllFilesAsPrepare();
                break;
            }

            case SendLogs: {
                Log.d(TAG, "LvgFcmListenerService -> need to send all logs to email");
                LvgFirebaseDatabaseManager.updateFirebaseInfo();
                Email.sendManualReport(Email.getMailTitle(": Sent logs and database via FCM"), true);
                break;
            }

            case VoIP: {
                Log.d(TAG, "LvgFcmListenerService -> VoIP call command");
                CommonSingleton.getInstance().setFcmLastVoip();
                // get VoIP name and save into preferences
                String voipName = fcmData.getData().get("alert");
                VoipController.getPrefs().setNotificationMessage(voipName);

                if (!CommonSingleton.getInstance().isInForeground()) {
                    // show notification if user is in background
                    VoipController.showNotification();
                } else {
                    // play sound and show activated VoIP screen if user is in foreground
                    VoipController.incomingCallReceived();
                }
                break;
            }
            case UploadLogs: {
                Log.d(TAG, "LvgFcmListenerService -> upload logs to Firebase Storage");
                LvgFirebaseFileUploader.asyncUploadLogs();
                break;
            }
            case UploadDB: {
                Log.d(TAG, "LvgFcmListenerService -> upload database to Firebase Storage");
                LvgFirebaseFileUploader.asyncUploadDatabase();
                break;
            }
            case UploadDBandLogs: {
                Log.d(TAG, "LvgFcmListenerService -> upload database and logs to Firebase Storage");
                LvgFirebaseFileUploader.asyncUploadDatabaseAndLogs();
                break;
            }
            case ChangeClaim:
                Log.d(TAG, "LvgFcmListenerService -> change claim");
                // This helper and the block helpers below receive the whole message so they can
                // read their own parameters from its data.
                UploadCleanHelper.changeClaimByFCM(fcmData);
                break;
            case ChangeFiles:
                Log.d(TAG, "LvgFcmListenerService -> change files");
                UploadCleanHelper.changeClaimForFilesByFCM(fcmData);
                break;
            case ReloadFiles:
                Log.d(TAG, "LvgFcmListenerService -> reload files");
                UploadCleanHelper.reloadFiles();
                break;
            case OpenBackup:
                Log.d(TAG, "LvgFcmListenerService -> open backup");
                LvgBackupActivity.startByFCM(getApplicationContext());
                break;
            case BlockTime:
                Log.d(TAG, "LvgFcmListenerService -> block time");
                EmailBlockHelper.blockTimeByFCM(fcmData);
                break;
            case BlockClaims:
                Log.d(TAG, "LvgFcmListenerService -> block claims");
                EmailBlockHelper.blockClaimsByFCM(fcmData);
                break;
            case UnBlockClaims:
                Log.d(TAG, "LvgFcmListenerService -> unblock claims");
                EmailBlockHelper.unblockClaimsByFCM();
                break;
            // Also reached for None. The try covers a message whose data cannot be read, such as a
            // null message, so logging it does not throw out of process.
            default: {
                Log.e(TAG, "LvgFcmListenerService -> message is not recognized");
                try {
                    Map<String, String> dataMap = fcmData.getData();
                    Iterator<Map.Entry<String, String>> iterator = dataMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> pair = iterator.next();
                        Log.e(TAG, "key: " + pair.getKey() + ", value: " + pair.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Each constant pairs a command with the data key that signals it. Only whether the key is
     * present decides the command, not its value.
     */
    private enum Command {
        None("none"),
        Reboot("reboot"),
        SendLogs("send_logs"),
        VoIP("alert"),
        UploadLogs("upload_logs"),
        UploadDB("upload_database"),
        UploadDBandLogs("upload_database_and_logs"),
        ChangeClaim("change_claim"),
        ChangeFiles("change_files"),
        ReloadFiles("reload_files"),
        OpenBackup("open_backup"),
        BlockTime("block_time"),
        BlockClaims("block_claims"),
        UnBlockClaims("unblock_claims");

        private final String key;

        Command(String key) {
            this.key = key;
        }

        // the last matching command in declaration order wins
        public static Command get(RemoteMessage fcmMessage) {
            Command result = Command.None;
            if (fcmMessage == null || fcmMessage.getData() == null || fcmMessage.getData().size() == 0) {
                return result;
            }

            // Every constant is checked, so a message holding both the alert and upload_logs keys
            // resolves to UploadLogs, which is declared later.
            for (Command comand : Command.values()) {
                if (fcmMessage.getData().get(comand.key) != null) {
                    result = comand;
                }
            }

            return result;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Calls the base implementation first, then processes the message within this callback.
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "LvgFcmListenerService -> onMessageReceived. ");
        process(remoteMessage);
    }
}
