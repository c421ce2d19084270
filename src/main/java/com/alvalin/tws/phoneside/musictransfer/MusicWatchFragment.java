/*
 * Lists the playlists held by MusicBusiness, opens a playlist's detail activity on tap, and on a
 * long press enters a multi-select action mode whose one menu item deletes every song of the
 * selected playlists. Store changes reach onStoreChanged, which posts message 22 to uiHandler, and
 * UiUpdateCallback then reloads the adapter. A delete goes from the confirm dialog to
 * startDelete(true), which builds one MusicInfo per song into a DeleteTask and shows a progress
 * dialog. deleteListener then moves the progress bar, shows a toast when the task finishes or is
 * cancelled, or offers a retry that calls startDelete(false) on the same task. actionMode is
 * non-null only between enterActionMode and onDestroyActionMode.
 */
package com.alvalin.tws.phoneside.musictransfer;

import android.app.TwsActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.alvalin.tws.phoneside.musictransfer.business.MusicBusiness;
import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.business.MusicListInfo;
import com.alvalin.tws.phoneside.musictransfer.business.StoreObserver;
import com.alvalin.tws.phoneside.musictransfer.business.delete.DeleteListener;
import com.alvalin.tws.phoneside.musictransfer.business.delete.DeleteTask;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.tencent.tws.assistant.app.ActionBar;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.assistant.app.ProgressDialog;
import com.tencent.tws.assistant.support.v4.app.Fragment;
import com.tencent.tws.assistant.widget.AdapterView;
import com.tencent.tws.assistant.widget.ListView;
import com.tencent.tws.assistant.widget.Toast;
import com.tencent.tws.assistant.widget.ToggleButton;

import java.util.ArrayList;

import tws.component.log.TwsLog;

