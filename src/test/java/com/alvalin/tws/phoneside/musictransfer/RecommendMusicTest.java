/*
 * Drives the recommendation screens end to end under Robolectric. setUp writes three catalog
 * folders into a temporary directory and starts RecommendServer on them. It then resets
 * StandInWatch and the app singletons, so each test starts from the same state. The helpers build
 * MusicMainActivity, switch to its second tab and wait for the grid, then tap a cell and build the
 * detail activity from the intent that tap recorded. The tests check grid paging and layout, the
 * pulled header's padding, the detail header, the retry views shown when the server is down, and
 * the task statuses MusicTaskManager reports as a list is downloaded, paused, resumed, sent to
 * StandInWatch and deleted. Most waits go through waitUntil, which idles the main looper while the
 * server and worker threads answer.
 */
package com.alvalin.tws.phoneside.musictransfer;

import static com.alvalin.tws.phoneside.musictransfer.WatchTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalin.tws.phoneside.musictransfer.business.MusicBusiness;
import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.db.PlayListUris;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskInfo;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskManager;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.alvalin.tws.phoneside.musictransfer.util.MusicPrefs;
import com.alvalin.tws.phoneside.musictransfer.wup.MusicDetailInfo;
import com.android.volley.toolbox.NetworkImageView;
import com.tencent.tws.assistant.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;

import standin.RecommendServer;
import standin.StandInWatch;

