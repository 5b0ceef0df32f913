/*
 * Sets up the app's ActiveAndroid SQLite database. A static list of model classes and a file name
 * are prepared first; init then builds the configuration at schema version 69 and runs column
 * migrations that each probe the live table columns. clearData closes the database, deletes its
 * file, clears the cache and calls init again, so init must be safe to call more than once. All
 * state is static and shared between these methods.
 */
package com.zalrotia.sdk.db;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Configuration;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.db.model.AuditFiles;
import com.zalrotia.sdk.db.model.BackupFiles;
import com.zalrotia.sdk.db.model.ClaimDetails;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.Demonstrations;
import com.zalrotia.sdk.db.model.DownloadFiles;
import com.zalrotia.sdk.db.model.LocalSession;
import com.zalrotia.sdk.db.model.OfflineUploadStatistic;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.Settings;
import com.zalrotia.sdk.db.model.SyncTasks;
import com.zalrotia.sdk.db.model.SynchronizedFiles;
import com.zalrotia.sdk.db.model.UploadFileETag;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.log.audit3.Audit;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DBConfiguration {

    private static final String TAG = "DBConfiguration";
    private static final boolean isDebug = false;

    /**
     * Each class here is registered with the builder in init; a model left out of this list is not
     * registered by this code.
     */
    private static ArrayList<Class<? extends Model>> tablesList = new ArrayList<>();

    private static String databaseName;

    static{

        tablesList.add(Users.class);
        tablesList.add(Claims.class);
        tablesList.add(Demonstrations.class);
        tablesList.add(UploadFiles.class);
        tablesList.add(PhotoFiles.class);
        tablesList.add(OfflineUploadStatistic.class);
        tablesList.add(UploadFileETag.class);
        tablesList.add(ClaimDetails.class);
        tablesList.add(SyncTasks.class);
        tablesList.add(DownloadFiles.class);
        tablesList.add(LocalSession.class);
        tablesList.add(Audit.class);
        tablesList.add(AuditFiles.class);
        tablesList.add(BackupFiles.class);
        tablesList.add(Settings.class);
        tablesList.add(SynchronizedFiles.class);
        // Default file name; init may replace it, and because the field is static, the replacement
        // stays in effect for later init and clearData calls.
        databaseName = "zalrotia_lite_3.db";
    }

    /**
     * Returns true only when the file was deleted and init ran again without throwing. If
     * deleteDatabase returns false, the result is false and the database stays closed and
     * uninitialized. Any exception is reported to ErrorHandler and also gives false.
     */
    public static boolean clearData(Context context) {

        try {

            // close database connect
            ActiveAndroid.getDatabase().close();

            // clear database
            boolean resultDelete = context.deleteDatabase(databaseName);

            if(resultDelete) {
                // Drops cached model objects read from the deleted file, so the new database
                // starts with an empty cache.
                ActiveAndroid.clearCache();
                Log.d(TAG, "Database is delete:" + databaseName);

                // restart db
                init();
                return true;

            } else {
                Log.d(TAG, "Can't to database:" + databaseName);
                return false;
            }

        } catch (Exception e) {
            ErrorHandler.getInstance().setError(e, "Critical error! Can't clear data");
        }

        return false;
    }

    public static void dispose(){
        ActiveAndroid.dispose();
    }

    /**
     * Picks the file name, registers the tables, initializes ActiveAndroid and then migrates. Each
     * migration group has its own try/catch, so a failure is reported and logged while the later
     * groups still run.
     */
    public static void init(){

        // The PRO variant and application type 5 both select the same alternate file name.
        if (CommonSingleton.getInstance().getAppType() == LibraryVariants.PRO) {
            databaseName = "zalrotia_beta.db";
        }

        if(ApplicationType.getApplicationType() == 5) {
            databaseName = "zalrotia_beta.db";
        }

        Configuration.Builder builder = new Configuration.Builder(LvgApplication.getContext());
        for(Class tableClass : tablesList){
            builder.addModelClass(tableClass);
        }
        builder.setDatabaseName(databaseName);
        // The ALTER TABLE steps below decide what to add by checking the live columns, not by this
        // version number.
        builder.setDatabaseVersion(69);
        ActiveAndroid.initialize(builder.create(), isDebug);

        if(CommonSingleton.getInstance().getAppType() == LibraryVariants.PRO) {
            // Check available table "AWS fields"

            try {
                Log.i(TAG, "Check table photo_files");
                // Only aws_key is probed. If it is missing, all five aws columns are added; if it
                // exists, the other four are assumed to be present.
                if(!isFieldExistInTable("aws_key", PhotoFiles.class)){
                    Log.i(TAG, "Start table update");

                    ActiveAndroid.execSQL("ALTER TABLE photo_files ADD COLUMN aws_key VARCHAR");
                    ActiveAndroid.execSQL("ALTER TABLE photo_files ADD COLUMN aws_policy VARCHAR");
                    ActiveAndroid.execSQL("ALTER TABLE photo_files ADD COLUMN aws_signature VARCHAR");
                    ActiveAndroid.execSQL("ALTER TABLE photo_files ADD COLUMN aws_uploadId VARCHAR");
                    ActiveAndroid.execSQL("ALTER TABLE photo_files ADD COLUMN aws_is_upload NUMERIC");
                }
            } catch (Exception e) {
                ErrorHandler.getInstance().setError(e, "Migration error -> Update table photo_files by AWS");
                Log.e(TAG, "Migration error -> Update table photo_files by AWS");
                e.printStackTrace();
            }

            try {
                Log.i(TAG, "Check table upload_files");
                if(!isFieldExistInTable("aws_key", UploadFiles.class)){
                    Log.i(TAG, "Start table update");

                    ActiveAndroid.execSQL("ALTER TABLE upload_files ADD COLUMN aws_key VARCHAR");
                    ActiveAndroid.execSQL("ALTER TABLE upload_files ADD COLUMN aws_policy VARCHAR");
                    ActiveAndroid.execSQL("ALTER TABLE upload_files ADD COLUMN aws_signature VARCHAR");
                    ActiveAndroid.execSQL("ALTER TABLE upload_files ADD COLUMN aws_uploadId VARCHAR");
                    ActiveAndroid.execSQL("ALTER TABLE upload_files ADD COLUMN aws_is_upload NUMERIC");
                }
            } catch (Exception e) {
                ErrorHandler.getInstance().setError(e, "Migration error -> Update table upload_files by AWS");
                Log.e(TAG, "Migration error -> Update table upload_files by AWS");
                e.printStackTrace();
            }

            // Update old claims

            try{
                // Gives each unlinked claim the user of an upload file that points to it, then
                // deletes the claims still without a user. Example: claims A and B are unlinked
                // and only A has a file with user U, so A is linked to U and B is deleted. A file
                // with a null user leaves its claim unlinked.
                int unlinkedClaimsCount = new Select().from(Claims.class).where("Users is null").count();

                if (unlinkedClaimsCount > 0) {

                    List<UploadFiles> uploadFilesList =  new Select().from(UploadFiles.class).execute();

                    for(UploadFiles file : uploadFilesList) {
                        Users user = file.getUser();
                        Claims claims = file.getClaims();

                        if (claims != null) {
                            claims.setUser(user);
                            claims.save();
                        }
                    }

                    new Delete().from(Claims.class).where("Users is null").execute();
                }

            }catch (Exception e){
                ErrorHandler.getInstance().setError(e, "Migration error -> Update relation users and claims by files");
                Log.e(TAG, "Migration error -> Update relation users and claims by files");
                e.printStackTrace();
            }

        }

        // Runs for every variant, unlike the PRO-only block above.
        try {
            Log.i(TAG, "Check table upload_files");
            if(!isFieldExistInTable("sync_timestamp", UploadFiles.class)){
                Log.i(TAG, "Start upload_files table update");

                ActiveAndroid.execSQL("ALTER TABLE upload_files ADD COLUMN sync_timestamp NUMERIC");
            }
        } catch (Exception e) {
            ErrorHandler.getInstance().setError(e, "Migration error -> Update table upload_files");
            Log.e(TAG, "Migration error -> Update table upload_files");
            e.printStackTrace();
        }

        // Each column is checked on its own, but an exception here skips the remaining checks in
        // this block until the next init.
        try {

            // Update download files table

            if(!isFieldExistInTable("file_extension", DownloadFiles.class)){
                Log.i(TAG, "Start table update");
                ActiveAndroid.execSQL("ALTER TABLE download_files ADD COLUMN file_extension VARCHAR");
            }

            if(!isFieldExistInTable("mime_type", DownloadFiles.class)){
                Log.i(TAG, "Start table update");
                ActiveAndroid.execSQL("ALTER TABLE download_files ADD COLUMN mime_type VARCHAR");
            }

            if(!isFieldExistInTable("is_local_copy", DownloadFiles.class)){
                Log.i(TAG, "Start table update");
                ActiveAndroid.execSQL("ALTER TABLE download_files ADD COLUMN is_local_copy NUMERIC");
            }

            if(!isFieldExistInTable("assistance_json", Claims.class)){
                Log.i(TAG, "Start table update");
                ActiveAndroid.execSQL("ALTER TABLE claims ADD COLUMN assistance_json VARCHAR;");
            }

        } catch (Exception e){
            ErrorHandler.getInstance().setError(e, "Migration error -> Update table download_files");
            Log.e(TAG, "Migration error -> Update table download_files");
            e.printStackTrace();
        }

    }

    /**
     * Runs ActiveAndroid's select-all SQL for the table with "limit 1" and compares the cursor's
     * column names to field without regard to case. Column names are available even when the table
     * has no rows. The cursor is closed in finally, and exceptions reach the caller, which is why
     * each call in init sits inside a try.
     */
    public static boolean isFieldExistInTable(@NonNull String field, Class<? extends Model> table){

        String query = new Select().from(table).toSql() + " limit 1";

        Cursor cursor = null;

        try {
            cursor = Cache.openDatabase().rawQuery(query, null);

            String[] values = cursor.getColumnNames();

            for(String value : values) {

                if(value.equalsIgnoreCase(field))
                    return true;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }
}
