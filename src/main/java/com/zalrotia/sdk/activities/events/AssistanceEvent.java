/*
 * Immutable event telling subscribers whether the help or the guide panel was opened or closed.
 */
package com.zalrotia.sdk.activities.events;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AssistanceEvent {

    public static final String HELPS = "HELPS";
    public static final String GUIDES = "GUIDES";

    public final String type;
    public final boolean isOpened;

    public AssistanceEvent(@Type @NonNull String type, boolean isOpened) {
        this.type = type;
        this.isOpened = isOpened;
    }

    /**
     * Source-only StringDef: lint limits the constructor's type argument to HELPS or GUIDES, with
     * no check at runtime.
     */
    @StringDef({HELPS, GUIDES})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

}
