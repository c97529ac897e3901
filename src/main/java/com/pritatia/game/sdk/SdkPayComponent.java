/*
 * Abstract base pay component in which the lifecycle, product, openPay and payFailNotify hooks do
 * nothing. Subclasses report results through helpers that build a JSON object and hand it to
 * PSJNIHelper.callLuaFunction. onPaySuccess and onPayFail address a listener handle passed in with
 * each call, while onGlobalPaySuccess uses the one retained by registerGlobalPayListener.
 */
package com.pritatia.game.sdk;

import java.util.Map;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkPayComponent implements PayComponent {

    /**
     * Handle of the retained global pay listener. Before registration it is null, and
     * onGlobalPaySuccess then sends no listener key because putOpt skips null values.
     */
    protected String globalPayListener = null;

    @Override
    public void init() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStop() {

    }


    @Override
    public void registerAllProduct(JSONObject listener) {

    }

    @Override
    public void openPay(JSONObject jsonObject) {

    }

    @Override
    public void paySuccessNotify(JSONObject jsonObject) {


        jsonObject.optString("userId");
        jsonObject.optString("orderId");
        jsonObject.optInt("amount");
        jsonObject.optString("currencyType");
        jsonObject.optString("payType");
    }

    @Override
    public void payFailNotify(JSONObject jsonObject) {

    }

    protected void onPaySuccess(String listener) {
        this.onPaySuccess(listener, null);
    }

    /**
     * isSuccess and listener are written first, so a params entry with either key overwrites them;
     * for example, params {orderId: A1} just adds orderId beside them.
     */
    protected void onPaySuccess(String listener, Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("isSuccess", 1);
            jsonObject.putOpt("listener", listener);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    jsonObject.putOpt(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(jsonObject);
    }

    /**
     * Neither case sets isSuccess: a cancel adds isCancel 1, while a plain failure carries only
     * the listener.
     */
    protected void onPayFail(String listener, boolean isCancel) {

        JSONObject jsonObject = new JSONObject();
        try {
            if(isCancel)
                jsonObject.putOpt("isCancel", 1);
            jsonObject.putOpt("listener", listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(jsonObject);
    }

    @Override
    public void registerGlobalPayListener(JSONObject listener) {
        // The earlier global handle is released before the new one is retained, so at most one
        // stays retained.
        if(this.globalPayListener != null) {
            PSJNIHelper.releaseFunction(this.globalPayListener);
            this.globalPayListener = null;
        }
        this.globalPayListener = listener.optString("listener");
        PSJNIHelper.retainFunction(this.globalPayListener);
    }

    protected void onGlobalPaySuccess(Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("isSuccess", 1);
            jsonObject.putOpt("listener", this.globalPayListener);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    jsonObject.putOpt(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(jsonObject);
    }
}
