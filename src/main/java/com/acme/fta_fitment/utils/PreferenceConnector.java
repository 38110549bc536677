/*
 * Static helpers that keep strings in one private shared preferences file named by PREF_NAME, so
 * any context of the app reads what another wrote.
 */
package com.acme.fta_fitment.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConnector {

    public static final String PREF_NAME = "fta_fitment";

    public static void writeString(Context context, String key, String value) {
        // apply() writes to disk in the background, but readString sees the new value at once.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
