package com.zalrotia.sdk2.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the self-service screens; the storage helpers shared with the SDK are in
 * com.zalrotia.sdk.utils.FileUtils.
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Shows a type icon for an attachment: picture, video, audio, or document for anything else
     * (also for a null MIME type).
     */
    public static void loadAttachmentsFileIcon(ImageView imageView, @Nullable String mimeType) {
        // The document icon is the default, covering null and unknown MIME types.
        int icon = android.R.drawable.ic_menu_agenda;
        if (mimeType != null) {
            // Only the top-level type prefix is matched, and the match is case-sensitive.
            if (mimeType.startsWith("image/")) {
                icon = android.R.drawable.ic_menu_gallery;
            } else if (mimeType.startsWith("video/")) {
                icon = android.R.drawable.ic_media_play;
            } else if (mimeType.startsWith("audio/")) {
                icon = android.R.drawable.ic_lock_silent_mode_off;
            }
        }
        imageView.setImageResource(icon);
    }

    /**
     * Copies a local file (an attachment still waiting for upload) into the app's documents
     * folder, the one DownloadTask uses, under the given name. Returns the new path, or null when
     * the source is missing or the copy fails.
     */
    @Nullable
    public static String copyDocumentToAppStorage(Context context, String sourcePath, String fileName) {
        if (sourcePath == null) return null;
        File source = new File(sourcePath.startsWith("file://") ? sourcePath.substring(7) : sourcePath);
        if (!source.exists()) return null;
        // The DownloadTask.FILE_PATH subfolder of the app's external documents dir.
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), DownloadTask.FILE_PATH);
        // If the folder cannot be created, this returns null before any copy.
        if (!dir.exists() && !dir.mkdirs()) return null;
        // An existing file with the same name is overwritten.
        File target = new File(dir, fileName);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copyDocumentToAppStorage: " + e.getMessage());
            return null;
        }
    }
}
