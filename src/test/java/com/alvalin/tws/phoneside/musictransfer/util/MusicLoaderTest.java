/*
 * Tests MusicLoader against the MediaStoreProvider registered from standin under its authority,
 * with media.dir pointing at a temporary folder. The folder holds files of set lengths and no
 * audio content. Before each test, setup clears state through WatchTestSupport, including
 * MusicLoader's static instance and resolver fields. This way getInstance builds a loader that
 * queries the provider registered in that same test. Results reach the test only through a
 * LoadCallback, so each test waits for a delivered list before it checks the songs and, in the
 * second test, the cursors the provider handed out.
 */
package com.alvalin.tws.phoneside.musictransfer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.alvalin.tws.phoneside.musictransfer.WatchTestSupport;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MusicLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sets the length with RandomAccessFile, so the file is zero-filled and has the exact byte
     * size the filter and the size checks see.
     */
    private File file(String name, long length) throws IOException {
        File f = folder.newFile(name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(length);
        }
        return f;
    }

    @Test
    public void reloadReturnsThePhonesSongsAsTheFilterSays() throws IOException {
        File run = file("Ann - Morning Run.mp3", 600000);
        File slow = file("Slow.wav", 2097152);
        file("Tiny.mp3", 524287);
        file("Other.flac", 700000);
        System.setProperty("media.dir", folder.getRoot().getPath());
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStoreProvider.AUTHORITY);
        WatchTestSupport.watch(null, true, null);
        WatchTestSupport.resetSingletons();
        WatchTestSupport.clear(MusicLoader.class, "instance");
        WatchTestSupport.clear(MusicLoader.class, "resolver");

        Application app = RuntimeEnvironment.getApplication();
        final List<ArrayList<MusicInfo>> loaded = new CopyOnWriteArrayList<ArrayList<MusicInfo>>();
        MusicLoader loader = MusicLoader.getInstance(app);
        loader.reload();
        // The callback is added only after reload, and waitUntil polls until something arrives.
        // The last delivered list is checked because more than one may come, and a
        // CopyOnWriteArrayList takes additions from whichever thread delivers them.
        loader.addCallback(new MusicLoader.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<MusicInfo> musicList) {
                loaded.add(musicList);
            }
        });
        WatchTestSupport.waitUntil(() -> !loaded.isEmpty());

        ArrayList<MusicInfo> songs = loaded.get(loaded.size() - 1);
        // Of the four files, only the 600000-byte mp3 and the wav are expected back, so the
        // 524287-byte mp3 and the flac must be filtered out.
        assertEquals(2, songs.size());
        MusicInfo first = songs.get(0);
        // The title keeps the whole file name without its extension, while the artist is expected
        // to be the part before " - ". The duration is expected to be 0 because the file holds
        // only zero bytes.
        assertEquals("Ann - Morning Run", first.getTitle());
        assertEquals("Ann", first.getArtist());
        assertEquals(MediaStoreProvider.UNKNOWN, first.getAlbum());
        assertEquals(0, first.getDuration());
        assertEquals(600000, first.getSize());
        assertEquals(run.getPath(), first.getFilePath());
        assertEquals("personalplaylist", first.getPlayList());
        assertEquals("Slow", songs.get(1).getTitle());
        assertEquals(slow.getPath(), songs.get(1).getFilePath());
    }

    /** The media store stand-in, keeping the cursors it hands out. */
    public static class KeptCursorsStore extends MediaStoreProvider {
        /**
         * Static so the test can read it after the resolver's queries. The list is never cleared,
         * so the count of 1 below also expects no other query through this class during the run.
         */
        static final List<Cursor> cursors = new CopyOnWriteArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void reloadDecodesAHexArtistAndClosesItsCursor() throws IOException {
        file("&#x42;o - Night Walk.mp3", 700000);
        System.setProperty("media.dir", folder.getRoot().getPath());
        Robolectric.buildContentProvider(KeptCursorsStore.class).create(MediaStoreProvider.AUTHORITY);
        WatchTestSupport.watch(null, true, null);
        WatchTestSupport.resetSingletons();
        WatchTestSupport.clear(MusicLoader.class, "instance");
        WatchTestSupport.clear(MusicLoader.class, "resolver");

        final List<ArrayList<MusicInfo>> loaded = new CopyOnWriteArrayList<ArrayList<MusicInfo>>();
        MusicLoader loader = MusicLoader.getInstance(RuntimeEnvironment.getApplication());
        loader.reload();
        loader.addCallback(loaded::add);
        // The condition also requires a non-empty list, since an empty result may be delivered
        // before the file is picked up.
        WatchTestSupport.waitUntil(() -> !loaded.isEmpty() && !loaded.get(loaded.size() - 1).isEmpty());

        // The artist part of the file name begins with a hex character reference, which is
        // expected to come back decoded as "Bo".
        assertEquals("Bo", loaded.get(loaded.size() - 1).get(0).getArtist());
        assertEquals(1, KeptCursorsStore.cursors.size());
        assertTrue(KeptCursorsStore.cursors.get(0).isClosed());
    }
}
