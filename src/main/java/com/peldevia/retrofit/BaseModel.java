package com.peldevia.retrofit;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * A server reply {status, msg, data, code}. status is true for true or 1; data keeps the raw JSON text of
 * the data field ("" when missing); msg falls back to the error field.
 */
public class BaseModel {

    public boolean status;
    public String msg = "";
    public String data = "";
    public String code = "";

    public BaseModel(String json) {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (Exception e) {
            obj = new JSONObject();
        }
        Object s = obj.opt("status");
        status = Boolean.TRUE.equals(s) || "true".equals(String.valueOf(s)) || "1".equals(String.valueOf(s));
        Object d = obj.opt("data");
        data = d == null || d == JSONObject.NULL ? "" : d.toString();
        msg = obj.optString("msg", obj.optString("error", ""));
        code = obj.optString("code", "");
    }

    /** status, after toasting msg when it is false. */
    public boolean trueStatus(Context context) {
        if (!status && context != null) {
            Toast.makeText(context, msg == null || msg.isEmpty() ? HttpUtil.NET_ERROR : msg, Toast.LENGTH_SHORT).show();
        }
        return status;
    }
}
