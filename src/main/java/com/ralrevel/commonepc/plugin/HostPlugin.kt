/*
 * Forwards requests to the host app through a component bridge named "HostBridge". Each method
 * does nothing, or returns a fallback, when the bridge lookup yields null. Some calls use the
 * top-level findComponentBridge, while others first find the EpcComponent through Che300Component.
 * Asynchronous calls wrap the caller's lambdas in IAsyncResult callbacks that read only the first
 * result value.
 */
package com.ralrevel.commonepc.plugin

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.commonboot.help.JsonUtil
import com.ralrevel.commonepc.EpcComponent
import com.ralrevel.commonepc.data.InviteModule
import com.ralrevel.commonepc.data.VinScanInfo
import com.ralrevel.core.Che300Component
import com.ralrevel.core.bridge.IAsyncResult
import com.ralrevel.core.bridge.findComponentBridge
import com.peldevia.utillibrary.json.getString2 as getString

object HostPlugin {

    /**
     * Default fail callback for checkLogin; it ignores the call.
     */
    private object NoOpCallback : () -> Unit {
        override fun invoke() = noOp()
        private fun noOp() = Unit
    }

    /**
     * The host answers through VinScanCallback, which turns the first result into a VinScanInfo.
     */
    fun vinLicense(businessType: String, activity: Activity, f: (VinScanInfo) -> Unit) {
        findComponentBridge("HostBridge")?.asyncInvoke("vinLicense",
            VinScanCallback(f),
            String::class.java to businessType, Activity::class.java to activity)
    }

    /**
     * Wraps a single key/value pair in a map for the overload below.
     */
    fun zhuge(key: String, value: String, name: String) {
        zhuge(hashMapOf(key to value), name)
    }

    fun zhuge(keyValue: HashMap<String, String>, name: String) {
        findComponentBridge("HostBridge")?.invoke("zhuge",
            HashMap::class.java to keyValue, String::class.java to name)
    }

    fun shareUrl(
        activity: Activity,
        shareUrl: String,
        shareTitle: String,
        imageUrl: String,
        shareText: String,
        miniPath: String,
        miniId: String,
    ) {
        findComponentBridge("HostBridge")?.invoke("shareUrl",
            Activity::class.java to activity,
            String::class.java to shareUrl,
            String::class.java to shareTitle,
            String::class.java to imageUrl,
            String::class.java to shareText,
            String::class.java to miniPath,
            String::class.java to miniId
        )
    }

    /**
     * Evaluated again on every read. It is null when the bridge is missing, or when the reply is
     * not a String or is empty. is_show counts only when it equals "true".
     */
    val inviteEarnInfo: InviteModule?
        get() = (Che300Component.findComponentByType(EpcComponent::class.java)
            ?.findComponentBridge("HostBridge")
            ?.invoke("getInviteEarnInfo")).let {
            (it as? String)?.takeIf { it.isNotEmpty() }
        }?.let {
            InviteModule(
                (it.getString("is_show") == "true"),
                (it.getString("icon_url") ?: ""),
                (it.getString("url") ?: "")
            )
        }

    fun checkLogin(success: () -> Unit, fail: () -> Unit = NoOpCallback) {
        findComponentBridge("HostBridge")?.asyncInvoke("checkLogin",
            LoginCheckCallback(success, fail))
    }

    /**
     * True only when the host returns the string "1". Any other reply, or a missing bridge, gives
     * false.
     */
    fun isTestMode(): Boolean = (Che300Component.findComponentByType(EpcComponent::class.java)
        ?.findComponentBridge("HostBridge")
        ?.invoke("isTestMode")).let {
        it as? String
    }?.takeIf { it == "1" } != null

    /**
     * Falls back to "" when there is no bridge or the reply is not a String.
     */
    fun getEncryptText(string: String): String =
        (Che300Component.findComponentByType(EpcComponent::class.java)
            ?.findComponentBridge("HostBridge")
            ?.invoke("getEncryptText", String::class.java to string)).let { it as? String } ?: ""

    fun openH5Page(activity: Activity?, url: String) {
        if (activity == null) return
        // The url is appended to the route as given, without encoding.
        Che300Component.routeBridge?.jump(activity, "che300://open/webv/$url", null)
    }

    fun shareEPC(activity: FragmentActivity, f: () -> Unit) {
        findComponentBridge("HostBridge")?.asyncInvoke("shareEPC",
            ShareCallback(f), FragmentActivity::class.java to activity)
    }

    private class LoginCheckCallback(
        private val success: () -> Unit,
        private val fail: () -> Unit,
    ) : IAsyncResult {
        override fun result(vararg result: Any) {
            // success runs only when the first result is exactly the string "1"; any other value
            // calls fail.
            if ((result[0] as? String)?.takeIf { it == "1" } != null) success() else fail()
        }
    }

    private class VinScanCallback(
        private val f: (VinScanInfo) -> Unit,
    ) : IAsyncResult {
        override fun result(vararg result: Any) {
            (JsonUtil.fromJson(
                if ((result[0] as? String).isNullOrEmpty()) "{}" else result[0] as String,
                VinScanInfo::class.java
            ) as VinScanInfo).apply(f)
        }
    }

    private class ShareCallback(
        private val f: () -> Unit,
    ) : IAsyncResult {
        /**
         * Any result values are ignored, and f is called for each result.
         */
        override fun result(vararg result: Any) = f()
    }
}
