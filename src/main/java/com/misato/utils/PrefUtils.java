/*
 * Read-only accessors for session values: each public getter names one key and a resource default
 * and goes through prefs and one typed helper. Several getters are aliases that return another
 * getter's result, so both names give the same value. getBaseUrl adds a trailing slash. No method
 * here writes a value, and each call reads the preferences again.
 */
package com.misato.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.misato.R;

/**
 * The signed-in session, read from SharedPreferences "MisaToPrefs". The login flow that writes it
 * is not part of this app: a key that is not stored takes its default from res/values/session.xml.
 */
public final class PrefUtils {

    /**
     * Public so that writers, such as the tests' setPref, open the same file; with another name
     * every getter would fall back to its resource default.
     */
    public static final String PREFS_NAME = "MisaToPrefs";

    private PrefUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default resource is read on every call, even when the key is stored; a stored value of
     * another type makes SharedPreferences throw ClassCastException.
     */
    private static String getString(Context context, String key, int defaultRes) {
        return prefs(context).getString(key, context.getString(defaultRes));
    }

    /**
     * defaultRes must name an integer resource, just as getBoolean's must name a bool resource.
     */
    private static int getInt(Context context, String key, int defaultRes) {
        return prefs(context).getInt(key, context.getResources().getInteger(defaultRes));
    }

    private static boolean getBoolean(Context context, String key, int defaultRes) {
        return prefs(context).getBoolean(key, context.getResources().getBoolean(defaultRes));
    }

    public static String getAccessToken(Context context) {
        return getString(context, "AccessToken", R.string.session_access_token);
    }

    /**
     * The server base URL, always ending with "/".
     */
    public static String getBaseUrl(Context context) {
        // Example: a stored "a/b" becomes "a/b/", "a/b/" stays as is, and an empty stored string
        // becomes "/".
        String url = getString(context, "BaseUrl", R.string.session_base_url);
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getDbCon(Context context) {
        return getString(context, "DbCon", R.string.session_db_con);
    }

    /**
     * Alias: both names read the "DbCon" key.
     */
    public static String getDbConnection(Context context) {
        return getDbCon(context);
    }

    /**
     * 1 admin, 2 parent/student, 3 teacher, 4, 9, 10 other staff.
     */
    public static int getUserType(Context context) {
        // Returned as stored, with no check against the listed types.
        return getInt(context, "UserType", R.integer.session_user_type);
    }

    public static int getUserTypeId(Context context) {
        return getUserType(context);
    }

    public static String getUserId(Context context) {
        return getString(context, "UserId", R.string.session_user_id);
    }

    /**
     * A missing key yields the resource default, so this is false only when the stored or default
     * id is exactly empty; an id of spaces counts as present.
     */
    public static boolean hasUserId(Context context) {
        return !getUserId(context).isEmpty();
    }

    public static String getStudentId(Context context) {
        return getString(context, "StudentId", R.string.session_student_id);
    }

    public static String getParentId(Context context) {
        return getString(context, "ParentId", R.string.session_parent_id);
    }

    public static String getTeacherId(Context context) {
        return getString(context, "TeacherId", R.string.session_teacher_id);
    }

    /**
     * The logged-in user's login id, sent as LoggedInId.
     */
    public static String getStudentLoginId(Context context) {
        return getString(context, "StudentLoginId", R.string.session_student_login_id);
    }

    /**
     * Same login id as {@link #getStudentLoginId}: callers pick either for the same LoggedInId.
     */
    public static String getTeacherLoginId(Context context) {
        return getStudentLoginId(context);
    }

    public static String getSchoolCode(Context context) {
        return getString(context, "SchoolCode", R.string.session_school_code);
    }

    public static String getSchoolId(Context context) {
        return getString(context, "SchoolId", R.string.session_school_id);
    }

    public static String getEntity(Context context) {
        return getString(context, "Entity", R.string.session_entity);
    }

    public static String getEntityId(Context context) {
        return getString(context, "EntityId", R.string.session_entity_id);
    }

    /**
     * This alias and getWorkEntityId both read "EntityId", so notices and work cannot use
     * different entity ids.
     */
    public static String getNoticeEntityId(Context context) {
        return getEntityId(context);
    }

    public static String getWorkEntityId(Context context) {
        return getEntityId(context);
    }

    public static int getLaunchSource(Context context) {
        return getInt(context, "LaunchSource", R.integer.session_launch_source);
    }

    public static boolean isCoordinator(Context context) {
        return getBoolean(context, "IsCoordinator", R.bool.session_is_coordinator);
    }

    /**
     * Alias of isCoordinator, reading "IsCoordinator".
     */
    public static boolean isCoordinateClass(Context context) {
        return isCoordinator(context);
    }

    public static boolean isLeaveAllowed(Context context) {
        return getBoolean(context, "IsLeaveAllowed", R.bool.session_is_leave_allowed);
    }

    /**
     * Alias of isLeaveAllowed, reading "IsLeaveAllowed".
     */
    public static boolean isLeaveModuleEnabled(Context context) {
        return isLeaveAllowed(context);
    }

    public static boolean isNotificationAllowed(Context context) {
        return getBoolean(context, "IsNotificationAllowed", R.bool.session_is_notification_allowed);
    }

    public static boolean isVoiceEnabled(Context context) {
        return getBoolean(context, "IsVoiceEnabled", R.bool.session_is_voice_enabled);
    }

    /**
     * The key drops the method name's "Enabled": writers must store "IsCommentPermission".
     */
    public static boolean isCommentPermissionEnabled(Context context) {
        return getBoolean(context, "IsCommentPermission", R.bool.session_is_comment_permission);
    }

    public static boolean canPostComment(Context context) {
        return getBoolean(context, "CanPostComment", R.bool.session_can_post_comment);
    }

    /**
     * First day of the school year, "MM/dd/yyyy"; "" when not known.
     */
    public static String getSessionStart(Context context) {
        // No format check is made here; the tests' setup writes it with DateFormat "MM/dd/yyyy".
        return getString(context, "SessionStart", R.string.session_start_date);
    }

    /**
     * Last day of the school year, "MM/dd/yyyy"; "" when not known.
     */
    public static String getSessionEnd(Context context) {
        // Not compared with getSessionStart; an end before the start is returned as stored.
        return getString(context, "SessionEnd", R.string.session_end_date);
    }
}
