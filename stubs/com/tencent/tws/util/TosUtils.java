// Stand-in for the TWS host's TosUtils: tells whether the phone runs the vendor's own ROM; a stand-in phone never does.
package com.tencent.tws.util;

public class TosUtils {

    public static boolean isTosPhone() {
        return false;
    }
}
