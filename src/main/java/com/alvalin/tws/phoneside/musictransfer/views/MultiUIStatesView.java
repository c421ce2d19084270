/*
 * Wraps one content child and up to three inflated state views (error, empty, loading) in a frame,
 * showing the view for the current integer state and hiding the other state views with GONE. The
 * constructors that take attributes read the state-view layouts and the starting state from XML,
 * then inflate and add those views first. Every addView variant records the first other child as
 * the content view. Attaching to a window checks that a content view exists and applies the state,
 * and setViewState switches it later.
 */
package com.alvalin.tws.phoneside.musictransfer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvalin.tws.phoneside.musictransfer.R;

public class MultiUIStatesView extends FrameLayout{

	/**
	 * These values match the integers read from the statesView_viewState attribute in
	 * readAttributes, where 0 to 3 map one-to-one onto these constants.
	 */
	public static final int VIEW_STATE_CONTENT = 0;
	public static final int VIEW_STATE_ERROR = 1;
	public static final int VIEW_STATE_EMPTY = 2;
	public static final int VIEW_STATE_LOADING = 3;

	/**
	 * Stays CONTENT when the attribute is missing or holds an unrecognised value.
	 */
	private int viewState = VIEW_STATE_CONTENT;

	private LayoutInflater inflater;

	/**
	 * Set by the addView overrides to the first child that is not a state view; it must be set
	 * before the view is attached.
	 */
	private View contentView;
	private View errorView;
	private View emptyView;
	private View loadingView;
	
	/**
	 * This constructor reads no attributes, so all state views stay null and switching to error,
	 * empty or loading throws.
	 */
	public MultiUIStatesView(Context context) {
		super(context);
	}

	public MultiUIStatesView(Context context, AttributeSet attr) {
		super(context, attr);
		readAttributes(attr);
	}

