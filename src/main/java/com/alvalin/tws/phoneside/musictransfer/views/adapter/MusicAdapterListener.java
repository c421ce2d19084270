package com.alvalin.tws.phoneside.musictransfer.views.adapter;

import java.util.ArrayList;

/**
 * Loads a MusicPage page by page: reset starts over from the first page, loadNextPage asks for the
 * next one (the subclass sends the request in loadPage and hands the answer to addItems), and the
 * page listener hears of every load and change.
 */
public abstract class MusicAdapterListener<T> {

    /**
     * Told when a page starts loading, when one has been added to the page (or failed to load) and
     * when an item of the page has changed. It may be called on any thread.
     */
    public interface PageListener {
        void onPageDataUpdated(MusicPage<?> page);

        void onPageDataLoaded(MusicPage<?> page);

        void onPageLoadFailed(int code);

        void onPageLoadStart();
    }

    protected MusicPage<T> musicPage;
    private PageListener pageListener;
    private volatile boolean loading;

    /**
     * Sends the request for the next page.
     */
    protected abstract void loadPage();

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    public MusicPage<T> getPage() {
        return musicPage;
    }

    /**
     * Empties the page and loads the first page again.
     */
    public void reset() {
        musicPage.clear();
        loading = false;
        load();
    }

    /**
     * Loads the next page, unless one is loading or the source has no more.
     */
    public void loadNextPage() {
        if (!loading && musicPage.hasMore()) {
            load();
        }
    }

    private void load() {
        loading = true;
        if (pageListener != null) {
            pageListener.onPageLoadStart();
        }
        loadPage();
    }

    public void addItems(ArrayList<T> items, boolean hasMore) {
        musicPage.addItems(items, hasMore);
        loading = false;
        if (pageListener != null) {
            pageListener.onPageDataLoaded(musicPage);
        }
    }

    /**
     * The requested page did not come; a later loadNextPage or reset asks again.
     */
    public void loadFailed(int code) {
        loading = false;
        if (pageListener != null) {
            pageListener.onPageLoadFailed(code);
        }
    }

    /**
     * item is one of the page's items, already changed.
     */
    public void updateItem(T item) {
        if (pageListener != null) {
            pageListener.onPageDataUpdated(musicPage);
        }
    }

    /**
     * Empties the page and drops the listener; a later reset loads again.
     */
    public void destroy() {
        musicPage.clear();
        loading = false;
        pageListener = null;
    }
}
