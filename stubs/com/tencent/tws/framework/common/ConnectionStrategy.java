// Stand-in for the TWS host's ConnectionStrategy: whether the Bluetooth link to the watch is up,
// backed by standin.StandInWatch.
package com.tencent.tws.framework.common;

import standin.StandInWatch;

public class ConnectionStrategy {
    private static final ConnectionStrategy instance = new ConnectionStrategy();

    public static ConnectionStrategy getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return StandInWatch.getInstance().isConnected();
    }
}
