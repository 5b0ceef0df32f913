/*
 * Static helpers for an SDK that collect device, app, network, display and camera facts and offer
 * small validation, hashing, unit-conversion and view utilities. Many methods get their Context
 * from LvgApplication.getContext(), so that context must be set before they run; several treat a
 * null context as fatal, and a few return fixed fallbacks for it. Network classification writes
 * into a fresh ConnectionInfo that is returned, and also pushes bandwidth and cellular type into
 * CommonSingleton's network info, which the Wi-Fi signal checks later read. Static fields cache
 * the PackageInfo and the device id for the process lifetime without synchronization.
 * Permission-gated methods go through isPermissionGranted and return a neutral value (false, "" or
 * an unfilled ConnectionInfo) when it fails.
 */
package com.zalrotia.sdk.utils;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.beans.ConnectionInfo;
import com.zalrotia.sdk.constants.SettingsConstants;
import com.zalrotia.sdk.enums.ConnectionInfoEnum;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.jaredrummler.android.device.DeviceName;
import com.zalrotia.sdk2.R;

import com.google.common.base.MoreObjects;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import restmodule.models.ValidApi;

public class CommonUtils {

    /**
     * Log tag shared by every log call in this class; it is a public, non-final field, so other
     * code can reassign it.
     */
    public static String TAG = CommonUtils.class.getCanonicalName();

