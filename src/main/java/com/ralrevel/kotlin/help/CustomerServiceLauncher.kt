/*
 * Opens the customer-service chat in a web view after a login check. openCustomerService passes an
 * UdeskCallback to LoginUtils, and the chat URL is built and opened only when that callback's
 * callBack runs. The URL carries app name, version, user agent and commonId, and it is signed with
 * a SHA-256 digest.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.util.Util
import com.ralrevel.price.R
import com.peldevia.retrofit.utils.OkhttpProvidede
import com.peldevia.utillibrary.LoginUtils
import java.util.Locale
import org.jetbrains.anko.startActivity

object CustomerServiceLauncher {

    fun openCustomerService(context: Context) {
        LoginUtils.checkLoginOnly(context, UdeskCallback(context))
    }

    /**
     * 客服回调接口
     */
    private class UdeskCallback(private val context: Context) : LoginUtils.Callback {
        override fun callBack() {
            generateUdeskUrl(context)
        }

        /**
         * 生成Udesk客服URL并打开
         */
        private fun generateUdeskUrl(context: Context) {
            val timestamp = System.currentTimeMillis().toString()
            // The nonce is the MD5 of the same millisecond timestamp, so the nonce and timestamp
            // in the signed string match those in the query.
            val nonce = Util.getMd5(timestamp)
            val commonId = PopupHelper2.IdStore.commonId
            // The signed string is nonce, timestamp and web_token in that order, followed by the
            // signing key. Its digest is uppercased and appended after signature=, so any change
            // to these values must be made in both places.
            val hashedString = Util.getSHA256("nonce=${nonce}&timestamp=$timestamp&web_token=$commonId&YOUR_UDESK_SIGN_KEY")
                .uppercase(Locale.ROOT)
            val versionName = Util.getVersionName(context)
            val appName = context.getString(R.string.app_name)
            val ua = OkhttpProvidede.getUA(context)
            val prefixUrl =
                "https://your-account-id.s2.udesk.cn/im_client/?web_plugin_id=YOUR_WEB_PLUGIN_ID&group_id=YOUR_GROUP_ID&c_cf_appName=$appName&c_cf_appVersion=$versionName&c_cf_userAgent=${ua ?: ""}&c_cf_commonId=$commonId&cur_title=$appName&free=noAgent&nonce=$nonce&timestamp=$timestamp&web_token=$commonId&signature="
            // SimpleWebViewActivity receives the finished URL under the extra key "url", with the
            // algorithm name appended after the signature.
            context.startActivity<SimpleWebViewActivity>("url" to "$prefixUrl$hashedString&encryption_algorithm=SHA256")
        }
    }
}
