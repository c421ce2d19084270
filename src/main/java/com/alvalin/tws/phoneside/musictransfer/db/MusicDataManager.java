/*
 * Reads and writes playlist and song rows through the content resolver, and maps them to and from
 * MusicListInfo, MusicTaskInfo and MusicItem objects. One URI targets the playlist table and the
 * other the musiclist table. Songs are tied to their playlist only by the name column, so every
 * song lookup, update and delete filters on "name=?". List-level deletes remove the songs first
 * and then the playlist row. getMusicTasks and getMusicLists read playlist rows and then run one
 * extra song query per row, through loadTaskCounts or loadMusicList, to fill each object. Inserts
 * write the playlist row first and add its songs only after that insert returns a row URI.
 */
package com.alvalin.tws.phoneside.musictransfer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.business.MusicListInfo;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskInfo;
import com.alvalin.tws.phoneside.musictransfer.util.AppContextHolder;

import java.util.ArrayList;

import tws.component.log.TwsLog;

public class MusicDataManager {
    private final String     tag      = getClass().getSimpleName();

    private static MusicDataManager instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static MusicDataManager getInstance() {
        if (instance == null) {
            instance = new MusicDataManager();
        }
        return instance;
    }

    /**
     * Appends to musicListInfo every song row with its name whose status is 2 or higher, newest
     * lastModified first, so rows with status 0 or 1 are left out. If the query returns a null
     * cursor, the list is left unchanged.
     */
    private void loadMusicList(MusicListInfo musicListInfo) {
        String[] projection = {
                "id",
                "title",
                "artist",
                "album",
                "duration",
                "size",
                "url",
                "local_url",
                "watch_url",
                "invalid",
                "status" };

        String selection = "name=? AND status>=?";
        String name = musicListInfo.getName();
        // The status is bound as a string, but the status column has INTEGER affinity, so SQLite
        // compares the two as numbers.
        String status = "2";
        String [] selectionArgs = new String[] { name, status };

        String sortOrder = "lastModified desc";

        Cursor cursor = AppContextHolder.context.getContentResolver().query(PlayListUris.MUSICLIST_URI,
                                                               projection,
                                                               selection,
                                                               selectionArgs,
                                                               sortOrder);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MusicItem item = new MusicItem();
                item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                item.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
                item.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow("album")));
                // The duration column is read into the track index, and insertMusicEntity writes
                // the track index back into duration, so the two stay paired on a round trip.
                item.setTrackIndex(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
                item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                item.setLocalUrl(cursor.getString(cursor.getColumnIndexOrThrow("local_url")));
                item.setWatchUrl(cursor.getString(cursor.getColumnIndexOrThrow("watch_url")));
                // invalid is stored as an integer, and only 1 reads as true; 0, any other value,
                // or a NULL (which getInt reads as 0) reads as false.
                item.setInvalid(cursor.getInt(cursor.getColumnIndexOrThrow("invalid")) == 1);
                item.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));

                musicListInfo.addMusic(item);
                TwsLog.i(tag,
                        "jdoe-> queryMusicList success, "
                                + "MusicEntity.title="
                                + item.getTitle()
                                + ", MusicEntity.artist="
                                + item.getArtist());
            }
            cursor.close();
        }
    }

    /**
     * Reads every song row with the task's name, whatever its status, and sorts the rows into four
     * lists. A row goes to invalidList whenever it is invalid. Otherwise it goes to waitList for
     * status 0, to downloadedList for status 1, and to onWatchList for any other status. Example:
     * sizes 10 (status 0), 20 (status 1) and 30 (invalid, status 1) give count 3, total size 60,
     * running size 20, and one item in each of the wait, downloaded and invalid lists.
     */
    private void loadTaskCounts(MusicTaskInfo musicTaskInfo) {
        String[] projection = {
                "id",
                "title",
                "artist",
                "album",
                "duration",
                "size",
                "url",
                "local_url",
                "watch_url",
                "invalid",
                "status" };

        String selection = "name=?";
        // Appending "" turns a null name into the string "null", so the query then matches a list
        // literally named "null" instead of throwing.
        String name = musicTaskInfo.getName() + "";
        String[] selectionArgs = new String[] { name };

        String sortOrder = "lastModified desc";

        Cursor cursor = AppContextHolder.context.getContentResolver()
                .query(PlayListUris.MUSICLIST_URI, projection, selection, selectionArgs, sortOrder);

        if (cursor != null) {
            ArrayList<MusicItem> waitList = new ArrayList<MusicItem>();
            ArrayList<MusicItem> downloadedList = new ArrayList<MusicItem>();
            ArrayList<MusicItem> onWatchList = new ArrayList<MusicItem>();
            ArrayList<MusicItem> invalidList = new ArrayList<MusicItem>();

            long task_size_total = 0;
            long task_size_running = 0;
            int task_count = 0;

            while (cursor.moveToNext()) {
                MusicItem item = new MusicItem();
                item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                item.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
                item.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow("album")));
                item.setTrackIndex(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
                item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                item.setLocalUrl(cursor.getString(cursor.getColumnIndexOrThrow("local_url")));
                item.setWatchUrl(cursor.getString(cursor.getColumnIndexOrThrow("watch_url")));
                item.setInvalid(cursor.getInt(cursor.getColumnIndexOrThrow("invalid")) == 1);
                item.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));

                // These run before the invalid check, so invalid rows still add to the total size
                // and the count, while the running size grows only for valid rows with status 1.
                task_size_total += item.getSize();
                task_count++;

                // An invalid row goes to the invalid list whatever its status, and skips the log line.
                if (item.isInvalid()) {
                    invalidList.add(item);
                    continue;
                } else {
                    if (item.getStatus() == 0) {
                        waitList.add(item);
                    } else if (item.getStatus() == 1) {
                        downloadedList.add(item);
                        task_size_running += item.getSize();
                    } else {
                        onWatchList.add(item);
                    }
                }

                TwsLog.i(tag,
                        "jdoe-> queryMusicList success, "
                                + "MusicEntity.title="
                                + item.getTitle()
                                + ", MusicEntity.artist="
                                + item.getArtist());
            }
            cursor.close();

            // The lists and totals are set only when the cursor was non-null; with a null cursor
            // the task keeps whatever values it already held.
            musicTaskInfo.setTaskLists(waitList, downloadedList, onWatchList, invalidList);
            musicTaskInfo.setTaskCount(task_count);
            musicTaskInfo.setTotalSize(task_size_total);
            musicTaskInfo.setRunningSize(task_size_running);
        }
    }

    /**
     * Writes the task's status into every playlist row with its name and returns the number of
     * rows changed. The result is 0 when no row matched or the provider caught a database error.
     */
    public int updateMusicTaskStatus(MusicTaskInfo musicTaskInfo) {
        int count = 0;

        ContentValues values = new ContentValues();
        values.put("status",
                Integer.valueOf(musicTaskInfo.getStatus()));

        String where = "name=?";
        String name = musicTaskInfo.getName() + "";
        String[] selectionArgs = new String[] { name };

        count = AppContextHolder.context.getContentResolver()
                   .update(PlayListUris.PLAYLIST_URI, values, where, selectionArgs);
        TwsLog.d(tag, "jdoe->updateMusicTaskStatus success! " + "count=" + count);

        return count;
    }

    /**
     * Updates one song of the task, choosing the columns and the match key from the item's status.
     * Status 0 sets only invalid, matched on name and url. Status 1 sets status and local_url,
     * matched on name and url. Status 2 sets status and watch_url, matched on name and local_url.
     * Any other status leaves values empty; the update then fails inside the provider's try block
     * and the method returns 0.
     */
    public int updateMusicTaskData(MusicTaskInfo musicTaskInfo, MusicItem musicItem) {
        int count = 0;

        String where = "name=?"
                     + " AND "
                     + "url"
                     + "=?";
        String name = musicTaskInfo.getName() + "";
        String url = musicItem.getUrl();
        String[] selectionArgs = new String[] { name, url };

        ContentValues values = new ContentValues();
        int status = musicItem.getStatus();
        if (status == 0) {
            // SQLite binds a Boolean as 1 or 0, which matches the "== 1" test used when rows are
            // read back.
            values.put("invalid",
                    Boolean.valueOf(musicItem.isInvalid()));
        } else if (status == 1) {
            values.put("status",
                    Integer.valueOf(musicItem.getStatus()));
            values.put("local_url",
                    musicItem.getLocalUrl());
        } else if (status == 2) {
            values.put("status",
                    Integer.valueOf(musicItem.getStatus()));
            values.put("watch_url",
                    musicItem.getWatchUrl());

            where = "name=?" +
                    " AND " +
                    "local_url=?";
            url = musicItem.getLocalUrl();
            selectionArgs = new String[]{name, url};
        }

        count = AppContextHolder.context.getContentResolver()
                   .update(PlayListUris.MUSICLIST_URI, values, where, selectionArgs);
        TwsLog.d(tag, "jdoe->updateMusicTaskData success! " + "count=" + count);

        return count;
    }

    /**
     * Removes every song row with this name and then the playlist row. The returned count comes
     * from the playlist delete alone, so a call that deletes songs but finds no playlist row still
     * returns 0.
     */
    public int deletePlayList(String listName) {
        int count = 0;

        String name = listName + "";
        String[] selectionArgs = new String[] { name };
        String where = "name=?";
        count = AppContextHolder.context.getContentResolver()
                    .delete(PlayListUris.MUSICLIST_URI, where, selectionArgs);
        TwsLog.d(tag, "delete music success! " + "count=" + count);

        where = "name=?";
        name = listName + "";
        selectionArgs = new String[] { name };
        count = AppContextHolder.context.getContentResolver()
                    .delete(PlayListUris.PLAYLIST_URI, where, selectionArgs);
        TwsLog.d(tag, "deletePlayList success! " + "count=" + count);

        return count;
    }

    /**
     * Deletes the songs of listName whose watch_url equals the item's, then counts the song rows
     * of that name that remain. If none remain, the playlist row is deleted as well. Example:
     * deleting one song from a two-song list returns 1 and keeps the playlist row. Deleting the
     * last song returns the playlist delete count instead, usually 1.
     */
    public int deleteMusicEntity(String listName, MusicItem musicItem) {
        int count = 0;

        String name = listName + "";
        String watchUrl = musicItem.getWatchUrl();
        String[] selectionArgs = new String[] { name, watchUrl };
        String where = "name=?"
                + " AND "
                + "watch_url=?";

        count = AppContextHolder.context.getContentResolver()
                    .delete(PlayListUris.MUSICLIST_URI, where, selectionArgs);
        TwsLog.d(tag, "jdoe->deleteMusicEntity success! " + "count=" + count);

        // Only id is fetched because the check below uses nothing but the row count.
        String[] projection = new String[] { "id" };
        String sortOrder = "lastModified desc";
        where = "name=?";
        String[] nameArgs = new String[] { name };

        Cursor cursor =
                AppContextHolder.context.getContentResolver()
                        .query(PlayListUris.MUSICLIST_URI,
                                projection,
                                where,
                                nameArgs,
                                sortOrder);

        // the playlist row goes once its last song is gone
        if (cursor != null && cursor.getCount() == 0) {
            where = "name=?";
            selectionArgs = new String[] { name };

            // count is overwritten here, so the caller sees the playlist delete result rather than
            // the number of songs deleted.
            count = AppContextHolder.context.getContentResolver()
                    .delete(PlayListUris.PLAYLIST_URI, where, selectionArgs);
            TwsLog.d(tag, "jdoe->deleteMusicEntity  list success! " + "count=" + count);
        }
        // The cursor is closed whether or not the playlist row was deleted.
        if (cursor != null) {
            cursor.close();
        }

        return count;
    }

    /**
     * Inserts one song row, tied to its list by listId and listName, and returns true only when
     * the provider hands back a URI carrying a row id. A null item returns false without touching
     * the provider. invalid, albumid and lastModified are not written, so they take the schema
     * default of 0. title and artist are NOT NULL with no default, so a null in either makes the
     * insert fail and the method return false.
     */
    public boolean insertMusicEntity(int listId, String listName, MusicItem item) {
        boolean r = false;

        if (item == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("listid", Integer.valueOf(listId));
        values.put("name", listName);
        values.put("id", Long.valueOf(item.getId()));
        values.put("title", item.getTitle());
        values.put("artist", item.getArtist());
        values.put("album", item.getAlbum());
        values.put("duration", Integer.valueOf(item.getTrackIndex()));
        values.put("size", Long.valueOf(item.getSize()));
        values.put("url", item.getUrl());
        values.put("local_url", item.getLocalUrl());
        values.put("watch_url", item.getWatchUrl());
        values.put("status",
                Integer.valueOf(item.getStatus()));

        Uri r_uri = AppContextHolder.context.getContentResolver().insert(PlayListUris.MUSICLIST_URI,
                values);

        String rowId = "";
        if (r_uri == null) {
            r = false;
        } else {
            // The provider appends the new row id to the table URI. For example, ".../musiclist/5"
            // has the path segments [musiclist, 5], so segment 1 is "5". A URI with fewer segments
            // yields an empty id and a false result.
            rowId = (r_uri.getPathSegments() != null && r_uri.getPathSegments().size() > 1) ? (r_uri
                    .getPathSegments().get(1)) : "";
            if (TextUtils.isEmpty(rowId)) {
                TwsLog.e(tag, "insertMusicList failure!");
                r = false;
            } else {
                r = true;
            }
        }

        return r;
    }

    /**
     * Writes a playlist row with status 23, a value that both getMusicTasks (status <= 23) and
     * getMusicLists (status >= 20) select, and then inserts each song. The returned value reflects
     * only the playlist insert; the result of each song insert is not used.
     */
    public boolean insertMusicList(MusicListInfo musicListInfo) {
        boolean r = false;

        ContentValues values = new ContentValues();
        values.put("name", musicListInfo.getName());
        values.put("listid", Integer.valueOf(musicListInfo.getListId()));
        values.put("status", Integer.valueOf(23));

        Uri r_uri = AppContextHolder.context.getContentResolver().insert(PlayListUris.PLAYLIST_URI,
                values);

        String rowId = "";
        if (r_uri == null) {
            r = false;
        } else {
            rowId = (r_uri.getPathSegments() != null && r_uri.getPathSegments().size() > 1) ? (r_uri
                    .getPathSegments().get(1)) : "";
            if (TextUtils.isEmpty(rowId)) {
                TwsLog.e(tag, "insertMusicList failure!");
                r = false;
            } else {
                int listId = musicListInfo.getListId();
                String listName = musicListInfo.getName();
                // Songs are written only after the playlist row exists; a failed playlist insert
                // writes none of them.
                for (MusicItem item : musicListInfo.getMusicList()) {
                    insertMusicEntity(listId, listName, item);
                }
                r = true;
            }
        }

        return r;
    }

    /**
     * Runs the same two deletes as deletePlayList, songs first and then the playlist row, and
     * likewise returns only the playlist delete count.
     */
    public int removePlayList(String listName) {
        int count = 0;

        String name = listName + "";
        String[] selectionArgs = new String[] { name };
        String where = "name=?";
        count = AppContextHolder.context.getContentResolver()
                .delete(PlayListUris.MUSICLIST_URI, where, selectionArgs);
        TwsLog.d(tag, "delete music success! " + "count=" + count);

        where = "name=?";
        name = listName + "";
        selectionArgs = new String[] { name };
        count = AppContextHolder.context.getContentResolver()
                .delete(PlayListUris.PLAYLIST_URI, where, selectionArgs);
        TwsLog.d(tag, "deletePlayList success! " + "count=" + count);

        return count;
    }

    /**
     * Builds one MusicTaskInfo for each playlist row whose status is at most 23, in provider order
     * because no sort is given. Each one is filled with its songs, counts and sizes through
     * loadTaskCounts, which issues one more query per row. A null cursor gives an empty list.
     */
    public ArrayList<MusicTaskInfo> getMusicTasks() {
        ArrayList<MusicTaskInfo> tasks = new ArrayList<MusicTaskInfo>();

        String[] projection = {
                "name",
                "preview_url",
                "status",
                "listid"
        };

        String selection =
                "status <= ?";
        String status = "23";
        String[] selectionArgs = new String[] { status };

        Cursor cursor = AppContextHolder.context.getContentResolver()
                .query(PlayListUris.PLAYLIST_URI, projection, selection, selectionArgs, null);

        if (cursor != null) {
            while (cursor != null && cursor.moveToNext()) {
                String listName =
                        cursor.getString(cursor.getColumnIndexOrThrow("name"));

                MusicTaskInfo musicTaskInfo =
                        new MusicTaskInfo(listName);

                musicTaskInfo.setPreviewUrl(cursor.getString(cursor.getColumnIndexOrThrow("preview_url")));
                musicTaskInfo.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                musicTaskInfo.setListId(cursor.getInt(cursor.getColumnIndexOrThrow("listid")));

                loadTaskCounts(musicTaskInfo);

                tasks.add(musicTaskInfo);
            }
            cursor.close();
        }

        return tasks;
    }

    /**
     * Works like insertMusicList but stores the task's own status and preview_url instead of the
     * fixed 23. The task's songs are inserted only after the playlist row is written.
     */
    public boolean insertMusicTask(MusicTaskInfo musicTaskInfo) {
        boolean r = false;

        ContentValues values = new ContentValues();
        values.put("name", musicTaskInfo.getName());
        values.put("listid", Integer.valueOf(musicTaskInfo.getListId()));
        values.put("preview_url", musicTaskInfo.getPreviewUrl());
        values.put("status", Integer.valueOf(musicTaskInfo.getStatus()));

        Uri r_uri = AppContextHolder.context.getContentResolver().insert(PlayListUris.PLAYLIST_URI,
                values);

        String rowId = "";
        if (r_uri == null) {
            r = false;
        } else {
            rowId = (r_uri.getPathSegments() != null && r_uri.getPathSegments().size() > 1) ? (r_uri
                    .getPathSegments().get(1)) : "";
            if (TextUtils.isEmpty(rowId)) {
                TwsLog.e(tag, "insertMusicList failure!");
                r = false;
            } else {
                int listId = musicTaskInfo.getListId();
                String listName = musicTaskInfo.getName();
                for (MusicItem item : musicTaskInfo.getMusicList()) {
                    insertMusicEntity(listId, listName, item);
                }
                r = true;
            }
        }

        return r;
    }

    /**
     * Returns the lists whose playlist status is at least 20, ordered by listid ascending. Each
     * list is filled by loadMusicList, and a list left with no songs is dropped. Example: a status
     * 23 list whose songs all have status 0 or 1 loads no songs and is not returned.
     */
    public ArrayList<MusicListInfo> getMusicLists() {
        ArrayList<MusicListInfo> musicListInfos = new ArrayList<MusicListInfo>();
        String[] projection = { "name",
                "status",
                "listid" };

        String sortOrder = "listid asc";
        String selection = "status >= ?";
        String status = "20";
        String[] selectionArgs = new String[] { status };

        Cursor cursor = AppContextHolder.context.getContentResolver().query(PlayListUris.PLAYLIST_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder);

        if (cursor != null) {
            while (cursor != null && cursor.moveToNext()) {
                String listName =
                        cursor.getString(cursor.getColumnIndexOrThrow("name"));
                MusicListInfo musicListInfo = new MusicListInfo(listName);

                musicListInfo.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                musicListInfo.setListId(cursor.getInt(cursor.getColumnIndexOrThrow("listid")));
                loadMusicList(musicListInfo);
                if (musicListInfo.getMusicCount() > 0) {
                    musicListInfos.add(musicListInfo);
                }
                TwsLog.d(tag, "getMusicListEntityList listName: " + listName);
            }
            cursor.close();
        }
        return musicListInfos;
    }

}
