/*
 * A vertical layout holding a header TextView and a ListView; the layout scrolls itself up by as
 * much as maxScrollY to collapse the header, then hands vertical drags to the list.
 * onInterceptTouchEvent takes a drag past touch slop, onTouchEvent turns it into scrollBy calls
 * and OverScroller flings, and scrollTo clamps the offset and updates headerCollapsed.
 * dispatchTouchEvent and onTouchEvent pass a gesture between the list and the layout by injecting
 * synthetic cancel and down events when the list reaches its top or the header finishes
 * collapsing.
 */
package com.alvalin.tws.phoneside.musictransfer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.OverScroller;
import android.widget.TextView;

import com.alvalin.tws.phoneside.musictransfer.R;
import com.tencent.tws.assistant.widget.ListView;

@SuppressLint("ClickableViewAccessibility") public class StickyListView extends LinearLayout {

    /**
     * Set once a move passes touchSlop in the intercept or touch handler, and cleared on up or
     * cancel.
     */
    private boolean dragging;

    private TextView headerTextView;
    /**
     * True exactly when the scroll offset equals maxScrollY; every scrollTo call recomputes it.
     */
    private boolean headerCollapsed = false;

    private float lastTouchY;

    private OverScroller scroller;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private int touchSlop;

    private VelocityTracker velocityTracker;

    /**
     * Upper bound in px for the layout's own scroll offset, set in onSizeChanged to density times
     * 200, so density 3 gives 600.
     */
    private int maxScrollY;

    private ListView listView;
    private Context context;

    /**
     * Together these stop dispatchTouchEvent from restarting the gesture on every move after it
     * has done so once; the guard lifts when the list's first child moves above its top or when
     * onTouchEvent clears the flag.
     */
    private int savedListTop = 0;
    private boolean dispatchedCancel = false;

    public StickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        this.context = context;
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Edges count as inside. The view's on-screen position is compared with the event's screen
     * (raw) coordinates.
     */
    private boolean isTouchInView(View view, MotionEvent motionEvent) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        int left = xy[0];
        int top = xy[1];
        if (motionEvent.getRawX() < left || motionEvent.getRawX() > left + view.getWidth() || motionEvent.getRawY() < top
                || motionEvent.getRawY() > top + view.getHeight()) {
            return false;
        } else {
            return true;
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Starts a fling from the current offset, bounded vertically to 0..maxScrollY and held at 0
     * horizontally; computeScroll applies each step.
     */
    public void flingScroll(int velocityY) {
        scroller.fling(0, getScrollY(), // start
                0, velocityY, // velocities
                0, 0, // x
                0, maxScrollY// y
        );
        invalidate();
    }

    /**
     * Runs on each frame after invalidate. scrollTo clamps the fling position and updates the
     * collapsed flag, and invalidate keeps frames coming until the scroller finishes.
     */
    @Override public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * This runs before any interception, so it sees every event in the gesture.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        float touchY = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:

                float dy = touchY - lastTouchY;
                View firstItem = listView.getChildAt(0);

                // When the header is collapsed, the list's first child is at its top and the
                // finger moves down, the list cannot scroll further. The current move is then sent
                // to the children as a CANCEL, which ends the list's gesture, and a copy is
                // re-sent as a DOWN. The restarted gesture goes through onInterceptTouchEvent,
                // which can then claim the downward drag to expand the header.
                if (!(dispatchedCancel && savedListTop >= 0)) {

                    // detect ListView touching the top
                    if (firstItem != null && firstItem.getTop() >= 0) {

                        if (headerCollapsed && dy > 0) {

                            dispatchedCancel = true;
                            // cancel the event dispatching to the ListView to prevent scrolling
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            // The copy is taken after the action becomes CANCEL and is then
                            // changed to DOWN, so ev itself is dispatched first as the CANCEL.
                            MotionEvent cancelEvent = MotionEvent.obtain(ev);

                            dispatchTouchEvent(ev);
                            cancelEvent.setAction(MotionEvent.ACTION_DOWN);

                            savedListTop = firstItem.getTop();
                            boolean handled = dispatchTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                            return handled;

                        }
                    }
                }
                // Records the first child's top on every move for the guard above.
                if (firstItem != null) {
                    savedListTop = firstItem.getTop();
                }

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        headerTextView = (TextView) findViewById(R.id.music_list_detail_info);
        listView = (ListView) findViewById(R.id.list);
    }

