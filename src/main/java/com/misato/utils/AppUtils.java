/*
 * Static helpers that read PrefUtils values on every call and never cache them. The values are the
 * access token, base URL, school code and session bounds. The class builds the bearer header and
 * photo URLs, wraps ContextCompat drawable and colour lookups, places phone calls, checks dates
 * against the school session and colours date pickers. Many methods are aliases that only delegate
 * to one base method. A change of behaviour belongs in that base method, and every alias then
 * follows it.
 */
package com.misato.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.misato.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Date;

/**
 * Shared helpers and the keys of intent extras. Keys that one extra is written and read under share
 * one value.
 */
public final class AppUtils {

    /**
     * title, TITLE and EXTRA_TITLE are the same key, so an extra written under one is read under
     * the others. The LINK, FILE and POSITION groups work the same way.
     */
    public static final String title = "MisaTo.intent.extra.TITLE";
    public static final String TITLE = "MisaTo.intent.extra.TITLE";
    public static final String EXTRA_TITLE = "MisaTo.intent.extra.TITLE";
    public static final String study_link = "MisaTo.intent.extra.LINK";
    public static final String LINK = "MisaTo.intent.extra.LINK";
    public static final String EXTRA_LINK = "MisaTo.intent.extra.LINK";
    public static final String UPLOADED_FILE = "MisaTo.intent.extra.FILE";
    public static final String ATTACHMENT = "MisaTo.intent.extra.FILE";
    public static final String EXTRA_FILE = "MisaTo.intent.extra.FILE";
    public static final String POSITION = "MisaTo.intent.extra.POSITION";
    public static final String EXTRA_POSITION = "MisaTo.intent.extra.POSITION";
    /**
     * FILE_EXTENSION has the same value as EXTRA_FILE_PATH. Putting either one into an Intent
     * replaces the other.
     */
    public static final String EXTRA_FILE_PATH = "MisaTo.intent.extra.FILE_PATH";
    public static final String FILE_EXTENSION = "MisaTo.intent.extra.FILE_PATH";
    public static final String TEACHER_ID = "MisaTo.intent.extra.TEACHER_ID";
    public static final String EXTRA_CLASS_ID = "MisaTo.intent.extra.CLASS_ID";
    public static final String RECIPIENTS = "MisaTo.intent.extra.RECIPIENTS";
    public static final String EXTRA_ATTACHMENTS = "MisaTo.intent.extra.ATTACHMENTS";
    public static final String videoId = "MisaTo.intent.extra.VIDEO_ID";
    public static final String EXTRA_REFRESH = "MisaTo.intent.extra.REFRESH";
    public static final String EXTRA_IS_CLASS_TEACHER = "MisaTo.intent.extra.IS_CLASS_TEACHER";
    public static final String IS_UPDATE = "MisaTo.intent.extra.IS_UPDATE";
    public static final String IMAGEPATHDETAIL = "MisaTo.intent.extra.IMAGE_PATH";
    public static final String PERFORMANCE_ARRAY = "MisaTo.intent.extra.PERFORMANCE_ARRAY";
    public static final String PHOTO_PATH_EXTRA = "MisaTo.intent.extra.PHOTO_PATH";
    public static final String DB_CON_KEY = "MisaTo.intent.extra.DB_CON_KEY";

    // CALL_FROM / extra_activity_from values
    public static final String NOTIFICATION = "Notification";
    public static final String CALL_FROM_NO_PARENT = "NoParent";

    // Push payload keys
    public static final String NOTICE_TYPE = "NoticeType";
    public static final String ID = "Id";
    public static final String CLASS_ID = "ClassId";
    public static final String CARD_TYPE = "CardType";
    public static final String STUDENT_ID = "StudentId";

    private AppUtils() {
    }

    /**
     * The Authorization header of every call that sends a token.
     */
    public static String getAuthToken(Context context) {
        // The token is read on each call, so a newly stored token applies to the next request.
        return "Bearer " + PrefUtils.getAccessToken(context);
    }

