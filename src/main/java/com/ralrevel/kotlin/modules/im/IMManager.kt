package com.ralrevel.kotlin.modules.im

import android.content.Context

/** IM state shared by the screens. */
object IMManager {
    enum class IMEventType { LOGIN_SUCCESS, UPDATE_AVATAR, UPDATE_UNREAD_COUNT, ADD_NEW }

    var appContext: Context? = null
        private set

    fun initIm(context: Context) {
        appContext = context.applicationContext
    }
}
