// Stand-in for the TWS host's WifiConnectManager: builds the Wi-Fi link to the watch over which
// files are sent. The link's state lives on standin.StandInWatch; the result code comes from
// StandInWatch.linkWifi() (0 when the watch is connected, 1 when not, or the code forced by the
// setting watch.wifi.result).
package com.tencent.tws.wifi.connect;

import android.os.Handler;
import android.os.Looper;

import standin.StandInWatch;

public class WifiConnectManager {
    private static final WifiConnectManager instance = new WifiConnectManager();

    /** Raised by every build and cancel; a pending answer of an older build is dropped. */
    private int generation;

    public static WifiConnectManager getInstance() {
        return instance;
    }

    /** Answers l once, later, on the main looper, unless cancelled before. */
    public void buildWifiConnection(final WifiConnectListener l) {
        final int gen;
        synchronized (this) {
            gen = ++generation;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (WifiConnectManager.this) {
                    if (gen != generation) {
                        return;
                    }
                }
                l.onConnectCallback(StandInWatch.getInstance().linkWifi());
            }
        });
    }

    /** Drops a pending build and takes the link down. */
    public void cancelWifiConnection() {
        synchronized (this) {
            generation++;
        }
        StandInWatch.getInstance().setWifiLinked(false);
    }

    public boolean isWifiConnect() {
        return StandInWatch.getInstance().isWifiLinked();
    }

    public void unInit() {
        cancelWifiConnection();
    }
}
