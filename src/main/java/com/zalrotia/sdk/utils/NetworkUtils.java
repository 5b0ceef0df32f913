/*
 * Collects network helpers: the connection type, a bitrate cap, the carrier name, airplane mode, a
 * check for connected interfaces, and an asynchronous reachability ping. The ping builds one
 * cached no-cache request for a single byte of the API server's ping page. It runs that request on
 * a small lazily created thread pool with a shared OkHttp client. It then reports the result to a
 * listener from the pool thread. The interface checks only ask Android for state, while the ping
 * actually contacts the server.
 */
package com.zalrotia.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.helpers.online.quality.Quality;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import restmodule.net.Rest;

public class NetworkUtils {
    /**
     * One client serves every ping, and each ping overwrites its timeouts just before making its
     * call.
     */
    private static OkHttpClient sPingClient = new OkHttpClient();
    /**
     * Built once, from the server configuration as it stands at the first ping; later
     * configuration changes do not reach it.
     */
    private static Request      sPingRequest;

    private static ThreadPoolExecutor sPingThreadPoolExecutor;

    public static final String getNetworkType() {
        return CommonUtils.getConnectionInfo().getmTypeNetwork();
    }

    /**
     * On an endpoint containing the marker string, 1,500,000 becomes 800,000 and 700,000 stays as
     * it is; other endpoints keep the quality's bitrate.
     */
    public static int correctBitrate(Quality quality) {
        int bitrate = quality.getVideoBitrate();
        if (Rest.getEndPoint().contains("livelogik") && bitrate >= 1000000) {
            bitrate = 800000;
        }
        return bitrate;
    }

    public static String getCarrierName(Context context){
        // Returns null when no telephony service is available.
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = null;
        if (manager != null) {
            carrierName = manager.getNetworkOperatorName();
        }
        return carrierName;
    }

//Private part
    private static Request getPingHttpRequest() {
        if (sPingRequest == null) {
            // The Range header asks for only the first byte, and noCache makes the request go to
            // the network instead of the cache.
            sPingRequest = new Request.Builder()
                .url(CommonSingleton.getInstance().getLvgConf().getAPIServerConf().server + "/ping.html")
                .header("Range", "bytes=0-0")
                .cacheControl(new CacheControl.Builder()
                                .noCache()
                                .build()
                )
                .build();
        }
        return sPingRequest;
    }

    private static ThreadPoolExecutor getPingThreadPoolExecutor() {
        if (sPingThreadPoolExecutor == null) {
            // The first task uses the single core thread. Further tasks queue up to 5, and then
            // extra threads are started up to 5 in total. Beyond 10 pending pings, execute throws
            // under the default abort policy. Extra threads end as soon as they are idle.
            sPingThreadPoolExecutor = new ThreadPoolExecutor(1, 5,
                            0, TimeUnit.MILLISECONDS,
                    new ArrayBlockingQueue(5));
        }
        return sPingThreadPoolExecutor;
    }

//Public part

    public static boolean isAirplaneModeEnabled() {
        // The default of 0 means a missing setting reads as airplane mode off.
        return Settings.System.getInt(LvgApplication.getContext().getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Only the mobile and Wi-Fi interfaces are checked. True means either one is connected, not
     * that the internet is reachable.
     */
    public static boolean isNetworkConnection(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return  (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) ||
                (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
        ;
    }

    /**
     * The default timeout is 15 seconds; the timeout is passed on in milliseconds.
     */
    public static void isInternetConnection(final OnIsInternetConnectionListener listener){
        isInternetConnection(listener, 15000);
    }

    /**
     * The timeout is in milliseconds and is applied separately to connect, read and write. The
     * listener runs on a pool thread, not the main thread.
     */
    public static void isInternetConnection(final OnIsInternetConnectionListener listener, final int timeout){
        getPingThreadPoolExecutor().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        OkHttpClient client = sPingClient;
                        client.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
                        client.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
                        client.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);
                        try {
                            // the ping asks for a single byte, so a reachable server answers 206 Partial Content
                            Response response = client.newCall(getPingHttpRequest()).execute();
                            // Closing the body frees the connection, and the status code stays
                            // readable afterwards.
                            response.body().close();
                            if (response.code() == 206) {
                                listener.onComplete(true);
                            } else {
                                listener.onComplete(false);
                            }
                        } catch (Exception e) {
                            // A timeout, an unreachable host or any other failure reports offline.
                            e.printStackTrace();
                            listener.onComplete(false);
                        }
                    }
                }
        );
    }

    //CallBacks
    public interface OnIsInternetConnectionListener {
        void onComplete(boolean isOnline);
    }
}
