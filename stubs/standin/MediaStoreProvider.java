// Stand-in for the phone's media store (Android's MediaStore provider, authority "media"), which
// Robolectric does not have: its audio table lists the audio files of the folder named by the
// setting media.dir.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Answers a query on MediaStore.Audio.Media.EXTERNAL_CONTENT_URI (any other URI gives null) with
 * one row per audio file directly in media.dir, read at each query:
 * _ID (1, 2, ... in file name order), TITLE (file name without extension), DATA (absolute path),
 * ARTIST (the "Artist" of a file named "Artist - Title.ext", otherwise "&lt;unknown&gt;"),
 * ALBUM ("&lt;unknown&gt;"), DURATION (0: the files are not decoded), SIZE (file length).
 * The projection (null: all columns) and a one-column sort order ("col", "col ASC", "col DESC")
 * are honoured; selection is ignored. Writes are not supported.
 * <p>
 * Tests and the start command register it as the host's media store would be there:
 * {@code Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStoreProvider.AUTHORITY)}
 * after setting media.dir.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    public static final String UNKNOWN = "<unknown>";

    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(
            "mp3", "ogg", "mkv", "amr", "awb", "aac", "wav", "ape", "flac", "m4a", "wma", "opus", "mid");

    private static final String[] ALL_COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        String[] columns = projection != null ? projection : ALL_COLUMNS;
        List<Object[]> rows = new ArrayList<Object[]>();
        File[] files = new File(System.getProperty("media.dir", "")).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String fileName = file.getName();
                int dot = fileName.lastIndexOf('.');
                if (!file.isFile() || dot < 0
                        || !AUDIO_EXTENSIONS.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                    continue;
                }
                String title = fileName.substring(0, dot);
                int dash = title.indexOf(" - ");
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = value(columns[i], rows.size() + 1, file, title,
                            dash > 0 ? title.substring(0, dash).trim() : UNKNOWN);
                }
                rows.add(row);
            }
        }
        sort(rows, columns, sortOrder);
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, long id, File file, String title, String artist) {
        switch (column) {
            case MediaStore.Audio.Media._ID:
                return id;
            case MediaStore.Audio.Media.TITLE:
                return title;
            case MediaStore.Audio.Media.DATA:
                return file.getAbsolutePath();
            case MediaStore.Audio.Media.ARTIST:
                return artist;
            case MediaStore.Audio.Media.ALBUM:
                return UNKNOWN;
            case MediaStore.Audio.Media.DURATION:
                return 0L;
            case MediaStore.Audio.Media.SIZE:
                return file.length();
            default:
                throw new IllegalArgumentException("Unknown column " + column);
        }
    }

    private static void sort(List<Object[]> rows, String[] columns, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        String[] parts = sortOrder.trim().split("\\s+");
        final int index = Arrays.asList(columns).indexOf(parts[0]);
        if (index < 0) {
            throw new IllegalArgumentException("Cannot sort by " + sortOrder);
        }
        Comparator<Object[]> comparator = new Comparator<Object[]>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(Object[] a, Object[] b) {
                return ((Comparable<Object>) a[index]).compareTo(b[index]);
            }
        };
        if (parts.length > 1 && parts[1].equalsIgnoreCase("desc")) {
            comparator = Collections.reverseOrder(comparator);
        }
        Collections.sort(rows, comparator);
    }

    @Override
    public String getType(Uri uri) {
        return MediaStore.Audio.Media.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The media store stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media store stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media store stand-in is read-only");
    }
}
