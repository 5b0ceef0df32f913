/* Stand-in for the Firebase Realtime Database (not served): a path in the in-memory tree of FirebaseDatabase. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = trim(path);
    }

    private static String trim(String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    public DatabaseReference child(String pathString) {
        // No check on path characters here; Firebase throws for '.', '#', '$', '[' or ']'.
        String child = trim(pathString);
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    // Replaces the value at this path and everything below it; null removes it
    public Task<Void> setValue(Object value) {
        String prefix = path + "/";
        database.values.keySet().removeIf(key -> key.equals(path) || key.startsWith(prefix));
        if (value != null) {
            database.values.put(path, value);
        }
        return Tasks.forResult(null);
    }

    // Sets each child path given relative to this one, leaving the other children as they are
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            child(entry.getKey()).setValue(entry.getValue());
        }
        return Tasks.forResult(null);
    }
}
