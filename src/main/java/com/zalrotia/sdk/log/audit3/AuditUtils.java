/*
 * Gathers the time, device, network and session values that JSONAudit.create puts into each audit
 * record. Each method is a standalone static lookup with no shared state.
 */
package com.zalrotia.sdk.log.audit3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.zalrotia.sdk.helpers.online.quality.StreamQualityMode;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

import restmodule.models.Session;

public class AuditUtils {

    /**
     * Returns null when the telephony service is unavailable.
     */
    public static String getCarrierName(Context context) {
        // Get carrier name (Network Operator Name)
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            return manager.getNetworkOperatorName();
        } else {
            return null;
        }
    }

    /**
     * Formats the current time in GMT as yyyy-MM-dd'T'HH:mm:ss. There are no milliseconds and no
     * zone suffix, so a reader of the value must already know it is GMT.
     */
    public static String getCreatedAt() {
        Calendar calendar = Calendar.getInstance();
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return sdf.format(calendar.getTime());
    }

    /**
     * Uses the same pattern in the device's default time zone. On a device at GMT+2 this value is
     * two hours ahead of getCreatedAt.
     */
    public static String getCreatedAtLocal() {
        Calendar calendar = Calendar.getInstance();
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        return sdf.format(calendar.getTime());
    }

    /**
     * Walks the interfaces in the order the system lists them and returns the first non-loopback
     * IPv4 address. An IPv6-only setup or a SocketException gives null.
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only WiFi and mobile get a name; any other connection type maps to NONE.
     */
    public static String getNetworkType() {
        if (CommonSingleton.getNetworkInfo().getNetworkType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else {
            if (CommonSingleton.getNetworkInfo().getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
                return "CELLULAR";
            } else {
                return "NONE";
            }
        }
    }

    /**
     * Returns the connection info's own type string; JSONAudit.create uses this overload.
     */
    public static String getNetworkType(Context context) {
        return CommonUtils.getConnectionInfo().getmTypeNetwork();
    }

    public static String getStatus(boolean success) {
        if (success) {
            return "success";
        } else {
            return "error";
        }
    }

    /**
     * Any mode other than MD or HD, null included, is reported as LD.
     */
    public static String getType(StreamQualityMode mode) {
        if (mode == StreamQualityMode.MD_MODE) {
            return "MD";
        } else if (mode == StreamQualityMode.HD_MODE) {
            return "HD";
        } else {
            return "LD";
        }
    }

    /**
     * Returns null when no session is stored.
     */
    public static Integer getUserId() {
        Session session = SessionPrefs.getSession();
        if (session != null) {
            return session.getId();
        }
        return null;
    }
}
