package com.zalrotia.sdk.managers;

import android.net.Uri;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.DateUtilities;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.Log;

import java.io.File;

/**
 * Uploads the logs and a copy of the database to Firebase Storage when a push command asks for
 * them, under &lt;package&gt;/&lt;android id&gt;/&lt;time&gt;/. The work runs off the main thread.
 */
public class LvgFirebaseFileUploader {

    private static final String TAG = LvgFirebaseFileUploader.class.getSimpleName();

    public static void asyncUploadLogs() {
        CommonSingleton.getInstance().setFcmLastCommand("upload_logs");
        CommonSingleton.submit(() -> upload(FileUtils.getLogFileAsZip(), getFolder()));
    }

    public static void asyncUploadDatabase() {
        CommonSingleton.getInstance().setFcmLastCommand("upload_database");
        CommonSingleton.submit(() -> upload(FileUtils.getDatabaseFileCopy(), getFolder()));
    }

    /**
     * Both files go to the same folder.
     */
    public static void asyncUploadDatabaseAndLogs() {
        CommonSingleton.getInstance().setFcmLastCommand("upload_database_and_logs");
        CommonSingleton.submit(() -> {
            String folder = getFolder();
            upload(FileUtils.getDatabaseFileCopy(), folder);
            upload(FileUtils.getLogFileAsZip(), folder);
        });
    }

    private static String getFolder() {
        return LvgApplication.getContext().getPackageName() + "/" + CommonUtils.getAndroidUid() + "/"
                + DateUtilities.getLongDateAsString("yyyy-MM-dd_HH-mm-ss", System.currentTimeMillis());
    }

    private static void upload(File file, String folder) {
        if (file == null || !file.exists()) {
            Log.e(TAG, "nothing to upload to " + folder);
            return;
        }
        StorageReference reference = FirebaseStorage.getInstance().getReference().child(folder + "/" + file.getName());
        reference.putFile(Uri.fromFile(file))
                .addOnSuccessListener(snapshot -> Log.d(TAG, "uploaded " + reference.getPath()))
                .addOnFailureListener(e -> Log.e(TAG, "upload of " + file.getName() + " failed: " + e.getMessage()));
    }
}
