/*
 * Sets up Umeng analytics and push, vendor push settings, share platform keys, and the user's push
 * alias and tags. Building an instance stores it in the companion's instance, turns debug logging
 * on or off, starts Umeng and applies push options. The caller must then call initAll. Umeng
 * registration runs there, and when it succeeds enablePush binds the alias. After login,
 * onUserLogin binds the alias and fetches the user's push groups, which onGroups and resetTags
 * turn into Umeng tags.
 */
package com.ralrevel.kotlin.modules.application

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.privetor.core.analytics.Analytics
import com.privetor.core.push.PushHelper
import com.privetor.core.push.PushManager
import com.privetor.core.push.api.PushCallback
import com.privetor.core.push.config.PushConfig
import com.privetor.core.push.config.PushOptions
import com.ralrevel.kotlin.util2.DebugUtil
import com.ralrevel.kotlin.util2.LogUtil
import com.ralrevel.kotlin.util2.MessageHandler
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.util.PushHandleUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.json.JsonUtils
import com.tencent.imsdk.session.SessionWrapper
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengCallback
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.common.inter.ITagManager
import com.umeng.message.entity.UMessage
import com.umeng.message.inapp.InAppMessageManager
import com.umeng.message.tag.TagManager
import com.umeng.socialize.PlatformConfig
import rx.functions.Action1
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.HashMap

class PushShareController(ctx: Context) {
    companion object {

        private const val TAG = "PushController"

        /**
         * This is set in the init block. Reading it before any PushShareController is built
         * throws, so check isInitialized first. Each new instance replaces the previous one.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: PushShareController

        fun isInitialized() = ::instance.isInitialized

        private var appKey = "YOUR_UMENG_APP_KEY"

        /**
         * Uses the same appKey and channel id as initUmeng and needs no instance, so it can run
         * before the controller is built.
         */
        fun preInit(context: Context) {
            val channel = Util.getChannelId(context)
            UMConfigure.preInit(context, appKey, channel)
        }
    }

    /**
     * Every SDK call in this class uses this application context, not the ctx constructor
     * parameter.
     */
    private val appContext = DingjiaApplication.getInstance()

    /**
     * The steps run in order. Logging is switched to the debuggable state first, so later LogUtil
     * output follows it. initAll is not called here.
     */
    init {
        LogUtil.enabled = DebugUtil.isDebuggable(appContext)
        instance = this
        initUmeng()

        initPushConfig()
    }

    /**
     * Platform keys are set first, then vendor push config. Umeng push registration comes last,
     * and its success triggers enablePush and then bindAlias.
     */
    fun initAll() {
        setPlatformConfig()
        initVendorPush()
        initUmengPush()
    }

