/*
 * Public entry point of the SDK. The static init checks an LvgConf, places it in the shared
 * singleton and starts networking, VoIP, hardware monitoring and database setup. run, called on an
 * instance tied to a host Lifecycle, then decides which SDK screen to open first, reading the
 * back-button flag from the LvgConf that init stored in the singleton.
 */
package com.zalrotia.sdk;

import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.activeandroid.ActiveAndroid;
import com.zalrotia.sdk.activities.LvgAuthActivity;
import com.zalrotia.sdk.activities.LvgBackupActivity;
import com.zalrotia.sdk.activities.LvgInfoActivity;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.activities.dummy.StartSelectClaimActivity;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.db.DBConfiguration;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.exceptions.LvgConfException;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.managers.HardwareStateManager;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.voip.VoipController;

import restmodule.net.Rest;

/**
 * Interact with the library to get APIs that are publicly
 * available
 */
public class LvgStream extends LvgBaseStream implements LifecycleObserver {

    private Lifecycle lifecycle;

    /**
     * Registers this object as an observer of the given Lifecycle and keeps a reference to it.
     */
    public LvgStream(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        this.lifecycle = lifecycle;
    }

    public static void dispose() {
        ActiveAndroid.dispose();
    }

    /**
     * bind LvgConf to library
     *
     * @param lvgConf the configuration file to passed to the library
     */
    public static void init(final LvgConf lvgConf) throws LvgConfException {
        // Runs first, so if it throws LvgConfException none of the setup below happens.
        LvgBaseStream.initValidate(lvgConf);

        ApplicationType.setApplicationType(1);
        CommonSingleton.getInstance().init();
        CommonSingleton.getInstance().setLvgConf(lvgConf);
        // The production flag is copied as a boolean at this moment, so later changes to the same
        // LvgConf do not update it.
        CommonSingleton.getInstance().setProduction(lvgConf.isProduction());
        Rest.init();
        VoipController.init(StreamActivityPRO.class, true);
        // The hardware state subscription happens only on API 24 (Android N) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HardwareStateManager.subscribe(2);
        }
        String apiKey = lvgConf.getApiKey();
        CommonSingleton.getInstance().getAppSetting().setApiToken(apiKey);
        DBConfiguration.init();
    }

    /**
     * Chooses the first screen in order. A running or failed backup opens the backup screen, and
     * terms not yet accepted open the info screen followed by auth. An active session with
     * unchanged claims and recording on opens the stream screen, other sessions open claim
     * selection, and no session opens auth.
     */
    @Override
    public void run(AppCompatActivity context) throws LvgConfException {
        super.run(context);
        // if backup in progress
        if (CommonSingleton.getInstance().getAppSetting().isBackupInProgress() ||
                CommonSingleton.getInstance().getAppSetting().isBackupFailed()) {
            // The launching activity is not finished in this branch, unlike the session and auth
            // branches.
            LvgBackupActivity.start(context, false);
            // if not accepted terms
        } else if (!TermsHelper.isZalrotiaTermsAccepted()) {
            LvgInfoActivity.startActivity(context, LvgAuthActivity.class);
        } else {
            // if has session
            if (SessionPrefs.isSession()) {
                // if claims are unchanged and recording is on
                if (!Claims.isChange() && CommonSingleton.getInstance().isRecording()) {
                    Intent intent = new Intent(context, StreamActivityPRO.class);
                    context.startActivity(intent);
                    // The caller stays on the back stack only when the back button is enabled, so
                    // the user can return to it.
                    if (!CommonSingleton.getInstance().getLvgConf().isBackBtnEnabled()) {
                        context.finish();
                    }
                } else {
                    Intent intent = StartSelectClaimActivity.getIntent(context);
                    context.startActivity(intent);
                    context.finish();
                }
            } else {
                Intent intent = LvgAuthActivity.getIntent(context);
                context.startActivity(intent);
                context.finish();
            }
        }
    }
}
