/*
 * Shows recommended music as a two-column grid of pages from the shared MusicDataSourceManager,
 * and switches a multi-state view between loading, error and content. Page-listener callbacks and
 * messages from MusicController only post Handler messages, so every view change happens in
 * handleMessage on the handler's thread. The firstLoad flag decides whether a failure replaces the
 * whole screen with the error view or only marks the grid footer. onCreateView installs the
 * adapter and page listener before loadMusic starts the first request, and the handler stays
 * registered with MusicController until onDestroyView.
 */
package com.alvalin.tws.phoneside.musictransfer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.views.MultiUIStatesView;
import com.alvalin.tws.phoneside.musictransfer.views.PullToRefreshGridView;
import com.alvalin.tws.phoneside.musictransfer.views.RecommendItemView;
import com.alvalin.tws.phoneside.musictransfer.views.adapter.MusicAdapterListener;
import com.alvalin.tws.phoneside.musictransfer.views.adapter.MusicPage;
import com.alvalin.tws.phoneside.musictransfer.views.adapter.PageListAdapter;
import com.alvalin.tws.phoneside.musictransfer.views.loadmore.LoadMoreGridViewContainer;
import com.alvalin.tws.phoneside.musictransfer.views.loadmore.LoadMoreHandler;
import com.alvalin.tws.phoneside.musictransfer.views.loadmore.LoadMoreState;
import com.alvalin.tws.phoneside.musictransfer.wup.MusicDataSourceManager;
import com.alvalin.tws.phoneside.musictransfer.wup.MusicListItem;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.assistant.support.v4.app.Fragment;
import com.tencent.tws.assistant.widget.TwsButton;

import tws.component.log.TwsLog;

