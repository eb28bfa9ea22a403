/*
 * Delivers a VIN picture to the screen that asked for it, by type code, as a sticky
 * VinLicenseModel on the default EventBus. A remote path has its query string cut and is posted at
 * once. A local file is compressed, uploaded, and the returned domain and pic are joined into the
 * posted path. Before every post, the screen for the type must still be open in ActivityStack.
 * isCachedVinPicture lets callers check whether a model they hold already has a remote picture for
 * a VIN.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.modules.accident.AccidentActivity
import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.illegal.AddNewMonitorActivity
import com.ralrevel.kotlin.modules.illegal.IllegalToolActivity
import com.ralrevel.kotlin.modules.insurance.InsuranceQueryActivity
import com.ralrevel.kotlin.modules.job_log.EditJobLogActivity
import com.ralrevel.kotlin.modules.maintenance.MaintenanceQueryActivity
import com.ralrevel.kotlin.modules.personal_info_query.PersonalInfoQueryActivity
import com.ralrevel.kotlin.modules.vehicle_situation.SituationQueryActivity
import com.ralrevel.kotlin.modules.vin.VinDivisionActivity
import com.ralrevel.kotlin.modules.vin_query_guide.VinQueryGuideActivity
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.kotlin.component.UploadListener
import com.ralrevel.qiniu_upload.data.UploadFile
import com.peldevia.utillibrary.ActivityStack
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException

object VinPicHelper {

    /**
     * Only the keys are read here, as the accepted type codes. Each of the twelve keys has its own
     * screen check in isActivityMissing.
     */
    private val typeLabels: Map<String, String> = mapOf(
        "1" to "车型识别",
        "3" to "维保",
        "6" to "碰撞",
        "7" to "车况定价",
        "17" to "伽马反欺诈",
        "18" to "违章查询",
        "25" to "事故车",
        "26" to "综合车况",
        "32" to "业务日志",
        "100" to "发车",
        "118" to "违章监控",
        "999" to "VIN码引导识别"
    )

    /**
     * Passes a VinLicenseModel to EventBus.getDefault().postSticky with a remote picture path. Local files
     * are uploaded first. Returns silently when the switch is off, the type is unknown, the path
     * is empty, or the screen for the type is not open.
     */
    fun submitVinPicture(context: Context, type: String, vin: String, pic_path: String, engineNum: String, plateNum: String) {
        // Only an explicit false stops the call; when onOff is null the upload goes ahead.
        val onOff = ReportUrls.onLineInfo2.onOff
        if (onOff?.isVinPic == false) return // 未开启 不上传

        if (!typeLabels.containsKey(type)) return

        // Shadows the parameter so the query string can be cut off.
        var pic_path: String = pic_path
        if (pic_path.isEmpty()) return

        // The http prefix also matches https. A path ending in a.jpg?w=100 is posted ending in
        // a.jpg.
        if (pic_path.startsWith("http")) {
            if (pic_path.contains("?")) {
                pic_path = pic_path.substring(0, pic_path.indexOf("?"))
            }
            if (isActivityMissing(type)) return
            // Sticky posting lets a subscriber that registers later still receive the latest
            // model.
            EventBus.getDefault().postSticky(VinLicenseModel(vin, pic_path, type))
            return
        } else {
            val path = LubanImageCompressor.compressImage(context, pic_path)
            // File(String) throws only when given null, so the catch falls back to the
            // uncompressed pic_path.
            val img = try {
                File(path)
            } catch (e: Exception) {
                File(pic_path)
            }
            val file = UploadFile(img, 0)
            // The upload uses the application instance, not the context passed in.
            val app = DingjiaApplication.getInstance()
            UploadHelper.uploadFile(app, file, object : UploadListener {
                override fun onSuccess(json: String) {
                    if (json.isNotEmpty()) {
                        // Each field missing from the response becomes empty, so the posted path
                        // is the domain immediately followed by pic.
                        val domain = JsonUtil.getString(json, "domain")?:""
                        val pic = JsonUtil.getString(json, "pic")?:""
                        // Checked again here because the screen may have closed while the upload
                        // ran.
                        if (isActivityMissing(type)) return
                        EventBus.getDefault().postSticky(VinLicenseModel(vin, domain + pic, type))
                    }
                }
                override fun onProgress(progress: Float) {}
                // A failed upload posts nothing and tells the caller nothing.
                override fun onError(e: IOException) {}
            })
        }
    }

    /**
     * True only when type is one of the listed codes and its screen is not open. && binds tighter
     * than ||, so each code is paired with its own activity. Unlisted codes give false.
     */
    private fun isActivityMissing(type: String): Boolean {
        return type == "999" && !ActivityStack.isActivityOpen(VinQueryGuideActivity::class.java) ||
                type == "1" && !ActivityStack.isActivityOpen(VinDivisionActivity::class.java) ||
                type == "3" && !ActivityStack.isActivityOpen(MaintenanceQueryActivity::class.java) ||
                type == "6" && !ActivityStack.isActivityOpen(InsuranceQueryActivity::class.java) ||
                type == "7" && !ActivityStack.isActivityOpen(MainActivity::class.java) ||
                type == "17" && !ActivityStack.isActivityOpen(PersonalInfoQueryActivity::class.java) ||
                type == "18" && !ActivityStack.isActivityOpen(IllegalToolActivity::class.java) ||
                type == "25" && !ActivityStack.isActivityOpen(AccidentActivity::class.java) ||
                type == "26" && !ActivityStack.isActivityOpen(SituationQueryActivity::class.java) ||
                type == "32" && !ActivityStack.isActivityOpen(EditJobLogActivity::class.java) ||
                type == "100" && !ActivityStack.isActivityOpen(PostCarActivity::class.java) ||
                type == "118" && !ActivityStack.isActivityOpen(AddNewMonitorActivity::class.java)
    }

    // 开关开启且该 VIN 已有上传过的网络图片
    fun isCachedVinPicture(vin: String, model: VinLicenseModel?): Boolean {
        // Unlike submitVinPicture, a null onOff gives false here. The VIN must be exactly 17
        // characters and equal model.vin, and the stored path must be remote: a local file path
        // gives false.
        val onOff = ReportUrls.onLineInfo2.onOff
        return onOff != null && onOff.isVinPic && vin.length == 17 && model != null &&
                vin == model.vin &&
                model.pic_path.isNotEmpty() &&
                model.pic_path.startsWith("http")
    }
}
