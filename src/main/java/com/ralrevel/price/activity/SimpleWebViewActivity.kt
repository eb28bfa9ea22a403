package com.ralrevel.price.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.matisse.Matisse
import com.ralrevel.price.data.CarModelInfo
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util
import com.google.gson.reflect.TypeToken
import com.peldevia.utillibrary.ClipboardUtils
import e.d.c_2
import e.d.p
import java.text.MessageFormat

open class SimpleWebViewActivity : WebViewActivity() {

    internal inner class PageWebViewClient : WebViewActivity.BaseWebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Any URL containing "tel:" is treated as a phone link, and the prefix is stripped
            // before the number is passed on.
            if (url.isNotEmptyStr() && url!!.contains("tel:")) {
                val number = url.replace("tel:", "")
                ClipboardUtils.callPhone(this@SimpleWebViewActivity, number)
                return true
            }
            if (url!!.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    // startActivity throws when no installed app handles the scheme, which is the
                    // cue to offer an install page.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    AlertDialog.Builder(context)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", AlipayInstallListener())
                            .setNegativeButton("取消", null)
                            .show()
                }

                // Returning true keeps the WebView from trying to load the scheme itself, whether
                // or not the launch worked.
                return true
            } else if (url.startsWith("weixin:")) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    AlertDialog.Builder(context)
                            .setMessage("未检测到微信客户端，请安装后重试。")
                            .setPositiveButton("立即安装", WeChatInstallListener())
                            .setNegativeButton("取消", null)
                            .show()
                }
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)

        }

        inner class AlipayInstallListener : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface?, which: Int) {
                val uri = Uri.parse("https://d.alipay.com")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }

        inner class WeChatInstallListener : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface?, which: Int) {
                val uri = Uri.parse("https://weixin.qq.com")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }


        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            val data = intent
            // Globals are injected on every page start, only when the launching intent set
            // needLogin.
            if (data.getBooleanExtra("needLogin", false)) {
                val id = data.getStringExtra("id")
                // In MessageFormat, quoted braces stay literal and '' gives one quote, so "abc"
                // yields javascript:(function(){window.tel='abc';})();
                view?.loadUrl(MessageFormat.format("javascript:(function()'{'window.tel=''{0}'';'}')();",
                        SharedUtil.getString(context, "username")))
                view?.loadUrl(MessageFormat.format("javascript:(function()'{'window.device_id=''{0}'';'}')();",
                        Util.collectDeviceInfo(2, this@SimpleWebViewActivity)))
                view?.loadUrl(MessageFormat.format("javascript:(function()'{'window.activity_id=''{0}'';'}')();",
                        id))
            }
            setWebBackEnabled(true)
            setCanClose(true)
            if (navRightView != null) {
                contentLayout.removeView(navRightView)
            }
        }


        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The page script must define $ and #can_not_back for this call to pass a value.
            view?.loadUrl("javascript:window.simpleBridge.setCanNotBack($('#can_not_back').val());")
            view?.loadUrl("javascript:AppInterface.initWebViewDidFinishLoad()")
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Pages with certificate errors are aborted rather than shown.
            handler?.cancel()
        }
    }

    internal object StackTracePrinter : c_2<Throwable> {
        override fun call(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    internal object ExtractUriFunc : p<Intent, Uri?> {
        override fun call(intent: Intent): Uri? {
            return intent.data
        }
    }

    internal object PathListFunc : p<Intent, ArrayList<String>?> {
        override fun call(intent: Intent): ArrayList<String>? {
            return intent.getStringArrayListExtra("pathList")
        }
    }

    internal object FirstPathFunc : p<ArrayList<String>, String> {
        override fun call(list: ArrayList<String>): String {
            // Throws on an empty list.
            return list[0]
        }
    }

    internal object SelectedPathsFunc : p<Intent, List<String>> {
        override fun call(intent: Intent): List<String> {
            return Matisse.obtainPathResult(intent)
        }
    }

    class CarModelInfoTypeToken : TypeToken<CarModelInfo>()
}
