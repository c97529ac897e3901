package com.pritatia.game.common.responses;

import com.pritatia.game.common.model.json.BaseJson;

import java.util.Map;

/**
 * JSON请求的返回结果
 */
public class GameResponse
{
    /**
     * Parsed JSON of the request; a fresh response holds an empty one, so this is never null.
     */
    private BaseJson responseJson = new BaseJson();

    /**
     * Parameters the caller passed with the request, handed back with the result.
     */
    private Map<String, Object> extraParams;

    public BaseJson getResponseJson()
    {
        return responseJson;
    }

    /**
     * Must not be null, because getResult and getResultDesc read it without a check.
     */
    public void setResponseJson(BaseJson responseJson)
    {
        this.responseJson = responseJson;
    }

    public Map<String, Object> getExtraParams()
    {
        return extraParams;
    }

    /**
     * extraParams is null until this is called.
     */
    public void setExtraParams(Map<String, Object> extraParams)
    {
        this.extraParams = extraParams;
    }

    /**
     * A fresh response gives 0 here and a null description.
     */
    public int getResult()
    {
        return responseJson.getResult();
    }

    public String getResultDesc()
    {
        return responseJson.getResultDesc();
    }
}
