package com.ldoublem.loadingviewlib.view.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Base for looping animated views. Subclasses supply the repeat settings and the frame and repeat
 * hooks, and this class owns the single animator held in e.
 */
public abstract class a_2 extends View {
    // Stop style; 0 runs the stop sequence a second time
    protected abstract int b();
    // Repeat mode of the animator (ValueAnimator.RESTART or ValueAnimator.REVERSE)
    protected abstract int c();
    // Called right before the animator starts
    protected abstract void d();
    // Called once from the constructor
    protected abstract void a();
    // Called on every animation frame
    protected abstract void a(ValueAnimator animation);
    // Called on every animation repeat
    protected abstract void a(Animator animation);
    // Repeat count of the animator
    protected abstract int e();

    public a_2(Context context) {
        this(context, null);
    }

    public a_2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public a_2(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        // Runs inside the View constructor, before the subclass's own field initializers, so a()
        // must not depend on them.
        a();
    }

    /**
     * Stops any current run first, then starts a new linear 0 to 1 run lasting duration
     * milliseconds per cycle.
     */
    public void a(int duration) {
        f();
        a(0f, 1f, duration);

    }

    /**
     * Replaced on every start, so f() only ever acts on the latest animator.
     */
    public ValueAnimator e;

    private ValueAnimator a(float start, float end, long duration) {
        e = ValueAnimator.ofFloat(start, end);
        e.setDuration(duration);
        e.setInterpolator(new LinearInterpolator());
        e.setRepeatCount(e());
        // Any other value from c() leaves the animator's default repeat mode.
        if (ValueAnimator.RESTART == c()) {
            e.setRepeatMode(ValueAnimator.RESTART);
        } else if (ValueAnimator.REVERSE == c()) {
            e.setRepeatMode(ValueAnimator.REVERSE);
        }

        e.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                a(animation);
            }
        });
        e.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                a(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        // The animator was created just above, so this check always passes and d() runs before the
        // first frame.
        if (!e.isRunning()) {
            d();
            e.start();
        }
        return e;
    }


    public void f() {
        if (e != null) {
            this.clearAnimation();
            // Repeat count is cleared before cancel and end, so no further cycle is scheduled.
            e.setRepeatCount(0);
            e.cancel();
            e.end();

            if (b() == 0) {
                e.setRepeatCount(0);
                e.cancel();
                e.end();
            }
        }
    }
}
