/*
 * Renames the superclass's methods for the song list screen. setCallback takes this package's
 * DeleteListener, whose defaults route each event to its onDelete method. execute, getCount and
 * getProgress forward unchanged.
 */
package com.alvalin.tws.phoneside.musictransfer.business.task;

import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;

import java.util.ArrayList;

/**
 * business.delete.DeleteTask under the names the song list screen uses.
 */
public class DeleteTask extends com.alvalin.tws.phoneside.musictransfer.business.delete.DeleteTask {

    public DeleteTask(ArrayList<MusicInfo> items) {
        super(items);
    }

    public void setCallback(DeleteListener callback) {
        setDeleteListener(callback);
    }

    public int getCount() {
        return getTotalCount();
    }

    public int getProgress() {
        return getCurrentProgress();
    }

    public void execute(boolean isNew) {
        start(isNew);
    }
}
