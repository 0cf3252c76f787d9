/*
 * Lays its children out shifted by offset along the drag axis and lets a ViewDragHelper move them.
 * Touches go to the helper unless a child under the finger can scroll that way. DragCallback
 * clamps the move to one direction, updates offset and the listener while the view moves, and on
 * release settles it out or home, with computeScroll driving that animation. When the content
 * reaches the full range, the attached activity is finished.
 */
package brasalia.videocollage.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one content view that can be dragged away from the drag edge. Released past a third of
 * the way, or flung when fling-back is on, it slides out and the listener gets moveToward 1;
 * otherwise it slides back. A gesture that starts on a child able to scroll that way is left to
 * the child.
 */
public class SwipeBackLayout extends ViewGroup {
    /**
     * Example: for a width of 1080 px, a release past 360 px slides the content out.
     */
    private static final float BACK_FACTOR = 1 / 3f;
    /**
     * Compared with the release velocity from the helper, in pixels per second.
     */
    private static final float FLING_VELOCITY = 2000;

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * TOP by default, so the content is dragged downward.
     */
    private DragEdge dragEdge = DragEdge.TOP;
    private ViewDragHelper dragHelper;
    private boolean enablePullToBack = true;
    private boolean enableFlingBack = true;
    /**
     * Decided on ACTION_DOWN and kept for the whole gesture.
     */
    private boolean childScrolls;
    /**
     * Distance in px the content has been dragged from its place.
     */
    private int offset;
    private OnSwipeBackListener listener;
    /**
     * Set by SwipeBackActivity, which is finished when a drag completes.
     */
    Activity activity;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public interface OnSwipeBackListener {
        /**
         * dragPercent is the part of the distance needed to slide out on release, moveToward the
         * part of the whole width or height; both run from 0 to 1.
         */
        void onSwipeBack(float dragPercent, float moveToward);
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setEnablePullToBack(boolean enablePullToBack) {
        this.enablePullToBack = enablePullToBack;
    }

    public void setEnableFlingBack(boolean enableFlingBack) {
        this.enableFlingBack = enableFlingBack;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    private boolean isHorizontal() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    /**
     * 1 when the content leaves towards the right or bottom, -1 towards the left or top.
     */
    private int sign() {
        // Example: with edge LEFT the content moves right, toward positive x.
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.TOP ? 1 : -1;
    }

    private int range() {
        return isHorizontal() ? getWidth() : getHeight();
    }

    private int clamp(int position) {
        // Example: edge RIGHT, range 1080: a position of -300 gives 300 after the sign flip, which
        // is kept and flipped back to -300; a position of +50 gives -50, which is raised to 0. So
        // the content only moves away from its edge, at most one full range.
        return Math.max(0, Math.min(position * sign(), range())) * sign();
    }

    @Override
    public void setVisibility(int visibility) {
        // Shown again after it was dragged out: the content starts back in place.
        if (visibility == VISIBLE && offset != 0) {
            offset = 0;
            requestLayout();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is measured to fill the layout exactly.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // offset times sign turns the stored distance back into a signed position, so a relayout
        // during or after a drag keeps the content where it was dragged.
        int left = isHorizontal() ? offset * sign() : 0;
        int top = isHorizontal() ? 0 : offset * sign();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(left, top, left + r - l, top + b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enablePullToBack) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Tests the touch point once per gesture and leaves the gesture to any scrollable
            // child under it.
            childScrolls = canScroll(this, (int) ev.getX(), (int) ev.getY());
        }
        return !childScrolls && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enablePullToBack) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        // Returns true so the helper receives the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves the settle one step and asks for another frame until the helper reports
        // it is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Whether a visible view under (x, y), given in v's coordinates, can scroll the way a drag
     * away from the edge moves.
     */
    private boolean canScroll(View v, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Walks the children in reverse, testing the top-most first, since later children draw
            // over earlier ones.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Converts the point into the child's coordinates, allowing for v's own scroll.
                int cx = x + v.getScrollX() - child.getLeft();
                int cy = y + v.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight() && canScroll(child, cx, cy)) {
                    return true;
                }
            }
        }
        // The layout itself never counts. With edge TOP, sign is 1 and the check is
        // canScrollVertically(-1), so a list scrolled away from its top keeps the downward drag.
        return v != this && (isHorizontal() ? v.canScrollHorizontally(-sign()) : v.canScrollVertically(-sign()));
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child can be captured while pulling is enabled.
            return enablePullToBack;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A drag range only on the active axis, so the helper captures drags along that axis
            // alone.
            return isHorizontal() ? range() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isHorizontal() ? 0 : range();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return isHorizontal() ? clamp(left) : 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return isHorizontal() ? 0 : clamp(top);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // offset is stored as a distance, without sign, whichever edge is set.
            offset = Math.abs(isHorizontal() ? left : top);
            float moveToward = (float) offset / range();
            if (listener != null) {
                // Example: 180 px of 1080 gives moveToward 0.1667 and dragPercent 0.1667 / 0.3333
                // = 0.5; from 360 px on, dragPercent stays at 1.
                listener.onSwipeBack(Math.min(1f, moveToward / BACK_FACTOR), moveToward);
            }
            // Reached when a settle out ends at the full range.
            if (moveToward >= 1 && activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Signed so that a positive value means movement away from the edge.
            float velocity = (isHorizontal() ? xvel : yvel) * sign();
            boolean back = offset > range() * BACK_FACTOR || (enableFlingBack && velocity > FLING_VELOCITY);
            // Slides out by a full range in the drag direction, or back to 0.
            int end = back ? range() * sign() : 0;
            if (dragHelper.settleCapturedViewAt(isHorizontal() ? end : 0, isHorizontal() ? 0 : end)) {
                // A true result means the settle has started, and computeScroll carries it on.
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            }
        }
    }
}
