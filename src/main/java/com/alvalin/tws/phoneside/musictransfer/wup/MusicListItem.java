/*
 * One music list row: name, title, artist, album, a list of strings, a transfer status and an
 * index. A second set of accessors writes the same fields under other names. setId sets index,
 * setName and getName use listName, setDescription and getDescription use album. setPreviewUrl
 * sets title, setCoverUrl and getImageUrl use artist, and setItemIds sets urls.
 */
package com.alvalin.tws.phoneside.musictransfer.wup;

import java.util.ArrayList;

public class MusicListItem {
    private String listName;

    private String title;

    private String artist;

    private String album;

    private ArrayList<String> urls;

    /**
     * Copied from the matching task by the provider, or 0 when there is none; onTaskChanged
     * matches items on listName, ignoring case.
     */
    private int status;

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getListName() {
        return listName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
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

    public String getAlbum() {
        return album;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setId(int id) {
        this.index = id;
    }

    public void setName(String name) {
        this.listName = name;
    }

    public String getName() {
        return listName;
    }

    public void setDescription(String description) {
        this.album = description;
    }

    public String getDescription() {
        return album;
    }

    public void setPreviewUrl(String previewUrl) {
        this.title = previewUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.artist = coverUrl;
    }

    public String getImageUrl() {
        return artist;
    }

    public void setItemIds(ArrayList<String> itemIds) {
        this.urls = itemIds;
    }

}
