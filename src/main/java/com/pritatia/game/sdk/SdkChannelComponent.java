/*
 * Abstract base channel component in which the lifecycle hooks, exit and authRealName do nothing
 * and getChannelInfo returns null. Its flags report third-party login and pay as on, and visitor
 * mode and visitor payment as off. registerRealNameListener keeps one retained listener handle,
 * and getRealNameInfo attaches that handle to the caller's JSON before passing it on.
 */
package com.pritatia.game.sdk;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkChannelComponent implements ChannelComponent {
    /**
     * Handle of the retained real-name listener, or null before any registration.
     */
    protected String realNameCallback = null;

    @Override
    public void init() {

    }

    @Override
    public void onExit(JSONObject jsonObject) {

    }

    @Override
    public void onStop() {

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
    public boolean isThirdLoginChannel() {
        return true;
    }

    @Override
    public boolean isThirdPayChannel() {
        return true;
    }

    @Override
    public boolean isThirdVisitorCanPay() {
        return false;
    }

    @Override
    public boolean isThirdHaveVisitorMode() {
        return false;
    }

    @Override
    public void registerRealNameListener(JSONObject listener) {
        // The previous handle is released before it is replaced, so at most one stays retained.
        if(this.realNameCallback != null) {
            PSJNIHelper.releaseFunction(this.realNameCallback);
            this.realNameCallback = null;
        }
        this.realNameCallback = listener.optString("listener");
        PSJNIHelper.retainFunction(this.realNameCallback);
    }

    @Override
    public String getChannelInfo() {
        return null;
    }

    @Override
    public void authRealName(JSONObject jsonObject) {

    }

    @Override
    public void getRealNameInfo(JSONObject jsonObject) {
        // With no registered listener the request is dropped. Otherwise the caller's object is
        // changed in place, gaining listener and authType 2, before it goes to
        // PSJNIHelper.callLuaFunction.
        if(this.realNameCallback != null) {
            try {
                jsonObject.putOpt("listener", this.realNameCallback);
                jsonObject.putOpt("authType", 2);
                PSJNIHelper.callLuaFunction(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
