package com.zalrotia.sdk2.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's files for the gallery: written to its shared storage and listed by a media store
 * (authority "media", MediaStore.Files rows), which Robolectric lacks.
 */
public class DeviceFiles extends ContentProvider {

    private final List<Object[]> rows = new ArrayList<>();

    static DeviceFiles install() {
        // Registered under MediaStore.AUTHORITY, so the app's media queries through the resolver
        // reach this provider.
        return Robolectric.setupContentProvider(DeviceFiles.class, MediaStore.AUTHORITY);
    }

    /** Writes a file to a folder of the shared storage and lists it; media type as MediaStore.Files. */
    File add(String folder, String name, String mimeType, int mediaType, byte[] bytes) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        // The title drops only the last extension: "roof.jpg" gives "roof", "a.tar.gz" gives
        // "a.tar", and a name without a dot is kept whole.
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        // Columns in the order query() names them: _ID, DATA, DISPLAY_NAME, TITLE, SIZE,
        // MIME_TYPE, MEDIA_TYPE. Ids start at 1 and follow insertion. Adding the same name twice
        // rewrites one file but lists it twice.
        rows.add(new Object[]{rows.size() + 1, file.getPath(), name, title, (long) bytes.length, mimeType, mediaType});
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.MEDIA_TYPE};
        MatrixCursor cursor = new MatrixCursor(projection);
        // Selection, its arguments and the sort order are not applied. Every listed file is
        // returned, in the order added.
        for (Object[] row : rows) {
            Object[] out = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                for (int c = 0; c < columns.length; c++) {
                    // A requested column not in the list stays null in the row.
                    if (columns[c].equals(projection[i])) out[i] = row[c];
                }
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only queries are served. A write by the code under test fails the test here instead of
        // passing unseen.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
