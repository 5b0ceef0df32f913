package com.zalrotia.sdk2.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalrotia.sdk2.fragments.starters.StartUploadFragments;

/**
 * Upload status: hosts the uploading files list (StartUploadFragments) as the whole screen. It is
 * opened by a tap on an upload progress view.
 */
public class LvgUploadStatusActivity extends LvgAbstractActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            StartUploadFragments.startFiles(getSupportFragmentManager(), android.R.id.content);
        }
    }
}
