/*
 * Sets up the app's shared HTTP client and wires the component core to this app's image loading,
 * routing and host features. initHttp gives ApiClient its OkHttp client, base URL and logging
 * interceptor, builds it, and then installs ParamsInterceptor2, which adds device, user, channel,
 * version and signature parameters to each request. initComponentBridge registers ImageBridge and
 * RouteBridge with the core before calling init(), registers a "HostBridge" object of host
 * actions, and copies the core's route table into AppRouteConfig. All three RouteBridge overloads
 * go through open, which starts a route for a result only when a RouteRequest is given.
 */
package com.ralrevel.kotlin.modules.application

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.privetor.imgloader.ImageLoader2
import com.privetor.retrofit.ApiClient
import com.privetor.retrofit.interceptor.ParamsInterceptor
import com.ralrevel.core.Che300Core
import com.ralrevel.core.RoutePath
import com.ralrevel.core.bridge.IAsyncResult
import com.ralrevel.core.bridge.IComponentBridge
import com.ralrevel.core.image.ImageLoader
import com.ralrevel.core.interfaces.IImageBridge
import com.ralrevel.core.interfaces.IRouteBridge
import com.ralrevel.core.route.RouteRequest
import com.ralrevel.kotlin.component.BridgeActivity
import com.ralrevel.kotlin.help.ReportUrls
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.util.ShareUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util
import com.ralrevel.rxresult.ActivityResult
import com.chenenyu.router.IRouter
import com.chenenyu.router.Router
import com.common.crypt.Crypt
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.pair
import com.peldevia.retrofit.Constant
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.utils.OkhttpProvidede
import com.peldevia.retrofit.utils.Utils
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.functions.Consumer
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

@Keep
object ComponentHelp {

