/*
 * Base login component that turns login and logout outcomes into JSON objects handed to
 * PSJNIHelper.callLuaFunction, addressed by retained listener handles. Callers register login and
 * logout listeners first; the onLogin methods and onLogout then report results and clear
 * isLogining. login, openBind and the notify methods do nothing here, and logout reports a logout
 * at once.
 */
package com.pritatia.game.sdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.Map;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkLoginComponent implements LoginComponent {

    /**
     * Cleared by every result callback below; nothing in this class sets it to true.
     */
    protected boolean isLogining = false;
    /**
     * Handles of the retained login and logout listeners, null until registered; the result
     * callbacks read them when they build their payloads.
     */
    protected String loginCallback = null;
    protected String logoutCallback = null;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void registerLoginListener(JSONObject listener) {
        // Replacing a listener releases the old handle first, so each field retains at most one
        // function at a time.
        if(this.loginCallback != null) {
            PSJNIHelper.releaseFunction(this.loginCallback);
            this.loginCallback = null;
        }
        this.loginCallback = listener.optString("listener");
        PSJNIHelper.retainFunction(this.loginCallback);
    }

    @Override
    public void registerLogoutListener(JSONObject listener) {
        if(this.logoutCallback != null) {
            PSJNIHelper.releaseFunction(this.logoutCallback);
            this.logoutCallback = null;
        }
        this.logoutCallback = listener.optString("listener");
        PSJNIHelper.retainFunction(this.logoutCallback);
    }

    @Override
    public void autoLogin(JSONObject jsonObject) {
        login(jsonObject);
    }

    @Override
    public void login(JSONObject jsonObject) {

    }

    @Override
    public void logout(JSONObject jsonObject) {
        this.onLogout();
    }

    @Override
    public void logoutFinishedNotify(JSONObject jsonObject) {

    }

    @Override
    public void openBind(JSONObject jsonObject) {

    }

    @Override
    public void loginSuccessNotify(JSONObject jsonObject) {

    }

    @Override
    public void loginFailNotify(JSONObject jsonObject) {

    }

    @Override
    public void onLoginSuccess(String uid, String token) {
        onLoginSuccess(uid, token, null);
    }

    @Override
    public void onLoginSuccess(String uid, String token, Map<String, String> params) {
        onLoginSuccess(uid, token, params, null);
    }

    @Override
    public void onLoginSuccess(String uid, String token, Map<String, String> params, JSONObject paysInfos) {
        isLogining = false;

        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so with no login listener the object carries no listener
            // key. The token is sent twice, as session and as sdkToken.
            jsonObject.putOpt("listener", this.loginCallback);
            jsonObject.putOpt("isSuccess", 1);
            jsonObject.putOpt("sdkUid", uid);
            jsonObject.putOpt("session", token);
            jsonObject.putOpt("sdkToken", token);
            // loginType is the SDK_TYPE meta-data entry of this app, read through the package
            // manager of SdkManager's Activity. If the package lookup fails, the exception is
            // printed and the object is still sent with the fields already set.
            jsonObject.putOpt("loginType", SdkManager.getContext().getPackageManager().getApplicationInfo(SdkManager.getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.get("SDK_TYPE").toString());
            // Extra params are written after the fixed fields, so they can overwrite them; for
            // example, params {sdkUid: 7} replaces the uid argument.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    jsonObject.putOpt(entry.getKey(), entry.getValue());
                }
            }

            // Pay info is nested whole under payInfos rather than merged into the top level.
            if(paysInfos != null){
                jsonObject.putOpt("payInfos",paysInfos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(jsonObject);
    }

    @Override
    public void onLoginFail(final String errMsg) {
        isLogining = false;
        // Toasts have to be shown on the UI thread, so the message is posted there. A null or
        // empty errMsg falls back to the default 登录失败 text.
        SdkManager.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(errMsg == null || errMsg.length() <=0)
                {
                    Toast.makeText(SdkManager.getContext(), "登录失败", Toast.LENGTH_SHORT).show();
                }else
                {
                    Toast.makeText(SdkManager.getContext(), errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The failure payload carries only the listener, with neither isSuccess nor isCancel,
        // which sets it apart from the success and cancel payloads.
        JSONObject params = new JSONObject();
        try {
            params.putOpt("listener", this.loginCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(params);
    }

    @Override
    public void onLoginCancel() {
        isLogining = false;

        // Cancel is sent as isCancel 1 with no isSuccess key.
        JSONObject params = new JSONObject();
        try {
            params.putOpt("isCancel", 1);
            params.putOpt("listener", this.loginCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(params);
    }

    @Override
    public void onLogout() {
        isLogining = false;
        // Unlike login results, a logout is sent only when a logout listener is registered;
        // otherwise nothing is passed on.
        if(this.logoutCallback != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("isSuccess", 1);
                jsonObject.putOpt("listener", this.logoutCallback);
                PSJNIHelper.callLuaFunction(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
