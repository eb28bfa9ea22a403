/*
 * Builds the shared HTTP client at startup and then, in the main process, starts background jobs
 * that fetch server data. Test channels may first point DataLoader at test servers. The
 * online-parameters job and device registration retry until they succeed. The online-parameters
 * job may start auto login and refresh the city selector, and home info is seeded from a bundled
 * asset before fresh data is requested.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.application.AppInitializer
import com.ralrevel.kotlin.modules.application.ComponentHelp
import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.kotlin.modules.im.DeviceParamsInterceptor
import com.ralrevel.kotlin.modules.login.FlashLoginActivity
import com.ralrevel.kotlin.modules.platformcar.HighlightConfigStore
import com.ralrevel.kotlin.modules.user.PrivacyConstants
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.price.data.Constant
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.OnLineInfo2
import com.ralrevel.price.util.AssetsUtil
import com.ralrevel.price.util.NetSchedulersTransformer
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util
import com.common.crypt.Crypt
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.OpenModel
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.NetworkUtil
import com.tencent.imsdk.session.SessionWrapper
import org.jetbrains.anko.doAsync

/**
 * 首页信息 + HTTP 组件 + 设备注册 + 城市选择器 + 高亮配置
 */
class HomeInitTask : InitTask {
    override fun execute() {
        val app = DingjiaApplication.getInstance()

        // On a test channel the first launch sets app_first_install false and is_test true; later
        // launches only read is_test, so its stored value decides the servers.
        if (isTestOnly) {
            if (SharedUtil.getBoolean(app, "app_first_install", true)) {
                SharedUtil.putBoolean(app, "app_first_install", false)
                SharedUtil.putBoolean(app, "is_test", true)
            }
            if (SharedUtil.getBoolean(app, "is_test", false)) {
                // These overrides must come before the client below is built, because baseUrl
                // reads DataLoader.BASE_SERVER at that moment.
                DataLoader.BASE_SERVER = "http://price.test.example"
                DataLoader.CURRENT_SERVER_SECOND = "http://price.test.example"
                DataLoader.OPEN_SERVER = "http://open.test.example"
                DataLoader.KDJ_SERVER = DataLoader.KDJ_SERVER_TEST
                DataLoader.WEB_URL = DataLoader.WEB_TEST_URL
            }
        }

        val versionApi = "api/v246/"
        HttpUtil.SingletonBuilder(app)
            .baseUrl(DataLoader.BASE_SERVER)
            .serverUrls(DataLoader.SERVERS.toList())
            .versionApi(versionApi)
            .paramsInterceptor(DeviceParamsInterceptor(app))
            .build()

        // Component setup and the jobs below run only in the main process; other processes get
        // just the HTTP client.
        if (SessionWrapper.isMainProcess(app)) {
            ComponentHelp.initHttp(app)
            ComponentHelp.initComponentBridge(app)
        }

        if (SessionWrapper.isMainProcess(app)) {
            syncOnlineParams()
            registerDevice()
            loadHomeInfo()
        }
    }

    /**
     * checkParams calls itself after each wait, so this background job keeps going until one
     * request succeeds.
     */
    internal fun syncOnlineParams() {
        val app = DingjiaApplication.getInstance()
        doAsync {
            var errors = 0L
            var offlineCount = 0L
            fun checkParams() {
                // Offline waits grow by 500 ms per try. Past 20 tries the count drops to 6, so
                // waits peak at 10000 ms and then restart at 3000 ms.
                if (!NetworkUtil.isNetworkConnected(app)) {
                    offlineCount++
                    if (offlineCount > 20) offlineCount = 6
                    Thread.sleep(500 * offlineCount)
                    checkParams()
                    return
                }
                // A code other than "2000" becomes an error, so it takes the same retry path as a
                // failed request.
                HttpUtil.Builder("pro/v1/home/online_params")
                    .CacheTime(1)
                    .Obget()
                    .map { s -> if (JsonUtils.getString(s, "code") == "2000") s else throw IllegalStateException("code " + JsonUtils.getString(s, "code")) }
                    .map { s -> JsonUtils.getString(s, "data") }
                    .map { s -> JsonUtils.fromJson(s, OnLineInfo2::class.java) as OnLineInfo2 }
                    .subscribe({
                        OnlineInfoHelp.setOnLineInfo(it)
                        AppInitializer.onlineInfoLoaded = true
                        checkAutoLogin()
                        // A version never saved reads as null, so a first run with server version
                        // 3 saves "3" and downloads the city selector.
                        val currentVersion = app.getSharedString("city_selector_version")
                        val serverVersion = it.cacheVersion.city.toString()
                        if (currentVersion != serverVersion) {
                            app.putSharedString("city_selector_version", it.cacheVersion.city.toString())
                            loadCitySelector()
                        }
                        try {
                            HighlightConfigStore.updateVersionIfNewer(app, it.cacheVersion.highlightConfig)
                        } catch (e: NumberFormatException) {}
                    }, {
                        // Failures wait 200 ms per error. Past 100 errors the count drops to 5, so
                        // waits peak at 20000 ms and then restart at 1000 ms.
                        it.printStackTrace()
                        errors++
                        if (errors > 100) errors = 5
                        Thread.sleep(200 * errors)
                        checkParams()
                    })
            }
            checkParams()
        }
    }

