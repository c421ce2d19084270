package com.alvalin.tws.phoneside.musictransfer.business.transfer;

import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.tencent.tws.filetransfermanager.FileTransferManager;

import java.util.ArrayList;
import java.util.HashMap;

import tws.component.log.TwsLog;

/**
 * Sends songs' local files to the watch, one after the other, over the Wi-Fi link that
 * MusicController.buildWifiConnection built. Each file sent is registered with the watch (command
 * 231), whose reply adds the song to MusicBusiness's store. Transfers are kept by the caller's id;
 * the listener is called on the main thread.
 */
public class TransferManager {
    /** onError code when the watch has no space left for the next file; others are the link's. */
    public static final int ERROR_NO_SPACE = 11;

    private static TransferManager instance;

    private final HashMap<Long, Transfer> transfers = new HashMap<Long, Transfer>();

    public static synchronized TransferManager getInstance() {
        if (instance == null) {
            instance = new TransferManager();
        }
        return instance;
    }

    public void startTransfer(long id, ArrayList<MusicInfo> songs, DeleteListener listener) {
        TwsLog.d("TransferManager", "startTransfer id:" + id + " songs:" + songs.size());
        Transfer transfer = new Transfer(songs, listener);
        transfers.put(id, transfer);
        transfer.sendNext();
    }

    /** Stops the file being sent; resumeTransfer sends it again. */
    public void pauseTransfer(long id) {
        Transfer transfer = transfers.get(id);
        if (transfer != null) {
            transfer.paused = true;
            transfer.stop();
        }
    }

    /** Goes on with the first unsent song after a pause or an error. */
    public void resumeTransfer(long id) {
        Transfer transfer = transfers.get(id);
        if (transfer != null && !transfer.done && transfer.fileId == 0) {
            transfer.paused = false;
            transfer.sendNext();
        }
    }

    /** Stops for good and reports onCancel; the counts stay readable. */
    public void cancelTransfer(long id) {
        Transfer transfer = transfers.get(id);
        if (transfer != null && !transfer.done) {
            transfer.stop();
            transfer.done = true;
            transfer.listener.onCancel(transfer.sent);
        }
    }

    public int getTransferredCount(long id) {
        Transfer transfer = transfers.get(id);
        return transfer == null ? 0 : transfer.sent;
    }

    public int getUnsentCount(long id) {
        Transfer transfer = transfers.get(id);
        return transfer == null ? 0 : transfer.songs.size() - transfer.sent;
    }

    private static class Transfer implements FileTransferManager.FileTransferListener {
        private final ArrayList<MusicInfo> songs;
        private final DeleteListener listener;
        /** Songs sent; the next to send is songs.get(sent). */
        private int sent;
        /** The file transfer under way, 0 when none. */
        private long fileId;
        private boolean paused;
        private boolean done;

        Transfer(ArrayList<MusicInfo> songs, DeleteListener listener) {
            this.songs = songs;
            this.listener = listener;
        }

        void sendNext() {
            if (sent == songs.size()) {
                done = true;
                listener.onComplete(sent);
            } else {
                fileId = FileTransferManager.getInstance().sendFile(songs.get(sent).getFilePath(), this);
            }
        }

        void stop() {
            if (fileId != 0) {
                FileTransferManager.getInstance().cancel(fileId);
                fileId = 0;
            }
        }

        @Override
        public void onProgress(long sentBytes, long totalBytes) {
        }

        @Override
        public void onEnd(String watchPath) {
            fileId = 0;
            MusicInfo song = songs.get(sent);
            // The song as the watch keeps it: its path there instead of the local one.
            MusicInfo onWatch = new MusicInfo();
            onWatch.setId(song.getId());
            onWatch.setTitle(song.getTitle());
            onWatch.setArtist(song.getArtist());
            onWatch.setAlbum(song.getAlbum());
            onWatch.setDuration(song.getDuration());
            onWatch.setSize(song.getSize());
            onWatch.setPlayList(song.getPlayList());
            onWatch.setUrl(watchPath);
            MusicController.getInstance().refreshMusic(onWatch);
            sent++;
            listener.onProgress(sent, song.getFilePath(), watchPath);
            if (!done && !paused) {
                sendNext();
            }
        }

        @Override
        public void onError(int code) {
            fileId = 0;
            listener.onError(code == FileTransferManager.ERROR_NO_SPACE ? ERROR_NO_SPACE : code, sent);
        }
    }
}
