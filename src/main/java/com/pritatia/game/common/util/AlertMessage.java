/*
 * Shows toasts centred on screen, either from a styled TextView built from text or a string
 * resource, or from a view the caller supplies. Resource-id overloads resolve the string and
 * delegate to the text overloads; the short forms use Toast.LENGTH_SHORT. Every path catches all
 * exceptions and shows nothing on failure, and empty text, as judged by Tools.isEmpty, returns
 * without a toast.
 */
package com.pritatia.game.common.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.R;
import com.common.push.util.Tools;

public class AlertMessage {
    public static void show(Context context, int strId) {
        show(context, context.getString(strId),false);
    }

    public static void show(Context context, String text) {
        show(context, text,false);
    }
    /**
     * Builds a white-text TextView on the toast background drawable, with 15 dp padding on all
     * sides converted to pixels by Tools.getPixelByDip.
     */
    public static void show(Context context,String text,boolean isLong){
    	
    	try{
    		
    		if (Tools.isEmpty(text)) {
    			return;
    		}
    		TextView tv = new TextView(context);
           ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
           tv.setLayoutParams(layoutParams);
           tv.setBackgroundResource(R.drawable.toast_bg);
           int padding = Tools.getPixelByDip(context, 15);
           tv.setPadding(padding, padding, padding, padding);
           tv.setText(text);
           tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
           tv.setTextColor(context.getResources().getColor(R.color.white));
           Toast toast = new Toast(context);
           tv.setText(text);
    		toast.setView(tv);
    		toast.setDuration(isLong?Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER,0,0);
            toast.show();
    	}catch (Exception e) {
		}
	}
    public static void show(Context context, int strId, boolean isLong) {
        show(context,context.getString(strId),isLong);
    }
    
    /**
     * Shows the caller's view as is, always centred.
     */
    public static void show(Context context, View v, boolean isLong){
    	try{
    		Toast toast = new Toast(context);
    		toast.setView(v);
    		toast.setDuration(isLong?Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER,0,0);
    		toast.show();
    	}catch (Exception e) {
		}
    }
    
    /**
     * The view is centred only when isCenter is true; otherwise the toast keeps its default
     * position.
     */
    public static void show(Context context, View v, boolean isLong,boolean isCenter) {
    	try{
    		Toast toast = new Toast(context);
    		toast.setView(v);
    		toast.setDuration(isLong?Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    		if (isCenter) {
    			toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER,0,0);	
			}
    		toast.show();
    	}catch (Exception e) {
		}
    }
    
    /**
     * Like the text overload, but with 18 sp text and the drawable id to the left of the text, 6
     * px away. An unknown id throws inside the try, so no toast is shown.
     */
    public static void show(Context context,String text,boolean isLong,int id) {
    	
    	try{
    		if (Tools.isEmpty(text)) {
    			return;
    		}
    		TextView tv = new TextView(context);
           ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
           tv.setLayoutParams(layoutParams);
           tv.setBackgroundResource(R.drawable.toast_bg);
           int padding = Tools.getPixelByDip(context, 15);
           tv.setPadding(padding, padding, padding, padding);
           tv.setText(text);
           tv.setTextSize(18);
           tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
           tv.setTextColor(context.getResources().getColor(R.color.white));
           tv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(id), null, null, null);
           tv.setCompoundDrawablePadding(6);
           Toast toast = new Toast(context);
           tv.setText(text);
    		toast.setView(tv);
    		toast.setDuration(isLong?Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER,0,0);
            toast.show();
    	}catch (Exception e) {
		}
	}

}