    /**
     * Runs on a background thread and uses whatever location DataLoader holds when the request is
     * built.
     */
    private fun loadHomeInfo() {
        val app = DingjiaApplication.getInstance()
        doAsync {
            LoginUtils.username = SharedUtil.getString(app, "username")
            // The seeding flag is keyed by HOME_INFO plus the device key and defaults to true, so
            // the asset is copied only the first time for that key.
            if (SharedUtil.getBoolean(app, Constant.HOME_INFO + NetworkUtil.getDeviceKey(app), true)) {
                val json = AssetsUtil.assets2String(app, "home_info.json")
                SharedUtil.putString(app, Constant.HOME_INFO, json)
                SharedUtil.putBoolean(app, Constant.HOME_INFO + NetworkUtil.getDeviceKey(app), false)
            }
            HttpUtil.Builder("pro/v1/home/home")
                .Params("longitude", DataLoader.longitude())
                .Params("latitude", DataLoader.latitude())
                .Obget()
                .compose(NetSchedulersTransformer.applySchedulers())
                .subscribe({
                    val model = BaseModel(it)
                    // Only a true status replaces the stored home info; a failure keeps the
                    // earlier copy.
                    if (model.status) {
                        SharedUtil.putString(app, Constant.HOME_INFO, it)
                        DataLoader.getInstance(app).setHomeInfo(it)
                    }
                }, {
                    it.printStackTrace()
                })
        }
    }

    /**
     * Registration is skipped when the stored version code is at least the current one. With 120
     * stored, 120 skips and 121 registers; a current code of 0 always registers.
     */
    internal fun registerDevice() {
        val app = DingjiaApplication.getInstance()
        val register_device = SharedUtil.getInt(app, "register_device")
        val versionCode = NetworkUtil.getVersionCode(app, 0)

        if (versionCode != 0 && versionCode <= register_device) return

        val params = HttpUtil.checkParams(null)
        // device_sign is Crypt.b applied to a string joining field names with device, source and
        // version values.
        params["device_sign"] = Crypt.b(app,
            "device_id" + Util.collectDeviceInfo(2, app) +
                "app_from" + DataLoader.APP_FROM +
                "version" + com.peldevia.retrofit.Constant.APP_VERSION +
                "app_typeandroid_price")

        doAsync {
            var offlineCount = 0L
            var errors = 0L
            // Loops until one registration succeeds, then saves the version code so later launches
            // of this version return early.
            while (true) {
                if (NetworkUtil.isNetworkConnected(app)) {
                    val response = try {
                        HttpUtil.getService()
                            .post("pro/v1/home/register_device", params, "").execute()
                    } catch (e: java.io.IOException) {
                        e.printStackTrace()
                        null
                    }
                    if (response != null && response.isSuccessful) {
                        SharedUtil.putInt(app, "register_device", NetworkUtil.getVersionCode(app, 0))
                        break
                    }
                    // An IOException or an unsuccessful response counts as a failure. Each failure
                    // waits 2000 ms per error, and the count resets to 5 after 100; continue skips
                    // the offline wait.
                    errors++
                    if (errors > 100) errors = 5
                    Thread.sleep(2000 * errors)
                    continue
                }
                // Offline waits grow by 5000 ms per try and drop back to 6 after 20, so they peak
                // at 100000 ms.
                offlineCount++
                if (offlineCount > 20) offlineCount = 6
                Thread.sleep(5000 * offlineCount)
            }
        }
    }

    /**
     * When the status is true, stores the downloaded data under the key CityInfoTask seeds from
     * the asset, then filters the saved city lists.
     */
    private fun loadCitySelector() {
        val app = DingjiaApplication.getInstance()
        HttpUtil.Builder("api/util/citySelector")
            .Open()
            .Obget()
            .applySchedulers()
            .map { OpenModel(it) }
            .subscribe({
                if (it.status) {
                    SharedUtil.putString(app, CityHelp.cityJsonKey, it.data)
                    CityHelp.filterSavedCityLists(app)
                }
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Needs the online info to be set first. It starts the flash login only when the server
     * enables auto login and PrivacyConstants.isNeedShowPrivacy returns true.
     */
    fun checkAutoLogin() {
        val onOff = OnlineInfoHelp.getOnLineInfo().onOff
        if (onOff.isAutologin && PrivacyConstants.isNeedShowPrivacy(DingjiaApplication.getInstance())) {
            LoginUtils.setLoginActivity(FlashLoginActivity::class.java)
            FlashLoginActivity.authenticate(DingjiaApplication.getInstance())
        }
    }
}
