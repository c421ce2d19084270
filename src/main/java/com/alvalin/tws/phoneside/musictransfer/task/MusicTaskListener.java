/*
 * Receives each status change the controller reports for its task.
 */
package com.alvalin.tws.phoneside.musictransfer.task;

public interface MusicTaskListener {
    public void onTaskChanged(MusicTaskInfo info);
}
