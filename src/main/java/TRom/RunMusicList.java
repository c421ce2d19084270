/*
 * Holds a music playlist as a JCE struct. It carries the list's identity and descriptive strings,
 * the IDs of its tracks, eStatus, iIndex and two timestamps, all encoded by writeTo and decoded by
 * readFrom under fixed tags 0 to 9. Tracks are held only as ID strings in vMusicId, not as full
 * item objects. readFrom decodes the ID list with the help of a static sample list that all
 * instances share and that is built on the first read. display and displaySimple render the fields
 * in tag order for debugging.
 */
package TRom;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class RunMusicList extends JceStruct implements Cloneable {

    public String sListId = "";//ID

    public String sListName = "";//歌单名称

    public String sListDescription = "";//描述信息

    public String sPreviewUrl = "";//试听URL

    public String sCoverUrl = "";//封面URL

    /**
     * Tag 5. Unlike the string fields it starts as null, so a list made with the no-argument
     * constructor writes no tag 5 until a list is set or decoded.
     */
    public ArrayList<String> vMusicId = null;//歌曲ID列表

    /**
     * Tag 6, an int that is written unconditionally and not range-checked.
     */
    public int eStatus = 0;//状态

    public long lCTime = 0;

    public long lMTime = 0;

    /**
     * Tag 9, a long written unconditionally and read through the long overload of read.
     */
    public long iIndex = 0;


    public RunMusicList() {
    }

    /**
     * Stores the caller's ArrayList reference itself, not a copy. Later changes the caller makes
     * to that list show up in this object and in what writeTo emits.
     */
    public RunMusicList(String sListId, String sListName
            , String sListDescription, String sPreviewUrl
            , String sCoverUrl, ArrayList<String> vMusicId
            , int eStatus, long lCTime, long lMTime
            , long iIndex) {
        this.sListId = sListId;
        this.sListName = sListName;
        this.sListDescription = sListDescription;
        this.sPreviewUrl = sPreviewUrl;
        this.sCoverUrl = sCoverUrl;
        this.vMusicId = vMusicId;
        this.eStatus = eStatus;
        this.lCTime = lCTime;
        this.lMTime = lMTime;
        this.iIndex = iIndex;
    }

    public String className() {
        return "TRom.RunMusicList";
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    @Override
    public void display(StringBuilder paramStringBuilder, int paramInt) {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.sListId, "sListId");
        localJceDisplayer.display(this.sListName, "sListName");
        localJceDisplayer.display(this.sListDescription, "sListDescription");
        localJceDisplayer.display(this.sPreviewUrl, "sPreviewUrl");
        localJceDisplayer.display(this.sCoverUrl, "sCoverUrl");
        localJceDisplayer.display(this.vMusicId, "vMusicId");
        localJceDisplayer.display(this.eStatus, "eStatus");
        localJceDisplayer.display(this.lCTime, "lCTime");
        localJceDisplayer.display(this.lMTime, "lMTime");
        localJceDisplayer.display(this.iIndex, "iIndex");
    }

    @Override
    public void displaySimple(StringBuilder paramStringBuilder, int paramInt) {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.displaySimple(this.sListId, true);
        localJceDisplayer.displaySimple(this.sListName, true);
        localJceDisplayer.displaySimple(this.sListDescription, true);
        localJceDisplayer.displaySimple(this.sPreviewUrl, true);
        localJceDisplayer.displaySimple(this.sCoverUrl, true);
        localJceDisplayer.displaySimple(this.vMusicId, true);
        localJceDisplayer.displaySimple(this.eStatus, true);
        localJceDisplayer.displaySimple(this.lCTime, true);
        localJceDisplayer.displaySimple(this.lMTime, true);
        localJceDisplayer.displaySimple(this.iIndex, false);
    }

    @Override
    public boolean equals(Object paramObject) {
        if (paramObject == null) {
            return false;
        }
        RunMusicList localRunMusicList = (RunMusicList) paramObject;
        return (JceUtil.equals(this.sListId, localRunMusicList.sListId))
                && (JceUtil.equals(this.sListName, localRunMusicList.sListName))
                && (JceUtil.equals(this.sListDescription, localRunMusicList.sListDescription))
                && (JceUtil.equals(this.sPreviewUrl, localRunMusicList.sPreviewUrl))
                && (JceUtil.equals(this.sCoverUrl, localRunMusicList.sCoverUrl))
                && (JceUtil.equals(this.vMusicId, localRunMusicList.vMusicId))
                && (JceUtil.equals(this.eStatus, localRunMusicList.eStatus))
                && (JceUtil.equals(this.lCTime, localRunMusicList.lCTime))
                && (JceUtil.equals(this.lMTime, localRunMusicList.lMTime))
                && (JceUtil.equals(this.iIndex, localRunMusicList.iIndex));

    }

    @Override
    public String fullClassName() {

        return "TRom.RunMusicList";
    }

    public int getEStatus() {
        return this.eStatus;
    }

    public long getIIndex() {
        return this.iIndex;
    }

    public long getLCTime() {
        return this.lCTime;
    }

    public long getLMTime() {
        return this.lMTime;
    }

    public String getSCoverUrl() {
        return this.sCoverUrl;
    }

    public String getSListDescription() {
        return this.sListDescription;
    }

    public String getSListId() {
        return this.sListId;
    }

    public String getSListName() {
        return this.sListName;
    }

    public String getSPreviewUrl() {
        return this.sPreviewUrl;
    }

    public ArrayList<String> getVMusicId() {
        return this.vMusicId;
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream) {
        // Tags are read with isRequire set to false. The primitive fields at tags 6 to 9 pass in
        // their current value, which is kept when the tag is missing.
        this.sListId = paramJceInputStream.readString(0, false);
        this.sListName = paramJceInputStream.readString(1, false);
        this.sListDescription = paramJceInputStream.readString(2, false);
        this.sPreviewUrl = paramJceInputStream.readString(3, false);
        this.sCoverUrl = paramJceInputStream.readString(4, false);
        // The decoder needs a sample list to learn the element type. A list holding one empty
        // string is built once, stored in the static field and reused by every later read on any
        // instance.
        if (cache_vMusicId == null) {
            cache_vMusicId = new ArrayList<String>();
            cache_vMusicId.add("");
        }
        // The sample list only tells the decoder that the elements are strings. The decoded result
        // replaces vMusicId as a whole.
        this.vMusicId = ((ArrayList<String>) paramJceInputStream.read(cache_vMusicId, 5, false));
        this.eStatus = paramJceInputStream.read(this.eStatus, 6, false);
        this.lCTime = paramJceInputStream.read(this.lCTime, 7, false);
        this.lMTime = paramJceInputStream.read(this.lMTime, 8, false);
        this.iIndex = paramJceInputStream.read(this.iIndex, 9, false);
    }

    public void setEStatus(int eStatus) {
        this.eStatus = eStatus;
    }

    public void setIIndex(long iIndex) {
        this.iIndex = iIndex;
    }

    public void setLCTime(long lCTime) {
        this.lCTime = lCTime;
    }

    public void setLMTime(long lMTime) {
        this.lMTime = lMTime;
    }

    public void setSCoverUrl(String sCoverUrl) {
        this.sCoverUrl = sCoverUrl;
    }

    public void setSListDescription(String sListDescription) {
        this.sListDescription = sListDescription;
    }

    public void setSListId(String sListId) {
        this.sListId = sListId;
    }

    public void setSListName(String sListName) {
        this.sListName = sListName;
    }

    public void setSPreviewUrl(String sPreviewUrl) {
        this.sPreviewUrl = sPreviewUrl;
    }

    public void setVMusicId(ArrayList<String> vMusicId) {
        this.vMusicId = vMusicId;
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream) {
        // A null string or a null vMusicId is left out of the stream. eStatus and the longs at
        // tags 7 to 9 are always written. Every tag number here must match the one used in
        // readFrom.
        if (this.sListId != null) {
            paramJceOutputStream.write(this.sListId, 0);
        }
        if (this.sListName != null) {
            paramJceOutputStream.write(this.sListName, 1);
        }
        if (this.sListDescription != null) {
            paramJceOutputStream.write(this.sListDescription, 2);
        }
        if (this.sPreviewUrl != null) {
            paramJceOutputStream.write(this.sPreviewUrl, 3);
        }
        if (this.sCoverUrl != null) {
            paramJceOutputStream.write(this.sCoverUrl, 4);
        }
        if (this.vMusicId != null) {
            paramJceOutputStream.write(this.vMusicId, 5);
        }
        paramJceOutputStream.write(this.eStatus, 6);
        paramJceOutputStream.write(this.lCTime, 7);
        paramJceOutputStream.write(this.lMTime, 8);
        paramJceOutputStream.write(this.iIndex, 9);
    }

    static int cache_eStatus;

    /**
     * Sample list shared by all instances and filled on the first readFrom call. It must keep its
     * single String element so that decoding yields strings.
     */
    static ArrayList<String> cache_vMusicId;

}
