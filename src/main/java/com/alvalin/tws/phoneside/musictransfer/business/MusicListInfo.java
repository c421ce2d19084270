package com.alvalin.tws.phoneside.musictransfer.business;

import java.util.ArrayList;

/**
 * itemCount and totalSize are running totals that only addItem and removeItem keep in step.
 * totalSize sums getDuration(), which holds each song's byte size (MusicItem.getSize).
 */
public class MusicListInfo {
    private int listType = 0;
    private String playListName = "";
    private String label = "";
    private int itemCount = 0;
    private long totalSize = 0;
    private int sortOrder = 0;

    private ArrayList<MusicItem> items = new ArrayList<MusicItem>();

    public MusicListInfo(String name) {
        this.playListName = name;
    }

    public MusicListInfo() {

    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getListType() {
        return this.listType;
    }

    /**
     * contains compares by identity, so a different item with the same title is still added. Title
     * checks are done by the callers.
     */
    public void addItem(MusicItem item) {
        if (items == null) {
            items = new ArrayList<MusicItem>();
        }
        if (items.contains(item) == false) {
            items.add(item);
            totalSize += item.getDuration();
            ++itemCount;

        }
    }

    public void setPlayListName(String name) {
        this.playListName = name;
    }

    public String getPlayListName() {
        return this.playListName;
    }

    public void removeItem(MusicItem item) {
        if (items == null || items.contains(item) == false) {
            return;
        }
        items.remove(item);
        totalSize -= item.getDuration();
        --itemCount;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    /**
     * This is the live list. Changes made through it bypass itemCount and totalSize.
     */
    public ArrayList<MusicItem> getItems() {
        return items;
    }

    /**
     * The other names used by the database and the screens: name is playListName, listId is
     * listType, status is sortOrder, musicCount is itemCount, the music list is items.
     */
    public String getName() {
        return this.playListName;
    }

    public int getListId() {
        return this.listType;
    }

    public void setListId(int listId) {
        this.listType = listId;
    }

    public void setStatus(int status) {
        this.sortOrder = status;
    }

    public int getMusicCount() {
        return this.itemCount;
    }

    public void addMusic(MusicItem item) {
        addItem(item);
    }

    public ArrayList<MusicItem> getMusicList() {
        return items;
    }

    public ArrayList<MusicItem> getMusicItems() {
        return items;
    }
}
