/*
 * Reads the global always-finish-activities setting and, when it is on, shows a dialog whose
 * confirm button opens the system developer settings. getAlwaysFinishActivities supplies the raw
 * value, and isKeepActivitiesEnabled turns it into the flag that showKeepActivitiesWarning checks.
 * KeepActivitiesClickListener then calls openDeveloperSettings. openLocationSettings is a separate
 * helper that opens the location settings screen.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.ralrevel.price.R
import com.peldevia.dialglibrary.DialogBuilder2

/**
 * 开发者设置助手
 * 用于检测和引导用户关闭"不保留活动"功能
 */
object DevelopmentSettingsHelper {

    /**
     * 显示警告对话框，提示用户关闭"不保留活动"
     */
    fun showKeepActivitiesWarning(context: Context) {
        // Settings.Global and this setting exist only from API 17, so older systems never see the
        // dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return
        }

        if (isKeepActivitiesEnabled(context)) {
            DialogBuilder2(context)
                .setTitle("提示")
                .setMessage("由于您已开启“不保留活动”，导致很多功能无法正常使用。我们建议您在“开发者选项”中关闭“不保留活动”功能。")
                .setSureText2("去设置")
                .setCancelText("取消")
                .setSureColor(R.color.blue_2a8cff)
                .setSureListener(KeepActivitiesClickListener(context))
                .create()
                .show()
        }
    }

    /**
     * 检测"不保留活动"是否开启
     * @return true表示开启，false表示关闭
     */
    fun isKeepActivitiesEnabled(context: Context): Boolean {
        return getAlwaysFinishActivities(context) != 0
    }


    /**
     * 获取"不保留活动"的状态
     * @return 非0表示开启，0表示关闭
     */
    fun getAlwaysFinishActivities(context: Context): Int {
        // API 17 以下版本无此设置
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return 0
        }

        // A missing value reads as 0, which counts as off.
        return Settings.Global.getInt(
            context.applicationContext.contentResolver,
            Settings.Global.ALWAYS_FINISH_ACTIVITIES,
            0
        )
    }

    fun openDeveloperSettings(context: Context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // Targets the Settings app's development screen by explicit class name and passes the
            // preference key as a fragment argument. If the activity cannot be started, a toast
            // asks the user to change the setting by hand.
            intent.setClassName("com.android.settings", "com.android.settings.DevelopmentSettings")
            intent.putExtra(":settings:fragment_args_key", "immediately_destroy_activities")
            context.startActivity(intent)
        } catch (e: Exception) {
            val toast = Toast.makeText(context, "打开开发者选项失败，请手动关闭",
                Toast.LENGTH_SHORT)
            toast.show()
            e.printStackTrace()
        }
    }

    fun openLocationSettings(context: Context) {
        try {
            // 跳转到定位开启界面
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // Unlike openDeveloperSettings, a failure here is only logged and the user sees no
            // message.
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    private class KeepActivitiesClickListener internal constructor(private val context: Context) :
        View.OnClickListener {

        override fun onClick(v: View) {
            openDeveloperSettings(context)
        }
    }
}
