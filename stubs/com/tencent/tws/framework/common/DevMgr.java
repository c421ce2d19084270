// Stand-in for the TWS host's DevMgr: which watch is connected, backed by standin.StandInWatch.
package com.tencent.tws.framework.common;

import standin.StandInWatch;

public class DevMgr {
    private static final DevMgr instance = new DevMgr();

    public static DevMgr getInstance() {
        return instance;
    }

    /** The connected watch, or null when none is. */
    public Device connectedDev() {
        StandInWatch watch = StandInWatch.getInstance();
        return watch.isConnected() ? watch.device() : null;
    }

    /** The watch connected now or last, or null when none has connected since the last reset. */
    public Device lastConnectedDev() {
        return StandInWatch.getInstance().lastConnectedDevice();
    }
}
