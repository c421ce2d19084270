/*
 * Checks MusicDataManager's round trip under Robolectric: a playlist and then a download task are
 * written through the singleton from getInstance, read back and checked field by field, then
 * changed or deleted and read again. Small helpers build songs that all share the artist "Ann",
 * sort titles so the checks ignore storage order, and look up a song or task by name. The single
 * test depends on its call order, since each check reads what the write before it left, and the
 * first list count expects no list stored when the test starts.
 */
package com.alvalin.tws.phoneside.musictransfer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.business.MusicListInfo;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskInfo;
import com.alvalin.tws.phoneside.musictransfer.util.AppContextHolder;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicDataManagerTest {
    private final MusicDataManager db = MusicDataManager.getInstance();

    /**
     * The third argument is stored with setTrackIndex and read back with getTrackIndex, so the
     * checks compare it under that name.
     */
    private static MusicItem song(long id, String title, int duration, long size, int status, String url,
            String watchUrl) {
        MusicItem item = new MusicItem();
        item.setId(id);
        item.setTitle(title);
        item.setArtist("Ann");
        item.setTrackIndex(duration);
        item.setSize(size);
        item.setStatus(status);
        item.setUrl(url);
        item.setWatchUrl(watchUrl);
        return item;
    }

    private static List<String> titles(List<MusicItem> items) {
        ArrayList<String> titles = new ArrayList<String>();
        for (MusicItem item : items) {
            titles.add(item.getTitle());
        }
        // A null comparator gives natural string order, so expected lists are written sorted, with
        // Night before Slow, whatever order the store returns rows in.
        titles.sort(null);
        return titles;
    }

    private static MusicItem item(List<MusicItem> items, String title) {
        for (MusicItem item : items) {
            if (item.getTitle().equals(title)) {
                return item;
            }
        }
        // Throwing here instead of returning null makes a missing song fail with its title rather
        // than with a later NullPointerException.
        throw new AssertionError("no song " + title);
    }

    private MusicTaskInfo task(String name) {
        for (MusicTaskInfo task : db.getMusicTasks()) {
            if (task.getName().equals(name)) {
                return task;
            }
        }
        throw new AssertionError("no task " + name);
    }

    @Test
    public void storeReadAndDeletePlaylistsAndTasks() {
        MusicListInfo evening = new MusicListInfo("Evening");
        evening.setListId(3);
        MusicItem slow = song(11, "Slow", 200000, 2097152, 2, "", "/music/Slow.mp3");
        evening.addMusic(slow);
        evening.addMusic(song(12, "Night", 180000, 1048576, 2, "", "/music/Night.mp3"));
        evening.addMusic(song(13, "Not sent", 100000, 900000, 1, "", ""));
        assertTrue(db.insertMusicList(evening));

        // Only songs on the watch (status >= 2) come back, each value in its own place.
        List<MusicListInfo> lists = db.getMusicLists();
        // The expected "3.00 MB" below comes from the two returned songs, 2097152 + 1048576 =
        // 3145728 bytes; adding the unsent 900000-byte song would give about 3.86 MB, so the total
        // counts only songs read back.
        assertEquals(1, lists.size());
        assertEquals("Evening", lists.get(0).getName());
        assertEquals(3, lists.get(0).getListId());
        assertEquals(Arrays.asList("Night", "Slow"), titles(lists.get(0).getMusicList()));
        MusicItem night = item(lists.get(0).getMusicList(), "Night");
        assertEquals(12, night.getId());
        assertEquals(180000, night.getTrackIndex());
        assertEquals(1048576, night.getSize());
        assertEquals(2, night.getStatus());
        assertEquals("/music/Night.mp3", night.getWatchUrl());
        // The list's line as the screens show it: its song count and the sum of their byte sizes.
        assertEquals("2 songs, 3.00 MB", String.format(AppContextHolder.context.getString(R.string.private_music_info),
                String.valueOf(lists.get(0).getMusicCount()), FileUtils.formatSize(lists.get(0).getTotalSize())));

        // Deletes by list name plus song, so only Slow goes and Night stays in the same list;
        // deletePlayList then removes the whole list by name.
        db.deleteMusicEntity("Evening", slow);
        assertEquals(Arrays.asList("Night"), titles(db.getMusicLists().get(0).getMusicList()));
        db.deletePlayList("Evening");
        assertEquals(0, db.getMusicLists().size());

        // A download task: stored, read back with its songs, then its status and a song's state change.
        MusicTaskInfo mix = new MusicTaskInfo("Run Mix");
        mix.setStatus(10);
        mix.setListId(5);
        mix.setPreviewUrl("Run Mix cover");
        MusicItem first = song(21, "First", 0, 3000000, 0, "http://h/first.mp3", "");
        mix.setPendingList(Arrays.asList(first, song(22, "Second", 0, 4000000, 0, "http://h/second.mp3", "")));
        assertTrue(db.insertMusicTask(mix));
        MusicTaskInfo read = task("Run Mix");
        assertEquals(10, read.getStatus());
        assertEquals(5, read.getListId());
        assertEquals("Run Mix cover", read.getPreviewUrl());
        // 3000000 + 4000000 bytes of the two pending songs.
        assertEquals(7000000, read.getTotalSize());
        assertEquals(Arrays.asList("First", "Second"), titles(read.getMusicList()));

        // The updates are made on the written objects mix and first, not on the copy read back,
        // and re-reading the task by name shows what was stored.
        mix.setStatus(13);
        db.updateMusicTaskStatus(mix);
        // A task song saved with status 1 and a local path reads back among the completed
        // entities, and getTotalTransferred then equals First's 3000000 bytes.
        first.setStatus(1);
        first.setLocalUrl("/sdcard/first.mp3");
        db.updateMusicTaskData(mix, first);
        read = task("Run Mix");
        assertEquals(13, read.getStatus());
        assertEquals(Arrays.asList("First"), titles(read.getCompletedEntities()));
        assertEquals("/sdcard/first.mp3", read.getCompletedEntities().get(0).getLocalUrl());
        assertEquals(3000000, read.getTotalTransferred());
    }
}
