/*
 * Serves MediaStore-style video and audio rows to the code under test from two static lists.
 * register empties both lists and installs the provider under the "media" authority, and addVideo
 * and addAudio then append rows. query and delete filter those rows with one simple "column = ?"
 * matcher. Call register before adding rows, because it clears whatever was added earlier.
 */
package brasalia.videocollage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's MediaStore, which the host supplies: video and audio rows that a test or the start
 * puts in, answering queries with "column = ?" selections.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * These lists are static so that the add methods, which run without a provider instance, fill
     * the same rows that the registered instance serves.
     */
    private static final List<ContentValues> videos = new ArrayList<>();
    private static final List<ContentValues> audios = new ArrayList<>();

    public static void register() {
        videos.clear();
        audios.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    public static void addVideo(String path, long bucketId, String bucketName, long durationMs) {
        // Ids are one-based insertion positions: the third video added gets _id 3.
        ContentValues row = row(videos.size() + 1, path, durationMs);
        row.put("bucket_id", bucketId);
        row.put("bucket_display_name", bucketName);
        videos.add(row);
    }

    public static void addAudio(String path, String title, long durationMs) {
        ContentValues row = row(audios.size() + 1, path, durationMs);
        row.put("title", title);
        row.put("is_music", 1);
        audios.add(row);
    }

    private static ContentValues row(long id, String path, long durationMs) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("_data", path);
        row.put("duration", durationMs);
        // The three date columns copy the id, so a row added later always carries larger dates.
        row.put("date_added", id);
        row.put("date_taken", id);
        row.put("date_modified", id);
        row.put("mime_type", path.endsWith(".mp3") ? "audio/mpeg" : "video/mp4");
        // This takes the text after the last slash; a path with no slash gives lastIndexOf -1 and
        // so the whole path.
        row.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI whose path lacks "/audio/" gets the video rows. sortOrder is never read, so rows
        // always come back in insertion order.
        List<ContentValues> rows = uri.getPath().contains("/audio/") ? audios : videos;
        // With no projection, the columns are the first row's keys, or just _id when the list is
        // empty, so a cursor can still be built.
        String[] columns = projection != null ? projection : rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            if (matches(row, selection, selectionArgs)) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A requested column that the row lacks, such as title on a video row, comes
                    // back as null.
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || args == null) {
            return true;
        }
        int arg = 0;
        // Each " and " clause that holds a ? consumes the next argument. Its column is the text
        // before '=' with spaces and parentheses removed, and the match is a string comparison.
        // For example, "bucket_id = ? AND duration > 0" with args {"7"} checks only bucket_id, and
        // a row with bucket_id 7 matches because String.valueOf gives "7".
        for (String clause : selection.split("(?i) and ")) {
            if (clause.contains("?")) {
                String column = clause.substring(0, clause.indexOf('=')).replaceAll("[\\s(]", "");
                if (!String.valueOf(row.get(column)).equals(args[arg++])) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /** As on a device, deleting an indexed file's entry deletes the file; saved videos are indexed. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (List<ContentValues> rows : Arrays.asList(videos, audios)) {
            for (Iterator<ContentValues> it = rows.iterator(); it.hasNext(); ) {
                if (matches(it.next(), selection, selectionArgs)) {
                    it.remove();
                    count++;
                }
            }
        }
        // A _data selection also deletes the file named by the first argument, and a delete that
        // removed only that file still reports one.
        if (selection != null && selection.startsWith("_data") && new File(selectionArgs[0]).delete()) {
            count = Math.max(count, 1);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
