/*
 * Posts avatar data to one of two server endpoints and hands the outcome to a
 * FetchDataDoneListener as a GameResponse. Both upload methods build a GameHttpRequest for a
 * RelativeUrl and post the caller's RequestParams. parseResponse then turns the body into a
 * SetAvatarJson with Gson, and onSuccess or onFailure wraps it together with the caller's
 * extraParams. Each method has its own busy flag on the instance, so one upload of each kind can
 * be pending at a time without blocking the other kind.
 */
package com.pritatia.game.common.requests;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pritatia.game.common.interfaces.FetchDataDoneListener;
import com.pritatia.game.common.model.RelativeUrl;
import com.pritatia.game.common.model.json.SetAvatarJson;
import com.pritatia.game.common.network.GameHttpRequest;
import com.pritatia.game.common.responses.GameResponse;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

public class SetAvatarRequestJson
{
    /**
     * True from dispatch of uploadAvatar's request until its success or failure callback runs;
     * while true, further uploadAvatar calls are dropped.
     */
    private boolean isRequestingUpload;
    /**
     * Same busy guard as isRequestingUpload, but for uploadAvatarUrl only.
     */
    private boolean isRequestingUploadUrl;

    public void uploadAvatar(final FetchDataDoneListener fetchDataDoneListener, RequestParams rp, final Map<String, Object> extraParams)
    {
        // A call made while a previous upload is pending is ignored silently: no request is sent
        // and this call's listener is never notified.
        if (!isRequestingUpload)
        {
            GameHttpRequest avatarHttpRequest = new GameHttpRequest(RelativeUrl.SET_AVATAR.getRelativeUrl());
            avatarHttpRequest.requestByPost(rp, new BaseJsonHttpResponseHandler<SetAvatarJson>()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SetAvatarJson response)
                {
                    GameResponse gameResponse = new GameResponse();
                    if(response != null)
                    {
                        // When parsing yielded null, no response JSON is set and only extraParams
                        // are carried to the listener.
                        gameResponse.setResponseJson(response);
                    }
                    gameResponse.setExtraParams(extraParams);
                    if (fetchDataDoneListener != null)
                        fetchDataDoneListener.OnFetchDataCompleted(gameResponse);
                    // Because the flag is cleared only after the listener runs, an uploadAvatar
                    // call made from inside the listener is still dropped.
                    isRequestingUpload = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SetAvatarJson errorResponse)
                {
                    GameResponse gameResponse = new GameResponse();
                    // On a fresh GameResponse this branch runs only if the constructor provides a
                    // response JSON; then a parsed error body replaces it, otherwise its result
                    // becomes -1000.
                    if(gameResponse.getResponseJson() != null)
                    {
                        if(errorResponse != null)
                        {
                            gameResponse.setResponseJson(errorResponse);
                        }
                        else
                        {
                            gameResponse.getResponseJson().setResult(-1000);
                        }
                    }
                    // Unlike onSuccess, a null extraParams is not passed on to setExtraParams
                    // here.
                    if(extraParams != null)
                        gameResponse.setExtraParams(extraParams);

                    if (fetchDataDoneListener != null)
                        fetchDataDoneListener.OnFetchDataCompleted(gameResponse);
                    isRequestingUpload = false;
                }

                @Override
                protected SetAvatarJson parseResponse(String rawJsonData, boolean isFailure)
                        throws Throwable
                {

                    // The same parser serves success and failure bodies, so an error body is read
                    // with the SetAvatarJson schema.
                    Gson gson = new Gson();
                    return gson.fromJson(rawJsonData, SetAvatarJson.class);
                }
            });
            // The flag is raised after requestByPost returns and marks the request as pending
            // until a callback clears it.
            isRequestingUpload = true;
        }
    }

    /**
     * Posts to the UPLOAD_AVATAR_URL endpoint instead of SET_AVATAR; the flow matches uploadAvatar
     * except in failure handling.
     */
    public void uploadAvatarUrl(final FetchDataDoneListener fetchDataDoneListener, RequestParams rp, final Map<String, Object> extraParams)
    {
        if (!isRequestingUploadUrl)
        {
            GameHttpRequest avatarHttpRequest = new GameHttpRequest(RelativeUrl.UPLOAD_AVATAR_URL.getRelativeUrl());
            avatarHttpRequest.requestByPost(rp, new BaseJsonHttpResponseHandler<SetAvatarJson>()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SetAvatarJson response)
                {
                    GameResponse gameResponse = new GameResponse();
                    if(response != null)
                    {
                        gameResponse.setResponseJson(response);
                    }
                    gameResponse.setExtraParams(extraParams);
                    if (fetchDataDoneListener != null)
                        fetchDataDoneListener.OnFetchDataCompleted(gameResponse);
                    isRequestingUploadUrl = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SetAvatarJson errorResponse)
                {
                    GameResponse gameResponse = new GameResponse();
                    if(errorResponse != null)
                    {
                        gameResponse.setResponseJson(errorResponse);
                    }
                    // When an error body was parsed, its result is overwritten with -1000, so the
                    // server's own result code is not passed to the listener.
                    gameResponse.getResponseJson().setResult(-1000);
                    gameResponse.setExtraParams(extraParams);
                    if (fetchDataDoneListener != null)
                        fetchDataDoneListener.OnFetchDataCompleted(gameResponse);
                    isRequestingUploadUrl = false;
                }

                @Override
                protected SetAvatarJson parseResponse(String rawJsonData, boolean isFailure)
                        throws Throwable
                {

                    Gson gson = new Gson();
                    return gson.fromJson(rawJsonData, SetAvatarJson.class);
                }
            });
            isRequestingUploadUrl = true;
        }
    }
}
