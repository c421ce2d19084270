/*
 * Holds one music list's detail for the transfer screen: its list item, songs, total and
 * transferred sizes, a position and a status. Several getters are aliases of others: getItems of
 * getMusicList, getCount of getPosition, getProgress of getProgressPercent and getTransferredCount
 * of getStatus.
 */
package com.alvalin.tws.phoneside.musictransfer.wup;

import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;

import java.util.ArrayList;

public class MusicDetailInfo {


    /**
     * The provider sets downloadedSize from the task's transferred total; getProgressPercent
     * divides it by totalSize.
     */
    private long totalSize;
    private long downloadedSize;


    private MusicListItem listItem;

    /**
     * Songs of the list; the provider marks entries checked when the task reports their url file
     * name.
     */
    private ArrayList<MusicItem> musicList;

    public MusicListItem getListItem()
    {
        return listItem;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }

    public void setListItem(MusicListItem listItem)
    {
        this.listItem = listItem;
    }

    public void setMusicList(ArrayList<MusicItem> musicList) {
        this.musicList = musicList;
    }

    public int getPosition()
    {
        return position;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    /**
     * Multiplies before dividing to keep precision. For example, 512 of 2048 gives 25; a total of
     * 0 (songs of unknown size) gives 0.
     */
    public int getProgressPercent()
    {
        return totalSize == 0 ? 0 : (int) (downloadedSize * 100 / totalSize);
    }


    public long getDownloadedSize() {
        return downloadedSize;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<MusicItem> getMusicList() {
        return musicList;
    }

    public ArrayList<MusicItem> getItems() {
        return musicList;
    }

    public int getCount() {
        return position;
    }

    public int getProgress() {
        return getProgressPercent();
    }

    /**
     * The status field, which the provider fills from the task (its index).
     */
    public int getTransferredCount() {
        return status;
    }

    private int position;

    private int status;
}
