/*
 * Counts photos and videos captured during a stream session and turns those counts into an
 * activity result code: RESULT_OK once either count is above zero, RESULT_CANCELED otherwise.
 */
package com.zalrotia.sdk.activities.models;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

public class StreamActivityResult implements Serializable {
    public static String BUNDLE_STREAM_RESULT = "BUNDLE_STREAM_RESULT";

    private int videoCount = 0;
    private int photoCount = 0;
    private String tag = "";

    public int getPhotoCount() {
        return photoCount;
    }

    public int getResultForActivity() {
        return isHasResult() ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    public String getTag() {
        return tag;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int incPhotoCount() {
        return ++photoCount;
    }

    public int incVideoCount() {
        return ++videoCount;
    }

    public boolean isHasResult() {
        return videoCount != 0 || photoCount != 0;
    }

    public Intent putResultToIntent(Intent intent) {
        // Only the result code is stored under BUNDLE_STREAM_RESULT, not the counts; the returned
        // Intent is the one putExtra hands back.
        return intent.putExtra(BUNDLE_STREAM_RESULT, getResultForActivity());
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
