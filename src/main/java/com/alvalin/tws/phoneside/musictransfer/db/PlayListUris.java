/*
 * Holds the content URIs for the provider's playlist and musiclist tables, which MusicDataManager
 * passes to the content resolver.
 */
package com.alvalin.tws.phoneside.musictransfer.db;

import android.net.Uri;

public class PlayListUris {
    public static final Uri PLAYLIST_URI  = Uri.parse("content://com.alvalin.tws.music.providers.playlist/playlist");

    public static final Uri MUSICLIST_URI = Uri.parse("content://com.alvalin.tws.music.providers.playlist/musiclist");
}
