package com.ralrevel.kotlin.modules.peer_circle

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.kotlin.help.PopupHelper2
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.toc.helper.ContactsUtil
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Uploads the phone's contacts for the peer circle. "upload_status" "2" sends only the contacts
 * changed since the last successful circle upload; any other value sends them all.
 */
class UploadContactsService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started with startForegroundService from API 26, so it has to go foreground at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL, "通讯录", NotificationManager.IMPORTANCE_MIN))
            startForeground(1, Notification.Builder(this, CHANNEL).setSmallIcon(applicationInfo.icon).build())
        }
        val type = intent?.getStringExtra("upload_status")
        val since = PopupHelper2.ContactPrefs.lastUploadContactsCircleTime
        Observable.fromCallable {
            val all = ContactsUtil.loadContactsByName(this)
            // The server field is tel_list.
            JsonUtil.toJson(if (type == "2") all.filter { it.an_update_time > since } else all).replace("phoneList", "tel_list")
        }.subscribeOn(Schedulers.io())
            .flatMap { HttpUtil.Builder("/pro/v1/follow/upload-contacts").Params("contacts", it).Obpost() }
            .map { BaseModel(it) }
            .subscribe({
                if (it.status) PopupHelper2.ContactPrefs.lastUploadContactsCircleTime = System.currentTimeMillis()
                stopSelf(startId)
            }, {
                it.printStackTrace()
                stopSelf(startId)
            })
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL = "upload_contacts"
    }
}
