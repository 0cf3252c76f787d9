/*
 * Runs one ValueAnimator from 0 to 1 for a subclass view and relays its frames and repeats to the
 * subclass hooks. Each startAnim cancels the previous run, builds a fresh linear animator from the
 * subclass's repeat count and mode, calls AinmIsRunning and starts it. stopAnim cuts the repeats,
 * then cancels and ends the latest animator.
 */
package com.ldoublem.loadingviewlib.view.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Base for looping animated views. Subclasses supply the repeat settings and the frame and repeat
 * hooks, and this class owns the single animator held in valueAnimator.
 */
public abstract class LVBase extends View {
    // Stop style; 0 runs the stop sequence a second time
    protected abstract int OnStopAnim();
    // Repeat mode of the animator (ValueAnimator.RESTART or ValueAnimator.REVERSE)
    protected abstract int SetAnimRepeatMode();
    // Called right before the animator starts
    protected abstract void AinmIsRunning();
    // Called once from the constructor
    protected abstract void InitPaint();
    // Called on every animation frame
    protected abstract void OnAnimationUpdate(ValueAnimator animation);
    // Called on every animation repeat
    protected abstract void OnAnimationRepeat(Animator animation);
    // Repeat count of the animator
    protected abstract int SetAnimRepeatCount();

    public LVBase(Context context) {
        this(context, null);
    }

    public LVBase(Context context, AttributeSet attrs) {
        // Both shorter constructors end in the three-argument one, so InitPaint runs exactly once
        // per view whichever constructor is used.
        this(context, attrs, 0);
    }

    public LVBase(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        // Runs inside the View constructor, before the subclass's own field initializers, so
        // InitPaint() must not depend on them.
        InitPaint();
    }

    /**
     * Stops any current run first, then starts a new linear 0 to 1 run lasting duration
     * milliseconds per cycle.
     */
    public void startAnim(int duration) {
        // Stopping first keeps an earlier animator from feeding frames into the view alongside the
        // new one.
        stopAnim();
        startViewAnim(0f, 1f, duration);

    }

    /**
     * Replaced on every start, so stopAnim() only ever acts on the latest animator.
     */
    public ValueAnimator valueAnimator;

    private ValueAnimator startViewAnim(float start, float end, long duration) {
        valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        // Linear timing makes the value proportional to elapsed time in each cycle: with a
        // duration of 1000, the value is 0.25 at 250 ms.
        valueAnimator.setInterpolator(new LinearInterpolator());
        // ValueAnimator.INFINITE, which LVBlock returns, keeps the loop going until stopAnim.
        valueAnimator.setRepeatCount(SetAnimRepeatCount());
        // Any other value from SetAnimRepeatMode() leaves the animator's default repeat mode.
        if (ValueAnimator.RESTART == SetAnimRepeatMode()) {
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        } else if (ValueAnimator.REVERSE == SetAnimRepeatMode()) {
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                OnAnimationUpdate(animation);
            }
        });
        // Of these callbacks only repeats reach the subclass; start and end add nothing beyond the
        // adapter's own behaviour.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                OnAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        // The animator was created just above, so this check always passes and AinmIsRunning()
        // runs before the first frame.
        if (!valueAnimator.isRunning()) {
            AinmIsRunning();
            valueAnimator.start();
        }
        return valueAnimator;
    }


    public void stopAnim() {
        if (valueAnimator != null) {
            // This clears only a View animation started with startAnimation; the ValueAnimator is
            // handled by the calls that follow.
            this.clearAnimation();
            // Repeat count is cleared before cancel and end, so no further cycle is scheduled.
            valueAnimator.setRepeatCount(0);
            // cancel stops the run at its current value; end then sets the animator to its end
            // value and reports it through the update hook, so a subclass sees 1 last.
            valueAnimator.cancel();
            valueAnimator.end();

            if (OnStopAnim() == 0) {
                valueAnimator.setRepeatCount(0);
                valueAnimator.cancel();
                valueAnimator.end();
            }
        }
    }
}
