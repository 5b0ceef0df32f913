// Stand-in for ActiveAndroid (not served): holds the open database of the current Configuration.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class Cache {

    private static Configuration configuration;
    private static Helper helper;

    private Cache() {
    }

    static synchronized void initialize(Configuration config) {
        // Real ActiveAndroid ignores a second initialize; this stub closes the open database and
        // switches to the new Configuration.
        if (helper != null) {
            helper.close();
        }
        configuration = config;
        helper = new Helper(config);
    }

    static synchronized void dispose() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        configuration = null;
    }

    public static synchronized boolean isInitialized() {
        return helper != null;
    }

    public static synchronized Configuration getConfiguration() {
        return configuration;
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return helper.getWritableDatabase();
    }

    /** Creates each model's table; tables that exist are kept as they are. */
    private static class Helper extends SQLiteOpenHelper {
        private final Configuration config;

        Helper(Configuration config) {
            super(config.getContext(), config.getDatabaseName(), null, config.getDatabaseVersion());
            this.config = config;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {
            for (Class<? extends Model> type : config.getModelClasses()) {
                db.execSQL(TableInfo.get(type).getCreateSql());
            }
        }
    }
}