    fun initVendorPush() {
        // The builder gets setQuiet(true) whenever DebugUtil.isDebug() is false.
        val config = PushConfig.Builder()
                .setQuiet(!DebugUtil.isDebug())
                .enableHms()
                .setMeizuCredentials("YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
                .setOppoCredentials("YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", "che300_im", "im通信", "")
                .setXiaomiCredentials("YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")
                .enableHuawei()
                .build()
        PushManager.getInstance(appContext).analytics = Analytics.getInstance()
        PushManager.getInstance(appContext).setConfig(config)
    }

    fun initPushConfig() {
        // Both callback methods are empty, so the result of applying these options is not acted
        // on.
        val pushOptions = PushOptions.Builder().setSmallIconRes(6083L)
                .setLargeIconRes(9220L)
                .setChannelIconRes(9215L)
                .setMuteDurationSeconds(6121L)
                .setCallback(object : PushCallback {

                    override fun onSuccess() {
                    }

                    override fun onFailure(errorCode: Int, errorMessage: String?) {
                    }
                })
                .build()

        PushHelper.getInstance(appContext).analytics = Analytics.getInstance()
        PushHelper.getInstance(appContext).options = pushOptions
    }


    /**
     * Returns early for logged-out users. Otherwise the alias is bound before groups are
     * requested.
     */
    fun onUserLogin() {
        if (!LoginUtils.isLoggedIn(appContext))
            return
        bindAlias()
        loadPushGroups()
    }

    /**
     * Load push groups, where user is, from server,
     */
    fun loadPushGroups() {
        // The request is skipped outside the main process, so the group fetch and tag reset run
        // only once per app.
        if (!SessionWrapper.isMainProcess(appContext))
            return
        val loader = DataLoader.getInstance(appContext)
        // When no userid is stored, the load falls back to the default given here. Note that the
        // !! throws if DataLoader.getInstance returns null.
        val user_id: String = loader!!.load(appContext, "userid", "")
        // The response text goes to onGroups on success. Errors go to ErrorLogger, which only
        // prints the stack trace.
        HttpUtil.Builder("api/push/get_groups")
                .Params("name_key", "che300_pro")
                .Params("user_id", user_id)
                .Params("is_register", "1")
                .CacheTime(1)
                .Open()
                .Obget()
                .applySchedulers()
                .subscribe(Action1<String> { onGroups(it) }, ErrorLogger)
    }

    private fun onGroups(res: String) {
        val code = JsonUtils.getInt2(res, "code")
        // Any code other than 2000, or a missing data or groups field, yields null, and resetTags
        // then does nothing. For example, code 2000 with a data.groups value of ["a","b"] passes
        // that array text on.
        val result: String? = if (code == 2000) JsonUtils.getString2(res, "data")?.let { JsonUtils.getString2(it, "groups") } else null
        resetTags(result)
    }

    fun enablePush() {
        val pushAgent: PushAgent = PushAgent.getInstance(appContext)
        // Binding the alias only after a successful enable means a failed enable leaves the alias
        // unbound and only logs.
        pushAgent.enable(object : IUmengCallback {
            override fun onSuccess() {
                bindAlias()
            }

            override fun onFailure(s: String, s1: String) {
                Log.i(TAG, "enable: onFailure")
            }
        })
    }

    /**
     * Picks the alias the same way bindAlias does, with type "DEFAULT", so it deletes the alias
     * that was added. Unlike bindAlias, it does not check login state.
     */
    fun removeAlias() {
        val pushAgent: PushAgent = PushAgent.getInstance(appContext)
        val username = SharedUtil.getString(appContext, "username")
        if (Util.isValid(username)) {
            val common_id = SharedUtil.getString(appContext, "common_id")
            val alias = if (common_id.isNullOrBlank()) username else common_id
            pushAgent.deleteAlias(alias, "DEFAULT", DeleteAliasCallback)
        }
    }

    fun bindAlias() {
        val pushAgent: PushAgent = PushAgent.getInstance(appContext)
        // Both a valid username and a logged-in user are required. With username "u1" and
        // common_id "c9", the alias is "c9". With a blank common_id, it is "u1".
        var username: String? = SharedUtil.getString(appContext, "username")
        if (!Util.isValid(username)) {
            return
        }
        if (!LoginUtils.isLoggedIn(appContext))
            return
        val common_id = SharedUtil.getString(appContext, "common_id")
        if (!common_id.isNullOrBlank())
            username = common_id
        LogUtil.logDebug("QYF", username!!)
        pushAgent.addAlias(username, "DEFAULT", AddAliasCallback)


    }


    /**
     * If PushHelper reports push as enabled, it calls enable again. Otherwise it only reapplies
     * the vendor PushConfig through initVendorPush.
     */
    fun refreshPushState() {
        if (PushHelper.getInstance(appContext).isEnabled)
            PushHelper.getInstance(appContext).enable()
        else
            initVendorPush()
    }

    fun stopPushService() {
        PushHelper.getInstance(appContext).disable()
    }

    /**
     * The same parsed array is sent to deleteTags and then to addTags. For example, ["a","b"]
     * produces deleteTags(a, b) followed by addTags(a, b).
     */
    private fun resetTags(tags_gson: String?) {
        if (isEmptyStr(tags_gson)) {
            return
        }
        val gson = Gson()
        val tokenType: Type = object : TypeToken<Array<String>>() {}.type
        // Resolve the token type the same way for parameterized and plain types
        val type: Type = if (tokenType is ParameterizedType && isWildcard(tokenType)) tokenType.rawType else removeTypeWildcards(tokenType)
        val params: Array<String> = gson.fromJson(tags_gson!!, type)
        val pushAgent: PushAgent = PushAgent.getInstance(appContext)
        pushAgent.tagManager.deleteTags(DeleteTagsCallback, *params)

        val pushAgent2: PushAgent = PushAgent.getInstance(appContext)
        pushAgent2.tagManager.addTags(AddTagsCallback, *params)
    }

    /**
     * The action and the BORADCAST_EXTRA_TYPE extra both carry the tag. LocalBroadcastManager
     * delivers only to receivers registered in this process.
     */
    private fun sendLocalBroadcast(context: Context, tag: String) {
        val manager = LocalBroadcastManager.getInstance(context)
        val intent = Intent(tag)
        intent.putExtra("BORADCAST_EXTRA_TYPE", tag)
        manager.sendBroadcast(intent)
    }

    private fun setPlatformConfig() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
        PlatformConfig.setQQFileProvider("com.ralrevel.price.fileprovider")
        PlatformConfig.setDing("YOUR_DING_APP_ID")
    }


