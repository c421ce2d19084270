package com.alvalin.tws.phoneside.musictransfer.views.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row (or cell) of a MusicItemAdapter or PageListAdapter: the adapter makes one holder per row
 * view, through the holder class's no-argument constructor.
 */
public abstract class BaseViewHolder<T> {

    /**
     * Builds the row view; parent is the list or grid the row goes into.
     */
    public abstract View createView(LayoutInflater inflater, int viewType, ViewGroup parent);

    /**
     * Shows itemData, the item at position, in the view createView built.
     */
    public abstract void bindData(int position, T itemData);
}
