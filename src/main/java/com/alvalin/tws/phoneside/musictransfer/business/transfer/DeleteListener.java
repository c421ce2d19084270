package com.alvalin.tws.phoneside.musictransfer.business.transfer;

/**
 * Hears one TransferManager transfer. TransferManager calls the first four; by default each passes
 * its values on to the other name of the same event (the names MusicTransferActivity uses), so a
 * listener overrides whichever set it likes.
 */
public interface DeleteListener {
    /** One more song is on the watch: count sent so far, its local path, its path on the watch. */
    default void onProgress(int count, String url, String deviceId) {
        onFileTransferred(count, url, deviceId);
    }

    /** Stopped by an error, resumable; errorCode 11: the watch has no space left. */
    default void onError(int errorCode, int count) {
        onTransferInterrupted(errorCode, count);
    }

    default void onComplete(int count) {
        onTransferComplete(count);
    }

    default void onCancel(int count) {
        onTransferStopped(count);
    }

    default void onFileTransferred(int count, String localPath, String watchPath) {
    }

    default void onTransferInterrupted(int errorCode, int count) {
    }

    default void onTransferComplete(int successTotal) {
    }

    default void onTransferStopped(int successTotal) {
    }
}
