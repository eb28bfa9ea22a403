/*
 * Uploads the local photos of one order on the IntentService worker thread. onCreate makes the
 * service foreground on API 26 and up. onHandleIntent selects pending rows from two greenDAO
 * tables by order id and PopupHelper2.IdStore.commonId. It resets failed rows from status 2 to 0
 * and then starts one upload per row. Each upload callback calls saveUploadResult, which writes
 * the remote URL and a status (1 for success, 2 for failure) to the matching table and posts a
 * SuccessFlag on EventBus.
 */
package com.ralrevel.kotlin.modules.offline_check

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.ralrevel.kotlin.help.OfflineCheckDatabase
import com.ralrevel.kotlin.help.PopupHelper2
import com.ralrevel.kotlin.help.UploadHelper
import com.ralrevel.kotlin.component.state.SuccessFlag
import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import greenDao.OfflineCarImgDao
import greenDao.OfflineCheckItemDao
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException

class OfflineUploadService : IntentService {
    /**
     * Passed to startForeground, which requires an id other than zero.
     */
    private var notificationId = 1
    /**
     * Used as both the id and the visible name of the notification channel.
     */
    private var channelId = "default"
    /**
     * Overwritten for each handled intent and read by the queries that select that order's rows.
     */
    private var orderId = ""

    constructor(name: String) : super(name)
    constructor() : this("OfflineUploadService")

    //设置为前台服务
    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from API 26, so on older versions the service is never
        // made foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel)
                val notification = NotificationCompat.Builder(this, channelId)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .build()
                startForeground(notificationId, notification)
            }
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.apply {
            // Because apply is inline, this return leaves onHandleIntent entirely when the
            // "order_id" extra is missing.
            orderId = getStringExtra("order_id") ?: return
            val imgList = OfflineCheckDatabase.daoSession.offlineCarImgDao.queryBuilder()
                    .where(OfflineCarImgDao.Properties.OrderId.eq(orderId), OfflineCarImgDao.Properties.CommonId.eq(PopupHelper2.IdStore.commonId))
                    .list()
                    .filter {
                        // Rows without a local file and rows already uploaded (status 1) are
                        // skipped.
                        !it.imgLocal.isNullOrBlank() && it.imgStatus != 1
                    }
            for (imgData in imgList) {
                // Failed rows go back to 0 so they are retried in this run. updateInTx then saves
                // the whole filtered list in one transaction before any upload starts.
                if (imgData.imgStatus == 2) {
                    imgData.imgStatus = 0
                }
            }
            OfflineCheckDatabase.daoSession.offlineCarImgDao.updateInTx(imgList)
            val itemImgList = OfflineCheckDatabase.daoSession.offlineCheckItemDao.queryBuilder()
                    .where(OfflineCheckItemDao.Properties.OrderId.eq(orderId), OfflineCheckItemDao.Properties.CommonId.eq(PopupHelper2.IdStore.commonId))
                    .list()
                    .filter {
                        (it.imgStatus != 1 && !it.imgLocal.isNullOrBlank() && it.type == "2") || //普通图片
                                (!it.imgLocal.isNullOrBlank() && it.type == "1" && !it.lv2Values.isNullOrBlank()) //大事记图片
                    }
            for (itemImgData in itemImgList) {
                if (itemImgData.imgStatus == 2) {
                    itemImgData.imgStatus = 0
                }
            }
            OfflineCheckDatabase.daoSession.offlineCheckItemDao.updateInTx(itemImgList)

            // For example, 3 car images and 2 item images start 5 uploads, and each upload later
            // posts its own SuccessFlag. With nothing selected, a single SuccessFlag(true) is
            // posted at once.
            val total = imgList.size + itemImgList.size
            if (total == 0) {
                EventBus.getDefault().post(SuccessFlag(true))
            } else {
                imgList.forEach {
                    uploadImage(it.id, it.imgLocal, basicImgTag)
                }
                itemImgList.forEach {
                    uploadImage(it.id, it.imgLocal, checkImgTag)
                }
            }
        }
    }

    /**
     * The tag tells saveUploadResult which table holds the row with this id.
     */
    private fun uploadImage(id: Long, img: String, tag: String) {
        val uploadFile = UploadFile(file = File(img))
        UploadHelper.uploadFile(DingjiaApplication.getInstance(), uploadFile, object : UploadCallback {
            override fun onSuccess(urlJson: String) {
                // The stored URL is the "domain" field of the response JSON joined directly with
                // its "pic" field.
                val url = JsonUtil.getString(urlJson, "domain") + JsonUtil.getString(urlJson, "pic")
                saveUploadResult(id, url, tag, true)
            }

            override fun onError(e: IOException) {
                // A failure stores an empty URL and status 2, so the next run of onHandleIntent
                // resets the row and uploads it again.
                saveUploadResult(id, "", tag, false)
            }

            override fun onProgress(progress: Float) {
            }
        })
    }

    /**
     * Looks the row up again by id rather than keeping the entity. If the row no longer exists,
     * the method returns without posting any SuccessFlag.
     */
    private fun saveUploadResult(id: Long, url: String, tag: String, success: Boolean) {
        if (tag == basicImgTag) {
            val list = OfflineCheckDatabase.daoSession.offlineCarImgDao.queryBuilder()
                    .where(OfflineCarImgDao.Properties.Id.eq(id))
                    .list()

            if (list.isEmpty()) {
                return
            }

            with(list[0]) {
                imgRemote = url
                imgStatus = if (success) 1 else 2
            }
            OfflineCheckDatabase.daoSession.offlineCarImgDao.update(list[0])
        } else if (tag == checkImgTag) {
            val list = OfflineCheckDatabase.daoSession.offlineCheckItemDao.queryBuilder()
                    .where(OfflineCheckItemDao.Properties.Id.eq(id))
                    .list()

            if (list.isEmpty()) {
                return
            }

            with(list[0]) {
                imgRemote = url
                imgStatus = if (success) 1 else 2
            }
            OfflineCheckDatabase.daoSession.offlineCheckItemDao.update(list[0])
        }
        // Posted after the database update, so anyone reading the tables on receipt sees the new
        // status.
        EventBus.getDefault().post(SuccessFlag(success))
    }

    companion object {
        private var basicImgTag = "basic_img"
        private var checkImgTag = "check_img"
    }
}
