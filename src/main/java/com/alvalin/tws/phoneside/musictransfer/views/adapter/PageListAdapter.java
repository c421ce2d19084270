package com.alvalin.tws.phoneside.musictransfer.views.adapter;

/**
 * A MusicItemAdapter over the items of a MusicPage, which grows as its pages load.
 */
public class PageListAdapter<T> extends MusicItemAdapter<T> {

    public void setItemViewClass(Object owner, Class<? extends BaseViewHolder<T>> holderClass) {
        init(owner, holderClass);
    }

    public void setMusicList(MusicPage<T> page) {
        setData(page.getItems());
    }
}
