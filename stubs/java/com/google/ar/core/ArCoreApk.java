/*
 * Stand-in for ARCore (not served): the ARCore app check; this device supports AR and has ARCore installed unless
 * a test says otherwise (setAvailability, setInstallStatus).
 */
package com.google.ar.core;

import android.app.Activity;
import android.content.Context;

import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;

public final class ArCoreApk {
    private static final ArCoreApk INSTANCE = new ArCoreApk();

    public enum Availability {
        UNKNOWN_CHECKING,
        UNSUPPORTED_DEVICE_NOT_CAPABLE,
        SUPPORTED_NOT_INSTALLED,
        SUPPORTED_APK_TOO_OLD,
        SUPPORTED_INSTALLED;

        // The check has not finished yet: ask again later
        public boolean isTransient() {
            return this == UNKNOWN_CHECKING;
        }

        public boolean isSupported() {
            return this == SUPPORTED_NOT_INSTALLED || this == SUPPORTED_APK_TOO_OLD || this == SUPPORTED_INSTALLED;
        }
    }

    public enum InstallStatus {
        INSTALLED,
        INSTALL_REQUESTED
    }

    private Availability availability = Availability.SUPPORTED_INSTALLED;
    private InstallStatus installStatus = InstallStatus.INSTALLED;

    private ArCoreApk() {
    }

    // Stand-in only: what this device reports
    public void setAvailability(Availability availability) {
        this.availability = availability;
    }

    // Stand-in only: INSTALL_REQUESTED when ARCore must first be installed
    public void setInstallStatus(InstallStatus installStatus) {
        this.installStatus = installStatus;
    }

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    public Availability checkAvailability(Context context) {
        return availability;
    }

    /**
     * Both arguments are ignored and nothing is shown. It never throws here, but ARCore throws
     * once the user declines the install.
     */
    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall)
            throws UnavailableDeviceNotCompatibleException, UnavailableUserDeclinedInstallationException {
        return installStatus;
    }
}
