/*
 * Hosts a web page in a WebView and gives it native features through two JavaScript bridges:
 * JSInterface handles navigation, payment, sharing, image picking, downloads and local flags, and
 * simpleBridge handles the back-key flag. WebView calls bridge methods off the main thread, so
 * methods that touch views first move their work there with runOnUiThread or an Observable
 * observed on the main thread. Results go back to the page by loading javascript: URLs that call
 * page functions such as payResult, shareSuccess or a function named by the caller. The page sets
 * the flags canClose, webBackEnabled and canNotBack, and PageWebViewClient resets them on every
 * page start. outTradeNo ties a payment started in dopay to the later order query, and EventBus
 * carries reload, payment and VIN events into the activity between initViews2 and onDestroy.
 */
package com.ralrevel.price.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.ralrevel.kotlin.ext.CommonExt
import com.ralrevel.kotlin.ext.PhoneExt
import com.ralrevel.kotlin.ext.StringExt
import com.ralrevel.kotlin.ext.gson.GsonExt
import com.ralrevel.kotlin.help.AccountHelp
import com.ralrevel.kotlin.help.OfflineCheckDatabase
import com.ralrevel.kotlin.help.ImageCompressor
import com.ralrevel.kotlin.help.QiniuHelper
import com.ralrevel.kotlin.help.CityHelper
import com.ralrevel.kotlin.help.MatisseImageEngine
import com.ralrevel.kotlin.help.UploadHelper
import com.ralrevel.kotlin.help.PopupHelper
import com.ralrevel.kotlin.help.UploadCallback
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.modules.camera.CameraPortraitActivity
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.im.ChatActivity
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.login.LoginHelper
import com.ralrevel.kotlin.modules.offline_check.order.OfflineOrderListActivity
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity
import com.ralrevel.matisse.Matisse
import com.ralrevel.price.ComstonedCamera.BitmapCompressor
import com.ralrevel.price.R
import com.ralrevel.price.component.ProgressChromeClient
import com.ralrevel.price.data.CarInfo
import com.ralrevel.price.data.CarModelInfo
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.DataUtil
import com.ralrevel.price.data.ShareBean
import com.ralrevel.price.data.TelBean
import com.ralrevel.price.data.home.HomeInfo
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.event.MainPagerEvent
import com.ralrevel.price.event.MakePriceEvent
import com.ralrevel.price.event.ReVinSearchEvent
import com.ralrevel.price.event.WebViewBaseEvent
import com.ralrevel.price.event.WxPayEvent
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.help.CityPickerHelper
import com.ralrevel.price.interfaces.JSInterface
import com.ralrevel.price.payment.PayUtil
import com.ralrevel.price.util.ShareUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.UIUtil
import com.ralrevel.price.util.Util
import com.ralrevel.qiniu_upload.UploadListener
import com.ralrevel.qiniu_upload.data.UploadFile
import com.chenenyu.router.Router
import com.branerio.permission.Permission
import com.branerio.permission.PermitCallback
import com.branerio.permission.RefuseCallback
import com.branerio.qqresult.CancelCallback
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.ResultCallback
import com.branerio.result.ActivityResults
import com.branerio.result.RxResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.dialglibrary.DialogBuilder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.ProxyInfo
import com.peldevia.retrofit.ResultCallBack
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.ActivityStack
import com.peldevia.utillibrary.AppUtil
import com.peldevia.utillibrary.BitmapUtil
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.EventTracker
import com.ralrevel.price.util.JsonUtil
import com.peldevia.utillibrary.LoginUtil
import com.peldevia.utillibrary.ToastUtil
import com.peldevia.utillibrary.json.JsonExt
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.trello.rxlifecycle.android.ActivityEvent
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import greenDao.OfflineOrderDao
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.ParameterizedType
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.http.SslError
import android.webkit.SslErrorHandler
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.peldevia.utillibrary.ClipboardUtils
import rx.functions.Action1
import rx.functions.Func1
import java.text.MessageFormat

open class SimpleWebViewActivity : WebViewActivity() {

