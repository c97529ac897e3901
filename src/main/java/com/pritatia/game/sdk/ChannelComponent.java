/*
 * Contract for a channel component: lifecycle hooks, exit handling, four capability flags for
 * third-party login, payment and visitor mode, channel info, and real-name calls that take JSON
 * arguments.
 */
package com.pritatia.game.sdk;

import org.json.JSONObject;

public interface ChannelComponent {

    /**
     * 初始化。
     */
    void init();

    /**
     * 退出游戏。
     */
    void onExit(JSONObject jsonObject);

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

    boolean isThirdLoginChannel();

    boolean isThirdPayChannel();

    boolean isThirdVisitorCanPay();

    boolean isThirdHaveVisitorMode();

    // 实名认证 start
    void registerRealNameListener(JSONObject jsonObject);

    String getChannelInfo();


    void getRealNameInfo(JSONObject jsonObject);

    public void authRealName(JSONObject jsonObject);
    // 实名认证 end

}
