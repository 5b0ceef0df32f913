/*
 * Configures the SDK once per process as the Android Application. The constructor and onCreate set
 * the application type. onCreate then registers a Crashlytics-backed error observer, resolves the
 * API token and server configuration for the build's environment, logs an init analytics event,
 * builds an LvgConf and passes it to LvgStream.init. A rejected configuration is shown in a toast
 * and reported to the ErrorHandler rather than crashing. onTerminate releases the database through
 * LvgBaseStream.dispose.
 */
package com.zalrotia.sdk2;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalrotia.sdk.APIServerConfiguration;
import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.exceptions.LvgConfException;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk2.activities.IncomingCallActivity;
import com.zalrotia.sdk2.activities.LvgBaseSplashActivity;
import com.zalrotia.sdk2.activities.LvgDisclaimerActivity;
import com.zalrotia.sdk2.activities.deeplink.LvgOpenLinkActivity;
import com.zalrotia.sdk2.common.LvgBaseApplication;

import environment.config.EnvironmentConfig;

public class App extends LvgBaseApplication {

    public App() {
        ApplicationType.setApplicationType(5);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first so the observer is already in place when setError is called below for a
        // failed init.
        ErrorHandler.getInstance().registerObserver(new ErrorObserver());

        LvgConf.Environment env = EnvironmentConfig.ENVIRONMENT;
        APIServerConfiguration.ServerEnvironment serverEnv = APIServerConfiguration.getServerEnvironment(getApplicationContext(), "token", env);
        try {
            String appName = TextFormatterUtils.escapeAppName();
            // The event name is "Init_" plus the escaped app name; for example, an escaped name
            // MyApp logs the event Init_MyApp.
            String firebaseInit = "Init_" + appName;
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent(firebaseInit, null);
        } catch (Exception e) {
            Log.d("Firebase", "The app is already initialized!");
        }

        LvgConf conf = new LvgConf.Builder().setApiKey(serverEnv.token)
                .setOpenLinkActivity(LvgOpenLinkActivity.class)
                .setCompanyLogoResource(R.drawable.ic_launcher)
                .setCopyright(getString(R.string.copyright))
                .setBackBtnEnabled(true, null)
                .setShowPoweredByZalrotia(false)
                .setShowDisclaimerScreen(false)
                .setVOIPEnabled(true)
                .setIncomingCallEnabled(true, IncomingCallActivity.class)
                .setSplashActivityClass(LvgBaseSplashActivity.class)
                .setEnvironment(env)
                .setAgreementScreen(LvgDisclaimerActivity.class)
                .setAppName("myClaim")
                .setForceManualSwitchRecordMode(true)
                .setForceProductionMode(true)
                .setAPIServerConf(serverEnv.serverConf)
                .setForceHideRecordMode(true)
                .setEnablePitchGaugeFeature(false)
                .setAuthEnabled(LvgConf.Environment.PRODUCTION == env)
                .setAntiFraudEnabled(true)
                .setTipsFeatureEnabled(true)
                .setBackUpEnabled(true, LvgBaseSplashActivity.class)
                .setHangUpButtonEnabledOnCameraScreen(true)
                .isFocusUiEnabled(true)
                .isNewSearchScreenEnabled(true)
                .isClosedTicketsFeatureEnabled(true)
                .setDefaultPhoneCountryCode("US,AU")
                .isRenameBackButtonEnabled(true)
                .setTwilio2Enabled(true)
                .setValidationAttachmentSizeEnabled(1572864000L, true)
                .build();

        try {
            LvgStream.init(conf);
            // LvgBaseStream.init sets the application type to 2, so this line restores type 5
            // after a successful init. It is skipped when init throws.
            ApplicationType.setApplicationType(5);
        } catch (LvgConfException e) {
            // For example, an empty API key reaches here. onCreate then returns normally, and
            // sLvgConf stays set because init stores it before checking the key.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            ErrorHandler.getInstance().setError(e, e.getMessage());
        }
    }

    @Override
    public void onTerminate() {
        LvgBaseStream.dispose();
        super.onTerminate();
    }
}
