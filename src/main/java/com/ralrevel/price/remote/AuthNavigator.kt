package com.ralrevel.price.remote

import android.content.Context
import android.content.Intent
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.LoginUtils
import com.ralrevel.kotlin.modules.auth.AuthHelper

/** Opens the certification screen that fits the user's certification state. */
object AuthNavigator {
    /** After the login check; newTask for a context that is not an activity (a push). */
    @JvmStatic
    fun navigateAfterLogin(context: Context, newTask: Boolean) {
        LoginUtils.checkLoginOnly(context) {
            AuthHelper.getCertRoute(context).subscribe({
                if (newTask) it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(it)
            }, {
                it.printStackTrace()
                HttpUtil.showError(context)
            })
        }
    }
}
