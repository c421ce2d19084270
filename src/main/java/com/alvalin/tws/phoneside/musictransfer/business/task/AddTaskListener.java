package com.alvalin.tws.phoneside.musictransfer.business.task;

/**
 * Hears a MusicAddTask once, on the main thread: 0 added, 1 failed, 2 the songs are already there.
 */
public interface AddTaskListener {
    void onAddResult(int result);
}
