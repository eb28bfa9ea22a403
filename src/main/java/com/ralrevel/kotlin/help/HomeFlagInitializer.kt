/*
 * Seeds the home screen's stored flags: three boolean keys go through the putSharedBoolean context
 * extension, and one boolean and one int go through SharedUtil2, overwriting whatever was stored
 * before.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import com.ralrevel.kotlin.component.InviteProfitView
import com.ralrevel.kotlin.util.putSharedBoolean
import com.ralrevel.price.data.Constant
import com.peldevia.utillibrary.SharedUtil2

/**
 * 首页 SharedPreferences 默认标志位初始化。
 */
object HomeFlagInitializer {
    fun initDefaultFlags(context: Context) {
        context.putSharedBoolean(Constant.KEY_CIRCLE_NEED_UPLOAD_CONTACTS, true)
        context.putSharedBoolean("home_personal_car_dot", true)
        context.putSharedBoolean(InviteProfitView.getInviteKey(), true)
        SharedUtil2.putBoolean(context, Constant.FLAG_CHECK_REGISTER_DIALOG, true)
        // The refresh tag is set to 0 rather than true, so each call resets it to zero.
        SharedUtil2.putInt(context, Constant.REFRESH_DISCOVER_BUSINESS_TAG, 0)
    }
}
