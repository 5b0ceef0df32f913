package com.zalrotia.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Invisible screen that closes at once. Starting it pauses and resumes the screen below, which
 * runs that screen's pause/resume handling (stop and offer to resume a recording) after a phone
 * call.
 */
public class LvgDummyActivity extends Activity {

    /**
     * Starting this screen on top of the given one makes that one pause now and resume when this
     * one closes.
     */
    public static void starter(Activity activity) {
        activity.startActivity(new Intent(activity, LvgDummyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing in onCreate, before any layout is set, closes the screen before it is ever
        // drawn.
        finish();
    }
}
