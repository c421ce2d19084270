/*
 * Drives a batch transfer of songs from the phone to a watch and keeps the phone's copy of the
 * watch's song list. setMusicToSend fills a blocking queue and records the batch's song count and
 * byte total. startTransfer writes a start marker over the BLE protocol and starts one send
 * thread, which takes a semaphore permit, takes the next song and hands it to
 * FileTransferManagerV2. The single file-transfer listener hands the permit back when a song ends
 * or after a reconnect retry; on errors and pipe disconnects it hands the permit back and resets
 * the queue and flags. When the byte total is reached, an end marker is written and the watch's
 * song list is re-read into the watch and shown lists.
 */
package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvalin.SmartBle;
import com.alvalin.future.FailCallback;
import com.alvalin.future.SuccessCallback;
import com.alvalin.protocal.IPaceProtocal;
import com.alvalin.protocal.model.music.PaceMusic;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.util.MusicPrefs;
import com.tencent.tws.filetransfermanager.protoband.FileTransferManagerV2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;

import qrom.component.log.QRomLog;

import tws.component.log.TwsLog;

public class MusicTransferManager {
    private static final String TAG = "BohaiMusicManager";

    /**
     * Built lazily by getInstance; the constructor registers the internal listener and caches the
     * protocol object, so every caller shares one queue, one set of flags and one set of
     * listeners.
     */
    private static MusicTransferManager instance;
    private final FileTransferManagerV2 transferManager;

    private final IPaceProtocal protocal;

    /**
     * Set by the send thread right after a file is handed over; error and disconnect handlers act
     * only while it is true, and clear it when they abort the batch.
     */
    private boolean isTransferring;// 正在传歌
    /**
     * Raised when pipe-disconnect reason 8 aborts a running batch; a later error 1015 then only
     * clears flags, and reason 3 skips its permit release.
     */
    private boolean isSocketUnhost;
    /**
     * Raised when error 1015 aborts a running batch; reason 3 then skips its permit release
     * because 1015 already returned one.
     */
    private boolean isSocketTimeout;
    /**
     * Set by error 1014; the next pipe connect during a transfer re-queues the current song at the
     * head of the queue and clears this flag.
     */
    private boolean isRetry;

    private ArrayList<MusicItem> watchMusicList = new ArrayList<MusicItem>();
    private ArrayList<MusicItem> listShowMusicList = new ArrayList<MusicItem>();

    /**
     * Songs waiting to be sent; the send thread blocks on take() until one is available.
     * setMusicToSend appends to it and resetTransferState empties it.
     */
    private BlockingDeque<MusicInfo> sendQueue = new LinkedBlockingDeque<MusicInfo>();
    /**
     * Song count and byte total of the last list given to setMusicToSend; both feed the progress
     * figures, and the byte total also decides when a batch is complete.
     */
    private int maxSendCount = 0;
    private long maxSendSize = 0;
    /**
     * Bytes of the songs fully sent in this batch, summed in onOneMusicSent; progress adds the
     * in-flight file's bytes to this value.
     */
    private long nowSendSize = 0;
    private long nowSpeed = 0;
    /**
     * Song last taken by the send thread; it is re-queued on retry and appended to the shown list
     * when its file ends.
     */
    private MusicInfo currentMusic;
    private ArrayList<MusicInfo> currentMusicList;
    private int progressPercent;
    /**
     * True once a progress callback has reached the transfer listener in this batch;
     * startTransferImpl clears it and deleteCancelMusic reads it.
     */
    private boolean isCountUpdate;
    /**
     * Sent and total bytes of the in-flight file from the last progress callback;
     * deleteCancelMusic compares them to tell whether that file finished.
     */
    private long progressSize;
    private long progressMaxSize;
    private int maxRetry = 1;
    private int getMusicListRetry = 0;
    private int retryCount = 0;
    private int cancelGetMusicListRetry = 0;
    private int errorCount = 0;

