// Stand-in for the TWS host's Device: a paired watch as the host names it.
package com.tencent.tws.framework.common;

public class Device {
    private final String devString;

    public Device(String devString) {
        this.devString = devString;
    }

    /** The device id, stable for one watch. */
    public String devString() {
        return devString;
    }
}
