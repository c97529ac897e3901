// Stand-in for the Cocos2d-x engine's Java side: native device queries.
package org.cocos2dx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PSNative {

    // The active network's ConnectivityManager type, -1 when there is none.
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) Cocos2dxActivity.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return -1;
        }
        return info.getType();
    }
}
