// Stand-in for the watch music protocol's SongInfo JCE struct: one song, tags 0-7 in field order.
package com.tencent.tws.music;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class SongInfo extends JceStruct {
    private long id = 0;
    private String title = "";
    private String artist = "";
    private String album = "";
    private long duration = 0;
    private long size = 0;
    private String url = "";
    private String playList = "";

    public SongInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPlayList() {
        return playList;
    }

    public void setPlayList(String playList) {
        this.playList = playList;
    }

    /** Null strings are left out; they read back as "". */
    @Override
    public void writeTo(JceOutputStream os) {
        os.write(id, 0);
        if (title != null) {
            os.write(title, 1);
        }
        if (artist != null) {
            os.write(artist, 2);
        }
        if (album != null) {
            os.write(album, 3);
        }
        os.write(duration, 4);
        os.write(size, 5);
        if (url != null) {
            os.write(url, 6);
        }
        if (playList != null) {
            os.write(playList, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        id = is.read(id, 0, false);
        title = orEmpty(is.readString(1, false));
        artist = orEmpty(is.readString(2, false));
        album = orEmpty(is.readString(3, false));
        duration = is.read(duration, 4, false);
        size = is.read(size, 5, false);
        url = orEmpty(is.readString(6, false));
        playList = orEmpty(is.readString(7, false));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
