/*
 * Reads info and user_type from the response data and picks the next screen from the cert_status
 * inside info, passing both strings along as extras.
 */
package com.ralrevel.kotlin.modules.auth

import android.content.Context
import android.content.Intent
import com.ralrevel.price.util.JsonUtil
import org.jetbrains.anko.intentFor
import rx.functions.Func1

/**
 * Routes to the correct activity based on cert_status in the JSON response.
 *
 * Mapping:
 * * -1, 1, 2 → AuthProgressActivity
 * * 0, other → UserAuthActivityNew
 */
class CertRouter(private val context: Context) : Func1<String?, Intent> {
    override fun call(json: String?): Intent = routeByStatus(json)

    fun routeByStatus(json: String?): Intent {
        val info = JsonUtil.getString(json, "info")
        val userType = JsonUtil.getString(json, "user_type")
        // cert_status is read from the nested info JSON, not the top level. For example, "-1"
        // opens AuthProgressActivity with STATUS_FAILED as its status extra, while "0" or any
        // unlisted value opens UserAuthActivityNew.
        val certStatus = JsonUtil.getString(info, "cert_status")
        return when (certStatus) {
            "0" -> context.intentFor<UserAuthActivityNew>("info" to info, "user_type" to userType)
            "1", "2", "-1" -> context.intentFor<AuthProgressActivity>("info" to info, "user_type" to userType,
                AuthProgressActivity.EXTRA_AUTH_STATUS to mapOf("-1" to AuthProgressActivity.STATUS_FAILED,
                    "1" to AuthProgressActivity.STATUS_IN_PROGRESS, "2" to AuthProgressActivity.STATUS_FINISHED)[certStatus])
            else -> context.intentFor<UserAuthActivityNew>("info" to info, "user_type" to userType)
        }
    }
}
