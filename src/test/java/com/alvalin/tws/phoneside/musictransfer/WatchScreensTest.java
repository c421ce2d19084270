/*
 * Runs the watch-side screens (song list, playlist list, phone-song picker and transfer) against
 * StandInWatch. watch() gives it its songs as semicolon-separated playlist|title|artist|bytes
 * entries. setUp marks the watch connected, clears the Wi-Fi result, and nulls the app singletons
 * and MusicLoader's static instance and resolver, so each test builds them afresh. settle() is the
 * general wait. Selection is driven through the list listeners and the ActionMode held in a
 * private actionMode field; dialogs are confirmed by button text, and the tests check toasts, rows
 * and the songs left on the watch.
 */
package com.alvalin.tws.phoneside.musictransfer;

import static com.alvalin.tws.phoneside.musictransfer.WatchTestSupport.clear;
import static com.alvalin.tws.phoneside.musictransfer.WatchTestSupport.clickInDialog;
import static com.alvalin.tws.phoneside.musictransfer.WatchTestSupport.field;
import static com.alvalin.tws.phoneside.musictransfer.WatchTestSupport.resetSingletons;
import static com.alvalin.tws.phoneside.musictransfer.WatchTestSupport.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalin.tws.phoneside.musictransfer.business.MusicListInfo;
import com.alvalin.tws.phoneside.musictransfer.db.MusicDataManager;
import com.alvalin.tws.phoneside.musictransfer.util.MusicLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.MediaStoreProvider;
import standin.StandInWatch;

