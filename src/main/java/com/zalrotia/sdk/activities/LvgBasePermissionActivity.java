package com.zalrotia.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.PermissionRequest;
import com.zalrotia.sdk2.R;

/**
 * Asks for the SDK permissions that are not granted yet, one after another, and closes when all
 * are granted or after telling the user which one was refused.
 */
public class LvgBasePermissionActivity extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST_CODE = 1001;

    private PermissionRequest permissionRequest;

    public static void starter(Activity activity) {
        Intent intent = new Intent(activity, LvgBasePermissionActivity.class);
        // A screen that checks on every resume must not stack several of these.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request follows this activity's lifecycle. When all are granted the screen closes at
        // once. A denial first shows which permission was refused.
        permissionRequest = new PermissionRequest(LvgConf.permissions, this, getLifecycle())
                .onAllGranted(this::finish)
                .onAnyDenied(this::onPermissionDenied);
        permissionRequest.ask(PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request object sees results only through this forwarding. Without it, neither
        // callback would run.
        permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onPermissionDenied(String permissionName) {
        String message = getString(R.string.permission_not_granted) + "\n" + CommonUtils.getHumanReadablePermissionName(permissionName);
        // finish is the alert's callback, so the screen closes only once the user has dismissed
        // the message.
        LvgDialogs.showErrorAlert(this, "PermissionDeniedAlert", getString(R.string.alert), message, this::finish);
    }
}
