package com.peldevia.retrofit;

import org.json.JSONObject;

/**
 * A reply whose outcome is a number: {code, msg, data}; code 1 is success.
 */
public class BaseModel2 {

    public int code;
    public String msg = "";
    public String data = "";

    public BaseModel2(String json) {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (Exception e) {
            obj = new JSONObject();
        }
        code = obj.optInt("code", -1);
        Object d = obj.opt("data");
        data = d == null || d == JSONObject.NULL ? "" : d.toString();
        msg = obj.optString("msg", "");
    }
}
