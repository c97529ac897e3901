/*
 * Activity inheriting all behaviour from QGWXEntryActivity, with no changes.
 */
package com.yq.yqby.haoyouwx.wxapi;

import com.quickgamesdk.activity.QGWXEntryActivity;

public class WXEntryActivity  extends QGWXEntryActivity {

}
