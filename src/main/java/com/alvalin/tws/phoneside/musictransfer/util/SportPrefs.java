/*
 * Small wrappers that store and read boolean values in the preference file named by prefName, the
 * same file MusicPrefs uses for the device id and the Wi-Fi warning.
 */
package com.alvalin.tws.phoneside.musictransfer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SportPrefs {
    
    /**
     * This field is public and not final, so assigning it sends every later call to a different
     * file.
     */
    public static String prefName = "preferrence_sport";
    
    /**
     * Returns commit's result, which is true only when the write reached storage.
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }
    
    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return readBoolean(context, key, false);
    }

}
