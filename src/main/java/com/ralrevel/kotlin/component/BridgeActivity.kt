/*
 * Runs one task named by the launching intent's "task" extra and returns its outcome to the caller
 * as an activity result. The title bar is removed and the background made transparent; then a
 * "vin_scan" task starts a camera VIN scan. Its callback packs the recognized fields into a JSON
 * string and finishes the activity.
 */
package com.ralrevel.kotlin.component

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.json.JsonUtils

class BridgeActivity : MVPActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        rootLayout.removeView(titleBar as View)
        contentLayout.setBackgroundColor(resources.getColor(android.R.color.transparent))
        val task = intent.getStringExtra(EXTRA_TASK)
        // A missing extra becomes an empty string, which matches no branch, so nothing starts and
        // the activity stays open.
        handleTask(task ?: "")
    }

    private fun handleTask(task: String) {
        when (task) {
            "vin_scan" -> {
                startVinScan()
            }

        }
    }

    private fun startVinScan() {
        VinRecognizer.startCameraScan(this, "33", object : VinRecognizer.VinCallback {
            override fun onSuccess(vinInfo: VinInfo) {
                val map = HashMap<String, String>()
                // Null fields become empty strings, so all four keys are always present in the
                // JSON.
                map["vin"] = vinInfo.vin ?: ""
                map["engine_num"] = vinInfo.engine_num ?: ""
                map["img_path"] = vinInfo.path ?: ""
                map["plate_num"] = vinInfo.plate_num ?: ""
                // Success and failure both return RESULT_OK, so callers must read result_code ("1"
                // or "0") to tell them apart.
                map["result_code"] = "1"
                val data = Intent()
                data.putExtra("vin_scan_info", JsonUtils.toJson3(map))
                setResult(RESULT_OK, data)
                finish()
            }

            override fun onFailure(vinInfo: VinInfo) {
                val map = HashMap<String, String>()
                map["vin"] = vinInfo.vin ?: ""
                map["engine_num"] = vinInfo.engine_num ?: ""
                map["img_path"] = vinInfo.path ?: ""
                map["plate_num"] = vinInfo.plate_num ?: ""
                map["result_code"] = "0"
                val data = Intent()
                data.putExtra("vin_scan_info", JsonUtils.toJson3(map))
                setResult(RESULT_OK, data)
                finish()
            }

        })
    }

    override fun getLayoutId() = -1

    override fun initData() {

    }

    companion object {

        /**
         * Intent extra key callers must set to "vin_scan" to trigger scanning.
         */
        const val EXTRA_TASK = "task"
    }

}
