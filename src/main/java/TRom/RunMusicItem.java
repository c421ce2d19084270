/*
 * Holds one audio track's metadata as a JCE struct that can be encoded to and decoded from a
 * tagged binary stream. Each field has a fixed numeric tag from 0 to 13. writeTo emits the fields
 * in tag order and readFrom reads them back by the same tags, so the two methods must stay in step
 * with each other and with any peer that decodes the data. The getters, setters and full
 * constructor give plain field access. display and displaySimple render the same fields in the
 * same order as debugging text.
 */
package TRom;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 音频Item
 */
public final class RunMusicItem extends JceStruct implements Cloneable {

    /**
     * Tag 0 on the wire. The string fields start as empty strings rather than null, so a freshly
     * built item writes every string tag. Setting one to null later makes writeTo drop that tag
     * from the stream.
     */
    public String sItemId = "";//ID

    public String sUrl = "";//音频URL

    public String sName = "";//音频名称

    public String sSinger = "";//歌手

    /**
     * Tag 4. Primitive fields like this one are written on every call to writeTo, so a value of 0
     * still appears on the wire. No unit or range check is applied anywhere in this class.
     */
    public long lDuration = 0;//时长

    public String sAlbumName = "";//专辑名称

    public String sAlbumId = "";//专辑ID

    public String sCoverUrl = "";//专辑封面URL

    public String sLyricsUrl = "";//歌词文件URL

    /**
     * Tag 9, written unconditionally like the other long fields.
     */
    public long lReleaseTime = 0;//发行时间

    public String sLanguage = "";//语言类型

    /**
     * lFileSize, lCTime and lMTime take tags 11, 12 and 13. They are the last three fields written
     * and read, so a new field needs a tag above 13 to avoid clashing.
     */
    public long lFileSize = 0L;//文件大小
    public long lCTime = 0L;
    public long lMTime = 0L;
    
    public void setSItemId(String sItemId){
    	this.sItemId=sItemId;
    }
    public void setSAlbumId(String sAlbumId){
    	this.sAlbumId=sAlbumId;
    }
    public void setSCoverUrl(String sCoverUrl){
    	this.sCoverUrl=sCoverUrl;
    }
    public void setSLyricsUrl(String sLyricsUrl){
    	this.sLyricsUrl=sLyricsUrl;
    }
    public void setSLanguage(String sLanguage){
    	this.sLanguage=sLanguage;
    }
    public void setSAlbumName(String sAlbumName){
    	this.sAlbumName=sAlbumName;
    }
    public void setSUrl(String sUrl){
    	this.sUrl=sUrl;    	
    }
    public void setSName(String sName){
    	this.sName=sName;
    }
    public void setSSinger(String sSinger){
    	this.sSinger=sSinger;
    }
    public void setLDuration(long lDuration){
    	this.lDuration=lDuration;
    }
    public void setLCTime(long ts){
    	this.lCTime=ts;
    }
    public void setLMTime(long ts){
    	this.lMTime=ts;
    }
    public void setLFileSize(long size){
    	this.lFileSize=size;
    }
    public void setLReleaseTime(long lReleaseTime){
    	this.lReleaseTime=lReleaseTime;
    }
    public String getSItemId(){
    	return this.sItemId;
    }
    public String getSAlbumId(){
    	return this.sAlbumId;
    }
    public String getSAlbumName(){
    	return this.sAlbumName;
    }
    public String getSCoverUrl(){
    	return this.sCoverUrl;
    }
    public String getSLyricsUrl(){
    	return this.sLyricsUrl;
    }
    public String getSLanguage(){
    	return this.sLanguage;
    }
    public String getSUrl(){
    	return this.sUrl;
    }
    public String getSName(){
    	return this.sName;
    }
    public String getSSinger(){
    	return this.sSinger;
    }
    public long getLDuration(){
    	return this.lDuration;
    }
    public long getLCTime(){
    	return this.lCTime;
    }
    public long getLMTime(){
    	return this.lMTime;
    }
    public long getLFileSize(){
    	return this.lFileSize;
    }
    public long getLReleaseTime(){
    	return this.lReleaseTime;
    }
    public RunMusicItem() {
    }

