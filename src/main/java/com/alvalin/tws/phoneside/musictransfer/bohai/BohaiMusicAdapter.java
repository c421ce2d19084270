/*
 * Backs an Android list with either song rows (MusicItem or MusicInfo) or playlist rows
 * (MusicListInfo), choosing the row layout by the UiType fixed at construction. The adapter keeps
 * its own copy of the item list, made in replaceItems, and tracks selection in checkedStates keyed
 * by position. Selection entries are rebuilt, all unchecked, whenever select mode is entered or
 * the items are replaced while in select mode. Callers switch mode with setUiStatus, change
 * selections with toggleSelection or selectAll, then read getSelectedItems or getSelectedCount. In
 * playlist mode row 0 is special: it carries an add button and can never be selected.
 */
package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalin.tws.phoneside.musictransfer.PrivateMusicAddActivity;
import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.business.MusicListInfo;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskManager;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.alvalin.tws.phoneside.musictransfer.views.ThrottledClickListener;
import com.tencent.tws.assistant.widget.TwsButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import tws.component.log.TwsLog;

public class BohaiMusicAdapter<ItemDataType> extends BaseAdapter {
	final static private String TAG = BohaiMusicAdapter.class.getSimpleName();
	private ArrayList<ItemDataType> items;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Keys are decimal position strings such as "3". Entries exist only once select mode has been
	 * entered, and the selection methods look them up for every position.
	 */
	private HashMap<String, Boolean> checkedStates = new HashMap<String, Boolean>();
	private UiStatus uiStatus = UiStatus.UI_STATUS_NORMAL;


	/**
	 * The button's tag is set in getView, only for playlist row 0, to that row's MusicListInfo.
	 * Its playlist name is passed to PrivateMusicAddActivity as the "playlist" extra.
	 */
	private View.OnClickListener addClickListener = new ThrottledClickListener() {
		@Override
		public void onItemClick(View v) {
			MusicListInfo info = (MusicListInfo) v.getTag();
			Intent intent = new Intent(context, PrivateMusicAddActivity.class);
			intent.putExtra("playlist", info.getPlayListName());
			context.startActivity(intent);
		}
	};

	public BohaiMusicAdapter(Context context, ArrayList<ItemDataType> items) {
		this(context, items, UiType.UI_TYPE_MUSIC);
	}

	/**
	 * uiStatus is still normal while replaceItems runs here, so no selection entries are created
	 * until setUiStatus switches to select.
	 */
	public BohaiMusicAdapter(Context context, ArrayList<ItemDataType> items,
                             UiType type) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		replaceItems(items);
		this.uiType = type;
	}

