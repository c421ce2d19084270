package com.alvalin.tws.phoneside.musictransfer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvalin.tws.phoneside.musictransfer.business.MusicBusiness;
import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.business.transfer.TransferManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import standin.StandInWatch;

/** Resets the singletons the watch tests drive, and waits for the app's threads. */
public final class WatchTestSupport {
    private WatchTestSupport() {
    }

    /**
     * Sets the stand-in watch's settings (null clears one) and starts the watch afresh; its connect
     * announcement is delivered at once, before a store is built.
     */
    public static void watch(String songs, boolean connected, String wifiResult) {
        set("watch.songs", songs);
        System.setProperty("watch.connected", String.valueOf(connected));
        set("watch.wifi.result", wifiResult);
        StandInWatch.getInstance().reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new app run for the store: MusicBusiness, MusicController and TransferManager are built anew. */
    public static void resetSingletons() {
        clear(MusicBusiness.class, "instance");
        clear(MusicController.class, "instance");
        clear(TransferManager.class, "instance");
    }

    public static void clear(Class<?> c, String field) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The value of o's own field name, private or not. */
    public static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until cond holds (the store's worker thread answers in between). */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks the view showing text in the latest dialog. */
    public static void clickInDialog(CharSequence text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no view shows " + text, clickIn(dialog.getWindow().getDecorView(), text.toString()));
    }

    private static boolean clickIn(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickIn(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void set(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
