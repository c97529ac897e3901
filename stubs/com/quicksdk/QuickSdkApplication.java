// Stand-in for the QuickSDK sign-in and billing SDK: its Application base class.
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
