/*
 * Hosts a WebView tab page and connects its scripts to native screens, payments, image capture and
 * storage. initView configures the WebView, exposes jsInterface to page scripts under the name
 * JSInterface, and loads webUrl or a url argument. Results go back to the page by loading
 * javascript: URLs that call functions the page defines, such as payResult, refresh or a
 * caller-supplied callback name. Payment state is held in outTradeNo: dopay sets it, and
 * queryAlipayOrder or queryWxOrder read it when a pay callback or a WxPayEvent arrives. EventBus
 * is registered in onCreateView and unregistered in onDestroy, and sticky RELOAD_H5 and
 * CHANGE_VIP_TAB events make the page run reloadCallbackName or initMethod.
 */
package com.ralrevel.kotlin.modules.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView


import com.ralrevel.kotlin.component.LollipopFixedWebView
import com.ralrevel.kotlin.ext.gone
import com.ralrevel.kotlin.ext.ignore
import com.ralrevel.kotlin.ext.notNullOrEmpty
import com.ralrevel.kotlin.ext.postDelayedView
import com.ralrevel.kotlin.ext.visible
import com.ralrevel.kotlin.help.CityHelper
import com.ralrevel.kotlin.help.ImageCompressor
import com.ralrevel.kotlin.help.MatisseImageEngine
import com.ralrevel.kotlin.help.QiniuHelper
import com.ralrevel.kotlin.help.UploadCallback
import com.ralrevel.kotlin.modules.camera.CameraPortraitActivity
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.R
import com.ralrevel.price.component.ProgressChromeClient
import com.ralrevel.price.payment.PayUtil
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.DataUtil
import com.ralrevel.price.data.PayInfo
import com.ralrevel.price.data.ShareBean
import com.ralrevel.price.data.home.HomeInfo
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.event.MainPagerEvent
import com.ralrevel.price.event.MakePriceEvent
import com.ralrevel.price.event.WebViewBaseEvent
import com.ralrevel.price.event.WxPayEvent
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.interfaces.JSInterface
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.ShareUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util
import com.chenenyu.router.Router
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.branerio.permission.RefuseCallback
import com.branerio.result.ActivityResult
import com.branerio.result.ActivityResultLauncher
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.ProxyInfo
import com.peldevia.retrofit.ResultCallBack
import com.peldevia.retrofit.interfaces.Success
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.ScreenUtils
import com.peldevia.utillibrary.FileUtils
import com.peldevia.utillibrary.json.JsonParser
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class TabWebViewFragment : MvpFragment() {
    /**
     * Order number of the payment in progress; dopay writes it before paying, and both order
     * queries send it to the server, queryWxOrder returning early while it is empty.
     */
    private var outTradeNo: String? = null
    /**
     * Created in initData with the WX_APPID value from the application's meta-data, handed to
     * PayUtil.wxPay, and unregistered in onDestroy.
     */
    private var wxApi: IWXAPI? = null
    /**
     * Created without an app id and registered with Util.getWXAppId in initData; onDestroy
     * unregisters it.
     */
    var wxApiNoAppId: IWXAPI? = null
    /**
     * Page function name stored by doWhileRestart; reloadEvent calls it on RELOAD_H5, and while it
     * is null that event is left in place and the page is not called.
     */
    var reloadCallbackName: String? = null
    /**
     * Default tab page; initView replaces it with a non-empty url argument, onRetry reloads it,
     * and shouldOverrideUrlLoading compares link hosts against its host.
     */
    var webUrl = DataLoader.BASE_SERVER + "/h5pages/H5pages/newPackage?type=3&source=tab&fromType=vip_bottom_bar"
    var jsInterface: JSInterface = object : JSInterface {
        /**
         * 读取缓存，key加H5_前缀
         */
        @JavascriptInterface
        override fun getMarkCache(json: String?): Boolean {
            // Null or empty input returns false, the same answer as a key that was never saved.
            if (json == null || json.isEmpty()) return false
            val key = JsonParser.getString(json, "key") ?: ""
            // Example: {"key":"tip"} reads the boolean preference H5_tip with default false; a
            // missing or blank key never reaches the preferences.
            if (key.isNotEmpty()) {
                return SharedUtil.getBoolean(mContext, "H5_$key", false)
            }
            return false
        }

        /**
         * 保存缓存
         */
        @JavascriptInterface
        override fun saveMarkCache(jsonString: String?) {
            if (jsonString == null || jsonString.isEmpty()) return
            val key = JsonParser.getString(jsonString, "key") ?: ""
            val value = JsonParser.getBoolean(jsonString, "value")
            // Writes under the same H5_ prefix that getMarkCache reads, so saving
            // {"key":"tip","value":true} makes a later getMarkCache({"key":"tip"}) return true.
            if (key.isNotEmpty()) {
                SharedUtil.putBoolean(mContext, "H5_$key", value)
            }
        }

        /**
         * 通知Activity刷新事件
         */
        @JavascriptInterface
        override fun sendBaseEvent(jsonString: String?) {
            android.util.Log.w("JSInterface", jsonString)
            if (jsonString == null || jsonString.isEmpty()) return
            // Only event_name illegal_monitor_list is dispatched; any other name, or none, is
            // ignored.
            when (JsonParser.getString(jsonString, "event_name")) {
                "illegal_monitor_list" -> {
                    // The same constant object is posted on every call, and apply first sets its
                    // data to the payload's value field, so subscribers see the value from the
                    // latest call.
                    EventBus.getDefault().post(WebViewBaseEvent.CommonEvents.ILLEGAL_MONITOR_LIST.apply {
                        data = JsonParser.getValue(jsonString, "value")
                    })
                }
            }
        }

        /**
         * 自定义原生页面跳转
         */
        @JavascriptInterface
        override fun jump(json: String) {
            // The payload is parsed into HomeInfo.ToolsBtnBean; its url goes to the Router, and
            // isNeed_login decides whether a login check comes first.
            val bean = JsonUtils.fromJson(json, HomeInfo.ToolsBtnBean::class.java) as HomeInfo.ToolsBtnBean
            if (bean.isNeed_login) {
                // The route opens from inside the LoginUtils callback, so it opens only when
                // LoginUtils invokes that callback.
                LoginUtils.checkLogin(mContext, object : LoginUtils.Callback {
                    override fun callBack() {
                        Router.build(bean.url).go(mContext)
                    }
                })
            } else {
                Router.build(bean.url).go(mContext)
            }
        }

        /**
         * 获取基础的用户信息
         */
        @JavascriptInterface
        override fun getUserInfo(): String {
            android.util.Log.d("JSInterface", "getUserInfo")
            // Phone and user id come from the "share" preferences with empty-string defaults; a
            // null dealerName is sent as an empty string.
            val sp = mContext.getSharedPreferences("share", Context.MODE_PRIVATE)
            val userPhone = sp.getString("username", "")
            val userId = sp.getString("userid", "")
            val deviceId = Util.collectDeviceInfo(2, mContext)
            val dealerName = SharedUtil.getString(mContext, "dealerName")
            // Example result: {"user_id":"12","user_tel":"","device_id":"abc","dealer_name":""}
            // when only the id and device id are known.
            return "{\"user_id\":\"$userId\",\"user_tel\":\"$userPhone\",\"device_id\":\"$deviceId\",\"dealer_name\":\"${dealerName
                    ?: ""}\"}"
        }

        /**
         * 通知Native显示一个Toast
         */
        @JavascriptInterface
        override fun toast(str: String) {
            // Moved to the UI thread because bridge calls arrive on a background thread and a
            // toast needs a looper thread.
            activity!!.runOnUiThread { showToast(str) }
        }

        /**
         * 埋点
         */
        @JavascriptInterface
        override fun track(json: String) {
            android.util.Log.d("track", json)
            // Payloads containing youmeng anywhere in the text are not tracked; other payloads are
            // tracked as one key/value pair under the event name.
            if (!json.contains("youmeng")) {
                EventTracker(mContext)
                        .put(JsonUtils.getString(json, "key"),
                                JsonUtils.getString(json, "value"))
                        .track(JsonUtils.getString(json, "event"))
            }

        }

        /**
         * 显示/关闭正在加载的Dialog
         */
        @JavascriptInterface
        override fun dialog(arg0: String) {
            // Any argument other than show dismisses the shared loadingDialog, so hide, an empty
            // string or an unknown word all close it.
            activity!!.runOnUiThread {
                if (arg0 == "show") {
                    loadingDialog.show()
                } else {
                    loadingDialog.dismiss()
                }
            }
        }

        /**
         * 触发登录
         */
        @JavascriptInterface
        override fun checkLogin(name: String) {
            // After login the page function named by the caller is run, e.g.
            // checkLogin("afterLogin") later loads javascript:afterLogin().
            LoginUtils.checkLogin(mContext, object : LoginUtils.Callback {
                override fun callBack() {
                    activity!!.runOnUiThread {
                        requireView().findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl("javascript:$name()")
                    }
                }
            })
        }

        @JavascriptInterface
        override fun getInsuranceClaims(): String? {
            // Reads the json string from the fragment arguments; the !! throws when the fragment
            // was created without arguments.
            return arguments!!.getString("json")
        }

        /**
         * 获取App的相关信息
         */
        @JavascriptInterface
        override fun getAppInfo(): String {
            // Returns a fixed-shape JSON with the app version name, the constant app_type and
            // DataLoader.APP_FROM.
            return "{\"version\":\"${NetworkUtil.getVersionName(mContext)}\",\"app_type\":\"android_price\",\"app_from\":\"${DataLoader.APP_FROM}\"}"
        }

        /**
         * 发起支付
         */
        @JavascriptInterface
        override fun pay(orderMsg: String) {
            // Parsing runs on the UI thread; package_id must be present, because getInt(...)!!
            // throws otherwise and the order screen is never opened.
            activity!!.runOnUiThread {
                val orderId = JsonUtils.getString(orderMsg, "order_id")
                val price = JsonUtils.getString(orderMsg, "price")
                val minusPrice = JsonUtils.getString(orderMsg, "minus_price")
                val couponId = JsonUtils.getString(orderMsg, "coupon_id")
                val packageId = JsonUtils.getInt(orderMsg, "package_id")!!
                val type = JsonUtils.getString(orderMsg, "type")
                val goldEnable = JsonUtils.getBoolean(orderMsg, "goldEnable")
                openOrderConfirm(orderId, price, minusPrice, couponId, packageId, type, goldEnable)
            }
        }

        /**
         * 发起支付
         */
        @JavascriptInterface
        override fun dopay(payInfo: String, payWay: String) {
            // payWay picks the channel: aliPayWay parses the JSON into PayInfo and pays with
            // payCallback, wxPayWay passes the raw JSON and wxApi to PayUtil.wxPay, and any other
            // value does nothing.
            activity!!.runOnUiThread {
                if (aliPayWay == payWay) {
                    val info: PayInfo?
                    try {
                        info = DataUtil.covertPayInfoFromJson(JSONObject(payInfo))
                        // outTradeNo must be stored before paying, since payCallback's handlers
                        // run queryAlipayOrder, which sends it.
                        outTradeNo = info!!.getOrderNumber()
                        PayUtil.aliPay(activity as Activity?, info, payCallback)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else if (wxPayWay == payWay) {
                    // Kept for queryWxOrder, which wxPayResult runs when the WxPayEvent arrives.
                    outTradeNo = JsonUtils.getString(payInfo, "out_trade_no")
                    PayUtil.wxPay(activity as Context?, payInfo, wxApi)
                }
            }
        }

        @JavascriptInterface
        override fun canBack(canBack: Boolean) {

        }

        override fun createChat(json: String?) {

        }

        @JavascriptInterface
        override fun jumpWithData(json: String) {
            Log.i("JSInterface", "jumpWithData: $json")
            val url = JsonUtils.getString(json, "url")
            // Each known route gets its own extras, and the final else accepts any other route.
            // Every branch except the release-car one first builds an intent and returns silently
            // when the Router gives null.
            if ("che300://open/native/release_car" == url) {
                // The release-car screen opens only once PostCarUtil.checkPrivilege runs the
                // lambda it receives for this fragment.
                activity!!.runOnUiThread {
                    PostCarUtil.checkPrivilege(mContext, this@TabWebViewFragment) {
                        startActivity(Intent(mContext, PostCarActivity::class.java))
                    }
                }
            } else if (("che300://open/native/price" == url)) {
                val intent = Router.build(url).getIntent(mContext)
                        ?: return
                // CLEAR_TOP reuses an existing instance of the target by clearing the activities
                // above it. MainPagerEvent(2) switches the main pager, and the sticky
                // MakePriceEvent stays pending for a subscriber that registers later.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                //手动发起切换事件
                EventBus.getDefault().post(MainPagerEvent(2))
                EventBus.getDefault().postSticky(MakePriceEvent())
            } else if ("che300://open/native/operate_years_correct" == url) {
                val intent = Router.build(url).getIntent(mContext)
                        ?: return
                // Top-level fields are copied as extras: dealer_id as dealer_id, year as year_str,
                // time as this_start_time.
                intent.putExtra("dealer_id", JsonUtils.getString(json, "dealer_id"))
                intent.putExtra("year_str", JsonUtils.getString(json, "year"))
                intent.putExtra("this_start_time", JsonUtils.getString(json, "time"))
                startActivity(intent)
            } else if ("che300://open/native/coin" == url) {
                // The built intent only confirms that the route resolves; navigation goes through
                // a second Router call whose URL carries data.cost_coin, e.g. cost_coin=20 is
                // appended as ?cost_coin=20.
                val intent = Router.build(url).getIntent(mContext)
                        ?: return
                Router.build("$url?cost_coin=${JsonUtils.getString(JsonUtils.getString(json, "data"),
                        "cost_coin")}").go(mContext)
            } else if ("che300://open/native/helpsell" == url) {
                // As above, the intent only confirms the route; the screen opened is the helpsell
                // route, with car_id and task_id read from the nested data object.
                val intent = Router.build(url).getIntent(mContext)
                        ?: return
                val bundle = Bundle()
                val data = JsonUtils.getString(json, "data")
                bundle.putString("extra_car_id", JsonUtils.getString(data, "car_id"))
                bundle.putString("extra_task_id", JsonUtils.getString(data, "task_id"))
                Router.build("helpsell").with(bundle).go(mContext)
            } else {
                // Fallback for any other route: the nested data.vin value is attached as the vin
                // extra.
                val intent = Router.build(url).getIntent(mContext)
                        ?: return
                startActivity(intent.putExtra("vin", JsonUtils.getString(JsonUtils.getString(json, "data"),
                        "vin")))
            }
        }

        @JavascriptInterface
        override fun logoutBackUserCenter() {

        }

        /**
         * 传入平台车的id，跳转到平台车详情页面
         */
        @JavascriptInterface
        override fun jumpPlatformDetail(json: String) {
            // The payload's carID becomes the id extra of CarBasicInfoActivity.
            startActivity(Intent(mContext, CarBasicInfoActivity::class.java)
                    .putExtra("id", JsonUtils.getString(json, "carID")))
        }

        @JavascriptInterface
        override fun addNavRightButton(json: String?) {

        }

        @JavascriptInterface
        override fun closeWebView() {

        }

        @JavascriptInterface
        override fun jumpCloseBefore(json: String?) {

        }

        @JavascriptInterface
        override fun backResult(json: String?) {

        }

        @JavascriptInterface
        override fun jumpWholesaleDetail(json: String) {

        }

        @JavascriptInterface
        override fun releaseCar(json: String) {

        }

        @JavascriptInterface
        override fun canClose(canClose: Boolean) {

        }

        @JavascriptInterface
        override fun memberPaySuccess() {

        }

        @JavascriptInterface
        override fun packagePaySuccess() {
            // Posted as a normal, non-sticky event, so it reaches only subscribers registered at
            // that moment.
            EventBus.getDefault().post(EventBusEvent.REGET_PAYMENT)
        }

        /**
         * 注册收到RELOAD_H5事件时回调的js方法名
         */
        @JavascriptInterface
        override fun doWhileRestart(funName: String) {
            // Only the latest name is kept; a later call replaces the earlier one.
            reloadCallbackName = funName
        }

        @JavascriptInterface
        override fun share(shareJson: String) {
            // The bean is parsed on the bridge thread, and the share window opens after observeOn
            // moves delivery to the main thread; shareListener reports the outcome to the page.
            val bean = JsonUtils.fromJson(shareJson, ShareBean::class.java) as ShareBean
            Observable.just(bean).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<ShareBean> { shareBean ->
                ShareUtil.showShareWindow(activity as Activity?, shareBean.share_url, shareBean.share_title, shareBean.share_img, shareBean.share_text, shareListener)
            })
        }

        @JavascriptInterface
        override fun addShare(json: String) {

        }

        @JavascriptInterface
        override fun addButton(iconUrl: String?, funName: String?) {

        }

        @JavascriptInterface
        override fun addTel(json: String?) {

        }

        @JavascriptInterface
        override fun showCameraAndAlbum(json: String?) {
            // Empty input returns before any picker opens, so the page gets no callback in that
            // case.
            if (json == null || json.isEmpty()) return
            val type = JsonUtils.getString(json, "type") ?: ""
            val isUpload = JsonUtils.getBoolean(json, "isUpload")
            val callbackName = JsonUtils.getString(json, "callbackName") ?: ""
            // type chooses album, camera or all, and a missing type arrives as an empty string,
            // which selectImageSource treats as all.
            selectImageSource(type, isUpload, callbackName)
        }

        @JavascriptInterface
        override fun sendExchangeEvent() {
            // Sticky, so it stays available to subscribers that register later until reloadEvent
            // removes it.
            EventBus.getDefault().postSticky(EventBusEvent.RELOAD_H5)
        }

        @JavascriptInterface
        override fun download(json: String?) {
            if (json == null || json.isEmpty()) return
            val type = JsonUtils.getString(json, "type") ?: ""
            val url = JsonUtils.getString(json, "url") ?: ""
            // link downloads the image at url, base64 decodes url itself as image bytes, and any
            // other or missing type shows a toast through this bridge's toast method.
            when (type) {
                "link" -> {
                    downloadImage(1, url)
                }

                "base64" -> {
                    downloadImage(2, url)
                }

                else -> {
                    toast("下载类型未传递")
                }
            }
        }

        @JavascriptInterface
        override fun offlineOrderComplete(json: String?) {

        }

    }
    /**
     * Channel codes compared with dopay's payWay and passed back as the second argument of the
     * page's payResult.
     */
    private val aliPayWay = "2"
    private val wxPayWay = "4"

    /**
     * Success and failure both run the same server query, so the shown result comes from the
     * server's order state, not from the SDK callback.
     */
    var payCallback: PayUtil.PayListener = object : PayUtil.PayListener {
        override fun onSuccess() {
            queryAlipayOrder()
        }

        override fun onFailure() {
            queryAlipayOrder()
        }
    }
    /**
     * Each outcome calls a matching page function, shareSuccess, shareError or shareCancel, and
     * shows a toast; onStart does nothing.
     */
    var shareListener: UMShareListener = object : UMShareListener {

        override fun onResult(share_media: SHARE_MEDIA) {
            requireView().findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl("javascript:shareSuccess()")
            showToast("分享成功啦")
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            requireView().findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl("javascript:shareError()")
            showToast("分享失败啦")
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            requireView().findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl("javascript:shareCancel()")
            showToast("分享取消啦")
        }

        override fun onStart(p0: SHARE_MEDIA?) {}
    }

    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    override fun initView() {
        // The header view is sized to the status bar height, and it is made visible only on KitKat
        // and later.
        requireView().findViewById<View>(R.id.title_header).layoutParams.height = ScreenUtils.getStatusHeight(mContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requireView().findViewById<View>(R.id.title_header).visibility = View.VISIBLE
        }

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so inputs inside the page stay
        // visible.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // A non-empty url argument replaces webUrl and hides the header; an absent or empty one
        // keeps the default tab page.
        var url  = arguments?.getString("url") ?: ""
        //隐藏页面顶部标题
        if (url.isNotEmpty()) {
            this.webUrl = url
            requireView().findViewById<View>(R.id.title_header).gone()
        }
        requireView().findViewById<LollipopFixedWebView>(R.id.web_view).run {
            settings.run {
                // LOAD_NO_CACHE makes every load go to the network, JavaScript must be on for the
                // bridge calls to work, and mixed content compatibility mode is set from Lollipop
                // on.
                setCacheMode(WebSettings.LOAD_NO_CACHE)
                javaScriptEnabled = true
                @Suppress("DEPRECATION")
                domStorageEnabled = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
            }
        }
        // ProgressChromeClient receives the progress bar view; the title override only calls
        // super.
        requireView().findViewById<LollipopFixedWebView>(R.id.web_view).webChromeClient = object : ProgressChromeClient(requireView().findViewById(R.id.progress_bar)) {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        }

        //添加一个对下载的监听
        requireView().findViewById<LollipopFixedWebView>(R.id.web_view).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            showToast("请使用浏览器下载")
            // Downloads are not handled in-app: after a toast the URL is handed to an external
            // ACTION_VIEW activity.
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        requireView().findViewById<LollipopFixedWebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?,
                                         error: WebResourceError?) {
                // Only main-frame failures clear the view and show the bad-network state; failing
                // images, scripts or frames are ignored.
                if (request?.isForMainFrame != true) return
                view?.clearView()
                showBadNetwork()
            }

            // Returns true when the URL was handled natively and false to let the WebView load it.
            // tel: links go to ClipboardUtils.handleTel with the prefix removed, e.g.
            // tel:4001234567 passes 4001234567.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url?.notNullOrEmpty() == true) {
                    if (url.startsWith("tel:")) {
                        val phone = url.replace("tel:", "")
                        ClipboardUtils.handleTel(activity as Activity?, phone)
                        return true
                    }
                    // 其他站点的页面交给浏览器打开，不带 JSInterface
                    if (Uri.parse(url).run { scheme?.startsWith("http") == true && host != Uri.parse(webUrl).host }) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    }
                }
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Network images are blocked while the page loads and unblocked in onPageFinished,
                // so text renders before images.
                requireView().findViewById<LollipopFixedWebView>(R.id.web_view).settings.blockNetworkImage = true

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                requireView().findViewById<LollipopFixedWebView>(R.id.web_view).settings.blockNetworkImage = false
                // If automatic image loading was off, it is switched on here so images appear once
                // the page has finished.
                if (!requireView().findViewById<WebView>(R.id.web_view).settings.loadsImagesAutomatically) {
                    requireView().findViewById<WebView>(R.id.web_view).settings.blockNetworkImage = false
                    requireView().findViewById<WebView>(R.id.web_view).settings.loadsImagesAutomatically = true
                }
                // After every finished page, the page is asked for its #can_not_back value through
                // simpleBridge and told through AppInterface that loading is done; both objects
                // must be defined by the page.
                view?.loadUrl("javascript:window.simpleBridge.setCanNotBack($('#can_not_back').val());")
                view?.loadUrl("javascript:AppInterface.initWebViewDidFinishLoad()")
            }

            override fun onReceivedSslError(view: WebView?,
                                            handler: SslErrorHandler?,
                                            error: SslError?) {
                // Any SSL error cancels the request, so pages with certificate problems do not
                // load.
                handler?.cancel()
            }
        }

        // Added before the first load, since an added interface becomes visible to scripts only
        // from the next page load on.
        requireView().findViewById<LollipopFixedWebView>(R.id.web_view).addJavascriptInterface(jsInterface, "JSInterface")

        loadWebUrl(webUrl)
    }

    fun loadWebUrl(url: String) {
        // URLs rejected by Util.isValid show a toast and nothing loads.
        if (!Util.isValid(url)) {
            showToast("网络操作失败")
            return
        }
        requireView().findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl(url)
    }

    fun onRetry() {
        // Reloads webUrl, which may be the argument URL set in initView.
        loadWebUrl(webUrl)
    }

    private fun downloadImage(type: Int, path: String) {
        // Storage permissions are requested first; type 1 downloads from a link, type 2 decodes
        // base64 data, and any other type does nothing.
        PermissionRequest.request(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(object : PermitCallback {
                    override fun permit() {
                        when (type) {
                            1 -> {
                                loadBitmapFromUrl(path)
                            }

                            2 -> {
                                saveBase64Image(path)
                            }

                        }
                    }

                })
    }

    private fun saveBase64Image(s: String) {
        try {
            // The string must be bare base64 without a data: URL prefix, or decoding fails and the
            // failure toast is shown; decoded bytes are written unchanged to a new path from
            // BitmapCompressor.createSavePath.
            val byteArray = Base64.decode(s, Base64.DEFAULT)
            val filePath = BitmapCompressor.createSavePath(mContext)
            val fos = FileOutputStream(filePath)
            fos.write(byteArray)
            fos.flush()
            fos.close()
            showToast("图片已保存")
        } catch (e: Exception) {
            showToast("图片保存失败")
        }

    }

    private fun loadBitmapFromUrl(c: String) {
        // The loading indicator is shown on the UI thread, and the fetch and save run in a doAsync
        // background block; saveBitmapToGallery hides it again.
        requireActivity().runOnUiThread { showLoading() }
        var bitm: Bitmap? = null
        doAsync {
            bitm = FileUtils.getBitmap(c)
            saveBitmapToGallery(bitm)
        }
    }

    /**
     * Runs on the doAsync background thread; the media-scanner broadcast lets gallery apps index
     * the new file, and UI work is posted back with runOnUiThread.
     */
    private fun saveBitmapToGallery(bitmap: Bitmap?) {
        val file = BitmapCompressor.createSavePath(mContext)
        BitmapCompressor.saveBitmap(bitmap, file)
        val intent2 = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent2.data = Uri.fromFile(File(file))
        activity?.sendBroadcast(intent2)

        requireActivity().runOnUiThread {
            hideLoading()
            showMessage("图片已保存")
        }
    }

    /**
     * Starts OrderSureActivity with the order fields as extras; when it delivers a result Intent
     * the page's refresh() runs, and the subscription ends when the fragment is destroyed.
     */
    fun openOrderConfirm(orderId: String, price: String, minusPrice: String, couponId: String, packageId: Int,
                         type: String,
                         goldEnable: Boolean) {
        val intent = Intent(mContext, OrderSureActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("order_id", orderId)
        intent.putExtra("money", price)
        intent.putExtra("coupon_id", couponId)
        intent.putExtra("minus_price", minusPrice)
        intent.putExtra("package_id", packageId)
        intent.putExtra("goldEnable", goldEnable)
        ActivityResultLauncher.with(context!!).startForResult(intent)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(Action1<Intent> {
                    refreshWebView()
                }, Action1<Throwable> { it.printStackTrace() })
    }

    /**
     * 选择图片源
     * @param source：上传的图片来源 (all/camera：相机、album：相册)
     * @param isUpload：true表示上传图片到服务器，false时还会先将选择图片转成base64返回给H5
     * @param callbackName：回调方法名
     */
    private fun selectImageSource(source: String?, isUpload: Boolean, callbackName: String) {
        // album opens the picker, camera opens the camera without album access, and all, like any
        // other or empty value, opens the camera with album enabled.
        when (source) {
            "album" -> {
                pickAndUploadImage(isUpload, callbackName)
            }

            "camera" -> {
                openCameraPortrait(false, isUpload, callbackName)
            }

            "all" -> {
                openCameraPortrait(true, isUpload, callbackName)
            }

            else -> {
                openCameraPortrait(true, isUpload, callbackName)
            }
        }
    }

    /**
     * Requests storage permissions, opens the Matisse picker for one image, compresses it, and
     * reports to the page through sendLocationToJs. With isUpload false the page first receives
     * the base64 text; the QiniuHelper upload then starts in both cases. Upload failure, stream
     * errors and refused permissions each send an empty img.
     */
    private fun pickAndUploadImage(isUpload: Boolean, callbackName: String) {
        var value: String? = ""
        PermissionRequest.request(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(object : PermitCallback {
                    override fun permit() {
                        ActivityResult.with(mContext)
                                .startForResult(Matisse.from(this@TabWebViewFragment)
                                        .choose(MimeType.ofImage()) // 设置图片格式
                                        .countable(true)
                                        .maxSelectable(1)
                                        .imageEngine(MatisseImageEngine())
                                        .thumbnailScale(0.85f)
                                        .createIntent())
                                .map { Matisse.obtainPathResult(it) }
                                .map { t0: List<String> -> ImageCompressor.compressImage(mContext, t0[0]) }
                                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                                .subscribe(Action1<String> { t0 ->
                                    if (!isUpload) {
                                        // 返回base64字符串给H5
                                        value = encodeFileToBase64(t0)
                                        sendLocationToJs(callbackName, value!!)
                                    }
                                    QiniuHelper.upload(this@TabWebViewFragment, mContext, File(t0), object : UploadCallback {
                                        override fun onFailure(e: IOException) {
                                            showToast("图片上传失败")
                                            value = ""
                                            sendLocationToJs(callbackName, value!!)
                                        }

                                        override fun onProgress(curPart: Float) {

                                        }

                                        override fun onSuccess(json: String) {
                                            // The image URL is domain followed directly by pic
                                            // with no separator, e.g. domain ending in a slash
                                            // plus pic a.jpg gives the full address.
                                            val url = JsonUtil.getString(json, "domain") +
                                                    JsonUtil.getString(json, "pic")
                                            value = url
                                            sendLocationToJs(callbackName, value!!)
                                        }
                                    })
                                }, Action1<Throwable> {
                                    value = ""
                                    sendLocationToJs(callbackName, value!!)
                                })
                    }
                }, object : RefuseCallback {
                    override fun refuse(permissions: MutableList<String>) {
                        value = ""
                        sendLocationToJs(callbackName, value!!)
                    }
                })
    }

    /**
     * Calls the page function named callbackName with one object: img holds the URL, the base64
     * text or an empty string, and location holds CityHelper's current city and province, each
     * missing field sent empty, plus DataLoader's longitude and latitude. Values are joined as raw
     * text, so callbackName must be a plain function name.
     */
    private fun sendLocationToJs(callbackName: String, url: String) {
        val str = "javascript:" + callbackName + "(" + "{\n" +
                "    \"img\": " + "\"" + url + "\"" + ",\n" +
                "    \"location\": {\n" +
                "        \"city_name\": \"${CityHelper.getCity(activity())?.city_name
                ?: ""}\",\n" +
                "        \"city_id\": \"${CityHelper.getCity(activity())?.city_id
                ?: ""}\",\n" +
                "        \"prov_id\": \"${CityHelper.getCity(activity())?.prov_id
                ?: ""}\",\n" +
                "        \"prov_name\": \"${CityHelper.getCity(activity())?.prov_name
                ?: ""}\",\n" +
                "        \"longitude\": \"${DataLoader.longitude()}\",\n" +
                "        \"latitude\": \"${DataLoader.latitude()}\"\n" +
                "    }\n" +
                "}" + ")"
        str.ignore()
        requireView().findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl(str)
    }

    /**
     * Same reporting flow as pickAndUploadImage, but camera and storage permissions are requested
     * and the image comes from CameraPortraitActivity, started with album set to true or false.
     */
    private fun openCameraPortrait(album: Boolean, isUpload: Boolean, callbackName: String) {
        var value = ""
        PermissionRequest.request(activity(), android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(object : PermitCallback {
                    override fun permit() {
                        ActivityResultLauncher
                                .with(mContext)
                                .startForResult(Intent(mContext, CameraPortraitActivity::class.java), "album" to album)
                                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                                .map { it.getStringArrayListExtra("pathList") }
                                .map { it[0] }
                                .subscribe(Action1<String> { t0 ->
                                    if (!isUpload) {
                                        // 返回base64字符串给H5
                                        value = encodeFileToBase64(t0)
                                        sendLocationToJs(callbackName, value)
                                    }
                                    QiniuHelper.upload(this@TabWebViewFragment, mContext,
                                            File(t0), object : UploadCallback {
                                        override fun onFailure(e: IOException) {
                                            showToast("图片上传失败")
                                            value = ""
                                            sendLocationToJs(callbackName, value)
                                        }

                                        override fun onProgress(curPart: Float) {

                                        }

                                        override fun onSuccess(json: String) {
                                            val url = JsonUtil.getString(json,
                                                    "domain") + JsonUtil.getString(json, "pic")
                                            value = url
                                            sendLocationToJs(callbackName, value)
                                        }
                                    })
                                }, Action1<Throwable> {
                                    value = ""
                                    sendLocationToJs(callbackName, value)
                                })
                    }
                }, object : RefuseCallback {
                    override fun refuse(permissions: MutableList<String>) {
                        value = ""
                        sendLocationToJs(callbackName, value)
                    }
                })


    }

    /**
     * Reads the file into a buffer sized by available(), which for a local file is its remaining
     * length, and encodes it with NO_WRAP so no line breaks enter the javascript: URL. A null or
     * empty path or any read error returns an empty string, and the stream is closed in finally.
     */
    private fun encodeFileToBase64(path: String?): String {
        if (path.isNullOrEmpty()) {
            return ""
        }
        var inputFile: FileInputStream? = null
        try {
            inputFile = FileInputStream(path)
            val buffer = ByteArray(inputFile.available())
            inputFile.read(buffer)
            return Base64.encodeToString(buffer, Base64.NO_WRAP)
        } catch (e: Exception) {
            return ""
        } finally {
            try {
                inputFile?.close()
            } catch (e: Exception) {
            }

        }
    }

    /**
     * 查询支付宝的订单是否成功
     */
    fun queryAlipayOrder() {
        // Posts outTradeNo with a fixed mch_type. A true BaseModel status shows success and posts
        // a sticky RELOAD_H5 so the page's registered callback runs; otherwise failure is shown,
        // and a network error only shows a toast.
        HttpUtil.Builder("api/inception/order_authorized/alipay_single_order_query")
                .Params("out_trade_no", outTradeNo)
                .Params("mch_type", "che300_pro")
                .Success(object : Success {
                    override fun Success(s: String) {
                        val baseModel = BaseModel(s)
                        if (baseModel.status) {
                            showPayResult(true, aliPayWay)
                            EventBus.getDefault().postSticky(EventBusEvent.RELOAD_H5)
                        } else {
                            showPayResult(false, aliPayWay)
                        }
                    }
                })
                .Error(object : com.peldevia.retrofit.interfaces.Error {
                    override fun Error(obj: Array<Any?>) {
                        showToast("网络异常，请稍后再试")
                    }
                })
                .post()
    }

    /**
     * success 支付结果
     * payWay  支付方式 支付宝 微信
     */
    fun showPayResult(success: Boolean, payWay: String) {
        // Uses a new local dialog as a result popup that shadows the shared loadingDialog; the
        // user cannot cancel it, and after 2000 ms it closes and calls the page, e.g.
        // payResult(true,2) after a successful query on the aliPay channel.
        val loadingDialog = ProgressDialog(mContext, R.style.DialogStyle)
        val view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog, null)
        // setContentView comes after show because ProgressDialog sets up its own layout when first
        // shown, which would otherwise replace the custom view.
        loadingDialog.show()
        loadingDialog.setContentView(view)
        view.findViewById<TextView>(R.id.txt_pay_result).run {
            if (success) {
                text = "支付成功"
                view.findViewById<View>(R.id.img_pay_ok).visible()
                view.findViewById<View>(R.id.img_pay_fail).gone()
            } else {
                text = "支付失败"
                view.findViewById<View>(R.id.img_pay_fail).visible()
                view.findViewById<View>(R.id.img_pay_ok).gone()
            }
        }

        loadingDialog.setCancelable(false)
        // Handler() binds to the looper of the calling thread, so this method is meant to run on
        // the main thread.
        val handler = Handler()
        handler.postDelayed({
            loadingDialog.dismiss()
            requireView().findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl("javascript:payResult($success,$payWay)")
        }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard matches the conditional registration in onCreateView; both WeChat API objects
        // are released after it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        wxApiNoAppId?.unregisterApp()
        wxApi?.unregisterApp()
    }

    /**
     * Builds the two WeChat API objects; the !! calls throw if the fragment has no activity or the
     * application info cannot be read.
     */
    override fun initData() {
        wxApiNoAppId = WXAPIFactory.createWXAPI(activity!!.applicationContext, null).apply {
            registerApp(Util.getWXAppId(activity!!.applicationContext))
        }
        val applicationContext = activity!!.applicationContext
        val applicationInfo = Util.getApplicationInfo(mContext)!!
        wxApi = WXAPIFactory.createWXAPI(applicationContext, applicationInfo.metaData.getString("WX_APPID"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Guarded because onCreateView can run again for the same instance, for example when
        // returning from the back stack, and EventBus throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_webview
    }

    @Subscribe
    fun wxPayResult(wxPayEvent: WxPayEvent) {
        // The query runs for every WxPayEvent with showResult true, so a failed or cancelled
        // payment also shows the failure popup; paycode -1 adds a login hint.
        this.queryWxOrder(true)
        if (wxPayEvent.paycode == -1) {
            showToast("请先登录微信再支付")
        }
    }

    fun queryWxOrder(showResult: Boolean) {
        // Without a stored order number nothing is queried and no dialog appears.
        if (Util.isEmpty(outTradeNo)) {
            return
        }
        loadingDialog.show()
        val map = HashMap<String, String>()
        map["out_trade_no"] = outTradeNo!!
        HttpUtil.post("/api/inception/order_authorized/query_order",
                map, object : ResultCallBack() {
            override fun onSuccess(url: String, model: String) {
                loadingDialog.dismiss()
                val json = Util.parse(model)
                // trade_state SUCCESS posts a sticky RELOAD_H5 and shows success; any other state
                // shows failure only when showResult is true. A false response status only
                // dismisses the dialog.
                if (json.isStatus()) {
                    if ("SUCCESS" == JsonUtils.getString(json.data, "trade_state")) {
                        EventBus.getDefault().postSticky(EventBusEvent.RELOAD_H5)
                        showPayResult(true, wxPayWay)
                    } else if (showResult) {
                        showPayResult(false, wxPayWay)
                    }
                    return
                }
            }

            override fun onFailure(statusCode: Int, errorMsg: String, e: Throwable?,
                                   proxyInfo: ProxyInfo?) {
                loadingDialog.dismiss()
                showToast(" 请稍后到订单列表去查看详情")
            }
        })
    }

    private fun refreshWebView() {
        // Calls the page's own refresh() function instead of reloading the URL, so the script
        // decides what to refresh.
        requireView().findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl("javascript:refresh()")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results to UMShareAPI so the share flow can finish and report back
        // through shareListener.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun reloadEvent(event: EventBusEvent) {
        // Sticky, so a RELOAD_H5 posted while the fragment was not registered is delivered on
        // registration. The event is removed only when a callback name is known; with none set it
        // stays pending and the page is not called.
        if (event == EventBusEvent.RELOAD_H5) {
            reloadCallbackName?.run {
                EventBus.getDefault().removeStickyEvent(EventBusEvent.RELOAD_H5)
                requireView().findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl("javascript:$this()")
            }
        }
    }

    /**
     * 消息切换到VIP Tab的时候需要收到这条消息并且执行 js中的initMethod()
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun initMethodEvent(event: EventBusEvent) {
        // Both subscriber methods receive every EventBusEvent and filter by value. CHANGE_VIP_TAB
        // is removed at once, and initMethod runs 200 ms later; view?. skips the call if the view
        // is gone by then.
        if (event == EventBusEvent.CHANGE_VIP_TAB) {
            EventBus.getDefault().removeStickyEvent(EventBusEvent.CHANGE_VIP_TAB)
            postDelayedView(200) {
                view?.findViewById<LollipopFixedWebView>(R.id.web_view)?.loadUrl("javascript:initMethod()")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Each onStart calls the page's doOnStart, so the script can react when the tab becomes
        // visible; the page must define it.
        requireView().findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl("javascript:doOnStart()")
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onStart: the page's doOnStop runs whenever the fragment stops.
        requireView().findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl("javascript:doOnStop()")
    }
}
