/*
 * Records snapshots of network availability and of the number of UploadFiles rows in the
 * offline_upload_statistic table. Each updateStatistic call adds one snapshot.
 * buildStatisticReport turns all stored snapshots into a tab-separated text table, and clear
 * deletes them all.
 */
package com.zalrotia.sdk.db.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Table(name = "offline_upload_statistic", id = "_id")
public class OfflineUploadStatistic extends Model
{
	@Column(name = "timestamp")
	private Date timestamp;

	@Column(name = "is_wifi_available")
	private boolean isWifiAvailable;

	@Column(name = "is_mobile_available")
	private boolean isMobileAvailable;

	/**
	 * Count of UploadFiles rows at snapshot time, stored in the file_total column.
	 */
	@Column(name = "file_total")
	private int fileCounter;

	/**
	 * The header line is always written, so with no rows the report is just the header. Each row
	 * gives the time as dd/MM/yyyy HH:mm, then the Wi-Fi flag, the mobile flag and the count.
	 */
	public static String buildStatisticReport()
	{
		StringBuilder result = new StringBuilder();
		List<OfflineUploadStatistic> offlineUploadStatisticList = new Select().from(OfflineUploadStatistic.class).execute();
		result.append("Time").append("\t").append("isWifiAvailable").append("\t").append("isMobileAvailable").append("\t").append("fileCounter").append("\n");
		if(offlineUploadStatisticList != null)
		{
			for(OfflineUploadStatistic offlineUploadStatistic : offlineUploadStatisticList)
			{
				String time = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(offlineUploadStatistic.timestamp);
				result.append(time).append("\t").append(offlineUploadStatistic.isWifiAvailable).append("\t").append(offlineUploadStatistic.isMobileAvailable).append("\t").append(offlineUploadStatistic.fileCounter).append("\n");
			}
		}
		return result.toString();
	}

	/**
	 * Removes every snapshot, so reports built afterwards contain only the header.
	 */
	public static void clear()
	{
		new Delete().from(OfflineUploadStatistic.class).execute();
	}

	@SuppressLint("MissingPermission")
	public static void updateStatistic(Context context)
	{
		// Counts all rows in UploadFiles, whatever their state.
		int fileCounter = new Select().from(UploadFiles.class).count();

		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = false;
		boolean isWifiConnected = false;

		// Without a ConnectivityManager both flags stay false.
		if(cm != null)
		{
			final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isConnectedOrConnecting())
				isConnected = true;
			// isConnected is reused: after this step it is true only for a mobile network, while
			// Wi-Fi is tracked separately. A connected Wi-Fi snapshot therefore records mobile as
			// false, and any other network type leaves both flags false.
			if(isConnected)
			{
				isConnected = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
				isWifiConnected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
			}
		}

		OfflineUploadStatistic offlineUploadStatistic = new OfflineUploadStatistic();
		offlineUploadStatistic.timestamp = new Date();
		offlineUploadStatistic.isMobileAvailable = isConnected;
		offlineUploadStatistic.isWifiAvailable = isWifiConnected;
		offlineUploadStatistic.fileCounter = fileCounter;
		offlineUploadStatistic.save();
	}
}