    /**
     * Assigns every argument directly, with no null or range checks. Passing null for any string
     * parameter leaves that tag out of the next writeTo.
     */
    public RunMusicItem(String sItemId, String sUrl, String sName, String sSinger
    		,long lDuration, String sAlbumName, String sAlbumId, String sCoverUrl, String sLyricsUrl
    		,long lReleaseTime,String sLanguage, long lFileSize,long lCTime, long lMTime) {
        this.sItemId=sItemId;
        this.sUrl = sUrl;
        this.sName = sName;
        this.sSinger = sSinger;
        this.lDuration = lDuration;
        this.sAlbumName = sAlbumName;
        this.sAlbumId = sAlbumId;
        this.sCoverUrl = sCoverUrl;
        this.sLyricsUrl = sLyricsUrl;
        this.lReleaseTime = lReleaseTime;
        this.sLanguage = sLanguage;
        this.lFileSize = lFileSize;
        this.lCTime = lCTime;
        this.lMTime = lMTime;

    }

    /**
     * className and fullClassName return the same qualified name, so both must be updated together
     * if the package or class is renamed.
     */
    public String className() {
        return "TRom.RunMusicItem";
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

    /**
     * Appends one labelled entry per field through JceDisplayer, at the indent level given by
     * paramInt. Fields appear in the same order as their wire tags, which makes the output easy to
     * match against a stream.
     */
    public void display(StringBuilder paramStringBuilder, int paramInt) {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.sItemId, "sItemId");
        localJceDisplayer.display(this.sUrl, "sUrl");
        localJceDisplayer.display(this.sName, "sName");
        localJceDisplayer.display(this.sSinger, "sSinger");
        localJceDisplayer.display(this.lDuration, "lDuration");
        localJceDisplayer.display(this.sAlbumName, "sAlbumName");
        localJceDisplayer.display(this.sAlbumId, "sAlbumId");
        localJceDisplayer.display(this.sCoverUrl, "sCoverUrl");
        localJceDisplayer.display(this.sLyricsUrl, "sLyricsUrl");
        localJceDisplayer.display(this.lReleaseTime, "lReleaseTime");
        localJceDisplayer.display(this.sLanguage, "sLanguage");
        localJceDisplayer.display(this.lFileSize, "lFileSize");
        localJceDisplayer.display(this.lCTime, "lCTime");
        localJceDisplayer.display(this.lMTime, "lMTime");

    }

    /**
     * Prints values only, without field names. Every call passes true except the final one for
     * lMTime, which passes false. A field added after lMTime must take over the false and switch
     * lMTime to true.
     */
    public void displaySimple(StringBuilder paramStringBuilder, int paramInt) {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.displaySimple(this.sItemId, true);
        localJceDisplayer.displaySimple(this.sUrl, true);
        localJceDisplayer.displaySimple(this.sName, true);
        localJceDisplayer.displaySimple(this.sSinger, true);
        localJceDisplayer.displaySimple(this.lDuration, true);
        localJceDisplayer.displaySimple(this.sAlbumName, true);
        localJceDisplayer.displaySimple(this.sAlbumId, true);
        localJceDisplayer.displaySimple(this.sCoverUrl, true);
        localJceDisplayer.displaySimple(this.sLyricsUrl, true);
        localJceDisplayer.displaySimple(this.lReleaseTime, true);
        localJceDisplayer.displaySimple(this.sLanguage, true);
        localJceDisplayer.displaySimple(this.lFileSize, true);
        localJceDisplayer.displaySimple(this.lCTime, true);
        localJceDisplayer.displaySimple(this.lMTime, false);

    }

