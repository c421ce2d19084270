/*
 * Loads audio entries from the device media store on a background thread of its own and hands the
 * resulting list to registered callbacks. loadFilteredSongList queues one load at a time, guarded
 * by the loading flag. The task queries the store and keeps only mp3 rows that are not repeats,
 * not titled in Korean or Japanese, and not already in MusicTransferManager's show list, then
 * publishes a snapshot. addLoadCallback registers a listener and, when no load is running, replies
 * at once with the last snapshot.
 */
package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qrom.component.log.QRomLog;

import tws.component.log.TwsLog;

/*
 * 功能：本地音乐欧恩建数据加载器，负责加载、解析本地手机中的音乐文件
 */
public class LocalMusicLoader {

    /**
     * Lazily created singleton, volatile so that the double-checked read in getInstance sees a
     * fully built object.
     */
    private static volatile LocalMusicLoader instance = null;
    /**
     * Shared by all instances and filled on the first load from the stored context.
     */
    private static ContentResolver contentResolver = null;
    private static byte[] instanceLock = new byte[0];

    public interface LoadCallback {
        void onSongsLoaded(ArrayList<MusicInfo> songs);
    }

    private final String tag = "BohaiLocalMusicLoader";

    private ArrayList<MusicInfo> musicInfos = null;
    /**
     * Snapshot handed to callbacks. It starts empty, so a callback added before any load receives
     * an empty list.
     */
    private ArrayList<MusicInfo> filteredSongs = null;
    /**
     * True from the moment a load is queued until the task has delivered its result, and guarded
     * by the instance lock.
     */
    private boolean loading = false;
    private ArrayList<LoadCallback> callbacks = new ArrayList<LoadCallback>();

    private String sortOrder = MediaStore.Files.FileColumns.DATA;
    private Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    // 定义支持的音乐文件扩展名
    private final String mp3Ext = "mp3";
    private final String oggExt = "ogg";
    private final String mkvExt = "mkv";
    private final String amrExt = "amr";
    private final String awbExt = "awb";
    private final String aacExt = "aac";
    private final String wavExt = "wav";
    private final String apeExt = "ape";
    /**
     * Both markers are stripped out of mp3 artist strings after entity decoding.
     */
    private final String albumTagMarker = "TALB";
    private final String artistTagMarker = "ACG";

