/*
 * Runs MusicController commands through StandInWatch and checks what MusicBusiness, the watch and
 * the MusicDataManager database end up holding. store() resets every singleton and returns only
 * once the new MusicBusiness has notified the counting observer, so each test sees lists already
 * synced from the watch. awaitChange waits for the next notification and zeroes the counter, so
 * commands issued in sequence are each waited for separately. tearDown puts the watch back to
 * connected with no songs and no failure code.
 */
package com.alvalin.tws.phoneside.musictransfer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.Cursor;

import com.alvalin.tws.phoneside.musictransfer.MusicApplication;
import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.WatchTestSupport;
import com.alvalin.tws.phoneside.musictransfer.db.MusicDataManager;
import com.alvalin.tws.phoneside.musictransfer.db.PlayListUris;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskManager;
import com.alvalin.tws.phoneside.musictransfer.util.AppContextHolder;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.tencent.tws.framework.global.GlobalObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInWatch;

/** The watch link as the screens use it: MusicController commands, MusicBusiness's store. */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    /**
     * The songs total 6291456 bytes: 3 MB in personalplaylist and 2 MB plus 1 MB in Evening.
     */
    private static final String SONGS =
            "personalplaylist|Morning Run|Ann|3145728;Evening|Slow|Bo|2097152;Evening|Night|Cy|1048576";

    private final AtomicInteger changes = new AtomicInteger();
    /**
     * Every store notification bumps changes, which awaitChange and store() poll.
     */
    private final StoreObserver observer = changes::incrementAndGet;

    @After
    public void tearDown() {
        WatchTestSupport.watch(null, true, null);
    }

    /** A new run of the store; returns once the store has its lists. */
    private MusicBusiness store() {
        WatchTestSupport.resetSingletons();
        changes.set(0);
        MusicBusiness store = MusicBusiness.getInstance();
        store.addStoreObserver(observer);
        awaitChange();
        return store;
    }

    private void awaitChange() {
        // Zeroing after the wait means the next awaitChange needs a notification that comes later
        // than this one.
        WatchTestSupport.waitUntil(() -> changes.get() > 0);
        changes.set(0);
    }

    private static List<String> names(List<MusicListInfo> lists) {
        ArrayList<String> names = new ArrayList<String>();
        for (MusicListInfo list : lists) {
            names.add(list.getName() + " " + list.getMusicCount());
        }
        return names;
    }

    private static String line(MusicListInfo list) {
        // The same format string as the screens use, so for Evening this gives "2 songs, 3.00 MB".
        return String.format(AppContextHolder.context.getString(R.string.private_music_info),
                String.valueOf(list.getMusicCount()), FileUtils.formatSize(list.getTotalSize()));
    }

    private static MusicInfo song(String playList, String title) {
        MusicInfo info = new MusicInfo();
        info.setPlayList(playList);
        info.setTitle(title);
        info.setArtist("Dee");
        info.setSize(1048576);
        // The URL points into the watch's music folder, named after the title.
        info.setUrl(StandInWatch.MUSIC_DIR + title + ".mp3");
        return info;
    }

    @Test
    public void startUpRegistersTheCommandsAndFreeSpaceComesLessTheReserve() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(MusicApplication.class, app.getClass());
        assertSame(app, AppContextHolder.context);
        assertSame(app, GlobalObj.g_appContext);
        assertNotNull(MusicApplication.requestQueue);
        assertEquals(0, MusicTaskManager.getInstance().getAllTaskData().size());

        // The 234 reply goes host dispatcher -> MusicMsgReceiver.getInstance() -> controller -> store.
        WatchTestSupport.watch(SONGS, true, null);
        MusicBusiness store = store();
        MusicController.getInstance().queryAvailableSpace();
        WatchTestSupport.waitUntil(() -> store.getWatchSpace() != 0);
        // 4294967296 (4 GiB) less the 6291456 bytes of songs, less a 500 MB reserve. The reply
        // arrives off the main thread, so the test waits for a nonzero value first.
        assertEquals(4294967296L - 6291456 - 500 * 1024 * 1024, store.getWatchSpace());
    }

    @Test
    public void syncBuildsTheListsFromTheWatchAndOfflineShowsTheStoredOnes() {
        WatchTestSupport.watch(SONGS, true, null);
        MusicBusiness store = store();
        // Lists come out in the order they first appear in SONGS, each with its song count.
        assertEquals(Arrays.asList("personalplaylist 1", "Evening 2"), names(store.getMusicListInfos()));
        assertEquals("2 songs, 3.00 MB", line(store.getMusicListInfo("Evening")));
        MusicItem slow = store.getMusicListInfo("Evening").getMusicItems().get(0);
        assertEquals("Slow", slow.getTitle());
        assertEquals(2097152, slow.getSize());
        assertEquals(2, slow.getStatus());
        assertEquals(StandInWatch.MUSIC_DIR + "Slow.mp3", slow.getWatchUrl());

        // The next run loads the stored tasks and syncs again; the personal list stays stored.
        MusicTaskManager.getInstance().initTasks(RuntimeEnvironment.getApplication());
        store();
        assertEquals(2, MusicDataManager.getInstance().getMusicLists().size());

        // Without the watch the store shows the stored lists (its worker may announce them
        // before an observer is added, so the test waits for the lists themselves).
        WatchTestSupport.watch(SONGS, false, null);
        WatchTestSupport.resetSingletons();
        // No observer is added here, because the worker may announce the stored lists before one
        // could be registered.
        MusicBusiness offline = MusicBusiness.getInstance();
        WatchTestSupport.waitUntil(() -> offline.getMusicListInfos().size() == 2);
        assertEquals(Arrays.asList("personalplaylist 1", "Evening 2"), names(offline.getMusicListInfos()));
        assertEquals("2 songs, 3.00 MB", line(offline.getMusicListInfo("Evening")));
    }

    @Test
    public void deletingTheLastSongOfAListRemovesSongAndList() {
        // With Night removed, Slow is the only song in Evening.
        WatchTestSupport.watch(SONGS.replace(";Evening|Night|Cy|1048576", ""), true, null);
        MusicBusiness store = store();
        // as the watch screen builds the song to delete
        MusicItem slow = store.getMusicListInfo("Evening").getMusicItems().get(0);
        MusicInfo info = new MusicInfo();
        info.setPlayListName("Evening");
        info.setTitle(slow.getTitle());
        info.setPath(slow.getPath());
        info.setId(slow.getId());
        info.setSize(slow.getSize());
        // Deleting the only song of Evening removes that playlist from the watch, from the store
        // and from the database.
        MusicController.getInstance().deleteMusic(info);
        awaitChange();

        assertEquals(Arrays.asList(StandInWatch.PERSONAL_LIST), StandInWatch.getInstance().getPlayLists());
        assertEquals(Arrays.asList("personalplaylist 1"), names(store.getMusicListInfos()));
        assertEquals(Arrays.asList("personalplaylist 1"), names(MusicDataManager.getInstance().getMusicLists()));
    }

    @Test
    public void movedSongsJoinTheirListOnceAndRefreshedSongsMakeTheirList() {
        WatchTestSupport.watch(SONGS, true, null);
        MusicBusiness store = store();
        MusicController.getInstance().moveMusic(Arrays.asList(song("personalplaylist", "New Song"),
                song("personalplaylist", "MORNING RUN")));
        awaitChange();
        assertEquals(2, StandInWatch.getInstance().getSongs("personalplaylist").size());
        assertEquals(Arrays.asList("personalplaylist 2", "Evening 2"), names(store.getMusicListInfos()));

        // 229 answers through the refresh path, which makes a list the phone does not have yet.
        MusicController.getInstance().refreshMusics(Arrays.asList(song("Gym", "Lift")));
        awaitChange();
        assertEquals(Arrays.asList("personalplaylist 2", "Evening 2", "Gym 1"), names(store.getMusicListInfos()));

        // A song moved into that list is stored under the list's id, not the refreshed song's.
        MusicController.getInstance().moveMusic(Arrays.asList(song("Gym", "Squat")));
        awaitChange();
        Cursor rows = AppContextHolder.context.getContentResolver().query(PlayListUris.MUSICLIST_URI,
                new String[] { "listid" }, "name=?", new String[] { "Gym" }, null);
        rows.moveToFirst();
        assertEquals(0, rows.getInt(0));
        rows.close();
    }
}
