// Stand-in for the TWS host's FileTransferManagerV2: the Wi-Fi pipe from the phone to a PACEBOHAI
// watch, here standin.StandInWatch. sendWifiInfo has the watch join the phone's network, which opens
// the pipe (the watch's Wi-Fi link); sendFile copies a phone file into the watch's songs.
package com.tencent.tws.filetransfermanager.protoband;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.StandInWatch;

/**
 * Listener calls come later on the main looper for sendWifiInfo, on the calling thread for close,
 * on a thread of their own for sendFile.
 */
public class FileTransferManagerV2 {
    /** onError: the watch could not join the network. */
    private static final int ERROR_WIFI_CONNECT = 2;
    /** onError: no pipe, or the file could not be read. */
    private static final int ERROR_SOCKET_TIMEOUT = 1015;
    /** onPipeDisconnect: the transfer was closed on the phone. */
    private static final int DISCONNECT_USER_CANCEL = 3;
    private static final int STEPS = 4;

    public interface OnFtV2Listener {
        /** One file is on the watch. */
        void onEnd(long sentSize, long speed);

        void onError(int code);

        void onPipeConnect();

        void onPipeDisconnect(int reason);

        void onProgress(int percent, long sent, long total);
    }

    private static FileTransferManagerV2 instance;

    private final StandInWatch watch = StandInWatch.getInstance();
    private volatile OnFtV2Listener listener;
    private volatile boolean closed;

    public static synchronized FileTransferManagerV2 getInstance() {
        if (instance == null) {
            instance = new FileTransferManagerV2();
        }
        return instance;
    }

    public void setOnFtV2Listener(OnFtV2Listener l) {
        listener = l;
    }

    /**
     * The watch joins ssid and the pipe opens, with the stand-in watch's Wi-Fi answer (it needs the
     * Bluetooth link to hear of it; watch.wifi.result forces a failure).
     */
    public void sendWifiInfo(final String ssid, String password) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ssid == null || watch.linkWifi() != 0) {
                    listener.onError(ERROR_WIFI_CONNECT);
                } else {
                    listener.onPipeConnect();
                }
            }
        });
    }

    public boolean isWifiPipeConnect() {
        return watch.isWifiLinked();
    }

    /** Sends the file in a few steps, each reported by onProgress; the watch lists it as a song named by the file. */
    public void sendFile(final String localPath, String remoteDir) {
        closed = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(new File(localPath));
            }
        }).start();
    }

    private void transfer(File file) {
        long start = System.nanoTime();
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            data = null;
        }
        if (data == null || !watch.isWifiLinked()) {
            listener.onError(ERROR_SOCKET_TIMEOUT);
            return;
        }
        for (int i = 1; i <= STEPS; i++) {
            if (closed) {
                return;
            }
            listener.onProgress(100 * i / STEPS, (long) data.length * i / STEPS, data.length);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        watch.storeFile(name, data);
        watch.addSong(StandInWatch.PERSONAL_LIST, dot > 0 ? name.substring(0, dot) : name, "", "", 0,
                data.length, StandInWatch.MUSIC_DIR + name);
        long ms = Math.max(1, (System.nanoTime() - start) / 1000000);
        listener.onEnd(data.length, data.length * 1000L / ms);
    }

    /** The stand-in has one transfer mode. */
    public void setTransferMode(int mode) {
    }

    /** Stops the file being sent and closes the pipe. */
    public void close() {
        closed = true;
        watch.setWifiLinked(false);
        listener.onPipeDisconnect(DISCONNECT_USER_CANCEL);
    }

    public void disConnectWifi() {
        watch.setWifiLinked(false);
    }
}