    /**
     * Sets the base URL to DataLoader.BASE_SERVER with a "/" appended, and installs
     * ParamsInterceptor2 only after build() has been called.
     */
    fun initHttp(context: Context){

        ApiClient.setClient(OkhttpProvidede.okHttpClient(context))
        ApiClient.setBaseUrl("${DataLoader.BASE_SERVER}/")
        val logInterceptor = HttpLoggingInterceptor()
        // BODY level logs full request and response bodies, including the device_crypt_sign and
        // tel parameters, so it is used only in debuggable builds; other builds log nothing.
        logInterceptor.setLevel(if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        // The interceptor list passed here holds only the logging interceptor.
        ApiClient.setInterceptors(arrayListOf<Interceptor>(logInterceptor))
        ApiClient.build()

        ApiClient.setParamsInterceptor(ParamsInterceptor2(context))
    }

    fun initComponentBridge(context: Context){
        Che300Core.getInstance()
                .setImageBridge(ImageBridge(context))
                .setRouteBridge(RouteBridge())
                .init()
        // The bridge is registered under the name "HostBridge". Each method carries @Keep so that
        // code shrinking neither removes nor renames it.
        Che300Core.getInstance().addComponentBridge("HostBridge", object : IComponentBridge{
            @Keep
            fun openH5Page(url: String) {
                val browserIntent = Intent(context, SimpleWebViewActivity::class.java)
                browserIntent.putExtra("url", url)
                context.startActivity(browserIntent)
            }
            @Keep
            fun vinLicense(result: IAsyncResult, businessType: String, activity: Activity) {
                // Opens BridgeActivity with task "vin_scan" and passes the returned
                // "vin_scan_info" extra to result, or an empty string if that extra is missing.
                // The finish listener returns without calling result.
                QQResult.startActivity(activity, BridgeActivity::class.java)
                        .withParams(Bundle().pair("task" to "vin_scan"))
                        .listen(OnResultListener listener@{
                            return@listener result.result(it.getStringExtra("vin_scan_info") ?: "")
                        }, FinishListener{
                            return@FinishListener
                        })
            }
            @Keep
            fun isTestMode(): String {
                // Returns "1" only when the channel id is "fortest" and the stored "is_test" flag
                // is true; the flag defaults to false. In every other case it returns an empty
                // string.
                return if (Utils.getChannelId(context) == "fortest" && SharedUtil.getBoolean(context, "is_test", false)) "1" else ""
            }

            @Keep
            fun getInviteEarnInfo(): String {
                // Builds a JSON object with the keys url, icon_url and is_show. If desc or
                // inviteMtnc is null, the URLs become "". The is_show value is chosen by pick from
                // the invite flag, which counts as false when onOff or isInvite is null.
                val map: MutableMap<String, String> = HashMap()
                val url: String = ReportUrls.onLineInfo2.desc?.inviteMtnc?.url ?: ""
                map["url"] = url
                val iconUrl: String = ReportUrls.onLineInfo2.desc?.inviteMtnc?.iconUrl ?: ""
                map["icon_url"] = iconUrl
                map["is_show"] = pick(ReportUrls.onLineInfo2.onOff?.isInvite ?: false, "true", "false")
                return JsonUtils.toJson3(map).toString()
            }

            @Keep
            fun checkLogin(result: IAsyncResult) {
                // Answers "1" when the user is logged in and "0" otherwise.
                result.result(if (LoginUtils.isLoggedIn(context)) "1" else "0")
            }

            @Keep
            fun shareUrl(activity: Activity, shareUrl: String, shareTitle: String, imageUrl: String, shareText: String, miniPath: String, miniId: String) {
                // Each outcome shows its own toast: success, error or cancel. onStart does
                // nothing.
                ShareUtil.showShareMiniApp(activity, shareUrl, shareTitle, imageUrl, shareText, miniPath, miniId, object : UMShareListener{
                    override fun onStart(share_media : SHARE_MEDIA?) {}
                    override fun onResult(share_media: SHARE_MEDIA) {
                        ToastUtil2.showToast(activity, "分享成功啦")
                    }

                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                        ToastUtil2.showToast(activity, "分享失败啦")
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {
                        ToastUtil2.showToast(activity, "分享取消啦")
                    }
                })
            }

            @Keep
            fun zhuge(map: HashMap<String, String>, name: String){
                // A new tracker is made for each call. Every map entry is added as a parameter
                // before track(name), so an empty map tracks the event with no parameters.
                val eventCollect = EventTracker(context)
                for ((key, value) in map.entries){
                    eventCollect.addParam(key, value)
                }
                eventCollect.track(name)
            }

            @Keep
            fun shareEPC(result: IAsyncResult, activity: FragmentActivity) {
                // result() is called with no value, from the callback given to shareWithLimit.
                EpcShareHelper().shareWithLimit(activity) { result.result() }
            }

        })
        // Turns the core's route table into a map from route key to that RoutePath's clazz. The
        // map is declared Any-to-Any, so it is cast when handed to AppRouteConfig.addRoutes.
        val table: Map<String, RoutePath> = Che300Core.getInstance().routerTable
        val routers: MutableMap<Any, Any> = HashMap()
        for (impl in table) {
            val key = impl.key
            val value = impl.value
            routers[key] = value.clazz
        }
        AppRouteConfig.addRoutes(routers as HashMap<String, Class<out Activity>>)
    }

    /**
     * Adds common parameters to the map of each request and returns the same map. Keys already
     * present, such as "tel" or "app_channel", are kept unless the code below overwrites them.
     */
    class ParamsInterceptor2(private val context: Context) : ParamsInterceptor {
        override fun intercept(params: MutableMap<String, String?>): MutableMap<String, String?> {
            // collectDeviceInfo(2, context) is called again further down, as an input to the
            // signature.
            params["device_id"] = Util.collectDeviceInfo(2, context)
            val sharedPreferences = context.getSharedPreferences("share", 0)
            val username = sharedPreferences.getString("username", "")
            // "tel" and "app_channel" are set only when HttpUtil.checkNULL returns false for the
            // value. Otherwise the map is left unchanged for that key.
            if (!HttpUtil.checkNULL(username)) {
                params["tel"] = username
            }
            val channelId = Util.getChannelId(context)
            if (!HttpUtil.checkNULL(channelId)) {
                params["app_channel"] = channelId
            }
            params["app_from"] = DataLoader.APP_FROM
            params["app_type"] = DataLoader.APP_TYPE
            // Constant.APP_VERSION is filled lazily. The first request that finds it null-like
            // computes it, and later requests reuse it.
            if (HttpUtil.checkNULL(Constant.APP_VERSION)) {
                Constant.APP_VERSION = NetworkUtil.getAppVersion(context)
            }
            params["version"] = Constant.APP_VERSION
            // mch_type gets the same value as app_from.
            params["mch_type"] = DataLoader.APP_FROM
            // ts is in whole seconds. For example, 12345 ms becomes "12".
            params["ts"] = "${System.currentTimeMillis() / 1000}"
            // ts has to be set before this line, because the signature reads params["ts"] back and
            // parses it to a Long.
            params["device_crypt_sign"] = Crypt.a(context, params["ts"].toString().toLong(), Util.collectDeviceInfo(2, context))
            return params
        }
    }

    class ImageBridge(private val context: Context): IImageBridge{
        override fun load(loader: ImageLoader) {
            // Only ImageView targets are loaded. Any other target is ignored with no error. A null
            // url is passed as "", and the image is rotated by loader.degrees.
            if (loader.target is ImageView){
                ImageLoader2.asDrawable(context)
                        .model(loader.url ?: "")
                        .rotate(loader.degrees)
                        .loadInto(loader.target as ImageView)
            }

        }
    }

    /**
     * The Fragment overload uses requireContext(), which throws IllegalStateException if the
     * fragment is not attached to a context.
     */
    class RouteBridge: IRouteBridge{
        override fun jump(activity: Activity, url: String, request: RouteRequest?) {
            open(activity, null, url, request)
        }

        override fun jump(fragment: Fragment, url: String, request: RouteRequest?) {
            open(fragment.requireContext(), fragment, url, request)
        }

        override fun jump(context: Context, url: String, request: RouteRequest?) {
            open(context, null, url, request)
        }
    }

    /**
     * Picks one of four paths. With a request and a fragment, the route is started for a result
     * from the fragment. With a request only, it is started from context. Without a request, the
     * route is simply opened. In the result paths, the extras are copied into a new Bundle, or an
     * empty Bundle is used when no data came back. If request.result is null, nothing is
     * delivered.
     */
    fun open(context: Context, fragment: Fragment?, url: String, request: RouteRequest?) {
        val build: IRouter = Router.build(url)
        if (isNotNull(request) && isNotNull(fragment)) {
            build.requestCode(request!!.requestCode).goRxResult(fragment)
                    .subscribe( {
                        val activityResult = it as ActivityResult
                        val bundle = activityResult.data?.extras ?: Bundle()
                        request.result?.result(Bundle(bundle))
                    }, Consumer<Throwable> {
                        // On error the stack trace is printed and request.result gets an empty
                        // Bundle.
                        it.printStackTrace()
                        request.result?.result(Bundle())
                    })
        } else if (isNotNull(request)) {
            build.requestCode(request!!.requestCode).goRxResult(context)
                    .subscribe( {
                        val activityResult = it as ActivityResult
                        val bundle = activityResult.data?.extras ?: Bundle()
                        request.result?.result(Bundle(bundle))
                    }, Consumer<Throwable> {
                        it.printStackTrace()
                        request.result?.result(Bundle())
                    })
        } else if (isNotNull(fragment)) {
            // Without a request, the fragment is used only for its context, so no result comes
            // back.
            build.go(fragment?.requireContext())
        } else {
            build.go(context)
        }
    }
}
