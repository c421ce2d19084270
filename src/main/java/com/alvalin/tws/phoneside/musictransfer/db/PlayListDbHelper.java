/*
 * Creates and versions the SQLite file "Music.db" that backs the provider. It holds a playlist
 * table and a musiclist table, and song rows carry the name and listid of their list. Both tables
 * are built in onCreate. An upgrade from a lower version drops both tables and rebuilds them
 * empty, so all stored lists and songs are lost.
 */
package com.alvalin.tws.phoneside.musictransfer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlayListDbHelper extends SQLiteOpenHelper {
    /**
     * Set only when onCreate runs, that is, when the tables are first built.
     */
    private SQLiteDatabase database = null;
    /**
     * name, status and listid are NOT NULL with no default, so every playlist insert must supply
     * them; the other text columns default to ''.
     */
    private final String createPlayListTableSql = String
                   .format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY,%s TEXT NOT NULL,%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER NOT NULL,%s INTEGER NOT NULL);",
                           new Object[] {
                "playlist",
                "_id",
                "name",
                "description",
                "preview_url",
                "cover_url",
                "status",
                "listid"
            });

    /**
     * name, title, artist, duration and size are NOT NULL with no default, so an insert that
     * leaves out any of them fails. The other INTEGER columns default to 0, and album and the
     * three URL columns default to ''.
     */
    private final String createMusicListTableSql = String
                   .format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY,%s INTEGER DEFAULT 0,%s TEXT NOT NULL,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT NOT NULL,%s TEXT NOT NULL,%s TEXT DEFAULT '',%s INTEGER NOT NULL,%s INTEGER NOT NULL,%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0);",
                           new Object[] {
                "musiclist",
                "_id",
                "listid",
                "name",
                "id",
                "albumid",
                "title",
                "artist",
                "album",
                "duration",
                "size",
                "url",
                "local_url",
                "watch_url",
                "lastModified",
                "invalid",
                "status"
            });

    public PlayListDbHelper(Context context) {
        // Version 2: an existing file with a lower version goes through onUpgrade on first open.
        super(context, "Music.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.database = db;
        this.database.execSQL(createPlayListTableSql);
        this.database.execSQL(createMusicListTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS playlist");
        db.execSQL("DROP TABLE IF EXISTS musiclist");
        onCreate(db);
    }
}
