/*
 * Represents one endpoint as a base URL plus a relative path and forwards requests to
 * GameHttpClient's get or post. The relative path also names the local file used in test mode. The
 * one-argument constructor reads the base from AppConfig once, at construction. The no-argument
 * constructor leaves both fields null, and string concatenation would then put "null" into the
 * URL.
 */
package com.pritatia.game.common.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pritatia.game.common.context.AppConfig;

public class GameHttpRequest {
    protected String baseUrl;
    protected String relativeUrl;

    public GameHttpRequest() {

    }

    public GameHttpRequest(String relativeUrl) {
        this.relativeUrl = relativeUrl;
        this.baseUrl = AppConfig.getInstance().getURLBase();
    }

    public GameHttpRequest(String baseUrl, String relativeUrl) {
        this.relativeUrl = relativeUrl;
        this.baseUrl = baseUrl;
    }

    public void request(AsyncHttpResponseHandler responseHandler) {
        GameHttpClient.get(relativeUrl, getCircleAbsoluteUrl(relativeUrl), null, responseHandler);
    }

    public void request(RequestParams params,
                        AsyncHttpResponseHandler responseHandler) {
        GameHttpClient.get(relativeUrl, getCircleAbsoluteUrl(relativeUrl), params, responseHandler);
    }

    public void requestByPost(AsyncHttpResponseHandler responseHandler) {
        GameHttpClient.post(relativeUrl, getCircleAbsoluteUrl(relativeUrl), null, responseHandler);
    }

    public void requestByPost(RequestParams params,
                        AsyncHttpResponseHandler responseHandler) {
        GameHttpClient.post(relativeUrl, getCircleAbsoluteUrl(relativeUrl), params, responseHandler);
    }

    /**
     * Joins the two parts by plain concatenation, so the separator must come from one side. For
     * example, "x/" plus "client/setAvatar.html" gives "x/client/setAvatar.html".
     */
    protected String getCircleAbsoluteUrl(String appendToUrl) {
        return baseUrl + appendToUrl;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    /**
     * Affects later calls only, changing both the path requested and the test-mode file name.
     */
    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }
}