    /**
     * getAuthHeader, getToken and getRequestHeader all return exactly getAuthToken's value.
     */
    public static String getAuthHeader(Context context) {
        return getAuthToken(context);
    }

    public static String getToken(Context context) {
        return getAuthToken(context);
    }

    public static String getRequestHeader(Context context) {
        return getAuthToken(context);
    }

    /**
     * The URL of a photo: a bare file name lives under Pics/<SchoolCode>/, a URL is kept, and no
     * photo gives "".
     */
    public static String getPhotoUrl(Context context, String photo) {
        // TextUtils.isEmpty treats both null and "" as no photo.
        if (TextUtils.isEmpty(photo)) {
            return "";
        }
        // URLUtil.isValidUrl accepts http and https among other schemes, so an absolute address is
        // returned unchanged.
        if (URLUtil.isValidUrl(photo)) {
            return photo;
        }
        // Example: base URL B and school code S turn "a.jpg" into B + "Pics/S/a.jpg". No slash is
        // added after B, so the stored base URL must end with one.
        return PrefUtils.getBaseUrl(context) + "Pics/" + PrefUtils.getSchoolCode(context) + "/" + photo;
    }

    /**
     * getDrawableCompat makes exactly this call.
     */
    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static Drawable getDrawableCompat(Context context, int drawableRes) {
        return getDrawable(context, drawableRes);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Returns the text unchanged, and getLabel does the same.
     */
    public static CharSequence formatTitle(String text) {
        return text;
    }

    public static CharSequence getLabel(String text) {
        return formatTitle(text);
    }

    /**
     * Sets the drawable on the left edge, not the start edge, at its intrinsic size. The top,
     * right and bottom drawables are cleared. Both aliases below do exactly this.
     */
    public static void setStartDrawable(EditText editText, int drawableRes, Context context) {
        editText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(context, drawableRes), null, null, null);
    }

    public static void setEditTextIcon(EditText editText, int drawableRes, Context context) {
        setStartDrawable(editText, drawableRes, context);
    }

    public static void setEditTextDrawable(EditText editText, int drawableRes, Context context) {
        setStartDrawable(editText, drawableRes, context);
    }

    /**
     * Dials the number as given. Callers check the CALL_PHONE permission first.
     */
    public static void makeCall(Context context, String number) {
        // ACTION_CALL places the call at once, unlike ACTION_DIAL. Without the CALL_PHONE grant,
        // startActivity throws SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    public static void callPhone(Context context, String number) {
        makeCall(context, number);
    }

    /**
     * True for a date inside the stored school year (any date when its bounds are not stored).
     */
    public static boolean isDateInSession(Date date, Context context) {
        // A null date counts as outside the session.
        if (date == null) {
            return false;
        }
        // Bounds are read as MM/dd/yyyy. A bound that is not stored or cannot be read parses to
        // null, which leaves that side open.
        Date start = DateUtils.parseDate("MM/dd/yyyy", PrefUtils.getSessionStart(context));
        Date end = DateUtils.parseDate("MM/dd/yyyy", PrefUtils.getSessionEnd(context));
        // Both ends are inclusive. The end bound is midnight at the start of its day, so a time
        // later on that last day counts as after it.
        return (start == null || !date.before(start)) && (end == null || !date.after(end));
    }

    /**
     * Alias: returns exactly isDateInSession's result.
     */
    public static boolean isDateAvailable(Date date, Context context) {
        return isDateInSession(date, context);
    }

    /**
     * Only the accent colour is set, from theme_primary. attachDatePicker and registerDialog do
     * nothing more.
     */
    public static void styleDatePicker(Context context, DatePickerDialog dialog) {
        dialog.setAccentColor(getColor(context, R.color.theme_primary));
    }

    public static void attachDatePicker(Context context, DatePickerDialog dialog) {
        styleDatePicker(context, dialog);
    }

    public static void registerDialog(Context context, DatePickerDialog dialog) {
        styleDatePicker(context, dialog);
    }
}
