/*
 * Stores one JSON settings document for each pair of object type and object id in the settings
 * table, along with the time of the last write. Lookups turn a null type and a null id into empty
 * strings and store the id as decimal text, so find, findOrCreate, findSettings and updateSetting
 * all match rows by the same two strings. findSettings and updateSetting convert between that JSON
 * and LvgSettings with the Gson instance from BaseModel. updateSetting inserts a row when none
 * matches and otherwise rewrites the matching one, while getJson and setJson substitute an empty
 * JSON object for a missing value.
 */
package com.zalrotia.sdk.db.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Objects;

import restmodule.models.BaseModel;
import restmodule.models.LvgSettings;

@Table(name = "settings", id = "_id")
public class Settings extends Model {

    /**
     * Shared by both conversion methods, so reads and writes use the same Gson configuration.
     */
    private static Gson gson = BaseModel.getGson();

    @Column(name = "json_settings")
    private String jsonSettings;

    @Column(name = "object_id")
    private String objectId;

    @Column(name = "object_type")
    private String objectType;

    /**
     * Set to the current time on each create and each update.
     */
    @Column(name = "update_date")
    private Date date;

    /**
     * Returns the first row for the pair, or null; for example, type T with id 42 matches
     * object_type T and object_id "42", and a null id matches object_id "".
     */
    @Nullable
    public static Settings find(String objectType, Integer objectId) {

        String entityType = objectType==null ? "" : objectType;
        String entityId = objectId!=null ? String.valueOf(objectId) : "";

        return new Select().from(Settings.class)
                .and("object_type=? AND object_id=?", entityType, entityId)
                .executeSingle();
    }

    /**
     * A new row is saved at once without JSON, so getJson reports "{}" for it until settings are
     * written.
     */
    @NonNull
    public static Settings findOrCreate(String objectType, Integer objectId) {
        Settings settings = find(objectType, objectId);
        if (settings == null) {
            String entityId = (objectId!=null) ? String.valueOf(objectId) : "";
            settings = new Settings();
            // A null type is stored as "", the value find looks for.
            settings.objectType = objectType == null ? "" : objectType;
            settings.objectId = entityId;
            settings.date = new Date();
            settings.save();
        }
        return settings;
    }

    /**
     * Reads the row the same way find does and deserializes its JSON; returns null when no row
     * matches.
     */
    @Nullable
    public static LvgSettings findSettings(String objectType, Integer objectId) {

        String entityType = objectType==null ? "" : objectType;
        String entityId = objectId!=null ? String.valueOf(objectId) : "";

        Settings entitySettings = new Select().from(Settings.class)
                .and("object_type=? AND object_id=?", entityType, entityId)
                .executeSingle();

        if (entitySettings != null) {
            Type type = new TypeToken<LvgSettings>() {}.getType();
            return gson.fromJson(entitySettings.jsonSettings, type);
        }

        return null;

    }

    /**
     * Serializes before touching the table, so a failure there writes nothing. It then rewrites
     * the matching row or saves a new one.
     */
    public static void updateSetting(String objectType, Integer objectId, LvgSettings lvgSettings) {

        Objects.requireNonNull(lvgSettings, "lvgSettings is null");

        String entityType = objectType != null ? objectType : "";
        String entityId = objectId != null ? String.valueOf(objectId) : "";
        Type type = new TypeToken<LvgSettings>() {}.getType();

        String json = gson.toJson(lvgSettings, type);

        Settings entitySettings = new Select().from(Settings.class)
                .and("object_type=? AND object_id=?", entityType, entityId)
                .executeSingle();

        if (entitySettings == null) {
            entitySettings = new Settings();
        }

        // Stores the "" substitute for a null type, so later lookups by "" find this row.
        entitySettings.objectType = entityType;
        entitySettings.objectId = entityId;
        entitySettings.jsonSettings = json;
        entitySettings.date = new Date();

        entitySettings.save();

    }

    /**
     * Fills a null value with "{}" only in memory; the row is not saved here.
     */
    @NonNull
    public String getJson() {
        if (jsonSettings == null) {
            jsonSettings = "{}";
        }
        return jsonSettings;
    }

    /**
     * A null argument is stored as "{}", the same default that getJson uses.
     */
    protected void setJson(String json) {
        jsonSettings = (json == null) ? "{}" : json;
    }

}
