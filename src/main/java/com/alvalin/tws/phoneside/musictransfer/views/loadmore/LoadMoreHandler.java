package com.alvalin.tws.phoneside.musictransfer.views.loadmore;

/**
 * Asked by LoadMoreGridViewContainer to load the next page; the answer goes back through
 * loadMoreFinish or loadMoreError.
 */
public interface LoadMoreHandler {
    void onLoadMore(LoadMoreState state);
}
