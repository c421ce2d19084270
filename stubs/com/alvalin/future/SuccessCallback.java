// Stand-in for the outside Bluetooth LE SDK's SuccessCallback: the result of a watch request.
package com.alvalin.future;

public interface SuccessCallback<T> {
    void onSuccess(T result);
}
