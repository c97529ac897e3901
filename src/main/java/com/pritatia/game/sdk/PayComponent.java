/*
 * Contract for the payment side: lifecycle hooks, registering a global pay listener and the
 * product list from JSON, opening a payment, and success and failure notifications.
 */
package com.pritatia.game.sdk;

import org.json.JSONObject;

public interface PayComponent {

    void init();

    void onResume();

    void onPause();

    void onDestroy();

    void onStop();

    /**
     * 注册全局充值回调接口
     *
     * @param listener
     */
    void registerGlobalPayListener(JSONObject listener);

    /**
     * 注册所有充值商品。
     *
     * @param listener
     */
    void registerAllProduct(JSONObject listener);

    /**
     * 开始充值。
     *
     * @param data
     */
    void openPay(JSONObject data);

    void paySuccessNotify(JSONObject jsonObject);

    void payFailNotify(JSONObject jsonObject);

}
