package com.alvalin.tws.phoneside.musictransfer.business.task;

/**
 * business.delete.DeleteListener under the names the song list screen uses: each call is passed on
 * to its onDelete name.
 */
public interface DeleteListener extends com.alvalin.tws.phoneside.musictransfer.business.delete.DeleteListener {
    void onDeleteProgress(int progress, String playList, String title);

    void onDeleteError(int deletedCount, int errorCode);

    void onDeleteCancel(int deletedCount);

    void onDeleteComplete(int deletedCount);

    default void onProgress(int currentProgress, String playList, String title) {
        onDeleteProgress(currentProgress, playList, title);
    }

    default void onError(int totalSuccess, int errorCode) {
        onDeleteError(totalSuccess, errorCode);
    }

    default void onCancel(int totalSuccess) {
        onDeleteCancel(totalSuccess);
    }

    default void onComplete(int totalSuccess) {
        onDeleteComplete(totalSuccess);
    }
}
