// Stand-in for the TWS host's TwsMsg: one message between phone and watch. The bytes are a small
// header (command id, body length; 4 bytes each) followed by the JCE-encoded body, UTF-8 strings.
package com.tencent.tws.framework.common;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.nio.ByteBuffer;

public class TwsMsg {
    private static final int HEADER = 8;

    private final int cmd;
    private final byte[] bytes;

    /** Encodes body (UTF-8 strings) behind the header. */
    public TwsMsg(int cmd, JceStruct body) {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding("UTF-8");
        body.writeTo(os);
        byte[] content = os.toByteArray();
        this.cmd = cmd;
        this.bytes = ByteBuffer.allocate(HEADER + content.length)
                .putInt(cmd).putInt(content.length).put(content).array();
    }

    public int cmd() {
        return cmd;
    }

    /** The whole message: header, then body. */
    public byte[] msgByte() {
        return bytes;
    }

    public int startPosOfContent() {
        return HEADER;
    }

    /** A stream over the body that reads strings as UTF-8. */
    public JceInputStream getInputStreamUTF8() {
        JceInputStream is = new JceInputStream(bytes, HEADER);
        is.setServerEncoding("UTF-8");
        return is;
    }
}
