package com.zalrotia.sdk2.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.exceptions.LvgSettingIsNull;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.fragments.starters.StartUploadFragments;
import com.zalrotia.sdk2.views.StatisticWidgetView;

/**
 * Upload status: the upload statistic (StatisticWidgetView), the claims with files to upload and
 * the uploading files list (StartUploadFragments). It is opened by a tap on an upload progress
 * view.
 */
public class LvgUploadStatusActivity extends LvgAbstractActivity {

    private StatisticWidgetView statisticWidget;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_status);
        boolean isWidgetDisabled;
        // When the server settings are not loaded yet, the statistic widget stays enabled.
        try {
            isWidgetDisabled = CommonSingleton.getInstance().getServerSetting().isStatisticWidgetDisabled();
        } catch (LvgSettingIsNull e) {
            isWidgetDisabled = false;
        }
        // The widget finds its views in the whole content view, so it has to be built after
        // setContentView.
        statisticWidget = new StatisticWidgetView(findViewById(android.R.id.content), StatisticWidgetView.ViewType.LONG_VIEW, isWidgetDisabled);
        // Only on a fresh start. After recreation the fragment manager restores both fragments,
        // and adding them again would stack copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.uploadClaimsContainer, StartUploadFragments.newClaimsInstance())
                    .commit();
            StartUploadFragments.startFiles(getSupportFragmentManager(), R.id.uploadFilesContainer);
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the widget's loop before the activity is destroyed.
        statisticWidget.clearLoop();
        super.onDestroy();
    }
}
