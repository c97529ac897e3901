/*
 * A ScrollView that leaves mostly horizontal drags to its children and reports each scroll change
 * to an optional listener. It intercepts a touch only when the ScrollView itself would and
 * YScrollDetector sees a vertical drag.
 */
package com.pritatia.game.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewEx extends ScrollView{

	private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());
	
	
	OnScrollListener onScrollListener;

	public OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public ScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollViewEx(Context context) {
		super(context);
	}
	
	public boolean onTop() {
		return getScrollY() == 0;
	}

	public boolean onBottom() {
		// True once the visible bottom reaches the content range, e.g. scrollY 400 plus height 600
		// against a range of 1000.
		return getScrollY() + getHeight() >= computeVerticalScrollRange();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean superIntercepts = super.onInterceptTouchEvent(ev);
		boolean isVerticalScroll = mGestureDetector.onTouchEvent(ev);
		// The non-short-circuit '&' runs both calls on every event, so the detector sees the whole
		// touch stream.
		return superIntercepts & isVerticalScroll;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged();
		}
	}
	public interface OnScrollListener {
		public void onScrollChanged();
	}
}
