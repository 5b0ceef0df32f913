package com.zalrotia.sdk2.utils;

import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.option.SaveOption;
import net.orange_box.storebox.annotations.type.FilePreferences;
import net.orange_box.storebox.enums.SaveMode;

/**
 * The app's history lists (claims opened, searches), each a JSON list of ticket ids.
 */
@SaveOption(SaveMode.APPLY)
@FilePreferences("LVG_SHARED_PREFS")
public interface LvgSharedPrefs {

    /**
     * Getter and setter must share the key string. SaveMode.APPLY writes through apply(), so the
     * write reaches disk asynchronously.
     */
    @KeyByString("CLAIM_HISTORY")
    String getClaimHistory();

    @KeyByString("CLAIM_HISTORY")
    void setClaimHistory(String json);

    /**
     * The same key pairing applies to the search history.
     */
    @KeyByString("SEARCH_HISTORY")
    String getSearchHistory();

    @KeyByString("SEARCH_HISTORY")
    void setSearchHistory(String json);
}
