/*
 * Exposes the two tables of PlayListDbHelper under one provider authority, with the path
 * "playlist" as code 1 and "musiclist" as code 2. Each operation resolves its URI to a table name
 * and throws IllegalArgumentException for any other URI, including one with a row id appended.
 * Insert, update and delete notify observers of the URI they were given. query registers that same
 * URI on the cursor it returns. Database exceptions in insert, update and delete are caught and
 * printed, giving a null URI or a count of 0.
 */
package com.alvalin.tws.phoneside.musictransfer.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class PlayListProvider extends ContentProvider {
    private final String             tag              = getClass().getSimpleName();
    private PlayListDbHelper         dbHelper;

    private static final UriMatcher  uriMatcher       = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * One map holds the columns of both tables, so a column named for one table also passes the
     * map check on the other; only SQLite then decides whether that column exists.
     */
    private static final HashMap<String, String> projectionMap;

    static {
        uriMatcher.addURI("com.alvalin.tws.music.providers.playlist",
                          "playlist",
                          1);

        uriMatcher.addURI("com.alvalin.tws.music.providers.playlist",
                          "musiclist",
                          2);

        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");

        projectionMap.put("name",
                          "name");

        projectionMap.put("description",
                          "description");

        projectionMap.put("preview_url",
                          "preview_url");

        projectionMap.put("cover_url",
                          "cover_url");

        projectionMap.put("status",
                "status");

        projectionMap.put("listid",
                          "listid");

        projectionMap.put("listid",
                          "listid");

        projectionMap.put("id",
                          "id");

        projectionMap.put("title",
                          "title");

        projectionMap.put("artist",
                          "artist");

        projectionMap.put("albumid",
                "albumid");

        projectionMap.put("url",
                          "url");

        projectionMap.put("local_url",
                          "local_url");

        projectionMap.put("watch_url",
                          "watch_url");

        projectionMap.put("lastModified",
                          "lastModified");

        projectionMap.put("album",
                          "album");

        projectionMap.put("duration",
                          "duration");

        projectionMap.put("size",
                          "size");

        projectionMap.put("invalid",
                          "invalid");

        projectionMap.put("status",
                "status");
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        String tableName = "";
        int count = 0;
        // The first call opens or creates the database file, which runs the helper's onCreate or
        // onUpgrade.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "playlist";
                break;
            case 2:
                tableName = "musiclist";
                break;
            default:
                throw (new IllegalArgumentException("Unknown URI " + uri));
            }

            try {
                count = db.delete(tableName, where, selectionArgs);
                // Observers are notified even when no row was deleted, as long as no exception was
                // thrown.
                getContext().getContentResolver().notifyChange(uri, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case 1:
        case 2:
            // Both tables report the same directory MIME type.
            return "vnd.android.cursor.dir/vnd.music.playlist";
        }
        throw (new IllegalArgumentException("Unknown URI " + uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        String tableName = "";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "playlist";
                break;
            case 2:
                tableName = "musiclist";
                break;
            default:
                throw (new IllegalArgumentException("Unknown URI " + uri));
            }

            // A null or empty values set returns null without any insert or notification.
            if ((values != null) && (values.size() > 0)) {
                try {
                    long rowId = db.insert(tableName, null, values);
                    Log.d(tag, "insert return rowId=" + rowId);
                    // SQLiteDatabase.insert returns -1 on failure, such as a NOT NULL column left
                    // out, so only a real row id yields a URI. Example: row id 5 on
                    // ".../musiclist" gives ".../musiclist/5".
                    if (rowId >= 0L) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        return ContentUris.withAppendedId(uri, rowId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return resultUri;
    }

    @Override
    public boolean onCreate() {
        Log.d(tag, "rroe--->onCreate called.");
        // Only the helper is built here; the database file is opened on the first operation.
        dbHelper = new PlayListDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        if (db != null) {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            switch (uriMatcher.match(uri)) {
            case 1:
                queryBuilder.setTables("playlist");
                // A null projection asks for every column of this table; the map would add the
                // other table's columns too, so it checks only named columns.
                if (projection != null) {
                    queryBuilder.setProjectionMap(projectionMap);
                }
                break;
            case 2:
                queryBuilder.setTables("musiclist");
                if (projection != null) {
                    queryBuilder.setProjectionMap(projectionMap);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }

            // No grouping or having clause is used; selection, its arguments and sortOrder go to
            // SQLite as given.
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

            if (cursor != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int count = 0;
        String tableName = "";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "playlist";
                break;
            case 2:
                tableName = "musiclist";
                break;
            default:
                throw (new IllegalArgumentException("Unknown URI " + uri));
            }
            try {
                count = db.update(tableName, values, where, selectionArgs);
                // As in delete, observers are notified even when zero rows changed.
                getContext().getContentResolver().notifyChange(uri, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count;
    }
}
