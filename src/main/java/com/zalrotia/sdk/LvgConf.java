/*
 * Holds the SDK startup settings: the server environment and API server, API key, branding,
 * optional screen classes and many feature flags. Callers fill one instance through the nested
 * Builder, whose setters write the private fields directly and whose build returns that same
 * object. The rest of the code reads it through getters. Most getters return a field as stored,
 * but three work out their answer: the phone country code falls back to the device locale, the
 * back-button return screen is hidden while the button is disabled, and production mode is
 * computed from the environment plus a force flag.
 */
package com.zalrotia.sdk;

import android.text.TextUtils;

import com.zalrotia.sdk.activities.LvgInfoActivity;

import java.io.Serializable;
import java.util.Locale;

@SuppressWarnings({"unused", "WeakerAccess"})
public class LvgConf implements Serializable {
    // Holds -1 unless setCompanyLogoResource stores another value, and getCompanyLogoResource
    // returns it unchanged, so a reader can test for -1.
    private int companyLogoResource = -1;

    /**
     * show "powered by" string in auth activity
     */
    private boolean isShowPoweredByLvg;
    /**
     * whether the disclaimer screen is shown
     */
    private boolean isShowDisclaimerScreen;
    /**
     * api key
     */
    private String apiKey;
    /**
     * server environment, see {@link Environment}
     */
    private Environment environment;
    /**
     * copyright text
     */
    private String copyright;
    // Server address, port and API version bundled by ServerConf.build; null until
    // setAPIServerConf is called.
    private ServerConf APIServerConf;

    /**
     * for setup which start screen became splash screen
     */
    private Class splashActivityClass;

    private boolean isVOIPEnabled = false;
    private boolean isEnablePitchGaugeFeature = false;
    private boolean isAntiFraudEnabled = false;
    private boolean isHangUpButtonEnabledOnCameraScreen = false;

    private boolean isTipsFeatureEnabled = false;

    /**
     * for setup which screen shows when incoming call
     */
    private Class incomingCallClass;

    // Both work modes start at ALL; setSpeedTestWorkMode and setShareWorkMode replace them with
    // whatever value they receive, null included.
    private WorkMode speedTestWorkMode = WorkMode.ALL;
    private WorkMode shareWorkMode = WorkMode.ALL;

    /**
     * Set in true by default
     */
    private boolean isCustomEulaHandlingEnabled = true;

    /**
     * if true the back button will be renamed
     */
    private boolean isRenameBackButtonEnabled = false;
    /**
     * rename the sdk name which shows on different screen
     */
    private String appName = null;
    /**
     * class of screen which shows information about current agreements
     * by default - it is {@link LvgInfoActivity}
     */
    private Class agreementScreen = LvgInfoActivity.class;
    /**
     * variable describe custom screen where user can see some link
     */
    private Class openLinkActivity = null;

    // Only takes effect through getBackBtnReturnScreen, which returns null while this is false; it
    // is always set together with backBtnReturnScreen in one builder call.
    private boolean isBackBtnEnabled;
    /**
     * The way back to the host application
     */
    private Class backBtnReturnScreen = null;
    // Written in the same builder call as isBackUpEnabled; getBackupReturnActivity returns it
    // whether or not backup is enabled.
    private Class backupReturnActivity = null;
    // 1500 * 1024 * 1024 = 1,572,864,000 bytes; replaced together with the validation flag by the
    // builder's setValidationAttachmentSizeEnabled.
    private long maxAttachmentSizeInBytes = 1572864000;//1500 MB
    // Read by isValidationAttachmentSizeEnabled despite its setter-like name; it defaults to true,
    // so validation applies unless the builder turns it off.
    private boolean setValidationAttachmentSizeEnabled = true;

    private boolean isTwilio2Enabled = false;
    private boolean forceHideRecordMode = false;
    /**
     * for sdk clients which use switch between record mode from side bar menu
     */
    private boolean forceManualSwitchRecordMode = false;
    /**
     * forces {@link #isProduction()} to return true
     */
    private boolean forceProductionMode = false;
    // Set only together with incomingCallClass through setIncomingCallEnabled, which stores both
    // values even when the flag is false.
    private boolean isIncomingCallEnabled = false;
    private boolean isBackUpEnabled = false;
    private boolean isAuthEnabled = false;

