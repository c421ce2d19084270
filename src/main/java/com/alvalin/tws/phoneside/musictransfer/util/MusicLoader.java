/*
 * Scans the device's audio MediaStore on a dedicated background thread, keeps songs that look like
 * sizeable music files, and drops those that match items from MusicBusiness. reload queues
 * loadTask on that thread; loadTask rebuilds musicList through queryLocalMusic, filters a copy
 * into filteredList, then calls every registered LoadCallback on the same thread. The loading flag
 * links these steps: reload does nothing while a load is in flight, and addCallback hands the last
 * filteredList to a new listener at once only when no load is running. The loader is a lazily
 * created singleton that keeps the Context it was first created with.
 */
package com.alvalin.tws.phoneside.musictransfer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alvalin.tws.phoneside.musictransfer.business.MusicBusiness;
import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tws.component.log.TwsLog;

public class MusicLoader {

	private static volatile MusicLoader instance;
	private Context context;
	private static byte[] lock = new byte[0];
	private final String tag = getClass().getName();
	/**
	 * Cleared and refilled by every queryLocalMusic call; loadTask works on a clone so its
	 * removals never touch this list.
	 */
	private ArrayList<MusicInfo> musicList = null;
	private static ContentResolver resolver = null;
	/**
	 * Starts as an empty list, so a callback added before the first load finishes receives an
	 * empty list.
	 */
	private ArrayList<MusicInfo> filteredList = null;
	/**
	 * Volatile because reload and addCallback read it on caller threads, while loadTask clears it
	 * on the load thread.
	 */
	private volatile boolean loading = false;

