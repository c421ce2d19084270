// Stand-in for the TWS host's ICommandHandler: a receiver of watch commands.
package com.tencent.tws.framework.common;

public interface ICommandHandler {
    boolean doCommand(TwsMsg msg, Device dev);
}
