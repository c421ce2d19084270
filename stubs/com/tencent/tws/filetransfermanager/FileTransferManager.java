// Stand-in for the TWS host's FileTransferManager: sends a local file to the watch over the Wi-Fi
// link that WifiConnectManager built. The watch is standin.StandInWatch, which keeps the bytes.
package com.tencent.tws.filetransfermanager;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import standin.StandInWatch;

public class FileTransferManager {
    /** onError codes. */
    public static final int ERROR_NO_LINK = 1;
    public static final int ERROR_READ = 2;
    public static final int ERROR_NO_SPACE = 3;

    private static final int CHUNK = 64 * 1024;
    private static final FileTransferManager instance = new FileTransferManager();

    private long lastId;
    private final Set<Long> cancelled = new HashSet<Long>();

    /** Called on the main looper; after onEnd or onError nothing more comes for that file. */
    public interface FileTransferListener {
        void onProgress(long sentBytes, long totalBytes);

        /** watchPath is where the watch keeps the file, e.g. "/music/a.mp3". */
        void onEnd(String watchPath);

        void onError(int code);
    }

    public static FileTransferManager getInstance() {
        return instance;
    }

    /**
     * Sends the file in chunks, each posted on the main looper, and returns the transfer id. Fails
     * with ERROR_NO_LINK when the Wi-Fi link is down (checked at every chunk), ERROR_NO_SPACE when
     * the watch has less free space than the file's size, ERROR_READ when the file cannot be read.
     */
    public synchronized long sendFile(String localPath, FileTransferListener listener) {
        long id = ++lastId;
        new Handler(Looper.getMainLooper()).post(new Sending(id, new File(localPath), listener));
        return id;
    }

    /** Stops the transfer before its next chunk; the listener hears nothing more. */
    public synchronized void cancel(long transferId) {
        cancelled.add(transferId);
    }

    private synchronized boolean isCancelled(long id, boolean forget) {
        return forget ? cancelled.remove(id) : cancelled.contains(id);
    }

    private class Sending implements Runnable {
        private final long id;
        private final File file;
        private final FileTransferListener listener;
        private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        private InputStream in;
        private long total;

        Sending(long id, File file, FileTransferListener listener) {
            this.id = id;
            this.file = file;
            this.listener = listener;
        }

        @Override
        public void run() {
            StandInWatch watch = StandInWatch.getInstance();
            if (isCancelled(id, true)) {
                close();
                return;
            }
            if (!watch.isWifiLinked()) {
                close();
                listener.onError(ERROR_NO_LINK);
                return;
            }
            try {
                if (in == null) {
                    total = file.length();
                    if (total > watch.getFreeBytes()) {
                        listener.onError(ERROR_NO_SPACE);
                        return;
                    }
                    in = new FileInputStream(file);
                }
                byte[] buf = new byte[CHUNK];
                int n = in.read(buf);
                if (n > 0) {
                    sent.write(buf, 0, n);
                    listener.onProgress(sent.size(), total);
                    new Handler(Looper.getMainLooper()).post(this);
                    return;
                }
                close();
                listener.onEnd(watch.storeFile(file.getName(), sent.toByteArray()));
            } catch (IOException e) {
                close();
                listener.onError(ERROR_READ);
            }
        }

        private void close() {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                in = null;
            }
        }
    }
}
