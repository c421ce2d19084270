// Stand-in for the TWS host's BohaiWifiPasswordManager: the phone's store of Wi-Fi passwords by
// network name, kept in the app's shared preferences.
package com.tencent.tws.filetransfermanager.protoband.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvalin.future.Promise;
import com.tencent.tws.framework.global.GlobalObj;

public class BohaiWifiPasswordManager {
    private static BohaiWifiPasswordManager instance;

    public static synchronized BohaiWifiPasswordManager getInstance() {
        if (instance == null) {
            instance = new BohaiWifiPasswordManager();
        }
        return instance;
    }

    /** The password kept for ssid, "" when none. */
    public Promise<String> getPassword(String ssid) {
        return Promise.resolved(prefs().getString(ssid, ""));
    }

    public void saveWifiInfo(String ssid, String password) {
        prefs().edit().putString(ssid, password).commit();
    }

    private static SharedPreferences prefs() {
        return GlobalObj.g_appContext.getSharedPreferences("bohai_wifi_password", Context.MODE_PRIVATE);
    }
}