public class MusicRecommendFragment extends Fragment implements Handler.Callback {
	private LoadMoreGridViewContainer loadMoreContainer;
	private PullToRefreshGridView gridView;
	private PageListAdapter<MusicListItem> adapter;
	private MultiUIStatesView viewStates;
	private MusicDataSourceManager controller;
	private View errorView;
	private TwsButton retryButton;
	private Resources resources;
	private Handler handler;
	/**
	 * Set while a load's first page is awaited. Picks reset versus loadNextPage for messages 83 and 84,
	 * and which error message the relogin cancel button posts.
	 */
	private boolean firstLoad = true;
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			retry();
		}
	};

	/**
	 * firstLoad is set before controller.reset() so that any failure reported for this request is
	 * treated as a first-load error and shows the error view.
	 */
	private void loadMusic() {
		TwsLog.i(TAG, "initData() ....");
		showLoading();
		firstLoad = true;
		controller.reset();
	}

	/**
	 * Despite the name, this only switches the multi-state view to the given state, such as error
	 * or content.
	 */
	private void dismissLoading(int state) {
		TwsLog.i(TAG, "dismissLoading() ...");
		viewStates.setViewState(state);

	}

	private void showLoading() {
		TwsLog.i(TAG, "showLoading() ...");
		viewStates.setViewState(MultiUIStatesView.VIEW_STATE_LOADING);
	}

	/**
	 * errorCode comes from msg.arg1: the failed request's code, or -100 from the relogin cancel path.
	 */
	private void handleLoadMoreError(int errorCode) {
		TwsLog.w(TAG, "handleLoadMoreError .....");
		loadMoreContainer.loadMoreError(errorCode, "");
	}

	/**
	 * Called by the error view's retry button; it restarts the whole first load rather than asking
	 * for the next page.
	 */
	private void retry() {
		loadMusic();
	}

	private void handleFirstLoadError() {
		TwsLog.w(TAG, "handleFirstLoadError .....");
		dismissLoading(MultiUIStatesView.VIEW_STATE_ERROR);
	}

	/**
	 * Runs for each message 1, that is for every loaded page and not just the first, so the
	 * content view is shown again each time. Clearing firstLoad sends later failures to the grid
	 * footer. loadMoreFinish gets the item count and hasMore so the footer knows whether to keep
	 * auto-loading.
	 */
	private void handleFirstLoadSuccess() {
		dismissLoading(MultiUIStatesView.VIEW_STATE_CONTENT);
		firstLoad = false;
		adapter.notifyDataSetChanged();
		loadMoreContainer.loadMoreFinish(controller.getMusicList().getItemCount(),
				controller.getMusicList().hasMore());
	}

	/**
	 * Used for message 3 (page data updated): it only redraws, and leaves the footer and firstLoad
	 * alone.
	 */
	private void refreshGrid() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Messages 1, 3, 4 and 5 come from the page listener and the relogin cancel button; 83, 84 and
	 * 85 are not posted in this file. Returning false lets Handler go on to its own handleMessage,
	 * which does nothing on a plain Handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // page load
			handleFirstLoadSuccess();
			break;

		case 4: // first load error
			handleFirstLoadError();
			break;

		case 5: // load more error
			handleLoadMoreError(msg.arg1);
			break;

		case 83: // fall through
		// Both codes re-issue the request that was pending: reset() while the first page is still
		// awaited, and loadNextPage() after that.
		case 84: {
			if (firstLoad) {
				controller.reset();
			} else {
				controller.loadNextPage();
			}
			break;
		}
		case 3: {
			refreshGrid();
			break;
		}
		case 85: { // login expired
			// msg.obj must be an Integer; a null obj fails the unboxing with a
			// NullPointerException.
			final int loginType = (Integer) msg.obj;
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.setPositiveButton(R.string.relogin_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// For loginType 0 this starts an activity in another
									// application package by explicit component name, so
									// startActivity throws ActivityNotFoundException if that
									// package is not installed.
									if (loginType == 1) {

									} else if (loginType == 0) {
										Intent intent = new Intent();
										intent.setClassName(
												"com.tencent.tws.gdevicemanager",
												"com.tencent.tws.phoneside.home.GoerHomeActivity");
										startActivity(intent);
									}
								}
							})
					.setNegativeButton(R.string.relogin_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling relogin turns the pending request into a failure,
									// so the screen leaves its loading state.
									if (firstLoad) {
										TwsLog.i(TAG, "on fristLoad error....");
										handler.sendEmptyMessage(4);
									} else {
										TwsLog.i(TAG, "on load more error....");
										Message msg = handler
												.obtainMessage(5);
										msg.arg1 = -100;
										handler.sendMessage(msg);
									}
								}
							}).create();
			// loginType 0 gets the relogin_qq_tip title and any other value gets relogin_wx_tip.
			if (loginType == 0) {
				alertDialog.setTitle(R.string.relogin_qq_tip);
			} else {
				alertDialog.setTitle(R.string.relogin_wx_tip);
			}
			alertDialog.show();
			break;
		}
		}

		return false;
	}

	private static final String TAG = "MusicRecommendFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TwsLog.i(TAG, "onCreateView().....");

		resources = getResources();
		// A Handler built with no Looper argument binds to the looper of the thread that runs
		// onCreateView, so handleMessage runs there.
		handler = new Handler(this);
		controller = MusicDataSourceManager.getInstance();

		final View rootView = inflater.inflate(
				R.layout.music_recommend_fragment, container, false);
		viewStates = (MultiUIStatesView) rootView
				.findViewById(R.id.multi_states_view);
		// The retry button belongs to the error state's view, so it is only visible while the
		// error state is shown.
		errorView = viewStates.getStateView(MultiUIStatesView.VIEW_STATE_ERROR);
		retryButton = (TwsButton) errorView
				.findViewById(R.id.recommend_music_network_error_retry_view);
		retryButton.setOnClickListener(retryListener);

		adapter = new PageListAdapter<MusicListItem>();

		adapter.setItemViewClass(this, RecommendItemView.class);
		// The adapter reads the controller's own list, so notifyDataSetChanged shows whatever the
		// controller has written into it.
		adapter.setMusicList(controller.getMusicList());

		gridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.footer_header_gridview);
		gridView.setVerticalSpacing(resources
				.getDimensionPixelSize(R.dimen.recommend_music_list_vertical_sapce));
		gridView.setHorizontalSpacing(resources
				.getDimensionPixelSize(R.dimen.recommend_music_list_horizonal_sapce));
		gridView.setNumColumns(2);

		// add footer view
		loadMoreContainer = (LoadMoreGridViewContainer) rootView
				.findViewById(R.id.load_more_grid_view_container);
		loadMoreContainer.useDefaultFooter();
		// Reaching the end of the grid calls onLoadMore. The request goes to controller.loadNextPage(),
		// and its result comes back through the page listener.
		loadMoreContainer.setAutoLoadMore(true);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreState state) {
				TwsLog.d(TAG, "onLoadMore.......");
				controller.loadNextPage();
			}
		});

		// Each callback only posts a message, and the handler applies the effect.
		controller.setPageListener(new MusicAdapterListener.PageListener() {
			@Override
			public void onPageDataUpdated(MusicPage<?> page) {
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onPageDataLoaded(MusicPage<?> page) {
				TwsLog.i(TAG, "on PageDataLoaded....");
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onPageLoadFailed(int code) {
				// As the relogin cancel does: the error state on first load, else a load-more error.
				handler.sendMessage(handler.obtainMessage(firstLoad ? 4 : 5, code, 0));
			}

			@Override
			public void onPageLoadStart() {
			}
		});

		gridView.setAdapter(adapter);

		// This runs after the listener and adapter are set, so the first page's result reaches
		// this fragment.
		loadMusic();
		// This is paired with removeHandler in onDestroyView so the shared MusicController stops
		// posting to this view's handler.
		MusicController.getInstance().addHandler(handler);

		return rootView;
	}

	@Override
	public void onDestroy() {
		TwsLog.e(TAG, "onDestroy().....");
		super.onDestroy();
		// The data source is shut down only when the fragment itself is destroyed, after its view;
		// the next onCreateView calls getInstance again.
		controller.destroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MusicController.getInstance().removeHandler(handler);
	}

}
