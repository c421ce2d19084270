package com.alvalin.tws.phoneside.musictransfer.business;

/**
 * Plain data holder. It has no equals override, so list lookups match only the same object, never
 * another item with the same title.
 */
public class MusicItem {
	public long fileSize = 0;
	public String title = "";
	public String name = "";// shown title, kept equal to title
	public String artist = "";
	public int trackIndex = 0;// 专辑中音轨的编号
	public long duration = 0;
	public String album = "";
	public String genre = "";
	public String filePath = "";
	public String deviceId = "";
    /**
     * Items converted from watch data get state 2.
     */
    public int state = 0;

    public boolean checked = false;

	public MusicItem() {

	}

	public long getFileSize() {
		return fileSize;
	}

	public void setTrackIndex(int trackIndex) {
		this.trackIndex = trackIndex;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setTitle(String title) {
		this.title = title;
		this.name = title;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getArtist() {
		return artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public int getTrackIndex() {
		return trackIndex;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public long getDuration() {
		return duration;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getAlbum() {
		return album;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getGenre() {
		return genre;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public boolean isChecked() {
		return checked;
	}

	public int getState() {
		return state;
	}

	/**
	 * The other names of the fields above: fileSize holds the song id, duration the byte size,
	 * trackIndex the play time, genre the download url, filePath the local file, deviceId the
	 * path on the watch, state the status (0 not downloaded, 1 on the phone, 2 on the watch),
	 * checked the invalid (url failed) flag, album the extra info line.
	 */
	public long getId() {
		return fileSize;
	}

	public void setId(long id) {
		this.fileSize = id;
	}

	public long getSize() {
		return duration;
	}

	public void setSize(long size) {
		this.duration = size;
	}

	public String getUrl() {
		return genre;
	}

	public void setUrl(String url) {
		this.genre = url;
	}

	public String getLocalUrl() {
		return filePath;
	}

	public void setLocalUrl(String localUrl) {
		this.filePath = localUrl;
	}

	public String getWatchUrl() {
		return deviceId;
	}

	public void setWatchUrl(String watchUrl) {
		this.deviceId = watchUrl;
	}

	public String getPath() {
		return deviceId;
	}

	public int getStatus() {
		return state;
	}

	public void setStatus(int status) {
		this.state = status;
	}

	public boolean isInvalid() {
		return checked;
	}

	public void setInvalid(boolean invalid) {
		this.checked = invalid;
	}

	public boolean isDisabled() {
		return checked;
	}

	public String getExtraInfo() {
		return album;
	}
}
