/*
 * Drives the Bohai list, Add, transfer and Wi-Fi screens under Robolectric against StandInWatch,
 * which each test seeds through watch(...) with ';'-separated records of
 * playlist|title|artist|size and then checks through its getters. setUp clears the system
 * properties that earlier tests set and resets the static fields of MusicTransferManager,
 * LocalMusicLoader and ActivityHolder, so every test builds its screens from scratch. Screens run
 * on the main looper. idle advances it by a fixed time, and waitUntil keeps advancing it while
 * worker threads post their replies. The small helpers read list rows through the adapter, the
 * latest toast and the next started activity.
 */
package com.alvalin.tws.phoneside.musictransfer.bohai;

import static com.alvalin.tws.phoneside.musictransfer.WatchTestSupport.clear;
import static com.alvalin.tws.phoneside.musictransfer.WatchTestSupport.clickInDialog;
import static com.alvalin.tws.phoneside.musictransfer.WatchTestSupport.field;
import static com.alvalin.tws.phoneside.musictransfer.WatchTestSupport.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvalin.tws.phoneside.musictransfer.MusicChooseTtActivity;
import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.WifiSetActivity;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.views.ActivityHolder;
import com.tencent.tws.framework.global.GlobalObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.MediaStoreProvider;
import standin.StandInWatch;