    // May stay null or empty; getDefaultPhoneCountryCode then fills it from the device locale on
    // the first read.
    private String defaultPhoneCountryCode;
    /**
     * associated domain of client.
     * e.g. for <b>acme.example</b> - will be <i>acme</i>
     */
    private String authority = "";

    private boolean isInspectorAvailable = false;

    /**
     * use inspector with smart search functionality
     */
    private boolean isNewSearchScreenEnabled = false;

    /**
     * available user feature 'focus UI'
     */
    private boolean isFocusUiEnabled = false;

    /**
     * API version media type
     */
    public enum APIVersion {
        /**
         * Each constant carries a media-type string that getAPIValue returns unchanged, e.g.
         * API_V2 yields application/vnd.zalrotia-v2+json.
         */
        API_V1("application/vnd.zalrotia-v1+json"),
        API_V2("application/vnd.zalrotia-v2+json");

        private String apiVersion;

        APIVersion(String apiVersion) {
            this.apiVersion = apiVersion;
        }

        public String getAPIValue() {
            return apiVersion;
        }
    }

    /**
     * Environment describe from which server will be made request.
     */
    public enum Environment {
        /**
         * Only PRODUCTION and LIVELOGIK make isProduction true on their own; STAGING, BETA and
         * HELLOLIVE need forceProductionMode for that.
         */
        PRODUCTION, STAGING, BETA, HELLOLIVE, LIVELOGIK
    }

    /**
     * work mode of a feature
     */
    public enum WorkMode {OFFLINE, ONLINE, ALL, DISABLE}

    /**
     * all permissions for sdk
     */
    public static String[] permissions = new String[]{
            "android.permission.INTERNET",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
            "android.permission.WAKE_LOCK",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BROADCAST_STICKY",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.BLUETOOTH"};

    /**
     * server specification
     */
    public static class ServerConf implements Serializable {
        /**
         * Public final fields, so a ServerConf cannot change after build; port is a boxed Integer
         * and may therefore be null.
         */
        public final String server;
        public final Integer port;
        public final APIVersion apiVersion;

        /**
         * Private, so instances come only from the static build method.
         */
        private ServerConf(final String server, final Integer port, final APIVersion apiVersion) {
            this.server = server;
            this.port = port;
            this.apiVersion = apiVersion;
        }

        public static ServerConf build(final String server, final Integer port, APIVersion apiVersion) {
            return new ServerConf(server, port, apiVersion);
        }
    }

