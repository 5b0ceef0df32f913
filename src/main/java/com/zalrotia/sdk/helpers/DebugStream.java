/*
 * Sends a message both to the log under TAG and to EventDebugLog, while quality status messages go
 * only to EventDebugLog.
 */
package com.zalrotia.sdk.helpers;

import com.zalrotia.sdk.activities.events.EventDebugLog;
import com.zalrotia.sdk.utils.Log;

public class DebugStream {

    public static void toLog(String message) {
        Log.d(TAG, message);
        EventDebugLog.postLogMessage(message);
    }

    public static void toLogQualityStatus(String message) {
        EventDebugLog.postLogQualityStatus(message);
    }

    public static final boolean DEBUG = true;
    public static final String TAG = "DebugStream";
}