	/**
	 * The context argument matters only on the very first call; later calls return the existing
	 * instance and ignore it.
	 */
	public static MusicLoader getInstance(Context context) {

		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new MusicLoader(context);
				}
			}
		}
		return instance;

	}

	private MusicLoader(Context context) {
		
		// Every load runs on this one looper thread, so two loads never overlap and callbacks are
		// called from this thread, not the caller's.
		HandlerThread loadThread = new HandlerThread(tag);
		loadThread.start();
		handler = new Handler(loadThread.getLooper());
		
		filteredList = new ArrayList<MusicInfo>();
		musicList = new ArrayList<MusicInfo>();
		this.context = context;
	}

	public static interface LoadCallback {
		public void onLoaded(ArrayList<MusicInfo> musicList);
	}
	
	private Handler handler;
	private List<LoadCallback> callbacks = new CopyOnWriteArrayList<MusicLoader.LoadCallback>();

	private final String mp3Ext = "mp3";
	private final String oggExt = "ogg";
	private final String mkvExt = "mkv";
	private final String amrExt = "amr";
	private final String awbExt = "awb";
	private final String aacExt = "aac";
	private final String wavExt = "wav";
	private final String apeExt = "ape";
	/**
	 * These strings are stripped out of artist names in queryLocalMusic.
	 */
	private final String albumTag = "TALB";
	private final String artistTag = "ACG";

	private String dataColumn = MediaStore.Audio.Media.DATA;

	private Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

	private String[] projection = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE };

	private Runnable loadTask = new Runnable() {
		
		@Override
		public void run() {
			queryLocalMusic();
			
			@SuppressWarnings("unchecked")
			ArrayList<MusicInfo> localMusicList = (ArrayList<MusicInfo>) getMusicList().clone();
			@SuppressWarnings("unchecked")
			ArrayList<MusicItem> watchMusicItems = (ArrayList<MusicItem>) MusicBusiness.getInstance().getAllMusicItems().clone();
			// drop local songs that already match a known music item
			if (watchMusicItems != null && watchMusicItems.size() > 0) {
				for (MusicItem item : watchMusicItems) {
					Iterator<MusicInfo> iterator = localMusicList.iterator();
					while (iterator.hasNext()) {
						MusicInfo info = iterator.next();
						// Compares only the text after the last "/" of item.getDeviceId() and
						// info.path, then also requires item.trackIndex within 100 of
						// info.duration and item.duration within 100 of info.size. The break means
						// each item removes at most one local song.
						if (isSameFileName(item.getDeviceId(),
								info.path)) {
							if (Math.abs(item.trackIndex
									- info.duration) < 100
									&& Math.abs(item.duration
											- info.size) < 100) {
								iterator.remove();
								break;
							}
						}
					}
				}
			}

			filteredList = localMusicList;
			TwsLog.d(tag, "mCallbacks.size:" + callbacks.size());
			for (LoadCallback callback : callbacks) {
				callback.onLoaded(filteredList);
			}
			
			// Cleared only after the callbacks return, so a reload called from inside a callback
			// is ignored.
			loading = false;
		}
	};

	/**
	 * Takes the text after the last dot and compares it, ignoring case, with eight extensions:
	 * "/x/Song.MP3" passes. A path with no dot is compared as a whole.
	 */
	private boolean isMusicFile(String path) {

		int dotIdx = path.lastIndexOf(".");
		String extName = path.substring(dotIdx + 1);

		if (extName.equalsIgnoreCase(mp3Ext)
				|| extName.equalsIgnoreCase(oggExt)
				|| extName.equalsIgnoreCase(mkvExt)
				|| extName.equalsIgnoreCase(amrExt)
				|| extName.equalsIgnoreCase(awbExt)
				|| extName.equalsIgnoreCase(aacExt)
				|| extName.equalsIgnoreCase(wavExt)
				|| extName.equalsIgnoreCase(apeExt)) {

			return true;
		}

		return false;
	}

	/**
	 * Returns false if either path is null or empty; otherwise it compares only the final path
	 * segments, so "/a/b/song.mp3" and "/c/song.mp3" are equal.
	 */
	private boolean isSameFileName(String watchPath, String localPath) {
		if (TextUtils.isEmpty(watchPath) || TextUtils.isEmpty(localPath)) {
			return false;
		}

		// 取最后一个/后面的路径为文件名
		watchPath = watchPath.substring(watchPath.lastIndexOf("/") + 1);

		// 取最后一个/后面的路径为文件名
		localPath = localPath.substring(localPath.lastIndexOf("/") + 1);

		return TextUtils.equals(watchPath, localPath);
	}

	/**
	 * "/sdcard/Music/a.b.mp3" gives "a.b". The name must contain a dot, because lastIndexOf
	 * returning -1 would make substring throw.
	 */
	private String stripExtension(String path) {

		// 取最后一个/后面的路径为文件名
		path = path.substring(path.lastIndexOf("/") + 1);

		// 取最后一个.后面的路径为拓展名
		int index = path.lastIndexOf(".");
		return path.substring(0, index);
	}

	/**
	 * Fills musicList from the MediaStore cursor, which is sorted by file path. Rows are skipped
	 * for an empty path, a non-music extension, a path under MusicTaskManager.recommendMusicDir
	 * (case-insensitive), or a size below 512 KiB. Exact duplicates are also skipped.
	 */
	private void queryLocalMusic() {
		if (resolver == null) {
			resolver = context.getContentResolver();
		}

		if (musicList == null) {

			musicList = new ArrayList<MusicInfo>();
		} else {
			musicList.clear();
		}

		Cursor cursor = resolver.query(contentUri, projection, null, null,
				dataColumn);
		if (cursor == null) {

			Log.v(tag, "Line(37  )   Music Loader cursor == null.");
		} else if (cursor.moveToFirst() == false) {

			Log.v(tag, "Line(39  )   Music Loader cursor.moveToFirst() returns false.");
		} else {

			@SuppressWarnings("unused")
			int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);

			int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);

			int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);

			int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

			int sizeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);

			int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

			// This local variable shadows the dataColumn field, which holds the column name used
			// for sorting above.
			int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

			do {

				String thisPath = cursor.getString(dataColumn);

				// Inside a do-while, continue jumps to the moveToNext check, so skipped rows still
				// advance the cursor.
				if (TextUtils.isEmpty(thisPath)) {

					continue;
				}

				if (!isMusicFile(thisPath)) {

					continue;
				}

				if(thisPath.toLowerCase().startsWith(MusicTaskManager.recommendMusicDir.toLowerCase())){
					continue;
				}

				String title = stripExtension(thisPath);

				String artist = cursor.getString(artistColumn);

				// HTML-style numeric entities are decoded first, then the two tag strings are
				// removed, in that order.
				if (!TextUtils.isEmpty(artist)
						&& (artist.startsWith("&#") || artist.contains("&#"))) {
					artist = decodeHtmlEntities(artist);
				}

				if (!TextUtils.isEmpty(artist) && artist.contains(albumTag)) {
					artist = artist.replace(albumTag, "");
				}

				if (!TextUtils.isEmpty(artist) && artist.contains(artistTag)) {
					artist = artist.replace(artistTag, "");
				}

				String album = cursor.getString(albumColumn);
				long thisId = cursor.getLong(idColumn);
				int thisDuration = cursor.getInt(durationColumn);
				long thisSize = cursor.getLong(sizeColumn);

				// 512 * 1024 = 524288 bytes; smaller files are logged and left out.
				if (thisSize >= 512 * 1024) {

				} else {
					TwsLog.e(tag, "size less 512k ,title : " + title);
					continue;
				}

				boolean isSongExist = false;

				// A song counts as already present only when title, album, artist, duration and
				// size all match, so the copy with the earliest path is kept.
				for (MusicInfo info : musicList) {

					if (TextUtils.equals(info.title, title)
							&& TextUtils.equals(info.album, album)
							&& TextUtils.equals(info.artist, artist)
							&& info.duration == thisDuration
							&& info.size == thisSize) {
						isSongExist = true;
						break;
					}
				}

				if (!isSongExist) {

					MusicInfo musicInfo = new MusicInfo();
					musicInfo.setId(thisId);
					musicInfo.setTitle(title);
					musicInfo.setAlbum(album);
					musicInfo.setDuration(thisDuration);
					musicInfo.setSize(thisSize);
					musicInfo.setArtist(artist);

					musicInfo.setPath(thisPath);
					musicInfo.setPlaylist("personalplaylist");
					musicList.add(musicInfo);
				}

			} while (cursor.moveToNext() == true);

		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Replaces every "&#NN;" with the char of decimal NN and every "&#xHH;" with the char of hex HH,
	 * e.g. "&#65;" and "&#x41;" become "A". Null or empty input is returned as is.
	 */
	private String decodeHtmlEntities(String source) {

		String result = source;

		if (result != null && !result.isEmpty()) {

			Pattern htmlEntityRegex = Pattern.compile("&#([0-9]+|[xX][0-9a-fA-F]+);");

			Matcher htmlEntityMatcher = htmlEntityRegex.matcher(result);

			while (htmlEntityMatcher.find()) {

				String group = htmlEntityMatcher.group(1);

				int codePoint = Character.isDigit(group.charAt(0)) ? Integer.parseInt(group, 10)
						: Integer.parseInt(group.substring(1), 16);

				char decodedChar = (char) codePoint;

				// replace changes every copy of this entity in result, while the matcher keeps
				// scanning the unchanged source; later repeats of the same entity find nothing
				// left to replace.
				result = result.replace(htmlEntityMatcher.group(), decodedChar + "");
			}
		}

		return result;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	private ArrayList<MusicInfo> getMusicList() {
		return musicList;
	}
	
	public void reload(){
		TwsLog.d(tag, "loadFiltedSongList mIsLoading :" + loading);
		if(!loading){
			loading = true;
			// Removing any queued task first keeps at most one load pending on the handler.
			handler.removeCallbacks(loadTask);
			handler.post(loadTask);
		}
	}
	
	/**
	 * Duplicates are ignored. When no load is running, the current filteredList is delivered at
	 * once on the caller's thread.
	 */
	public void addCallback(LoadCallback callback){
		if(!callbacks.contains(callback)){
			callbacks.add(callback);
		}
		
		if(!loading && callback != null){
			callback.onLoaded(filteredList);
		}
	}
	
	public void removeCallback(LoadCallback callback){
		if(callbacks.contains(callback)){
			callbacks.remove(callback);
		}
	}
}
