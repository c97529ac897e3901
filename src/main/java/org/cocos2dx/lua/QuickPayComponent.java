/*
 * Turns a JSON payment request into a QuickSDK order and role info and starts the SDK payment.
 * openPay saves the request's listener in a field that the two result callbacks read. A later
 * openPay overwrites it, so results go to the most recent caller.
 */
package org.cocos2dx.lua;

import com.quicksdk.Payment;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.pritatia.game.sdk.SdkPayComponent;

import org.json.JSONObject;

public class QuickPayComponent extends SdkPayComponent {

    /**
     * Starts empty, so a result arriving before any openPay reports with an empty listener.
     */
    private String listener = "";

    @Override
    public void openPay(JSONObject param) {
        listener = param.optString("listener");
        String payOrderId = param.optString("orderId");
        String productName = param.optString("productName");
        String roleName = param.optString("userName");
        String sdkUid = param.optString("sdkUid");
        String userToken = param.optString("userToken");
        String giveAmount = param.optString("giveAmount");
        String productId = param.optString("productId");
        String sdkProductId = param.optString("sdkProductId");
        String accountId = param.optString("accountId");
        String roleId = param.optString("userId");
        String price = param.optString("price");
        String userLevel = param.optString("userLevel");
        String vipLevel = param.optString("userVipLevel");
        String createTime = param.optString("createTime");


        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setGameRoleID(roleId);
        gameRoleInfo.setGameRoleName(roleName);
        gameRoleInfo.setGameUserLevel(userLevel);
        // Server and party names and server ID are fixed values, the same ones the login component
        // sends.
        gameRoleInfo.setServerName("haoyou");
        gameRoleInfo.setPartyName("haoyou");
        gameRoleInfo.setServerID("1");
        gameRoleInfo.setVipLevel(vipLevel);
        gameRoleInfo.setRoleCreateTime(createTime);

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(payOrderId);
        // A missing or non-numeric giveAmount makes parseInt throw, so pay is never reached.
        orderInfo.setCount(Integer.parseInt(giveAmount));
        // A price string such as "6" becomes the amount 6.0.
        orderInfo.setAmount(Double.parseDouble(price));
        orderInfo.setGoodsID(productId);
        orderInfo.setGoodsName(productName);
        // The product name is used as both the goods name and the description.
        orderInfo.setGoodsDesc(productName);

        Payment.getInstance().pay(AppActivity.getInstance(), orderInfo, gameRoleInfo);
    }

    /**
     * The transaction ID is not used; success is reported only with the saved listener.
     */
    public void onSdkPaySuccess(String transactionId) {
        onPaySuccess(listener);
    }

    /**
     * isCancel is passed through so the handler can tell a cancel from a failure.
     */
    public void onSdkPayFail(String errorMsg, boolean isCancel) {
        onPayFail(listener, isCancel);
    }
}