	public MultiUIStatesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}
	
	/**
	 * Linear search that returns the position of attr in attributes, or -1 when it is absent; the
	 * TypedArray is indexed by the position in the array it was requested with.
	 */
	private int indexOfAttr(int attr, int attributes[]) {
		for (int i = 0; i < attributes.length; i++) {
			if (attr == attributes[i]) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Makes the view for viewState visible and sets every other non-null state view to GONE. The
	 * view for the chosen state must exist, or a NullPointerException is thrown. Unknown values
	 * fall through default into the content branch.
	 */
	private void updateStateViews() {
		switch (viewState) {
		case VIEW_STATE_CONTENT:
		default:
			if (contentView == null) {
				throw new NullPointerException("MarketMultiStatesView must have a ContentView");
			}
			
			contentView.setVisibility(View.VISIBLE);
			if (errorView != null)
				errorView.setVisibility(View.GONE);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			if (loadingView != null)
				loadingView.setVisibility(View.GONE);
			break;
		case VIEW_STATE_LOADING:
			if (loadingView == null) {
				throw new NullPointerException("MarketMultiStatesView must have a LoadingView");
			}
			
			loadingView.setVisibility(View.VISIBLE);
			if (errorView != null)
				errorView.setVisibility(View.GONE);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			if (contentView != null)
				contentView.setVisibility(View.GONE);
			break;
		case VIEW_STATE_ERROR:
			if (errorView == null) {
				throw new NullPointerException("MarketMultiStatesView must have a ErrorView");
			}
			
			errorView.setVisibility(View.VISIBLE);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			if (loadingView != null)
				loadingView.setVisibility(View.GONE);
			if (contentView != null)
				contentView.setVisibility(View.GONE);
			break;
		case VIEW_STATE_EMPTY:
			if (emptyView == null) {
				throw new NullPointerException("MarketMultiStatesView must have a EmptyView");
			}
			
			emptyView.setVisibility(View.VISIBLE);
			if (errorView != null)
				errorView.setVisibility(View.GONE);
			if (loadingView != null)
				loadingView.setVisibility(View.GONE);
			if (contentView != null)
				contentView.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Each state view is assigned to its field before addView is called, so shouldBeContentView
	 * already recognises it and does not take it for the content view. Views are inflated with
	 * attachToRoot false so they get this frame's layout params, and addView attaches them. A
	 * missing attribute returns the -1 default and skips inflation.
	 */
	private void readAttributes(AttributeSet attrs) {
		final int[] ATTRS = {
			R.attr.statesView_loadingView,
			R.attr.statesView_emptyView,
			R.attr.statesView_errorView,
			R.attr.statesView_noNetView,
			R.attr.statesView_viewState,
		};

		inflater = LayoutInflater.from(getContext());

		TypedArray a = getContext().obtainStyledAttributes(attrs, ATTRS, 0, 0);

		final int errorid = a.getResourceId(indexOfAttr(R.attr.statesView_errorView, ATTRS), -1);
		if (errorid > -1) {
			errorView = inflater.inflate(errorid, this, false);
			addView(errorView, errorView.getLayoutParams());
		}

		final int emptyid = a.getResourceId(indexOfAttr(R.attr.statesView_emptyView, ATTRS), -1);
		if (emptyid > -1) {
			emptyView = inflater.inflate(emptyid, this, false);
			addView(emptyView, emptyView.getLayoutParams());
		}

		final int loadingid = a.getResourceId(indexOfAttr(R.attr.statesView_loadingView, ATTRS), -1);
		if (loadingid > -1) {
			loadingView = inflater.inflate(loadingid, this, false);
			addView(loadingView, loadingView.getLayoutParams());
		}

		// Values outside 0 to 3 match no case and leave viewState at CONTENT.
		int state = a.getInt(indexOfAttr(R.attr.statesView_viewState, ATTRS), VIEW_STATE_CONTENT);
		switch (state) {
		case 0:
			viewState = VIEW_STATE_CONTENT;
			break;
		case 1:
			viewState = VIEW_STATE_ERROR;
			break;
		case 2:
			viewState = VIEW_STATE_EMPTY;
			break;
		case 3:
			viewState = VIEW_STATE_LOADING;
			break;
		}
		
		// The TypedArray must be recycled after the last read.
		a.recycle();
		
	}
	
	/**
	 * True only for a view that is none of the three state views and either arrives when no
	 * content view is set yet or is already the content view. A second ordinary child is still
	 * added but does not replace the content view.
	 */
	private boolean shouldBeContentView(View view) {
		return !((this.contentView != null && view != this.contentView)
                || view == errorView || view == emptyView || view == loadingView);
	}
	
	/**
	 * Returns the view for a state; error, empty and loading may be null, and unknown values
	 * return the content view.
	 */
	@Nullable
	public View getStateView(int viewState) {
		switch (viewState) {
        case VIEW_STATE_ERROR:
            return errorView;
        case VIEW_STATE_EMPTY:
            return emptyView;
        case VIEW_STATE_LOADING:
            return loadingView;
        case VIEW_STATE_CONTENT:
        default:
            return contentView;
		}
	}

	/**
	 * Each addView and addViewInLayout override applies the same content-view check before
	 * delegating, so the content view is recorded whichever add path the framework or a caller
	 * uses.
	 */
	@Override
	public void addView(View child) {
        if (shouldBeContentView(child)) {
        	this.contentView = child;
        }
        super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
        if (shouldBeContentView(child)) {
        	this.contentView = child;
        }
        super.addView(child, index);
	}

	@Override
	public void addView(View child, int width, int height) {
        if (shouldBeContentView(child)) {
        	this.contentView = child;
        }
        super.addView(child, width, height);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (shouldBeContentView(child)) {
        	this.contentView = child;
        }
        super.addView(child, index, params);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
        if (shouldBeContentView(child)) {
        	this.contentView = child;
        }
        super.addView(child, params);
	}

	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        if (shouldBeContentView(child)) {
        	this.contentView = child;
        }
        return super.addViewInLayout(child, index, params);
	}

	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        if (shouldBeContentView(child)) {
        	this.contentView = child;
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
	}
	
	/**
	 * Throws when no content view was added. The XML state is applied here rather than in the
	 * constructor because XML children are added only after construction.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (contentView == null) {
			throw new IllegalArgumentException(
					"MarketMultiStatesView must configure a contentView via xml (recommended) ");
		}
		
        updateStateViews();
	}
	
	
	/**
	 * Passing the current state does nothing. Any other value recomputes visibility at once, which
	 * throws if the view for the new state is missing.
	 */
	public void setViewState(int viewState) {
		if (viewState != this.viewState) {
			this.viewState = viewState;
			updateStateViews();
		}
	}

}
