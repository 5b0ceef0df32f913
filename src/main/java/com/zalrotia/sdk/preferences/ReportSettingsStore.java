package com.zalrotia.sdk.preferences;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.FileUtils;

import net.orange_box.storebox.StoreBox;
import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.option.SaveOption;
import net.orange_box.storebox.annotations.type.FilePreferences;
import net.orange_box.storebox.enums.SaveMode;

import restmodule.models.BaseModel;
import restmodule.models.ticket.report.ReportModel;

/**
 * The last report settings from the server, kept as JSON for offline reports, and their tenant
 * logo kept in the downloads folder.
 */
public class ReportSettingsStore {

    @SaveOption(SaveMode.APPLY)
    @FilePreferences("REPORT_SETTINGS")
    private interface IReportSettings {
        @KeyByString("SETTINGS_JSON")
        String getSettingsJson();

        @KeyByString("SETTINGS_JSON")
        void setSettingsJson(String json);
    }

    /**
     * Creates a proxy on each call. The values live in the preferences file, so nothing is held in
     * this class.
     */
    private static IReportSettings prefs() {
        return StoreBox.create(LvgApplication.getContext(), IReportSettings.class);
    }

    @Nullable
    public static ReportModel.Settings get() {
        String json = prefs().getSettingsJson();
        // Null when no JSON is stored. Stored text that Gson cannot parse makes fromJson throw.
        return json == null ? null : BaseModel.getGson().fromJson(json, ReportModel.Settings.class);
    }

    public static void set(ReportModel.Settings settings) {
        prefs().setSettingsJson(settings == null ? null : BaseModel.getGson().toJson(settings, ReportModel.Settings.class));
    }

    /**
     * Downloads the stored settings' logo in the background, so an offline report can show it.
     */
    public static void cacheTenantLogo() {
        ReportModel.Settings settings = get();
        if (settings == null) return;
        final String logoUrl = settings.getReportLogoUrl();
        if (TextUtils.isEmpty(logoUrl)) return;
        // Runs off the caller's thread and drops the result. The file stays in the downloads
        // folder under the URL's MD5, where a later getCachedFileOrDownload call finds it.
        CommonSingleton.submit(() -> FileUtils.getCachedFileOrDownload(logoUrl));
    }
}
