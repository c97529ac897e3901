// Stand-in for the Udesk customer service chat SDK: its entry point. It logs whom it would open the
// chat for.
package cn.udesk;

import android.content.Context;
import android.util.Log;

import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {
    private static final UdeskSDKManager instance = new UdeskSDKManager();

    public static UdeskSDKManager getInstance() {
        return instance;
    }

    public void initApiKey(Context context, String domain, String secretKey, String appId) {
    }

    public void entryChat(Context context, UdeskConfig config, String sdkToken) {
        Log.i("Udesk", "entryChat sdk_token=" + sdkToken
                + " nick_name=" + config.getDefualtUserInfo().get("nick_name"));
    }
}
