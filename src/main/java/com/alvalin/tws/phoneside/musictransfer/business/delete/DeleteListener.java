package com.alvalin.tws.phoneside.musictransfer.business.delete;

/**
 * Hears a DeleteTask, always on the main thread.
 */
public interface DeleteListener {
    /** All songs are deleted; totalSuccess is how many. */
    void onComplete(int totalSuccess);

    /** Stopped by errorCode (DeleteTask.ERROR_*) after totalSuccess songs; start(false) goes on. */
    void onError(int totalSuccess, int errorCode);

    /** One more song is deleted: the count so far, its playlist and its title. */
    void onProgress(int currentProgress, String playList, String title);

    /** Cancelled after totalSuccess songs were deleted. */
    void onCancel(int totalSuccess);
}
