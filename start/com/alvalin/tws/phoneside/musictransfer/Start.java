/*
 * Runs as one Robolectric test that plays the launcher. It registers MediaStoreProvider and
 * optionally RecommendServer, launches the named activity, then follows each activity that the
 * current one starts. Between launches the main looper is idled in real-time slices so app worker
 * threads can answer. The final screen is walked recursively, printing the visible texts and, for
 * list views, one joined line per laid-out row. The same decor view is then drawn into a bitmap
 * and saved as PNG.
 */
package com.alvalin.tws.phoneside.musictransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.MediaStoreProvider;
import standin.RecommendServer;

/**
 * The start command (see README): does the TWS host's part under Robolectric. Robolectric creates the
 * application the manifest declares (MusicApplication); the host stand-ins read their settings (watch.*,
 * media.dir, music.*); then the launcher activity (or the one named by start.activity) is started, its looper
 * run (start.tab selects one of its action-bar tabs), and what the user sees is printed and drawn to a PNG (start.png, default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Registered before any activity exists, so the app's media queries during create already
        // resolve.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        if (System.getProperty("music.catalog.dir") != null) {
            RecommendServer.start();
        }
        String name = System.getProperty("start.activity", ".MusicStartInitActivity");
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // A name starting with a dot is relative to the app package, so ".MusicStartInitActivity"
        // becomes the package name plus that suffix; any other name is used as a full class name.
        Intent intent = new Intent().setClassName(app, name.startsWith(".") ? app + name : name);
        Activity activity = launch(intent);
        // Each recorded start is launched in turn, and the loop ends when an activity starts no
        // other. The last one launched is the screen that is reported.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = launch(next);
            run();
        }
        String tab = System.getProperty("start.tab");
        // start.tab is parsed as an int position for setSelectedNavigationItem, and it needs the
        // screen to have an action bar.
        if (tab != null) {
            // as the user taps a tab of the screen's action bar
            activity.getActionBar().setSelectedNavigationItem(Integer.parseInt(tab));
        }
        run();
        System.out.println("Screen: " + activity.getClass().getName());
        if (activity.getActionBar() != null) {
            System.out.println("Title: " + activity.getActionBar().getTitle());
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size, which follows the qualifiers
        // w360dp-h640dp-xhdpi (at 2x density, 720 by 1280 pixels when the window fills the
        // screen).
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        RecommendServer.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume and attaches its window, so
        // its views are measured, laid out and drawable.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Runs the main looper while the app's worker threads answer, in host time. */
    private static void run() throws InterruptedException {
        // 40 rounds of 250 ms looper time plus a 25 ms real sleep give 10 s of simulated time and
        // about 1 s of wall time. The sleep lets background threads post results that the next
        // idle then runs.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
    }

    private static void print(View view) {
        // Only the view's own visibility is tested, and returning skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // One line per child row currently laid out, numbered by adapter position from
        // getFirstVisiblePosition. The rows are not walked further, so their texts appear only in
        // these lines.
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("Row " + (list.getFirstVisiblePosition() + i) + ": " + texts(list.getChildAt(i)));
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Joins the non-empty texts of visible descendants depth-first with " | ", so a row with title
     * and artist views gives "Slow | Ann". A TextView subclass returns only its own text.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder row = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (text.length() > 0) {
                    row.append(row.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return row.toString();
    }
}
