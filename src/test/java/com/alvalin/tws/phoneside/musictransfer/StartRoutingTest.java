/*
 * Checks which screen MusicStartInitActivity starts for each watch model, which is set through the
 * watch.model system property. route() only creates the activity, asserts that it is already
 * finishing, and returns the intent Robolectric recorded, or null when nothing was started.
 * clearModel removes the property after each test, so one test's model cannot carry into the next.
 */
package com.alvalin.tws.phoneside.musictransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvalin.tws.phoneside.musictransfer.bohai.BohaiMusicListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens the screen of the paired watch's model and leaves the back stack. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    @After
    public void clearModel() {
        System.clearProperty("watch.model");
    }

    private Intent route(String model) {
        System.setProperty("watch.model", model);
        // create() alone is enough: the activity is already finishing by the end of onCreate, with
        // its intent recorded.
        MusicStartInitActivity start = Robolectric.buildActivity(MusicStartInitActivity.class).create().get();
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void bohaiWatchOpensTheBohaiListToBeUpdated() {
        Intent intent = route("PACEBOHAI");
        assertEquals(BohaiMusicListActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("needUpate", false));
    }

    @Test
    public void hengshanAndHypeOpenThePersonalPlaylist() {
        for (String model : new String[] {"PACE_HENGSHAN", "ALVALIN_HYPE_1"}) {
            Intent intent = route(model);
            assertEquals(MusicListActivity.class.getName(), intent.getComponent().getClassName());
            // Neither model sets a playlist extra; WatchScreensTest opens MusicListActivity the
            // same way with openList(null) and sees the personalplaylist songs.
            assertFalse(intent.hasExtra("playlist"));
        }
    }

    @Test
    public void otherModelOpensNothing() {
        // With no matching model nothing is started, yet route has still asserted that the
        // activity finishes.
        assertNull(route("PACE_OTHER"));
    }
}
