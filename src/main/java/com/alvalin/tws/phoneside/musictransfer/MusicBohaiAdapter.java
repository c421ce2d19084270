/*
 * Backs a ListView of song or playlist rows, with a per-row checked flag that is active only in
 * select mode. The constructor and setItems keep a shallow copy of the caller's list (null becomes
 * empty). setStatus enters or leaves select mode, and on entry it marks every index unchecked in
 * selectedMap, which the other selection methods read and write. getView picks one of two layouts
 * from the type fixed at construction. For MusicInfo songs it shows a title cut from the file name
 * by extractTitle rather than the raw name. In playlist type, row 0 is the personal list, carries
 * an add button, and is kept unchecked and disabled in select mode.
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

import tws.component.log.TwsLog;

public class MusicBohaiAdapter<ItemDataType> extends BaseAdapter {
	/**
	 * NORMAL hides the checkboxes and makes every selection method a no-op or return zero or
	 * empty. SELECT shows the checkboxes.
	 */
	public enum UiStatus{
		UI_STATUS_NORMAL,
		UI_STATUS_SELECT
	}

	/**
	 * MUSIC shows the formatted file size under the name, and MUSIC_1 shows getExtraInfo. Both use
	 * the song layout. PLAYLIST uses the list layout with an icon and an add button.
	 */
	public enum UiType{
		UI_TYPE_MUSIC,
		UI_TYPE_MUSIC_1,
		UI_TYPE_PLAYLIST
	}
	
	/**
	 * Maps each row index, as a decimal string, to its checked flag. In select mode it must hold
	 * an entry for every index below getCount, because readers unbox the stored value.
	 */
	private HashMap<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	private UiStatus status = UiStatus.UI_STATUS_NORMAL;
	private UiType uiType = UiType.UI_TYPE_MUSIC;
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ItemDataType> items;

	public MusicBohaiAdapter(Context context, ArrayList<ItemDataType> items) {
		this(context, items, UiType.UI_TYPE_MUSIC);
	}
	
	/**
	 * Status is still NORMAL when resetItems runs, so no selection map is built yet. uiType never
	 * changes afterwards, which keeps recycled row views matched to their holder's layout.
	 */
	public MusicBohaiAdapter(Context context, ArrayList<ItemDataType> items, UiType type) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		resetItems(items);
		uiType = type;
	}

	// Derives a display title from a file name such as "Artist - Title (x).mp3"
	private String extractTitle(String rawTitle) {
		String titleStr = "";
		// A null or empty name yields an empty string.
		if (TextUtils.isEmpty(rawTitle)) {
			return titleStr;
		}

		try{
			TwsLog.d("zed","orgin title : " + rawTitle);
			// With " - " present, the text after the last hyphen anywhere in the name is kept.
			// Example: "Artist - Title (x).mp3" gives " Title (x)", trimmed to "Title (x)", then
			// cut at the last "(" to "Title " with its trailing space kept.
			if (rawTitle.contains(" - ")) {
				TwsLog.d("zed","orgin title contains - : " + rawTitle);
				// Only names containing ".mp3" are cut at the last dot, so "Artist - Title.flac"
				// gives "Title.flac".
				if (rawTitle.contains(".mp3"))
					titleStr = rawTitle.substring(rawTitle.lastIndexOf("-") + 1,rawTitle.lastIndexOf(".")).trim();
				else
					titleStr = rawTitle.substring(rawTitle.lastIndexOf("-") + 1).trim();

				// A parenthesis takes precedence over a bracket. Only the last one and everything
				// after it are dropped.
				if (titleStr.contains("(") || titleStr.contains(" (")) {
					titleStr = titleStr.substring(0,titleStr.lastIndexOf("("));
				} else if (titleStr.contains("[") || titleStr.contains(" [")) {
					titleStr = titleStr.substring(0,titleStr.lastIndexOf("["));
				}
			} else {
				// Without " - ", everything from the last dot is dropped, so "song.flac" gives
				// "song". A name with no dot makes substring throw, and the catch then returns the
				// raw name unchanged.
				titleStr = rawTitle.substring(0, rawTitle.lastIndexOf(".")).trim();
				TwsLog.d("zed", "contains  titleStr : " + titleStr);
			}

		}catch (Exception ex){
			TwsLog.d("zed", "Exception : " + ex.getMessage());
			return rawTitle;
		}

		return titleStr ;
	}


	public int getSelectedCount() {
		int count = 0;
		if (status != UiStatus.UI_STATUS_SELECT) {
			return count;
		}
		// Counts over the map's keys. The map is cleared before each refill, so the keys are
		// exactly the current indices.
		Iterator<String> iterator = selectedMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (selectedMap.get(key)) {
				count++;
			}
		}

		return count;
	}

	public void toggleSelection(int pos) {
		if (status != UiStatus.UI_STATUS_SELECT) {
			return;
		}
		if (pos < 0 || pos >= getCount()) {
			return;
		}

		// Assumes setStatus or resetItems already filled the map for this index.
		boolean selected = selectedMap.get(String.valueOf(pos));
		selectedMap.put(String.valueOf(pos), !selected);
		// Undoes the flip for playlist row 0, the personal list, which must stay unchecked.
		if(uiType == UiType.UI_TYPE_PLAYLIST && pos == 0) {
			selectedMap.put(String.valueOf(pos), false);
		}
	}

	/**
	 * Entering SELECT starts with every row unchecked. Leaving it leaves the map as is, but the
	 * selection methods then ignore it. The redraw shows or hides the checkboxes.
	 */
	public void setStatus(UiStatus newStatus) {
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
	 * Replaces the rows and redraws, unlike a bare resetItems call.
	 */
	public void setItems(ArrayList<ItemDataType> items) {
		resetItems(items);
		notifyDataSetChanged();
	}

	public void selectAll(boolean select) {
		if (status != UiStatus.UI_STATUS_SELECT) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			selectedMap.put("" + i, select);
		}
		// Example: three playlists with selectAll(true) end as {"0":false,"1":true,"2":true},
		// giving a selected count of 2.
		if(uiType == UiType.UI_TYPE_PLAYLIST) {
			selectedMap.put(String.valueOf(0), false);
		}
	}

    public ArrayList<ItemDataType> getSelectedItems() {
    	ArrayList<ItemDataType> selectItems = new ArrayList<ItemDataType>();
		if (status != UiStatus.UI_STATUS_SELECT) {
			return selectItems;
		}

		// Iterates by index, so the result keeps row order.
		for(int i = 0; i < items.size(); i++) {
			if(selectedMap.get(String.valueOf(i)) == true) {
				selectItems.add(items.get(i));
			}
		}
		return selectItems;
	}

	public void resetItems(ArrayList<ItemDataType> items) {
		if(items != null) {
			this.items = (ArrayList<ItemDataType>) items.clone();
		}
		else{
			this.items = new ArrayList<ItemDataType>();
		}
		TwsLog.d("zed","setData   mUiStatus "+ status);
		TwsLog.d("zed","setData   mItems "+ this.items.size());
		// While in select mode, new data clears any earlier selection and leaves every row
		// unchecked.
		if(status == UiStatus.UI_STATUS_SELECT){
			if (this.items != null){
				selectedMap.clear();
				for (int i = 0; i < this.items.size(); i++) {
					selectedMap.put("" + i, false);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return  items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids follow row order, not item identity.
		return position;
	}

	/**
	 * Reads the MusicListInfo tagged on row 0's add button and passes its name as the "playlist"
	 * extra to PrivateMusicAddActivity.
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
	 * icon and add are set only for the playlist layout and remain null for song rows.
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
				// The listener is attached once per inflated row. The tag updated on each bind
				// identifies the playlist.
				viewHolder.add.setOnClickListener(clickListener);
				viewHolder.add.setText(context.getString(R.string.music_add));
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(uiType == UiType.UI_TYPE_MUSIC || uiType == UiType.UI_TYPE_MUSIC_1) {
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
				// Unlike MusicItem rows, MusicInfo rows show the extractTitle result, so "Artist -
				// Title.mp3" is shown as "Title".
				MusicInfo item = (MusicInfo) items.get(position);
				TwsLog.d("zed","getView MusicInfo  item " + item.name);

				String titleStr = extractTitle(item.name);
				TwsLog.d("zed","getView MusicInfo  subtitle " + titleStr);

				viewHolder.name.setText(titleStr);
				if(uiType == UiType.UI_TYPE_MUSIC) {
					viewHolder.size.setText(FileUtils.formatSize(item.getSize()));
				}
				else {
					viewHolder.size.setText(item.getExtraInfo());
				}
				// A disabled item greys out both the title and the second line.
				viewHolder.name.setEnabled(!item.isDisabled());
				viewHolder.size.setEnabled(!item.isDisabled());
			}
		}
		else {
			MusicListInfo info = (MusicListInfo) items.get(position);
			// An empty name or the literal "personalplaylist" shows the localized private-music
			// title.
			if(TextUtils.isEmpty(info.getName()) || TextUtils.equals(info.getName(), "personalplaylist")) {
				viewHolder.name.setText(context.getString(R.string.private_music));
			}
			else {
				viewHolder.name.setText(info.getName());
			}
			// Fills the private_music_info format with the track count and the formatted total
			// size.
			viewHolder.size.setText(String.format(context.getString(R.string.private_music_info), String.valueOf(info.getMusicCount()), FileUtils.formatSize(info.getTotalSize())));
			// Row 0 always gets the personal-list icon and a visible add button carrying its info
			// as the tag.
			if(position == 0){
				viewHolder.icon.setImageResource(R.drawable.ic_music_personal_list);
				viewHolder.add.setVisibility(View.VISIBLE);
				viewHolder.add.setTag(info);
			}
			else{
				viewHolder.add.setVisibility(View.GONE);
				// Other playlists decode iconDir/<name>.png on every bind. A null bitmap, for
				// example from a missing file, falls back to the default icon.
				Bitmap bitmap = BitmapFactory.decodeFile(MusicTaskManager.iconDir+File.separator+info.getName()+".png");
				if(bitmap != null){
					viewHolder.icon.setImageBitmap(bitmap);
				}
				else{
					viewHolder.icon.setImageResource(R.drawable.ic_music_list_default);
				}
			}
		}

		// Checkbox visibility is reset on every bind because recycled views keep the last row's
		// state.
		if (status == UiStatus.UI_STATUS_NORMAL) {
			viewHolder.select.setVisibility(View.GONE);
		} else if (status == UiStatus.UI_STATUS_SELECT) {
			// In playlist select mode, row 0 shows no checkbox and its add button is hidden.
			// isEnabled also disables it.
			if(position == 0 && uiType == UiType.UI_TYPE_PLAYLIST) {
				// Overrides the VISIBLE set earlier in this bind, so row 0's add button is shown
				// only in normal mode.
				viewHolder.add.setVisibility(View.GONE);
				viewHolder.select.setVisibility(View.GONE);
			}
			else {
				viewHolder.select.setVisibility(View.VISIBLE);
				boolean isSelect = selectedMap.get(String.valueOf(position));
				viewHolder.select.setChecked(isSelect);
			}
		}

		// Keeps the row from handling taps itself, so the list's item clicks fire.
		convertView.setClickable(false);
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only playlist row 0 in select mode is disabled. All other rows fall back to
		// BaseAdapter's default.
		if(position == 0 && uiType == UiType.UI_TYPE_PLAYLIST && status == UiStatus.UI_STATUS_SELECT ) {
			return false;
		}
		return super.isEnabled(position);
	}
}
