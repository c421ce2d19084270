package com.alvalin.tws.phoneside.musictransfer.views.loadmore;

/**
 * The state of a LoadMoreGridViewContainer's footer.
 */
public enum LoadMoreState {
    /** More to load; reaching the end loads it. */
    READY,
    LOADING,
    /** Everything is loaded. */
    NO_MORE,
    /** Nothing at all to show. */
    EMPTY,
    /** The last load failed; reaching the end again tries again. */
    ERROR
}