    private val requestCode = 1001
    /**
     * Registered under the name JSInterface in initViews, and only when a page URL is present.
     * WebView invokes these methods on its own background thread rather than the main thread. That
     * is why methods that change views or dialogs post their work to the main thread first.
     */
    var jsInterface: JSInterface = object : JSInterface {

        @JavascriptInterface
        override fun getMarkCache(json: String?): Boolean {
            // Looks up a boolean flag that saveMarkCache stored. A null or empty JSON, or a
            // missing or empty key, returns false.
            if (json.isNullOrEmpty()) {
                return false
            }
            var key = JsonExt.getJsonStringValue(json, "key")
            key = key ?: ""
            if (key.isNotEmpty()) {
                // Keys are namespaced with an H5_ prefix, so {"key":"guide"} reads the preference
                // H5_guide and defaults to false.
                return SharedUtil.getBoolean(mContext, "H5_${key}", false)
            } else {
                return false
            }
        }

        @JavascriptInterface
        override fun canClose(canclose: Boolean) {
            // The close button from addCloseButton reads this flag. When it is false, the button
            // asks the page instead of finishing. onPageStarted sets it back to true on every
            // navigation.
            this@SimpleWebViewActivity.canClose = canclose
        }

        @JavascriptInterface
        override fun canBack(canback: Boolean) {
            // When false, onBackPressed hands the back key to the page's
            // AppInterface.backWebview(). onPageStarted resets it to true.
            webBackEnabled = canback
        }

        @JavascriptInterface
        override fun backResult(json: String?) {
            // Only the vin_recognition key is acted on; any other key does nothing.
            when (JsonUtil.getString(json, "key")) {
                "vin_recognition" -> {
                    val value = JsonUtil.getString(json, "data")
                    // For the non-generic CarModelInfo, the token's type is a plain class and not
                    // a ParameterizedType, so the GsonExt.removeTypeWildcards branch is the one
                    // taken.
                    val type = object : TypeToken<CarModelInfo>() {}.type
                    val rawType = if (type is ParameterizedType && GsonExt.isWildcard(type)) {
                        type.rawType
                    } else {
                        GsonExt.removeTypeWildcards(type)
                    }
                    val carModelInfo = Gson().fromJson<CarModelInfo>(value, rawType)
                    // The model is posted sticky, so a subscriber that registers later still
                    // receives it. finishReVinSearchPage also catches the ReVinSearchEvent posted
                    // next, which closes this activity.
                    EventBus.getDefault().postSticky(carModelInfo)
                    EventBus.getDefault().post(ReVinSearchEvent(0))
                }
            }
        }

        @JavascriptInterface
        override fun addButton(iconUrl: String, funName: String) {
            Log.d("addButton", "iconUrl+funName")
            // The Observable only moves the call to the main thread, where addImageButton builds
            // the icon view.
            Observable.just(iconUrl).observeOn(AndroidSchedulers.mainThread()).subscribe { addImageButton(iconUrl, funName) }
        }

        @JavascriptInterface
        override fun saveMarkCache(markJson: String?) {
            if (markJson == null || markJson.isEmpty()) {
                return
            }

            // A missing key becomes empty and the write is skipped. For example, key "guide" with
            // value true is stored as preference H5_guide = true, which getMarkCache then reads
            // back.
            val key = JsonExt.getJsonStringValue(markJson, "key") ?: ""
            val value = JsonExt.getJsonBooleanValue(markJson, "value")
            if (key.isNotEmpty()) {
                SharedUtil.putBoolean(mContext, "H5_$key", value)
            }
        }

        @JavascriptInterface
        override fun addShare(json: String) {
            Log.d("addShare", json)
            // JSON parsing runs on the bridge thread; only adding the title-bar view is moved to
            // the main thread.
            val shareBean = JsonUtil.fromJson(json, ShareBean::class.java) as ShareBean
            Observable.just(json).observeOn(AndroidSchedulers.mainThread()).subscribe {
                addShareButton(shareBean)
            }
        }

        @JavascriptInterface
        override fun addTel(json: String) {
            Log.d("addTel", json)
            val telBean = JsonUtil.fromJson(json, TelBean::class.java) as TelBean
            Observable.just(json).observeOn(AndroidSchedulers.mainThread()).subscribe {
                addTelButton(telBean)
            }
        }

        @JavascriptInterface
        override fun jump(json: String) {
            val toolsBtnBean = JsonUtil.fromJson(json, HomeInfo.ToolsBtnBean::class.java) as HomeInfo.ToolsBtnBean
            // Routes to the url carried in the JSON. When isNeed_login is set, the route runs only
            // from LoginUtil's callback.
            if (toolsBtnBean.isNeed_login) {
                LoginUtil.checkLogin(mContext, object : LoginUtil.CallBack {
                    override fun callBack() {
                        Router.build(toolsBtnBean.url).go(mContext)
                    }
                })
            } else {
                Router.build(toolsBtnBean.url).go(mContext)
            }
        }

        @JavascriptInterface
        override fun jumpCloseBefore(json: String) {
            val toolsBtnBean = JsonUtil.fromJson(json, HomeInfo.ToolsBtnBean::class.java) as HomeInfo.ToolsBtnBean
            if (toolsBtnBean.isNeed_login) {
                LoginUtil.checkLogin(mContext, object : LoginUtil.CallBack {
                    override fun callBack() {
                        Router.build(toolsBtnBean.url).go(mContext)
                    }
                })
            } else {
                Router.build(toolsBtnBean.url).go(mContext)
            }
            // finish runs right after the route or the login check starts; it does not wait for
            // the login callback.
            finish()
        }

        @JavascriptInterface
        override fun getUserInfo(): String {
            Log.d("JSInterface", "getUserInfo")
            // Identity values come from the "share" preferences. A missing user name or id yields
            // empty strings in the returned JSON, and so does a null dealer name.
            val sp = applicationContext.getSharedPreferences("share", Context.MODE_PRIVATE)
            val phoneNumber = sp.getString("username", "")
            val user_id = sp.getString("userid", "")
            val deviceId = Util.collectDeviceInfo(2, applicationContext)

            val userInfo = "{\"user_id\":\"$user_id\",\"user_tel\":\"$phoneNumber\",\"device_id\":\"$deviceId\",\"dealer_name\":\"${SharedUtil.getString(mContext, "dealerName") ?: ""}\"}"
            return userInfo
        }

        @JavascriptInterface
        override fun getAppInfo(): String {
            // Returns a JSON string holding the version name, a fixed app_type and
            // DataLoader.APP_FROM.
            return "{\"version\":\"${AppUtil.getVersionName(applicationContext)}\",\"app_type\":\"android_price\",\"app_from\":\"${DataLoader.APP_FROM}\"}"
        }

        @JavascriptInterface
        override fun toast(str: String) {
            runOnUiThread { ToastUtil.show(mContext, str) }
        }

        @JavascriptInterface
        override fun dialog(arg0: String) {
            runOnUiThread {
                // Any argument other than "show" dismisses the shared loading dialog.
                if (arg0 == "show") {
                    loadingDialog.show()
                } else {
                    loadingDialog.dismiss()
                }
            }
        }

        @JavascriptInterface
        override fun pay(orderMsg: String) {
            // All order fields are read from one JSON and passed to setPayParams, which opens
            // OrderSureActivity and refreshes the page when that activity returns.
            runOnUiThread {
                val orderId = JsonUtil.getString(orderMsg, "order_id")
                val price = JsonUtil.getString(orderMsg, "price")
                val minus_price = JsonUtil.getString(orderMsg, "minus_price")
                val coupon_id = JsonUtil.getString(orderMsg, "coupon_id")
                val package_id = JsonUtil.getInt(orderMsg, "package_id")!!
                val type = JsonUtil.getString(orderMsg, "type")

                val goldEnable = JsonUtil.getBoolean(orderMsg, "goldEnable")
                setPayParams(orderId, price, minus_price, coupon_id, package_id, type, goldEnable)
            }
        }

        @JavascriptInterface
        override fun dopay(payInfoJson: String, payWay: String) {
            runOnUiThread {
                // payWay "2" selects Alipay and "4" selects WeChat Pay, matching alipayWay and
                // wechatPayWay; any other value is ignored.
                if (alipayWay == payWay) {
                    try {
                        val payInfo = DataUtil.covertPayInfoFromJson(JSONObject(payInfoJson))
                        // outTradeNo is stored before payment starts because both payListener
                        // outcomes call queryAlipayOrder, which sends this number to the server to
                        // learn the real result.
                        outTradeNo = payInfo.orderNumber
                        PayUtil.aliPay(this@SimpleWebViewActivity, payInfo, payListener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (wechatPayWay == payWay) {
                    // The WeChat result does not come back through a listener here. It arrives as
                    // a WxPayEvent on EventBus, and wxPayResult then queries the order for this
                    // outTradeNo.
                    outTradeNo = JsonUtil.getString(payInfoJson, "out_trade_no")
                    PayUtil.wxPay(this@SimpleWebViewActivity, payInfoJson, wxApi)
                }
            }
        }

        @JavascriptInterface
        override fun track(event: String) {
            Log.d("track", event)
            // This is a substring test on the whole raw JSON, so any event containing that text
            // anywhere, even inside a value, is dropped.
            if (!event.contains("youmeng")) {
                // Each tracked event carries one key/value pair, read from the same JSON as the
                // event name.
                EventTracker(mContext).put(JsonUtil.getString(event, "key"), JsonUtil.getString(event, "value")).track(JsonUtil.getString(event, "event"))
            }
        }

        @JavascriptInterface
        override fun sendBaseEvent(jsonString: String?) {
            Log.w("JS_sendBaseEvent", jsonString ?: "")
            if (jsonString.isNullOrEmpty()) {
                return
            }
            // Only illegal_monitor_list is forwarded; other event names are ignored.
            when (JsonExt.getJsonStringValue(jsonString, "event_name")) {
                "illegal_monitor_list" -> {
                    // The constant is taken rather than created, so each call overwrites its data
                    // before posting it again.
                    val events = WebViewBaseEvent.CommonEvents.ILLEGAL_MONITOR_LIST
                    events.setData(JsonExt.getJsonStringValue(jsonString, "value"))
                    EventBus.getDefault().post(events)
                }
            }
        }

        @JavascriptInterface
        override fun checkLogin(name: String) {
            // Once LoginUtil's callback runs, calls the page's global function named by the
            // argument with no arguments. For example, name "afterLogin" loads
            // javascript:afterLogin().
            LoginUtil.checkLogin(mContext, object : LoginUtil.CallBack {
                override fun callBack() {
                    runOnUiThread { webView.loadUrl("javascript:" + name + "()") }
                }
            })
        }

        @JavascriptInterface
        override fun getInsuranceClaims(): String {
            Log.i("getInsuranceClaims", "getInsuranceClaims: " + intent.getStringExtra("json"))
            return intent.getStringExtra("json")!!
        }

        @JavascriptInterface
        override fun releaseCar(json: String) {
            Log.i("JSInterface", "releaseCar: $json")
            // The privilege check and the PostCarActivity launch run on the main thread.
            // releaseCarJson fills a CarInfo from the page's JSON.
            runOnUiThread {
                PostCarUtil.checkPrivilege(this@SimpleWebViewActivity, this@SimpleWebViewActivity) {
                    releaseCarJson(json)
                }
            }
        }

        @JavascriptInterface
        override fun jumpWithData(json: String) {
            Log.i("JSInterface", "jumpWithData: $json")
            val url = JsonUtil.getString(json, "url")
            // Dispatches on the url field. A few routes get special handling; every other url goes
            // through the Router and receives car fields from the nested data object. When the
            // Router cannot build an intent for the url, the call returns without doing anything.
            when (url) {
                "che300://open/native/release_car" -> runOnUiThread {
                    PostCarUtil.checkPrivilege(mContext, this@SimpleWebViewActivity) {
                        startActivity(Intent(mContext, PostCarActivity::class.java))
                    }
                }
                "che300://open/native/price" -> {
                    // The intent is started with FLAG_ACTIVITY_CLEAR_TOP, and then
                    // MainPagerEvent(2) and a sticky MakePriceEvent are posted. The sticky event
                    // stays available to subscribers that register afterwards.
                    val intent = Router.build(url).getIntent(mContext) ?: return
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    EventBus.getDefault().post(MainPagerEvent(2))
                    EventBus.getDefault().postSticky(MakePriceEvent())
                }
                "che300://open/native/operate_years_correct" -> {
                    val intent = Router.build(url).getIntent(mContext) ?: return
                    intent.putExtra("dealer_id", JsonUtil.getString(json, "dealer_id"))
                    intent.putExtra("year_str", JsonUtil.getString(json, "year"))
                    intent.putExtra("this_start_time", JsonUtil.getString(json, "time"))
                    startActivity(intent)
                }
                "che300://open/native/certification" -> {
                    Router.build(url).getIntent(mContext)
                    startCertification(json)
                }
                "che300://open/native/coin" -> {
                    if (Router.build(url).getIntent(mContext) == null) {
                        return
                    }
                    // The first getIntent call only checks that the Router resolves the bare url.
                    // For example, data {"cost_coin":"5"} then turns the route into
                    // url?cost_coin=5.
                    Router.build(url + "?cost_coin=" + JsonUtil.getString(JsonUtil.getString(json, "data"), "cost_coin")).go(mContext)
                }
                "che300://open/native/helpsell" -> {
                    if (Router.build(url).getIntent(mContext) == null) {
                        return
                    }
                    // The car and task ids from data go in a Bundle to the route named helpsell,
                    // not to the url matched above.
                    val bundle = Bundle()
                    val data = JsonUtil.getString(json, "data")
                    bundle.putString("extra_car_id", JsonUtil.getString(data, "car_id"))
                    bundle.putString("extra_task_id", JsonUtil.getString(data, "task_id"))
                    Router.build("helpsell").with(bundle).go(mContext)
                }
                else -> {
                    val intent = Router.build(url).getIntent(mContext) ?: return
                    // Every other route receives vin, engine, car_no and register_pic, each read
                    // from the nested data JSON.
                    intent.putExtra("vin", JsonUtil.getString(JsonUtil.getString(json, "data"), "vin"))
                    intent.putExtra("engine", JsonUtil.getString(JsonUtil.getString(json, "data"), "engine"))
                    intent.putExtra("car_no", JsonUtil.getString(JsonUtil.getString(json, "data"), "car_no"))
                    intent.putExtra("register_pic", JsonUtil.getString(JsonUtil.getString(json, "data"), "register_pic"))
                    startActivity(intent)
                }
            }
        }

        @JavascriptInterface
        override fun jumpPlatformDetail(json: String) {
            // Opens the car detail screen with the carID field passed as the id extra.
            startActivity(Intent(mContext, CarBasicInfoActivity::class.java).putExtra("id", JsonUtil.getString(json, "carID")))
        }

        @JavascriptInterface
        override fun jumpWholesaleDetail(json: String) {
            runOnUiThread {
                LoginUtil.checkLogin(mContext, object : LoginUtil.CallBack {
                    override fun callBack() {
                        // The car id is appended to the enquiry route's query string, and only
                        // after login.
                        Router.build("che300://open/native/enquiry_detail?carid=" + JsonUtil.getString(json, "carID"))
                                .go(this@SimpleWebViewActivity)
                    }
                })
            }
        }

        @JavascriptInterface
        override fun doWhileRestart(funName: String) {
            // Stores a page function name that reloadEvent calls whenever EventBusEvent.RELOAD_H5
            // is posted. A later call replaces the stored name.
            reloadCallback = funName
        }

        @JavascriptInterface
        override fun share(shareJson: String) {
            val shareBean = JsonUtil.fromJson(shareJson, ShareBean::class.java) as ShareBean
            // Uses the same share flow as the title-bar share button, but opens it at once on the
            // main thread.
            Observable.just(shareBean).observeOn(AndroidSchedulers.mainThread()).subscribe { bean ->
                showShareButtonFor(bean)
            }
        }

        @JavascriptInterface
        override fun sendExchangeEvent() {
            // This activity's own reloadEvent also receives RELOAD_H5, so the page's stored reload
            // callback runs as well.
            EventBus.getDefault().post(EventBusEvent.RELOAD_H5)
        }

        @JavascriptInterface
        override fun download(json: String?) {
            if (json.isNullOrEmpty()) {
                return
            }
            // Type "link" downloads the url as an image, and "base64" decodes the url field itself
            // as Base64 image bytes. Both first request storage permissions; any other type only
            // shows a toast.
            val type = JsonUtil.getString(json, "type") ?: ""
            val url = JsonUtil.getString(json, "url") ?: ""
            when (type) {
                "link" -> checkDownloadPermission(1, url)
                "base64" -> checkDownloadPermission(2, url)
                else -> toast("下载类型未传递")
            }
        }

        @JavascriptInterface
        override fun closeWebView() {
            // Finishes only when MainActivity is already on the activity stack. Otherwise
            // MainActivity is started and this activity is not finished.
            if (ActivityStack.hasActivity(MainActivity::class.java)) {
                finish()
            } else {
                startActivity<MainActivity>()
            }
        }

        @JavascriptInterface
        override fun packagePaySuccess() {
            EventBus.getDefault().post(EventBusEvent.REGET_PAYMENT)
        }

        @JavascriptInterface
        override fun addNavRightButton(json: String) {
            // Unlike addButton and addShare, this uses the title bar's built-in right button, so
            // onPageStarted does not remove it.
            val toolsBtnBean = JsonUtil.fromJson(json, HomeInfo.ToolsBtnBean::class.java) as HomeInfo.ToolsBtnBean
            Observable.just(json).observeOn(AndroidSchedulers.mainThread()).subscribe {
                addRightButton(toolsBtnBean)
            }
        }

        @JavascriptInterface
        override fun memberPaySuccess() {
            EventBus.getDefault().post(EventBusEvent.MEMBER_PAY)
        }

        @JavascriptInterface
        override fun createChat(json: String?) {
            // Both from and id must be non-blank; otherwise a toast is shown and nothing else
            // happens.
            val from = if (json != null) JsonExt.getJsonStringValue(json, "from") else null
            val id = if (json != null) JsonExt.getJsonStringValue(json, "id") else null
            if (from.isNullOrBlank() || id.isNullOrBlank()) {
                toast("网页传递参数异常")
                return
            }
            LoginUtil.checkLogin(mContext, object : LoginUtil.CallBack {
                override fun callBack() {
                    // After login, identifyUser yields the peer identity and nickname.
                    // ChatActivity is then started from ensureLoggedIn's callback with those two
                    // values.
                    IMManager.identifyUser(this@SimpleWebViewActivity, from, id, "") { identify, nick ->
                        IMLoginManager.ensureLoggedIn(this@SimpleWebViewActivity) {
                            startActivity<ChatActivity>("peer" to identify, "name" to nick)
                        }
                    }
                }
            })
        }

        @JavascriptInterface
        override fun logoutBackUserCenter() {
            LoginHelper.logout(this@SimpleWebViewActivity)
            // MainActivity is opened with the page extra "4" before this activity finishes.
            startActivity(Intent(mContext, MainActivity::class.java).putExtra("page", "4"))
            finish()
        }

        @JavascriptInterface
        override fun showCameraAndAlbum(json: String?) {
            if (json.isNullOrEmpty()) {
                return
            }
            // A missing type becomes empty, which pickImageByType treats like "all". callbackName
            // is the page function that receives the result JSON.
            val type = JsonUtil.getString(json, "type") ?: ""
            val isUpload = JsonUtil.getBoolean(json, "isUpload")
            val isSecret = JsonUtil.getBoolean(json, "isSecret")
            val callbackName = JsonUtil.getString(json, "callbackName") ?: ""
            pickImageByType(type, isUpload, isSecret, callbackName)
        }

        @JavascriptInterface
        override fun offlineOrderComplete(json: String?) {
            val orderId = JsonUtil.getString(json, "order_id") ?: ""
            // The query matches both the order id and the current account's common id, so an order
            // from another account with the same id is left alone.
            val list = OfflineCheckDatabase.daoSession.offlineOrderDao.queryBuilder()
                    .where(OfflineOrderDao.Properties.OrderId.eq(orderId),
                            OfflineOrderDao.Properties.CommonId.eq(AccountHelp.Current.getCommonId()))
                    .list()
            // When no local order matches, only the order list is opened.
            if (list.isEmpty()) {
                startActivity<OfflineOrderListActivity>()
                return
            }
            // Only the first match is removed. Its check items and car images are deleted before
            // the order itself, each in its own transaction.
            val currentOrder = list[0]
            OfflineCheckDatabase.daoSession.offlineCheckItemDao.deleteInTx(currentOrder.checkItemList)
            OfflineCheckDatabase.daoSession.offlineCarImgDao.deleteInTx(currentOrder.carImgList)
            OfflineCheckDatabase.daoSession.offlineOrderDao.deleteInTx(currentOrder)
            startActivity<OfflineOrderListActivity>("tab" to "1")
        }

    }
    /**
     * Single-Uri file chooser callback. setUploadUri delivers to it when it is set and then clears
     * it.
     */
    var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending callback from onShowFileChooser. WebView expects it to be answered exactly once,
     * which setUploadUri does before clearing it.
     */
    var uploadMessageArray: ValueCallback<Array<Uri>>? = null
    var uploadStringCallback: ValueCallback<String>? = null
    /**
     * Output location handed to the system camera in openCamera. It is delivered as the chosen
     * file when the camera returns.
     */
    var cameraImageUri: Uri? = null
    var reloadCallback: String? = null
    /**
     * Title from the intent. When present, it overrides page titles in onReceivedTitle.
     */
    private var pageTitle: String? = null
    var canClose: Boolean = true
    /**
     * Set by the page through simpleBridge.setCanNotBack after each page finishes loading. When
     * true, the back key finishes the activity instead of going back in WebView history.
     */
    private var canNotBack: Boolean = false
    var webBackEnabled = true
    /**
     * Reports the share outcome to the page by calling its shareSuccess, shareCancel or shareError
     * function, and shows a toast; onStart does nothing.
     */
    var shareListener: UMShareListener = object : UMShareListener {
        override fun onResult(share_media: SHARE_MEDIA) {
            webView.loadUrl("javascript:shareSuccess()")
            ToastUtil.show(mContext, "分享成功啦")
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            webView.loadUrl("javascript:shareCancel()")
            ToastUtil.show(mContext, "分享取消啦")
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            webView.loadUrl("javascript:shareError()")
            ToastUtil.show(mContext, "分享失败啦")
        }

        override fun onStart(p0: SHARE_MEDIA?) {
        }
    }
    /**
     * Holds the most recent icon or share view added to the title bar. onPageStarted removes it,
     * so those page-added buttons last only until the next navigation.
     */
    private var navRightView: View? = null
    /**
     * Started in onStart and stopped in onStop; its listener, set in initScreenShot, runs
     * evaluateScreenshot. Because it is lateinit, it must be assigned before onStart first touches
     * it, or that access throws.
     */
    private lateinit var screenShotManager: CityPickerHelper
    /**
     * Created without an app id and registered with Util.getWXAppId. wxApi, built from the
     * manifest's WX_APPID, is the instance passed to PayUtil.wxPay.
     */
    var wxApiNoAppId: IWXAPI? = null
    private var wxApi: IWXAPI? = null
    /**
     * Pay-way codes that the page sends to dopay. They are also passed back unquoted in payResult,
     * so the page receives the numbers 2 or 4.
     */
    private val alipayWay = "2"
    private val wechatPayWay = "4"
    /**
     * Trade number of the payment in progress. dopay sets it, and queryAlipayOrder and
     * queryWechatOrder read it.
     */
    private var outTradeNo: String? = null
    /**
     * Both outcomes query the server, so the order status stored there decides which dialog
     * appears, not the SDK's own result.
     */
    var payListener: PayUtil.PayListener = object : PayUtil.PayListener {
        override fun onSuccess() {
            queryAlipayOrder()
        }

        override fun onFailure() {
            queryAlipayOrder()
        }
    }

    override fun initViews2() {
        wxApiNoAppId = WXAPIFactory.createWXAPI(applicationContext, null)
        wxApiNoAppId!!.registerApp(Util.getWXAppId(applicationContext))
        val appInfo = Util.getApplicationInfo(this)
        wxApi = WXAPIFactory.createWXAPI(applicationContext, appInfo!!.metaData.getString("WX_APPID"))

        // EventBus rejects registering the same subscriber twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe
    fun wxPayResult(wxPayEvent: WxPayEvent) {
        // Every WxPayEvent triggers an order query. A paycode of -1 also shows a toast on top of
        // that query.
        queryWechatOrder(true)
        if (wxPayEvent.paycode == -1) {
            showToast("请先登录微信再支付")
        }
    }


    @SuppressLint("AddJavascriptInterface")
    override fun initViews(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        pageTitle = intent.getStringExtra("title")
        pageUrl = intent.getStringExtra("url")
        // The extras are compared with the string "true", so a boolean extra or any other text
        // leaves the bars visible.
        if ("true" == intent.getStringExtra("fullScreen")) {
            titleBar.visibility = View.GONE
            statusBarView.visibility = View.GONE
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        if ("true" == intent.getStringExtra("hiddenTitleBar")) {
            titleBar.visibility = View.GONE
        }

        // screenShotManager is created here, before onStart can call start on it.
        initScreenShot()
        titleBar.setTitle(pageTitle)
        addCloseButton()
        //init webview
        initWebView()
        // simpleBridge is always registered; JSInterface is registered further down, and only when
        // the URL is valid.
        webView.addJavascriptInterface(BridgeInterface(), "simpleBridge")

        webView.setWebChromeClient(object : ProgressChromeClient(progressBar) {
            override fun onReceivedTitle(view: WebView, title: String) {
                Log.w("simpleBridge", "$title:$pageTitle")
                // An explicit title from the intent always wins. Otherwise the page title is
                // shown, or a fixed fallback when the page title is not valid.
                if (!Util.isValid(pageTitle)) {
                    if (Util.isValid(title)) {
                        titleBar.setTitle(title)
                    } else {
                        titleBar.setTitle("详情")
                    }
                }
                super.onReceivedTitle(view, title)
            }


            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                // uploadMessage is cleared so that setUploadUri answers only this array callback.
                uploadMessage = null
                uploadMessageArray = filePathCallback
                cameraImageUri = null
                val acceptTypes = fileChooserParams?.acceptTypes
                // A first accept type holding several comma-separated values is split before
                // matching, so ["image/png,image/jpeg"] becomes ["image/png","image/jpeg"].
                openFileChooser(acceptTypes?.let {
                    if (it.isNotEmpty() && it[0] != null && it[0].contains(",")) {
                        it[0].split(",").toTypedArray()
                    } else {
                        it
                    }
                })
                // Returning true tells WebView that the app owns filePathCallback. Each outcome
                // handled in openFileChooser, including a permission refusal, ends in
                // setUploadUri, which answers it.
                return true
            }
        })

        // The WebView does not handle downloads itself: a toast is shown and the URL is handed to
        // whatever app can view it.
        webView.setDownloadListener(DownloadListener { url, _, _, _, _ ->
            UIUtil.toastShort(this@SimpleWebViewActivity, "请使用浏览器下载")
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        })

        webView.setWebViewClient(PageWebViewClient())
        // Without a valid URL, JSInterface is never registered. loadPageUrl separately finishes
        // the activity when the URL is empty.
        if (!Util.isValid(pageUrl)) {
            UIUtil.toastShort(this, "网络操作失败")
            return
        }

        webView.addJavascriptInterface(jsInterface, "JSInterface")
    }

    override fun initData() {
        loadPageUrl()
    }

    override fun onRestart() {
        super.onRestart()
        // Tells the page the activity came back to the foreground by calling its doOnStart; onStop
        // calls doOnStop in the same way.
        webView.loadUrl("javascript:doOnStart()")
    }

    override fun onStop() {
        super.onStop()
        webView.loadUrl("javascript:doOnStop()")
        screenShotManager.stop()
    }

    override fun onStart() {
        super.onStart()
        screenShotManager.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadEvent(event: EventBusEvent) {
        // Both reloadEvent and jsReloadEvent receive every EventBusEvent posted, and each acts
        // only on its own constant. Nothing runs here until the page has registered a function
        // through doWhileRestart.
        if (event == EventBusEvent.RELOAD_H5 && null != reloadCallback) {
            webView.loadUrl("javascript:" + reloadCallback + "()")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun jsReloadEvent(event: EventBusEvent) {
        // RELOAD_H5_ is a separate constant from RELOAD_H5 and makes the page run its jsReload
        // function.
        if (event == EventBusEvent.RELOAD_H5_) {
            webView.loadUrl("javascript:jsReload()")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishReVinSearchPage(event: ReVinSearchEvent) {
        // Any ReVinSearchEvent closes this activity, including the one that backResult posts.
        finish()
    }

    override fun onBackPressed() {
        // There are three cases. If the page disabled back, its backWebview function handles the
        // key. If canNotBack is false and history exists, the WebView goes back one page.
        // Otherwise the activity finishes.
        if (webBackEnabled) {
            if (!canNotBack && webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        } else {
            webView.loadUrl("javascript:AppInterface.backWebview()")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also forwarded to UMShareAPI, so the share library receives results from
        // the share screens it opened.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        if (null != wxApiNoAppId) {
            wxApiNoAppId!!.unregisterApp()
        }

        wxApi?.unregisterApp()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }

    fun queryAlipayOrder() {
        // Asks the server about the Alipay order for outTradeNo. A true status shows the success
        // dialog and posts RELOAD_H5, a false status shows the failure dialog, and a request error
        // shows only a toast.
        HttpUtil.Builder("api/inception/order_authorized/alipay_single_order_query")
                .Params("out_trade_no", outTradeNo)
                .Params("mch_type", "che300_pro")
                .Success({
                    val basejson = BaseModel(it)
                    if (basejson.status) {
                        showPayResultDialog(true, alipayWay)
                        EventBus.getDefault().post(EventBusEvent.RELOAD_H5)
                    } else {
                        showPayResultDialog(false, alipayWay)
                    }
                }).Error({ showToast("网络异常，请稍后再试") })
                .post()
    }

    fun showPayResultDialog(success: Boolean, pay_way: String) {
        // A dialog shown on a finishing activity has no usable window, so nothing is shown in that
        // case.
        if (this@SimpleWebViewActivity.isFinishing) {
            return
        }
        val dialog = ProgressDialog(mContext, R.style.DialogStyle)
        val v = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog, null)
        // setContentView is called after show, which replaces the progress dialog's content with
        // the pay_dialog layout.
        dialog.show()
        dialog.setContentView(v)
        val msg = v.findViewById<View>(R.id.pay_tips_txt) as TextView
        if (success) {
            msg.text = "支付成功"
            CommonExt.show(v.findViewById<View>(R.id.img_pay_ok))
            CommonExt.gone(v.findViewById<View>(R.id.img_pay_fail))
        } else {
            msg.text = "支付失败"
            CommonExt.show(v.findViewById<View>(R.id.img_pay_fail))
            CommonExt.gone(v.findViewById<View>(R.id.img_pay_ok))
        }
        dialog.setCancelable(false)
        // After 2000 ms the dialog closes and the page receives the outcome. pay_way is inserted
        // unquoted, so an Alipay success calls payResult(true,2).
        Handler().postDelayed({
            dialog.dismiss()
            webView.loadUrl("javascript:payResult($success,$pay_way)")
        }, 2000)
    }

    fun queryWechatOrder(showFail: Boolean) {
        // outTradeNo is only set in dopay, so an empty value means there is no order to query.
        if (Util.isEmpty(outTradeNo)) {
            return
        }
        loadingDialog.show()
        val map = HashMap<String, String>()
        map["out_trade_no"] = outTradeNo!!
        HttpUtil.post("/api/inception/order_authorized/query_order", map, object : ResultCallBack() {
            override fun onSuccess(url: String, model: String) {
                loadingDialog.dismiss()
                val baseJson = Util.parse(model)
                // A false status only dismisses the loading dialog. A true status with any
                // trade_state other than SUCCESS shows the failure dialog only when showFail is
                // set.
                if (baseJson.isStatus) {
                    if ("SUCCESS" == JsonUtil.getString(baseJson.data, "trade_state")) {
                        EventBus.getDefault().post(EventBusEvent.RELOAD_H5)
                        showPayResultDialog(true, wechatPayWay)
                    } else if (showFail) {
                        showPayResultDialog(false, wechatPayWay)
                    }
                }
            }

            override fun onFailure(statusCode: Int, errorMsg: String, e: Throwable?, proxyInfo: ProxyInfo?) {
                loadingDialog.dismiss()
                // A failed query leaves the outcome unknown, so the user is pointed to the order
                // list and this page closes.
                showToast(" 请稍后到订单列表去查看详情")
                finish()
            }
        })
    }

    /**
     * Type 1 means a link download and 2 means Base64 data, as mapped in download(). Only a permit
     * callback is given, so a refusal does nothing.
     */
    private fun checkDownloadPermission(type: Int, url: String) {
        Permission
                .request(this, "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")
                .callback(object : PermitCallback {
                    override fun permit() {
                        when (type) {
                            1 -> downloadByLink(url)
                            2 -> saveBase64Data(url)
                        }
                    }
                })
    }

    private fun downloadByLink(url: String) {
        // The loading indicator is shown on the main thread. The fetch and the save run off it in
        // doAsync, and saveBitmap dismisses the indicator when done.
        runOnUiThread { showLoading() }
        var bitmap: Bitmap? = null
        doAsync {
            bitmap = BitmapUtil.getBitmap(url)
            saveBitmap(bitmap)
        }
    }

    private fun saveBase64Data(data: String) {
        runOnUiThread { showLoading() }
        try {
            // The whole string is decoded with Base64.DEFAULT. Malformed input throws and lands in
            // the catch block, which shows the failure toast.
            val vDownBytes = Base64.decode(data, Base64.DEFAULT)

            val path = BitmapCompressor.createSavePath(mContext)
            FileOutputStream(path).use { os ->
                os.write(vDownBytes)
                os.flush()
            }
            runOnUiThread {
                dismissLoading()
                // The media-scanner broadcast makes the new file visible to gallery apps.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(File(path))
                sendBroadcast(intent)
                showToast("图片已保存到photos文件夹")
            }
        } catch (e: Exception) {
            runOnUiThread {
                dismissLoading()
                showToast("图片保存失败")
            }
        }
    }

    private fun saveBitmap(bitmap: Bitmap?) {
        // Runs inside the doAsync block, so only the dismissal and the toast are posted to the
        // main thread.
        val path = BitmapCompressor.createSavePath(mContext)
        BitmapCompressor.saveBitmap(bitmap, path)
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(File(path))
        sendBroadcast(intent)
        runOnUiThread {
            dismissLoading()
            showToast("图片已保存到photos文件夹")
        }
    }

    private fun pickImageByType(type: String?, isUpload: Boolean, isSecret: Boolean, callback: String) {
        // "camera" opens the capture screen without album, "album" opens the Matisse picker, and
        // "all" or any other value opens the capture screen with album allowed.
        when (type) {
            "camera" -> pickImage(false, isUpload, isSecret, callback)
            "album" -> pickImageFromAlbum(isUpload, isSecret, callback)
            "all" -> pickImage(true, isUpload, isSecret, callback)
            else -> pickImage(true, isUpload, isSecret, callback)
        }
    }

    private fun pickImageFromAlbum(isUpload: Boolean, isSecret: Boolean, callback: String) {
        // The callbacks below share result; each outcome either fills it or sets it to empty
        // before calling callbackImageResult.
        var result = ""
        Permission
                .request(this, "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(object : PermitCallback {
                    override fun permit() {
                        val starter = RxResult.with(this@SimpleWebViewActivity)
                        // Allows a single image, images only; ImageCompressor compresses the
                        // chosen file before it is used.
                        val matisse = Matisse.from(this@SimpleWebViewActivity)
                                .choose(com.ralrevel.matisse.MimeType.ofImage())
                                .countable(true)
                                .maxSelectable(1)
                                .imageEngine(MatisseImageEngine())
                                .thumbnailScale(0.85f)
                        // Paths come from the "path" string-list extra, and only the first is
                        // used. The chain is bound to DESTROY, so no callback runs after the
                        // activity is gone.
                        starter.start(matisse.createIntent())
                                .map { it.getStringArrayListExtra("path") }
                                .map { ImageCompressor.compress(this@SimpleWebViewActivity, it[0]) }
                                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe({ path ->
                                    if (!isUpload) {
                                        // Without upload, the image itself is sent back inline as
                                        // a data URI.
                                        result = getEncodeImageData(path)
                                        callbackImageResult(callback, result)
                                    } else {
                                        uploadImage(isSecret, path, result, callback)
                                    }
                                }, {
                                    // Any error in the chain, including one during compression,
                                    // reports an empty img to the page.
                                    result = ""
                                    callbackImageResult(callback, result)
                                })
                    }
                }, object : RefuseCallback {
                    override fun refuse(permissions: List<String>?) {
                        result = ""
                        callbackImageResult(callback, result)
                    }
                })
        // payload built for the callback; the value is discarded here
        """{
    "img": "$result",
    "location": {
        "city_name": "${CityHelper.getCity(this)?.city_name ?: ""}",
        "city_id": "${CityHelper.getCity(this)?.city_id ?: ""}",
        "prov_id": "${CityHelper.getCity(this)?.prov_id ?: ""}",
        "prov_name": "${CityHelper.getCity(this)?.prov_name ?: ""}",
        "longitude": "${DataLoader.longitude()}",
        "latitude": "${DataLoader.latitude()}"
    }
}"""
    }

    private fun pickImage(album: Boolean, isUpload: Boolean, isSecret: Boolean, callback: String) {
        var result = ""
        Permission
                .request(this, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(object : PermitCallback {
                    override fun permit() {
                        // CameraPortraitActivity receives album=false only for the "camera" type.
                        // The path of its result Uri is used as a file path.
                        ActivityResults.with(this@SimpleWebViewActivity)
                                .start(Intent(this@SimpleWebViewActivity, CameraPortraitActivity::class.java), "album" to album)
                                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                .map { it.data }
                                .map { it.path }
                                .subscribe({ path ->
                                    if (!isUpload) {
                                        result = getEncodeImageData(path)
                                        callbackImageResult(callback, result)
                                    } else {
                                        uploadImage(isSecret, path, result, callback)
                                    }
                                }, {
                                    result = ""
                                    callbackImageResult(callback, result)
                                })
                    }
                }, object : RefuseCallback {
                    override fun refuse(permissions: List<String>?) {
                        result = ""
                        callbackImageResult(callback, result)
                    }
                })
    }

    /**
     * isSecret selects UploadHelper with UploadFile(file, 1); otherwise QiniuHelper is used. Both
     * report back to the page through callbackImageResult.
     */
    private fun uploadImage(isSecret: Boolean, path: String, img: String, callback: String) {
        var result = img
        if (isSecret) {
            val file = UploadFile(File(path), 1)
            UploadHelper.uploadFile(application, file, object : UploadListener {
                override fun onSuccess(json: String) {
                    // The address is domain followed directly by pic, so domain "a/" and pic
                    // "b.jpg" give "a/b.jpg".
                    result = com.ralrevel.price.util.JsonUtil.getString(json, "domain") + com.ralrevel.price.util.JsonUtil.getString(json, "pic")
                    callbackImageResult(callback, result)
                }

                override fun onError(e: IOException) {
                    // On failure the page still receives a callback, with an empty img.
                    showToast("图片上传失败")
                    result = ""
                    callbackImageResult(callback, result)
                }

                override fun onProgress(progress: Float) {
                }
            })
        } else {
            QiniuHelper.upload(this, mContext, File(path), object : UploadCallback {
                override fun onFailure(e: IOException) {
                    showToast("图片上传失败")
                    result = ""
                    callbackImageResult(callback, result)
                }

                override fun onSuccess(json: String) {
                    result = com.ralrevel.price.util.JsonUtil.getString(json, "domain") + com.ralrevel.price.util.JsonUtil.getString(json, "pic")
                    callbackImageResult(callback, result)
                }

                override fun onProgress(progress: Float) {
                }
            })
        }
    }

    /**
     * Reads the file into a buffer sized by available() and returns it as a data URI whose prefix
     * always says image/png, whatever the file holds. An empty path or any read error gives an
     * empty string.
     */
    private fun getEncodeImageData(path: String): String {
        if (path.isEmpty()) {
            return ""
        }
        var inputStream: FileInputStream? = null
        var result = ""
        try {
            inputStream = FileInputStream(path)
            val data = ByteArray(inputStream.available())
            inputStream.read(data)
            result = "data:image/png;base64," + Base64.encodeToString(data, Base64.NO_WRAP)
        } catch (e: Exception) {

        } finally {
            try {
                // Closing is attempted even after a failure, and errors from close are ignored.
                inputStream?.close()
            } catch (e: Exception) {
            }
        }

        return result
    }

    private fun callbackImageResult(callbackName: String, img: String) {
        // Builds javascript:<callbackName>({...}) with img plus the current city and coordinates.
        // When CityHelper has no city, each city field is an empty string. img is inserted as-is,
        // so a data URI makes this URL about as large as the encoded image.
        val js = "javascript:" + callbackName + "(" + """{
    "img": "$img",
    "location": {
        "city_name": "${CityHelper.getCity(this)?.city_name ?: ""}",
        "city_id": "${CityHelper.getCity(this)?.city_id ?: ""}",
        "prov_id": "${CityHelper.getCity(this)?.prov_id ?: ""}",
        "prov_name": "${CityHelper.getCity(this)?.prov_name ?: ""}",
        "longitude": "${DataLoader.longitude()}",
        "latitude": "${DataLoader.latitude()}"
    }
}""" + ")"
        Log.d("SimpleWebViewActivity", js)
        webView.loadUrl(js)
    }

    fun setPayParams(order_id: String, price: String, minus_price: String, coupon_id: String, package_id: Int, type: String, goldEnable: Boolean) {
        // OrderSureActivity receives the price under the money extra; the other fields keep their
        // names.
        val intent = Intent(this, OrderSureActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("order_id", order_id)
        intent.putExtra("money", price)
        intent.putExtra("coupon_id", coupon_id)
        intent.putExtra("minus_price", minus_price)
        intent.putExtra("package_id", package_id)
        intent.putExtra("goldEnable", goldEnable)
        // Whatever OrderSureActivity returns, the page's refresh() runs. When type equals
        // membershipTitle, REGET_PAYMENT is also posted.
        QQResult.startForResult(mContext, intent).callback(object : ResultCallback {
            override fun onResult(data: Intent?) {
                webView.loadUrl("javascript:refresh()")
                if (type == membershipTitle) {
                    EventBus.getDefault().post(EventBusEvent.REGET_PAYMENT)
                }
            }
        })
    }

    // 开始认证
    private fun startCertification(json: String) {
        // The route is fetched asynchronously; a failure shows the network toast on the main
        // thread.
        AuthHelper.getCertRoute(mContext).subscribe({
            startActivity(it)
        }, {
            runOnUiThread { showToast("网络异常，请稍后再试") }
        })
    }

    /***
     * 发布车辆
     *
     * @param json
     */
    fun releaseCarJson(json: String) {
        val intent = Intent(mContext, PostCarActivity::class.java)
        val carInfo = CarInfo()
        carInfo.setProv_id(JsonUtil.getInt(json, "provID")!!)
        carInfo.setCity_id(JsonUtil.getInt(json, "cityID")!!)
        carInfo.setVin(JsonUtil.getString(json, "vinCode"))
        carInfo.setBrand_id(JsonUtil.getInt(json, "brandID")!!)
        carInfo.setBrand_name(JsonUtil.getString(json, "brandName"))
        carInfo.setSeries_id(JsonUtil.getInt(json, "seriesID")!!)
        carInfo.setSeries_name(JsonUtil.getString(json, "seriesName"))
        carInfo.setModel_id(JsonUtil.getInt(json, "modelID")!!)
        carInfo.setModel_name(JsonUtil.getString(json, "modelName"))
        carInfo.setMile_age(JsonUtil.getString(json, "miles"))
        carInfo.setReg_date(JsonUtil.getString(json, "registerDate"))
        // The emission standard is stored as its 1-based position in Util.getCarOutList(), so the
        // first entry gives 1 and the third gives 3. A value not in the list leaves the field
        // unset.
        if (Util.getCarOutList().contains(JsonUtil.getString(json, "discharge_standard")))
            carInfo.setDischarge_standard(Util.getCarOutList().indexOf(JsonUtil.getString(json, "discharge_standard")) + 1)
        carInfo.setMin_reg_year("0")
        carInfo.setMax_reg_year("0")
        intent.putExtra("carInfo", carInfo as Serializable)
        startActivity(intent)
    }

    /***
     * 添加标题栏图标按钮
     * @param iconUrl 图标地址
     * @param funName 被点击触发的函数名
     */
    private fun addImageButton(iconUrl: String, funName: String) {
        // Each call makes a new view and overwrites navRightView, so onPageStarted removes only
        // the most recent one.
        navRightView = ImageView(mContext)
        if (navRightView is ImageView) {
            ImageUtil.load(iconUrl, navRightView as ImageView)
        }
        // The button is 18 x 16 dp, centred vertically at the right edge with a 15 dp right
        // margin; the share and tel buttons use the same layout.
        val params = RelativeLayout.LayoutParams(DensityUtil.dp2px(mContext, 18f), DensityUtil.dp2px(mContext, 16f))
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.setMargins(0, 0, DensityUtil.dp2px(mContext, 15f), 0)
        // Clicking calls window.<funName>() in the page; for example, funName "openMenu" loads
        // javascript:window.openMenu().
        navRightView?.setOnClickListener { webView.loadUrl("javascript:window." + funName + "()") }
        titleBar.addView(navRightView, params)
    }

    /**
     * 添加标题栏转发按钮
     */
    private fun addShareButton(shareBean: ShareBean) {
        navRightView = View(mContext)
        navRightView!!.setBackgroundResource(R.drawable.ic_car_share)
        val params = RelativeLayout.LayoutParams(DensityUtil.dp2px(mContext, 18f), DensityUtil.dp2px(mContext, 16f))
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.setMargins(0, 0, DensityUtil.dp2px(mContext, 15f), 0)
        navRightView!!.setPadding(DensityUtil.dp2px(mContext, 15f), DensityUtil.dp2px(mContext, 15f), DensityUtil.dp2px(mContext, 15f), DensityUtil.dp2px(mContext, 15f))
        // Clicking opens the same share flow as the page's share() call.
        navRightView!!.setOnClickListener { showShareButtonFor(shareBean) }
        titleBar.addView(navRightView, params)

    }

    private fun addTelButton(telBean: TelBean) {
        // Unlike the icon and share buttons, this view is not stored in navRightView, so
        // onPageStarted leaves it in the title bar.
        val telView = View(mContext)
        telView.setBackgroundResource(R.drawable.ic_h5_tel_white)
        val params = RelativeLayout.LayoutParams(DensityUtil.dp2px(mContext, 18f), DensityUtil.dp2px(mContext, 16f))
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.setMargins(0, 0, DensityUtil.dp2px(mContext, 15f), 0)
        telView.setOnClickListener { showTelDialog(telBean) }
        titleBar.addView(telView, params)
    }

    private fun addRightButton(toolsBtnBean: HomeInfo.ToolsBtnBean) {
        // The click first tracks the bean's event data, then routes the same way as jump(), with
        // login first when isNeed_login is set.
        titleBar.showRightButton()
        titleBar.setRightButtonText(toolsBtnBean.text)
        titleBar.setRightClickListener {
            //ZhugeIo
            EventTracker(mContext).put(toolsBtnBean.zhugeio.key, toolsBtnBean.zhugeio.value).track(toolsBtnBean.zhugeio.name)

            if (toolsBtnBean.isNeed_login) {
                LoginUtil.checkLogin(mContext, object : LoginUtil.CallBack {
                    override fun callBack() {
                        Router.build(toolsBtnBean.url).go(mContext)
                    }
                })
            } else {
                Router.build(toolsBtnBean.url).go(mContext)
            }

        }
    }

    private fun showTelDialog(telBean: TelBean) {
        //ZhugeIo
        if (telBean.zhugeio != null) {
            // Tracking is skipped when the bean has no event data or Util.checkNULL rejects its
            // key; the dialog is shown either way.
            if (!Util.checkNULL(telBean.zhugeio.key)) {
                EventTracker(mContext).put(telBean.zhugeio.key, telBean.zhugeio.value).track(telBean.zhugeio.event)
            }
        }
        // Confirming the dialog dials telBean.tel through PhoneExt.callPhone.
        DialogBuilder(mContext).title("联系客服").message(telBean.tel).positiveText("确定").confirmColor(R.color.blue_2a8cff)
                .positiveClick(View.OnClickListener { PhoneExt.callPhone(this@SimpleWebViewActivity, telBean.tel) }).build().show()
    }

    private fun showShareButtonFor(shareBean: ShareBean) {

        //ZhugeIo
        if (shareBean.zhugeio != null) {
            if (!Util.checkNULL(shareBean.zhugeio.key)) {
                EventTracker(mContext).put(shareBean.zhugeio.key, shareBean.zhugeio.value).track(shareBean.zhugeio.event)
            }
        }
        // Share modes are tried in a fixed order: qrcodeObj, then miniapp_share, then shareWord,
        // then the plain link share. Only the first non-null one is used.
        if (shareBean.qrcodeObj != null) {
            PopupHelper.showShareMenu(this, shareBean, true, true)
            return
        }
        if (shareBean.miniapp_share != null) {
            val m = shareBean.miniapp_share
            ShareUtil.showShareMiniApp(this, m.webpageUrl, m.title, m.thumb_img, m.description, m.path, m.gh_id, shareListener)
            return
        }
        if (shareBean.shareWord != null) {
            // A text-only share limited to the three platforms listed; url, title and image are
            // passed as null.
            ShareUtil.showShareWindow(this, null, null, null, shareBean.shareWord.text, shareListener, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK)
            return
        }
        ShareUtil.showShareWindow(this, shareBean.share_url, shareBean.share_title, shareBean.share_img, shareBean.share_text, shareListener)
    }

    /***
     * 加载页面
     */
    private fun loadPageUrl() {
        if (StringExt.isEmpty(pageUrl)) {
            showToast("链接出错")
            finish()
            return
        }
        // The URL goes through Util.handleChe300WebvUrl and is loaded only if the result starts
        // with http, which includes https. Otherwise nothing is loaded and the activity stays
        // open.
        pageUrl = Util.handleChe300WebvUrl(pageUrl)
        if (pageUrl.startsWith("http")) {
            webView.loadUrl(pageUrl)
        }

    }

    @SuppressLint("PrivateResource")
    private fun addCloseButton() {
        val view = TextView(mContext)
        // close the page, or hand closing over to the page when it is not allowed
        view.onClick {
            if (canClose) {
                finish()
            } else {
                webView.loadUrl("javascript:AppInterface.closeWebview()")
            }
        }
        view.textSize = 16f
        view.text = "关闭"
        view.setTextColor(resources.getColor(R.color.white))
        val rParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        rParams.addRule(RelativeLayout.CENTER_VERTICAL)
        // dip converts the 40 dp left margin to pixels.
        rParams.setMargins(dip(40f), 0, 0, 0)
        titleBar.addView(view, rParams)
    }

    private fun initScreenShot() {
        screenShotManager = CityPickerHelper.newInstance(mContext)
        // Every screenshot notice from screenShotManager is passed to evaluateScreenshot.
        screenShotManager.setListener { s -> evaluateScreenshot(s) }
    }

    private fun evaluateScreenshot(s: String) {
        // Asks the page, through AppInterface.subscribeNativeEvent('screenshot'), for a tracking
        // event. evaluateJavascript hands back the script's result as JSON text on the main
        // thread. Name, key and value must all be present, or nothing is tracked.
        webView.evaluateJavascript("javascript:AppInterface.subscribeNativeEvent('screenshot')") { t ->
            val eventName = JsonExt.getJsonStringValue(t, "name")
            val key = JsonExt.getJsonStringValue(t, "key")
            val value = JsonExt.getJsonStringValue(t, "value")
            if (eventName.isNullOrBlank() || key.isNullOrBlank() || value.isNullOrBlank()) {
                return@evaluateJavascript
            }
            EventTracker(this).put(key, value).track(eventName)
        }
    }

    /**
     * Registered as simpleBridge in initViews. onPageFinished calls setCanNotBack with the value
     * of the page's #can_not_back element.
     */
    inner class BridgeInterface {

        @JavascriptInterface
        fun setCanNotBack(canNotBack: String) {
            // Util.getBooleanValue turns the page's string into the flag that onBackPressed reads.
            this@SimpleWebViewActivity.canNotBack = Util.getBooleanValue(canNotBack)
        }
    }

    private fun openFileChooser(acceptTypes: Array<String>?) {
        if (acceptTypes != null) {
            for (types in acceptTypes) {
                if (types != null) {
                    if (types.contains("image/")) {
                        openCamera()
                        return
                    } else if (types.contains("album/")) {
                        openAlbum()
                        return
                    }
                }
            }
        }
        Permission
                .request(this, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(object : PermitCallback {
                    override fun permit() {
                        ActivityResults.with(this@SimpleWebViewActivity)
                                .start(Intent(this@SimpleWebViewActivity, CameraPortraitActivity::class.java), "album" to true)
                                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                .map { it.data }
                                .map { it.path }
                                .subscribe({ s ->
                                    val uri = FileProvider.getUriForFile(this@SimpleWebViewActivity, "com.ralrevel.price.fileprovider", File(s))
                                    setUploadUri(uri)
                                }, { _ ->
                                    setUploadUri(null)
                                })

                    }
                }, object : RefuseCallback {
                    override fun refuse(permissions: List<String>?) {
                        setUploadUri(null)
                    }
                })
    }

    private fun openCamera() {
        Permission
                .request(this, "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(object : PermitCallback {
                    override fun permit() {
                        // The photo goes to a new .jpg named by the current milliseconds in the
                        // public DCIM folder. The camera writes there, so the Uri is known before
                        // the result arrives.
                        val photo = File(Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), System.currentTimeMillis().toString() + ".jpg")
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        cameraImageUri = FileProvider.getUriForFile(this@SimpleWebViewActivity, "com.ralrevel.price.fileprovider", photo)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                        QQResult.startForResult(this@SimpleWebViewActivity, intent).callback(object : ResultCallback {
                            override fun onResult(data: Intent?) {
                                // cameraImageUri is delivered whatever intent comes back, since a
                                // camera given EXTRA_OUTPUT writes the file rather than returning
                                // it as data.
                                setUploadUri(cameraImageUri)
                            }
                        }, object : CancelCallback {
                            override fun onCancel() {
                                setUploadUri(null)
                            }
                        })
                    }
                }, object : RefuseCallback {
                    override fun refuse(permissions: List<String>?) {
                        setUploadUri(null)
                    }
                })
    }

    private fun openAlbum() {
        Permission
                .request(this, "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(object : PermitCallback {
                    override fun permit() {
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        intent.type = "image/*"
                        RxResult.with(this@SimpleWebViewActivity).start(intent).map { it.data }.subscribe({ s ->
                            setUploadUri(s)
                        }, { _ ->
                            setUploadUri(null)
                        })
                    }
                }, object : RefuseCallback {
                    override fun refuse(permissions: List<String>?) {
                        setUploadUri(null)
                    }
                })
    }

    // Release and callback
    private fun setUploadUri(value: Uri?) {
        if (null != uploadMessage) {
            uploadMessage!!.onReceiveValue(value)
        }
        if (null != uploadMessageArray) {
            // null cancels the chooser, while a Uri is wrapped in a one-element array for the
            // array callback.
            if (null == value) {
                uploadMessageArray!!.onReceiveValue(null)
            } else {
                uploadMessageArray!!.onReceiveValue(arrayOf(value))
            }
        }
        // Both callbacks are cleared after delivery, so a late second result cannot answer the
        // same chooser twice.
        uploadMessageArray = null
        uploadMessage = null
    }

    companion object {

        /**
         * setPayParams compares the pay type with this to decide whether REGET_PAYMENT is posted.
         */
        val membershipTitle = "会员充值"
        val memberPayCode = "5"
    }

    /**
     * Extends the base bridge client with phone links, Alipay and WeChat app links, a per-page
     * reset of flags and buttons, and injected values when the intent asks for login.
     */
    protected inner class PageWebViewClient : WebViewActivity.BridgeWebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Any URL starting with "tel:" is treated as a phone link, and the prefix is stripped
            // before the number is passed on.
            if (url.isNotEmptyStr() && url!!.startsWith("tel:")) {
                val number = url.replace("tel:", "")
                ClipboardUtils.callPhone(this@SimpleWebViewActivity, number)
                return true
            }
            // Any URL starting with alipay, which includes alipays:, or with weixin: is opened in
            // the matching app and never loads in the WebView. When no app can handle it,
            // startActivity throws and a dialog offers to install one.
            if (url!!.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    AlertDialog.Builder(context)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", AlipayInstallListener())
                            .setNegativeButton("取消", null)
                            .show()
                }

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
            // Every other URL is left to BridgeWebViewClient.
            return super.shouldOverrideUrlLoading(view, url)

        }

        inner class AlipayInstallListener : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface?, which: Int) {
                val uri = Uri.parse("https://d.alipay.com")
                // Opens the install page in whatever app views web links.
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
            // With needLogin set, the user name, the device id and the id extra are written to
            // window.tel, window.device_id and window.activity_id. MessageFormat reads '{' and '}'
            // as literal braces and '' as one quote, so a user name 123 yields
            // javascript:(function(){window.tel='123';})();
            if (data.getBooleanExtra("needLogin", false)) {
                val id = data.getStringExtra("id")
                view?.loadUrl(MessageFormat.format("javascript:(function()'{'window.tel=''{0}'';'}')();",
                        SharedUtil.getString(context, "username")))
                view?.loadUrl(MessageFormat.format("javascript:(function()'{'window.device_id=''{0}'';'}')();",
                        Util.collectDeviceInfo(2, this@SimpleWebViewActivity)))
                view?.loadUrl(MessageFormat.format("javascript:(function()'{'window.activity_id=''{0}'';'}')();",
                        id))
            }
            // Each new page starts with back and close enabled and without the previous page's
            // navRightView, so a page must request those settings again after it loads.
            webBackEnabled = true
            canClose = true
            if (navRightView != null) {
                titleBar.removeView(navRightView)
            }
        }


        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Reads the page's #can_not_back value with a jQuery-style $ call and passes it to
            // simpleBridge. It then tells the page that loading finished through
            // AppInterface.initWebViewDidFinishLoad().
            view?.loadUrl("javascript:window.simpleBridge.setCanNotBack($('#can_not_back').val());")
            view?.loadUrl("javascript:AppInterface.initWebViewDidFinishLoad()")
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Any SSL error cancels the load, with no option to continue.
            handler?.cancel()
        }
    }

    /**
     * Rx action that prints the throwable's stack trace.
     */
    internal object StackTracePrinter : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    internal object ExtractUriFunc : Func1<Intent, Uri?> {
        /**
         * Returns the result intent's data Uri, which may be null.
         */
        override fun call(intent: Intent): Uri? {
            return intent.data
        }
    }

    internal object PathListFunc : Func1<Intent, ArrayList<String>?> {
        /**
         * Reads the pathList string-list extra, which is null when absent.
         */
        override fun call(intent: Intent): ArrayList<String>? {
            return intent.getStringArrayListExtra("pathList")
        }
    }

    internal object FirstPathFunc : Func1<ArrayList<String>, String> {
        /**
         * Needs a non-empty list; an empty one throws IndexOutOfBoundsException.
         */
        override fun call(list: ArrayList<String>): String {
            return list[0]
        }
    }

    internal object SelectedPathsFunc : Func1<Intent, List<String>> {
        /**
         * Delegates to Matisse.obtainPathResult for the paths chosen in the picker.
         */
        override fun call(intent: Intent): List<String> {
            return Matisse.obtainPathResult(intent)
        }
    }

    /**
     * Subclass that fixes TypeToken's captured type to CarModelInfo.
     */
    class CarModelInfoTypeToken : TypeToken<CarModelInfo>()
}
