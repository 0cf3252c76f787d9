/*
 * A VideoView that mutes and loops its own playback and lets the user drag a scaled frame along
 * one axis, backed by a second MediaPlayer. setDataSource loads that second player and starts
 * asynchronous preparation; its callbacks record the video size and report prepare and end to a
 * PlaybackListener, and getDuration, seekTo and setLooping act on it too. fitToView turns the
 * recorded video size and a target size into scale factors and a pivot point, touch drags move the
 * pivot, and getVideoX/Y and the scaled size getters derive placement from them. Measurement uses
 * only the size given to setViewSize, so that call must come before layout.
 */
package brasalia.videocollage.custom;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.io.IOException;

public class CVideoView extends VideoView implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Of these states, only END is assigned in the shown code, when the second player finishes.
     */
    public enum State {
        UNINITIALIZED, PLAY, STOP, PAUSE, END
    }

    /**
     * A player separate from the one VideoView manages: setDataSource, seekTo, getDuration and
     * setLooping act on this one, while the onPrepared, onCompletion and onError callbacks below
     * receive VideoView's own player, since their parameter shadows this field.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared;
    private boolean dataSourceSet;
    private boolean playRequested;
    private boolean playing;
    /**
     * Scale factors from fitToView; one of the pair is always 1.0 and the other is the stretch on
     * the overflowing axis.
     */
    private float scaleX;
    private float scaleY;
    private PlaybackListener listener;
    private State state;
    private int touchX;
    private int touchY;
    /**
     * Pivot of the scale transform, moved by touch drags and committed on ACTION_UP.
     */
    private int videoOffsetX;
    /**
     * Filled only by the second player's size-changed callback, so it stays 0 until that player
     * reports a size.
     */
    private float videoWidth;
    private int videoOffsetY;
    private float videoHeight;
    /**
     * True when the vertical axis overflows, which makes touch panning move videoOffsetY instead
     * of videoOffsetX.
     */
    private boolean verticalFit;
    private int downX;
    private int downY;
    private static final String TAG = MyVideoView.class.getName();
    /**
     * Both stay 0 until setViewSize is called, and onMeasure reports exactly these values.
     */
    private int viewHeight = 0;
    private int viewWidth = 0;


    public CVideoView(Context context) {
        super(context);
        initListeners();
    }

    private void initListeners() {
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    /**
     * Builds a matrix that scales by the given factors around the pivot point.
     */
    private void applyMatrix(float scaleX, float scaleY, int pivotPointX, int pivotPointY) {
        Matrix matrix = new Matrix();
        matrix.setRotate(0);
        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);
    }

    private void applyCurrentTransform() {
        this.applyMatrix(scaleX, scaleY, videoOffsetX, videoOffsetY);
    }


    private void preparePlayer() {
        try {

            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    videoWidth = width;
                    videoHeight = height;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    state = State.END;
                    MyVideoView.log("Video has ended.");
                    if (listener != null) {
                        listener.onCompleted();
                    }
                }
            });

            // Preparation starts before the prepared listener below is registered.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;

                    if (playRequested && playing) {
                        MyVideoView.log("Player is prepared and play() was called.");
                    }
                    if (listener != null) {
                        listener.onPrepared();
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
        } catch (SecurityException e) {
            Log.d(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            Log.d(TAG, e.toString());
        }
    }

    private void applyTransform(int pivotPointX, int pivotPointY) {
        this.applyMatrix(this.scaleX, this.scaleY, pivotPointX, pivotPointY);
    }

    /**
     * Scales the axis with the smaller video-to-target ratio by the quotient of the two ratios,
     * with its pivot at the middle of that axis. Example: a 1920x1080 video with wV=hV=500 gives
     * ratios 3.84 and 2.16, so scaleX≈1.778, scaleY=1 and videoOffsetX=250. If the video size is
     * still 0x0, both ratios are 0 and the quotient is NaN.
     */
    public void fitToView(final int wV, final int hV) {
        float scaleX = this.videoWidth / wV;
        float scaleY = this.videoHeight / hV;
        if (scaleX < scaleY) {
            this.scaleX = 1.0f;
            this.scaleY = scaleY / scaleX;
            this.videoOffsetX = 0;
            this.videoOffsetY = hV / 2;
            this.verticalFit = true;
        } else {
            this.scaleX = scaleX / scaleY;
            this.scaleY = 1.0f;
            this.videoOffsetX = wV / 2;
            this.videoOffsetY = 0;
            this.verticalFit = false;
        }
        applyCurrentTransform();
    }

    public void setViewSize(int w, int h) {
        this.viewHeight = h;
        this.viewWidth = w;
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * Scaling about a pivot p moves the left edge to p(1-s), so this is how far it shifts left;
     * with offset 250 and scale 1.778 that is 194.
     */
    public int getVideoX() {
        return (int) (videoOffsetX * (scaleX - 1));
    }

    public int getVideoY() {
        return (int) (videoOffsetY * (scaleY - 1));
    }

    /**
     * Based on the view's laid-out height, not the video's pixel height.
     */
    public int getScaledVideoHeight() {
        return (int) (getHeight() * scaleY);
    }

    public int getScaledVideoWidth() {
        return (int) (getWidth() * scaleX);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The parameter is VideoView's own player, so every finished clip is restarted with
        // looping switched on.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks every error as handled, so the framework does not go on to call the
        // completion listener.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("@@@@", "onMeasure");
        // The measure specs are ignored entirely.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Mutes VideoView's own player, not the mediaPlayer field.
        mediaPlayer.setVolume(0, 0);
        Log.i("jj", "onPrepared: " + mediaPlayer.getVideoWidth() + " " + mediaPlayer.getVideoHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // A tap with no move then commits no pan on UP.
                touchX = x;
                touchY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                this.touchX = x;
                this.touchY = y;
                // Only the overflowing axis pans. The pivot moves against the drag and is clamped
                // to [0, view size]: with offset 250, dragging right 100 pixels gives pivot 150,
                // which shifts the content right.
                if (!this.verticalFit) {

                    int move_x = this.videoOffsetX - (this.touchX - this.downX);
                    if (move_x < 0) {
                        move_x = 0;
                    }
                    if (move_x > this.getWidth()) {
                        move_x = this.getWidth();
                    }

                    this.applyTransform(move_x, this.videoOffsetY);
                } else {
                    int move_y = this.videoOffsetY - (this.touchY - this.downY);
                    if (move_y < 0) {
                        move_y = 0;
                    }
                    if (move_y > this.getHeight()) {
                        move_y = this.getHeight();
                    }
                    this.applyTransform(this.videoOffsetX, move_y);
                }

                break;

            // Repeats the MOVE computation but stores the result as the new offset, so the next
            // drag starts from here.
            case MotionEvent.ACTION_UP:
                if (!this.verticalFit) {

                    int move_x = this.videoOffsetX - (this.touchX - this.downX);
                    if (move_x < 0) {
                        move_x = 0;
                    }
                    if (move_x > this.getWidth()) {
                        move_x = this.getWidth();
                    }

                    this.videoOffsetX = move_x;
                } else {
                    int move_y = this.videoOffsetY - (this.touchY - this.downY);
                    if (move_y < 0) {
                        move_y = 0;
                    }
                    if (move_y > this.getHeight()) {
                        move_y = this.getHeight();
                    }
                    this.videoOffsetY = move_y;
                }
                break;
        }
        // Consumes every touch event, so no other handler sees them.
        return true;
    }


    @Override
    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    public void setDataSource(AssetFileDescriptor afd) {
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            dataSourceSet = true;
            // Preparation is started only after the data source has been set successfully; an
            // IOException skips it and is only logged.
            preparePlayer();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    public void setDataSource(String path) {
        try {
            mediaPlayer.setDataSource(path);
            dataSourceSet = true;
            preparePlayer();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;

    }

    public interface PlaybackListener {
        void onPrepared();

        void onCompleted();
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }
}
