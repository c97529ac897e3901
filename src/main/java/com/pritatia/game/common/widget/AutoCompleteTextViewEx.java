/*
 * A suggestion text box that filters on any input length, including empty text.
 */
package com.pritatia.game.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 智能提示框.
 */
public class AutoCompleteTextViewEx extends AutoCompleteTextView {

	public AutoCompleteTextViewEx(Context context) {
		super(context);
		
	}

	public AutoCompleteTextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}
	
	/**
	 * 过滤函数.
	 * @param filterText 过滤参数
	 */
	public void performEmptyFilter(String filterText) {
		// Starts filtering with the given text, such as an empty string, without waiting for
		// typing.
		performFiltering(filterText, 0);
	}
}
