/*
 * Callback that MusicBusiness runs whenever its stored playlists change.
 */
package com.alvalin.tws.phoneside.musictransfer.business;

public interface StoreObserver {
    void onStoreChanged();
}