/** The recommended lists against the stand-in server and the stand-in watch, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class RecommendMusicTest {
    /**
     * A new folder per test, deleted afterwards, so catalog folders written by list() never carry
     * into the next test; its root is handed to the server as music.catalog.dir.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        // three lists of 3000-byte songs; song w2 of "Evening Walk" has no file, so its URL answers 404
        list("a", "Morning Run", "m1,m2", "m1", "m2");
        // Two ids under songs but only one under files: the detail screen still counts 2 songs,
        // while the size shown for the list comes to a single 3000-byte file.
        list("b", "Evening Walk", "w1,w2", "w1");
        // Sprint has one song and no mp3 at all; the tests use it as a small list to tap, and as
        // the list the watch already holds.
        list("c", "Sprint", "m1");
        // Both properties are set before RecommendServer.start(); with port 0 the port is not
        // fixed, so the tests check cover URLs only by their ending /files/<dir>/cover.png.
        System.setProperty("music.catalog.dir", tmp.getRoot().getPath());
        System.setProperty("music.server.port", "0");
        RecommendServer.start();
        // manageDownloadsContinueAndDelete and deleteAListTheWatchSyncedBackAfterItsDownloads set
        // watch.capacity to 4000 and never clear it, so each test removes it here before the watch
        // is reset.
        System.clearProperty("watch.capacity");
        // Clears watch.songs and watch.wifi.result, marks the watch connected and resets
        // StandInWatch before the singletons are rebuilt.
        WatchTestSupport.watch(null, true, null);
        // Nulls the static instances of MusicBusiness, MusicController and TransferManager by
        // reflection, so this test's first use builds them anew.
        WatchTestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        // The two retry tests have already stopped the server by the time this runs, so in those
        // tests stop runs a second time.
        RecommendServer.stop();
    }

    /**
     * Writes one catalog folder named dir. list.properties holds the display name, the description
     * "About <name>", the cover and the comma-separated song ids. songs.properties gives each id
     * the title "Song <id>", artist Ann, duration 181000 and file <id>.mp3. Each id under files
     * gets a 3000-byte mp3 filled with zeros. For example, list("c", "Sprint", "m1") writes
     * m1.file=m1.mp3 but creates no m1.mp3.
     */
    private void list(String dir, String name, String songs, String... files) throws IOException {
        File folder = tmp.newFolder(dir);
        // The cover is named relative to the folder; the tests later see it as an image URL ending
        // in /files/<dir>/cover.png.
        write(new File(folder, "list.properties"), "name=" + name + "\ndescription=About " + name
                + "\ncover=cover.png\nsongs=" + songs + "\n");
        StringBuilder props = new StringBuilder();
        // Entries are written for every id under songs, whether or not files creates its mp3, so a
        // song without a file is still listed with its title and artist.
        for (String id : songs.split(",")) {
            props.append(id + ".title=Song " + id + "\n" + id + ".artist=Ann\n" + id + ".duration=181000\n" + id + ".file=" + id + ".mp3\n");
        }
        write(new File(folder, "songs.properties"), props.toString());
        for (String id : files) {
            // The 3000 bytes are the length that reappears later: as the header's formatSize(3000)
            // and as the size of the song on the watch in manageDownloadsContinueAndDelete.
            Files.write(new File(folder, id + ".mp3").toPath(), new byte[3000]);
        }
        // Each folder gets a 64-byte cover, so every grid cell has a cover URL to check.
        Files.write(new File(folder, "cover.png").toPath(), new byte[64]);
    }

    private static void write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The host's second tab, once its first page has loaded. */
    private GridView openGrid(int lists) {
        Activity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        // Tab index 1 is the second tab; idle runs the work the tab switch posted before the grid
        // is looked up.
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.footer_header_gridview);
        // The wait has two parts. items counts only non-null adapter entries, so the grid must
        // hold at least lists loaded lists. A child count above zero means cells are laid out,
        // which cell() needs because it searches only children.
        waitUntil(() -> items(grid) >= lists && grid.getChildCount() > 0);
        return grid;
    }

    /**
     * Counts the adapter positions that hold a non-null item; positions whose item is null add 0,
     * so the result counts lists rather than adapter rows.
     */
    private static int items(GridView grid) {
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            n += grid.getAdapter().getItem(i) == null ? 0 : 1;
        }
        return n;
    }

    /**
     * Searches only the laid-out children and matches the name text exactly; children without a
     * music_name_text_view are passed over. A list that is not on screen ends in an AssertionError
     * naming it.
     */
    private static View cell(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.music_name_text_view);
            if (text != null && text.getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /** Taps the list's cell and opens the detail screen it starts, once the detail has loaded. */
    private MusicRecommendDetailActivity openDetail(String name) {
        GridView grid = openGrid(3);
        // The click goes to music_item_content inside the cell. Robolectric only records the
        // activity this starts, so the detail is built by hand from the recorded intent.
        cell(grid, name).findViewById(R.id.music_item_content).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MusicRecommendDetailActivity detail = Robolectric.buildActivity(MusicRecommendDetailActivity.class, intent)
                .setup().get();
        // A non-null tag on the action button marks a loaded detail;
        // downloadPauseResumeAndSendToTheWatch later casts this tag to MusicDetailInfo.
        waitUntil(() -> detail.findViewById(R.id.music_detail_action_button).getTag() != null);
        return detail;
    }

    /** Clicks the clickable view whose text (or description) is exactly label. */
    private static void click(View root, String label, int by) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, label, by);
        // The cast to TextView is reached only when searching by text, where each view found shows
        // text.
        found.removeIf(v -> !v.isClickable() || !label.contentEquals(by == View.FIND_VIEWS_WITH_TEXT
                ? ((TextView) v).getText() : v.getContentDescription()));
        found.get(0).performClick();
    }

    /**
     * Null until MusicTaskManager holds a task under this list name; the tests poll it to see a
     * download begin or a deletion take effect.
     */
    private static MusicTaskInfo task(String name) {
        return MusicTaskManager.getInstance().getTaskData(name);
    }

    @Test
    public void browseListsPageByPageWithTheDownloadedFlag() throws IOException {
        // Four more one-song lists bring the total to seven. The first page is expected to hold
        // six, since openGrid waits for at least six, and the seventh is expected only after
        // scrolling.
        for (int i = 0; i < 4; i++) {
            list("d" + i, "Extra " + i, "m1");
        }
        // The watch string reads playlist|title|artist|bytes, so the watch holds a list named
        // Sprint. Sprint's cell shows the downloaded flag, while Morning Run, which the watch does
        // not hold, hides it.
        WatchTestSupport.watch("Sprint|Dash|Bo|3000", true, null);
        GridView grid = openGrid(6);
        // the second page comes when the end of the grid shows
        grid.setSelection(grid.getAdapter().getCount() - 1);
        waitUntil(() -> items(grid) == 7);
        // Back to the top before checking, so the rows compared below begin with the header row.
        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // each row (header, covers, footer) starts below the one above it
        for (int i = grid.getNumColumns(); i < grid.getChildCount(); i++) {
            assertTrue(grid.getChildAt(i).getTop() >= grid.getChildAt(i - grid.getNumColumns()).getBottom());
        }
        View morning = cell(grid, "Morning Run");
        assertTrue(((NetworkImageView) morning.findViewById(R.id.music_image_view)).getImageURL()
                .endsWith("/files/a/cover.png"));
        assertEquals(View.GONE, morning.findViewById(R.id.music_download_flag).getVisibility());
        assertEquals(View.VISIBLE, cell(grid, "Sprint").findViewById(R.id.music_download_flag).getVisibility());
    }

    /**
     * Builds a touch event at (x, y) with zero down and event times and no meta state; the tests
     * feed these straight to onTouchEvent or dispatchTouchEvent.
     */
    private static MotionEvent event(int action, int x, int y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void pulledHeaderFollowsEachNewGesture() {
        GridView grid = openGrid(3);
        // The top padding before any pull is taken as the value that hides the header.
        int hidden = grid.getPaddingTop();
        grid.onTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 100));
        grid.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 250));
        // A 150-pixel drag, from y 100 to 250, widens the padding by only 50, a third of the drag.
        assertEquals(hidden + 50, grid.getPaddingTop());
        grid.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 50, 250));
        // Cancelling the gesture puts the padding back to the hidden value.
        assertEquals(hidden, grid.getPaddingTop());
        grid.onTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 300));
        grid.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 330));
        // The new gesture measures from its own down at 300: a 30-pixel drag gives 10. Had the old
        // start at 100 been reused, the padding would be far larger.
        assertEquals(hidden + 10, grid.getPaddingTop());
    }

    @Test
    public void draggingTheSongCountUpCollapsesIt() {
        MusicRecommendDetailActivity detail = openDetail("Evening Walk");
        View header = detail.findViewById(R.id.music_list_detail_info);
        int[] at = new int[2];
        header.getLocationOnScreen(at);
        // Down 60 pixels into the header's on-screen position, then moved up to 20 pixels: an
        // upward drag of 40.
        detail.getWindow().getDecorView().dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 60));
        detail.getWindow().getDecorView().dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + 20));
        // The content scrolls by the whole 40 pixels, unlike the grid header, which follows a
        // third of the drag.
        assertEquals(40, detail.findViewById(R.id.music_detail_content).getScrollY());
    }

    /**
     * The xhdpi qualifier sets the density at which the dimension is resolved; the button's text
     * size must match that pixel size within half a pixel.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void openListShowsItsSongsAndSize() {
        MusicRecommendDetailActivity detail = openDetail("Evening Walk");
        assertTrue(((NetworkImageView) detail.findViewById(R.id.music_image_view)).getImageURL()
                .endsWith("/files/b/cover.png"));
        assertEquals("About Evening Walk",
                ((TextView) detail.findViewById(R.id.music_list_description)).getText().toString());
        // Evening Walk lists two songs but only w1 has a file, so the size shown is that of a
        // single 3000-byte file.
        assertEquals("2 songs, " + FileUtils.formatSize(3000),
                ((TextView) detail.findViewById(R.id.music_list_detail_info)).getText().toString());
        // Both songs get a row, including w2, whose file is missing.
        assertEquals(2, ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount());
        TextView action = detail.findViewById(R.id.music_detail_action_button);
        assertEquals("Download", action.getText().toString());
        assertEquals(detail.getResources().getDimensionPixelSize(R.dimen.recommend_music_status_button_text_size),
                action.getTextSize(), 0.5f);
    }

    @Test
    public void failedFirstPageOffersARetry() {
        // The server is stopped before the main screen exists, so the very first page request
        // fails.
        RecommendServer.stop();
        Activity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The test passes once the retry view is shown; if it never shows, waitUntil fails after
        // 10 seconds.
        waitUntil(() -> main.findViewById(R.id.recommend_music_network_error_retry_view).isShown());
    }

    @Test
    public void failedListRequestOffersARetry() {
        GridView grid = openGrid(3);
        // The grid has already loaded, so only the detail screen's request for the list fails.
        RecommendServer.stop();
        cell(grid, "Sprint").findViewById(R.id.music_item_content).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MusicRecommendDetailActivity detail = Robolectric.buildActivity(MusicRecommendDetailActivity.class, intent)
                .setup().get();
        waitUntil(() -> detail.findViewById(R.id.recommend_music_network_error_retry_view).isShown());
    }

    @Test
    public void downloadPauseResumeAndSendToTheWatch() throws InterruptedException {
        MusicRecommendDetailActivity detail = openDetail("Evening Walk");
        View action = detail.findViewById(R.id.music_detail_action_button);
        // No warning preference has been saved yet, so this first click opens a dialog. Ticking
        // its checkBox is what makes isWifiTransferWarn true at the end of the test.
        action.performClick();
        android.app.AlertDialog warning = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.checkBox).performClick();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog's click arrives as a message: run just up to it, so the download is under way
        while (task("Evening Walk") == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Read as soon as the task exists, before any further looper work can move it on.
        assertEquals(10, task("Evening Walk").getStatus());
        // A second click while the download runs changes the status within the click itself, to
        // 12.
        action.performClick();
        assertEquals(12, task("Evening Walk").getStatus());
        // the stopped download's last report comes in before the resume
        Thread.sleep(500);
        // idle delivers that last report, so the button text settles on Paused.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paused", ((TextView) action).getText().toString());
        // A third click resumes the download; waitUntil then keeps the looper running until the
        // task reaches 23.
        action.performClick();
        waitUntil(() -> task("Evening Walk").getStatus() == 23);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MusicPrefs.isWifiTransferWarn(detail));
        // Only w1 reaches the watch, because w2's download has nothing to fetch.
        assertEquals(1, StandInWatch.getInstance().getSongs("Evening Walk").size());
        assertEquals("Song w1", StandInWatch.getInstance().getSongs("Evening Walk").get(0).title);
        MusicDetailInfo info = (MusicDetailInfo) action.getTag();
        // Index 1 is w2, the song without a file; it is still checked even though it never reached
        // the watch.
        MusicItem missing = info.getItems().get(1);
        assertTrue(missing.isChecked());
        assertEquals("Sent", ((TextView) action).getText().toString());
        // After sending, the list's folder under recommendMusicDir is gone.
        assertFalse(new File(MusicTaskManager.recommendMusicDir, "Evening Walk").exists());
    }

    @Test
    public void manageDownloadsContinueAndDelete() throws Exception {
        // Leaves room for one 3000-byte song but not two: after the first, 4000 - 3000 = 1000
        // bytes remain.
        System.setProperty("watch.capacity", "4000");
        WatchTestSupport.watch(null, true, null);
        // The preference is saved beforehand, so this test handles no warning dialog after the
        // click.
        MusicPrefs.saveWifiTransferWarn(RuntimeEnvironment.getApplication(), true);
        TextView button = openDetail("Morning Run").findViewById(R.id.music_detail_action_button);
        button.performClick();
        // the watch holds the first song only, then is full
        long end = System.currentTimeMillis() + 10000;
        // Stepped one task at a time, so the passing text "Sending 1/2" is caught before later
        // messages replace it; after 10 seconds the loop gives up and the assertEquals below
        // reports the failure.
        while (!"Sending 1/2".contentEquals(button.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("Sending 1/2", button.getText().toString());
        // Once the watch is full, the task settles at 22, holding one song.
        waitUntil(() -> task("Morning Run").getStatus() == 22);
        assertEquals(1, StandInWatch.getInstance().getSongs("Morning Run").size());
        assertEquals(3000, StandInWatch.getInstance().getSongs("Morning Run").get(0).size);
        // The list's cover is saved as "<name>.png" in iconDir; the manager row's icon is checked
        // below, so this waits for the file first.
        waitUntil(() -> new File(MusicTaskManager.iconDir, "Morning Run.png").exists());

        ActivityController<MusicDownloadControlActivity> control = Robolectric.buildActivity(MusicDownloadControlActivity.class)
                .setup();
        MusicDownloadControlActivity manager = control.get();
        ListView list = manager.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals("Morning Run", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // getCreatedFromResId returns -1 when the drawable was not built from a resource id, so
        // the icon did not come from a bundled image.
        assertEquals(-1, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        // The action view keeps its label in a private field named textView, read here by
        // reflection.
        assertEquals("Continue sending", ((TextView) WatchTestSupport.field(row.findViewById(R.id.action), "textView")).getText().toString());
        row.findViewById(R.id.action).performClick();
        // The click moves the status to 20 at once. The watch is still full, so the wait below
        // sees the task return to 22.
        assertEquals(20, task("Morning Run").getStatus());
        waitUntil(() -> task("Morning Run").getStatus() == 22);

        // long press: delete mode with the row selected; then the delete action and its dialog
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The first "Delete" is the action-mode item, matched by content description; the second
        // is the confirmation dialog's button, matched by text.
        click(manager.getWindow().getDecorView(), "Delete", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete", View.FIND_VIEWS_WITH_TEXT);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, StandInWatch.getInstance().getSongs("Morning Run").size());
        assertFalse(new File(MusicTaskManager.recommendMusicDir, "Morning Run").exists());
        // The playlist row named Morning Run must be gone from the content provider as well as
        // from the watch and the disk.
        assertEquals(0, manager.getContentResolver().query(PlayListUris.PLAYLIST_URI, new String[] { "name" }, "name=?",
                new String[] { "Morning Run" }, null).getCount());
        // closed, the screen hears of no more tasks
        control.pause().stop().destroy();
        // Reads MusicTaskManager's private observers collection to confirm that the destroyed
        // screen removed itself.
        assertFalse(((Collection<?>) WatchTestSupport.field(MusicTaskManager.getInstance(), "observers")).contains(manager));
    }

    @Test
    public void deleteAListTheWatchSyncedBackAfterItsDownloads() {
        System.setProperty("watch.capacity", "4000");
        WatchTestSupport.watch(null, true, null);
        MusicPrefs.saveWifiTransferWarn(RuntimeEnvironment.getApplication(), true);
        openDetail("Morning Run").findViewById(R.id.music_detail_action_button).performClick();
        // With capacity 4000 the task stops at 22 after one song, as in
        // manageDownloadsContinueAndDelete.
        waitUntil(() -> task("Morning Run").getStatus() == 22);
        // the watch's lists come in: the list's task goes back to 13, every song downloaded
        MusicBusiness.getInstance();
        MusicController.getInstance().getMusic();
        waitUntil(() -> task("Morning Run").getStatus() == 13);

        // Deleted while the task sits at 13; both the task and its folder must go.
        MusicTaskManager.getInstance().deleteMusicTask("Morning Run");
        assertEquals(null, task("Morning Run"));
        assertFalse(new File(MusicTaskManager.recommendMusicDir, "Morning Run").exists());
    }
}
