/*
 * Turns incoming push and IM messages into a launcher badge showing the total unread count. On
 * Xiaomi devices, each message first builds a notification that is kept in lastNotification, and
 * the badge count is attached to it. On other devices, only a plain count is applied.
 */
package com.ralrevel.kotlin.util2

import android.app.Notification
import android.content.Context

import com.ralrevel.kotlin.modules.im.ImNotifier
import com.ralrevel.kotlin.modules.message.UnreadMessageCounter
import com.branerio.imui.model.PushExtInfo
import com.umeng.message.entity.UMessage
import me.leolin.shortcutbadger.ShortcutBadger

object MessageHandler {

    /**
     * This is assigned only on Xiaomi devices, so elsewhere it stays null and the plain-count path
     * is used.
     */
    var lastNotification: Notification? = null

    @JvmStatic
    fun showPush(context: Context, uMessage: UMessage) {
        if (DebugUtil.isXiaomi()) {
            lastNotification = ImNotifier.buildUmengNotification(context, uMessage)
        }
        updateBadge(context, lastNotification)
    }

    @JvmStatic
    fun handle(context: Context, uMessage: UMessage) = showPush(context, uMessage)

    @JvmStatic
    fun showPushWithExtras(context: Context, desc: String, extras: PushExtInfo) {
        if (DebugUtil.isXiaomi()) {
            lastNotification = ImNotifier.buildImNotification(context, desc, extras)
        }
        updateBadge(context, lastNotification)
    }

    @JvmStatic
    fun updateBadge(context: Context, notification: Notification?) {
        // This is called with the fetched total, and a null count is shown as 0.
        val unreadAllCount = { count: Int? ->
            if (DebugUtil.isXiaomi() && notification != null)
                ShortcutBadger.applyNotification(context, notification, count ?: 0)
            else
                ShortcutBadger.applyCount(context, count ?: 0)
        }
        UnreadMessageCounter.fetchTotalUnreadCount(context, unreadAllCount)
    }

    @JvmStatic
    fun updateBadgeCount(context: Context) {
        // This reads lastNotification when the callback runs, rather than taking a notification as
        // a parameter.
        UnreadMessageCounter.fetchTotalUnreadCount(context) { count ->
            if (DebugUtil.isXiaomi() && lastNotification != null) {
                ShortcutBadger.applyNotification(context, lastNotification, count ?: 0)
            } else {
                ShortcutBadger.applyCount(context, count ?: 0)
            }
        }

    }
}
