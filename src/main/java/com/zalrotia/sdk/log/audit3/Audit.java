/*
 * Stores audit events as rows of an ActiveAndroid table and batches them into JSON files. Each add
 * call serializes a JSONAudit with the shared Gson and saves it with the current time and a type
 * name. saveToFile reads up to a configured number of rows of one type and writes them as one JSON
 * array in the audit storage directory. It registers the path through AuditFiles and deletes those
 * rows only after the write succeeds.
 */
package com.zalrotia.sdk.log.audit3;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.db.model.AuditFiles;
import com.zalrotia.sdk.exceptions.LvgSettingIsNull;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Table(id = "_id",name = "audit")
public class Audit extends Model {

    private final static String TAG = Audit.class.getSimpleName();

    public static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ")
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
            .create();

    /**
     * Values for the type column; the one-argument add always writes the first.
     */
    public static final List<String>  auditTypeNames = new ArrayList<>();

    static {
        auditTypeNames.add("mobile-audit");
        auditTypeNames.add("mobile-connectivity-audit");
    }

    @Column(name = "createAt")
    private Date timestamp;

    @Column(name = "type")
    private String type;
    @Column(name = "json")
    private String json;

    /**
     * Any error while serializing or saving is logged and dropped, so a failed audit never reaches
     * the caller.
     */
    public static void add(JSONAudit jsonAudit) {
        try {
            Audit audit = new Audit();
            audit.timestamp = new Date();
            Type type = new TypeToken<JSONAudit>(){}.getType();
            audit.json = gson.toJson(jsonAudit, type);
            audit.type = "mobile-audit";
            audit.save();
            Log.d(TAG, audit.json);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    /**
     * Same as add(JSONAudit), but stores the caller's type name, which saveToFile later filters
     * on.
     */
    public static void add(JSONAudit jsonAudit, String auditType) {
        try {
            Audit audit = new Audit();
            audit.timestamp = new Date();
            Type type = new TypeToken<JSONAudit>(){}.getType();
            audit.json = gson.toJson(jsonAudit, type);
            audit.type = auditType;
            audit.save();
            Log.d(TAG, audit.json);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Counts rows of every type, not of one type only.
     */
    public static int count() {
        return new Select().from(Audit.class).count();
    }


    public static File saveToFile(final String auditType) {
        Integer debounceCount;
        try {
            // A missing setting object ends the call with null and leaves all rows in place; a
            // setting without a count falls back to a batch of 10.
            debounceCount = CommonSingleton.getInstance().getServerSetting().getAuditDebounceCount();
            if(debounceCount == null) {
                debounceCount = 10;
            }
        } catch (LvgSettingIsNull lvgSettingIsNull) {
            return null;
        }
        // With 25 matching rows and a count of 10, ten are written and fifteen stay for later
        // calls.
        List<Audit> audits = new Select().from(Audit.class).where("type=?", auditType).limit(debounceCount).execute();
        if (!audits.isEmpty()) {
            JSONAudit[] array = new JSONAudit[audits.size()];
            int i = 0;
            for (Audit audit : audits) {
                array[i] = audit.getJSONAudit();
                i++;
            }
            Type type = new TypeToken<JSONAudit[]>(){}.getType();
            String dump = gson.toJson(array, type);
            File fileLocation = FileUtils.getAuditStorageDir();
            if (fileLocation != null) {
                // Only the time of day goes into the name; a numeric suffix is added while that
                // path already exists, so a file still waiting for upload is not overwritten.
                String dateStr = new SimpleDateFormat("HH-mm-ss", Locale.US).format(new Date());
                // For example "mobile-audit-<androidUid>-14-05-09.json", or "...-14-05-09-1.json".
                String basePath = fileLocation.getPath() + File.separator + auditType+ "-" + CommonUtils.getAndroidUid() + "-" + dateStr;
                File file = new File(basePath + ".json");
                for (int n = 1; file.exists(); n++) {
                    file = new File(basePath + "-" + n + ".json");
                }
                // The path is recorded before the file is written.
                AuditFiles.add(file.getAbsolutePath(), auditType);
                try {
                    FileWriter out = new FileWriter(file);
                    out.write(dump);
                    out.close();
                    // Rows are deleted only after the file was closed without error. An
                    // IOException or a null storage directory keeps them for the next call.
                    for (Audit audit : audits) {
                        audit.delete();
                    }
                    return file;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Parses the json column back into a JSONAudit with the same Gson that wrote it.
     */
    public JSONAudit getJSONAudit() {
        Type type = new TypeToken<JSONAudit>(){}.getType();
        return gson.fromJson(this.json, type);
    }

    public Date getTimestamp() {
        return this.timestamp;
    }
}
