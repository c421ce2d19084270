// Stand-in for the TWS host's MsgSender: sends a command to the watch; here the watch is the
// in-process standin.StandInWatch, which answers through MsgDispatcher after the send returns.
package com.tencent.tws.framework.common;

import com.qq.taf.jce.JceStruct;

import standin.StandInWatch;

public class MsgSender {
    private static final MsgSender instance = new MsgSender();

    private long lastMsgId;

    public static MsgSender getInstance() {
        return instance;
    }

    /**
     * Encodes body and hands it to the watch. Returns the message id, or -1 when dev is null or the
     * watch is not connected (nothing is sent then). cb is not used.
     */
    public long sendCmd(Device dev, int cmd, JceStruct body, Object cb) {
        StandInWatch watch = StandInWatch.getInstance();
        if (dev == null || !watch.isConnected()) {
            return -1;
        }
        long id;
        synchronized (this) {
            id = ++lastMsgId;
        }
        watch.onCommand(new TwsMsg(cmd, body));
        return id;
    }
}
