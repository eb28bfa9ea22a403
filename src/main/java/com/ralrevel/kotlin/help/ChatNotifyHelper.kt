package com.ralrevel.kotlin.help

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * When the app's notifications are off, asks the user, with the given reason, to turn them on and
 * opens the app's notification settings. Returns whether they were already on.
 */
object ChatNotifyHelper {
    fun checkNotificationEnabled(context: Context?, msg: String): Boolean {
        context ?: return false
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) return true
        AlertDialog.Builder(context)
            .setMessage(msg)
            .setNegativeButton("取消", null)
            .setPositiveButton("去开启") { _, _ -> openNotificationSettings(context) }
            .show()
        return false
    }

    fun showNotifyTip(context: Context?, msg: String) = checkNotificationEnabled(context, msg)

    fun showNotifyGuide(context: Context?, msg: String) = checkNotificationEnabled(context, msg)

    fun tryPermissionOrGuideInfo(context: Context?, msg: String) = checkNotificationEnabled(context, msg)

    private fun openNotificationSettings(context: Context) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