/** The PACEBOHAI screens against the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class BohaiMusicTest {

    @Before
    public void setUp() throws Exception {
        // watch.rom, watch.capacity and media.dir are set by single tests, and a leftover value
        // would change the songs, the free space or the ROM the next test sees.
        for (String key : new String[] {"watch.songs", "watch.capacity", "watch.rom", "media.dir"}) {
            System.clearProperty(key);
        }
        System.setProperty("watch.connected", "true");
        // The named static fields are reset so each getInstance in this test creates a new object
        // rather than one tied to a previous test's screens or content resolver.
        clear(MusicTransferManager.class, "instance");
        clear(LocalMusicLoader.class, "instance");
        clear(LocalMusicLoader.class, "contentResolver");
        clear(ActivityHolder.class, "instance");
    }

    /** The Bohai screens left open must not serve later tests as MusicTaskManager's top activity. */
    @After
    public void tearDown() throws Exception {
        clear(ActivityHolder.class, "instance");
    }

    /** Runs the main looper (clock included) until cond holds; worker threads answer in between. */
    private static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        // Ten seconds of real time is the ceiling, and fail throws, which ends the loop. Each pass
        // runs 100 ms of looper time, then sleeps 5 ms so other threads can post their answers
        // before cond is checked again.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /**
     * Unlike waitUntil this never sleeps, so it only suits work that the main looper alone
     * finishes within ms.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }


    private static View row(ListView list, int position) {
        // A null convert view makes the adapter build a fresh row, so the text read from it
        // reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        // The position is passed as the row id as well, so a click handler gets the same number
        // either way.
        list.performItemClick(row(list, position), position, position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Class<?> next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reports a newer
        // start, and null means nothing was started since the last check.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    private static String toast() {
        // Null when no toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }

    private static ActivityController<BohaiMusicListActivity> openList() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("needUpate", true);
        // setup runs the screen through create, start and resume, and the 300 ms idle lets the
        // first load of watch songs reach the list.
        ActivityController<BohaiMusicListActivity> c = Robolectric.buildActivity(BohaiMusicListActivity.class, intent).setup();
        idle(300);
        return c;
    }

    /** The phone is on Wi-Fi network ssid (2.4 GHz); the Wi-Fi screens hear of it by the system broadcast. */
    private static void phoneOnWifi(String ssid) {
        Context app = GlobalObj.g_appContext;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(2437);
        // The connection info is set before the broadcast so that any receiver reading WifiManager
        // on arrival already sees the new SSID. A frequency of 2437 MHz lies in the 2.4 GHz band.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        idle(100);
    }

    private static void clickConnect(WifiSetActivity activity) {
        // The Wi-Fi screen's connect action sits in the action bar's multi-choice view.
        activity.getTwsActionBar().getMultiChoiceView(false).performClick();
    }

    @Test
    public void showsTheWatchSongsAndTheGuideWhenThereAreNone() throws Exception {
        // 3145728 bytes is 3 MB and 2097152 is 2 MB. The second title shows as "Slow ", with the
        // artist prefix and the bracketed part removed and the trailing space kept, and the detail
        // line adds up to 3 + 2 = 5.00 MB.
        watch("personalplaylist|Morning Run|Ann|3145728;personalplaylist|Ann - Slow (Live)|Ann|2097152", true, null);
        BohaiMusicListActivity list = openList().get();

        ListView rows = list.findViewById(R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Morning Run", text(row(rows, 0), R.id.name));
        assertEquals("3.00 MB", text(row(rows, 0), R.id.size));
        assertEquals("Slow ", text(row(rows, 1), R.id.name));
        assertEquals("2 songs, 5.00 MB", text(list.getWindow().getDecorView(), R.id.detail));

        watch("", true, null);
        BohaiMusicListActivity empty = openList().get();
        // 700 ms more beyond openList's 300 ms, after which the empty list has started the guide
        // and closed itself.
        idle(700);
        assertEquals(MusicGuideActivity.class, next(empty));
        assertTrue(empty.isFinishing());
    }

    @Test
    public void deletesByIdOnOldRomsAndByIdAndNameCrcOnNewOnes() throws Exception {
        watch("p|One|Ann|1048576;p|Two|Bo|1048576;p|Three|Cy|1048576", true, null);
        BohaiMusicListActivity list = openList().get();
        ListView rows = list.findViewById(R.id.list);

        System.setProperty("watch.rom", "1.0.170101");
        // A long click on row 0 starts the action mode, menu item 0 asks for delete, and the
        // dialog confirms it. After the 4000 ms idle the toast, the watch and the list all show
        // one song fewer.
        list.onItemLongClick(null, null, 0, 0);
        ((ActionMode) field(list, "actionMode")).getMenu().performIdentifierAction(0, 0);
        clickInDialog(list.getString(R.string.bohai_music_delete));
        idle(4000);
        assertEquals("1 songs deleted", toast());
        assertEquals(2, StandInWatch.getInstance().getSongs().size());
        assertEquals(2, rows.getAdapter().getCount());

        System.setProperty("watch.rom", "1.0.180901");
        // After the first delete the rows are Two and Three, so row 1 is Three and only Two is
        // left. The detail line then reads 1 song of 1.00 MB.
        list.onItemLongClick(null, null, 1, 1);
        ((ActionMode) field(list, "actionMode")).getMenu().performIdentifierAction(0, 0);
        clickInDialog(list.getString(R.string.bohai_music_delete));
        idle(300);
        assertEquals(1, StandInWatch.getInstance().getSongs().size());
        assertEquals("Two", StandInWatch.getInstance().getSongs().get(0).title);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("1 songs, 1.00 MB", text(list.getWindow().getDecorView(), R.id.detail));
    }

    @Test
    public void putsTheWatchOnThePhonesWifiAndRemembersThePassword() throws Exception {
        // Connect before any network is known, then with the watch failing to join one: the failure dialog each time.
        watch("p|One|Ann|1048576", true, "2");
        WifiSetActivity first = Robolectric.setupActivity(WifiSetActivity.class);
        // The first pass connects before any network is known. phoneOnWifi at the end of that pass
        // makes the second pass connect to HomeNet with the watch still failing. Both passes show
        // the bohai_wifi_other_error dialog, which is dismissed with OK.
        for (int i = 0; i < 2; i++) {
            clickConnect(first);
            idle(100);
            assertEquals(first.getString(R.string.bohai_wifi_other_error), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
            clickInDialog(first.getString(R.string.ok));
            phoneOnWifi("HomeNet");
        }
        assertEquals(null, next(first));
        assertFalse(StandInWatch.getInstance().isWifiLinked());
        // Same songs, but a null code, so the next join succeeds, and the screen still shows the
        // HomeNet it heard of.
        watch("p|One|Ann|1048576", true, null);
        assertEquals("HomeNet", text(first.getWindow().getDecorView(), R.id.tv_wifi_name));

        ((EditText) first.findViewById(R.id.et_wifi_password)).setText("secret1");
        clickConnect(first);
        // The watch answers off the main thread, so the test waits for the screen to close. The
        // screen then opens the Add screen with bohai_load_music set.
        waitUntil(first::isFinishing);
        assertTrue(StandInWatch.getInstance().isWifiLinked());
        Intent add = shadowOf(first).getNextStartedActivity();
        assertEquals(BohaiMusicAddActivity.class, shadowOf(add).getIntentClass());
        assertTrue(add.getBooleanExtra("bohai_load_music", false));

        WifiSetActivity second = Robolectric.setupActivity(WifiSetActivity.class);
        // A new screen on the same SSID fills in the password from the earlier successful connect.
        phoneOnWifi("HomeNet");
        assertEquals("secret1", ((EditText) second.findViewById(R.id.et_wifi_password)).getText().toString());
    }

    @Test
    public void picksPhoneSongsAndSendsThemWithProgress() throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        // 7 named files plus 8 fillers make 15, of which the Add list shows 11, with Sunrise first
        // and Big at row 2.
        String[] names = {"Morning Run.mp3", "Ann - Sunrise.mp3", "Bo - Night.mp3", "Cy - Big.mp3", "안녕하세요.mp3",
            "さくら.mp3", "Dee - Rain.ogg"};
        int[] sizes = {2048, 1024, 1024, 8192, 1024, 1024, 1024};
        for (int i = 0; i < names.length; i++) {
            makeFile(new File(dir, names[i]), sizes[i]);
        }
        for (int i = 1; i <= 8; i++) {
            makeFile(new File(dir, "Filler " + i + ".mp3"), 100);
        }
        System.setProperty("media.dir", dir.getPath());
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStoreProvider.AUTHORITY);
        // 30 MB the phone holds back, the song on the watch, and 5 KB free.
        System.setProperty("watch.capacity", String.valueOf(30 * 1024 * 1024 + 2048 + 5 * 1024));
        watch("personalplaylist|Morning Run|Ann|2048", true, null);
        // With the Wi-Fi link down, the transfer button shows bohai_add_wifi_connect_error
        // instead, as the pipe-timeout test shows.
        StandInWatch.getInstance().setWifiLinked(true);
        // The list is opened first so it can be paused and resumed after the transfer and show the
        // new song.
        ActivityController<BohaiMusicListActivity> listController = openList();

        Intent open = new Intent(Intent.ACTION_VIEW).putExtra("bohai_load_music", true);
        BohaiMusicAddActivity add = Robolectric.buildActivity(BohaiMusicAddActivity.class, open).setup().get();
        ListView rows = add.findViewById(R.id.list);
        waitUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals(11, rows.getAdapter().getCount());
        assertEquals("Sunrise", text(row(rows, 0), R.id.name));
        assertEquals("Big", text(row(rows, 2), R.id.name));

        View selectAll = add.getTwsActionBar().getMultiChoiceView(false);
        View transfer = add.findViewById(R.id.transfer_tv);
        // Select-all followed by transfer gives the select_music_size_tip toast. The second
        // select-all click clears the selection before Big alone is tried.
        selectAll.performClick();
        transfer.performClick();
        assertEquals(add.getString(R.string.select_music_size_tip), toast());
        selectAll.performClick();
        tap(rows, 2);
        transfer.performClick();
        assertEquals(add.getString(R.string.bohai_music_space_no_sufficient), toast());
        // The second tap on row 2 unselects Big, leaving Sunrise and row 1.
        tap(rows, 2);
        tap(rows, 0);
        tap(rows, 1);
        transfer.performClick();
        Intent started = shadowOf(add).getNextStartedActivity();
        assertEquals(BohaiMusicTransferActivity.class, shadowOf(started).getIntentClass());

        // Built from the started intent so it carries the chosen songs. It closes itself once both
        // are sent.
        BohaiMusicTransferActivity sending = Robolectric.buildActivity(BohaiMusicTransferActivity.class, started)
                .setup().get();
        waitUntil(sending::isFinishing);
        assertEquals(100, ((ProgressBar) sending.findViewById(R.id.transfer_progress)).getProgress());
        assertEquals("2 of 2 songs sent", text(sending.getWindow().getDecorView(), R.id.transfer_progress_text));
        // The show count reaches 3, the song already on the watch plus the 2 sent, only after the
        // watch's reply is handled on another thread.
        waitUntil(() -> MusicTransferManager.getInstance().getShowMusicCount() == 3);
        assertEquals(3, StandInWatch.getInstance().getSongs().size());

        // Pausing and resuming makes the list reload from the watch, where Sunrise now sits at row
        // 1.
        listController.pause().resume();
        idle(100);
        ListView watchRows = listController.get().findViewById(R.id.list);
        assertEquals(3, watchRows.getAdapter().getCount());
        assertEquals("Sunrise", text(row(watchRows, 1), R.id.name));
    }

    private static void makeFile(File file, int size) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // Only the length matters to the size checks and the size columns, not the contents.
            f.setLength(size);
        }
    }

    @Test
    public void firstAddGoesThroughTheWifiGuideAndChooseOpensBothGuides() throws Exception {
        watch("p|One|Ann|1048576", true, null);
        BohaiMusicListActivity list = openList().get();
        // Each next() call takes the one intent the preceding click started.
        list.findViewById(R.id.music_add).performClick();
        assertEquals(MusicGuideWifiActivity.class, next(list));

        MusicGuideWifiActivity guide = Robolectric.setupActivity(MusicGuideWifiActivity.class);
        guide.findViewById(R.id.guide_button).performClick();
        assertEquals(WifiSetActivity.class, next(guide));

        MusicChooseTtActivity choose = Robolectric.setupActivity(MusicChooseTtActivity.class);
        choose.findViewById(R.id.music_from_phone_img).performClick();
        assertEquals(MusicGuideWifiActivity.class, next(choose));
        choose.findViewById(R.id.music_from_pc_img).performClick();
        assertEquals(MusicGuidePcActivity.class, next(choose));
    }

    @Test
    public void bluetoothDownStopsAddingAndADisconnectBlocksConnect() throws Exception {
        watch("p|One|Ann|1048576", true, null);
        BohaiMusicListActivity list = openList().get();
        // The watch drops after the list is open, so the add button shows the Bluetooth toast and
        // starts nothing.
        StandInWatch.getInstance().setConnected(false);
        list.findViewById(R.id.music_add).performClick();
        assertEquals(list.getString(R.string.bohai_global_bt_disconnect), toast());
        assertEquals(null, next(list));

        StandInWatch.getInstance().setConnected(true);
        WifiSetActivity wifi = Robolectric.setupActivity(WifiSetActivity.class);
        phoneOnWifi("HomeNet");
        // The watch is still connected here, so connect is blocked only because of this disconnect
        // broadcast.
        GlobalObj.g_appContext.sendBroadcast(new Intent(StandInWatch.ACTION_DISCONNECTED));
        idle(100);
        clickConnect(wifi);
        idle(100);
        assertEquals(wifi.getString(R.string.bohai_global_bt_disconnect), toast());
        assertFalse(StandInWatch.getInstance().isWifiLinked());

        // The block lifts after this call, and connect then links the watch and closes the screen.
        StandInWatch.getInstance().setConnected(true);
        idle(100);
        clickConnect(wifi);
        waitUntil(wifi::isFinishing);
        assertTrue(StandInWatch.getInstance().isWifiLinked());
    }

    /** The phone's media store, holding on to the last cursor it gave. */
    public static class RecordingMediaStore extends MediaStoreProvider {
        /**
         * Static so the test can reach the cursor after the Add screen's load. It keeps whichever
         * cursor was returned by the latest query.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return last = super.query(uri, projection, selection, args, sortOrder);
        }
    }

    /** The Add screen over the phone songs of media.dir, its list loaded. */
    private static BohaiMusicAddActivity openAdd() throws Exception {
        // Tapping row 0 leaves exactly one song selected for the transfer button.
        Intent open = new Intent(Intent.ACTION_VIEW).putExtra("bohai_load_music", true);
        BohaiMusicAddActivity add = Robolectric.buildActivity(BohaiMusicAddActivity.class, open).setup().get();
        ListView rows = add.findViewById(R.id.list);
        waitUntil(() -> rows.getAdapter().getCount() > 0);
        tap(rows, 0);
        return add;
    }

    private static void phoneWifi(int state) {
        // The idle lets the screens' receivers handle the state change before the test goes on.
        GlobalObj.g_appContext.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        idle(100);
    }

    @Test
    public void loadsAnArtistWithAHexEntityAndClosesTheMediaCursor() throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        // The file name holds "&#xE9;", a hexadecimal HTML character reference, which the loaded
        // artist must show decoded as "Renée".
        makeFile(new File(dir, "Ren&#xE9;e - Rain.mp3"), 1024);
        System.setProperty("media.dir", dir.getPath());
        Robolectric.buildContentProvider(RecordingMediaStore.class).create(MediaStoreProvider.AUTHORITY);
        watch("p|One|Ann|1048576", true, null);

        ListView rows = openAdd().findViewById(R.id.list);
        assertEquals("Renée", ((MusicInfo) rows.getAdapter().getItem(0)).getArtist());
        assertTrue(RecordingMediaStore.last.isClosed());
    }

    @Test
    public void addScreenSendsAgainAfterAPipeTimeoutWifiOffAndOnAndAFinishedBatch() throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        makeFile(new File(dir, "Ann - Sunrise.mp3"), 1024);
        makeFile(new File(dir, "Bo - Night.mp3"), 1024);
        System.setProperty("media.dir", dir.getPath());
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStoreProvider.AUTHORITY);
        watch("p|One|Ann|1048576", true, null);
        StandInWatch.getInstance().setWifiLinked(true);

        // The pipe's 5-minute timer fires: one tap drops the pipe; once it is back, the transfer goes.
        BohaiMusicAddActivity add = openAdd();
        ((MusicTransferManager.OnTimeoutListener) field(MusicTransferManager.getInstance(), "timeoutListener")).onTimeout();
        add.findViewById(R.id.transfer_tv).performClick();
        assertEquals(add.getString(R.string.bohai_add_wifi_connect_error), toast());
        assertFalse(StandInWatch.getInstance().isWifiLinked());
        MusicTransferManager.getInstance().sendWifiInfo("HomeNet", "secret1");
        waitUntil(StandInWatch.getInstance()::isWifiLinked);
        add.findViewById(R.id.transfer_tv).performClick();
        assertEquals(BohaiMusicTransferActivity.class, next(add));
        // setupActivity builds the transfer screen without the Add intent, yet it still sends the
        // selected song, bringing the watch to 2 songs.
        waitUntil(Robolectric.setupActivity(BohaiMusicTransferActivity.class)::isFinishing);
        assertEquals(2, StandInWatch.getInstance().getSongs().size());

        // Wi-Fi off and on again, then a second batch: sent only by its own transfer screen.
        BohaiMusicAddActivity again = openAdd();
        phoneWifi(WifiManager.WIFI_STATE_DISABLED);
        phoneWifi(WifiManager.WIFI_STATE_ENABLED);
        again.findViewById(R.id.transfer_tv).performClick();
        assertEquals(BohaiMusicTransferActivity.class, next(again));
        // 300 ms of real time with no transfer screen open, and the watch still has 2 songs. So
        // the Add screen alone does not send the batch.
        Thread.sleep(300);
        assertEquals(2, StandInWatch.getInstance().getSongs().size());
        waitUntil(Robolectric.setupActivity(BohaiMusicTransferActivity.class)::isFinishing);
        assertEquals(3, StandInWatch.getInstance().getSongs().size());
    }
}
