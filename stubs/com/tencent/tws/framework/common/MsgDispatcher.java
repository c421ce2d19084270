// Stand-in for the TWS host's MsgDispatcher: keeps the command id -> handler map that plug-ins
// register, and hands each message received from the watch to the handler of its command. When a
// plug-in registers, the host takes the plug-in's application context as GlobalObj.g_appContext
// and (stand-in) lets standin.StandInWatch announce its connection.
package com.tencent.tws.framework.common;

import android.util.SparseArray;

import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.framework.proxy.PluginCommandHandler;

import standin.StandInWatch;

public class MsgDispatcher {
    private static final MsgDispatcher instance = new MsgDispatcher();

    private final SparseArray<ICommandHandler> handlers = new SparseArray<ICommandHandler>();

    public static MsgDispatcher getInstance() {
        return instance;
    }

    /** recvCmds maps command ids to ICommandHandler values; a later handler replaces an earlier one. */
    public void appendPluginRecvMsg(SparseArray<?> recvCmds) {
        synchronized (handlers) {
            for (int i = 0; i < recvCmds.size(); i++) {
                Object handler = recvCmds.valueAt(i);
                handlers.put(recvCmds.keyAt(i), (ICommandHandler) handler);
                if (handler instanceof PluginCommandHandler) {
                    GlobalObj.g_appContext = ((PluginCommandHandler) handler).getContext().getApplicationContext();
                }
            }
        }
        StandInWatch.getInstance().onHostStarted();
    }

    /** Calls the handler registered for msg.cmd(); false when there is none. */
    public boolean dispatchRecvMsg(TwsMsg msg, Device dev) {
        ICommandHandler handler;
        synchronized (handlers) {
            handler = handlers.get(msg.cmd());
        }
        return handler != null && handler.doCommand(msg, dev);
    }
}
