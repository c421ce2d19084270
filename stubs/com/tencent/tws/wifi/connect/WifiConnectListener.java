// Stand-in for the TWS host's WifiConnectListener: the result of building the Wi-Fi link to the
// watch: 0 success, 1 Bluetooth error, 2 BLE error, 3 need an access point, 4 connect failed,
// 5 socket bad.
package com.tencent.tws.wifi.connect;

public interface WifiConnectListener {
    void onConnectCallback(int result);
}
