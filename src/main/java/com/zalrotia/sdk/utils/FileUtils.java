package com.zalrotia.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.activeandroid.ActiveAndroid;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import restmodule.models.LvgSettings;

/**
 * The SDK's storage folders (media, backup, audit, logs, reports) under the app's external files
 * folder, and the file work around them: MD5, thumbnails, copies and deletion.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    private static final String MEDIA_FOLDER = "media";
    private static final String BACKUP_FOLDER = "backup";
    private static final String AUDIT_FOLDER = "audit";
    private static final String LOGS_FOLDER = "logs";
    private static final String CACHE_FOLDER = "downloads";

    //<editor-fold desc="Folders">

    private static File getAppStorageDir() {
        Context context = LvgApplication.getContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir is null when external storage is unavailable. Files then go to
        // internal storage, and files written to one root are not seen under the other.
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * The folder (created when missing), or null when it can't be created.
     */
    @Nullable
    private static File getStorageDir(String name) {
        File dir = new File(getAppStorageDir(), name);
        // exists() is checked first because mkdirs() also returns false for a folder that is
        // already there.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Can't create folder " + dir);
            return null;
        }
        return dir;
    }

    @Nullable
    public static File getMediaStorageDir() {
        return getStorageDir(MEDIA_FOLDER);
    }

    @Nullable
    public static File getBackUpStorageDir() {
        return getStorageDir(BACKUP_FOLDER);
    }

    @Nullable
    public static File getAuditStorageDir() {
        return getStorageDir(AUDIT_FOLDER);
    }

    public static String getCustomLogsPath() {
        // Unlike the other folders, the logs folder is not created here.
        return new File(getAppStorageDir(), LOGS_FOLDER).getPath();
    }

    /**
     * A report file in the documents folder; a null name gives a name from the current time.
     */
    public static File getPdfFile(@Nullable String fileName) {
        Context context = LvgApplication.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOCUMENTS);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = "report_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".pdf";
        }
        return new File(dir, fileName);
    }

    /**
     * A new file with a random name and the given extension in the media folder (not created on
     * disk).
     */
    public static File makeRandomFile(@Nullable String extension) {
        File dir = getMediaStorageDir();
        if (dir == null) {
            // When the media folder cannot be created, the file lands in the storage root.
            dir = getAppStorageDir();
        }
        String name = UUID.randomUUID().toString();
        if (!TextUtils.isEmpty(extension)) {
            // A null or empty extension gives a bare UUID name.
            name += "." + extension;
        }
        return new File(dir, name);
    }

    //</editor-fold>

    //<editor-fold desc="Space">

    public static boolean isAvailableSpaceExist(long size) {
        // Strictly greater, in bytes, measured on the app storage root's volume.
        return getAppStorageDir().getUsableSpace() > size;
    }

    /**
     * Files outside the app's folders (gallery, downloads) are copied into the media folder when
     * there is room, so the upload does not depend on them; the path to upload is returned.
     */
    public static String checkAvailableSpaceAndCopyFileIfExternal(String filePath) {
        if (isOurFile(filePath)) {
            return filePath;
        }
        File source = new File(filePath);
        // When the source is missing or there is too little room, the original path is returned
        // and the upload reads the external file.
        if (!source.exists() || !isAvailableSpaceExist(source.length())) {
            return filePath;
        }
        File copy = makeRandomFile(getExtensionByPath(filePath));
        try {
            copyFile(source, copy);
            return copy.getPath();
        } catch (IOException e) {
            Log.e(TAG, "Can't copy " + filePath + ": " + e.getMessage());
            // The partial copy is removed so no half-written file stays in the media folder.
            copy.delete();
            return filePath;
        }
    }

    //</editor-fold>

    //<editor-fold desc="Hashes">

    /**
     * Hex MD5 of the file's content, or null when it can't be read.
     */
    @Nullable
    public static String getMD5(String filePath) {
        if (filePath == null) return null;
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Read in 64 KiB chunks so large videos are never held in memory.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, "getMD5 " + filePath + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Hex MD5 of the text (UTF-8).
     */
    public static String getMD5Hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // String.valueOf turns null into the text "null", so a null input hashes those four
            // letters instead of throwing.
            return toHex(digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x of a byte prints it unsigned, so -1 becomes "ff". A 16-byte MD5 gives 32
            // characters.
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }

    /**
     * A new id for a create request (the X-Request-Id header), so a retried request is not
     * applied twice.
     */
    public static String getRequestUUID() {
        // A new random value on every call. A retry must reuse the id of the first attempt.
        return UUID.randomUUID().toString();
    }

    //</editor-fold>

    //<editor-fold desc="Images">

    /**
     * A JPEG of the image scaled to fit the settings' thumbnail resolution, or null when the file
     * is not an image that can be decoded.
     */
    @Nullable
    public static byte[] createThumbnailForUpload(File file, LvgSettings settings) {
        if (file == null || !file.exists()) return null;
        LvgSettings.Resolution resolution = settings.getThumbnailResolution();
        Bitmap bitmap = decodeScaled(file, resolution.width, resolution.height);
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    @Nullable
    private static Bitmap decodeScaled(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // The first pass reads only the size. A file that is not an image leaves the sizes
        // non-positive.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        int sample = 1;
        // The sample is the largest power of two that keeps both sides at or above the target.
        // Example: 4000x3000 to 320x240 gives sample 8 (500x375), then a scale of 0.64 gives
        // 320x240.
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) return null;
        // Capped at 1, so small images are never enlarged.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            // max(1, ...) keeps a very thin image from rounding a side to 0.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may return the same bitmap; only a replaced source is recycled.
            if (scaled != bitmap) bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * An image attachment larger than the claim's accepted attachment size is re-encoded as JPEG
     * at lower quality until it fits; the row gets the new size and checksum.
     */
    public static void replaceImageFileIfSizeBiggerThanAccepted(UploadFiles uploadFile) {
        Claims claim = uploadFile.getClaims();
        // No claim, or a limit of 0 or less, means no limit.
        long maxSize = claim != null ? claim.getMaxAttachmentSizeInBytes() : 0;
        File file = new File(uploadFile.getFilePath());
        if (maxSize <= 0 || !file.exists() || file.length() <= maxSize) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return;
        }
        try {
            byte[] bytes = null;
            // Tries 90, 80, ..., 10. If even 10 is too big, that last result is written anyway.
            // The loop always runs, so bytes is never null.
            for (int quality = 90; quality >= 10; quality -= 10) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                bytes = out.toByteArray();
                if (bytes.length <= maxSize) break;
            }
            // Overwrites the original in place. The content is JPEG whatever the name's extension.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            // Size and checksum are read back from disk so the row describes the bytes that will
            // be uploaded.
            uploadFile.setFileSize(file.length());
            uploadFile.setChecksum(getMD5(file.getPath()));
            uploadFile.save();
        } catch (IOException e) {
            Log.e(TAG, "Can't reduce image " + file + ": " + e.getMessage());
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * When the content was made: the EXIF date of a photo, else the file's modification time; 0
     * when the file is missing.
     */
    public static long getContentCreatedAt(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) return 0L;
        try {
            String date = new ExifInterface(filePath).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (!TextUtils.isEmpty(date)) {
                // EXIF uses colons in the date. No zone is set, so the time is read in the
                // device's default zone.
                Date parsed = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date);
                if (parsed != null) return parsed.getTime();
            }
        } catch (IOException | ParseException | RuntimeException e) {
            // not an image with EXIF: the file time is used
        }
        // Reached on any failure or missing tag; the file is known to exist here.
        return file.lastModified();
    }

    //</editor-fold>

    //<editor-fold desc="Copies">

    public static void copyFile(File source, File destination) throws IOException {
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. A parent that cannot be created shows up as the
            // FileNotFoundException from FileOutputStream.
            parent.mkdirs();
        }
        // An existing destination is truncated and overwritten.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * A copy of the open database file in the cache folder, or null when it can't be made.
     */
    @Nullable
    public static File getDatabaseFileCopy() {
        try {
            // Only the main database file is copied. The copy reuses a fixed name and replaces the
            // previous one.
            File db = new File(ActiveAndroid.getDatabase().getPath());
            File copy = new File(LvgApplication.getContext().getCacheDir(), "database_copy.db");
            copyFile(db, copy);
            return copy;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "getDatabaseFileCopy: " + e.getMessage());
            return null;
        }
    }

    /**
     * The log files zipped into one file in the cache folder, or null when there are none.
     */
    @Nullable
    public static File getLogFileAsZip() {
        File[] logs = new File(getCustomLogsPath()).listFiles();
        if (logs == null || logs.length == 0) return null;
        // Fixed name, replaced on each call.
        File zip = new File(LvgApplication.getContext().getCacheDir(), "logs.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            byte[] buffer = new byte[64 * 1024];
            for (File log : logs) {
                // Subfolders are skipped and the zip is flat. If only folders are listed, an empty
                // zip is still returned.
                if (!log.isFile()) continue;
                out.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
            return zip;
        } catch (IOException e) {
            Log.e(TAG, "getLogFileAsZip: " + e.getMessage());
            return null;
        }
    }

    /**
     * The file downloaded from the URL, kept in the downloads folder under the URL's MD5; a
     * second call gives the kept file. Null when the download fails.
     */
    @Nullable
    public static File getCachedFileOrDownload(String url) {
        if (TextUtils.isEmpty(url)) return null;
        File dir = getStorageDir(CACHE_FOLDER);
        if (dir == null) return null;
        // Named by the URL's 32-character MD5 with no extension. The same URL always maps to the
        // same file, and a changed query string gives another.
        File file = new File(dir, getMD5Hash(url));
        // A zero-length file counts as missing and is downloaded again.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds each for connecting and for every read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status but 200 gives null, and nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Written under a ".part" name and then renamed, so an interrupted download never sits
            // under the final name that the check above would accept.
            File part = new File(dir, file.getName() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // When the rename fails, null is returned. The ".part" file stays and is overwritten
            // by the next try.
            return part.renameTo(file) ? file : null;
        } catch (IOException e) {
            Log.e(TAG, "getCachedFileOrDownload " + url + ": " + e.getMessage());
            return null;
        } finally {
            // Disconnects on every path, including the early returns.
            if (connection != null) connection.disconnect();
        }
    }

    //</editor-fold>

    //<editor-fold desc="Deletion">

    private static boolean isOurFile(String filePath) {
        if (filePath == null) return false;
        try {
            // Canonical paths resolve ".." and links before the prefix check.
            String path = new File(filePath).getCanonicalPath();
            Context context = LvgApplication.getContext();
            // Both roots are checked, because getAppStorageDir may be either the external or the
            // internal folder.
            return path.startsWith(getAppStorageDir().getCanonicalPath())
                    || path.startsWith(context.getFilesDir().getCanonicalPath());
        } catch (IOException e) {
            // A path that cannot be resolved counts as not ours, so it is never deleted and gets
            // copied before upload.
            return false;
        }
    }

    public static boolean deleteFileFromDisk(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        // False when the file is missing or the delete fails.
        return file.exists() && file.delete();
    }

    /**
     * Deletes the file only when it is in the app's own folders (an attachment may be a file of
     * the gallery).
     */
    public static boolean deleteFileIfOur(String filePath) {
        // A file outside the app's folders is never deleted here.
        return isOurFile(filePath) && deleteFileFromDisk(filePath);
    }

    public static boolean deleteBrokenFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    //</editor-fold>

    /**
     * Extension of the file name in a path or URL, lower case, without the dot; "" when none.
     */
    public static String getExtensionByPath(String path) {
        if (TextUtils.isEmpty(path)) return "";
        String name = path;
        int query = name.indexOf('?');
        // The query is cut first, so "/p/photo.JPG?v=2" gives "jpg". A "#" fragment is not cut.
        if (query >= 0) name = name.substring(0, query);
        // Only the last segment is examined, so a dot in a folder name is ignored. "name." gives
        // "" and "a.tar.gz" gives "gz".
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }
}
