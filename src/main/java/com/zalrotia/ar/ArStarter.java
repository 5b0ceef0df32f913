/*
 * Starts the AR measurement screen only after the OS version, device support and ARCore install
 * have each been checked, and shows a dialog for whichever check fails. A click enters
 * onMeasurementsClick, which needs a resumed activity and API level N or higher. startMeasurements
 * then asks checkDeviceSupportAr for support, and on a positive answer startIfArInstalled asks
 * ARCore to install or confirm itself before launching ArActivity with the given status. ARCore
 * failures are sorted into four kinds, each with its own dialog, and two of them offer the store
 * page through goToArCorePlayMarket. All methods are static and keep no state.
 */
package com.zalrotia.ar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.async.AsyncResultCallback;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk2.R;

/** Starter of {@link ArActivity}. */
public class ArStarter {

    /**
     * Checks if the current device supports AR.
     *
     * @param consumer of the supporting.
     */
    public static void checkDeviceSupportAr(@Nullable final AsyncResultCallback<Boolean> consumer) {
        // Below API level N the answer is false without asking ARCore. For the same reason the
        // NewApi lint checks are suppressed on the private methods below, which are reached only
        // after such a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (consumer != null) {
                consumer.onResultReceived(false);
            }
            return;
        }

        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(LvgApplication.getContext());
        // A transient availability means ARCore has no final answer yet, so the check is posted
        // again after 200 ms and repeats with no retry limit. The consumer is called once,
        // possibly much later, and a null consumer still runs the checks but discards the result.
        // The no-argument Handler binds to the calling thread's Looper, so the calling thread must
        // have one.
        if (availability.isTransient()) {
            new Handler().postDelayed(() -> checkDeviceSupportAr(consumer), 200);
        } else if (consumer != null) {
            consumer.onResultReceived(availability.isSupported());
        }
    }

    private static void goToArCorePlayMarket(AppCompatActivity activity) {
        // Does nothing unless the activity is in the foreground, so a dialog button tapped after
        // the screen has paused does not launch the store.
        if ((activity == null) || (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)) {
            return;
        }

        // The store address comes from a string resource and is opened with a plain VIEW intent.
        String urlMarket = activity.getString(R.string.ar_core_in_google_play);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlMarket));
        activity.startActivity(i);
    }

    /**
     * Starts the AR measurements if the activity is resumed, otherwise does nothing.
     * Shows an error on OS versions without AR support.
     *
     * @param activity of the caller.
     */
    public static void onMeasurementsClick(AppCompatActivity activity, WorkStatus status) {
        if ((activity == null) || (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)) {
            return;
        }

        // status is not read here; it is passed unchanged to ArActivity.starter once all checks
        // pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startMeasurements(activity, status);
        } else {
            LvgDialogs.showArError(activity, LvgApplication.getContext().getString(R.string.ar_error_os), null);
        }
    }

    @SuppressLint("NewApi")
    private static void startIfArInstalled(AppCompatActivity activity, WorkStatus status) {
        try {
            // Passing true marks the install as requested by the user. INSTALL_REQUESTED is
            // rethrown as a not-installed exception so it takes the same dialog path as a missing
            // ARCore. Any other status is ignored.
            switch (ArCoreApk.getInstance().requestInstall(activity, true)) {
                case INSTALL_REQUESTED:
                    throw new UnavailableArcoreNotInstalledException();
                case INSTALLED:
                    ArActivity.starter(activity, status);
                    break;
                default:
                    break;
            }
        } catch (UnavailableException e) {
            // The activity may already be paused, for example by ARCore's own install flow, and in
            // that case no dialog is shown.
            if ((activity == null) || (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)) {
                return;
            }

            // Type codes: 0 for any other UnavailableException, 1 for ARCore missing, 2 for ARCore
            // too old, and 3 for SDK too old or device incompatible. For example,
            // UnavailableApkTooOldException gives 2 and an update dialog.
            int type = 0;

            if (e instanceof UnavailableArcoreNotInstalledException) {
                type = 1;
            } else if (e instanceof UnavailableApkTooOldException) {
                type = 2;
            } else if ((e instanceof UnavailableSdkTooOldException) || (e instanceof UnavailableDeviceNotCompatibleException)) {
                type = 3;
            }

            String title = activity.getString(R.string.alert);

            String message = "";
            String positive = "";
            String negative = "";

            // Types 0 and 3 show a one-button error that finishes the calling activity. Types 1
            // and 2 offer the store, and cancelling them only shows a toast while leaving the
            // caller open.
            switch (type) {
                case 0:
                    message = "Something went wrong. Please retry.";

                    LvgDialogs.showArError(activity, message, activity::finish);
                    break;
                case 1:
                    message = "ARCore software is required for this function. Proceed with the install?";
                    positive = activity.getString(R.string.install);
                    negative = activity.getString(R.string.cancel);

                    LvgDialogs.showArError(activity, title, message, positive, negative, new LvgDialogs.OnOkAndCancel() {
                        @Override
                        public void ok() {
                            goToArCorePlayMarket(activity);
                        }

                        @Override
                        public void cancel() {
                            Toast.makeText(activity, "ARCore software is required", Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                case 2:
                    message = "Please update ARCore to the latest version.";
                    positive = activity.getString(R.string.update);
                    negative = activity.getString(R.string.cancel);

                    LvgDialogs.showArError(activity, title, message, positive, negative, new LvgDialogs.OnOkAndCancel() {
                        @Override
                        public void ok() {
                            goToArCorePlayMarket(activity);
                        }

                        @Override
                        public void cancel() {
                            Toast.makeText(activity, "ARCore software is required", Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                case 3:
                    message = "This device does not support AR";
                    LvgDialogs.showArError(activity, message, activity::finish);
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    private static void startMeasurements(AppCompatActivity activity, WorkStatus status) {
        ArStarter.checkDeviceSupportAr(isSupport -> {
            // A null or false answer shows the phone-not-supported error with no follow-up action.
            if ((isSupport != null) && isSupport) {
                startIfArInstalled(activity, status);
            } else {
                LvgDialogs.showArError(activity, LvgApplication.getContext().getString(R.string.ar_error_phone), null);
            }
        });
    }
}
