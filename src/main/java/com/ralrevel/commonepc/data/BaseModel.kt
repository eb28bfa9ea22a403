/*
 * Turns a JSON response body into a success flag, a data string, a message and a numeric code,
 * keeping the defaults whenever a key is missing or has the wrong type. Status is settled in
 * order: a numeric "status", then a boolean "status", then a code range that can force success.
 * trueStatus returns that flag and shows the message as a toast when it is false.
 */
package com.ralrevel.commonepc.data

import android.content.Context
import android.widget.Toast
import com.ralrevel.commonboot.extend.safeToInt
import org.json.JSONException
import org.json.JSONObject

class BaseModel(json: String?) {

    var status = false
    var data = ""
    var msg: String? = null
    var code = 0

    init {
        // Null or malformed input becomes an empty object, so every lookup below fails and the
        // defaults stay.
        var obj = try {
            JSONObject(json ?: "")
        } catch (e: JSONException) {
            JSONObject()
        }

        var code = -1
        try {
            code = obj.getInt("status")
        } catch (e: JSONException) {

        }

        when (code) {

            0 -> {
                status = false
            }

            1 -> {
                status = true
            }

            else -> {
                try {
                    status = obj.getBoolean("status")
                } catch (e: JSONException) {
                }
            }
        }
        try {
            data = obj.getString("data")
        } catch (e: JSONException) {
        }

        try {
            this.code = obj.getInt("code")
        } catch (e: JSONException) {
            this.code = try {
                obj.getString("code").safeToInt()
            } catch (e: JSONException) {
                0
            }
        }

        // This check runs after status is parsed, so {"status":0,"code":2005} still ends with
        // status true.
        if (2000 <= this@BaseModel.code && 2999 >= this@BaseModel.code) {
            status = true
        } else if (6000 <= this@BaseModel.code && 6999 >= this@BaseModel.code) {
            status = true
        }

        try {
            msg = obj.getString("msg")
        } catch (e: JSONException) {
            // Falls back to "error"; if neither key exists, msg is empty.
            msg = try {
                obj.getString("error")
            } catch (e: JSONException) {
                ""
            }
        }
    }

    fun trueStatus(context: Context?): Boolean {
        if (!status && context != null) {
            Toast.makeText(context, msg.takeUnless { it.isNullOrEmpty() } ?: "网络开小差儿", Toast.LENGTH_SHORT).show()
        }
        return status
    }
}
