/*
 * Backs a ListView that shows either song rows or playlist rows and, in select mode, keeps a
 * checked flag for each row. The constructor and setData store a shallow copy of the caller's
 * list. setUiStatus switches between normal and select mode, and on entering select mode it marks
 * every index unchecked in selectedMap. toggleSelection, selectAll, getSelectedCount and
 * getSelectedItems read or write that map, and outside select mode they do nothing or return zero
 * or an empty list. getView inflates one of two layouts, chosen by the type fixed at construction.
 * In playlist type, row 0 is the personal list: it carries an add button, and these methods always
 * leave it unchecked.
 */
package com.alvalin.tws.phoneside.musictransfer;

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

import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.business.MusicListInfo;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskManager;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.alvalin.tws.phoneside.musictransfer.views.ThrottledClickListener;
import com.tencent.tws.assistant.widget.CheckBox;
import com.tencent.tws.assistant.widget.TwsButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MusicAdapter<ItemDataType> extends BaseAdapter {
	/**
	 * NORMAL hides every checkbox. SELECT shows them and turns on the selection methods, which
	 * return early in NORMAL.
	 */
	public enum UiStatus{
		UI_STATUS_NORMAL,
		UI_STATUS_SELECT
	}

	/**
	 * MUSIC and MUSIC_1 share the song layout and differ only in the second text line: formatted
	 * file size for MUSIC, getExtraInfo for MUSIC_1. PLAYLIST uses the list layout with an icon
	 * and an add button.
	 */
	public enum UiType{
		UI_TYPE_MUSIC,
		UI_TYPE_MUSIC_1,
		UI_TYPE_PLAYLIST
	}
	
	/**
	 * Keys are row indices as decimal strings ("0", "1", ...), and values are checked flags.
	 * getView and getSelectedItems read one entry per index, so in select mode the map must hold
	 * every index below getCount.
	 */
	private HashMap<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	private UiStatus status = UiStatus.UI_STATUS_NORMAL;
	private UiType uiType = UiType.UI_TYPE_MUSIC;
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ItemDataType> items;

	public MusicAdapter(Context context, ArrayList<ItemDataType> items) {
		this(context, items, UiType.UI_TYPE_MUSIC);
	}
	
	/**
	 * resetItems runs while status is still NORMAL, so no selection map is built here. uiType is
	 * then fixed, and recycled rows rely on it because each holder matches only one layout.
	 */
	public MusicAdapter(Context context, ArrayList<ItemDataType> items, UiType type) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		resetItems(items);
		uiType = type;
	}

	public UiStatus getUiStatus() {
		return status;
	}
	
	public void toggleItem(int pos) {
		toggleSelection(pos);
	}

	public void toggleSelection(int pos) {
		if (status != UiStatus.UI_STATUS_SELECT) {
			return;
		}
		if (pos < 0 || pos >= getCount()) {
			return;
		}

		// Relies on select mode having filled the map for every index. setUiStatus and resetItems do
		// that when entering select mode.
		boolean selected = selectedMap.get(String.valueOf(pos));
		selectedMap.put(String.valueOf(pos), !selected);
		// Playlist row 0 is the personal list, so the flip is undone and it stays unchecked.
		if(uiType == UiType.UI_TYPE_PLAYLIST && pos == 0) {
			selectedMap.put(String.valueOf(pos), false);
		}
	}

	/**
	 * Entering SELECT discards any earlier selection and starts with every row unchecked. Leaving
	 * it keeps the map, but every selection method then ignores it. notifyDataSetChanged redraws
	 * the rows so the checkboxes appear or disappear.
	 */
	public void setUiStatus(UiStatus newStatus) {
		if (newStatus == status) {
			return;
		}

		status = newStatus;
		if(status == UiStatus.UI_STATUS_SELECT){
			if (items != null){
				selectedMap.clear();
				for (int i = 0; i < items.size(); i++) {
					selectedMap.put("" + i, false);
				}
			}
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Unlike a bare resetItems call, this also redraws the list.
	 */
	public void setData(ArrayList<ItemDataType> items) {
		resetItems(items);
		notifyDataSetChanged();
	}
	
	public void setAllSelected(boolean select) {
		selectAll(select);
	}

	public void selectAll(boolean select) {
		if (status != UiStatus.UI_STATUS_SELECT) {
			return;
		}
		// Example: with three playlists, selectAll(true) leaves {"0":false,"1":true,"2":true}, so
		// getSelectedCount returns 2.
		for (int i = 0; i < items.size(); i++) {
			selectedMap.put("" + i, select);
		}
		if(uiType == UiType.UI_TYPE_PLAYLIST) {
			selectedMap.put(String.valueOf(0), false);
		}
	}
	
	public int getSelectedCount() {
		int count = 0;
		if (status != UiStatus.UI_STATUS_SELECT) {
			return count;
		}
		// Counts over the map's keys, not over 0..getCount-1. Entering select mode and resetting
		// items both clear the map before refilling it, so it holds exactly the current indices.
		Iterator<String> iterator = selectedMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (selectedMap.get(key)) {
				count++;
			}
		}

		return count;
	}
	
	/**
	 * Keeps a shallow copy, so later edits to the caller's list do not change rows until setData
	 * is called again. A null list becomes an empty one.
	 */
	public void resetItems(ArrayList<ItemDataType> items) {
		if(items != null) {
			this.items = (ArrayList<ItemDataType>) items.clone();
		}
		else{
			this.items = new ArrayList<ItemDataType>();
		}
		
		// Selection is rebuilt only in select mode; setUiStatus builds it when select mode is
		// entered later.
		if(status == UiStatus.UI_STATUS_SELECT){
			if (this.items != null){
				selectedMap.clear();
				for (int i = 0; i < this.items.size(); i++) {
					selectedMap.put("" + i, false);
				}
			}
		}
	}
	
    public ArrayList<ItemDataType> getSelectedItems() {
    	ArrayList<ItemDataType> selectItems = new ArrayList<ItemDataType>();
		if (status != UiStatus.UI_STATUS_SELECT) {
			return selectItems;
		}
		
		// Walks indices in order, so the result keeps row order.
		for(int i = 0; i < items.size(); i++) {
			if(selectedMap.get(String.valueOf(i)) == true) {
				selectItems.add(items.get(i));
			}
		}
		return selectItems;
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
		// The row index doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	/**
	 * The add button's tag is the MusicListInfo bound to row 0 in getView. That playlist's name is
	 * passed as the "playlist" extra to PrivateMusicAddActivity.
	 */
	private View.OnClickListener clickListener = new ThrottledClickListener() {
		@Override
		public void onItemClick(View v) {
			MusicListInfo info = (MusicListInfo) v.getTag();
			Intent intent = new Intent(context, PrivateMusicAddActivity.class);
			intent.putExtra("playlist", info.getName());
			context.startActivity(intent);
		}
	};
	
	/**
	 * icon and add are filled only for the playlist layout and stay null for song rows. getView
	 * touches them only on the playlist path.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
		CheckBox select;
		TwsButton add;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			if(uiType == UiType.UI_TYPE_MUSIC || uiType == UiType.UI_TYPE_MUSIC_1) {
				convertView = inflater.inflate(R.layout.music_song_list_item_layout, null);

				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.size = (TextView) convertView.findViewById(R.id.size);
				viewHolder.select = (CheckBox) convertView.findViewById(R.id.select);
			}
			else {
				convertView = inflater.inflate(R.layout.music_list_list_item_layout, null);

				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.size = (TextView) convertView.findViewById(R.id.size);
				viewHolder.select = (CheckBox) convertView.findViewById(R.id.select);
				viewHolder.add = (TwsButton) convertView.findViewById(R.id.add);
				// Listener and label are set once per inflated row. The tag set on each bind tells
				// the listener which playlist was tapped.
				viewHolder.add.setOnClickListener(clickListener);
				viewHolder.add.setText(context.getString(R.string.music_add));
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(uiType == UiType.UI_TYPE_MUSIC || uiType == UiType.UI_TYPE_MUSIC_1) {
			// Song rows accept either MusicItem or MusicInfo and bind them the same way. A
			// disabled item greys out both text lines.
			if (items.get(position) instanceof MusicItem){
				MusicItem item = (MusicItem) items.get(position);
				viewHolder.name.setText(item.name);
				if(uiType == UiType.UI_TYPE_MUSIC) {
					viewHolder.size.setText(FileUtils.formatSize(item.getSize()));	
				}
				else {
					viewHolder.size.setText(item.getExtraInfo());
				}
				viewHolder.name.setEnabled(!item.isDisabled());
				viewHolder.size.setEnabled(!item.isDisabled());
			}
			else if (items.get(position) instanceof MusicInfo){
				MusicInfo item = (MusicInfo) items.get(position);
				viewHolder.name.setText(item.name);
				if(uiType == UiType.UI_TYPE_MUSIC) {
					viewHolder.size.setText(FileUtils.formatSize(item.getSize()));	
				}
				else {
					viewHolder.size.setText(item.getExtraInfo());
				}
				viewHolder.name.setEnabled(!item.isDisabled());
				viewHolder.size.setEnabled(!item.isDisabled());
			}
		}
		else {
			MusicListInfo info = (MusicListInfo) items.get(position);
			// An empty name or the literal "personalplaylist" shows the localized private-music
			// title instead.
			if(TextUtils.isEmpty(info.getName()) || TextUtils.equals(info.getName(), "personalplaylist")) {
				viewHolder.name.setText(context.getString(R.string.private_music));
			}
			else {
				viewHolder.name.setText(info.getName());
			}
			viewHolder.size.setText(String.format(context.getString(R.string.private_music_info), String.valueOf(info.getMusicCount()), FileUtils.formatSize(info.getTotalSize())));
			// Row 0 is treated as the personal list whatever its name: it gets the fixed icon and
			// a visible add button tagged with its info.
			if(position == 0){
				viewHolder.icon.setImageResource(R.drawable.ic_music_personal_list);
				viewHolder.add.setVisibility(View.VISIBLE);
				viewHolder.add.setTag(info);
			}
			else{
				viewHolder.add.setVisibility(View.GONE);
				// Every other playlist loads a cover from iconDir/<name>.png on each bind. If
				// decoding returns null, for example when the file is absent, the default icon is
				// shown.
				Bitmap bitmap = BitmapFactory.decodeFile(MusicTaskManager.iconDir+File.separator+info.getName()+".png");
				if(bitmap != null){
					viewHolder.icon.setImageBitmap(bitmap);
				}				
				else{
					viewHolder.icon.setImageResource(R.drawable.ic_music_list_default);	
				}
			}
		}

		// Visibility is set on every bind because a recycled view keeps the previous row's state.
		if (status == UiStatus.UI_STATUS_NORMAL) {
			viewHolder.select.setVisibility(View.GONE);
		} else if (status == UiStatus.UI_STATUS_SELECT) {
			// In playlist select mode, row 0 shows no checkbox and its add button is hidden.
			// isEnabled also blocks taps on it.
			if(position == 0 && uiType == UiType.UI_TYPE_PLAYLIST) {
				// Overrides the VISIBLE set above for row 0, so its add button shows only in
				// normal mode.
				viewHolder.add.setVisibility(View.GONE);
				viewHolder.select.setVisibility(View.GONE);
			}
			else {
				viewHolder.select.setVisibility(View.VISIBLE);
				boolean isSelect = selectedMap.get(String.valueOf(position));
				viewHolder.select.setChecked(isSelect);
			}
		}

		// Makes the row non-clickable so taps reach the list's own item-click handling.
		convertView.setClickable(false);
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only playlist row 0 in select mode is disabled. Every other row uses BaseAdapter's
		// default.
		if(position == 0 && uiType == UiType.UI_TYPE_PLAYLIST && status == UiStatus.UI_STATUS_SELECT ) {
			return false;
		}
		return super.isEnabled(position);
	}
}
