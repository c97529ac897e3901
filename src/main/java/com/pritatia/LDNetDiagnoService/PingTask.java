/*
 * Pings the address given as the first argument on a background thread and keeps the first time
 * parsed from the ping output. On the UI thread it sends that time to Lua through PSJNIHelper, as
 * JSON holding the listener name and the time. OnNetPingFinished writes ttl_time, and
 * onPostExecute reads it afterwards.
 */
package com.pritatia.LDNetDiagnoService;

import android.os.AsyncTask;

import com.pritatia.LDNetDiagnoUtils.LDPingParse;

import java.util.List;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PingTask extends AsyncTask<String, Void, Void> implements LDNetPing.LDNetPingListener {
    LDNetPing _netPinger;
    String ttl_time = null;

    String listener = "";

    public PingTask(String listener) {
        this.listener = listener;
    }

    public void stop() {
        // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no Lua
        // callback is sent.
        this.cancel(true);
    }

    @Override
    protected void onPostExecute(Void v) {
        if (ttl_time != null) {
            // The cast drops the fraction: "12.7" becomes 12 and is sent as "12".
            long ttl = (long) Double.parseDouble(ttl_time);
            // An empty listener skips the callback.
            if (! listener.equals("")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("listener", listener);
                    jsonObject.putOpt("ttl", Long.toString(ttl));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PSJNIHelper.callLuaFunction(jsonObject);
            }
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(String... ip) {
        _netPinger = new LDNetPing(this, 1);
        // Only ip[0] is used; calling execute with no arguments throws here.
        _netPinger.exec(ip[0], false);
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... v) {

    }

    @Override
    public void OnNetPingFinished(String output) {
        List<String> timeList = LDPingParse.getTime(output);
        // An empty list leaves ttl_time null, so no callback is made.
        if (timeList.size() > 0) {
            ttl_time = timeList.get(0);
        }
    }
}
