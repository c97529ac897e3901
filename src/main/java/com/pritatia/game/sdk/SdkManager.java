/*
 * Static facade that holds the Activity, the channel, login and pay components, and the channel
 * name, and forwards each public call to one of those components. initSdk must run first, because
 * every forwarding method dereferences a component field that is null until then. Lifecycle events
 * go to all three components in login, pay, channel order, while onActivityResult goes to the
 * login component only. The pay SDK version is a separate value with its own setter and getter.
 */
package com.pritatia.game.sdk;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class SdkManager {

    /**
     * The Cocos2dxActivity given to initSdk. Components reach it through getContext;
     * SdkLoginComponent, for example, uses it for toasts and package meta-data.
     */
    private static Cocos2dxActivity context;
    private static ChannelComponent channelComponent;
    private static LoginComponent loginComponent;
    private static PayComponent payComponent;
    /**
     * Channel name passed to initSdk and returned unchanged by getChannelName.
     */
    private static String mChannel;
    /**
     * Set only through SetPaySDKVersion and null until then; initSdk does not touch it.
     */
    private static String mSdkPayVersion;

    public static ChannelComponent getChannelComponent(){
        return channelComponent;
    }
    public static  LoginComponent getLoginComponent(){
        return loginComponent;
    }
    public static PayComponent getPayComponent(){
        return payComponent;
    }
    public static String getChannelName(){
        return mChannel;
    }
    public static Cocos2dxActivity getContext(){
        return SdkManager.context;
    }
    /**
     * 初始化SDK。
     *
     * @param context
     * @param channelComponent
     * @param loginComponent
     * @param payComponent
     * @param channel
     */
    public static void initSdk(Cocos2dxActivity context, ChannelComponent channelComponent, LoginComponent loginComponent, PayComponent payComponent, String channel) {
        // All fields are stored before any init runs, so a component's init can already reach
        // getContext and the other components.
        SdkManager.context = context;
        SdkManager.channelComponent = channelComponent;
        SdkManager.loginComponent = loginComponent;
        SdkManager.payComponent = payComponent;
        SdkManager.mChannel = channel;
        // Init order is login, pay, then channel, and the lifecycle methods below keep the same
        // order.
        loginComponent.init();
        payComponent.init();
        channelComponent.init();
    }

    /**
     * 是否为第三方登录。
     */
    public static boolean isThirdLoginChannel() {
        // Capability queries are answered by the channel component alone.
        return channelComponent.isThirdLoginChannel();
    }

    /**
     * 是否为第三方支付。
     */
    public static boolean isThirdPayChannel() {
        return channelComponent.isThirdPayChannel();
    }

    public static boolean isThirdVisitorCanPay() {
        return channelComponent.isThirdVisitorCanPay();
    }

    public static boolean isThirdHaveVisitorMode() {
        return channelComponent.isThirdHaveVisitorMode();
    }

    /**
     * 注册登录回调接口
     *
     * @param listener
     */
    public static void registerLoginListener(JSONObject listener) {
        // Each listener is registered with the component that later fires it: login and logout
        // with the login component, real-name with the channel component, and global pay with the
        // pay component.
        loginComponent.registerLoginListener(listener);
    }

    /**
     * 注册登出回调接口
     *
     * @param listener
     */
    public static void registerLogoutListener(JSONObject listener) {
        loginComponent.registerLogoutListener(listener);
    }

    /**
     * 注册实名认证回调接口
     */
    public static void registerRealNameListener(JSONObject listener) {
        channelComponent.registerRealNameListener(listener);
    }

    /**
     * 注册全局充值回调接口
     *
     * @param listener
     */
    public static void registerGlobalPayListener(JSONObject listener) {
        payComponent.registerGlobalPayListener(listener);
    }

    /**
     * The login requests and notifications below pass the caller's JSON unchanged to the login
     * component.
     */
    public static void autoLogin(JSONObject jsonObject) {
        loginComponent.autoLogin(jsonObject);
    }

    /**
     * 用户登录。
     */
    public static void login(JSONObject jsonObject) {
        loginComponent.login(jsonObject);
    }

    /**
     * 用户登出。
     */
    public static void logout(JSONObject jsonObject) {
        loginComponent.logout(jsonObject);
    }

    /**
     * 登出后表现通知
     */
    public static void logoutFinishedNotify(JSONObject jsonObject) {
        loginComponent.logoutFinishedNotify(jsonObject);
    }

    /**
     * 打开绑定界面
     */
    public static void openBind(JSONObject jsonObject){
        loginComponent.openBind(jsonObject);
    }

    /**
     * 登录成功通知
     */
    public static void loginSuccessNotify(JSONObject jsonObject) {
        loginComponent.loginSuccessNotify(jsonObject);
    }

    /**
     * 登录失败通知
     */
    public static void loginFailNotify(JSONObject jsonObject) {
        loginComponent.loginFailNotify(jsonObject);
    }

    /**
     * 注册所有充值商品
     * @param listener
     */
    public static void registerAllProduct(JSONObject listener){
        // Product registration, payment and pay notifications are forwarded as-is to the pay
        // component.
        payComponent.registerAllProduct(listener);
    }

    /**
     * 打开充值。。
     */
    public static void openPay(JSONObject jsonObject) {
        payComponent.openPay(jsonObject);
    }

    /**
     * 充值成功回调。
     *
     */
    public static void paySuccessNotify(JSONObject jsonObject) {
        payComponent.paySuccessNotify(jsonObject);
    }

    /**
     * 充值失败回调。
     */
    public static void payFailNotify(JSONObject jsonObject) {
        payComponent.payFailNotify(jsonObject);
    }

    public static void onExit(JSONObject jsonObject) {
        // Exit handling belongs to the channel component, not to the login or pay components.
        channelComponent.onExit(jsonObject);
    }

    // ---------------------------------------Java系统生周期函数
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login component receives activity results; the pay and channel components do
        // not see them.
        loginComponent.onActivityResult(requestCode, resultCode, data);
    }

    public static void onResume() {
        loginComponent.onResume();
        payComponent.onResume();
        channelComponent.onResume();
    }

    public static void onPause() {
        loginComponent.onPause();
        payComponent.onPause();
        channelComponent.onPause();
    }

    public static void onDestroy() {
        loginComponent.onDestroy();
        payComponent.onDestroy();
        channelComponent.onDestroy();
    }

    public static void onStop() {
        loginComponent.onStop();
        payComponent.onStop();
        channelComponent.onStop();
    }

    /**
     * Returns whatever SetPaySDKVersion last stored, or null if it was never called.
     */
    public static String GetPaySDKVersion() {
        return mSdkPayVersion;
    }

    public static void SetPaySDKVersion(String mSdkPayVersion) {
        SdkManager.mSdkPayVersion = mSdkPayVersion;
    }

    /**
     * With SdkChannelComponent, getChannelInfo returns null and getRealNameInfo passes nothing on
     * until a real-name listener is registered.
     */
    public static String getChannelInfo() {
        return channelComponent.getChannelInfo();
    }

    public static void getRealNameInfo(JSONObject jsonObject) {
        channelComponent.getRealNameInfo(jsonObject);
    }

    public static void authRealName(JSONObject jsonObject) {
        channelComponent.authRealName(jsonObject);
    }
}