public class MusicWatchFragment extends Fragment implements StoreObserver,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Key of the intent extra that carries the tapped playlist's name to MusicListActivity.
	 */
	private static final String MUSIC_LIST_TAG = "playlist";
	private View emptyView;
	private ListView listView;
	private MusicAdapter<MusicListInfo> adapter;

	private MusicBusiness musicBusiness;
	private Context context;
	/**
	 * Set by enterActionMode and cleared in onDestroyActionMode; updateActionModeTitle and
	 * exitActionMode do nothing while it is null.
	 */
	private ActionMode actionMode;
	private Handler uiHandler;
	/**
	 * The message UiUpdateCallback handles.
	 */
	private final int uiUpdateWhat = 22;
	/**
	 * Kept after a failure so that a retry through startDelete(false) resumes the same task.
	 */
	private DeleteTask deleteTask;
	/**
	 * Created on the first delete and reused afterwards; its cancel button cancels whatever
	 * deleteTask is current.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created once, on the first entry into selection mode, and attached to the select-all toggle
	 * by selectItem.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener;
	private ActionBar actionBar;
	private View loadingView;

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitActionMode();
		}
	};

	/**
	 * Flattens one playlist into delete entries, each carrying the playlist name plus the song's
	 * fields. Two selected playlists with 3 and 4 songs give 7 entries once startDelete has
	 * gathered them.
	 */
	private ArrayList<MusicInfo> buildDeleteItems(ArrayList<MusicItem> data,
			String playListName) {

		ArrayList<MusicInfo> musicInfos = new ArrayList<MusicInfo>();

		for (MusicItem item : data) {
			MusicInfo info = new MusicInfo();
			info.setPlayListName(playListName);
			info.setTitle(item.getTitle());
			info.setPath(item.getPath());
			info.setArtist(item.getArtist());
			info.setAlbum(item.getAlbum());
			info.setDuration(item.getTrackIndex());
			info.setId(item.getId());
			info.setSize(item.getSize());
			musicInfos.add(info);
		}

		return musicInfos;
	}

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			// The message shows the combined size of all songs in the selected playlists. Bottom
			// button 0 is delete and button 1 is cancel, which is what the which == 0 test relies
			// on.
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), true)
					.setMessage(
							String.format(getString(R.string.music_delete_confirm),
									FileUtils.formatSize(selectedSize())))
					.setBottomButtonColorItems(
							new int[] { 1, -1 })
					.setBottomButtonItems(
							new String[] { getString(R.string.music_dialog_delete),
									getString(R.string.music_dialog_cancel) },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// With no connection the click shows a toast and returns
									// before exitActionMode, so the selection survives for another
									// try.
									if (!MusicController.getInstance()
											.isConnected()) {
										Toast.makeText(context, R.string.music_unconnect,
												1).show();
										return;
									}

									// Both delete and cancel fall through to exitActionMode; only
									// delete starts a task.
									if (which == 0) {
										startDelete(true);
									}
									exitActionMode();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							exitActionMode();
							dialog.dismiss();
						}
					}).create(true);

			alertDialog.show();
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			
			// Long clicks are disabled while the mode is active so that a long press cannot call
			// enterActionMode again; onDestroyActionMode turns them back on.
			listView.setLongClickable(false);

			// menu.add(CharSequence) gives the item id 0, which is the id updateActionModeTitle
			// looks up with findItem(0).
			menu.add(getString(R.string.music_delete))
					.setIcon(
							getResources().getDrawable(
									R.drawable.ic_menu_delete_music))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			return true;
		}

		// Runs however the mode ends, whether through exitActionMode or the system back key, and
		// undoes the setup from enterActionMode and onCreateActionMode.
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionBar.twsSetActionModeBackOnClickListener(null);
			MusicWatchFragment.this.actionMode = null;
			adapter.setUiStatus(MusicAdapter.UiStatus.UI_STATUS_NORMAL);
			listView.setLongClickable(true);

		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			return true;
		}

	};
	private DeleteListener deleteListener = new DeleteListener() {
		
		// Refreshes the watch's free space after deletion, reports the count deleted and closes
		// the progress dialog.
		@Override
		public void onComplete(int totalSuccess) {
			TwsLog.d("MusicController", "onComplete : "+totalSuccess +" "+String.valueOf(this));
			MusicController.getInstance().queryAvailableSpace();
			String message = String.format(
					getString(R.string.music_delete_success), totalSuccess);
			Toast.makeText(getActivity(), message, 0).show();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		
		@Override
		public void onError(int totalSuccess, int errorCode) {
			TwsLog.d("MusicWatchFragment", "onError : "+errorCode);
			
			// The failure dialog appears 500 ms later. Its positive button retries with
			// startDelete(false), which keeps the task and its progress, while the negative button
			// and back both cancel the task.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setTitle(
									String.format(
											getString(R.string.music_delete_fail_title),
											deleteTask.getTotalCount()))
							.setMessage(
									getString(R.string.music_delete_fail_content))
							.setPositiveButton(
									getString(R.string.music_delete_fail_positive),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											startDelete(false);
										}
									})
							.setNegativeButton(
									getString(R.string.music_delete_fail_negative),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											deleteTask.cancel();
											dialog.dismiss();
										}
									}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									deleteTask.cancel();
								}
							})
							.create();
					dialog.show();
				}
			}, 500);
			
		}
		
		@Override
		public void onProgress(int currentProgress, String playList,
				String title) {
			TwsLog.d("MusicWatchFragment", "onProgress : "+currentProgress);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.setProgress(currentProgress);
			}
		}
		
		// Unlike onComplete, this does not dismiss progressDialog itself.
		@Override
		public void onCancel(int totalSuccess) {
			TwsLog.d("MusicWatchFragment", "onCancel : "+totalSuccess);
			MusicController.getInstance().queryAvailableSpace();
			String message = String.format(
					getString(R.string.music_delete_undelete), totalSuccess);
			Toast.makeText(getActivity(), message, 0).show();
		}
		
	};

	/**
	 * Toggles one row, then syncs the select-all toggle: for example, with 3 playlists and all 3
	 * selected it becomes checked. The listener is removed while setChecked runs so that the
	 * change does not call setAllSelected and overwrite the selection.
	 */
	private void selectItem(int position) {
		adapter.toggleSelection(position);
		adapter.notifyDataSetChanged();
		updateActionModeTitle();
		ToggleButton selectView = (ToggleButton) actionBar
				.getMultiChoiceView();
		selectView.setOnCheckedChangeListener(null);
		selectView.setChecked(adapter.getSelectedCount() == adapter.getCount());
		selectView.setOnCheckedChangeListener(checkedListener);
	}

	/**
	 * isNewDelete true builds a new task from the current selection; false reuses deleteTask from
	 * the failed run.
	 */
	private void startDelete(boolean isNewDelete) {
		if(isNewDelete){
		// build the task
			ArrayList<MusicInfo> infos = new ArrayList<MusicInfo>();
			for (MusicListInfo musicListInfo : adapter.getSelectedItems()) {
				infos.addAll(buildDeleteItems(musicListInfo.getMusicItems(),
						musicListInfo.getPlayListName()));
			}

			
			deleteTask = new DeleteTask(infos);
			deleteTask.setDeleteListener(deleteListener);
		}

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setIconAttribute(android.R.attr.alertDialogIcon);
			progressDialog.setMessage(getString(R.string.music_delete_title));
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(1);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getText(R.string.music_delete_negative),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							deleteTask.cancel();
						}
					});
		}

		// The maximum is the task's total count, and the progress starts at its current progress,
		// so a retry resumes the bar where the failure left it.
		progressDialog.setMax(deleteTask.getTotalCount());
		progressDialog.show();
		progressDialog.setProgress(deleteTask.getCurrentProgress());

		// Started only after the dialog is showing, because onProgress updates the bar only while
		// the dialog is showing.
		deleteTask.start(isNewDelete);
	}

	
    
	/**
	 * The title shows the selected count. The delete item is disabled at zero and otherwise shows
	 * the combined size of the selected songs.
	 */
	private void updateActionModeTitle() {
		if (actionMode != null) {
			actionMode.setTitle(getString(R.string.music_select_count,
					adapter.getSelectedCount()));

			actionMode.getMenu().findItem(0).setEnabled(adapter.getSelectedCount() > 0);

			if (adapter.getSelectedCount() > 0) {
				actionMode
						.getMenu()
						.findItem(0)
						.setTitle(
								String.format(
										getString(R.string.music_delete_detail),
										FileUtils
												.formatSize(selectedSize())));
			} else {
				actionMode.getMenu().findItem(0)
						.setTitle(getString(R.string.music_delete));
			}
		}
	}

	/**
	 * The adapter switches to select mode before the action mode starts. checkedListener is only
	 * created here; the onItemLongClick call to selectItem that follows attaches it to the toggle.
	 */
	private void enterActionMode() {
		TwsLog.d("MusicWatchFragment", "enterActionMode");
		adapter.setUiStatus(MusicAdapter.UiStatus.UI_STATUS_SELECT);

		actionMode = getActivity().startActionMode(actionModeCallback);
		actionBar.setNavigationMode(0);
		actionBar.setOverflowButtonState(true, false);
		actionBar.twsSetActionModeBackOnClickListener(backClickListener);

		ToggleButton selectView = (ToggleButton) actionBar
				.getMultiChoiceView();
		selectView.setText(getString(R.string.music_select_all));
		selectView.setFixedText(false);
		selectView.setTextOff(getString(R.string.music_select_all));
		selectView.setTextOn(getString(R.string.music_unselect_all));

		Button closeView = (Button) actionBar.getCloseView();
		closeView.setText(getString(R.string.music_cancel));

		if (checkedListener == null) {
			checkedListener = new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					adapter.setAllSelected(isChecked);
					adapter.notifyDataSetChanged();
					updateActionModeTitle();

				}
			};
		}

	}

	private void exitActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * Sums the size of every song in every selected playlist, and gives 0 when nothing is
	 * selected.
	 */
	private long selectedSize() {
		long size = 0;
		for (MusicItem entry : selectedEntries()) {
			size += entry.getSize();
		}
		return size;
	}

	private ArrayList<MusicItem> selectedEntries() {
		ArrayList<MusicItem> entries = new ArrayList<MusicItem>();
		for (MusicListInfo itemGroup : adapter.getSelectedItems()) {
			entries.addAll(itemGroup.getMusicItems());
		}
		return entries;
	}

	/**
	 * Only posts message 22, so the adapter is changed on uiHandler's thread and never inside the
	 * store's callback.
	 */
	@Override
	public void onStoreChanged() {
		uiHandler.sendEmptyMessage(uiUpdateWhat);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.music_watch_fragment_layout,
				container, false);

		musicBusiness = MusicBusiness.getInstance();

		emptyView = view.findViewById(R.id.empty);
		loadingView = emptyView.findViewById(R.id.load_view);
		context = getActivity();
		listView = (ListView) view.findViewById(R.id.list);

		// The adapter starts with the list as it is now; later changes arrive through setData in
		// UiUpdateCallback.
		ArrayList<MusicListInfo> list = musicBusiness.getMusicListInfos();
		adapter = new MusicAdapter<MusicListInfo>(context, list,
				MusicAdapter.UiType.UI_TYPE_PLAYLIST);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		listView.setEmptyView(emptyView);

		TwsLog.v("MusicWatchFragment",
				"mMusicBusiness.syncMusicFromDBDone :"
						+ musicBusiness.syncFromDbDone + " mAdapter.size:"
						+ adapter.getCount() + " list.size:" + list.size());
		
		// The handler exists before the observer is registered, so an immediate onStoreChanged
		// never finds uiHandler null.
		uiHandler = new Handler(new UiUpdateCallback());
		musicBusiness.addStoreObserver(this);
		actionBar = ((TwsActivity) getActivity()).getTwsActionBar();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the observer from whichever MusicBusiness instance UiUpdateCallback last
		// switched to.
		musicBusiness.removeStoreObserver(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In selection mode a tap toggles the row; otherwise it opens the playlist's detail screen
		// with the playlist name as an extra.
		if (adapter.getUiStatus() == MusicAdapter.UiStatus.UI_STATUS_SELECT) {
			selectItem(position);
		} else {
			// Launch activity
			Intent detailIntent = new Intent(getActivity(),
					MusicListActivity.class);
			detailIntent.putExtra(MUSIC_LIST_TAG, ((MusicListInfo) adapter
					.getItem(position)).getPlayListName());
			startActivity(detailIntent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so no item click follows it.
		enterActionMode();
		selectItem(position);

		return true;
	}

	/**
	 * Handles message 22 only, and returns false so Handler's own empty handleMessage also runs.
	 */
	private class UiUpdateCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case uiUpdateWhat:
				TwsLog.v("MusicWatchFragment", "MSG_UI_UPDATE");
				// A closed song list resets the store; the rows follow the live one.
				if (musicBusiness != MusicBusiness.getInstance()) {
					musicBusiness.removeStoreObserver(MusicWatchFragment.this);
					musicBusiness = MusicBusiness.getInstance();
					musicBusiness.addStoreObserver(MusicWatchFragment.this);
				}
				// The adapter is reloaded from the live store instance on every update, not from
				// the list that onCreateView passed in.
				adapter.setData(musicBusiness.getMusicListInfos());
				break;

			default:
				break;
			}

			return false;
		}
	}

}
