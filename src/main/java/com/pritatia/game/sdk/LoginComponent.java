/*
 * Contract for the login side of the SDK layer. It covers lifecycle and activity-result hooks, and
 * registering login and logout listeners from JSON. It also covers login, logout and bind
 * requests, notifications from the caller, and the onLogin and onLogout callbacks through which an
 * implementation reports outcomes.
 */
package com.pritatia.game.sdk;

import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

public interface LoginComponent {

    /**
     * 初始化。
     */
    void init();

    void onResume();

    void onPause();

    void onDestroy();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 注册登录回调接口
     *
     * @param listener
     */
    void registerLoginListener(JSONObject listener);

    /**
     * 注册登出回调接口
     *
     * @param listener
     */
    void registerLogoutListener(JSONObject listener);

    /**
     * 自动登录
     *
     * @param jsonObject
     */
    void autoLogin(JSONObject jsonObject);
    /**
     * 开始登录,尽量是用户手动登录。<br/>
     * 注意：目前暂未区分手动登录 与 自动登录 目前均使用此接口登录
     *
     * @param jsonObject
     */
    void login(JSONObject jsonObject);

    /**
     * 登出接口。
     *
     */
    void logout(JSONObject jsonObject);

    /**
     * 登出成功通知
     *
     */
    void logoutFinishedNotify(JSONObject jsonObject);

    /**
     * 打开绑定界面
     *
     */
    void openBind(JSONObject jsonObject);

    /**
     * 登录成功通知
     *
     */
    void loginSuccessNotify(JSONObject jsonObject);

    /**
     * 登录失败通知
     *
     */
    void loginFailNotify(JSONObject jsonObject);

    /**
     * Shorter overloads let a caller omit extra params and pay info; SdkLoginComponent chains each
     * one to the next with null for the missing arguments.
     */
    public void onLoginSuccess(String uid, String token);

    public void onLoginSuccess(String uid, String token, Map<String, String> params);

    public void onLoginSuccess(String uid, String token, Map<String, String> params, JSONObject paysInfos);

    /**
     * Failure, cancel and logout are reported through separate callbacks, and SdkLoginComponent
     * builds a different payload for each.
     */
    public void onLoginFail(String errMsg);

    public void onLoginCancel();

    public void onLogout();
}
