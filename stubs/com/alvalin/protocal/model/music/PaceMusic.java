// Stand-in for the outside Bluetooth LE SDK's PaceMusic: one song as a PACEBOHAI watch lists it.
package com.alvalin.protocal.model.music;

public class PaceMusic {
    private final int id;
    private final String musicName;
    private final String artistName;
    private final long fileSize;

    /** id: the watch's id of the song; fileSize: bytes. */
    public PaceMusic(int id, String musicName, String artistName, long fileSize) {
        this.id = id;
        this.musicName = musicName;
        this.artistName = artistName;
        this.fileSize = fileSize;
    }

    public int getId() {
        return id;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getArtistName() {
        return artistName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
