/*
 * Draws a row of four dots whose sizes pulse in a wave. Each dot's animator writes its scale into
 * scaleFloats and requests a redraw, and draw reads those scales on the next pass.
 */
package com.pritatia.game.common.widget.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.pritatia.game.common.widget.Indicator;

import java.util.ArrayList;

/**
 * 模型指示器
 */
public class MyCustomIndicator extends Indicator {
    public static final float SCALE = 1.0f;

    private float [] scaleFloats = new float[]{SCALE,SCALE,SCALE,SCALE,SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // 圆的半径
        float radius = 0;
        // 圆的间距
        float circleSpacing = 4;
        // 第一个圆的x坐标
        float x = 0;
        // 中心y坐标
        float y = getHeight() / 2;
        for (int i = 0; i < 4; i++) {
            canvas.save();
            // With width and height 100 the radius is (100 - 8) / 12, about 7.67, and the centers
            // land near 30.67, 50, 69.33 and 88.67.
            radius = (Math.min(getWidth(), getHeight()) - circleSpacing * 2) / 12;
            x = getWidth () / 2 - (radius * 2 + circleSpacing);

            float translateX = x + radius * 2 * i + circleSpacing * i;

            // Saving and restoring around each translate and scale keeps one dot's transform from
            // moving the next.
            canvas.translate(translateX, y);

            canvas.scale(scaleFloats[i], scaleFloats[i]);

            canvas.drawCircle(0, 0 , radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Start delays 120 ms apart make the dots shrink to 0.3 and grow back one after another.
        int[] delays = new int[]{120, 240, 360, 480};

        for (int i = 0; i < 4; i++) {
            final int index = i;

            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            // The pulse never stops by itself.
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleFloats[index] = (float) animation.getAnimatedValue();
                    // postInvalidate schedules a redraw and may be called off the UI thread.
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
