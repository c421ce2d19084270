// Stand-in for the TWS host's DeviceModelHelper: the paired watch's model, taken from the setting watch.model.
package com.tencent.tws.devicemanager.devicemodel;

import android.content.Context;

public class DeviceModelHelper {

    private static final DeviceModelHelper INSTANCE = new DeviceModelHelper();

    public static DeviceModelHelper getInstance() {
        return INSTANCE;
    }

    public String getDeviceModel(Context context) {
        return System.getProperty("watch.model");
    }
}
