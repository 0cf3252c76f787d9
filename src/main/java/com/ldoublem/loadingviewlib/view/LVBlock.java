/*
 * Animates three squares clockwise round the border of the largest centred square that fits the
 * view. LVBase's 0 to 1 animator drives them, and one cycle is one lap. On each frame
 * OnAnimationUpdate stores the value in progress and invalidates, and onDraw turns that value into
 * each block's position; isShadow only flips the flag that onDraw reads.
 */
package com.ldoublem.loadingviewlib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ldoublem.loadingviewlib.view.base.LVBase;

/**
 * Three blocks chasing each other round the edge of a square, each a quarter lap apart, with an
 * optional drop shadow. startAnim(int) starts the loop with one lap per given number of milliseconds.
 */
public class LVBlock extends LVBase {
    // Set in InitPaint(), which runs from the base constructor, so these fields have no initializers.
    private Paint blockPaint;
    private Paint shadowPaint;
    private boolean shadow;
    private float progress;

    public LVBlock(Context context) {
        super(context);
    }

    public LVBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the drop shadow under the blocks on or off.
     */
    public void isShadow(boolean shadow) {
        this.shadow = shadow;
        invalidate();
    }

    @Override
    protected void InitPaint() {
        blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blockPaint.setColor(0xFF3F51B5);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(0x55000000);
    }

    @Override
    protected int OnStopAnim() {
        // Any value but 0 makes LVBase.stopAnim run its stop sequence once.
        return 1;
    }

    @Override
    protected int SetAnimRepeatMode() {
        // A restart jumps progress from 1 back to 0, which puts every block at the same spot on
        // the lap, so the loop shows no jump.
        return ValueAnimator.RESTART;
    }

    @Override
    protected void AinmIsRunning() {
        progress = 0;
    }

    @Override
    protected int SetAnimRepeatCount() {
        return ValueAnimator.INFINITE;
    }

    @Override
    protected void OnAnimationUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void OnAnimationRepeat(Animator animation) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight());
        float block = side / 3;
        float shadowOffset = block / 8;
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - side) / 2;
        for (int i = 0; i < 3; i++) {
            // Position along the lap: top edge, right edge, bottom edge, left edge.
            float lap = (progress + i / 4f) % 1 * 4;
            int edge = (int) lap;
            float f = lap - edge;
            float fx = edge == 0 ? f : edge == 1 ? 1 : edge == 2 ? 1 - f : 0;
            float fy = edge == 0 ? 0 : edge == 1 ? f : edge == 2 ? 1 : 1 - f;
            // The travel span leaves room for the block and its shadow offset; with a 300 px side,
            // a block of 100 and an offset of 12.5, a block moves over 187.5 px.
            float x = left + fx * (side - block - shadowOffset);
            float y = top + fy * (side - block - shadowOffset);
            if (shadow) {
                canvas.drawRect(x + shadowOffset, y + shadowOffset, x + block + shadowOffset, y + block + shadowOffset, shadowPaint);
            }
            canvas.drawRect(x, y, x + block, y + block, blockPaint);
        }
    }
}
