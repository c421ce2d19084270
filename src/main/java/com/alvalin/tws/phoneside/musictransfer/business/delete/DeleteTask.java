package com.alvalin.tws.phoneside.musictransfer.business.delete;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;

import java.util.ArrayList;

/**
 * Deletes songs from the watch one at a time: each goes out as MusicController.deleteMusic (command
 * 233), and the next one when the watch acknowledges it (MusicController's message 1002 with that
 * playlist and title). The listener is called on the main thread. After an error, start(false)
 * goes on with the song that was not acknowledged.
 */
public class DeleteTask implements Handler.Callback {
    /** The watch is not connected. */
    public static final int ERROR_NOT_CONNECTED = 1;
    /** The watch did not acknowledge a delete within TIMEOUT_MS. */
    public static final int ERROR_TIMEOUT = 2;

    private static final int MSG_TIMEOUT = 1;
    private static final long TIMEOUT_MS = 10000;

    private final ArrayList<MusicInfo> items;
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private DeleteListener listener;
    private int progress;
    private boolean running;

    public DeleteTask(ArrayList<MusicInfo> items) {
        this.items = items;
    }

    public void setDeleteListener(DeleteListener listener) {
        this.listener = listener;
    }

    public int getTotalCount() {
        return items.size();
    }

    public int getCurrentProgress() {
        return progress;
    }

    /** true starts from the first song; false goes on from the first song not yet deleted. */
    public void start(boolean isNew) {
        if (isNew) {
            progress = 0;
        }
        running = true;
        MusicController.getInstance().addHandler(handler);
        deleteNext();
    }

    /** Stops; the listener hears onCancel with the number deleted so far. */
    public void cancel() {
        stop();
        listener.onCancel(progress);
    }

    private void stop() {
        running = false;
        handler.removeMessages(MSG_TIMEOUT);
        MusicController.getInstance().removeHandler(handler);
    }

    private void deleteNext() {
        if (progress == items.size()) {
            stop();
            listener.onComplete(progress);
        } else if (!MusicController.getInstance().isConnected()) {
            stop();
            listener.onError(progress, ERROR_NOT_CONNECTED);
        } else {
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
            MusicController.getInstance().deleteMusic(items.get(progress));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!running) {
            return true;
        }
        if (msg.what == MSG_TIMEOUT) {
            stop();
            listener.onError(progress, ERROR_TIMEOUT);
        } else if (msg.what == 1002) {
            MusicInfo acked = (MusicInfo) msg.obj;
            MusicInfo current = items.get(progress);
            if (acked.getTitle().equalsIgnoreCase(current.getTitle())
                    && acked.getPlayList().equals(current.getPlayList())) {
                handler.removeMessages(MSG_TIMEOUT);
                progress++;
                listener.onProgress(progress, current.getPlayList(), current.getTitle());
                deleteNext();
            }
        }
        return true;
    }
}
