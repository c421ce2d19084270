// Stand-in for the TWS host's GlobalObj: the host's application context, set by
// MsgDispatcher.appendPluginRecvMsg when the plug-in registers.
package com.tencent.tws.framework.global;

import android.content.Context;

public class GlobalObj {
    public static Context g_appContext;
}
