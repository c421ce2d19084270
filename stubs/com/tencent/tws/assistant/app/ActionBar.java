// Stand-in for the TWS UI kit's ActionBar: drives the activity's real android.app.ActionBar and hands out real buttons.
package com.tencent.tws.assistant.app;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.tws.assistant.widget.ToggleButton;

/**
 * The normal-mode close button and toggle sit in the real bar as its custom view; the action-mode ones are put
 * into each primary action mode of the activity as the mode's custom view. Needs a theme with an action bar.
 */
public class ActionBar {

    private final Activity activity;
    private final View homeView;
    private LinearLayout barViews;
    private Button closeView;
    private ToggleButton multiChoiceView;
    private final FrameLayout modeViews;
    private final Button modeCloseView;
    private final ToggleButton modeMultiChoiceView;
    private ActionMode actionMode;
    private View.OnClickListener actionModeBackListener;

    public ActionBar(Activity activity) {
        this.activity = activity;
        homeView = new View(activity);
        modeViews = new FrameLayout(activity);
        modeCloseView = new Button(activity);
        modeMultiChoiceView = new ToggleButton(activity);
        modeViews.addView(modeCloseView, sideParams(Gravity.START));
        modeViews.addView(modeMultiChoiceView, sideParams(Gravity.END));
        // The action-mode close button runs the back listener if one is set, else ends the mode.
        modeCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionModeBackListener != null) {
                    actionModeBackListener.onClick(v);
                } else if (actionMode != null) {
                    actionMode.finish();
                }
            }
        });
    }

    public void setTitle(CharSequence title) {
        activity.getActionBar().setTitle(title);
    }

    public void setTitle(int resId) {
        activity.getActionBar().setTitle(resId);
    }

    /** The real bar hands out no home view; this one is detached, and setDisplayShowHomeEnabled hides the real home. */
    public View getActionBarHome() {
        return homeView;
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        activity.getActionBar().setDisplayShowHomeEnabled(showHome);
    }

    /** The bar's own left button (callers pass false); made and shown in the bar on the first call. */
    public View getCloseView(boolean inActionMode) {
        if (closeView == null) {
            closeView = new Button(activity);
            addToBar(closeView, Gravity.START);
        }
        return closeView;
    }

    /** The bar's own right toggle (callers pass false); made and shown in the bar on the first call. */
    public View getMultiChoiceView(boolean inActionMode) {
        if (multiChoiceView == null) {
            multiChoiceView = new ToggleButton(activity);
            addToBar(multiChoiceView, Gravity.END);
        }
        return multiChoiceView;
    }

    /** The action mode's left (cancel) button, a Button; the same one on every call. */
    public View getCloseView() {
        return modeCloseView;
    }

    /** The action mode's right (select-all) toggle, a ToggleButton; the same one on every call. */
    public View getMultiChoiceView() {
        return modeMultiChoiceView;
    }

    /** Listener for the action mode's cancel button; null clears it. */
    public void twsSetActionModeBackOnClickListener(View.OnClickListener listener) {
        actionModeBackListener = listener;
    }

    public void setNavigationMode(int mode) {
        activity.getActionBar().setNavigationMode(mode);
    }

    /** The real bar has no such state; nothing to do. */
    public void setOverflowButtonState(boolean first, boolean second) {
    }

    public void setActionBarBGColor2(int color) {
        activity.getActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    public void setBackgroundDrawable(Drawable drawable) {
        activity.getActionBar().setBackgroundDrawable(drawable);
    }

    public void hide() {
        activity.getActionBar().hide();
    }

    /** Called by TwsActivity when a primary action mode starts: its buttons show in the mode. */
    public void onActionModeStarted(ActionMode mode) {
        actionMode = mode;
        if (modeViews.getParent() != null) {
            ((ViewGroup) modeViews.getParent()).removeView(modeViews);
        }
        modeCloseView.setVisibility(View.VISIBLE);
        modeMultiChoiceView.setVisibility(View.VISIBLE);
        mode.setCustomView(modeViews);
    }

    /** Called by TwsActivity when a primary action mode ends. */
    public void onActionModeFinished(ActionMode mode) {
        actionMode = null;
    }

    private void addToBar(View view, int gravity) {
        if (barViews == null) {
            // Beside the title, at the bar's end, so that the title still shows.
            barViews = new LinearLayout(activity);
            barViews.setGravity(Gravity.CENTER_VERTICAL);
            activity.getActionBar().setCustomView(barViews, new android.app.ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            activity.getActionBar().setDisplayShowCustomEnabled(true);
        }
        barViews.addView(view, gravity == Gravity.START ? 0 : barViews.getChildCount());
    }

    private static FrameLayout.LayoutParams sideParams(int gravity) {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL);
    }
}