    public String getCopyright() {
        return copyright;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public ServerConf getAPIServerConf() {
        return APIServerConf;
    }

    public boolean isVOIPEnabled() {
        return isVOIPEnabled;
    }

    public boolean isEnablePitchGaugeFeature() {
        return isEnablePitchGaugeFeature;
    }

    public boolean isAntiFraudEnabled() {
        return isAntiFraudEnabled;
    }

    public boolean isHangUpButtonEnabledOnCameraScreen() {
        return isHangUpButtonEnabledOnCameraScreen;
    }

    public WorkMode getSpeedTestWorkMode() {
        return speedTestWorkMode;
    }

    public WorkMode getShareWorkMode() {
        return shareWorkMode;
    }

    public boolean isShowPoweredByLvg() {
        return isShowPoweredByLvg;
    }

    public int getCompanyLogoResource() {
        return companyLogoResource;
    }

    // Fills the field lazily and so changes state on read: when it is null or empty, the default
    // locale's country is stored and returned. For example, a device in Locale.US gives "US", and
    // later calls reuse it. If the locale has no country, the empty string comes back and the
    // lookup repeats on the next call.
    public String getDefaultPhoneCountryCode() {
        if (TextUtils.isEmpty(defaultPhoneCountryCode)) {
            defaultPhoneCountryCode = Locale.getDefault().getCountry();
        }
        return defaultPhoneCountryCode;
    }

    public boolean isCustomEulaHandlingEnabled() {
        return isCustomEulaHandlingEnabled;
    }

    // The only setter on the configuration itself, so this flag alone can be changed on a built
    // instance without the Builder.
    public void setCustomEulaHandlingEnabled(boolean customEulaHandlingEnabled) {
        isCustomEulaHandlingEnabled = customEulaHandlingEnabled;
    }

    public boolean isRenameBackButtonEnabled() {
        return isRenameBackButtonEnabled;
    }

    public String getAppName() {
        return appName;
    }

    public Class getAgreementScreen() {
        return agreementScreen;
    }

    public Class getOpenLinkActivity() {
        return openLinkActivity;
    }

    public boolean isClosedTicketsFeatureEnabled() {
        return isClosedTicketsFeatureEnabled;
    }

    // Declared after its getter but behaves like the other flags: false until the builder's
    // isClosedTicketsFeatureEnabled sets it.
    private boolean isClosedTicketsFeatureEnabled;

    public boolean isBackBtnEnabled() {
        return isBackBtnEnabled;
    }

    // Returns null whenever the back button is disabled, even if a class was stored; e.g. after
    // setBackBtnEnabled(false, X.class) this gives null while the field still holds X.
    public Class getBackBtnReturnScreen() {
        if (!isBackBtnEnabled) {
            return null;
        }
        return backBtnReturnScreen;
    }

    public Class getBackupReturnActivity() {
        return backupReturnActivity;
    }

    public long getMaxAttachmentSizeInBytes() {
        return maxAttachmentSizeInBytes;
    }

    public boolean isValidationAttachmentSizeEnabled() {
        return setValidationAttachmentSizeEnabled;
    }

    public boolean isTwilio2Enabled() {
        return isTwilio2Enabled;
    }

    public boolean isForceHideRecordMode() {
        return forceHideRecordMode;
    }

    public boolean isForceManualSwitchRecordMode() {
        return forceManualSwitchRecordMode;
    }

    public boolean isIncomingCallEnabled() {
        return isIncomingCallEnabled;
    }

    public boolean isBackUpEnabled() {
        return isBackUpEnabled;
    }

    public boolean isAuthEnabled() {
        return isAuthEnabled;
    }

    public String getAuthority() {
        return authority;
    }

    public boolean isTipsFeatureEnabled() {
        return isTipsFeatureEnabled;
    }

    public boolean isInspectorAvailableEnable() {
        return isInspectorAvailable;
    }

    // True when forced, or when the environment is PRODUCTION or LIVELOGIK; a null environment
    // without the force flag gives false.
    public boolean isProduction() {
        return forceProductionMode || environment == Environment.PRODUCTION || environment == Environment.LIVELOGIK;
    }

    public Class getSplashActivityClass() {
        return splashActivityClass;
    }

    public boolean isNewSearchScreenEnabled() {
        return isNewSearchScreenEnabled;
    }

    public boolean isFocusUiEnabled() {
        return isFocusUiEnabled;
    }

    public Class getIncomingCallClass() {
        return incomingCallClass;
    }

    public boolean isShowDisclaimerScreen() {
        return isShowDisclaimerScreen;
    }

    /**
     * for using in library initialization
     */
    public static class Builder {
        /**
         * Every setter writes straight into this one instance, and build returns the same
         * reference, so setters called after build still change the configuration already handed
         * out.
         */
        LvgConf lvgConf;

        /**
         * Starts from the field defaults of LvgConf, so any option left unset keeps them, e.g.
         * agreementScreen stays LvgInfoActivity and both work modes stay ALL.
         */
        public Builder() {
            lvgConf = new LvgConf();
        }

        /**
         * set default country code for phone number verification
         *
         * @param defaultCountryCode it should be equal to ISO 3166 contract.
         */
        public Builder setDefaultPhoneCountryCode(final String defaultCountryCode) {
            // Stored as given; a null or empty value leaves getDefaultPhoneCountryCode to use the
            // device locale instead.
            lvgConf.defaultPhoneCountryCode = defaultCountryCode;
            return this;
        }

        public Builder setShowPoweredByZalrotia(final boolean isShowPoweredByLvg) {
            lvgConf.isShowPoweredByLvg = isShowPoweredByLvg;
            return this;
        }

        public Builder setAppName(final String appName) {
            lvgConf.appName = appName;
            return this;
        }

        public Builder setShowDisclaimerScreen(final boolean isShowDisclaimerScreen) {
            lvgConf.isShowDisclaimerScreen = isShowDisclaimerScreen;
            return this;
        }

        /**
         * Replaces the LvgInfoActivity default; passing null clears it.
         */
        public Builder setAgreementScreen(final Class agreementScreenActivity) {
            lvgConf.agreementScreen = agreementScreenActivity;
            return this;
        }

        public Builder setOpenLinkActivity(final Class openLinkActivity) {
            lvgConf.openLinkActivity = openLinkActivity;
            return this;
        }

        public Builder setCustomEulaHandling(final boolean isCustomEulaHandling) {
            lvgConf.isCustomEulaHandlingEnabled = isCustomEulaHandling;
            return this;
        }

        public Builder isRenameBackButtonEnabled(final boolean isRenameBackButtonEnabled) {
            lvgConf.isRenameBackButtonEnabled = isRenameBackButtonEnabled;
            return this;
        }

        public Builder setApiKey(final String key) {
            lvgConf.apiKey = key;
            return this;
        }

        public Builder setSplashActivityClass(final Class splashActivityClass) {
            lvgConf.splashActivityClass = splashActivityClass;
            return this;
        }

        public Builder setEnvironment(final Environment environment) {
            lvgConf.environment = environment;
            return this;
        }

        public Builder setAPIServerConf(final ServerConf sc) {
            lvgConf.APIServerConf = sc;
            return this;
        }

        public Builder setCopyright(final String copyright) {
            lvgConf.copyright = copyright;
            return this;
        }

        /**
         * put your company logo to {@code drawable} folder
         * and set it.
         */
        public Builder setCompanyLogoResource(int companyLogoResource) {
            // Overrides the -1 default with whatever id is passed; no check is made here.
            lvgConf.companyLogoResource = companyLogoResource;
            return this;
        }

        public Builder setEnablePitchGaugeFeature(final boolean isEnableSpeedTest) {
            lvgConf.isEnablePitchGaugeFeature = isEnableSpeedTest;
            return this;
        }

        public Builder setAntiFraudEnabled(final boolean isAntiFraudEnabled) {
            lvgConf.isAntiFraudEnabled = isAntiFraudEnabled;
            return this;
        }

        public Builder setHangUpButtonEnabledOnCameraScreen(final boolean value) {
            lvgConf.isHangUpButtonEnabledOnCameraScreen = value;
            return this;
        }

        public Builder setSpeedTestWorkMode(final WorkMode speedTestWorkMode) {
            lvgConf.speedTestWorkMode = speedTestWorkMode;
            return this;
        }

        public Builder setShareWorkMode(final WorkMode shareWorkMode) {
            lvgConf.shareWorkMode = shareWorkMode;
            return this;
        }

        /**
         * set true if change of [un]closed status is available
         */
        public Builder isClosedTicketsFeatureEnabled(final boolean isClosedTicketsFeatureEnabled) {
            lvgConf.isClosedTicketsFeatureEnabled = isClosedTicketsFeatureEnabled;
            return this;
        }

        public Builder setVOIPEnabled(final boolean isVOIPEnabled) {
            lvgConf.isVOIPEnabled = isVOIPEnabled;
            return this;
        }

        @Deprecated
        public Builder setVOIPEnabled(final boolean isVOIPEnabled, final String deprecated) {
            lvgConf.isVOIPEnabled = isVOIPEnabled;
            return this;
        }

        public Builder setTipsFeatureEnabled(final boolean isTipsFeatureEnable) {
            lvgConf.isTipsFeatureEnabled = isTipsFeatureEnable;
            return this;
        }

        public Builder setTwilio2Enabled(final boolean isAttachmentAvailable) {
            lvgConf.isTwilio2Enabled = isAttachmentAvailable;
            return this;
        }

        /**
         * @param backUpEnabled  enables the backup screen
         * @param backUpActivity the activity to return to from the backup screen
         */
        public Builder setBackUpEnabled(boolean backUpEnabled, Class backUpActivity) {
            // Both values are stored together, and the activity is kept even when backUpEnabled is
            // false.
            lvgConf.backupReturnActivity = backUpActivity;
            lvgConf.isBackUpEnabled = backUpEnabled;
            return this;
        }

        /**
         * @param isBackBtnEnabled  enables the back button
         * @param backToIntentClass back to intent
         */
        public Builder setBackBtnEnabled(boolean isBackBtnEnabled, Class backToIntentClass) {
            // The class is stored even when the flag is false, but getBackBtnReturnScreen keeps
            // returning null until the flag is true.
            lvgConf.isBackBtnEnabled = isBackBtnEnabled;
            lvgConf.backBtnReturnScreen = backToIntentClass;
            return this;
        }

        public Builder setForceHideRecordMode(final boolean executeResultRecordMode) {
            lvgConf.forceHideRecordMode = executeResultRecordMode;
            return this;
        }

        public Builder setForceManualSwitchRecordMode(final boolean forceManualSwitchRecordMode) {
            lvgConf.forceManualSwitchRecordMode = forceManualSwitchRecordMode;
            return this;
        }

        /**
         * When true, isProduction returns true whatever environment is set.
         */
        public Builder setForceProductionMode(final boolean isProductionMode) {
            lvgConf.forceProductionMode = isProductionMode;
            return this;
        }

        /**
         * activate incoming call mode
         *
         * @param isIncomingCallEnabled enables incoming call mode
         * @param eventReceiverActivity screen which shows when incoming call
         */
        public Builder setIncomingCallEnabled(boolean isIncomingCallEnabled, Class eventReceiverActivity) {
            lvgConf.isIncomingCallEnabled = isIncomingCallEnabled;
            lvgConf.incomingCallClass = eventReceiverActivity;
            return this;
        }

        public Builder setAuthEnabled(boolean isAuthEnabled) {
            lvgConf.isAuthEnabled = isAuthEnabled;
            return this;
        }

        /**
         * Replaces the empty-string default; the value is stored without any format check.
         */
        public Builder setAuthority(final String authority) {
            lvgConf.authority = authority;
            return this;
        }

        public Builder setInspectorAvailableEnable(final boolean isEnable) {
            lvgConf.isInspectorAvailable = isEnable;
            return this;
        }

        /**
         * set true when use inspector screen with search
         */
        public Builder isNewSearchScreenEnabled(final boolean isNewSearchScreenEnabled) {
            lvgConf.isNewSearchScreenEnabled = isNewSearchScreenEnabled;
            return this;
        }

        /**
         * @param isEnabled enables the 'focus UI' feature
         */
        public Builder isFocusUiEnabled(final boolean isEnabled) {
            lvgConf.isFocusUiEnabled = isEnabled;
            return this;
        }
        /**
         * @param maxAttachmentSizeInBytes   max size attachment in bytes
         * @param isValidationAttachmentSize enables attachment size validation
         */
        public Builder setValidationAttachmentSizeEnabled(final long maxAttachmentSizeInBytes,
                                                          final boolean isValidationAttachmentSize) {
            // Size and flag are always written as a pair, so changing the limit means restating
            // whether validation is on.
            lvgConf.maxAttachmentSizeInBytes = maxAttachmentSizeInBytes;
            lvgConf.setValidationAttachmentSizeEnabled = isValidationAttachmentSize;
            return this;
        }

        /**
         * No validation happens here; LvgStream.init passes the result to initValidate before
         * using it.
         */
        public LvgConf build() {
            return lvgConf;
        }
    }
}
