/*
 * Adds device, user, channel, version and timestamp fields to every outgoing request's parameter
 * map, then writes them into the same map it was given and returns that map.
 */
package com.ralrevel.kotlin.modules.im

import android.content.Context
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.util.Util
import com.common.crypt.Crypt
import com.peldevia.retrofit.Constant
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.interfaces.ParamsInterceptor
import com.peldevia.utillibrary.NetworkUtil

class DeviceParamsInterceptor(val applicationContext: Context) : ParamsInterceptor {
    override fun checkParams(params: MutableMap<Any?, Any?>): MutableMap<Any?, Any?> {
        params["device_id"] = Util.collectDeviceInfo(2, applicationContext)
        // The stored username is sent as tel only when HttpUtil.checkNULL does not flag it; a
        // missing key reads as the empty-string default.
        val username: String? = applicationContext.getSharedPreferences("share", 0).getString("username", "")
        if (!HttpUtil.checkNULL(username)) {
            params["tel"] = username
        }

        val channelId: String? = Util.getChannelId(applicationContext)
        if (!HttpUtil.checkNULL(channelId)) {
            params["app_channel"] = channelId //app渠道号
        }
        params["app_from"] = DataLoader.APP_FROM
        params["app_type"] = "android_price" //平台

        // APP_VERSION is filled from the package version name on the first request and reused
        // after that.
        if (HttpUtil.checkNULL(Constant.APP_VERSION)) {
            Constant.APP_VERSION = NetworkUtil.getVersionName(applicationContext)//版本号
        }
        params["version"] = Constant.APP_VERSION
        params["mch_type"] = "che300_pro"
        // ts holds whole seconds as a string, so 1700000000123 ms becomes "1700000000". It is
        // parsed back so the signature below uses the same value that is sent.
        params["ts"] = "" + System.currentTimeMillis() / 1000
        val ts: Long = params["ts"].toString().toLong()
        params["device_crypt_sign"] = Crypt.a(applicationContext, ts, Util.collectDeviceInfo(2, applicationContext))

        return params
    }

}
