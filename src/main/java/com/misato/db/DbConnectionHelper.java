package com.misato.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.misato.utils.PrefUtils;

/**
 * Local store of school settings, module unread markers and database keys, kept in the app's
 * SharedPreferences.
 */
public class DbConnectionHelper {

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A stored school setting such as "IsEasyFee"; false when not stored.
     */
    public boolean getBooleanSetting(Context context, String name) {
        return prefs(context).getBoolean(name, false);
    }

    public boolean getBoolean(Context context, String name) {
        return getBooleanSetting(context, name);
    }

    /**
     * Clears the unread marker of a module (e.g. "Messaging").
     */
    public void resetModule(String module, Context context) {
        prefs(context).edit().remove("Unread" + module).apply();
    }

    /**
     * The DbCon stored under key, else the session's DbCon.
     */
    public String getConnection(Context context, String key) {
        return prefs(context).getString("DbCon_" + key, PrefUtils.getDbCon(context));
    }
}