    /**
     * The only listener given to FileTransferManagerV2. Most callbacks forward to the matching
     * optional outside listeners first and then update the batch state.
     */
    private final FileTransferManagerV2.OnFtV2Listener internalFtListener = new FileTransferManagerV2.OnFtV2Listener() {

        @Override
        public void onEnd(long sentSize, long speed) {
            // Batch bookkeeping runs before the external listener sees the end of the file.
            onOneMusicSent(sentSize, speed);

            if (externalFtListener != null) {
                externalFtListener.onEnd(sentSize, speed);
            }
        }

        @Override
        public void onError(int errorCode) {
            QRomLog.i(TAG, "mOnFtV2Listener errrCode :" + errorCode);
            QRomLog.i(TAG, "mOnFtV2Listener isSocketUnhost :" + isSocketUnhost);
            QRomLog.i(TAG, "mOnFtV2Listener isSocketTimeout :" + isSocketTimeout);

            if (null != pipeConnectListener) {
                pipeConnectListener.onTransferError(errorCode);
            }

            if (errorListener != null) {
                errorListener.onError(errorCode);
            }

            // Error 1014 only arms a retry; no permit is returned until onPipeConnect re-queues
            // the song.
            if (errorCode == 1014) {
                isRetry = true;
            } else if (errorCode == 1015) {
                QRomLog.d(TAG, "isTransfering " + isTransferring);
                if (isTransferring) {
                    // With isSocketUnhost raised by reason 8, only the flags are cleared and no
                    // permit is returned. Otherwise the batch is aborted here: the end marker is
                    // written, the queue is emptied, the thread reference is dropped and one
                    // permit is returned.
                    if (isSocketUnhost) {
                        isSocketTimeout = false;
                        isTransferring = false;
                    } else {
                        sendRefreshEnd();
                        QRomLog.d(TAG,
                                "onPipeDisconnect 1015 before availablePermits ："
                                        + sendSemaphore.availablePermits());
                        resetTransferState();

                        isTransferring = false;
                        isSocketTimeout = true;
                        // A send thread waiting in acquire() gets this permit, sees it is no
                        // longer sendThread, gives the permit back and exits.
                        releaseSemaphore();
                    }
                }
                isRetry = false;

            } else {
                isSocketTimeout = false;
                isRetry = false;
                // Every other code writes the error period to the watch; the queue, thread and
                // permit are not touched here.
                protocal.writeMusicRefresh(IPaceProtocal.MusicRefreshPeriod.PERIOD_ERROR)
                        .fail(new FailCallback() {

                            @Override
                            public void onFail(Throwable t) {
                                QRomLog.d(TAG, "writeMusicRefresh PERIOD_ERROR onFail "
                                        + t.getMessage());
                            }
                        }).success(new SuccessCallback<Void>() {

                            @Override
                            public void onSuccess(Void result) {
                                QRomLog.d(TAG, "writeMusicRefresh PERIOD_ERROR success ");
                            }
                        });
            }
        }

        @Override
        public void onPipeConnect() {
            QRomLog.i(TAG, "mOnFtV2Listener onPipeConnect isRetry " + isRetry + " isTransfering "
                    + isTransferring);

            if (null != pipeConnectListener) {
                pipeConnectListener.onPipeConnect();
            }
            // Resending needs both an armed retry and a batch in progress. The song whose send
            // failed goes to the head of the queue, and one permit lets the send thread take it
            // again.
            if (isRetry && isTransferring) {
                if (currentMusic != null) {
                    QRomLog.d(TAG, "addFirst " + currentMusic.getTitle());
                    sendQueue.addFirst(currentMusic);
                    QRomLog.d(TAG, "mSendQueue size " + sendQueue.size());
                    releaseSemaphore();
                    isRetry = false;
                }
            }
        }

        @Override
        public void onPipeDisconnect(int reason) {
            QRomLog.i(TAG, "onPipeDisconnect " + reason);
            QRomLog.i(TAG, "onPipeDisconnect mOnPipeConnectListener "
                    + pipeConnectListener);
            if (null != pipeConnectListener) {
                pipeConnectListener.onPipeDisconnect(reason);
            }
            if (errorListener != null) {
                errorListener.onError(reason);
            }
            // Reasons 3, 11 and 8 abort a running batch: the end marker is written, state is
            // reset, and a permit is returned unless a flag shows one was already returned. Reason
            // 7 and all other reasons only reach the forwarded listeners.
            switch (reason) {
                case 3: {
                    QRomLog.i(TAG, "CONNECT_FAIL_USER_CANCEL " + isTransferring);
                    if (isTransferring) {
                        sendRefreshEnd();

                        resetTransferState();

                        isTransferring = false;
                        QRomLog.d(TAG, "3 isSocketTimeout " + isSocketTimeout + "  isSocketUnhost "
                                + isSocketUnhost);
                        // Skipped when error 1015 or reason 8 has already returned the permit for
                        // this batch.
                        if (!isSocketTimeout && !isSocketUnhost) {
                            QRomLog.d(TAG,
                                    "onPipeDisconnect 3 before availablePermits ："
                                            + sendSemaphore.availablePermits());
                            releaseSemaphore();
                        }
                    }
                    break;
                }
                case 11: {
                    QRomLog.d(TAG, "DM_CHANGE_WIFI_STATE " + isTransferring);
                    if (isTransferring) {
                        sendRefreshEnd();
                        QRomLog.d(TAG,
                                "onPipeDisconnect 11 before availablePermits ："
                                        + sendSemaphore.availablePermits());
                        resetTransferState();

                        QRomLog.d(TAG, "onPipeDisconnect 11 isReleaseLock " + MusicPrefs.isReleaseLock());
                        // The release-lock pref is set by startTransferImpl and cleared by
                        // releaseThread and here, so this path returns a permit only while the
                        // batch has not already handed one back through those calls.
                        if (MusicPrefs.isReleaseLock()) {
                            QRomLog.d(TAG, "onPipeDisconnect 11 release ");
                            releaseSemaphore();
                            MusicPrefs.setReleaseLock(false);
                        }
                        isTransferring = false;
                    }
                    break;
                }

                case 7: {
                    QRomLog.i(TAG, "onPipeDisconnect 7");
                    break;
                }

                case 8: {
                    QRomLog.i(TAG, "onPipeDisconnect 8 " + isTransferring);
                    // A running batch is aborted and marked by isSocketUnhost so a later 1015 does
                    // not return a second permit; when idle, both flags are simply cleared.
                    if (isTransferring) {
                        sendRefreshEnd();
                        QRomLog.d(TAG,
                                "onPipeDisconnect 8 before availablePermits ："
                                        + sendSemaphore.availablePermits());
                        resetTransferState();

                        isTransferring = false;
                        isSocketUnhost = true;
                        releaseSemaphore();
                    } else {
                        isSocketUnhost = false;
                        isTransferring = false;
                    }

                    break;
                }

                default:
                    break;
            }
        }

        @Override
        public void onProgress(int percent, long sent, long total) {

            if (externalFtListener != null) {
                externalFtListener.onProgress(percent, sent, total);
            }

            // Stored even without a transfer listener, so deleteCancelMusic can judge the last
            // file.
            progressSize = sent;
            progressMaxSize = total;
            if (musicTransferListener != null) {
                int count = sendQueue.size();
                // Batch percent counts finished bytes plus the in-flight file's bytes: 3,000,000
                // done plus 2,000,000 sent of a 10,000,000-byte batch gives 50. The current count
                // is the number of songs no longer queued, so 4 songs with 2 still queued reports
                // 2, the in-flight song included.
                progressPercent = (int) (100 * (nowSendSize + sent) / maxSendSize);
                QRomLog.v(TAG, "onProgress outProcess : " + progressPercent + " progress : " + percent);
                musicTransferListener.onTransferProgress(progressPercent, maxSendCount - count,
                        maxSendCount, maxSendSize, nowSendSize + sent);
                isCountUpdate = true;
            }
        }
    };

