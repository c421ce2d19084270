/*
 * Adds a pull-down header to a load-more grid: the header is inflated and measured, then hidden by
 * giving the grid a top padding of minus its height. onTouchEvent works only while the first
 * visible position is 0. It moves between UNREFRESH, PULL and RELEASE_REFRESH according to the
 * vertical distance since the gesture's down point, and reveals the header by a third of that
 * distance. updatePaddingByState applies the fixed paddings for the hidden and refreshing states,
 * and releasing outside REFRESH or LOADING restores the hidden padding.
 */
package com.alvalin.tws.phoneside.musictransfer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.views.loadmore.LoadMoreGridView;

import tws.component.log.TwsLog;

/**
 * GridView带下拉刷新功能的自定义控件。
 */
public class PullToRefreshGridView extends LoadMoreGridView {

    /**
     * Gesture states; REFRESH and LOADING block all pull handling in onTouchEvent.
     */
    private static final int STATE_RELEASE_REFRESH = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_REFRESH = 2;
    private static final int STATE_UNREFRESH = 3;
    private static final int STATE_LOADING = 4;

    private LayoutInflater inflater;

    private LinearLayout headerView;
    private TextView pullTextView;

    private int state;
    /**
     * Whether a down or move has been seen since the last up or cancel at item 0; it lets a move
     * start the gesture when its down was missed.
     */
    private boolean touching;

    /**
     * Measured header height in px; hiding uses a top padding of paddingTop minus this value.
     */
    private int headerHeight;
    private int touchDownY;

    /**
     * Padding captured at construction and used as the base, so the negative top offset is added
     * to the original padding instead of accumulating.
     */
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;

    public PullToRefreshGridView(Context context) {
        super(context);
        initView(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Only REFRESH (header fully shown at the original padding) and UNREFRESH (header hidden) set
     * padding here; the PULL and RELEASE_REFRESH paddings follow the finger in onTouchEvent.
     */
    private void updatePaddingByState() {
        TwsLog.d("PullToRefreshGridView", "changeHeaderViewByState " + state + " " + headerHeight);
        switch (state) {
            case STATE_REFRESH:
                setPadding(paddingLeft, paddingTop, paddingRight,
                        paddingBottom);
                break;
            case STATE_UNREFRESH:
                setPadding(paddingLeft, headerHeight * -1 + paddingTop, paddingRight,
                        paddingBottom);
                break;
        }
    }

    /**
     * The paddings are captured before setPadding applies the negative offset, because reading
     * them afterwards would fold the offset into the base. With headerHeight 60 and paddingTop 8,
     * the top padding becomes -52, which moves the header out of view.
     */
    private void initView(Context context) {
        setCacheColorHint(context.getResources().getColor(R.color.transparent));
        inflater = LayoutInflater.from(context);

        headerView = (LinearLayout) inflater.inflate(R.layout.music_recommend_update_note, null);
        pullTextView = (TextView) headerView.findViewById(R.id.music_recommend_note);
        pullTextView.setText(getResources().getString(R.string.recommend_music_update_time));
        measureHeaderView(headerView);
        headerHeight = headerView.getMeasuredHeight();

        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        setPadding(paddingLeft, headerHeight * -1 + paddingTop, paddingRight, paddingBottom);
        headerView.invalidate();

        addHeaderView(headerView, null, false);

        // 初始状态是隐藏的。
        state = STATE_UNREFRESH;
    }

    /**
     * Measures the header before it has a parent so its height is known. A parent spec of 0 is
     * UNSPECIFIED with size 0, so a MATCH_PARENT or WRAP_CONTENT width is unbounded and a fixed
     * width is used exactly. The height is EXACTLY a positive layout height, and otherwise
     * UNSPECIFIED so the content decides it.
     */
    private void measureHeaderView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull handling is skipped unless the top item is visible, and the event always reaches
        // super afterwards so the grid still scrolls and clicks.
        int firstVisiblePosition = getFirstVisiblePosition();
        if (firstVisiblePosition == 0) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    // Releasing (or a cancelled gesture) outside REFRESH or LOADING always snaps
                    // the header back to hidden.
                    if (state != STATE_REFRESH && state != STATE_LOADING) {
                        state = STATE_UNREFRESH;
                        updatePaddingByState();
                    }

                    touching = false;
                    break;

                case MotionEvent.ACTION_DOWN:
                    // A down always starts a new gesture, even when the last one ended away from
                    // item 0 and left touching set.
                    touching = true;
                    touchDownY = (int) ev.getY();
                    break;

                // Distances use integer division by 3, so the header moves a third as fast as the
                // finger. With headerHeight 60, a 90 px drag in PULL reveals 30 px (top padding
                // -30 + paddingTop), and from 180 px onward the state becomes RELEASE_REFRESH.
                case MotionEvent.ACTION_MOVE:
                    final int currentY = (int) ev.getY();
                    if (!touching) {
                        touching = true;
                        touchDownY = currentY;
                    }

                    if (state != STATE_REFRESH && touching && state != STATE_LOADING) {
                        // The checks run in sequence, so one move can pass through several states.
                        // Dropping below the threshold from RELEASE_REFRESH returns to PULL, and
                        // moving back to or above the down point drops to UNREFRESH.
                        // setSelection(0) keeps the grid on its first row while pulling.
                        if (state == STATE_RELEASE_REFRESH) {
                            setSelection(0);
                            if ((currentY - touchDownY) / 3 < headerHeight && currentY
                                    - touchDownY > 0) {
                                state = STATE_PULL;
                                updatePaddingByState();
                            } else if (currentY - touchDownY <= 0) {
                                state = STATE_UNREFRESH;
                                updatePaddingByState();
                            }
                        }
                        if (state == STATE_PULL) {
                            setSelection(0);
                            if ((currentY - touchDownY) / 3 >= headerHeight) {
                                state = STATE_RELEASE_REFRESH;
                                updatePaddingByState();
                            } else if (currentY - touchDownY <= 0) {
                                state = STATE_UNREFRESH;
                                updatePaddingByState();
                            }
                        }

                        // A downward move from the hidden state starts a pull; this runs after the
                        // two blocks above, so the pull begins on the same event.
                        if (state == STATE_UNREFRESH && currentY - touchDownY > 0) {
                            state = STATE_PULL;
                            updatePaddingByState();
                        }

                        // PULL and RELEASE_REFRESH use the same padding formula, so the header
                        // keeps following the finger past the threshold.
                        if (state == STATE_PULL) {
                            setPadding(paddingLeft,
                                    headerHeight * -1 + (currentY - touchDownY) / 3 + paddingTop,
                                    paddingRight, paddingBottom);
                        }
                        if (state == STATE_RELEASE_REFRESH) {
                            setPadding(paddingLeft,
                                    (currentY - touchDownY) / 3 - headerHeight + paddingTop,
                                    paddingRight, paddingBottom);
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Replaces the header text that initView set from resources.
     */
    public void setPullText(String pullText) {
        if (pullTextView != null) {
            pullTextView.setText(pullText);
        }
    }
    
}
