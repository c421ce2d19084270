package com.alvalin.tws.phoneside.musictransfer.model;

/**
 * One song: a song on the phone (MusicLoader, LocalMusicLoader), a song on the watch (SongInfo),
 * or a song to delete or send. Several names share one value:
 * <ul>
 * <li>title and name hold the same text;</li>
 * <li>duration is the play time in ms, and trackIndex reads and writes it as an int;</li>
 * <li>size and fileSize both hold the byte size;</li>
 * <li>path is the song's location: the local file of a phone song or a song to send, the watch
 * path of a watch song or a song to delete (path, filePath, url, genre and deviceId);</li>
 * <li>playList is the list name under all four setter spellings, "" until set;</li>
 * <li>album is also the extra info line.</li>
 * </ul>
 */
public class MusicInfo {
    public String title = "";
    public String name = "";
    public String artist = "";
    public String album = "";
    public long duration = 0;
    public long size = 0;
    public long fileSize = 0;
    public String path = "";

    private long id = 0;
    private String playList = "";

    public MusicInfo() {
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
        this.name = title;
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

    public String getExtraInfo() {
        return album;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getTrackIndex() {
        return (int) duration;
    }

    public void setTrackIndex(int trackIndex) {
        this.duration = trackIndex;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
        this.fileSize = size;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        setSize(fileSize);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return path;
    }

    public void setFilePath(String filePath) {
        this.path = filePath;
    }

    public String getUrl() {
        return path;
    }

    public void setUrl(String url) {
        this.path = url;
    }

    public void setGenre(String genre) {
        this.path = genre;
    }

    public String getDeviceId() {
        return path;
    }

    public String getPlayList() {
        return playList;
    }

    public void setPlayList(String playList) {
        this.playList = playList;
    }

    public void setPlaylist(String playList) {
        this.playList = playList;
    }

    public void setPlayListName(String playList) {
        this.playList = playList;
    }

    public void setListName(String playList) {
        this.playList = playList;
    }

    /**
     * Nothing marks a MusicInfo, so its rows are never greyed out.
     */
    public boolean isDisabled() {
        return false;
    }

    public boolean isChecked() {
        return false;
    }
}
