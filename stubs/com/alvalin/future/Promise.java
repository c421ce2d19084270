// Stand-in for the outside Bluetooth LE SDK's pending result, which the project's code never names:
// the answer of a watch request, to which a success and a fail callback are chained in either order.
package com.alvalin.future;

import android.os.Handler;
import android.os.Looper;

/**
 * Settled when made; the matching callback runs later on the main looper, once, whichever thread
 * attached it.
 */
public class Promise<T> {
    private final T value;
    private final Throwable error;
    private SuccessCallback<T> successCallback;
    private FailCallback failCallback;

    private Promise(T value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public static <T> Promise<T> resolved(T value) {
        return new Promise<T>(value, null);
    }

    public static <T> Promise<T> rejected(String message) {
        return new Promise<T>(null, new Exception(message));
    }

    public synchronized Promise<T> success(SuccessCallback<T> callback) {
        successCallback = callback;
        deliverLater();
        return this;
    }

    public synchronized Promise<T> fail(FailCallback callback) {
        failCallback = callback;
        deliverLater();
        return this;
    }

    private void deliverLater() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SuccessCallback<T> s = null;
                FailCallback f = null;
                synchronized (Promise.this) {
                    if (error == null) {
                        s = successCallback;
                        successCallback = null;
                    } else {
                        f = failCallback;
                        failCallback = null;
                    }
                }
                if (s != null) {
                    s.onSuccess(value);
                }
                if (f != null) {
                    f.onFail(error);
                }
            }
        });
    }
}
