package com.misato.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting. Every pattern uses English month and day names (the server parses
 * "MMM").
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Parses the start of value with pattern (trailing text is ignored); null when it cannot.
     */
    public static Date parseDate(String pattern, String value) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static Date parse(String pattern, String value) {
        return parseDate(pattern, value);
    }

    public static Date parseDateTime(String pattern, String value) {
        return parseDate(pattern, value);
    }

    /**
     * The parsed time in milliseconds, now when value cannot be parsed.
     */
    public static long toMillis(String pattern, String value) {
        Date date = parseDate(pattern, value);
        return date != null ? date.getTime() : System.currentTimeMillis();
    }

    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    public static String format(String pattern, long millis) {
        return formatDate(pattern, millis);
    }

    public static String formatMillis(String pattern, long millis) {
        return formatDate(pattern, millis);
    }

    public static String formatDefault(String pattern, long millis) {
        return formatDate(pattern, millis);
    }

    public static String formatForRequest(String pattern, long millis) {
        return formatDate(pattern, millis);
    }

    public static String getCurrentDate(String pattern) {
        return formatDate(pattern, System.currentTimeMillis());
    }

    public static String currentDate(String pattern) {
        return getCurrentDate(pattern);
    }

    /**
     * Reads value with inPattern and writes it with outPattern; value unchanged when it cannot be
     * read.
     */
    public static String convertDate(String inPattern, String value, String outPattern) {
        Date date = parseDate(inPattern, value);
        return date != null ? formatDate(outPattern, date.getTime()) : value;
    }

    public static String convertDateTime(String inPattern, String value, String outPattern) {
        return convertDate(inPattern, value, outPattern);
    }

    public static String changeDateFormat(String inPattern, String value, String outPattern) {
        return convertDate(inPattern, value, outPattern);
    }

    public static String convertFormat(String inPattern, String value, String outPattern) {
        return convertDate(inPattern, value, outPattern);
    }

    public static String formatDate(String inPattern, String value, String outPattern) {
        return convertDate(inPattern, value, outPattern);
    }
}
