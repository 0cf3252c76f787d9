/*
 * Draws five filled circle faces in equal cells across the view's width and turns a tap into a
 * selection. selectedSmile is the one shared state: onTouchEvent sets it and invalidates, onDraw
 * reads it to size and fade the faces, and the two listeners hear of it, one with the face index
 * and one with the index plus one.
 */
package brasalia.videocollage.splashexit.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five faces, from terrible (0) to great (4). A tap selects the face under it and tells
 * both listeners; the rating level is the face index plus one.
 */
public class SmileRating extends View {
    /**
     * One fill color per face, indexed 0 to 4; the count of 5 used in onMeasure, onDraw and
     * onTouchEvent must match its length.
     */
    private static final int[] COLORS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF7CB342, 0xFF43A047};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private int selectedSmile = -1;
    private SmileySelectionListener smileySelectionListener;
    private RatingSelectedListener ratingSelectedListener;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public interface RatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    public void setOnSmileySelectionListener(SmileySelectionListener listener) {
        this.smileySelectionListener = listener;
    }

    public void setOnRatingSelectedListener(RatingSelectedListener listener) {
        this.ratingSelectedListener = listener;
    }

    /**
     * -1 until a face is tapped.
     */
    public int getSelectedSmile() {
        return selectedSmile;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height defaults to a fifth of the width, so each face cell is square; for example,
        // width 500 gives 100 unless the spec fixes another height.
        setMeasuredDimension(width, resolveSize(width / 5, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 5f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < 5; i++) {
            float cx = cell * i + cell / 2;
            // The selected face is drawn full size, the others smaller and faded once one is chosen.
            float r = Math.min(cell, getHeight()) * (i == selectedSmile ? 0.45f : 0.35f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            // setColor resets alpha, so alpha is set after it; the black setColor below brings
            // alpha back to full, so the eyes stay opaque.
            paint.setAlpha(selectedSmile == -1 || i == selectedSmile ? 255 : 120);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(cx - r * 0.35f, cy - r * 0.25f, r * 0.1f, paint);
            canvas.drawCircle(cx + r * 0.35f, cy - r * 0.25f, r * 0.1f, paint);
            // The mouth bends from a frown at 0 through a straight line at 2 to a smile at 4.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r * 0.1f);
            path.reset();
            path.moveTo(cx - r * 0.45f, cy + r * 0.35f);
            // The control point sits (i - 2) * 0.2 r from the mouth line; with r 40, face 0 puts
            // it 16 px above the ends and face 4 puts it 16 px below.
            path.quadTo(cx, cy + r * 0.35f + (i - 2) * r * 0.2f, cx + r * 0.45f, cy + r * 0.35f);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: width 500 and x 230 give 230 * 5 / 500 = 2.3, so face 2. An x past either
            // side, from a finger that slid off, is clamped to face 0 or 4.
            int smile = Math.max(0, Math.min(4, (int) (event.getX() * 5 / getWidth())));
            // true when the face already selected is tapped again; both listeners still get the
            // call.
            boolean reselected = smile == selectedSmile;
            selectedSmile = smile;
            invalidate();
            if (smileySelectionListener != null) {
                smileySelectionListener.onSmileySelected(smile, reselected);
            }
            if (ratingSelectedListener != null) {
                ratingSelectedListener.onRatingSelected(smile + 1, reselected);
            }
            performClick();
        }
        // Every event is consumed, including ACTION_DOWN, without which the view would never
        // receive the ACTION_UP.
        return true;
    }
}
