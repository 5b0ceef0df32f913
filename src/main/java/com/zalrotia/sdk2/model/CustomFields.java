/*
 * Keeps custom field settings in a preferences file through StoreBox, and moves custom field
 * values between edit texts and a ticket. The enabled flag and the array of field descriptors
 * share a static config that only setEnabled creates. Before that call, isEnabled is false,
 * setResources does nothing and getResources returns an empty array. The ticket helpers read the
 * ticket's custom fields as a string map through a Gson round trip, merge new values in, and write
 * the result back as a generic object.
 */
package com.zalrotia.sdk2.model;

import android.content.Context;
import android.widget.EditText;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.orange_box.storebox.StoreBox;
import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.option.SaveOption;
import net.orange_box.storebox.annotations.type.FilePreferences;
import net.orange_box.storebox.enums.SaveMode;

import restmodule.models.BaseModel;

public class CustomFields extends BaseModel {
    /**
     * Created lazily by the first setEnabled call with that call's context, then shared by all
     * static methods.
     */
    private static ICustomFields customFieldsConfig;

    /**
     * Each instance describes one field: its root view id, its text view id and the key its value
     * is stored under.
     */
    @IdRes
    private int rootView;
    @IdRes
    private int viewTextId;
    private String key;

    public CustomFields(@IdRes int rootViewResId, @IdRes int viewTextId, String key) {
        this.rootView = rootViewResId;
        this.viewTextId = viewTextId;
        this.key = key;
    }

    public static void setEnabled(@NonNull Context context, boolean enabled) {
        if (customFieldsConfig == null) {
            customFieldsConfig = StoreBox.create(context, ICustomFields.class);
        }
        customFieldsConfig.setEnabled(enabled);
    }

    public static boolean isEnabled() {
        return customFieldsConfig != null && customFieldsConfig.isEnabled();
    }

    /**
     * Serialised to JSON with the inherited gson and stored under key_resources; silently dropped
     * if setEnabled has not run yet.
     */
    public static void setResources(CustomFields[] customFields) {
        if (customFieldsConfig != null) {
            Type type = new TypeToken<CustomFields[]>() {
            }.getType();
            String rawResources = gson.toJson(customFields, type);
            customFieldsConfig.setRawResources(rawResources);
        }
    }

    public static CustomFields[] getResources() {
        if (customFieldsConfig != null && customFieldsConfig.getRawResources() != null) {
            Type type = new TypeToken<CustomFields[]>() {
            }.getType();
            return gson.fromJson(customFieldsConfig.getRawResources(), type);
        } else {
            return new CustomFields[0];
        }
    }

    /**
     * Wraps each key in the ticket form name: key "policy" with text "A1" becomes
     * "ticket[custom_fields][policy]" mapped to "A1". An empty input map gives null, not an empty
     * map.
     */
    public static HashMap<String, String> makeNewCustomFields(HashMap<String, EditText> editTextHashMap) {
        HashMap<String, String> newCustomFields = new HashMap<>();
        for (Map.Entry<String, EditText> entry : editTextHashMap.entrySet()) {
            newCustomFields.put("ticket[custom_fields][" + entry.getKey() + "]", entry.getValue().getText().toString());
        }
        return (newCustomFields.size() != 0) ? newCustomFields : null;
    }

    @NonNull
    public static HashMap<String, String> parseCustomFields(restmodule.models.ticket.Ticket existTicket) {
        // A ticket with no custom fields yields a new empty map, so callers can add to it
        // directly.
        if (existTicket.getCustomFields() == null) {
            return new HashMap<>();
        }
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        // Converts whatever object the ticket holds into a string map by writing it to JSON and
        // reading it back, producing a new map that does not affect the ticket until written back.
        return gson.fromJson(gson.toJson(existTicket.getCustomFields()), type);
    }

    public static void updateCustomFields(restmodule.models.ticket.Ticket existTicket, HashMap<String, EditText> map) {
        // Existing values are kept; text from an edit text with the same key overwrites the old
        // value.
        HashMap<String, String> customFields = parseCustomFields(existTicket);
        for (Map.Entry<String, EditText> entry : map.entrySet()) {
            customFields.put(entry.getKey(), entry.getValue().getText().toString());
        }
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        String customFieldsString = gson.toJson(customFields, type);
        // Reading back as Object lets Gson build its own generic map, which is what the ticket
        // then stores.
        Type type2 = new TypeToken<Object>() {
        }.getType();
        existTicket.setCustomFields(gson.fromJson(customFieldsString, type2));
    }

    /**
     * Casts without copying; null stays null, and an object that is not a Map throws
     * ClassCastException.
     */
    public static Map<String, String> convertObjectToMap(Object customFields) {
        if (customFields == null) {
            return null;
        }
        return (Map<String, String>) customFields;
    }

    /**
     * Same merge as updateCustomFields but with plain string values; customFields must not be
     * null.
     */
    public static void addCustomFieldsToTicket(restmodule.models.ticket.Ticket ticket, Map<String, String> customFields) {
        HashMap<String, String> customFieldsMap = parseCustomFields(ticket);
        for (Map.Entry<String, String> entry : customFields.entrySet()) {
            customFieldsMap.put(entry.getKey(), entry.getValue());
        }
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        String customFieldsString = gson.toJson(customFieldsMap, type);
        Type type2 = new TypeToken<Object>() {
        }.getType();
        ticket.setCustomFields(gson.fromJson(customFieldsString, type2));
    }


    @IdRes
    public int getRootViewResId() {
        return rootView;
    }

    @IdRes
    public int getViewTextId() {
        return viewTextId;
    }

    public String getKey() {
        return key;
    }

    /**
     * Saved with APPLY, which writes in the background, to the CUSTOM_FIELDS_CONFIG preferences
     * file; each getter and setter pair shares a key, so they read and write the same entry.
     */
    @SaveOption(SaveMode.APPLY)
    @FilePreferences("CUSTOM_FIELDS_CONFIG")
    private interface ICustomFields {
        @KeyByString("key_is_custom_fields_enabled")
        void setEnabled(boolean enabled);

        @KeyByString("key_is_custom_fields_enabled")
        boolean isEnabled();

        @KeyByString("key_resources")
        void setRawResources(String resources);

        @KeyByString("key_resources")
        String getRawResources();
    }
}
