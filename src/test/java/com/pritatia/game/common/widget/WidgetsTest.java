/*
 * Covers the custom widgets under Robolectric: AutoCompleteTextViewEx's filter threshold,
 * ScrollViewEx's end detection, scroll listener and drag interception, and MyCustomIndicator's
 * drawing and animation. The test class is its own Drawable.Callback, so invalidations from the
 * running indicator increment calls, just as scroll callbacks do in the other test.
 */
package com.pritatia.game.common.widget;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.*;

import com.pritatia.game.common.widget.indicators.MyCustomIndicator;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest implements Drawable.Callback {
    private final Context app = RuntimeEnvironment.getApplication();
    private int calls;

    @Test
    public void autoCompleteFiltersFromAnEmptyText() {
        // enoughToFilter is already true with no text typed.
        assertTrue(new AutoCompleteTextViewEx(app).enoughToFilter());
    }

    @Test
    public void scrollViewKnowsItsEndsReportsScrollsAndTakesOnlyVerticalDrags() {
        ScrollViewEx scroll = new ScrollViewEx(app);
        View page = new View(app);
        page.setMinimumHeight(1000);
        scroll.addView(page);
        // A 1000 px child in a 300 px viewport gives a maximum scroll of 700, so scrollTo(0, 700)
        // reaches the bottom and fires the listener once.
        scroll.measure(makeMeasureSpec(100, EXACTLY), makeMeasureSpec(300, EXACTLY));
        scroll.layout(0, 0, 100, 300);
        scroll.setOnScrollListener(new ScrollViewEx.OnScrollListener() {
            @Override
            public void onScrollChanged() {
                calls++;
            }
        });
        assertTrue(scroll.onTop());
        assertFalse(scroll.onBottom());
        scroll.scrollTo(0, 700);
        assertTrue(scroll.onBottom());
        assertEquals(1, calls);
        // A mostly vertical move (5, 100) is intercepted; a mostly horizontal one (100, 30) is
        // not.
        assertTrue(drag(scroll, 5, 100));
        assertFalse(drag(scroll, 100, 30));
    }

    @Test
    public void indicatorDrawsFourCirclesThatPulseInTurn() {
        MyCustomIndicator indicator = new MyCustomIndicator();
        indicator.setBounds(0, 0, 100, 60);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        assertEquals(4, shadowOf(canvas).getCirclePaintHistoryCount());
        // For a 100x60 bound, the fourth circle's radius is 52/12.
        assertEquals(52 / 12f, shadowOf(canvas).getDrawnCircle(3).radius, 0.001);
        indicator.setCallback(this);
        indicator.start();
        // Advancing the main looper by one second runs the animators, which call
        // invalidateDrawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(calls > 0);
        for (int i = 0; i < 4; i++) {
            // Start delays step by 120 ms: 120, 240, 360 and 480.
            assertEquals(120 * (i + 1), indicator.onCreateAnimators().get(i).getStartDelay());
        }
    }

    private static boolean drag(ScrollViewEx scroll, float dx, float dy) {
        // A down at (50, 50) is followed 10 ms later by a move offset by dx, dy; the result of
        // intercepting the move is returned.
        scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        return scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
    }

    public void invalidateDrawable(Drawable who) {
        calls++;
    }

    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    public void unscheduleDrawable(Drawable who, Runnable what) {
    }
}
