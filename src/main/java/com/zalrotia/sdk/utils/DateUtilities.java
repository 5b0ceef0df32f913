/*
 * Formats, parses and compares dates for the SDK, using SimpleDateFormat with fixed patterns and
 * Joda-Time for day-based logic. A new formatter is built on each call, and most calls use
 * Locale.US so digits and AM/PM markers stay the same whatever the device language. The
 * current-date helpers format the clock to a string and parse it back through stringDateToDate,
 * which returns null instead of throwing on bad input. The upload check splits an "HH:mm" sync
 * time and places it on the current day in the default time zone, then compares that with the last
 * upload instant.
 */
package com.zalrotia.sdk.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.LvgApplication;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtilities {

    private static final String TAG = "DateUtilities";
    public static final String DATE_FORMAT_MM_DD_YYYY = "MM/dd/yyyy";
    public static final String DATE_FORMAT_FOR_REPORTS = "MM/dd/yyyy hh:mm a";
    public final static String DATE_FORMAT_STANDART = "yyyy-MM-dd HH:mm:ss";
    public final static String DATE_FORMAT = "yyyy-MM-dd";
    public final static String TIME_FORMAT = "HH:mm:ss";
    public final static String FCM_DATE_FORMAT = "yyyy/MM/dd";
    public final static String DATE_FORMAT_FOR_FILE_NAME = "yyyyddMM_HHmmss";
    public final static String DATE_FORMAT_ISO_FOR_SERVER = "yyyy-MM-dd'T'HH:mm:ssZZ";
    public final static String DATE_FORMAT_FOR_FILE_NAME_WITH_MILLIS = "yyyyddMM_HHmmssSSS";
    public static final String DATE_FORMAT_EXIF = "yyyy:MM:dd HH:mm:ss";

    /**
     * Marker for String parameters that hold a format pattern; with SOURCE retention it is not
     * kept in class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DateFormat {}

    /**
     * Round-tripping through the standard pattern drops milliseconds, so the result is the current
     * time truncated to whole seconds.
     */
    public static Date getCurrentDateAsDate() {
        return stringDateToDate(getCurrentDateTimeAsString());
    }

    /**
     * The UTC wall-clock text is parsed with the default time zone, so the returned Date is that
     * clock reading interpreted as local time.
     */
    public static Date getCurrentUTCdateAsDate() {
        return stringDateToDate(getUTCdateAsString());
    }

    public static String getCurrentDateTimeAsString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_STANDART, Locale.US);
        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);
    }

    public static String getCurrentDateTimeAsString(@DateFormat String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);
    }

    public static String getCurrentDateTimeAsString(@DateFormat String dateFormat, @NonNull Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
        return simpleDateFormat.format(date);
    }

    public static String getLongDateAsString(@DateFormat String dateFormat, long date) {
        return new SimpleDateFormat(dateFormat, Locale.US).format(new Date(date));
    }

    /**
     * Parses with the "yyyy-MM-dd HH:mm:ss" pattern. A ParseException is printed and yields null,
     * so callers must handle a null result.
     */
    public static Date stringDateToDate(String date) {
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(DATE_FORMAT_STANDART, Locale.US);
        Date setDate = null;
        try {
            setDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return setDate;
    }

    public static Date stringDateToDate(String date, @DateFormat String dateFormat) {
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(dateFormat, Locale.US);
        Date setDate = null;
        try {
            setDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return setDate;
    }

    public static String getUTCdateAsString() {
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(DATE_FORMAT_STANDART, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);
    }

    /**
     * Joda prints milliseconds and the numeric offset of the default zone, in the form
     * yyyy-MM-dd'T'HH:mm:ss.SSSZZ.
     */
    public static String getDateTimeAsISOString(Date date) {
        return ISODateTimeFormat.dateTime().print(date.getTime());
    }

    public static boolean is24HoursFormat(){
        return android.text.format.DateFormat.is24HourFormat(LvgApplication.getContext());
    }

    /**
     * The result always carries the "(Europe/Kiev) " prefix in front of the formatted time.
     */
    public static String getCurrentTimeAsKievTimezone() {
        Date date = new Date();
        @DateFormat String sdfDate = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(sdfDate, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Kiev"));
        String strDate = sdf.format(date);
        return "(Europe/Kiev) " + strDate;
    }

    public static String getCurrentTimeBy24hoursEnabled(long timeInMillis){
        String timeFormat;

        if (is24HoursFormat()){
            timeFormat = "HH:mm";
        } else {
            timeFormat = "hh:mm a";
        }

        // Unlike the other formatters this one uses the device locale, so the AM/PM text follows
        // the user's language.
        return  new SimpleDateFormat(timeFormat, Locale.getDefault()).format(new Date(timeInMillis));
    }

    /**
     * Turns "14:05" into the millis of today at 14:05:00.000 in the default zone. Any exception
     * returns 0, including null, a missing minute part, non-digits or an hour above 23.
     */
    @NonNull
    public static Long convertServerSyncOverridedTimeToMillis(String overriddenSyncTime) {
        try {
            String[] cameraTime = overriddenSyncTime.split(":");
            int cameraHour = Integer.valueOf(cameraTime[0]);
            int cameraMinute = Integer.valueOf(cameraTime[1]);
            DateTime todayTime = new DateTime();
            return todayTime.withTime(cameraHour, cameraMinute, 0, 0).getMillis();
        } catch (Exception e) {
            return 0l;
        }
    }

    public static boolean ifFileShouldBeUploaded(String overriddenSyncTime, long lastUploadedTimeMillis) {
        return ifFileShouldBeUploaded(overriddenSyncTime, lastUploadedTimeMillis, System.currentTimeMillis());
    }

    /**
     * currentTime is a parameter so the rule can be evaluated for any moment. A null or empty sync
     * time means no schedule, so the result is false.
     */
    public static boolean ifFileShouldBeUploaded(String overriddenSyncTime, long lastUploadedTimeMillis, long currentTime) {
        if(TextUtils.isEmpty(overriddenSyncTime)) {
            return false;
        }

        try {
            String[] syncTime = overriddenSyncTime.split(":");
            int syncHour = Integer.valueOf(syncTime[0]);
            int syncMinute = Integer.valueOf(syncTime[1]);
            DateTime syncTodayDateTime = new DateTime(currentTime).withTime(syncHour, syncMinute, 0, 0);

            DateTime lastUploadTime = new DateTime(lastUploadedTimeMillis);
            DateTime todayDateTime = new DateTime(currentTime);

            // Example: with sync "02:30", now 10:00 and the last upload yesterday at 23:00, 23:00
            // is before today's 02:30, so an upload is due; a last upload today at 03:00 returns
            // false.
            if (todayDateTime.isAfter(syncTodayDateTime)) {
                return (lastUploadTime.getMillis() <= syncTodayDateTime.getMillis());
            } else {
                // Here now is not after the sync time, so timeToUpload holds only when the two
                // coincide. Outside that moment, only a last upload time of 0 (never uploaded)
                // returns true.
                boolean uploadFileNeverTime = (lastUploadedTimeMillis == 0);
                boolean yesterdayEnd = lastUploadTime.toLocalDate().isBefore(todayDateTime.toLocalDate());
                boolean timeToUpload = (todayDateTime.getMillisOfDay() >= syncTodayDateTime.getMillisOfDay());

                return uploadFileNeverTime || (yesterdayEnd && timeToUpload);
            }
        } catch (Exception e) {
            // malformed sync time: treat as not due for upload
        }

        return false;
    }

    /**
     * File or directory should be removed if age more than 1 day
     */
    public static boolean isLogFileShouldBeRemoved(DateTime fileDateTime) {
        // The comparison uses calendar dates in the default zone, not elapsed hours, so a file
        // from 23:59 yesterday qualifies just after midnight. A null date returns false.
        if (fileDateTime != null) {
            DateTime todayDateTime = new DateTime(System.currentTimeMillis());

            return fileDateTime.toLocalDate().isBefore(todayDateTime.toLocalDate());
        }
        return false;
    }
}
