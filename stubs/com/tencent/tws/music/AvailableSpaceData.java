// Stand-in for the watch music protocol's AvailableSpaceData JCE struct: the watch's free bytes at tag 0.
package com.tencent.tws.music;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class AvailableSpaceData extends JceStruct {
    private long size = 0;

    public AvailableSpaceData() {
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(size, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        size = is.read(size, 0, false);
    }
}