    // 查询需要的列项
    private String[] projection = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE };

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            loadSongsFromMediaStore();
            try {
                Thread.currentThread();
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Copied so that the next load, which clears musicInfos, does not empty a list that
            // callbacks still hold.
            final ArrayList<MusicInfo> songs = (ArrayList<MusicInfo>) getMusicInfos()
                    .clone();
            LocalMusicLoader.this.filteredSongs = songs;
            // Callbacks run on the loader thread, not the main thread. The lock keeps a callback
            // added meanwhile from missing both this delivery and the one addLoadCallback makes.
            synchronized (LocalMusicLoader.this) {
                for (LoadCallback callback : new ArrayList<LoadCallback>(LocalMusicLoader.this.callbacks)) {
                    callback.onSongsLoaded(LocalMusicLoader.this.filteredSongs);
                }
                LocalMusicLoader.this.loading = false;
            }
        }
    };

    private Handler handler;
    private final MusicTransferManager dataManager;
    private MusicInfo musicInfo;
    private ArrayList<MusicItem> musicEntities;
    private Context context;

    private LocalMusicLoader(Context context) {
        // Load tasks run on this thread rather than on the caller's thread.
        HandlerThread t = new HandlerThread("BohaiLocalMusicLoader");
        t.start();
        handler = new Handler(t.getLooper());
        dataManager = MusicTransferManager.getInstance();
        // Captured once at construction and used in every load to drop songs already in the
        // manager's show list.
        musicEntities = dataManager.getShowMusicList();
        TwsLog.i(tag, "musicEntities  " + musicEntities);
        this.filteredSongs = new ArrayList<MusicInfo>();
        this.musicInfos = new ArrayList<MusicInfo>();
        this.context = context;
    }

    /**
     * Double-checked locking. The context from the first call is kept, and contexts passed later
     * are ignored.
     */
    public static LocalMusicLoader getInstance(Context context) {
        if (null == instance) {
            synchronized (instanceLock) {
                if (null == instance) {
                    instance = new LocalMusicLoader(context);
                }
            }
        }
        return instance;
    }

    /*
     * 功能：判断指定文件是否是支持过的格式
     * 参数：文件路径
     * 返回值：true:支持的类型，false:不支持的类型，检测失败
     */
    private boolean isSupportedFormat(String file) {
        // Takes the text after the last dot, so "Song.MP3" gives "MP3", which matches
        // case-insensitively. A path without a dot yields the whole path for comparison.
        String ext = file.substring(file.lastIndexOf(".") + 1);
        if (ext.equalsIgnoreCase(mp3Ext) || ext.equalsIgnoreCase(oggExt) || ext.equalsIgnoreCase(mkvExt)
                || ext.equalsIgnoreCase(amrExt) || ext.equalsIgnoreCase(awbExt) || ext.equalsIgnoreCase(aacExt)
                || ext.equalsIgnoreCase(wavExt) || ext.equalsIgnoreCase(apeExt)) {
            return true;
        }
        return false;
    }

    /*
     * 功能：从完整路径当中获取到文件名
     * 参数：文件路径
     * 返回值：文件名
     */
    private String getFileName(String path) {
        // For "/sdcard/Music/a.mp3" this returns "a.mp3", and a path with no slash is returned
        // whole.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Runs on the loader thread and rebuilds musicInfos in place. A null or empty cursor leaves
     * the list cleared.
     */
    private void loadSongsFromMediaStore() {
        if (contentResolver == null) {
            contentResolver = context.getContentResolver();
        }

        if (musicInfos != null) {
            musicInfos.clear();
        } else {
            musicInfos = new ArrayList<MusicInfo>();
        }

        Cursor cur = contentResolver.query(contentUri, projection, null, null, sortOrder);

        if (cur == null) {
            Log.v(tag, "Line(37  )   Music Loader cursor == null.");
            return;
        }
        if (!cur.moveToFirst()) {
            Log.v(tag, "Line(39  )   Music Loader cursor.moveToFirst() returns false.");
            cur.close();
            return;
        }

        int titlePosition = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int albumPosition = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        int idPosition = cur.getColumnIndex(MediaStore.Audio.Media._ID);
        int durationPosition = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
        int sizePosition = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
        int artistPosition = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        int filePosition = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
        String title = null;
        String album = null;
        String artist = null;
        long id = -1;
        int duration = 0;
        long size = 0;
        String filePath = null;

        boolean isSameSong = false;
        // A continue inside this do-while jumps to the moveToNext condition, so skipped rows still
        // advance the cursor.
        do {

            filePath = cur.getString(filePosition);
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }

            if (!isSupportedFormat(filePath)) {
                continue;
            }
            QRomLog.d(tag, "setSongData url:" + filePath);
            // Only paths ending in .mp3 produce entries, and other extensions that pass the format
            // check add nothing.
            if (filePath.toLowerCase().endsWith(".mp3")) {
                // The title is the file name including its extension, not the media-store title
                // column.
                title = getFileName(filePath);

                artist = cur.getString(artistPosition);
                // Entity decoding runs before marker removal, so markers produced by the decoding
                // are removed as well.
                if (!TextUtils.isEmpty(artist)
                        && (artist.startsWith("&#") || artist.contains("&#"))) {
                    artist = decodeHtmlEntities(artist);
                }
                if (!TextUtils.isEmpty(artist) && artist.contains(albumTagMarker)) {
                    artist = artist.replace(albumTagMarker, "");
                }
                if (!TextUtils.isEmpty(artist) && artist.contains(artistTagMarker)) {
                    artist = artist.replace(artistTagMarker, "");
                }
                album = cur.getString(albumPosition);
                id = cur.getLong(idPosition);
                duration = cur.getInt(durationPosition);
                size = cur.getLong(sizePosition);
                TwsLog.i(tag, "title  " + title);
                // Rows whose file-name title LanguageDetector flags as Korean or Japanese are
                // skipped before any entry is built.
                if (LanguageDetector.isKorean(title) || LanguageDetector.isJapanese(title)) {
                    continue;
                }

                isSameSong = false;
                // Drops an exact repeat of an earlier kept row, which requires title, album,
                // artist, duration and size to all match.
                for (MusicInfo info : musicInfos) {
                    if (TextUtils.equals(info.title, title) && TextUtils.equals(info.album, album)
                            && TextUtils.equals(info.artist, artist) && info.duration == duration
                            && info.size == size) {
                        isSameSong = true;
                        break;
                    }
                }
                musicInfo = new MusicInfo();
                musicInfo.setId(id);
                musicInfo.setTitle(title);
                musicInfo.setAlbum(album);
                musicInfo.setDuration(duration);
                musicInfo.setSize(size);
                musicInfo.setArtist(artist);
                musicInfo.setFilePath(filePath);
                musicInfo.setPlaylist("personalplaylist");
                // This second check against the show list compares only the parsed title and the
                // size. Two files of equal size whose titles parseSongTitle maps to the same
                // string count as one song, even if their album or artist differ.
                if (musicEntities != null) {
                    TwsLog.e(tag, "musicEntities size:" + musicEntities.size());
                    // Takes the instance lock, the same lock the public methods use, while walking
                    // the list.
                    synchronized (this) {
                        for (int i = 0; i < musicEntities.size(); i++) {
                            TwsLog.e(tag, "musicEntity getTitle " + MusicTransferUtils.parseSongTitle(musicEntities.get(i).getTitle()));
                            TwsLog.e(tag, "musicInfo getTitle " + MusicTransferUtils.parseSongTitle(musicInfo.getTitle()));
                            TwsLog.e(tag, "musicInfo size " + musicInfo.getSize());
                            TwsLog.e(tag, "musicEntity size " + musicEntities.get(i).getSize());
                            if (MusicTransferUtils.parseSongTitle(musicEntities.get(i).getTitle())
                                    .equals(MusicTransferUtils.parseSongTitle(musicInfo.getTitle()))
                                    && musicInfo.getSize() == musicEntities.get(i).getSize()) {
                                isSameSong = true;
                                break;
                            }
                        }
                    }
                }
                if (!isSameSong) {
                    musicInfos.add(musicInfo);
                    TwsLog.e(tag, "setSongData size:" + musicInfos.size());
                }
            }
        } while (cur.moveToNext());
        cur.close();
    }

    /**
     * Replaces decimal and hexadecimal entities with their character, e.g. "A&#66;C" and "A&#x42;C"
     * become "ABC".
     */
    private String decodeHtmlEntities(String input) {
        // The matcher keeps scanning the original text while input is rebuilt. Because replace
        // swaps every occurrence of a matched entity, a repeat found later changes nothing more.
        if (input != null && !input.isEmpty()) {
            Pattern pattern = Pattern.compile("&#([xX][0-9a-fA-F]+|[0-9]+);");
            Matcher matcher = pattern.matcher(input);

            while (matcher.find()) {
                String entity = matcher.group(1);
                // A leading x or X selects base 16 for the digits after it, and otherwise the
                // digits are read as base 10.
                int codePoint = entity.charAt(0) == 'x' || entity.charAt(0) == 'X'
                        ? Integer.parseInt(entity.substring(1), 16) : Integer.parseInt(entity, 10);
                char decodedChar = (char) codePoint;
                String decodedEntity = matcher.group();
                input = input.replace(decodedEntity, "" + decodedChar);
            }
        }

        return input;
    }

    /*
     * 功能：获取已经加载后的本地音乐信息数据列表
     * 参数：无
     * 返回值：本地音乐信息数据列表
     */
    private ArrayList<MusicInfo> getMusicInfos() {
        return musicInfos;
    }

    /*
     * 功能：开始搜索并加载本地音乐
     * 参数：无
     * 返回值：无
     */
    public synchronized void loadFilteredSongList() {
        TwsLog.d(tag, "loadFiltedSongList mIsLoading :" + loading);
        if (!loading) {
            loading = true;
            // The loading flag prevents overlapping loads, and removeCallbacks also drops any
            // queued copy, so at most one run is pending.
            handler.removeCallbacks(loadTask);
            handler.post(loadTask);
        }
    }

    /**
     * A callback already present is not added twice. When no load is running, the callback is
     * answered at once on the caller's thread with the current snapshot; during a load it waits
     * for the task's delivery.
     */
    public synchronized void addLoadCallback(LoadCallback callback) {

        if (!callbacks.contains(callback)) {
            TwsLog.d(tag, "addLoadCallback contains");
            callbacks.add(callback);
            TwsLog.d(tag, "addLoadCallback mCallbacks " + callbacks.size());
            TwsLog.d(tag, "addLoadCallback callback " + callback);
        }

        if (!loading && callback != null) {
            TwsLog.d(tag, "addLoadCallback onResult " + filteredSongs.size());
            callback.onSongsLoaded(filteredSongs);
        }
    }

    /**
     * Removing a callback that is not registered does nothing.
     */
    public synchronized void removeLoadCallback(LoadCallback callback) {

        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }
}
