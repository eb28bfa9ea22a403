/*
 * Builds the media-style notification for article audio playback, with a single play or pause
 * action. That action sends a broadcast, carrying one of the action constants, to this app's
 * package. On Android 8.0 and later it creates the low-importance channel once, only when it is
 * missing. One MediaSessionCompat is created on the first call and kept in this object for all
 * later notifications, so its token stays the same across rebuilds. Callers rebuild the
 * notification with the new playing flag to switch the button.
 */
package com.ralrevel.kotlin.modules.article

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.ralrevel.kotlin.util.castTo
import com.ralrevel.price.R

object MusicNotification {
    /**
     * These strings are used as broadcast actions, so a receiver must filter on the same values to
     * react to the button.
     */
    const val ACTION_PLAY = "play"
    const val ACTION_PAUSE = "pause"
    const val ACTION_OTHER = "other"
    private const val CHANNEL_ID = "music_channel"
    private var mediaSession: MediaSessionCompat? = null
    fun buildNotification(
        activity: ArticleDetailActivity,
        title: String,
        playing: Boolean
    ): Notification {
        val notification: Notification
        val builder: NotificationCompat.Builder
        // Below Android 8.0 channels do not exist, so the builder is made without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager =
                activity.getSystemService(Context.NOTIFICATION_SERVICE).castTo<NotificationManager>()

            //Android8.0之后创建NotificationChannel（消息通道）
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                val notificationChannel = NotificationChannel(
                    CHANNEL_ID,
                    "che300_music",
                    NotificationManager.IMPORTANCE_LOW
                )

                //禁止角标
                notificationChannel.setShowBadge(false)
                manager.createNotificationChannel(notificationChannel)
            }
            builder = NotificationCompat.Builder(activity, CHANNEL_ID)
        } else {
            builder =
                NotificationCompat.Builder(activity);
        }
        // Compact view index 0 is the one action that addActions adds, so the play or pause button
        // stays visible when the notification is collapsed.
        val mediaStyle =
            MediaStyle()
                .setMediaSession(
                    (mediaSession ?: MediaSessionCompat(
                        activity.applicationContext,
                        "MediaSession",
                        ComponentName(activity, Intent.ACTION_MEDIA_BUTTON),
                        null
                    ).also { mediaSession = it }).getSessionToken()
                )
                .setShowCancelButton(true)
                .setShowActionsInCompactView(0)
        builder.setContentText(title)
            .setChannelId(CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher2)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(false)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setStyle(mediaStyle)
            .setShowWhen(false)
        addActions(builder, activity, playing)
        builder.setColorized(true)
        notification = builder.build()
        return notification
    }

    private fun addActions(
        builder: NotificationCompat.Builder,
        activity: ArticleDetailActivity, playing: Boolean
    ) {
        // Restricting the intent to this package keeps the broadcast from going to other apps.
        val intent = Intent(ACTION_OTHER)
        intent.setPackage(activity.packageName)
        PendingIntent.getBroadcast(
            activity,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // A true playing flag yields a pause action and false yields a play action. Both use
        // request code 0, but their actions differ, so each maps to its own PendingIntent, which
        // FLAG_UPDATE_CURRENT updates in place on every rebuild.
        if (playing) {
            intent.action = ACTION_PAUSE
            val pauseIntent = PendingIntent.getBroadcast(
                activity,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            builder.addAction(R.drawable.ic_play_status, "暂停", pauseIntent)
        } else {
            intent.action = ACTION_PLAY
            val playIntent = PendingIntent.getBroadcast(
                activity,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            builder.addAction(R.drawable.ic_pause_status, "播放", playIntent)
        }
    }
}
