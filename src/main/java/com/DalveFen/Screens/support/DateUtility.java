/*
 * Converts between date strings, Date objects and epoch milliseconds using the pattern constants
 * below. Each method builds a fresh SimpleDateFormat, so no formatter is shared across calls or
 * threads. Parse failures are caught, printed and turned into null, an empty string or the
 * unchanged input, except in parseUtcDateTime and parseUtcDateTimeC, which throw ParseException.
 * Time zone and locale differ between methods: some parse in GMT or UTC and format in the device
 * zone, others use the device zone throughout, and the locale is US, English or the device default
 * depending on the method.
 */
package com.DalveFen.Screens.support;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtility {

    /**
     * Patterns with "hh" are 12-hour and need "a" for AM/PM, while those with "HH" are 24-hour.
     */
    public static final String DD_MMM_HH_MM = "dd MMM, hh:mm a";
    public static final String DD_MMM_YYYY = "dd MMM yyyy";
    public static final String DD_MMM_YYYY_DASH = "dd-MMM-yyyy";
    public static final String DD_MM_YYYY = "dd-MM-yyyy";
    /**
     * Holds the same pattern as DD_MMM_HH_MM, with no year field.
     */
    public static final String DD_MMM_YYYY_A = "dd MMM, hh:mm a";
    public static final String MMM_DD_YYYY = "MMM dd, yyyy";
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String HH_MM_AM_PM = "hh:mm a";
    public static final String DD_MMM_YYYY_HH_MM_SS_DASH = "dd-MMM-yyyy HH:mm:ss";
    public static final String MMM_DD_YYYY_hh_mm_A = "MMM dd, yyyy hh:mm:ss a";
    public static final String YYYY_MM_DD_hh_mm_A_ = "yyyy-MM-dd, hh:mm:ss a";
    public static final String YYYY_MM_DD_hh_mm_A__ = "yyyy-MM-dd hh:mm:ss a";
    public static final String MMM_DD_YYYY_hh_mm_A_ = "MMM dd, yyyy, hh:mm a";
    public static final String MMM_DD_YYYY_hh_mm_A_C = "MMM dd, yyyy, hh:mm:ss a";
    public static final String MMM_DD_hh_mm_A_ = "MMM dd, hh:mm a";
    public static final String MMM_DD_hh_mm_A_1 = "MMM dd, yyyy hh:mm a";
    public static final String SERVER_FORMAT_WITH_ZONE2 = "yyyy-MM-dd hh:mm:ss a ZZZZZ";
    public static final String SERVER_FORMAT_WITH_ZONE1 = "yyyy-MM-dd HH:mm:ssz";
    /**
     * Identical pattern to SERVER_FORMAT_WITH_ZONE.
     */
    public static final String SERVER_FORMAT_WITH_ZONE_WITH_SPACE = "yyyy-MM-dd HH:mm:ss ZZZZ";
    public static final String SERVER_FORMAT_WITH_ZONE = "yyyy-MM-dd HH:mm:ss ZZZZ";
    public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String YYYY_MM_DD_HH_MM_A = "yyyy-MM-dd hh:mm a";
    /**
     * Single-letter h, m and s accept one- or two-digit fields when parsing.
     */
    public static final String YYYY_MM_DD_HH_MM_A_S = "yyyy-MM-dd h:m:s a";
    public static final String HH_MM_A = "hh:mm a";
    public static final String HH_MM = "HH:mm";


    public static long getCurrentTimeInRoundedMillis() {
        // Integer division drops the sub-second part, e.g. 12345 ms becomes 12000.
        return System.currentTimeMillis() / 1000 * 1000;
    }

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    public static int getCurrentTimeInSecond() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Parses the string as GMT and formats in the device zone, because a null second zone leaves
     * the output formatter on its default zone.
     */
    public static String formatDate(String inputFormat, String outputFormat, String dateString) {
        return formatDate(inputFormat, outputFormat, TimeZone.getTimeZone("GMT+00:00"), null, dateString);
    }

    /**
     * The given zone applies only to the output; the input is always read as GMT.
     */
    public static String formatDate(String inputFormat, String outputFormat, TimeZone timeZone, String dateString) {
        return formatDate(inputFormat, outputFormat, TimeZone.getTimeZone("GMT+00:00"), timeZone, dateString);
    }

    /**
     * Both formatters use the default locale, so month names must be in the device language. On a
     * ParseException the input string is returned unchanged.
     */
    public static String formatDate(String inputFormat, String outputFormat, TimeZone  timeZone1, TimeZone  timeZone2, String dateString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputFormat, Locale.getDefault());
        simpleDateFormat.setTimeZone(timeZone1);

        String outputDate = dateString;

        try {
           Date date = simpleDateFormat.parse(outputDate);
            simpleDateFormat = new SimpleDateFormat(outputFormat, Locale.getDefault());
            if (timeZone2 != null) {
                simpleDateFormat.setTimeZone(timeZone2);
            }
            outputDate = simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return outputDate;
    }

    public static String formatDateInGMT0(String format, Date date) {
        // Formats the instant in GMT with the default locale.
        return formatDate(format, TimeZone.getTimeZone("GMT+00:00"), date);
    }

    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }

        // Formats in the device zone with the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MMM_DD_YYYY, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static String formatDate(String pattern, Date date) {
        if (date == null) {
            return "";
        }

        // Same as formatDate(Date, String) but with the arguments swapped; both use Locale.US and
        // the device zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        return simpleDateFormat.format(date);
    }

    public static String formatDate(Date date,String format)
    {
        if(date == null)
            return  "";
        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat(format,Locale.US);
        return simpleDateFormat.format(date);
    }

    public static String formatDate(String pattern, Date date, Locale locale) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
        return simpleDateFormat.format(date);
    }

    /**
     * Adds the device zone's offset as it is now, not at the given date, to the instant; at
     * UTC+5:30 this adds 19,800,000 ms. The date must not be null.
     */
    public static Date dateFromUTC(Date date) {
        TimeZone tz = Calendar.getInstance().getTimeZone();

        Date secondDate = new Date(date.getTime() + tz.getOffset(new Date().getTime()));

        return secondDate;
    }

    public static String formatDate(String pattern, TimeZone timeZone, Date date) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        return simpleDateFormat.format(date);
    }

    public static Date getDate(String format, String dateStr) {
        if(TextUtils.isEmpty(dateStr)) {
            return null;
        }

        // Reads the string as GMT, and returns null for an empty or unparsable string.
        return formatDate(format, TimeZone.getTimeZone("GMT+00:00"), dateStr);
    }

    /**
     * Returns null when the string is empty or does not parse; the zone decides how the wall-clock
     * text maps to an instant.
     */
    public static Date formatDate(String pattern, TimeZone timeZone, String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        simpleDateFormat.setTimeZone(timeZone);
        Date date = null;

        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date formatDate(String pattern, String dateStr) {

        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }


        // Locale.US and the device zone; this behaves the same as parseDate(String, String).
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        Date date = null;

        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;

    }


    public static Date parseDate(String pattern, String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Tried first to last, and the first pattern that parses wins, so reordering the array can
     * change which pattern reads a given string.
     */
    static String [] inputFormatters={MMM_DD_YYYY_hh_mm_A_,MMM_DD_YYYY_hh_mm_A_C,DD_MMM_YYYY_HH_MM_SS_DASH,DD_MMM_YYYY_DASH
            ,DD_MMM_HH_MM,DD_MMM_YYYY,MMM_DD_YYYY,MMM_DD_YYYY_hh_mm_A,YYYY_MM_DD_HH_MM_A,YYYY_MM_DD_HH_MM,YYYY_MM_DD};

    /**
     * Each failed attempt prints a stack trace before the next pattern is tried; returns null if
     * none match.
     */
    public static Date parseDate(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }

        Date date = null;
        for(int index = 0; index < inputFormatters.length; index++) {
            date = parseDate(inputFormatters[index], dateStr);
            if(date != null) {
                break;
            }
        }

        return date;
    }

    /**
     * Runs the same search as parseDate(String).
     */
    public static Date parseDatee(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }

        Date date = null;
        for(int index = 0; index < inputFormatters.length; index++) {
            date = parseDate(inputFormatters[index], dateStr);
            if(date != null) {
                break;
            }
        }

        return date;
    }


    public static String getTodayDayOfWeek() {
        // With "E" and Locale.US the result is the short English day name, such as "Mon", in the
        // device zone.
        DateFormat format = new SimpleDateFormat("E", Locale.US);
        Calendar calendar = Calendar.getInstance();
        return format.format(calendar.getTime());

    }

    public static long calculatingDifferenceBetweenTwoDate(Date date1, Date date2) {
        // Whole days from date1 to date2, truncated toward zero: 36 hours gives 1 and minus 36
        // hours gives -1. Neither date may be null.
        long diff = date2.getTime() - date1.getTime();
        long diffDays = TimeUnit.MILLISECONDS.toDays(diff);

        return diffDays;
    }

    public static String englishFormateDate(Date date) {
        if (date == null) {
            return "";
        }
        // Locale.ENGLISH keeps month names English whatever the device language.
        SimpleDateFormat englishFormat = new SimpleDateFormat(MMM_DD_YYYY, Locale.ENGLISH);
        return englishFormat.format(date);
    }

    public static Date englishFormateDate(String date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MMM_DD_YYYY, Locale.ENGLISH);
        try {
            return simpleDateFormat.parse(date);
        } catch (ParseException e) {
            try {
                // Falls back to the device locale when the English parse fails, and returns null
                // only if both fail.
                return new SimpleDateFormat(MMM_DD_YYYY, Locale.getDefault()).parse(date);
            } catch (ParseException e2) {
                e2.printStackTrace();
                return null;
            }
        }
    }

    public static Date workOrderDate(DateFormat inputFormat, DateFormat outputFormat, String inputString) {
        try {
            // Formatting and reparsing with outputFormat drops any fields its pattern lacks, such
            // as the time when it holds only a date. Only ParseException is caught.
            Date inputDate = inputFormat.parse(inputString);
            String outputdDate = outputFormat.format(inputDate);
            Date date = outputFormat.parse(outputdDate);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String dateToUTC(Date date) {
        if (date != null) {
            // No locale is passed, so the device default applies.
            SimpleDateFormat sdf = new SimpleDateFormat(SERVER_FORMAT);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcDate = sdf.format(date);
            return utcDate;
        }
        return "";
    }

    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /*
    formats a timestamp as a UTC date-time string
     */
    public static String convertDate(long timeStamp) {
        // Uses the "MMM dd, yyyy hh:mm a" pattern with Locale.US.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MMM_DD_hh_mm_A_1, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date(timeStamp));
    }

    public static String convertDateUTCLocalZone(String dateString) {

        // Reads the input as UTC and writes it with seconds in the device zone, returning an empty
        // string if it does not parse.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_A_S, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return "";
        }
        simpleDateFormat = new SimpleDateFormat(MMM_DD_YYYY_hh_mm_A_C, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(date);

    }
    /*
    converts a local date-time string into a UTC date-time string
     */
    public static String convertIntoUtc(String dateString) {


        // Parses in the device zone because no zone has been set yet, then switches to UTC so the
        // same pattern writes the UTC wall-clock time. Returns an empty string on failure.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MMM_DD_YYYY_hh_mm_A_C);

        try {
            Date date = simpleDateFormat.parse(dateString);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcTime = simpleDateFormat.format(date);
            simpleDateFormat.parse(utcTime);
            return utcTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String convertIntoUtcComplete(String dateString) {


        // Same conversion as convertIntoUtc but at minute precision, without seconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(MMM_DD_YYYY_hh_mm_A_);

        try {
            Date date = simpleDateFormat.parse(dateString);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcTime = simpleDateFormat.format(date);
            simpleDateFormat.parse(utcTime);
            return utcTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Date parseUtcDateTime(String dateTimeString) throws ParseException {

        // ParseException is passed to the caller instead of being caught.
        final SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_hh_mm_A__, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(dateTimeString);
    }

    public static Date parseUtcDateTimeC(String dateTimeString) throws ParseException {

        // No locale is passed, so month names are parsed in the device language.
        final SimpleDateFormat sdf = new SimpleDateFormat(MMM_DD_YYYY_hh_mm_A_C);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(dateTimeString);
    }

    //convert time to local time
    public static String convertToLocalTime(Date time) {
        // Uses the device zone and Locale.US.
        final SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_hh_mm_A__, Locale.US);

        return sdf.format(time);
    }


    //parse a date-time string into a Date object
    public static Date getDateObject(String dateString) {

        Date date = null;

        try {
            // Parses in the device zone and returns null on failure.
            final SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_hh_mm_A__, Locale.US);

            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
}
