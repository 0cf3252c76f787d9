/*
 * Plays one file set through setDataSource and reports completion and stops to a single listener
 * set with setListener. Both pause and natural completion end in onStop, so a listener can treat
 * onStop as the one place to reset play controls.
 */
package brasalia.videocollage.custom;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

/**
 * VideoView for one file that tells its listener when playback completes and when it stops,
 * either by pause or at the end.
 */
public class MyVideoView extends VideoView implements MediaPlayer.OnCompletionListener {
    private static final String TAG = MyVideoView.class.getName();
    private VideoViewListener listener;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own completion listener; a later setOnCompletionListener call from
        // outside would replace it and silence these callbacks.
        setOnCompletionListener(this);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public void setListener(VideoViewListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        setVideoPath(path);
    }

    public void play() {
        start();
    }

    @Override
    public void pause() {
        super.pause();
        if (listener != null) {
            // Every pause reports onStop, including pauses the caller starts itself.
            listener.onStop();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        log("Video has ended.");
        if (listener != null) {
            // onCompletion always comes before onStop when the file ends.
            listener.onCompletion();
            listener.onStop();
        }
    }

    public interface VideoViewListener {
        void onCompletion();

        void onStop();
    }
}
