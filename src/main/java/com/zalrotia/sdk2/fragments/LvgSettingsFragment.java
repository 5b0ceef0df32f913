/*
 * Settings screen with a wifi-only sync switch and support actions. The switch starts from the
 * stored app setting. Each change writes the setting back and starts the upload job. The other
 * rows open an email chooser to the support address, open the dialer with the support number, or
 * send the device log by email with a toast reporting the outcome.
 */
package com.zalrotia.sdk2.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.common.LvgBaseApplication;

import java.io.IOException;

import restmodule.models.Email;

@Deprecated
public class LvgSettingsFragment extends BaseFragment {

    private static final String TAG = LvgSettingsFragment.class.getSimpleName();

    private SwitchCompat swSync;

    /**
     * Fetches the system log file and then sends a manual report; an IOException from these calls
     * shows the failure toast instead of the success one.
     */
    private void sendLogReport(View view) {

        try {

            CommonUtils.getSystemLogFile();
            Email.sendManualReport("Get Log from device");
            Toast.makeText(getContext(), "Logs are sent", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {

            Toast.makeText(getContext(), "failure.. logs are not sent", Toast.LENGTH_SHORT).show();

        }
    }

    private void onWifiSyncChanged(CompoundButton buttonView, boolean isChecked) {

        // Writes the new value before starting the upload job, and the job starts only while the
        // fragment is attached to an activity.
        CommonSingleton.getInstance().getAppSetting().setWifiSync(isChecked);

        if (getActivity() != null)
            LvgUploadJobService.startImmediately(TAG);
    }

    private void initViews(View view) {

        swSync = (SwitchCompat) view.findViewById(R.id.swSync);

        swSync.setChecked(CommonSingleton.getInstance().getAppSetting().isWifiSync());

        // The five labels get the same typeface, each looked up by the same font name string.
        TextView sync_only = (TextView) view.findViewById(R.id.synch_only);
        TextView enable_notifications = (TextView) view.findViewById(R.id.enable_notifications);
        TextView support = (TextView) view.findViewById(R.id.support);
        TextView send_log = (TextView) view.findViewById(R.id.send_log);
        TextView version = (TextView) view.findViewById(R.id.version);

        sync_only.setTypeface(LvgBaseApplication.getTypeface(getActivity(), getString(R.string.helveticaneue_roman)));
        enable_notifications.setTypeface(LvgBaseApplication.getTypeface(getActivity(), getString(R.string.helveticaneue_roman)));
        support.setTypeface(LvgBaseApplication.getTypeface(getActivity(), getString(R.string.helveticaneue_roman)));
        send_log.setTypeface(LvgBaseApplication.getTypeface(getActivity(), getString(R.string.helveticaneue_roman)));
        version.setTypeface(LvgBaseApplication.getTypeface(getActivity(), getString(R.string.helveticaneue_roman)));


        view.findViewById(R.id.btnSendLog).setOnClickListener(this::sendLogReport);

    }

    private void sendSupportEmail(View v) {
        // ACTION_SENDTO with a mailto URI offers apps that handle email; the chooser title is
        // empty.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", getString(R.string.settings_support_email), null)), ""
        ));
    }

    private void dialSupport(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call; the
        // string resource is parsed as the URI as it stands.
        startActivity(new Intent(Intent.ACTION_DIAL)
                .setData(Uri.parse(getString(R.string.phone_app_support))));
    }

    public static LvgSettingsFragment newInstance() {
        return new LvgSettingsFragment();
    }

    @Override
    public void onBackAction() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lvg_settings_fragment, container, false);
        initViews(view);

        // Attached after initViews so the initial setChecked from the stored setting is not
        // reported as a change and does not start a job.
        swSync.setOnCheckedChangeListener(this::onWifiSyncChanged);

        view.findViewById(R.id.email_box).setOnClickListener(v -> sendSupportEmail(v));
        view.findViewById(R.id.box).setOnClickListener(v -> {
        });
        view.findViewById(R.id.phone_box).setOnClickListener(v -> dialSupport(v));


        return view;

    }

}
