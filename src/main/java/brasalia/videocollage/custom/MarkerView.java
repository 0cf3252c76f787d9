package brasalia.videocollage.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Focusable marker that forwards drawing, focus, D-pad and touch events to a MarkerListener.
 */
public class MarkerView extends ImageView {
    private MarkerListener listener = null;
    private int keyRepeatCount = 0;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed to take focus and receive the D-pad keys handled below.
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onMarkerDraw();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused && listener != null) {
            listener.onFocused(this);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Counts every key-down, auto-repeats included, until onKeyUp resets it.
        keyRepeatCount++;
        // Step grows with the square root of the hold length, with integer division: count 1 gives
        // 1, 6 gives 2, 16 gives 3.
        int step = ((int)Math.sqrt(keyRepeatCount / 2 + 1));
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onStepLeft(this, step);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onStepRight(this, step);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onCenterPressed(this);
                return true;
            }
        }
        // Other keys, and all keys with no listener, go to the base class.
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyRepeatCount = 0;
        if (listener != null) {
            listener.onKeyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus here triggers onFocused before onMarkerPressed.
                requestFocus();
                listener.onMarkerPressed(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDragged(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerReleased(this);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sets the listener for the Marker callback
     *
     * @param l The listener
     */
    public void setListener(MarkerListener l) {
        listener = l;
    }
    /**
     * MarkerListener
     * Used to process events from the marker.
     */
    public interface MarkerListener {

        /**
         * Notifies the listener that the marker has been dragged to the new location
         *
         * @param marker  The Marker that triggered this event
         * @param rawX    The new x location
         */
        void onMarkerDragged(MarkerView marker, float rawX);

        /**
         * Notifies the listener that the marker was pressed
         *
         * @param marker  The Marker that triggered this event
         * @param rawX    The new x location
         */
        void onMarkerPressed(MarkerView marker, float rawX);

        /**
         * Notifies the listener that the marker was released
         *
         * @param marker The Marker that triggered this event
         */
        void onMarkerReleased(MarkerView marker);

        /**
         * Notifies the listener that the marker was drawn
         */
        void onMarkerDraw();

        /**
         * Notifies the listener that the marker has taken focus
         *
         * @param marker The Marker that triggered this event
         */
        void onFocused(MarkerView marker);

        /**
         * Notifies the listener to move the marker left by <code>stepSize</code>
         *
         * @param marker  The Marker that triggered this event
         * @param stepSize The step size
         */
        void onStepLeft(MarkerView marker, int stepSize);

        /**
         * Notifies the listener to move the marker right by <code>stepSize</code>
         *
         * @param marker  The Marker that triggered this event
         * @param stepSize The step size
         */
        void onStepRight(MarkerView marker, int stepSize);

        /**
         * Notifies the listener that the center button was selected
         *
         * @param marker The Marker that triggered this event
         */
        void onCenterPressed(MarkerView marker);

        /**
         * Notifies listener that the key was released
         */
        void onKeyReleased();
    }



}
