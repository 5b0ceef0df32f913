/*
 * Refreshes the network details held in CommonSingleton's network info. Each update first resets
 * those fields to defaults, then fills in either WiFi details or a cellular provider name,
 * depending on the type of the active connection. The provider name comes from the default data
 * subscription's carrier when that is available, and otherwise from TelephonyManager's operator
 * name. When the active network is unavailable or not connected, a connection-state broadcast is
 * also sent. Any exception inside the main block is logged and reported to ErrorHandler.
 */
package com.zalrotia.sdk.helpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.beans.ConnectionInfo;
import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetworkStateHelper
{
	private static String TAG   =   NetworkStateHelper.class.getSimpleName ( );

	/***
	 * Returns the carrier name of the default data subscription, or null if it is not available.
	 */
	@TargetApi(22)
	public static String getCarrierName(Context context) {
		SubscriptionManager subscriptionManager;
		subscriptionManager = (SubscriptionManager) context
				.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

		int defaultSubscriptionId = getDefaultDataSubscriptionId(subscriptionManager);
		SubscriptionInfo subscription = null;
		if (defaultSubscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
			// Without READ_PHONE_STATE the lookup is skipped and the method returns null, so the
			// caller falls back to the operator name.
			if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
				subscription = subscriptionManager.getActiveSubscriptionInfo(defaultSubscriptionId);
			}
			if (subscription != null) {
				// The carrier name is a CharSequence and is converted to a String here.
				return subscription.getCarrierName().toString();
			}
		}
		return null;
	}

	/**
	 * On Android N and above the public static API is tried first; below N, or when that returns
	 * an invalid id, the method falls back to reflection.
	 */
	static int getDefaultDataSubscriptionId(SubscriptionManager subscriptionManager) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			int defaultSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
			if (defaultSubscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
				return defaultSubscriptionId;
			}
		}

		//Fall back to the hidden method on older platforms
		try {
			// Looks up the runtime class of the manager instance, so a platform subclass's method
			// can be found.
			Class<?> libClass = Class.forName(subscriptionManager.getClass().getName());
			try {
				Method m = libClass.getMethod("getDefaultDataSubId");
				try {
					// The reflective call returns a boxed Integer, which this cast unboxes.
					return (int) m.invoke(subscriptionManager);
				} catch (IllegalAccessException | InvocationTargetException e) {
					e.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Reached whenever the reflective lookup or invocation fails; getCarrierName then returns
		// null.
		return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
	}

	@SuppressLint("HardwareIds")
	public static void updateNetworkState ( )
	{
		String      cellularNetworkType;

		//Update mobile connection state
		ConnectionInfo  connectionInfo  =   CommonUtils.getConnectionInfo ( );
		// Set before the try block, so this value is updated even when the later lookups return
		// early or fail.
		CommonSingleton.getNetworkInfo ( ).setCurrentNetworkType ( connectionInfo.getmTypeNetwork ( ) );

		try
		{
			Context     context     =   LvgApplication.getContext ( ).getApplicationContext ( );
			ConnectivityManager conManager  =   (ConnectivityManager) context.getSystemService ( Context.CONNECTIVITY_SERVICE );

			// Resetting the fields on every call means an early return leaves defaults behind
			// rather than values from an earlier connection.
			CommonSingleton.getNetworkInfo ( ).setNetworkType ( 8 );
			CommonSingleton.getNetworkInfo ( ).setWiFiSSID ( "" );
			CommonSingleton.getNetworkInfo ( ).setWiFiSSIDName ( "" );
			CommonSingleton.getNetworkInfo ( ).setMacAddress ( "N/A" );
			CommonSingleton.getNetworkInfo ( ).setAvailableBandwidth ( 0 );
			CommonSingleton.getNetworkInfo ( ).setCellularProvider ( "" );

			if  ( null == conManager )
			{
				return;
			}

			NetworkInfo     activeNetwork   =   conManager.getActiveNetworkInfo ( );
			if  ( null == activeNetwork )
			{
				return;
			}
			// The broadcast does not stop the method; the type-specific fields below are still
			// filled in.
			if  ( !activeNetwork.isAvailable ( ) || !activeNetwork.isConnected ( ) )
			{
				Intent intent   =   new Intent ( );
				intent.setAction ( "com.zalrotia.CONNECTION_STATE_CHANGED" );
				context.sendBroadcast ( intent );
			}

			// The WiFi and mobile checks compare against different type constants, so at most one
			// of them runs per call.
			if  ( activeNetwork.getType ( ) == ConnectivityManager.TYPE_WIFI )
			{
				WifiManager wtManager   =   (WifiManager) context.getSystemService ( Context.WIFI_SERVICE );
				if  ( null == wtManager )
				{
					return;
				}
				WifiInfo wInfo          =   wtManager.getConnectionInfo ( );
				if  ( null == wInfo )
				{
					return;
				}

				// The SSID as WifiManager reports it is stored in both the SSID and SSID-name
				// fields.
				String			ssID    =   wInfo.getSSID ( );

				//Collect WiFi data
				CommonSingleton.getNetworkInfo ( ).setNetworkType ( ConnectivityManager.TYPE_WIFI );
				CommonSingleton.getNetworkInfo ( ).setWiFiSSID ( ssID );
				CommonSingleton.getNetworkInfo ( ).setWiFiSSIDName ( ssID );
				CommonSingleton.getNetworkInfo ( ).setMacAddress ( wInfo.getMacAddress ( ) );
				// WifiInfo reports link speed in Mbps, and that value is stored as the available
				// bandwidth.
				CommonSingleton.getNetworkInfo ( ).setAvailableBandwidth ( wInfo.getLinkSpeed ( ) );
				Log.v ( TAG, "Network type: " + "WiFi" );
				Log.v ( TAG, "WiFi SSID Name: " + CommonSingleton.getNetworkInfo ( ).getWiFiSSIDName ( ) );
				Log.v ( TAG, "WiFi SSID Id: " + CommonSingleton.getNetworkInfo ( ).getWiFiSSID ( ) );
				Log.v ( TAG, "WiFi Speed: " + CommonSingleton.getNetworkInfo ( ).getAvailableBandwidth ( ) );
			}
			if  ( activeNetwork.getType ( ) == ConnectivityManager.TYPE_MOBILE )
			{
				TelephonyManager tManager   =   (TelephonyManager) context.getSystemService ( Context.TELEPHONY_SERVICE );
				if  ( null == tManager )
				{
					return;
				}

				cellularNetworkType     =   "";
				// On CDMA phones the provider name gets the prefix "CDMA: ".
				if  ( tManager.getPhoneType ( ) == TelephonyManager.PHONE_TYPE_CDMA )
				{
					cellularNetworkType     =   "CDMA: ";
				}
				collectMobileData ( cellularNetworkType, tManager );
			}
		}
		catch   ( Exception er )
		{
			Log.e ( TAG, "Network type: " + "error" );
			ErrorHandler.getInstance ( ).setError ( er, "Network type: " + "error" );
			er.printStackTrace ( );
		}
	}

	private static void collectMobileData ( String cellularNetworkType, TelephonyManager tManager )
	{
		String  provider    =   null;
		// getCarrierName uses API 22 calls, so it runs only on LOLLIPOP_MR1 or later.
		if  ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 )
		{
			provider    =   getCarrierName ( LvgApplication.getContext ( ).getApplicationContext ( ) );
		}
		// For example, a CDMA phone with no subscription carrier stores "CDMA: " followed by the
		// operator name.
		String  currentProvider     =   cellularNetworkType + (( null   !=  provider ) ? provider : tManager.getNetworkOperatorName ( ) );

		CommonSingleton.getNetworkInfo ( ).setCellularProvider ( currentProvider );
		CommonSingleton.getNetworkInfo ( ).setNetworkType ( ConnectivityManager.TYPE_MOBILE );

		Log.v ( TAG, "Network type: " + "Mobile" );
		Log.v ( TAG, "Provider: " + CommonSingleton.getNetworkInfo ( ).getCellularProvider ( ) );
	}
}
