/*
 * Classifies a path or File as a FilesStatus. Checks run in order: null, existence, zero length,
 * then size against a minimum. A separate check opens the file with MediaMetadataRetriever to
 * judge whether it is media.
 */
package com.zalrotia.sdk.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

public class ValidateFile {
    /**
     * 400 KiB, applied only by the File overload.
     */
    private static final long MINIMAL_FILE_SIZE = 400*1024;
    public enum FilesStatus{
         VALID_FILE,
         INVALID_FILE_ISNULL,
         INVALID_FILE_PATH_ISNULL,
         INVALID_FILE_NOT_EXISTS,
         INVALID_FILE_ZERO_SIZE,
         INVALID_FILE_TO_SMALL,
         INVALID_FILE_NOT_MEDIA

    }

    public static FilesStatus validationFile(String path, long minFileSize)
    {

    if(path == null)
        return FilesStatus.INVALID_FILE_PATH_ISNULL;
    File file = new File(path);
    if(!file.exists())
        return FilesStatus.INVALID_FILE_NOT_EXISTS;
    if(file.length()==0)
        return FilesStatus.INVALID_FILE_ZERO_SIZE;
    // The comparison is inclusive, so a file of exactly 409600 bytes fails through the File
    // overload.
    if(file.length()<=minFileSize)
        return FilesStatus.INVALID_FILE_TO_SMALL;
        return FilesStatus.VALID_FILE;
    }
    public static FilesStatus validationFile(File file){
        if (file==null)
            return FilesStatus.INVALID_FILE_ISNULL;
        return validationFile(file.getAbsolutePath(),MINIMAL_FILE_SIZE);
    }
    public static FilesStatus validationFile(String path)
    {
        // With a minimum of 0, any existing non-empty file passes, since zero length was rejected
        // earlier.
        return validationFile(path,0);
    }
    public static FilesStatus validateAsMediaFile(Context context, File file)
    {
        try {
         MediaMetadataRetriever mmr = new MediaMetadataRetriever();
         mmr.setDataSource(context, Uri.fromFile(file));
            mmr.release();
        }
        catch (Exception e){
        // Any exception while opening the source is reported as not media.
        return FilesStatus.INVALID_FILE_NOT_MEDIA;
        }
        return  FilesStatus.VALID_FILE;
    }
}