    /**
     * Package queried by isGooglePhotosInstalled.
     */
    public static final String GOOGLE_PHOTOS_PACKAGE_NAME = "com.google.android.apps.photos";
    /**
     * The canonical PATTERN for validating email addresses.
     */
    private static final Pattern EMAIL_ADDRESS_PATTERN =
        Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
            "\\@" +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{1,64}" +
            "(" +
            "\\." +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25}" +
            ")+");

    /**
     * Accepts an optional '+', at least one digit, then nine or more word characters, so at least
     * ten characters follow the plus: "+1234567890" passes, "123456789" fails. Because \w is used
     * after the first digit, letters and underscores are also accepted there.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[\\d]+\\w{9,}$");

    /**
     * Device names compared against DeviceName.getDeviceName() in setPreviewOrientation, where
     * they force the preview rotation to 0.
     */
    private static final String GALAXY_S4 = "Galaxy S4";
    private static final String GALAXY_J7 = "Galaxy J7";

    /**
     * Immutable snapshot of the app's package data, built by getAppInfo.
     */
    public static class AppInfo {

        public final int versionCode;
        public final String versionName;
        public final String packageName;
        public final PackageInfo packageInfo;

        /**
         * With a null PackageInfo the caller's package name is kept, the version name becomes a
         * placeholder text, and versionCode is 1, so callers always get non-null name fields.
         */
        public AppInfo(final String packageName, final PackageInfo packageInfo) {
            if (packageInfo == null) {
                this.packageName = packageName;
                this.versionName = "none, can't get";
                this.versionCode = 1;
                this.packageInfo = null;
            } else {
                this.packageInfo = packageInfo;
                this.packageName = packageInfo.packageName;
                this.versionName = packageInfo.versionName;
                this.versionCode = packageInfo.versionCode;
            }
        }

    }

    /**
     * Width and height in pixels as reported by getRealScreenSize.
     */
    public static class Screen {

        public final int width;
        public final int height;

        public Screen(final int width, final int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Cache filled by the first successful lookup in getAppInfo; failed lookups leave it null, so
     * the next call tries again.
     */
    private static PackageInfo packageInfo;


    /**
     * Returns "MODEL (BRAND)" unless the DeviceName library gives a different name, in which case
     * it returns "Name (MODEL)"; for example MODEL "SM-X1" with library name "Phone One" gives
     * "Phone One (SM-X1)". Any exception from the library keeps the "MODEL (BRAND)" form.
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String deviceNameStr = model + " (" + brand + ")";
        try {
            if (!model.equals(DeviceName.getDeviceName())) {
                deviceNameStr = DeviceName.getDeviceName() + " (" + model + ")";

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceNameStr;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return "android-device";
    }

    /**
     * Returns a fixed 475 when there is no context yet. If the package lookup throws, pInfo stays
     * a blank PackageInfo, whose int versionCode defaults to 0, and that 0 is returned.
     */
    public static int getVersionCode() {
        Context context = LvgApplication.getContext();
        if (context == null) return 475;
        PackageInfo pInfo = new PackageInfo();
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionCode;
    }

    /**
     * Returns "5.5.0" with no context; after a failed lookup or a null versionName, Guava's
     * firstNonNull also yields "5.5.0", so the result is never null.
     */
    public static String getVersionName() {
        Context context = LvgApplication.getContext();
        if (context == null) return "5.5.0";
        PackageInfo pInfo = new PackageInfo();
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return MoreObjects.firstNonNull(pInfo.versionName, "5.5.0");
    }

    /**
     * Resolves the manifest label through its resource id; labelRes is 0 when the label is a
     * literal string rather than a resource.
     */
    public static String getAppName() {
        final ApplicationInfo applicationInfo = LvgApplication.getContext().getApplicationInfo();
        final int stringId = applicationInfo.labelRes;
        return LvgApplication.getContext().getString(stringId);
    }

    public static String getAppId() {
        return LvgApplication.getContext().getApplicationInfo().packageName;
    }


    /**
     * Reads a string from the app's manifest meta-data under the given key; returns null when
     * there is no meta-data bundle, the key is absent, or the package lookup fails (that failure
     * is swallowed).
     */
    public static String getSdkVersion(String key) {
        String version = null;
        Context context = LvgApplication.getContext();
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = app.metaData;

            if (bundle != null) {
                version = bundle.getString(key);
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * A cached PackageInfo is reused on every later call; a NameNotFoundException returns the
     * placeholder AppInfo without caching anything.
     */
    public static AppInfo getAppInfo() {
        final Context context = LvgApplication.getContext();
        final String packageName = context.getPackageName();
        if (packageInfo != null) return new AppInfo(packageName, packageInfo);

        try {
            final PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, 0);
            return new AppInfo(packageName, packageInfo);
        } catch (final PackageManager.NameNotFoundException e) {
            return new AppInfo(packageName, null);
        }
    }

    /**
     * Delegates to getAndroidUid, so the result is the uppercased ANDROID_ID or its fallback text.
     */
    public static String getDeviceAppUUID() {
        return getAndroidUid();
    }

    /**
     * The READ_PHONE_STATE check runs before the cache is consulted, so a cached id is still
     * hidden ("") while the permission is missing. Any exception is logged and also turns into "".
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceUUID() {
        Context context = LvgApplication.getContext();

        if (!isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) return "";

        try {
            // From Android Q onward a random UUID is generated once, saved under PREF_UNIQUE_ID,
            // and read back on later runs, so it survives restarts but not app data clearing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (uniqueID == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(
                        PREF_UNIQUE_ID, Context.MODE_PRIVATE);
                    uniqueID = prefs.getString(PREF_UNIQUE_ID, null);
                    if (uniqueID == null) {
                        uniqueID = UUID.randomUUID().toString();
                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(PREF_UNIQUE_ID, uniqueID);
                        // commit() writes synchronously, so the id is on disk before this method
                        // returns.
                        editor.commit();
                    }
                }
            } else {
                if (uniqueID == null) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    // Concatenating with "" turns a null device id or SIM serial into the text
                    // "null", so hashCode() never sees null.
                    final String tmDevice = "" + tm.getDeviceId();
                    final String tmSerial = "" + tm.getSimSerialNumber();

                    final String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                    // The most significant half is the ANDROID_ID hash widened to long; the least
                    // significant half is the device-id hash shifted into the upper 32 bits ORed
                    // with the serial hash. The serial hash is an int that is sign-extended by the
                    // OR, so a negative value sets all upper 32 bits and hides the device-id part.
                    UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                    String deviceId = deviceUuid.toString();
                    // This id is only kept in memory, so below Q it is rebuilt in each new process
                    // from the same inputs and comes out the same while they stay the same.
                    uniqueID = deviceId.toUpperCase();
                }
            }

            return uniqueID;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "see printStackTrace below: ");
            e.printStackTrace();

            return "";
        }
    }

    /**
     * Process-wide cache shared by both branches of getDeviceUUID; once set, it is never
     * recomputed while the process lives.
     */
    private static String uniqueID = null;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    /**
     * Returns false without ACCESS_NETWORK_STATE. A network that is still connecting also counts
     * as connected.
     */
    public static boolean isHasInternetConnection() {
        final Context context = LvgApplication.getContext();
        if (!isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Fills a fresh MemoryInfo from the system service; the caller reads availMem, totalMem or
     * lowMemory from it.
     */
    public static ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) LvgApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Matches on the fully qualified class name; Integer.MAX_VALUE asks for as many running
     * services as the system will report.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) LvgApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an unfilled ConnectionInfo when ACCESS_NETWORK_STATE is missing or no network is
     * active. Network types other than Wi-Fi and mobile also leave it at its defaults.
     */
    public static ConnectionInfo getConnectionInfo() {

        ConnectionInfo mConnectionInfo = new ConnectionInfo();
        Context context = LvgApplication.getContext();
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE)) return mConnectionInfo;

        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        if (mWifi != null) {

            if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                // Fills the speed first, then quality is forced to HD for any Wi-Fi link, whatever
                // its speed.
                getWifiConnectionQuality(mConnectionInfo);
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.HD);
                mConnectionInfo.setmTypeConnection(ConnectionInfoEnum.WI_FI_CONNECTION);


            } else if (mWifi.getType() == ConnectivityManager.TYPE_MOBILE) {

                // The mobile subtype picks the speed, units, quality and name from the table
                // below; only the operator name is added here.
                getTelephonyConnectionQuality(mConnectionInfo, mWifi.getSubtype());

                mConnectionInfo.setmTypeConnection(ConnectionInfoEnum.TELEPHONY_CONNECTION);

                TelephonyManager telephonyManager = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
                String operator = telephonyManager.getNetworkOperatorName();
                mConnectionInfo.setmCellularProvider(operator);
            }

        }
        return mConnectionInfo;
    }

    /**
     * Without ACCESS_WIFI_STATE, or without a WifiManager, it returns early and leaves speed,
     * units and network name unset. Otherwise the link speed in Mbps is stored both in the
     * ConnectionInfo and as available bandwidth in CommonSingleton; a null WifiInfo records speed
     * 0.
     */
    private static void getWifiConnectionQuality(ConnectionInfo mConnectionInfo) {
        final Context context = LvgApplication.getContext();

        if (!isPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE)) return;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            return;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int speedMbps = 0;
        if (wifiInfo != null) {
            CommonSingleton.getNetworkInfo().setAvailableBandwidth(wifiInfo.getLinkSpeed());
            speedMbps = wifiInfo.getLinkSpeed();
        }
        mConnectionInfo.setmSpeedConnection(speedMbps);
        mConnectionInfo.setmSpeedUnitsConnection("Mbps");
        mConnectionInfo.setmTypeNetwork("WiFi");
    }

    /**
     * Maps a TelephonyManager network type to a nominal downlink speed, its unit and a stream
     * quality. Speeds must be read with their unit: HSPA gives 700 Kbps, while HSDPA gives 2 Mbps.
     * For example, LTE yields 10 Mbps, HD and "LTE"; an unlisted type falls to default with 0
     * Kbps, SD and the name "CELLULAR_UNKNOWN_NETWORK_TYPE".
     */
    private static void getTelephonyConnectionQuality(ConnectionInfo mConnectionInfo, int networkType) {


        int downSpeed = 0;
        String speedUnits = "Mbps";
        String typeNetwork = "CELLULAR_UNKNOWN_NETWORK_TYPE";

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.ONLY_SNAPSHOTS);
                speedUnits = "Kbps";
                downSpeed = 0;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                downSpeed = 100;
                typeNetwork = "GPRS";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.ONLY_SNAPSHOTS);
                speedUnits = "Kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                downSpeed = 50;
                typeNetwork = "EDGE";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.ONLY_SNAPSHOTS);
                speedUnits = "Kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                downSpeed = 400;
                typeNetwork = "UMTS";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.SD);
                speedUnits = "Kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                downSpeed = 14;
                typeNetwork = "CDMA";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.ONLY_SNAPSHOTS);
                speedUnits = "Kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                downSpeed = 400;
                typeNetwork = "EDVO_0";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.ONLY_SNAPSHOTS);
                speedUnits = "Kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                downSpeed = 600;
                typeNetwork = "EDVO_A";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.SD);
                speedUnits = "Kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                downSpeed = 50;
                typeNetwork = "1xRTT";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.ONLY_SNAPSHOTS);
                speedUnits = "Kbps";
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                downSpeed = 2;
                typeNetwork = "HSDPA";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.HD);
                speedUnits = "Mbps";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                downSpeed = 1;
                typeNetwork = "HSUPA";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.HD);
                speedUnits = "Mbps";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                downSpeed = 700;
                typeNetwork = "HSPA";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.SD);
                speedUnits = "Kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                downSpeed = 25;
                typeNetwork = "IDEN";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.ONLY_SNAPSHOTS);
                speedUnits = "Kbps";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                typeNetwork = "EVDO_B";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.HD);
                speedUnits = "Mbps";
                downSpeed = 5;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                typeNetwork = "LTE";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.HD);
                speedUnits = "Mbps";
                downSpeed = 10;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                typeNetwork = "EHRPD";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.SD);
                speedUnits = "Mbps";
                downSpeed = 1;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                typeNetwork = "HSPAP";
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.HD);
                speedUnits = "Mbps";
                downSpeed = 10;

                break;
            default:
                mConnectionInfo.setmQualityType(ConnectionInfo.QualityConnectionStreamType.SD);
                speedUnits = "Kbps";
        }
        Log.v("MOBILE SPEED", Integer.toString(downSpeed) + " " + speedUnits);
        mConnectionInfo.setmSpeedConnection(downSpeed);
        mConnectionInfo.setmSpeedUnitsConnection(speedUnits);
        mConnectionInfo.setmTelephonyTypeNetwork(networkType);
        mConnectionInfo.setmTypeNetwork(typeNetwork);
        // CommonSingleton receives only the number, so 700 from HSPA and 10 from LTE arrive
        // without their unit.
        CommonSingleton.getNetworkInfo().setAvailableBandwidth(downSpeed);
        CommonSingleton.getNetworkInfo().setCellularType(typeNetwork);

    }

    /**
     * Returns true when Wi-Fi is not enabled, or when the stored Wi-Fi signal difference is above
     * 35 (40 gives true, 20 gives false); false without ACCESS_WIFI_STATE.
     */
    public static boolean checkChangeQualityStream() {
        final Context context = LvgApplication.getContext();

        if (!isPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE)) return false;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            if (CommonSingleton.getNetworkInfo().getDifferenceValueWiFiSignal() > 35) {
                return true;
            } else return false;
        } else {
            return true;
        }
    }

    /**
     * Same rule as checkChangeQualityStream, except that a difference of -1 also returns true
     * here.
     */
    public static boolean checkWifiSignal() {
        final Context context = LvgApplication.getContext();

        if (!isPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE)) return false;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            if (CommonSingleton.getNetworkInfo().getDifferenceValueWiFiSignal() == -1 ||
                CommonSingleton.getNetworkInfo().getDifferenceValueWiFiSignal() > 35) {
                return true;
            } else return false;
        } else {
            return true;
        }
    }

    /**
     * True if any entry reports version "v1"; an empty list gives false. Calling equals on the
     * literal also covers entries whose version is null.
     */
    public static boolean isValidApiVersion(final List<ValidApi> validApiList) {
        for(final ValidApi api : validApiList) {
            if ("v1".equals(api.getVersion())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A maxWidth of 0 measures the width unconstrained; any other value forces exactly that width.
     * Height is always unconstrained. The layout call at (0,0) then gives the view real bounds, so
     * getWidth and getHeight report the measured size even for a view that is not attached.
     */
    public static void measureView(@NonNull final View v, final int maxWidth) {
        int measureWidth = (maxWidth != 0) ? View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(measureWidth, measureHeight);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }


    /**
     * Both inputs must be non-empty and the first must parse to a non-null authority. The
     * comparison ignores case, and a string with no scheme such as "host/path" parses as relative
     * with a null authority, which gives false.
     */
    public static boolean compareURIAuthority(final String authority1, final String authority2) {
        if (TextUtils.isEmpty(authority1)) return false;
        if (TextUtils.isEmpty(authority2)) return false;

        final Uri uri1 = Uri.parse(authority1);
        final Uri uri2 = Uri.parse(authority2);

        return uri1.getAuthority() != null && uri1.getAuthority().equalsIgnoreCase(uri2.getAuthority());
    }

    /**
     * Returns null for empty input, and also when the parsed text has no authority part.
     */
    public static String getURIAuthority(final String authorityURI) {
        if(TextUtils.isEmpty(authorityURI)) return null;

        final Uri uri = Uri.parse(authorityURI);
        return uri.getAuthority();
    }

    /**
     * "logcat -d" dumps the current log buffer and exits, so the read loop ends at the end of the
     * dump. The text goes to log.txt in the app's files directory, replacing any earlier file, and
     * is written with the platform default charset.
     */
    public static File getSystemLogFile() throws IOException {
        Process process = Runtime.getRuntime().exec("logcat -d");
        BufferedReader bufferedReader = new BufferedReader(
            new InputStreamReader(process.getInputStream()));

        StringBuilder log = new StringBuilder();
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            log.append(line).append("\n");
        }

        Context context = LvgApplication.getContext();
        File directory = context.getFilesDir();
        File outputFile = new File(directory, "log.txt");
        FileOutputStream outputStream = new FileOutputStream(outputFile);

        OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream);
        outputWriter.write(log.toString());
        outputWriter.close();

        return outputFile;
    }

    /**
     * Compares this app's package name, ignoring case, against every entry of
     * SettingsConstants.LVG_APPS.
     */
    @Deprecated
    public static boolean isCheckZalrotiaApplication(){
        final String packageName = CommonUtils.getAppInfo().packageName;

        for (int i = 0; i < SettingsConstants.LVG_APPS.length; i++) {
            if(packageName.equalsIgnoreCase(SettingsConstants.LVG_APPS[i])) return true;
        }

        return false;
    }

    /**
     * Returns an empty list when the directory is missing, cannot be listed, or is empty.
     * Otherwise it returns a new mutable list of the directory's direct entries, which may include
     * subdirectories.
     */
    @NonNull
    public static List<File> getCustomLogFiles() {
        String path = FileUtils.getCustomLogsPath();
        final File dir = new File(path);
        if (!(dir.exists()) || (dir.listFiles() == null) || dir.listFiles().length == 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(dir.listFiles()));
    }

    public static int getAndroidAPILevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Maps the configuration orientation constant to text; any value other than the three listed
     * also gives "undefined".
     */
    public static String getOrientation() {
        Context context = LvgApplication.getContext();
        int type = context.getResources().getConfiguration().orientation;
        switch (type) {
            case Configuration.ORIENTATION_UNDEFINED:
                return "undefined";
            case Configuration.ORIENTATION_PORTRAIT:
                return "portrait";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "landscape";
        }

        return "undefined";
    }


    /**
     * Display.getSize fills the Point with the display area available to the app, in pixels.
     */
    public static Screen getRealScreenSize(AppCompatActivity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return new Screen(size.x, size.y);
    }

    /**
     * Angles from 330 to 360 or 0 to 30 return 270, angles from 150 to 210 return 90, and anything
     * else (including negative values or values above 360) returns 0; for example 350 gives 270,
     * 180 gives 90 and 45 gives 0.
     */
    public static int isPortrait(int angle) {

        boolean a = (angle >= 330 && angle <= 360) || (angle >= 0 && angle <= 30);
        boolean b = (angle >= 150 && angle <= 210);


        if (a) {
            return 270;
        } else if (b) {
            return 90;
        } else {
            return 0;
        }

    }

    /**
     * Appends "/share/" and the id to the configured API server base as plain text, with no
     * encoding of the id.
     */
    public static String getShareUrl(String id) {
        return CommonSingleton.getInstance().getLvgConf().getAPIServerConf().server + "/share/" + id;
    }

    /**
     * Returns the uppercased ANDROID_ID, or the fixed text "AndroidUidDoesNotExist" when there is
     * no resolver or the setting is null.
     */
    public static String getAndroidUid() {
        Context context = LvgApplication.getContext();
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            String s = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
            if (s != null) {
                s = s.toUpperCase();
                return s;
            }
        }
        return "AndroidUidDoesNotExist";
    }

    /**
     * Reads FLAG_DEBUGGABLE from the installed app's flags; returns false when the context is not
     * yet available.
     */
    public static boolean isDebugMode() {
        Context context = LvgApplication.getContext();
        if (context == null) return false;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int appFlags = applicationInfo.flags;
        if ((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) return true;
        return false;
    }

    //check phone number and email from mobile.
    public static boolean isCheckPhoneNumber(String phoneNumber) {
        return PHONE_PATTERN.matcher(phoneNumber).matches();
    }

    public static boolean isCheckValidEmail(String inputEmail) {
        return EMAIL_ADDRESS_PATTERN.matcher(inputEmail).matches();
    }

    /**
     * Tries the email pattern first and falls back to the phone pattern, so either form passes.
     */
    public static boolean isCheckEmailOrPhoneNumber(String email) {
        return isCheckValidEmail(email) || isCheckPhoneNumber(email);
    }


    //sha1
    public static String getSha1ByString(String string) {
        // Hashes the UTF-8 bytes of the text and returns 40 lowercase hex characters (20 digest
        // bytes, two characters each). Returns null if SHA-1 or UTF-8 is unavailable; a null input
        // throws.
        MessageDigest messageDigest;
        byte[] result;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(string.getBytes("UTF-8"));
            result = messageDigest.digest();
            return convertToHex(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the high nibble and then the low nibble of each byte, always two characters per byte.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // The byte is widened to a sign-extended int before the shift, so the 0x0F mask is
            // what keeps the value 0 to 15: byte 0xFF becomes -1, and -1 >>> 4 & 0x0F gives 15,
            // written as 'f'.
            int halfByte = (b >>> 4) & 0x0F;
            int twoHalves = 0;
            do {
                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));
                halfByte = b & 0x0F;
            } while (twoHalves++ < 1);
        }
        return buf.toString();
    }

    /**
     * Returns the text after the first '-': "sha1-abc" gives "abc". With no '-', indexOf returns
     * -1, the start becomes 0, and the whole string comes back.
     */
    public static String getSha1CodeByHash(String hash) {
        return hash.substring(hash.indexOf("-") + 1, hash.length());
    }

    /**
     * Ignores case, so an uppercase hex digest matches the lowercase output of getSha1ByString.
     */
    public static boolean checkHashCodes(String hashBlock, String hashLocal) {
        return (hashBlock.equalsIgnoreCase(hashLocal));
    }

    //get mime type by uri
    public static String getMimeTypeFromUri(Context context, Uri uri) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Returning true consumes every touch event, so the view's own touch handling, including
     * clicks, never runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static View.OnTouchListener getDummyTouchListener() {
        return (v,event) -> true;
    }

    /**
     * Builds "AppName/version (model; Android release; vm-name vm-version;)" and passes it through
     * TextFormatterUtils.removeSpecialCharacters. If that cleanup throws, the unfiltered string is
     * kept; if building the string throws, the result stays "Android".
     */
    public static String getUserAgent() {
        String userAgent = "Android";
        try {
            userAgent = LvgApplication.toString(R.string.app_name_long) + "/" + getVersionName() +
                " (" + getDeviceModel() + "; Android " + getDeviceOSVersion() +
                "; " + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version") + ";)";
            userAgent = TextFormatterUtils.removeSpecialCharacters(userAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userAgent;
    }

    /**
     * Throws IllegalArgumentException when the code lacks the "android.permission." prefix.
     * Otherwise it returns the system's label for the permission, or the code unchanged when the
     * lookup fails.
     */
    public static String getHumanReadablePermissionName(@NonNull final String permissionCode) {
        if (!permissionCode.contains("android.permission.")) {
            throw new IllegalArgumentException("Permission code must contains 'android.permission.'");
        }
        final PackageManager pm = LvgApplication.getContext().getPackageManager();
        PermissionInfo permissionInfo = null;
        try {
            permissionInfo = pm.getPermissionInfo(permissionCode, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissionInfo != null ?
            permissionInfo.loadLabel(pm).toString() :
            permissionCode;
    }

    /**
     * Checks whether the given permission is granted to the application.
     *
     * @return false if the permission is denied, true otherwise
     */
    private static boolean isPermissionGranted(final String permission) {
        // Only PERMISSION_DENIED counts as a refusal; every other result is treated as granted. A
        // refusal is also logged.
        if (ContextCompat.checkSelfPermission(LvgApplication.getContext(), permission) == PackageManager.PERMISSION_DENIED) {
            Log.e(TAG, "isPermissionGranted() return false for " + permission);
            return false;
        }
        return true;
    }

    /**
     * Probes the microphone by fully configuring a MediaRecorder against a scratch file in the
     * cache directory and preparing it. Any exception during setup or prepare marks the mic
     * unavailable. Returns false at once while CommonSingleton reports an active call.
     */
    public static boolean getMicrophoneAvailable() {
        //if client is currently in the call - false
        if(CommonSingleton.getInstance().isCall()) return false;

        MediaRecorder recorder = new MediaRecorder();

        boolean available = true;
        try

        {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(0);
            recorder.setAudioEncoder(0);
            File tempFile = new File(LvgApplication.getContext().getCacheDir(), "MediaUtil#micAvailTestFile");
            recorder.setOutputFile(tempFile.getAbsolutePath());
            recorder.prepare();
        } catch (Exception exception) {
            available = false;
        }

        // The recorder is released on both paths so the probe never keeps the microphone open.
        recorder.release();
        return available;
    }

    /**
     * Removes the user's font scale: the pixel size is divided by scaledDensity and then converted
     * back with plain density. With a 16sp dimension, density 2 and font scale 1.5, scaledDensity
     * is 3, so 48px becomes 16 and then 32px. The division uses the app's metrics, while dpToPx
     * uses the system metrics.
     */
    public static int pxNotScaledByDimension(@DimenRes final int dimen){
        final Context context = LvgApplication.getContext();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dpToPx((int)(context.getResources().getDimensionPixelSize(dimen) / metrics.scaledDensity));
    }

    /**
     * The cast truncates toward zero, so with density 2.625, 27px becomes 10dp (10.28 truncated).
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Uses the system display density and truncates, so with density 2.625, 10dp becomes 26px
     * (26.25 truncated).
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    /**
     * Any NumberFormatException gives the default, and Integer.parseInt throws that exception for
     * a null input too, so null also yields defaultValue.
     */
    public static int parseInt(final String s, final int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A null dialog counts as not open.
     */
    public static boolean isOpenDialog(final Dialog dialog) {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }



    /**
     * Valid only when the text parses as a JSON object or, failing that, as a JSON array; a bare
     * number or quoted string returns false.
     */
    public static boolean isJSONValid(final String json) {
        try {
           new JSONObject(json);
        } catch (final JSONException jex) {
            try {
                new JSONArray(json);
            } catch(final JSONException jex2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the second element of each range is compared to the frame rate. For ranges {15,30} and
     * {30,30}, a rate of 30 returns true, while 15 returns false even though it falls inside the
     * first range.
     */
    public static boolean isSupportFPS(final List<int[]> fpsList, final int mFrameRate) {
        for (int[] videoFPS: fpsList) {
            int minFps = videoFPS[0];
            if (mFrameRate == videoFPS[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works out the preview rotation for camera id 0 from that camera's sensor orientation and the
     * current display rotation. For a front camera, sensor 270 at display 90 gives (270+90)%360 =
     * 0, then (360-0)%360 = 0. For a back camera, sensor 90 at display 0 gives (90-0+360)%360 =
     * 90.
     */
    public static int setPreviewOrientation() {
        int rotation;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);

        WindowManager wm = (WindowManager) LvgApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotate = wm.getDefaultDisplay().getRotation();

        int degrees = 0;
        // Turns the Surface rotation constant into degrees; an unlisted value keeps 0.
        switch (rotate) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation + degrees) % 360;
            // The front camera's preview is mirrored, so the summed angle is turned into its
            // complement within 0 to 359.
            rotation = (360 - rotation) % 360;
        } else {
            rotation = (info.orientation - degrees + 360) % 360;
        }

        String deviceName = DeviceName.getDeviceName();
        // The two listed device names always get rotation 0, whatever the computed value was.
        if (GALAXY_S4.equals(deviceName) || GALAXY_J7.equals(deviceName)) {
            rotation = 0;
        }
        return rotation;
    }

    /**
     * Each of the four sizes is given in dp and converted to pixels. Two ValueAnimators run
     * together for the same duration, and each writes layoutParams.height on every update. The
     * view must already have layout params, or the first update throws.
     */
    public static void resizeWithAnimation(final View view, int from1a, int to1a, int from2a, int to2a, int duration) {
        int from1 = CommonUtils.dpToPx(from1a);
        int to1 = CommonUtils.dpToPx(to1a);
        int from2 = CommonUtils.dpToPx(from2a);
        int to2 = CommonUtils.dpToPx(to2a);

        ValueAnimator vw = ValueAnimator.ofInt(from1, to1);
        vw.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        vw.setDuration(duration);
        ValueAnimator va = ValueAnimator.ofInt(from2, to2);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        va.setDuration(duration);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(vw,va);
        animSet.start();
    }

    /**
     * A NameNotFoundException means the package is not visible to this app and gives false; any
     * non-null PackageInfo gives true.
     */
    public static boolean isGooglePhotosInstalled() {
        final PackageManager packageManager = LvgApplication.getContext().getPackageManager();
        try {
            if(packageManager.getPackageInfo(GOOGLE_PHOTOS_PACKAGE_NAME, 1) != null) return true;
        } catch(final PackageManager.NameNotFoundException ex) {
            return false;
        }
        return false;
    }

    /**
     * Sets the size in raw pixels taken from pxNotScaledByDimension, so the user's font-scale
     * setting does not enlarge this text.
     */
    public static void setTextNormalSize(@NonNull final TextView textView, @DimenRes final int dimen){
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,pxNotScaledByDimension(dimen));
    }
}
