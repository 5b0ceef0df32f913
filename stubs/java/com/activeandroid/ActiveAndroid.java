// Stand-in for ActiveAndroid (not served): opens the SQLite database of a Configuration and
// exposes it with transactions and raw SQL.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {

    private static boolean loggingEnabled;

    private ActiveAndroid() {
    }

    public static void initialize(Configuration configuration) {
        initialize(configuration, false);
    }

    public static void initialize(Configuration configuration, boolean loggingEnabled) {
        ActiveAndroid.loggingEnabled = loggingEnabled;
        Cache.initialize(configuration);
        Cache.openDatabase();
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void clearCache() {
        // Rows are read from the database on every query; nothing is kept between queries.
    }

    public static void dispose() {
        Cache.dispose();
    }

    public static SQLiteDatabase getDatabase() {
        return Cache.openDatabase();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static boolean inTransaction() {
        return Cache.openDatabase().inTransaction();
    }

    public static void execSQL(String sql) {
        Cache.openDatabase().execSQL(sql);
    }

    public static void execSQL(String sql, Object[] bindArgs) {
        Cache.openDatabase().execSQL(sql, bindArgs);
    }
}