    @Override
    public boolean equals(Object paramObject) {
        if (paramObject == null) {
            return false;
        }
        RunMusicItem localRunMusicItem = (RunMusicItem) paramObject;
        return (JceUtil.equals(this.sItemId, localRunMusicItem.sItemId))
                && (JceUtil.equals(this.sUrl, localRunMusicItem.sUrl))
                && (JceUtil.equals(this.sName, localRunMusicItem.sName))
                && (JceUtil.equals(this.sSinger, localRunMusicItem.sSinger))
                && (JceUtil.equals(this.lDuration, localRunMusicItem.lDuration))
                && (JceUtil.equals(this.sAlbumName, localRunMusicItem.sAlbumName))
                && (JceUtil.equals(this.sAlbumId, localRunMusicItem.sAlbumId))
                && (JceUtil.equals(this.sCoverUrl, localRunMusicItem.sCoverUrl))
                && (JceUtil.equals(this.sLyricsUrl, localRunMusicItem.sLyricsUrl))
                && (JceUtil.equals(this.lReleaseTime, localRunMusicItem.lReleaseTime))
                && (JceUtil.equals(this.sLanguage, localRunMusicItem.sLanguage))
                && (JceUtil.equals(this.lFileSize, localRunMusicItem.lFileSize))
                && (JceUtil.equals(this.lCTime, localRunMusicItem.lCTime))
                && (JceUtil.equals(this.lMTime, localRunMusicItem.lMTime));

    }

    public String fullClassName() {
        return "TRom.RunMusicItem";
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



    public void readFrom(JceInputStream paramJceInputStream) {
        // Each field is read by its tag with isRequire set to false, so a missing tag does not
        // fail the read. For the long fields the current value is passed in and is returned
        // unchanged when the tag is absent. For example, an item holding lDuration 180 that
        // decodes a stream lacking tag 4 keeps 180.
        this.sItemId = paramJceInputStream.readString(0, false);
        this.sUrl = paramJceInputStream.readString(1, false);
        this.sName = paramJceInputStream.readString(2, false);
        this.sSinger = paramJceInputStream.readString(3, false);
        this.lDuration = paramJceInputStream.read(this.lDuration, 4, false);
        this.sAlbumName = paramJceInputStream.readString(5, false);
        this.sAlbumId = paramJceInputStream.readString(6, false);
        this.sCoverUrl = paramJceInputStream.readString(7, false);
        this.sLyricsUrl = paramJceInputStream.readString(8, false);
        this.lReleaseTime = paramJceInputStream.read(this.lReleaseTime, 9, false);
        this.sLanguage = paramJceInputStream.readString(10, false);
        this.lFileSize = paramJceInputStream.read(this.lFileSize, 11, false);
        this.lCTime = paramJceInputStream.read(this.lCTime, 12, false);
        this.lMTime = paramJceInputStream.read(this.lMTime, 13, false);
    }



    @Override
    public void writeTo(JceOutputStream paramJceOutputStream) {
        // A null string is skipped, which leaves its tag out of the stream. The long fields at
        // tags 4, 9, 11, 12 and 13 are written unconditionally. Every tag number here must match
        // the one used in readFrom.
        if (this.sItemId != null) {
            paramJceOutputStream.write(this.sItemId, 0);
        }
        if (this.sUrl != null) {
            paramJceOutputStream.write(this.sUrl, 1);
        }
        if (this.sName != null) {
            paramJceOutputStream.write(this.sName, 2);
        }
        if (this.sSinger != null) {
            paramJceOutputStream.write(this.sSinger, 3);
        }
        paramJceOutputStream.write(this.lDuration, 4);
        if (this.sAlbumName != null) {
            paramJceOutputStream.write(this.sAlbumName, 5);
        }
        if (this.sAlbumId != null) {
            paramJceOutputStream.write(this.sAlbumId, 6);
        }
        if (this.sCoverUrl != null) {
            paramJceOutputStream.write(this.sCoverUrl, 7);
        }
        if (this.sLyricsUrl != null) {
            paramJceOutputStream.write(this.sLyricsUrl, 8);
        }
        paramJceOutputStream.write(this.lReleaseTime, 9);
        if (this.sLanguage != null) {
            paramJceOutputStream.write(this.sLanguage, 10);
        }
        paramJceOutputStream.write(this.lFileSize, 11);
        paramJceOutputStream.write(this.lCTime, 12);
        paramJceOutputStream.write(this.lMTime, 13);

    }

}