    /**
     * Returns true once a move passes touchSlop, so later events go to onTouchEvent. While the
     * header is collapsed, it claims only a downward move with position 0 at the top of the list;
     * in every other case the list keeps the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float touchY = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = touchY - lastTouchY;
                if (Math.abs(dy) > touchSlop) {
                    dragging = true;
                    // 判断列表是否滚到最顶端
                    int firstVisibleItem = listView.getFirstVisiblePosition();
                    // Child index and adapter position coincide only when firstVisibleItem is 0,
                    // which the check below requires anyway.
                    View firstVisibleChild = listView.getChildAt(firstVisibleItem);

                    // 收起后，只有列表在顶端且向下拉时才拦截事件
                    if (headerCollapsed && (firstVisibleChild == null || firstVisibleChild.getTop() < 0
                            || !(dy > 0) || firstVisibleItem != 0)) {
                        break;
                    }
                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);
                    lastTouchY = touchY;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                recycleVelocityTracker();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The list height is set from this pass's measurement and is used by a later measure pass; for
     * example, 1920 px total with a 120 px header gives 1920 - 120 - 276 = 1524 px.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 声明listView的高度
        listView.getLayoutParams().height = getMeasuredHeight() - headerTextView.getMeasuredHeight() - 276;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 确定最大滚动距离
        maxScrollY = (int) (context.getResources().getDisplayMetrics().density * 200);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        ensureVelocityTracker();
        velocityTracker.addMovement(ev);
        int action = ev.getAction();
        float touchY = ev.getY();
        // Only touches over the list or the header, compared in screen coordinates, move the
        // layout.
        if (isTouchInView(listView, ev) || isTouchInView(headerTextView, ev)) {
            switch (action) {
                // 按下的时候，初始化数值
                case MotionEvent.ACTION_DOWN:
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    lastTouchY = touchY;
                    return true;
                // 滑动时，判断是否拖动，如果是把listview的滚动事件消化掉
                case MotionEvent.ACTION_MOVE:
                    float dy = touchY - lastTouchY;

                    if (!dragging && Math.abs(dy) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {

                        // Moving the finger up (negative dy) raises scrollY and collapses the
                        // header; a dy of -30 calls scrollBy(0, 30), and scrollTo clamps the
                        // result.
                        scrollBy(0, (int) (-dy));
                        // 头部已完全收起且继续上滑时，把事件重新分发给listview
                        if (getScrollY() == maxScrollY && dy < 0) {
                            // The move is re-sent as a DOWN so the list starts its own gesture and
                            // scrolls its items. dispatchedCancel is cleared so dispatchTouchEvent
                            // can take the gesture back when the list returns to its top.
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            dispatchTouchEvent(ev);
                            dispatchedCancel = false;
                        }
                    }
                    lastTouchY = touchY;
                    break;
                // 取消时，重置数值
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    recycleVelocityTracker();
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    break;
                // 松开时，重置数值
                case MotionEvent.ACTION_UP: {
                    dragging = false;
                    // Velocity is in px per second, capped at maxFlingVelocity. It is negated
                    // because an upward swipe has negative velocity but must increase scrollY.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        flingScroll(-velocityY);
                    }
                    recycleVelocityTracker();
                    break;
                }
            }
            return super.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Every scroll path, including scrollBy and flings, ends here, so the offset stays within
     * 0..maxScrollY and the header's activated state tracks whether it is fully collapsed.
     */
    @Override public void scrollTo(int x, int y) {
        if (y < 0) {
            y = 0;
        }
        if (y > maxScrollY) {
            y = maxScrollY;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }

        headerCollapsed = (getScrollY() == maxScrollY);

        if (headerCollapsed) {
            headerTextView.setActivated(false);
        } else {
            headerTextView.setActivated(true);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setHeaderText(String text) {
        headerTextView.setText(text);
    }
}
