/*
 * Drives the playlist content provider through the application's ContentResolver at
 * PlayListUris.PLAYLIST_URI, the way other components reach it. A row is inserted from
 * ContentValues, queried by name with and without a projection, and deleted, and the table is then
 * checked to be empty.
 */
package com.alvalin.tws.phoneside.musictransfer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayListProviderTest {

    @Test
    public void insertQueryAndDeletePlaylistRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", "Evening");
        values.put("listid", 4);
        values.put("status", 23);
        Uri row = resolver.insert(PlayListUris.PLAYLIST_URI, values);
        assertNotNull(row);

        Cursor cursor = resolver.query(PlayListUris.PLAYLIST_URI, new String[] { "name", "listid", "status" },
                "name=?", new String[] { "Evening" }, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Index 1 is listid because the projection names name, listid and status in that order.
        assertEquals(4, cursor.getInt(1));
        assertEquals(23, cursor.getInt(2));
        cursor.close();
        // no projection: all of the table's columns
        cursor = resolver.query(PlayListUris.PLAYLIST_URI, null, "name=?", new String[] { "Evening" }, null);
        cursor.moveToFirst();
        // With a null projection the query does not fix column positions, so the index is looked
        // up by column name.
        assertEquals(4, cursor.getInt(cursor.getColumnIndexOrThrow("listid")));
        cursor.close();

        // delete returns the number of rows removed, and exactly one Evening row was inserted.
        assertEquals(1, resolver.delete(PlayListUris.PLAYLIST_URI, "name=?", new String[] { "Evening" }));
        // A null selection reads every row, so a count of 0 means the table is empty, not merely
        // that no Evening row is left.
        cursor = resolver.query(PlayListUris.PLAYLIST_URI, new String[] { "name" }, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
