package com.zalrotia.sdk.preferences;

import com.zalrotia.sdk.utils.storebox.SettingGsonStoreBoxAdapter;

import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.method.TypeAdapter;
import net.orange_box.storebox.annotations.option.SaveOption;
import net.orange_box.storebox.annotations.type.FilePreferences;
import net.orange_box.storebox.enums.SaveMode;

import restmodule.models.LvgSettings;

/**
 * The last server settings, kept as JSON so they are there offline.
 */
@SaveOption(SaveMode.APPLY)
@FilePreferences("SERVER_SETTING")
public interface ServerSettingPrefs {

    /**
     * The adapter converts LvgSettings to and from the stored text. The getter and setter must
     * name the same key and adapter, or one cannot read what the other wrote.
     */
    @KeyByString("SETTINGS")
    @TypeAdapter(SettingGsonStoreBoxAdapter.class)
    LvgSettings getSettings();

    @KeyByString("SETTINGS")
    @TypeAdapter(SettingGsonStoreBoxAdapter.class)
    void setSetSettings(LvgSettings settings);
}
