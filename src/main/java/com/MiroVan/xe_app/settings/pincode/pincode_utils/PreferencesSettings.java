/*
 * Saves and reads back one string under the key "code" in the private settings_pref preferences
 * file, so both methods must use the same file and key.
 */
package com.MiroVan.xe_app.settings.pincode.pincode_utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesSettings {

    private static final String PREF_FILE = "settings_pref";


    public static void saveToPref(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("code",value);
        // apply commits to memory at once and writes to disk in the background.
        editor.apply();
    }

    public static String getCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved yet.
        return preferences.getString("code", "");
    }

}
