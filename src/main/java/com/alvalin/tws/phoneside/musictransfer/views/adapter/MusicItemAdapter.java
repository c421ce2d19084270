package com.alvalin.tws.phoneside.musictransfer.views.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list adapter over an ArrayList whose rows are drawn by a BaseViewHolder class. The list is kept,
 * not copied: after the caller changes it, notifyDataSetChanged shows the change.
 */
public class MusicItemAdapter<T> extends BaseAdapter {
    private Class<? extends BaseViewHolder<T>> holderClass;
    private ArrayList<T> data;
    /** The holder of each row view made so far (a holder may use the view's tag itself). */
    private final HashMap<View, BaseViewHolder<T>> holders = new HashMap<View, BaseViewHolder<T>>();

    /**
     * owner: the screen that uses the adapter; holderClass needs a public no-argument constructor.
     */
    public void init(Object owner, Class<? extends BaseViewHolder<T>> holderClass) {
        this.holderClass = holderClass;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<T> holder = convertView == null ? null : holders.get(convertView);
        if (holder == null) {
            try {
                holder = holderClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            convertView = holder.createView(LayoutInflater.from(parent.getContext()),
                    getItemViewType(position), parent);
            holders.put(convertView, holder);
        }
        holder.bindData(position, getItem(position));
        return convertView;
    }
}
