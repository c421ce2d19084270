/*
 * Keeps a process-wide stack of TwsActivity objects, with the most recently pushed entry at index
 * 0, behind a singleton that is created lazily under a lock.
 */
package com.alvalin.tws.phoneside.musictransfer.views;

import android.app.TwsActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityHolder {
    private List<android.app.TwsActivity> activities = new ArrayList<android.app.TwsActivity>();
    private static ActivityHolder instance;
    private static Object lock = new Object();

    public static ActivityHolder getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ActivityHolder();
            }
            return instance;
        }
    }


    public TwsActivity getTopActivity() {
        if (activities != null && activities.size() > 0) {
            // The front of the list is the latest push. An empty list gives null rather than
            // throwing.
            return activities.get(0);
        }
        return null;
    }

    /**
     * Puts the activity at the top (index 0).
     */
    public void pushActivity(TwsActivity activity) {
        activities.add(0, activity);
    }

    public void popActivity(TwsActivity activity) {
        // Removes the first equal entry wherever it sits, not only the top one. An activity pushed
        // twice leaves a second copy behind.
        activities.remove(activity);
    }
}
