/*
 * Runs one MediaStore video query off the main thread and turns each row into a VideoItem with its
 * path and duration, then delivers the list to the listener on the main thread. The public
 * constructor limits the query to one bucket id, while the package-private one takes any
 * selection, which AllVideosLoader uses with none.
 */
package brasalia.videocollage.task;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

import brasalia.videocollage.model.VideoItem;

/**
 * Loads the videos of one MediaStore bucket, newest first, with their durations in milliseconds.
 * Gives an empty list when the store returns nothing.
 */
public class VideoLoader extends AsyncTask<Void, Void, ArrayList<VideoItem>> {
    private Context context;
    private String selection;
    private String[] selectionArgs;
    private OnVideosLoadedListener listener;

    public VideoLoader(Context context, long bucketId, OnVideosLoadedListener listener) {
        // The bucket id goes in as a bound argument for the ? placeholder, turned into a string.
        this(context, MediaStore.Video.Media.BUCKET_ID + " = ?", new String[]{String.valueOf(bucketId)}, listener);
    }

    /**
     * A null selection with null arguments leaves the query unfiltered.
     */
    VideoLoader(Context context, String selection, String[] selectionArgs, OnVideosLoadedListener listener) {
        this.context = context;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.listener = listener;
    }

    public interface OnVideosLoadedListener {
        void onVideosLoaded(ArrayList<VideoItem> items);
    }

    @Override
    protected ArrayList<VideoItem> doInBackground(Void... params) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        // Sorted by DATE_TAKEN newest first; the columns are found by name, so the order of the
        // projection does not matter.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videos.add(new VideoItem(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)), cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))));
            }
            cursor.close();
        }
        return videos;
    }

    @Override
    protected void onPostExecute(ArrayList<VideoItem> items) {
        // Runs on the main thread, so the listener can update views directly.
        listener.onVideosLoaded(items);
    }
}
