/*
 * Keeps the phone number in LoginUtils.username, backed by the username preference key.
 * saveUserPhone writes the preference before the memory field.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.price.util.SharedUtil
import com.peldevia.utillibrary.LoginUtils

/**
 * 缓存手机号：内存优先，内存为空时从 SharedPreferences 读取。
 */

object UserPhoneHelper {
    /** 获取手机号：优先内存，否则从 SharedPreferences 读取并缓存。 */
    fun getUserPhone(context: Context): String {
        if (isEmptyStr(LoginUtils.username)) {
            val p = SharedUtil.getString(context, "username")
            // A missing preference becomes an empty string, so the result is never null. An unset
            // number is reread from preferences on each call.
            LoginUtils.username = p ?: ""
        }
        return LoginUtils.username
    }

    /** 保存手机号到 SharedPreferences，并刷新内存缓存。 */
    fun saveUserPhone(context: Context, tel: String) {
        SharedUtil.putString(context, "username", tel)
        LoginUtils.username = tel
    }
}
