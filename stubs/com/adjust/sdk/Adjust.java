// Stand-in for the Adjust ad attribution SDK: no id until it is started, then a made-up one.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static String adid;

    public static String getAdid() {
        return adid;
    }

    public static void start(Context context, String appToken) {
        if (adid == null) {
            adid = UUID.randomUUID().toString();
        }
        Log.i("Adjust", "start appToken=" + appToken + " adid=" + adid);
    }
}
