package com.zalrotia.sdk2.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Month-first with literal separators, for example 03-15-2024T10:20:30.000+0000.
     */
    private static final String DEFAULT_DATE_FORMAT = "MM'-'dd'-'yyyy'T'HH':'mm':'ss'.'SSSZ";
    private static final String VIDEO_PLAYBACK_FORMAT = "mm:ss";

    private static final String DEFAULT_SEPARATOR = ".";

    private static final String TIME_24H = "HH:mm";

    private static final String TIME_AMPM = "h:mm a";

    private static final int VIDEO_PLAYBACK = 0;
    private static final int CLAIM = 1;
    private static final int VIDEO_LIST = 2;
    private static final int HELP_SCREEN = 3;

    // NON INSTANTIABLE
    private DateUtils() {
    }

    /**
     * Converts date in server format ("MM'-'dd'-'yyyy'T'HH':'mm':'ss'.'SSSZ") to millis
     *
     * @param date date in server format
     * @return millis
     */
    public static long convertDateToMillis(@NonNull String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.ROOT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsedDate;
        try {
            parsedDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparsable input falls back to the current time instead of failing.
            parsedDate = new Date(System.currentTimeMillis());
        }
        return parsedDate.getTime();
    }

    /**
     * Convert seconds to format for different usecases.
     * Use DateUtils.VIDEO_PLAYBACK on playback screen
     * Use DateUtils.CLAIM for claim details screen
     *
     * <p>On playback screen method returns value as 00:00.
     * <p>On claim details screen and other - as format {@link DateUtils#DEFAULT_DATE_FORMAT}
     *
     * @param seconds seconds to be parsed
     * @param pattern video playback or Claim details pattern
     * @return string representation of seconds
     */
    public static String convertSecondsToFormat(int seconds, int pattern) {
        String format = (pattern == VIDEO_PLAYBACK) ? VIDEO_PLAYBACK_FORMAT : DEFAULT_DATE_FORMAT;
        // The sign is dropped, so -75 and 75 both give 01:15. A playback length is read in UTC, so
        // zones on half-hour offsets do not shift its minutes.
        Date date = new Date(Math.abs((long) seconds) * 1000L);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ROOT);
        if (pattern == VIDEO_PLAYBACK) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat.format(date);
    }

    /**
     * Returns date as String in server format ("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ").
     *
     * @param date date to be converted
     * @return date as String in server format or null if received date is null
     */
    @Nullable
    public static String convertToServerFormat(Date date) {
        if (date == null) {
            return null;
        }
        // Year-first, unlike DEFAULT_DATE_FORMAT, and uses the device time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ", Locale.US);
        return sdf.format(date);
    }

    /**
     * Method to parse date suitable to current device settings
     */
    public static String dateToDeviceFormat(@NonNull Context context, @DatePattern int pattern, @NonNull Date date) {
        return dateToDeviceFormat(context, pattern, date, DEFAULT_SEPARATOR);
    }

    /**
     * Method to parse date into string corresponding user's preferences, contained in system settings
     *
     * @param context         context
     * @param dateFormatType  selected format for target type (title, subtitle, video)
     * @param date            date to be parsed
     * @param defDateSeparator separator that replaces "." in the device date pattern for the claim format
     * @return date parsed to current locale
     */
    public static String dateToDeviceFormat(@NonNull Context context, @DatePattern int dateFormatType,
                                            @NonNull Date date, @NonNull String defDateSeparator) {

        String format; // format of target text
        String timeFormat = DateFormat.is24HourFormat(context) ? TIME_24H : TIME_AMPM;

        switch (dateFormatType) {
            case VIDEO_PLAYBACK: // mm:ss
                format = VIDEO_PLAYBACK_FORMAT;
                break;
            case CLAIM: // MM.dd.yyyy
                format = getDeviceDateFormatPattern(context);
                // Device patterns with other separators, such as "/", are left unchanged.
                if (!TextUtils.equals(DEFAULT_SEPARATOR, defDateSeparator)) {
                    format = format.replace(".", defDateSeparator);
                }
                break;
            case VIDEO_LIST: // MM.dd.yyyy | formatTime
                format = getDeviceDateFormatPattern(context) + " | " + timeFormat;
                break;
            case HELP_SCREEN:
                format = getDeviceDateFormatPattern(context) + " | " + timeFormat;
                break;
            default:
                format = DEFAULT_DATE_FORMAT;
        }

        // Locale.ROOT keeps digits and month text the same regardless of the device language.
        SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ROOT);

        return parser.format(date);
    }

    /**
     * This method returns the date pattern setted in android settings ("M/d/yyyy", "dd/M/yyyy" etc.)
     */
    private static String getDeviceDateFormatPattern(@NonNull Context context) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(context);
        return sdf.toPattern();
    }

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time) {
        long now = new DateTime(DateTimeZone.UTC).getMillis();
        // Zero or negative times give null, not a label.
        if (time <= 0) {
            return null;
        }

        // A time in the future gives a negative difference, which reads as "just now".
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division truncates, so 49 minutes 59 seconds gives "49 minutes ago".
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            // From 50 to 89 minutes the result rounds to "an hour ago". Results of 1 to 23 hours
            // start at 90 minutes.
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            // 48 hours or more prints whole days, so 71 hours gives "2 days ago".
            return diff / DAY_MILLIS + " days ago";
        }
    }

    /**
     * Returns date from server format ("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ" or "yyyy-MM-dd")
     *
     * @param date date from server in String format
     * @return date or null if received date can't be parsed
     */
    @Nullable
    public static Date parseDateFromServerFormat(String date) {
        try {
            SimpleDateFormat sdf;
            // Length picks the pattern: longer than the 10 characters of yyyy-MM-dd means a full
            // timestamp.
            if (date.length() > 10) {
                sdf = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ", Locale.US);
                return sdf.parse(date);
            } else {
                sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                return sdf.parse(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scope restriction to ensure correct method call params.
     * Use methods to get correct values
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DatePattern {
    }

    /**
     * Methods returns correct constant value for method
     * {@link #dateToDeviceFormat(Context, int, Date, String)}
     */
    public static int videoPatternCode() {
        return VIDEO_PLAYBACK;
    }

    public static int claimPatternCode() {
        return CLAIM;
    }

    public static int videoListPatternCode() {
        return VIDEO_LIST;
    }

    public static int helpScreenPatternCode() {
        return HELP_SCREEN;
    }
}
