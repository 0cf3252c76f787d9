/*
 * Passes a null selection and null arguments to VideoLoader, so the query covers every bucket.
 */
package brasalia.videocollage.task;

import android.content.Context;

/**
 * Loads every video in the MediaStore, newest first.
 */
public class AllVideosLoader extends VideoLoader {

    public AllVideosLoader(Context context, OnVideosLoadedListener listener) {
        super(context, null, null, listener);
    }
}
