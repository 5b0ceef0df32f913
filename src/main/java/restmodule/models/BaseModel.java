/*
 * Supplies one shared Gson instance and thin helpers that parse and write JSON through it, so
 * every caller uses the same date pattern and field filters.
 */
package restmodule.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public class BaseModel {
    /**
     * Dates use a four-digit year, milliseconds and a numeric zone offset. Final, transient and
     * static fields are skipped in both directions, in place of Gson's default exclusions.
     */
    protected static Gson gson = new GsonBuilder()
        .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ")
        .excludeFieldsWithModifiers(
            Modifier.FINAL,
            Modifier.TRANSIENT,
            Modifier.STATIC
        ).create();

    public static <T> T fromJSON(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static Gson getGson() {
        return gson;
    }

    public static String toJSON(Object obj) {
        return gson.toJson(obj);
    }
}
