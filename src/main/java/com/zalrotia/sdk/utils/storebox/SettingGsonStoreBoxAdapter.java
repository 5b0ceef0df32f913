/*
 * Stores LvgSettings in preferences as a JSON string through one shared Gson instance and parses
 * it back, mapping null to null in both directions.
 */
package com.zalrotia.sdk.utils.storebox;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

import net.orange_box.storebox.adapters.base.BaseStringTypeAdapter;

import restmodule.models.LvgSettings;

public class SettingGsonStoreBoxAdapter extends BaseStringTypeAdapter<LvgSettings> {

    /**
     * Dates are written and read in this pattern with milliseconds and zone offset; final,
     * transient and static fields are skipped when writing and when reading.
     */
    private static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ")
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
            .create();

    @Override
    public @Nullable String adaptForPreferences(@Nullable LvgSettings value) {
        if (value != null) {
            Type type = new TypeToken<LvgSettings>() {
            }.getType();
            return GSON.toJson(value, type);
        }
        return null;
    }

    @Override
    public @Nullable LvgSettings adaptFromPreferences(@Nullable String value) {
        if (value != null) {
            Type type = new TypeToken<LvgSettings>() {
            }.getType();
            // Malformed JSON makes Gson throw JsonSyntaxException, which reaches the caller.
            return GSON.fromJson(value, type);
        }
        return null;
    }

}
