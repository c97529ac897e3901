// Stand-in for the QuickSDK sign-in and billing SDK: its WeChat entry activity base.
package com.quickgamesdk.activity;

import android.app.Activity;

public class QGWXEntryActivity extends Activity {
}
