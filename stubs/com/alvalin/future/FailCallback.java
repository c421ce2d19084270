// Stand-in for the outside Bluetooth LE SDK's FailCallback: a watch request that failed.
package com.alvalin.future;

public interface FailCallback {
    void onFail(Throwable t);
}
