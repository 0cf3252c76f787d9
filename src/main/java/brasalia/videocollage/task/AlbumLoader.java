/*
 * Runs the MediaStore video query off the main thread and folds the rows into one AlbumItem per
 * bucket id, then hands the list to the listener on the main thread. The rows come newest first
 * and the map keeps the order in which buckets first appear, so each album is built from its
 * newest video and the albums follow the dates of their newest videos.
 */
package brasalia.videocollage.task;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import brasalia.videocollage.model.AlbumItem;

/**
 * Groups the device's videos by MediaStore bucket, newest first, so each album's cover is its
 * newest video. Gives an empty list when the store returns nothing.
 */
public class AlbumLoader extends AsyncTask<Void, Void, ArrayList<AlbumItem>> {
    private Context context;
    private OnAlbumsLoadedListener listener;

    public AlbumLoader(Context context, OnAlbumsLoadedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public interface OnAlbumsLoadedListener {
        void onAlbumsLoaded(ArrayList<AlbumItem> items);
    }

    @Override
    protected ArrayList<AlbumItem> doInBackground(Void... params) {
        LinkedHashMap<Long, AlbumItem> albums = new LinkedHashMap<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        // DATE_TAKEN DESC makes the first row seen for a bucket its newest video, which becomes
        // the cover.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                // Later rows of a known bucket only raise its count; name and cover stay from the
                // first row.
                AlbumItem album = albums.get(id);
                if (album == null) {
                    album = new AlbumItem(id, cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)), cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    albums.put(id, album);
                }
                // Counted for every row, including the one that created the album.
                album.addVideo();
            }
            cursor.close();
        }
        // A LinkedHashMap keeps the insertion order, so the list follows first appearance.
        return new ArrayList<>(albums.values());
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumItem> items) {
        // Runs on the main thread, so the listener can update views directly.
        listener.onAlbumsLoaded(items);
    }
}
