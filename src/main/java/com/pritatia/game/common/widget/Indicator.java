/*
 * Base for animated drawables: draw(Canvas) hands the shared anti-aliased paint to the subclass,
 * and alpha and color filter are set on that paint so the subclass draws with them. start builds
 * the subclass's animators once, attaches the update listeners registered so far and starts every
 * animator; stop ends them, and isRunning reports whether any still runs.
 */
package com.pritatia.game.common.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Animated drawable: subclasses draw with the given paint and create their animators.
 */
public abstract class Indicator extends Drawable implements Animatable {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<ValueAnimator> mAnimators;
    private Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> mUpdateListeners = new HashMap<>();

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, mPaint);
    }

    @Override
    public void start() {
        // Animators are created on the first start only; later starts restart the same ones.
        if (mAnimators == null) {
            mAnimators = onCreateAnimators();
            // Only listeners registered before the first start get attached, so addUpdateListener
            // must come first; a second listener for the same animator replaces the first in the
            // map.
            for (Map.Entry<ValueAnimator, ValueAnimator.AnimatorUpdateListener> entry : mUpdateListeners.entrySet()) {
                entry.getKey().addUpdateListener(entry.getValue());
            }
        }
        for (ValueAnimator animator : mAnimators) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (mAnimators != null) {
            for (ValueAnimator animator : mAnimators) {
                animator.end();
            }
        }
    }

    @Override
    public boolean isRunning() {
        // Before the first start there are no animators, so this returns false.
        if (mAnimators != null) {
            for (ValueAnimator animator : mAnimators) {
                if (animator.isRunning()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registers a listener that start() attaches to the animator.
     */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
        mUpdateListeners.put(animator, updateListener);
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the alpha is.
        return PixelFormat.TRANSLUCENT;
    }
}
