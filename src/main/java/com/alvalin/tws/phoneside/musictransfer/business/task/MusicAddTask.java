/*
 * execute compares titles with the target playlist under MusicBusiness's lock and copies the
 * missing songs into MusicInfo records. It then either reports at once or registers the handler
 * with MusicController and arms a timeout. handleMessage takes the watch's reply or the timeout,
 * unregisters the handler and reports.
 */
package com.alvalin.tws.phoneside.musictransfer.business.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvalin.tws.phoneside.musictransfer.business.MusicBusiness;
import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;

import java.util.ArrayList;

/**
 * Adds songs of the watch to another playlist on the watch with MusicController.moveMusic (command
 * 230); songs whose title the playlist already has are left out. The result: 0 when the watch
 * answers (MusicController's message 1003), 1 when the watch is not connected or does not answer
 * within TIMEOUT_MS, 2 when every song is already there.
 */
public class MusicAddTask implements Handler.Callback {
    private static final int MSG_TIMEOUT = 1;
    private static final long TIMEOUT_MS = 10000;

    private final ArrayList<MusicItem> items;
    private final String targetPlaylist;
    /**
     * Bound to the main looper, so the timeout, MusicController's messages and the callback all
     * run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private AddTaskListener callback;

    public MusicAddTask(ArrayList<MusicItem> items, String targetPlaylist) {
        this.items = items;
        this.targetPlaylist = targetPlaylist;
    }

    public void setCallback(AddTaskListener callback) {
        this.callback = callback;
    }

    public void execute() {
        MusicBusiness business = MusicBusiness.getInstance();
        ArrayList<MusicInfo> infos = new ArrayList<MusicInfo>();
        // The playlist's songs are read under business.lock so they cannot change while titles are
        // compared.
        synchronized (business.lock) {
            ArrayList<MusicItem> present = business.getMusicListInfo(targetPlaylist).getMusicList();
            for (MusicItem item : items) {
                boolean exists = false;
                for (MusicItem p : present) {
                    // Titles match case-insensitively against every song already in the target, so
                    // "Song" and "SONG" count as the same.
                    exists |= p.getTitle().equalsIgnoreCase(item.getTitle());
                }
                if (!exists) {
                    MusicInfo info = new MusicInfo();
                    info.setPlayList(targetPlaylist);
                    info.setTitle(item.getTitle());
                    info.setArtist(item.getArtist());
                    info.setAlbum(item.getAlbum());
                    info.setPath(item.getPath());
                    info.setDuration(item.getTrackIndex());
                    info.setId(item.getId());
                    info.setSize(item.getSize());
                    infos.add(info);
                }
            }
        }
        // Checked in this order: nothing to add gives 2 even when disconnected; something to add
        // with no connection gives 1 without sending anything.
        if (infos.isEmpty()) {
            callback.onAddResult(2);
        } else if (!MusicController.getInstance().isConnected()) {
            callback.onAddResult(1);
        } else {
            // The handler is registered and the timeout armed before moveMusic, so a quick reply
            // is not missed.
            MusicController.getInstance().addHandler(handler);
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
            MusicController.getInstance().moveMusic(infos);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Either event ends the task: the timeout is cleared and the handler removed before
        // reporting 0 for the reply or 1 for the timeout.
        if (msg.what == MSG_TIMEOUT || msg.what == 1003) {
            handler.removeMessages(MSG_TIMEOUT);
            MusicController.getInstance().removeHandler(handler);
            callback.onAddResult(msg.what == 1003 ? 0 : 1);
        }
        return true;
    }
}
