/*
 * Sends the phone's local songs to the watch over the Wi-Fi link with TransferManager and checks
 * the events the listener receives and what arrives on the watch and in MusicBusiness. Every test
 * first builds the link with link(), since the transfer needs it. Each batch is keyed by an id
 * from CyclicIdGenerator, which cancelTransfer, getUnsentCount and resumeTransfer take. setUp and
 * tearDown restore a connected watch with no songs and no failure code, and setUp also resets the
 * singletons.
 */
package com.alvalin.tws.phoneside.musictransfer.business.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alvalin.tws.phoneside.musictransfer.WatchTestSupport;
import com.alvalin.tws.phoneside.musictransfer.business.MusicBusiness;
import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.util.CyclicIdGenerator;
import com.tencent.tws.filetransfermanager.FileTransferManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInWatch;

/** Sending the phone's songs to the watch over the Wi-Fi link, as the transfer screen and the tasks do. */
@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        WatchTestSupport.watch(null, true, null);
        WatchTestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        WatchTestSupport.watch(null, true, null);
    }

    /** Local songs as the scan gives them, each a file of its own length. */
    private ArrayList<MusicInfo> songs(String... titles) throws IOException {
        ArrayList<MusicInfo> songs = new ArrayList<MusicInfo>();
        for (String title : titles) {
            File file = folder.newFile(title + ".mp3");
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                // Each file is one byte longer than the one before, so One, Two and Three are
                // 600000, 600001 and 600002 bytes. That lets the watch's copy be matched to its
                // source by length.
                raf.setLength(600000 + songs.size());
            }
            MusicInfo info = new MusicInfo();
            info.setTitle(title);
            info.setArtist("Ann");
            info.setSize(file.length());
            info.setPath(file.getPath());
            info.setPlaylist("personalplaylist");
            songs.add(info);
        }
        return songs;
    }

    /** Builds the Wi-Fi link as the screens do and returns its result code. */
    private static int link() {
        // -1 marks no answer yet. The callback's code is 0 on success, or the failure code given
        // to watch(...).
        final int[] result = { -1 };
        MusicController.getInstance().buildWifiConnection(code -> result[0] = code);
        WatchTestSupport.waitUntil(() -> result[0] != -1);
        return result[0];
    }

    private static List<String> titles(List<StandInWatch.Song> songs) {
        ArrayList<String> titles = new ArrayList<String>();
        for (StandInWatch.Song song : songs) {
            titles.add(song.title + " " + song.file.length);
        }
        return titles;
    }

    @Test
    public void sendsEachFileAndTheSongsJoinTheWatchAndTheStore() throws IOException {
        final MusicBusiness store = MusicBusiness.getInstance();
        final AtomicInteger changes = new AtomicInteger();
        // The test waits for the first store notification so the store's lists exist before songs
        // are added to them.
        store.addStoreObserver(changes::incrementAndGet);
        WatchTestSupport.waitUntil(() -> changes.get() > 0);
        assertEquals(0, link());
        final List<String> progress = new CopyOnWriteArrayList<String>();
        final int[] done = { -1 };
        // the download tasks' listener names
        TransferManager.getInstance().startTransfer(CyclicIdGenerator.getInstance().nextId(),
                songs("One", "Two", "Three"), new DeleteListener() {
                    @Override
                    public void onProgress(int count, String url, String deviceId) {
                        // deviceId is the path on the watch, such as /music/One.mp3.
                        progress.add(count + " " + new File(url).getName() + " " + deviceId);
                    }

                    @Override
                    public void onComplete(int count) {
                        done[0] = count;
                    }
                });
        // The listener fires before the store has taken in all three songs, so both conditions are
        // awaited.
        WatchTestSupport.waitUntil(() -> done[0] != -1
                && store.getMusicListInfo("personalplaylist").getMusicCount() == 3);

        assertEquals(3, done[0]);
        assertEquals(Arrays.asList("1 One.mp3 /music/One.mp3", "2 Two.mp3 /music/Two.mp3",
                "3 Three.mp3 /music/Three.mp3"), progress);
        assertEquals(Arrays.asList("One 600000", "Two 600001", "Three 600002"),
                titles(StandInWatch.getInstance().getSongs("personalplaylist")));
        // The store adds up the exact file lengths: 600000 + 600001 + 600002 = 1800003.
        assertEquals(600000 + 600001 + 600002, store.getMusicListInfo("personalplaylist").getTotalSize());
    }

    @Test
    public void cancelStopsTheRestAndAFailedLinkIsReportedWithItsCode() throws IOException {
        assertEquals(0, link());
        final TransferManager transfers = TransferManager.getInstance();
        final long cancelledId = CyclicIdGenerator.getInstance().nextId();
        final int[] stopped = { -1 };
        // the transfer screen's listener names
        transfers.startTransfer(cancelledId, songs("One", "Two", "Three"), new DeleteListener() {
            @Override
            public void onFileTransferred(int count, String fileName, String fileSize) {
                // Cancelling after the first file arrives stops the batch with 1 sent and 2 left
                // unsent. That is why the watch holds only One.
                transfers.cancelTransfer(cancelledId);
            }

            @Override
            public void onTransferStopped(int successTotal) {
                stopped[0] = successTotal;
            }
        });
        WatchTestSupport.waitUntil(() -> stopped[0] != -1);
        assertEquals(1, stopped[0]);
        assertEquals(2, transfers.getUnsentCount(cancelledId));
        assertEquals(Arrays.asList("One 600000"), titles(StandInWatch.getInstance().getSongs()));

        // With code "4" the link fails and link() returns 4. The new batch's id differs from the
        // cancelled one.
        WatchTestSupport.watch(null, true, "4");
        assertEquals(4, link());
        final long interruptedId = CyclicIdGenerator.getInstance().nextId();
        assertNotEquals(cancelledId, interruptedId);
        final int[] events = { -1, -1, -1 };
        transfers.startTransfer(interruptedId, songs("Four"), new DeleteListener() {
            @Override
            public void onTransferInterrupted(int code, int count) {
                events[0] = code;
                events[1] = count;
            }

            @Override
            public void onTransferComplete(int successTotal) {
                events[2] = successTotal;
            }
        });
        // The interruption reports ERROR_NO_LINK and a count of 0 files sent.
        WatchTestSupport.waitUntil(() -> events[0] != -1);
        assertEquals(FileTransferManager.ERROR_NO_LINK, events[0]);
        assertEquals(0, events[1]);

        // Once the link is up again the transfer goes on where it stopped.
        WatchTestSupport.watch(null, true, null);
        assertEquals(0, link());
        // Resuming the same id after a good link sends the one remaining file and reports the
        // batch complete with 1.
        transfers.resumeTransfer(interruptedId);
        WatchTestSupport.waitUntil(() -> events[2] != -1);
        assertEquals(1, events[2]);
    }
}