    /**
     * Logging follows the debuggable flag, and encryption is on only when it is off. Any Throwable
     * is caught and logged, so the constructor still goes on to initPushConfig.
     */
    private fun initUmeng() {
        val channel = Util.getChannelId(appContext)
        val debug = DebugUtil.isDebuggable(appContext)
        try {
            UMConfigure.init(appContext, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET")
            UMConfigure.setLogEnabled(debug)
            UMConfigure.setEncryptEnabled(!debug)
        } catch (t: Throwable) {
            Log.e("Car300App", "Error when init Car300App - umeng features.", t)
        }
    }


    /**
     * Registration failure is ignored. Only success leads to enablePush.
     */
    private fun initUmengPush() {
        val pushAgent: PushAgent = PushAgent.getInstance(appContext)
        InAppMessageManager.getInstance(appContext).setInAppMsgDebugMode(false)
        pushAgent.setPushCheck(!DebugUtil.isDebug())

        // 开启推送并设置注册的回调处理
        pushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String?) {
                enablePush()
            }

            override fun onFailure(p0: String?, p1: String?) {
            }
        })

        pushAgent.notificationClickHandler = object : UmengNotificationClickHandler() {
            // msg must not be null because of the !! cast. Its extras are treated as a
            // String-to-String map and passed to PushHandleUtil along with the current login
            // state.
            override fun dealWithCustomAction(context: Context?, msg: UMessage?) {
                val body = msg!!.extra as HashMap<String, String>
                PushHandleUtil.handle(context, body, LoginUtils.isLoggedIn(context))
            }
        }


        pushAgent.messageHandler = object : UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             */
            override fun handleMessage(context: Context, msg: UMessage) {
                // The superclass handling runs first. Then order status is updated,
                // "BORADCAST_NEW_MSG" is broadcast (receivers must use this exact spelling), and
                // finally MessageHandler processes the message.
                super.handleMessage(context, msg)

                val body = msg.extra as HashMap<String, String>
                PushHandleUtil.updateOrderStatus(context, body)
                sendLocalBroadcast(context, "BORADCAST_NEW_MSG")

                MessageHandler.handle(context, msg)

            }
        }
        pushAgent.displayNotificationNumber = 0
        InAppMessageManager.getInstance(appContext).setInAppMsgDebugMode(false)
        // onAppStart is called after both handlers are assigned.
        pushAgent.onAppStart()
    }

    /**
     * Serves as the error branch of the group request. It neither retries nor notifies the user.
     */
    private object ErrorLogger : Action1<Throwable> {
        override fun call(obj: Throwable) {
            obj.printStackTrace()
        }
    }

    /**
     * Logs the success flag and result under the same tag as DeleteTagsCallback, so add and delete
     * outcomes look alike in the log.
     */
    private object AddTagsCallback : TagManager.TCallBack {
        override fun onMessage(b: Boolean, result: ITagManager.Result?) {
            Log.d("pushAgent.tagManager", java.lang.Boolean.valueOf(b).toString() + ":" + result)
        }
    }

    private object DeleteTagsCallback : TagManager.TCallBack {
        override fun onMessage(b: Boolean, result: ITagManager.Result?) {
            Log.d("pushAgent.tagManager", java.lang.Boolean.valueOf(b).toString() + ":" + result)
        }
    }

    /**
     * Logs at error level whatever the outcome, with the same message format as AddAliasCallback.
     */
    private object DeleteAliasCallback : UTrack.ICallBack {
        override fun onMessage(b: Boolean, result: String?) {
            Log.e(TAG, "onMessage: " + b + "s " + result)
        }
    }

    private object AddAliasCallback : UTrack.ICallBack {
        override fun onMessage(b: Boolean, result: String?) {
            Log.e(TAG, "onMessage: " + b + "s " + result)
        }
    }

}
