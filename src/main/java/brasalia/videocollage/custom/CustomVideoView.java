/*
 * A VideoView that tells an optional PlayPauseListener when playback starts or pauses, each
 * callback firing after the superclass call returns.
 */
package brasalia.videocollage.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    /**
     * May be null; start and pause then skip the callback.
     */
    PlayPauseListener listener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void pause() {
        super.pause();
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    public void setOnPlayPauseListener(PlayPauseListener listener) {
        this.listener = listener;
    }

    public interface PlayPauseListener {
        void onPlay();

        void onVideoPause();
    }

    @Override
    public void start() {
        // Fires on every start call, whether or not playback was already running.
        super.start();
        if (listener != null) {
            listener.onPlay();
        }
    }
}
