/*
 * Wraps each layout inflated with setContentView(int) in a SwipeBackLayout and hands that wrapper
 * to the activity instead, so a swipe finishes the activity. The layout must exist before
 * setContentView, so subclasses call super.onCreate first.
 */
package brasalia.videocollage.swipeback;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity whose content sits in a SwipeBackLayout, so dragging it out from the drag edge
 * finishes the activity.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(this);
        // Gives the layout the activity it finishes when a drag reaches the full range.
        swipeBackLayout.activity = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clears earlier content, so a second setContentView replaces the layout rather than
        // stacking it.
        swipeBackLayout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, swipeBackLayout);
        super.setContentView(swipeBackLayout);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackLayout.setEnablePullToBack(enabled);
    }
}
