// Stand-in for the host ROM's log class QRomLog: logs through android.util.Log.
package qrom.component.log;

import android.util.Log;

public class QRomLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
