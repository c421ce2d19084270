// Stand-in for the watch music protocol's SongInfoList JCE struct: a list of SongInfo at tag 0.
package com.tencent.tws.music;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public class SongInfoList extends JceStruct {
    /** Sample for the reader: its element gives the element type. */
    private static final ArrayList<SongInfo> cache_list = new ArrayList<SongInfo>();

    static {
        cache_list.add(new SongInfo());
    }

    private ArrayList<SongInfo> list = null;

    public SongInfoList() {
    }

    public SongInfoList(ArrayList<SongInfo> list) {
        this.list = list;
    }

    /** May be null. */
    public ArrayList<SongInfo> getList() {
        return list;
    }

    public void setList(ArrayList<SongInfo> list) {
        this.list = list;
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (list != null) {
            os.write(list, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream is) {
        list = (ArrayList<SongInfo>) is.read(cache_list, 0, false);
    }
}