//	从原始标题中解析歌名
//	1。《说》 --The song- 2。One More Time.mp3
	private String parseSongTitle(String originalTitle) {
		String titleStr = "";
		if (!TextUtils.isEmpty(originalTitle)) {
			// 去掉歌名以外的部分, 解析出错时使用原始标题
			try {
				String separator = " - ";

				TwsLog.d(TAG, "orgin title : " + originalTitle);
				// Example: "Artist - Song.mp3" contains the separator and ".mp3", so the text
				// between the last '-' and the last '.' is kept, giving "Song" after trim.
				if (originalTitle.contains(separator)) {
					TwsLog.d(TAG, "orgin title contains - : " + originalTitle);
					/**
					 * 取最后一个-之后的字符串 当歌名中之前有 " - "但,后面却没有了,like: 1。<说> --The song-
					 * 2。One More Time.mp3
					 */
					if (originalTitle.contains(".mp3")) {
						titleStr = originalTitle.substring(
								originalTitle.lastIndexOf("-") + 1,
								originalTitle.lastIndexOf(".")).trim();
					} else {
						titleStr = originalTitle.substring(
								originalTitle.lastIndexOf("-") + 1).trim();
					}
					// The title is cut at the last "(" or "[" without trimming again, so "Song
					// (Live)" becomes "Song " with a trailing space.
					if (titleStr.contains("(") || titleStr.contains(" (")) {
						titleStr = titleStr.substring(0,
								titleStr.lastIndexOf("("));
					} else if (titleStr.contains("[") || titleStr.contains(" [")) {
						// like 啊啊啊 [tintan]
						titleStr = titleStr.substring(0,
								titleStr.lastIndexOf("["));
					}
				} else {
					// With no separator only the extension is dropped, e.g. "Track01.wav" becomes
					// "Track01"; a title with no '.' makes lastIndexOf return -1 and substring
					// throw.
					titleStr = originalTitle.substring(0,
							originalTitle.lastIndexOf(".")).trim();
					TwsLog.d(TAG, "contains  titleStr : " + titleStr);
				}
			} catch (Exception e) {
				// Any parsing exception, such as the missing '.' case, falls back to showing the
				// raw title.
				titleStr = originalTitle;
				TwsLog.d(TAG, "Exception : " + e.getMessage());
			}
		} else {
			titleStr = "";
		}
		return titleStr;
	}


	/**
	 * NORMAL hides all checkboxes and makes the selection queries return nothing; SELECT shows
	 * checkboxes and enables toggling.
	 */
	public enum UiStatus {
		UI_STATUS_NORMAL,
		UI_STATUS_SELECT
	}

	private UiType uiType = UiType.UI_TYPE_MUSIC;
	/**
	 * MUSIC shows a formatted size in the second text line, MUSIC_1 shows the album there, and
	 * PLAYLIST uses the playlist row layout.
	 */
	public enum UiType{
		UI_TYPE_MUSIC,
		UI_TYPE_MUSIC_1,
		UI_TYPE_PLAYLIST
	}

	public UiStatus getUiStatus() {
		return uiStatus;
	}

	/**
	 * Ignored outside select mode or for out-of-range positions. Playlist row 0 is forced back to
	 * false after the flip, so it is never counted as selected.
	 */
	public void toggleSelection(int position) {
		if (uiStatus == UiStatus.UI_STATUS_SELECT && position >= 0 && position < getCount()){
			boolean selected = checkedStates.get(String.valueOf(position));
			checkedStates.put(String.valueOf(position), !selected);
			if (uiType == UiType.UI_TYPE_PLAYLIST && position == 0){
				checkedStates.put(String.valueOf(position), false);
			}
		}
	}

	public void setUiStatus(UiStatus status) {
		if (status != uiStatus){
			uiStatus = status;
			// Entering select mode marks every current position unchecked. Leaving it keeps the
			// old entries, but they are ignored while in normal mode. The redraw that follows
			// shows or hides the checkboxes.
			if(uiStatus == UiStatus.UI_STATUS_SELECT && items != null){
				checkedStates.clear();
				for(int i=0; i<items.size(); i++){
					checkedStates.put(i+"", false);
				}
			}
			notifyDataSetChanged();
		}
	}



	public void updateItems(ArrayList<ItemDataType> items){
		replaceItems(items);
		notifyDataSetChanged();
	}

	/**
	 * Example: in playlist mode with 4 rows, selectAll(true) leaves 3 checked, because row 0 is
	 * reset to false.
	 */
	public void selectAll(boolean select) {
		if (uiStatus == UiStatus.UI_STATUS_SELECT){
			for(int i=0; i<items.size(); i++){
				checkedStates.put(i+"", select);
			}
			if (uiType == UiType.UI_TYPE_PLAYLIST){
				checkedStates.put(String.valueOf(0), false);
			}
		}
	
	}

	public int getSelectedCount() {
		int selected = 0;
		if (uiStatus == UiStatus.UI_STATUS_SELECT){
			// Counts true values across all keys. In select mode the keys match the current
			// positions, because they are rebuilt on entry and on every replace.
			for (String key : checkedStates.keySet()) {
				selected += checkedStates.get(key) ? 1 : 0;
			}
		}
		return selected;
	}

	public void replaceItems(ArrayList<ItemDataType> items){
		if (items != null){
			// This is a shallow copy. Later changes to the caller's list do not reach the adapter
			// until updateItems, but the item objects themselves are shared.
			this.items =  (ArrayList<ItemDataType>) items.clone();
		}else{
			this.items = new ArrayList<ItemDataType>();
		}
		// Positions now refer to the new list, so earlier selections are discarded rather than
		// carried over to different items.
		if(uiStatus == UiStatus.UI_STATUS_SELECT && this.items != null){
			checkedStates.clear();
			for(int i=0; i<this.items.size(); i++){
				checkedStates.put(i+"", false);
			}
		}
	}

	public ArrayList<ItemDataType> getSelectedItems() {
		ArrayList<ItemDataType> selectedItems = new ArrayList<ItemDataType>();
		if (uiStatus == UiStatus.UI_STATUS_SELECT){
			// Walking positions in order keeps the selected items in display order.
			for(int i=0; i<items.size(); i++){
				if (checkedStates.get(String.valueOf(i))){
					selectedItems.add(items.get(i));
				}
			}
		}
		return selectedItems;
	}


	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}


	@Override
	public Object getItem(int position) {
		return items.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public boolean isEnabled(int position) {
        // Makes playlist row 0 unclickable during selection, matching its hidden checkbox.
        if (position == 0 && uiType == UiType.UI_TYPE_PLAYLIST && uiStatus == UiStatus.UI_STATUS_SELECT){
            return false;
        }
        return true;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Since uiType never changes, recycled views always have this same layout. Song rows
			// leave the icon and add fields null.
			if (uiType == UiType.UI_TYPE_MUSIC || uiType == UiType.UI_TYPE_MUSIC_1){
				convertView = inflater.inflate(R.layout.music_song_list_item_layout, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.select = (com.tencent.tws.assistant.widget.CheckBox) convertView.findViewById(R.id.select);
			}else{
				convertView = inflater.inflate(R.layout.music_list_list_item_layout, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.select = (com.tencent.tws.assistant.widget.CheckBox) convertView.findViewById(R.id.select);

				holder.add = (TwsButton) convertView.findViewById(R.id.add);
				// The listener is attached once per inflated row; which playlist it opens depends
				// on the tag set during each bind.
				holder.add.setOnClickListener(addClickListener);
				holder.add.setText(context.getString(R.string.music_add));
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (uiType == UiType.UI_TYPE_MUSIC || uiType == UiType.UI_TYPE_MUSIC_1){
			if (items.get(position) instanceof MusicItem){
				MusicItem item = (MusicItem) items.get(position);
				TwsLog.i(TAG, "item title  " + item.title);
				String subtitle = parseSongTitle(item.title);
				TwsLog.i(TAG, "subtitle  " + subtitle);
				holder.name.setText(subtitle);
				if (uiType == UiType.UI_TYPE_MUSIC){
					holder.size.setText(FileUtils.formatSize(item.getDuration()));
				}else{
					holder.size.setText(item.getAlbum());
				}
				// Items already marked checked in the model are drawn greyed out by disabling both
				// text views.
				holder.name.setEnabled(!item.isChecked());
				holder.size.setEnabled(!item.isChecked());
			}else if (items.get(position) instanceof MusicInfo){
				MusicInfo item = (MusicInfo) items.get(position);
				holder.name.setText(item.title);
				if (uiType == UiType.UI_TYPE_MUSIC){
					holder.size.setText(FileUtils.formatSize(item.getSize()));
				}else{
					holder.size.setText(item.getAlbum());
				}
				holder.name.setEnabled(!item.isChecked());
				holder.size.setEnabled(!item.isChecked());
			}

		}else{
			MusicListInfo info = (MusicListInfo) items.get(position);
			// An empty name or "personalplaylist" is shown as the localized private music label.
			if (TextUtils.isEmpty(info.getPlayListName()) || TextUtils.equals(info.getPlayListName(), "personalplaylist")) {
				holder.name.setText(context.getString(R.string.private_music));
			} else {
				holder.name.setText(info.getPlayListName());
			}
	
			holder.size.setText(String.format(context.getString(R.string.private_music_info),
					String.valueOf(info.getItemCount()), FileUtils.formatSize(info.getTotalSize())));
	
			// Row 0 always gets the personal-list icon and the visible add button. Other rows load
			// iconDir/<name>.png, and decodeFile returns null when that file is missing or
			// unreadable, so the default icon is shown instead.
			if (position == 0){
				holder.add.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.ic_music_personal_list);
				holder.add.setTag(info);
			}else{
				holder.add.setVisibility(View.GONE);
				Bitmap icon = BitmapFactory.decodeFile(MusicTaskManager.iconDir + File.separator + info.getPlayListName() + ".png");
				if (icon != null){
					holder.icon.setImageBitmap(icon);
				}else{
					holder.icon.setImageResource(R.drawable.ic_music_list_default);
				}
			}
		}


		if (uiStatus == UiStatus.UI_STATUS_NORMAL){
			holder.select.setVisibility(View.GONE);
			// Clearing the check keeps a recycled row from showing a stale state when it returns
			// to select mode.
			holder.select.setChecked(false);
		}else if (uiStatus == UiStatus.UI_STATUS_SELECT){
			// Hides both controls on playlist row 0, so that row cannot be selected or added to
			// during selection.
			if (position == 0 && uiType == UiType.UI_TYPE_PLAYLIST){
				holder.add.setVisibility(View.GONE);
				holder.select.setVisibility(View.GONE);
			}else{
				holder.select.setVisibility(View.VISIBLE);
				holder.select.setChecked(checkedStates.get(String.valueOf(position)));
			}
		}

		// Keeping the row non-clickable lets taps go through to the ListView's own item handling
		// and isEnabled.
		convertView.setClickable(false);
		return convertView;
	}



	/**
	 * Caches the child views of each inflated row, so that rebinding a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
		TwsButton add;
		com.tencent.tws.assistant.widget.CheckBox select;
	}

}