    /**
     * The current send thread; a running thread exits once this field no longer points at it, so
     * nulling it retires that thread.
     */
    private Thread sendThread;
    private boolean isThreadRun = false;

    private final int port = 7777;
    private final String host = "10.245.11.147";

    /**
     * Starts with one permit. The send thread takes one per song, so only one file is handed over
     * until a callback releases another permit.
     */
    private Semaphore sendSemaphore = new Semaphore(1);

    private OnMusicController musicController;
    private OnMusicTransferListener musicTransferListener;
    private OnPipeConnectListener pipeConnectListener;
    private OnStateListener stateListener;
    private OnErrorListener errorListener;
    private OnTimeoutListener timeoutListener;
    private FileTransferManagerV2.OnFtV2Listener externalFtListener;

    private Timer timer;
    private TimerTask timerTask;

    private MusicTransferManager() {
        transferManager = FileTransferManagerV2.getInstance();
        registerFtListener();
        protocal = SmartBle.getInstance().getProtocal();
    }

    public static MusicTransferManager getInstance() {
        if (instance == null) {
            synchronized (MusicTransferManager.class) {
                if (instance == null) {
                    instance = new MusicTransferManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ends a batch: retires the send thread, reports the count, clears the flags, sets transfer
     * mode 0 and writes the end marker. The watch list is re-read, with a fresh retry budget, only
     * after that write succeeds. Callers reach this only with musicTransferListener set, which
     * onTransferPercent needs.
     */
    private void onCompleteProcess() {
        QRomLog.d(TAG, "onCompleteProcess before releaseThread ");

        releaseThread();
        musicTransferListener.onTransferPercent(maxSendCount);
        isTransferring = false;
        isSocketUnhost = false;
        isSocketTimeout = false;

        resetTransferMode();
        protocal.writeMusicRefresh(IPaceProtocal.MusicRefreshPeriod.PERIOD_END)
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable t) {
                        QRomLog.d(TAG, "writeMusicRefresh PERIOD_END onFail" + t.getMessage());
                    }
                }).success(new SuccessCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        QRomLog.d(TAG, "writeMusicRefresh PERIOD_END onSuccess  getWatchMusic ");
                        resetGetMusicRetry();
                        getWatchMusic();
                    }
                });
    }

    /**
     * Used when a batch is aborted. If the watch is connected, the end marker is written and a
     * successful write re-reads the list to settle the cancelled song. If the write fails or the
     * watch is disconnected, a pending-cancel flag is stored instead.
     */
    private void sendRefreshEnd() {
        MusicPrefs.setSendFinished(false);
        if (SmartBle.getInstance().isConnect()) {
            protocal.writeMusicRefresh(IPaceProtocal.MusicRefreshPeriod.PERIOD_END)
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Throwable t) {
                            QRomLog.d(TAG, "writeMusicRefresh PERIOD_END onFail " + t.getMessage());
                            MusicPrefs.setPendingCancelDelete(true);
                        }
                    }).success(new SuccessCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            QRomLog.d(TAG, "writeMusicRefresh PERIOD_END success ");
                            cancelGetWatchMusic();
                        }
                    });
        } else {
            QRomLog.d(TAG, "watch disconnect");
            MusicPrefs.setPendingCancelDelete(true);
        }
    }

    private void resetTransferMode() {
        transferManager.setTransferMode(0);
    }

    /**
     * Drops the thread reference and the run flag so the thread exits at its next check, forgets
     * the current song, empties the queue and zeroes the byte counters. The batch count and byte
     * total stay until the next setMusicToSend.
     */
    private void resetTransferState() {
        sendThread = null;
        clearCurrentMusic();
        sendQueue.clear();
        nowSendSize = 0;
        nowSpeed = 0;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void setMusicController(OnMusicController l) {
        this.musicController = l;
    }

    public void setMusicTransferListener(OnMusicTransferListener l) {
        this.musicTransferListener = l;
    }

    public void setPipeConnectListener(OnPipeConnectListener l) {
        this.pipeConnectListener = l;
    }

    public void setTimeoutListener(OnTimeoutListener l) {
        this.timeoutListener = l;
    }

    public void setErrorListener(OnErrorListener l) {
        this.errorListener = l;
    }

    public void setStateListener(OnStateListener l) {
        this.stateListener = l;
    }

    public void setExternalFtListener(FileTransferManagerV2.OnFtV2Listener l) {
        this.externalFtListener = l;
    }

    /**
     * 注册listener
     */
    private void registerFtListener() {
        // Called again by startTransferImpl and sendWifiInfo, so the shared transfer manager
        // reports to this listener before each use.
        transferManager.setOnFtV2Listener(internalFtListener);
    }

    /**
     * Handles the end of one file: appends it to the shown list if the pref asks for that, adds
     * its size and speed to the batch totals, and marks the send finished.
     */
    private void onOneMusicSent(long sendedSize, long sendedSpeed) {
        QRomLog.d(TAG, "onOneMusicSendEnd " + sendedSize);
        QRomLog.d(TAG, "onOneMusicSendEnd " + sendedSpeed);

        addResumeMusicToList();
        nowSendSize += sendedSize;
        nowSpeed += sendedSpeed;

        QRomLog.d(TAG, "onOneMusicSendEnd   mNowSendSize " + nowSendSize);
        QRomLog.d(TAG, "onOneMusicSendEnd   mNowSpeed " + nowSpeed);
        QRomLog.d(TAG, "onOneMusicSendEnd   mOnMusicTransferListener " + musicTransferListener);

        MusicPrefs.setSendFinished(true);
        // The rest depends on the transfer listener: without one, no permit is released and the
        // batch does not complete here.
        if (musicTransferListener != null) {
            int count = sendQueue.size();
            QRomLog.d(TAG, "onOneMusicSendEnd   mSendQueue count " + sendQueue.size());
            QRomLog.d(TAG, "onOneMusicSendEnd   mMaxSendCount " + maxSendCount);

            QRomLog.d(TAG, "mMaxSendSize  " + maxSendSize);

            // A multi-song batch is judged complete by bytes. When the summed sizes equal the
            // batch total the batch ends; otherwise a permit lets the thread take the next song.
            // Sizes 4 and 6 in a total of 10 give 4 after the first file and 10 after the second.
            if (maxSendCount > 1) {
                boolean allSent = nowSendSize == maxSendSize;
                QRomLog.d(TAG, "onOneMusicSendEnd   ischuanwan " + allSent);
                if (allSent) {
                    nowSendSize = 0;
                    nowSpeed = 0;
                    onCompleteProcess();
                } else {
                    releaseSemaphore();

                }

            } else if (count == 0) {
                nowSendSize = 0;
                nowSpeed = 0;

                onCompleteProcess();
            }
        }

    }

    /**
     * Sums fileSize over each song; a null list gives 0.
     */
    private long sumMusicSize(ArrayList<MusicInfo> list) {
        long sum = 0;
        if (list != null) {
            for (MusicInfo musicInfo : list) {
                sum += musicInfo.fileSize;
            }
        }
        return sum;
    }

    /**
     * Starts a batch queued by setMusicToSend. The start-marker write is not awaited; its result
     * is only logged.
     */
    private void startTransferImpl() {
        QRomLog.d(TAG, "startTransferImp");
        registerFtListener();
        MusicPrefs.setReleaseLock(true);
        isThreadRun = true;
        protocal.writeMusicRefresh(IPaceProtocal.MusicRefreshPeriod.PERIOD_START)
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable t) {
                        QRomLog.d(TAG, "writeMusicRefresh PERIOD_START fail " + t.getMessage());
                    }
                }).success(new SuccessCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        QRomLog.d(TAG, "writeMusicRefresh PERIOD_START onSuccess ");
                    }
                });
        if (musicTransferListener != null) {
            // Reports 0 of maxSendCount so the batch shows before the first file ends.
            // isCountUpdate is cleared so deleteCancelMusic knows no real progress has arrived
            // yet.
            musicTransferListener.onTransferProgress(0, 0, maxSendCount, maxSendSize, nowSendSize);

            isCountUpdate = false;
        }
        // An existing thread is reused; it keeps looping while it is still sendThread and
        // isThreadRun holds.
        if (sendThread != null) {
            QRomLog.d(TAG, "creatRequestThread state:" + sendThread.getState());
        } else {
            sendThread = new Thread(new Runnable() {

                public void run() {
                    QRomLog.d(TAG, "thread Run ..." + MusicTransferManager.this.isThreadRun);

                    try {
                        while (isThreadRun) {
                            QRomLog.d(TAG, "thread before 可用的许可数目为： "
                                    + sendSemaphore.availablePermits());
                            // Blocks until a callback returns the permit for the previous song;
                            // the first song uses the initial permit.
                            sendSemaphore.acquire();
                            QRomLog.d(TAG, "thread after  可用的许可数目为： "
                                    + sendSemaphore.availablePermits());
                            // A completed or aborted batch let go of this thread (releaseThread,
                            // resetTransferState) and returned the permit: it goes back for the
                            // next batch's thread, and this one ends.
                            if (sendThread != Thread.currentThread()) {
                                sendSemaphore.release();
                                break;
                            }
                            // Blocks until a song is queued.
                            currentMusic = sendQueue.take();
                            TwsLog.d(TAG, "musicInfo " + currentMusic);
                            if (currentMusic != null) {
                                TwsLog.d(TAG, "sendFile  " + currentMusic.getFilePath());

                                transferManager.sendFile(currentMusic.getFilePath(), "0:/music");
                                // Set only after the hand-over, so a callback that arrives before
                                // this line sees the earlier value.
                                isTransferring = true;
                            } else {
                                TwsLog.d(TAG, "musicInfo null");
                            }

                        }
                    } catch (InterruptedException e) {
                        // Any exception ends the loop and clears the thread reference, so the next
                        // startTransfer creates a new thread.
                        QRomLog.d(TAG, "thread InterruptedException, closing." + e.getMessage());
                        e.printStackTrace();
                        isThreadRun = false;
                        sendThread = null;
                    } catch (Exception e) {
                        QRomLog.d(TAG, "thread Exception, closing...." + e.getMessage());
                        e.printStackTrace();
                        isThreadRun = false;
                        sendThread = null;
                    }
                }
            });
            sendThread.setPriority(Thread.MAX_PRIORITY);
            sendThread.start();
        }
    }

    /**
     * Hands the Wi-Fi credentials to the transfer manager on a new thread, after re-registering
     * the internal listener so its callbacks arrive here.
     */
    public void sendWifiInfo(final String ssid, final String psw) {
        QRomLog.i(TAG, "sendWifiInfo");
        registerFtListener();
        new Thread(new Runnable() {
            @Override
            public void run() {
                transferManager.sendWifiInfo(ssid, psw);
            }
        }).start();

    }

    /**
     * Copies the contents, so later adds or removes on the caller's list don't change this one;
     * the getter returns the manager's own list.
     */
    public void setWatchMusicList(ArrayList<MusicItem> list) {
        watchMusicList.clear();
        watchMusicList.addAll(list);
    }

    /**
     * True only when an active network exists and is Wi-Fi; no active network gives false.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();

        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public long getMaxSendSize() {
        return maxSendSize;
    }

    public void replaceShowMusicList(ArrayList<MusicItem> list) {
        clearShowMusicList();
        listShowMusicList.addAll(list);
    }

    /**
     * Each call adds one permit, and Semaphore does not cap permits at the initial count. Every
     * call therefore lets the send thread take one more song, or lets a retired thread wake and
     * exit.
     */
    public void releaseSemaphore() {

        QRomLog.d(TAG, "onOneMusicSendEnd before  releaseSemaphore "
                + sendSemaphore.availablePermits());
        sendSemaphore.release();
        QRomLog.d(TAG, "onOneMusicSendEnd after  releaseSemaphore "
                + sendSemaphore.availablePermits());

    }

    public void addToShowMusicList(ArrayList<MusicItem> list) {
        QRomLog.d(TAG, "addListShowMusicList " + getShowMusicList().size());
        listShowMusicList.addAll(list);
    }

    private void resetGetMusicRetry() {
        getMusicListRetry = 0;
    }

    private void resetCancelGetMusicRetry() {
        cancelGetMusicListRetry = 0;
    }

    /**
     * Settles the pending-cancel flag from the last progress. If the last file stopped short and
     * the watch is connected, the flag is cleared only when no progress has reached the listener.
     * Otherwise the flag is set exactly when the watch is disconnected.
     */
    public void deleteCancelMusic() {
        QRomLog.d(TAG, "deleteCancelMusic progressSize " + progressSize);
        QRomLog.d(TAG, "deleteCancelMusic progressMaxSize " + progressMaxSize);
        if (progressSize != progressMaxSize && SmartBle.getInstance().isConnect()) {
            QRomLog.v(TAG, "isCountUpate " + isCountUpdate);
            if (isCountUpdate) {
                QRomLog.v(TAG, "deleteCancelSong");
            } else {
                QRomLog.v(TAG, "not deleteCancelSong");
                MusicPrefs.setPendingCancelDelete(false);
            }
        } else {
            if (!SmartBle.getInstance().isConnect()) {
                MusicPrefs.setPendingCancelDelete(true);
            } else {
                MusicPrefs.setPendingCancelDelete(false);

            }
        }

    }

    /**
     * Must precede startTransfer. The count and byte total come from this list alone, while its
     * songs are appended to whatever is still queued.
     */
    public void setMusicToSend(ArrayList<MusicInfo> musicInfos) {
        maxSendCount = musicInfos.size();
        QRomLog.d(TAG, "setMusic2Send:" + maxSendCount);
        maxSendSize = sumMusicSize(musicInfos);
        sendQueue.addAll(musicInfos);
        QRomLog.d(TAG, "setMusic2Send  mMaxSendSize :" + maxSendSize);
        QRomLog.d(TAG, "setMusic2Send  mSendQueue :" + sendQueue.size());
    }

    public boolean isWifiPipeConnected() {
        return transferManager.isWifiPipeConnect();
    }

    /**
     * One-shot timer of five minutes (300,000 ms) that calls the timeout listener if one is set;
     * each call creates a new Timer.
     */
    public void startTimer() {
        QRomLog.d(TAG, "startTimer");
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (null != timeoutListener) {
                    QRomLog.d(TAG, "timeFinish");
                    timeoutListener.onTimeout();
                }

            }
        };
        timer.schedule(timerTask, 5 * 60 * 1000);
    }

    public void stopTimer() {
        QRomLog.d(TAG, "stopTimer ");
        // Cancelling the timer also drops its pending task.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public ArrayList<MusicItem> getWatchMusicList() {
        return watchMusicList;
    }

    public ArrayList<MusicItem> getShowMusicList() {
        return listShowMusicList;
    }

    public void clearShowMusicList() {
        listShowMusicList.clear();
    }

    public int getShowMusicCount() {
        return listShowMusicList.size();
    }

    /**
     * Adds up getDuration() of each shown item; an empty list gives 0.
     */
    public long getShowMusicTotalSize() {
        long sum = 0;
        Iterator<MusicItem> musicItems = listShowMusicList.iterator();
        while (musicItems.hasNext()) {
            MusicItem musicItem = musicItems.next();
            sum += musicItem.getDuration();
        }
        return sum;
    }

    /**
     * Reads the watch's free space and passes it to the music controller, or passes on the
     * failure.
     */
    public void queryWatchSpace() {

        SmartBle.getInstance().getProtocal().readDiscSurplus()
                .fail(new FailCallback() {

                    @Override
                    public void onFail(Throwable t) {
                        TwsLog.i(TAG, "readDiscSurplus onFail " + t.getMessage());
                        if (musicController != null) {
                            musicController.onGetFail(t);
                        }

                    }
                }).success(new SuccessCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer i) {
                        long spaceKb = i.longValue();
                        TwsLog.i(TAG, "onWatchSpace space : " + spaceKb);

                        // The reading is taken as kilobytes, turned into bytes, has 30 MiB held
                        // back and is clamped at 0: 100000 gives 102,400,000 - 31,457,280 =
                        // 70,942,720 bytes.
                        long space = spaceKb * 1024 - 30 * 1024 * 1024;
                        if (space < 0) {
                            space = 0;
                        }
                        if (musicController != null) {
                            TwsLog.i(TAG, "onGetWatchSpaceSuccess  space : " + space);
                            musicController.onGetWatchSpace(space);
                        }
                    }
                });

    }

    /**
     * Clears the run flag and the thread reference, then returns one permit so a thread blocked in
     * acquire can see it is retired. It also clears the release-lock pref so pipe-disconnect
     * reason 11 releases no further permit.
     */
    public void releaseThread() {
        QRomLog.d(TAG, "chuan over releaseThread :" + sendSemaphore.availablePermits());
        isThreadRun = false;
        sendThread = null;
        QRomLog.d(TAG, "thread " + sendThread);
        QRomLog.d(TAG, "isThreadRun " + isThreadRun);
        QRomLog.d(TAG, "mSendQueue " + sendQueue.size());
        QRomLog.d(TAG, "musicInfo " + currentMusic);
        releaseSemaphore();
        MusicPrefs.setReleaseLock(false);

    }

    /**
     * Also clears the run flag, so the send loop stops at its next check.
     */
    public void clearCurrentMusic() {
        isThreadRun = false;
        currentMusic = null;
    }

    /**
     * Closes the transfer manager and clears the abort and retry flags; the queue, thread and
     * semaphore are left as they are.
     */
    public void cancelTransfer() {
        QRomLog.d(TAG, "cancelTransfer ");
        transferManager.close();
        isSocketUnhost = false;
        isSocketTimeout = false;
        isRetry = false;
    }

    public void startTransfer() {
        startTransferImpl();
    }

    /**
     * When the pref asks for it, the current song is converted and appended to the shown list;
     * with no current song, an empty list is appended.
     */
    public void addResumeMusicToList() {
        TwsLog.d(TAG, "addonResumeMuiscList isNeedAddShowList  " + MusicPrefs.isNeedAddShowList());
        if (MusicPrefs.isNeedAddShowList()) {
            currentMusicList = new ArrayList<MusicInfo>();
            if (currentMusic != null) {
                currentMusicList.add(currentMusic);
                TwsLog.d(TAG, "addonResumeMuiscList musicInfo  " + currentMusic.getTitle());
            }
            TwsLog.d(TAG, "addonResumeMuiscList musicInfos  " + currentMusicList.size());
            ArrayList<MusicItem> musicEntityList = MusicTransferUtils
                    .fromLocalMusicList(currentMusicList);
            TwsLog.d(TAG, "addonResumeMuiscList  musicEntityList " + musicEntityList.size());
            addToShowMusicList(musicEntityList);
            TwsLog.d(TAG, "addonResumeMuiscList  getListShowMusicList " + getShowMusicList().size());
        }
    }

    public void disconnectWifi() {
        QRomLog.i(TAG, "disConnectWifi");
        transferManager.disConnectWifi();
    }

    /**
     * Reads the watch's song list into both lists and tells the controller. The counter rises
     * before the limit check, so at most three reads run until a success or onCompleteProcess
     * resets it.
     */
    public void getWatchMusic() {
        TwsLog.d(TAG, "getWatchMusic mGetMusicListRetry:" + getMusicListRetry);
        getMusicListRetry++;
        MusicPrefs.setGettingWatchMusic(true);
        if (getMusicListRetry > 3) {
            return;
        }
        protocal.readMusicList(null).fail(new FailCallback() {

            public void onFail(Throwable t) {
                TwsLog.d(TAG, "finishGetWatchMusic onFail" + t.getMessage());
                MusicPrefs.setGettingWatchMusic(false);

            }
        }).success(new SuccessCallback<List<PaceMusic>>() {
            @Override
            public void onSuccess(List<PaceMusic> pace) {
                TwsLog.d(TAG, "finishGetWatchMusic onSuccess");
                resetGetMusicRetry();
                ArrayList<MusicItem> list = MusicTransferUtils.fromPaceMusicList(pace);
                setWatchMusicList(list);
                TwsLog.d(TAG, "getWatchMusic synchronizeListShowMusicList " + list.size());
                replaceShowMusicList(list);

                MusicPrefs.setGettingWatchMusic(false);
                if (musicController != null) {
                    TwsLog.d(TAG, "mOnMusicController onGetMusic");
                    musicController.onGetMusic();
                }
            }
        });
    }

    /**
     * Re-reads the watch list after an abort and then calls deleteCancelMusic. Like getWatchMusic,
     * it stops after three attempts until a success resets the counter.
     */
    public void cancelGetWatchMusic() {
        TwsLog.d(TAG, "cancelGetWatchMusic mCancelGetMusicListRetry:" + cancelGetMusicListRetry);
        cancelGetMusicListRetry++;
        if (cancelGetMusicListRetry > 3) {
            return;
        }
        protocal.readMusicList(null).fail(new FailCallback() {

            @Override
            public void onFail(Throwable t) {
                TwsLog.d(TAG, "cancelGetWatchMusic onFail " + t.getMessage());
                // A failure with exactly this message leaves the pending-cancel flag untouched;
                // any other failure sets it.
                if("read page no data".equals(t.getMessage())){
                	
                }else{
                	MusicPrefs.setPendingCancelDelete(true);
                }
            }
        }).success(new SuccessCallback<List<PaceMusic>>() {
            @Override
            public void onSuccess(List<PaceMusic> pace) {
                TwsLog.d(TAG, "cancelGetWatchMusic onSuccess " + pace.size());
                resetCancelGetMusicRetry();
                ArrayList<MusicItem> list = MusicTransferUtils.fromPaceMusicList(pace);
                TwsLog.d(TAG, "cancelGetWatchMusic synchronizeList " + list.size());
                setWatchMusicList(list);
                replaceShowMusicList(list);
                TwsLog.d(TAG, "cancelGetWatchMusic deleteCancelMusic ");
                deleteCancelMusic();
            }
        });
    }

    public interface OnStateListener {
    }

    public interface OnTimeoutListener {
        void onTimeout();
    }

    /**
     * onTransferProgress gets the batch percent, songs taken, batch count, batch bytes and bytes
     * so far; onTransferPercent gets the batch count on completion.
     */
    public interface OnMusicTransferListener {
        void onTransferProgress(int percent, int current, int max, long totalSize, long currentSize);

        void onTransferPercent(int sentCount);
    }

    public interface OnMusicController {
        void onGetMusic();

        void onGetWatchSpace(long space);

        void onGetFail(Throwable t);
    }

    /**
     * Receives raw pipe-disconnect reasons and file-transfer error codes before this manager acts
     * on them.
     */
    public interface OnPipeConnectListener {
        void onPipeDisconnect(int code);

        void onPipeConnect();

        void onTransferError(int code);
    }

    public interface OnErrorListener {
        void onError(int code);
    }

}