/** The watch screens against the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchScreensTest {

    @Before
    public void setUp() throws Exception {
        System.setProperty("watch.connected", "true");
        System.clearProperty("watch.wifi.result");
        resetSingletons();
        // MusicLoader keeps a static instance and resolver; both are cleared so no value left from
        // an earlier test is reused.
        clear(MusicLoader.class, "instance");
        clear(MusicLoader.class, "resolver");
    }

    /** Lets the main looper and the worker threads (store, loader) run until things are still. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idle, each followed by a 10 ms sleep, come to roughly 300 ms of
        // waiting; work that takes longer is not waited for.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so it works for
        // any position, laid out or not.
        return list.getAdapter().getView(position, null, list);
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly with a freshly built row, passing the position as
        // the id too.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    private static void tap(ListView list, int position) {
        // Goes through the item-click listener; after longPress, a tap adds the row to the
        // selection, as the two-song deletion shows.
        list.performItemClick(row(list, position), position, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<StandInWatch.Song> songs(String playList) {
        return StandInWatch.getInstance().getSongs(playList);
    }

    private MusicListActivity openList(String playlist) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Without the extra, the screen shows personalplaylist, as playlistShowsItsSongsWithSizes
        // relies on.
        if (playlist != null) {
            intent.putExtra("playlist", playlist);
        }
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();
        // settle lets the list fill before the caller reads its adapter.
        settle();
        return activity;
    }

    private MusicMainActivity openMain() throws Exception {
        MusicMainActivity activity = Robolectric.setupActivity(MusicMainActivity.class);
        settle();
        return activity;
    }

    @Test
    public void playlistShowsItsSongsWithSizes() throws Exception {
        // 3145728 bytes is 3 × 1048576, shown as 3.00 MB; adding 2097152 bytes (2.00 MB) makes the
        // 5.00 MB total in the header.
        watch("personalplaylist|Morning Run|Ann|3145728;personalplaylist|Slow|Bo|2097152", true, null);
        MusicListActivity activity = openList(null);

        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Morning Run", text(row(list, 0), R.id.name));
        assertEquals("3.00 MB", text(row(list, 0), R.id.size));
        assertEquals("2 songs, 5.00 MB", ((TextView) activity.findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void deletesSelectedSongsFromTheWatch() throws Exception {
        watch("personalplaylist|One|Ann|3145728;personalplaylist|Two|Bo|2097152", true, null);
        MusicListActivity activity = openList(null);
        ListView list = activity.findViewById(R.id.list);

        // Long press starts selection with row 0, and the tap adds row 1; menu id 0 is the action
        // confirmed with the delete button below.
        longPress(list, 0);
        tap(list, 1);
        ((ActionMode) field(activity, "actionMode")).getMenu().performIdentifierAction(0, 0);
        clickInDialog(activity.getString(R.string.music_dialog_delete));
        settle();

        // The toast counts both selected songs.
        assertEquals("2 songs deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(songs("personalplaylist").isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        // With the personal list now empty, the empty view and its add prompt are shown.
        assertTrue(activity.findViewById(R.id.empty_view).isShown());
        assertTrue(activity.findViewById(R.id.music_empty_add_tv).isShown());
    }

    @Test
    public void copiesSongsOfAPlaylistIntoThePersonalOne() throws Exception {
        // Road holds A and B; the personal list already holds b by Bo, with the same size as B.
        watch("Road|A|Ann|3145728;Road|B|Bo|2097152;personalplaylist|b|Bo|2097152", true, null);
        MusicListActivity activity = openList("Road");
        ListView list = activity.findViewById(R.id.list);

        longPress(list, 0);
        tap(list, 1);
        ((ActionMode) field(activity, "actionMode")).getMenu().performIdentifierAction(1, 0);
        clickInDialog(activity.getString(R.string.music_dialog_ok));
        settle();

        assertEquals(activity.getString(R.string.music_add_success), ShadowToast.getTextOfLatestToast());
        List<StandInWatch.Song> personal = songs("personalplaylist");
        // Both songs were selected, yet the personal list grows only from 1 to 2, with A appended
        // second, so B was not copied beside b.
        assertEquals(2, personal.size());
        assertEquals("A", personal.get(1).title);

        // the prompt shown again tells the size of the new selection
        longPress(list, 1);
        ((ActionMode) field(activity, "actionMode")).getMenu().performIdentifierAction(1, 0);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(String.format(activity.getString(R.string.music_add_confirm), "2.00 MB"), message.getText().toString());
    }

    @Test
    public void listsAllPlaylistsAndOpensOne() throws Exception {
        // Entries need not be grouped by playlist: Road's two 1048576-byte songs come before and
        // after the personal song.
        watch("Road|R1|Ann|1048576;personalplaylist|Mine|Bo|2097152;Road|R2|Ann|1048576", true, null);
        MusicMainActivity activity = openMain();
        ListView list = activity.findViewById(R.id.list);

        // Two rows: the personal list first under its display string, then Road, whose two songs
        // sum to 2.00 MB.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.private_music), text(row(list, 0), R.id.name));
        assertEquals("1 songs, 2.00 MB", text(row(list, 0), R.id.size));
        assertEquals("Road", text(row(list, 1), R.id.name));
        assertEquals("2 songs, 2.00 MB", text(row(list, 1), R.id.size));

        tap(list, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Road", started.getStringExtra("playlist"));

        // Back from the song list, then copy a song of Road into the personal list from it again.
        Robolectric.buildActivity(MusicListActivity.class, started).setup().pause().stop().destroy();
        settle();
        MusicListActivity road = openList("Road");
        ListView songs = road.findViewById(R.id.list);
        longPress(songs, 0);
        ((ActionMode) field(road, "actionMode")).getMenu().performIdentifierAction(1, 0);
        clickInDialog(road.getString(R.string.music_dialog_ok));
        settle();
        // Adds up the item counts MusicDataManager stores for personalplaylist.
        int stored = 0;
        for (MusicListInfo info : MusicDataManager.getInstance().getMusicLists()) {
            stored += info.getPlayListName().equals("personalplaylist") ? info.getItemCount() : 0;
        }
        // One string compares three things: the watch's song count must equal the stored count,
        // and the row must read "2 songs, 3.00 MB", since Mine's 2097152 bytes plus R1's 1048576
        // make 3 MB.
        assertEquals(songs("personalplaylist").size() + " " + text(row(list, 0), R.id.size), stored + " 2 songs, 3.00 MB");
    }

    @Test
    public void deletesPlaylistsAndRetriesAfterAnError() throws Exception {
        watch("personalplaylist|Mine|Bo|2097152;Road|R1|Ann|1048576;Road|R2|Ann|1048576", true, null);
        MusicMainActivity activity = openMain();
        ListView list = activity.findViewById(R.id.list);

        // Selects Road, row 1; the personal row 0 is left unselected.
        longPress(list, 1);
        // the personal list's row shows no checkbox, also in a view recycled from a checked row
        View recycled = row(list, 1);
        // Row 1, now checked, is passed in as the view to reuse for row 0; the select box must be
        // set back to GONE.
        assertEquals(View.GONE, list.getAdapter().getView(0, recycled, list).findViewById(R.id.select).getVisibility());
        // The playlist list lives in a fragment in android.R.id.content, and its actionMode field
        // holds the menu.
        Object fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        ((ActionMode) field(fragment, "actionMode")).getMenu().performIdentifierAction(0, 0);
        clickInDialog(activity.getString(R.string.music_dialog_delete));
        // The watch drops off after taking the first delete; the second one fails.
        StandInWatch.getInstance().setConnected(false);
        settle();
        // Another 500 ms of looper time lets later-scheduled messages arrive, including the
        // failure dialog handled below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // One of Road's two songs is gone and one remains.
        assertEquals(1, songs("Road").size());

        StandInWatch.getInstance().setConnected(true);
        // With the watch back, the failure dialog's positive button retries the remaining
        // deletion.
        clickInDialog(activity.getString(R.string.music_delete_fail_positive));
        settle();

        // The toast counts both of Road's songs; only the personal list remains on the watch, and
        // the screen shows a single row.
        assertEquals("2 songs deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StandInWatch.getInstance().getPlayLists().size());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void sendsPickedPhoneSongsOverWifiAndResumesAfterAnInterruption() throws Exception {
        // Three files of 600 × 1024 = 614400 bytes each; on the watch a song's title is the file
        // name without .mp3, as the last checks show.
        File dir = Files.createTempDirectory("media").toFile();
        for (String name : new String[] {"Ann - One.mp3", "Bo - Two.mp3", "Cy - Three.mp3"}) {
            try (RandomAccessFile f = new RandomAccessFile(new File(dir, name), "rw")) {
                f.setLength(600 * 1024);
            }
        }
        System.setProperty("media.dir", dir.getPath());
        // MediaStoreProvider serves the files in media.dir, so the property is set before the
        // provider is created.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStoreProvider.AUTHORITY);
        // The watch starts with no songs, connected.
        watch("", true, null);
        Intent open = new Intent(Intent.ACTION_VIEW).putExtra("load_music", true);
        PrivateMusicAddActivity add = Robolectric.buildActivity(PrivateMusicAddActivity.class, open).setup().get();
        settle();

        ListView list = add.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // Picks One and Three, leaving Two.
        tap(list, 0);
        tap(list, 2);
        add.findViewById(R.id.transfer_tv).performClick();
        Intent started = shadowOf(add).getNextStartedActivity();
        // Only created, and the main looper stepped, so the link can go down after the first song.
        MusicTransferActivity transfer = Robolectric.buildActivity(MusicTransferActivity.class, started).create().get();
        TextView progress = transfer.findViewById(R.id.dialog_progress_text);
        // Stepped one task at a time, up to 100 steps, until the progress text reads 1/2.
        for (int i = 0; i < 100 && !"1/2".contentEquals(progress.getText()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("1/2", progress.getText().toString());
        // The Wi-Fi link drops after the first song; settle lets the failure dialog appear, and
        // its positive button resumes the transfer.
        StandInWatch.getInstance().setWifiLinked(false);
        settle();
        clickInDialog(transfer.getString(R.string.wifi_transfer_fail_positive));
        settle();

        // Both picked songs arrive, Three second with its full 614400 bytes, and the transfer
        // screen closes.
        assertEquals("2 songs sent", ShadowToast.getTextOfLatestToast());
        assertTrue(transfer.isFinishing());
        List<StandInWatch.Song> personal = songs("personalplaylist");
        assertEquals(2, personal.size());
        assertEquals("Cy - Three", personal.get(1).title);
        assertEquals(600 * 1024, personal.get(1).file.length);
    }
}
