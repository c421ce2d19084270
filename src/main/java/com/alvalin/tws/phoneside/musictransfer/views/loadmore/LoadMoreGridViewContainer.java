/*
 * Watches its grid's scrolling and, when auto-load is on and the last cell comes into view, moves
 * the state to LOADING and calls the handler. The caller ends each load with loadMoreFinish or
 * loadMoreError, which set READY, NO_MORE, EMPTY or ERROR. Only READY and ERROR let a new load
 * start, so scroll events that arrive while a page is loading never send a second request. The
 * footer text follows the state once useDefaultFooter has added it.
 */
package com.alvalin.tws.phoneside.musictransfer.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvalin.tws.phoneside.musictransfer.R;

/**
 * Holds a LoadMoreGridView (its child in the layout) and asks its LoadMoreHandler for the next page
 * when the end of the grid comes into view (auto load-more); the footer shows the state.
 */
public class LoadMoreGridViewContainer extends FrameLayout {
    private LoadMoreGridView gridView;
    private TextView footer;
    private LoadMoreHandler handler;
    private boolean autoLoadMore;
    private LoadMoreState state = LoadMoreState.READY;

    public LoadMoreGridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be a LoadMoreGridView. It is only set after inflation, so
        // useDefaultFooter fails if called before then.
        gridView = (LoadMoreGridView) getChildAt(0);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer cells count in totalItemCount. For example, with 20 cells, 12 first
                // and 8 visible gives 20 >= 20, so a load starts. visibleItemCount > 0 keeps a
                // grid that is not yet laid out from loading.
                if (autoLoadMore && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    /**
     * Adds the footer that shows the state.
     */
    public void useDefaultFooter() {
        footer = new TextView(getContext());
        footer.setGravity(Gravity.CENTER);
        // The padding is 16 dp converted to pixels; at density 2 that is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        gridView.addFooterView(footer);
        // The footer shows whatever state was reached before it existed.
        show(state, null);
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.handler = handler;
    }

    /**
     * A load ended with itemCount items in all; hasMore: whether the source has more.
     */
    public void loadMoreFinish(int itemCount, boolean hasMore) {
        // An item count of 0 gives EMPTY even when hasMore is true. EMPTY stops auto-loading until
        // a later finish sets READY.
        show(itemCount == 0 ? LoadMoreState.EMPTY : hasMore ? LoadMoreState.READY : LoadMoreState.NO_MORE, null);
    }

    public void loadMoreError(int errorCode, String errorMessage) {
        show(LoadMoreState.ERROR, errorMessage);
    }

    private void loadMore() {
        if (handler != null && (state == LoadMoreState.READY || state == LoadMoreState.ERROR)) {
            show(LoadMoreState.LOADING, null);
            // show has already set state to LOADING, so the handler always receives LOADING.
            handler.onLoadMore(state);
        }
    }

    private void show(LoadMoreState newState, String message) {
        state = newState;
        // The state is kept without a footer, so loading still works with no footer.
        if (footer == null) {
            return;
        }
        switch (newState) {
            case LOADING:
                footer.setText(R.string.music_loading);
                break;
            case NO_MORE:
                footer.setText(R.string.load_more_no_more);
                break;
            case ERROR:
                // A null or empty message falls back to the default error text.
                footer.setText(message == null || message.isEmpty()
                        ? getResources().getString(R.string.load_more_error) : message);
                break;
            default:
                footer.setText(null);
                break;
        }
    }
}
