// Stand-in for the TWS host's PluginCommandHandler: forwards a plug-in's commands to a class named
// by the plug-in, reached through that class's static getInstance().
package com.tencent.tws.framework.proxy;

import android.content.Context;

import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.common.ICommandHandler;
import com.tencent.tws.framework.common.TwsMsg;

public class PluginCommandHandler implements ICommandHandler {
    private final Context context;
    private final String className;

    public PluginCommandHandler(Context context, String className) {
        this.context = context;
        this.className = className;
    }

    public Context getContext() {
        return context;
    }

    /** Calls doCommand on className.getInstance(), which must be an ICommandHandler. */
    @Override
    public boolean doCommand(TwsMsg msg, Device dev) {
        Object target;
        try {
            Class<?> c = Class.forName(className, true, context.getClassLoader());
            target = c.getMethod("getInstance").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reach " + className + ".getInstance()", e);
        }
        return ((ICommandHandler) target).doCommand(msg, dev);
    }
}
