package com.alvalin.tws.phoneside.musictransfer.views.adapter;

import java.util.ArrayList;

/**
 * The items loaded so far, page after page, and whether the source has more. The list is kept and
 * changed in place, so an adapter holding it sees every change after notifyDataSetChanged.
 */
public class MusicPage<T> {
    private final ArrayList<T> items = new ArrayList<T>();
    private boolean hasMore = true;

    /**
     * pageSize: how many items one page holds; the loader asks for that many, the page itself
     * takes what comes.
     */
    public MusicPage(int pageSize) {
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean hasMore() {
        return hasMore;
    }

    void addItems(ArrayList<T> page, boolean more) {
        items.addAll(page);
        hasMore = more;
    }

    void clear() {
        items.clear();
        hasMore = true;
    }
}
