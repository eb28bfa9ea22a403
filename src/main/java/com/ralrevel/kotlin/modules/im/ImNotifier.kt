/*
 * Shows incoming IM messages either as a banner laid over the current activity or as a system
 * notification, and also builds notifications for push messages. showFloatView keeps one TipView
 * per Activity in floatViews, attaches it to the decor view once, and drops the map entry when
 * that view detaches or is tapped. buildImNotification and buildUmengNotification both pass
 * through buildNotification, which checks the notification settings, makes sure the channel exists
 * on Android O and later, and returns the Notification or null. Only calls with showNotification
 * set post the notification, each under a new id taken from notificationId.
 */
package com.ralrevel.kotlin.modules.im

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.app.NotificationCompat
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.activity.MainActivity
import com.branerio.imui.model.PushExtInfo
import com.tencent.imsdk.TIMConversationType
import com.umeng.message.entity.UMessage
import org.jetbrains.anko.dip

object ImNotifier {
    const val IM_CHANNEL_ID = "che300_im"
    const val UMENG_CHANNEL_ID = "che300_umeng"
    /**
     * The integer keys are conversation type codes. ImSendHelper looks up key 1 to get C2C
     * conversations.
     */
    val conversationTypes: java.util.HashMap<Int, TIMConversationType> = hashMapOf(
            1 to TIMConversationType.C2C,
            2 to TIMConversationType.Group,
            3 to TIMConversationType.System
    )
    /**
     * A counter shared by every posted notification. It starts at 1000 and only advances when a
     * notification is actually posted.
     */
    private var notificationId = 1000

    /**
     * The first call for an Activity creates and attaches a TipView. Later calls reuse that view
     * and only change its text and click target.
     */
    fun showFloatView(currentActivity: Activity, desc: String, ext: PushExtInfo) {
        // The cast is direct, so this banner needs a decor view that is a FrameLayout.
        val decorView = currentActivity.window.decorView as FrameLayout
        if (decorView.isNull()) {
            return
        }
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentActivity.dip(84))
        val tipView: TipView = (floatViews[currentActivity] ?: TipView(currentActivity))
        if (floatViews[currentActivity].isNull()) {
            floatViews[currentActivity] = tipView
            decorView.addView(tipView, lp)
            // The listener removes the entry only if it still points to this view, so a newer view
            // for the same Activity is kept. The listener then unregisters itself, so it runs
            // once.
            tipView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    if (floatViews[currentActivity] === tipView) {
                        floatViews.remove(currentActivity)
                    }
                    tipView.removeOnAttachStateChangeListener(this)
                }
            })
        }
        tipView.setMsg(desc)
        tipView.show()
        // The click listener is set again on every call and captures the latest ext. Tapping
        // therefore opens the conversation of the most recent message, using the same extras keys
        // as buildImNotification.
        tipView.setSingleClickListener {
            val it = Intent(currentActivity, MainActivity::class.java)
            it.putExtra("peer", ext.identifier)
            it.putExtra("name", ext.nick_name)
            it.putExtra("conversation_type", ext.conversation_type)
            currentActivity.startActivity(it)
            // The entry is removed before removeView, so the detach listener then finds nothing to
            // remove.
            floatViews.remove(currentActivity)
            decorView.removeView(tipView)
            tipView.dismiss()
        }
    }

    /**
     * Activities are held as strong keys. Entries leave the map only through the detach listener
     * or a tap.
     */
    val floatViews = HashMap<Activity, TipView>()

    /**
     * On API 24 and later, notifications must be enabled and the importance must be -1000 or at
     * least IMPORTANCE_DEFAULT. Below API 24 this always returns true.
     */
    private fun isNotificationAllowed(context: Context): Boolean {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val importance = manager.importance
            Log.i("NotifyClosedView", "importance: $importance")
            return manager.areNotificationsEnabled() && (importance == -1000 || importance >= NotificationManager.IMPORTANCE_DEFAULT)
        }
        return true
    }

    /**
     * A channel is created with IMPORTANCE_HIGH only when none exists for channelId, so an
     * existing channel keeps its settings. Before Android O the builder is made without a channel.
     */
    private fun createChannelBuilder(context: Context, manager: NotificationManager, channelId: String, channelName: String): NotificationCompat.Builder {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel(channelId) == null) {
                val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                manager.createNotificationChannel(chan)
            }
            NotificationCompat.Builder(context, channelId)
        } else {
            NotificationCompat.Builder(context)
        }
    }

    /**
     * Posts the notification (showNotification is true). Tapping it opens MainActivity with the
     * peer, name and conversation type extras.
     */
    fun buildImNotification(context: Context, desc: String, ext: PushExtInfo): Notification? {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("peer", ext.identifier)
        intent.putExtra("name", ext.nick_name)
        intent.putExtra("conversation_type", ext.conversation_type)
        // The request code follows the notification id, so each IM notification gets its own
        // PendingIntent with its own extras.
        return ImNotifier.buildNotification(context, IM_CHANNEL_ID, "im通信", "车300专业版", desc, PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT), true)
    }

    /**
     * A null title or text falls back to a fixed string. There is no content intent, and the
     * notification is only returned, not posted, so the caller must display it.
     */
    fun buildUmengNotification(context: Context, uMessage:UMessage): Notification? {
        val title = uMessage.title ?: "车300专业版"
        val text = uMessage.text
        val desc= text ?: "车300专业版"
        return ImNotifier.buildNotification(context, UMENG_CHANNEL_ID, "Umeng消息", title, desc, null, false)
    }

    fun buildNotification(
            context: Context,
            channel_id: String,
            channel_name:String,
            contentTitle: String,
            contentText: String,
            intent: PendingIntent?,
            showNotification: Boolean
    ): Notification? {
                    // When notifications are disallowed, nothing is built or posted and the
                    // counter stays the same, so callers must handle null.
                    if (!ImNotifier.isNotificationAllowed(context)) {
                        return null
                    }
                    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val builder = ImNotifier.createChannelBuilder(context, manager,channel_id,channel_name)
                    builder
                            .setContentTitle(contentTitle)  //setContentTitle设置通知栏标题
                            .setContentText(contentText)
                            .setChannelId(channel_id)
                            .setSmallIcon(R.mipmap.ic_launcher2) //设置通知小ICON(参数一)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setAutoCancel(true)
                            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher2))
      if (intent != null) {
          builder.setContentIntent(intent)
      }
                    builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setCategory(Notification.CATEGORY_REMINDER)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setColorized(true)
                    val notif = builder.build()
                    if (showNotification) {
                        // The post-increment posts under the current value and then advances it.
                        // For example, the first notification gets id 1000 and the next gets 1001,
                        // so they don't replace each other.
                        manager.notify(ImNotifier.notificationId++, notif)
                    }
                    return notif
                }


}
