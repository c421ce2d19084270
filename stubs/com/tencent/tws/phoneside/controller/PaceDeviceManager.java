// Stand-in for the TWS host's PaceDeviceManager: what the host knows of the connected PACE watch;
// here only its ROM version, the setting watch.rom (default "1.0.0").
package com.tencent.tws.phoneside.controller;

public class PaceDeviceManager {
    private static PaceDeviceManager instance;

    public static synchronized PaceDeviceManager getInstance() {
        if (instance == null) {
            instance = new PaceDeviceManager();
        }
        return instance;
    }

    public String getRomVersion() {
        return System.getProperty("watch.rom", "1.0.0");
    }
}
