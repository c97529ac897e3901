/*
 * Decides whether a drag is mostly vertical; ties count as vertical, so distances 5 and 5 return
 * true.
 */
package com.pritatia.game.common.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

	@Override
	public boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		//y轴的变化>=x轴的变化，则scrollview可滚动，此时开始接管滚动事件
		//否则，不接管事件，由子view进行处理（如webview中div的滚动事件）
		if(Math.abs(distanceY)>=Math.abs(distanceX)){
			return true ;
		}
		return false ;
	}

}
