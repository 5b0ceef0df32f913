/*
 * Converts nullable Integers to and from their decimal string form for StoreBox preferences,
 * mapping null to null in both directions.
 */
package com.zalrotia.sdk.utils.storebox;

import androidx.annotation.Nullable;

import net.orange_box.storebox.adapters.base.BaseStringTypeAdapter;

public class IntegerNullStoreBoxAdapter extends BaseStringTypeAdapter<Integer> {
    @Override
    public
    @Nullable
    Integer adaptFromPreferences(@Nullable String integer) {

        // An empty string reads back as null; a non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        if (integer != null && !integer.isEmpty()) return Integer.valueOf(integer);
        return null;
    }

    @Override
    public
    @Nullable
    String adaptForPreferences(@Nullable Integer integer) {

        if (integer != null) return integer.toString();
        return null;
    }
}
