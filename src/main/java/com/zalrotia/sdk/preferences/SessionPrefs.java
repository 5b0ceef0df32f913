package com.zalrotia.sdk.preferences;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.LvgApplication;

import net.orange_box.storebox.StoreBox;
import net.orange_box.storebox.annotations.method.ClearMethod;
import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.option.SaveOption;
import net.orange_box.storebox.annotations.type.FilePreferences;
import net.orange_box.storebox.enums.SaveMode;

import restmodule.models.BaseModel;
import restmodule.models.Session;

/**
 * The signed-in session, kept as JSON in its own preferences file until sign-out clears it.
 */
public class SessionPrefs {

    @SaveOption(SaveMode.COMMIT)
    @FilePreferences("SESSION")
    private interface ISessionPrefs {
        @KeyByString("SESSION_JSON")
        String getSessionJson();

        @KeyByString("SESSION_JSON")
        void setSessionJson(String json);

        @ClearMethod
        void clear();
    }

    private static ISessionPrefs prefs() {
        return StoreBox.create(LvgApplication.getContext(), ISessionPrefs.class);
    }

    public static boolean isSession() {
        return getSession() != null;
    }

    @Nullable
    public static Session getSession() {
        String json = prefs().getSessionJson();
        return json == null ? null : BaseModel.getGson().fromJson(json, Session.class);
    }

    public static void saveSession(Session session) {
        prefs().setSessionJson(session == null ? null : BaseModel.getGson().toJson(session, Session.class));
    }

    public static void clear() {
        prefs().clear();
    }
}
