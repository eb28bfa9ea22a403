/*
 * Runs a one-key phone-number login and falls back to LoginActivity whenever any step fails. The
 * companion initialises the shared SDK once per process and prefetches the number, and the
 * Activity chains onCreate, initAuth, the READ_PHONE_STATE request, openLoginAuth and requestLogin
 * through callbacks. The UI config is built lazily on first use and torn down in onDestroy.
 * sdkInitialized and LoginUtils.pendingAction are shared state: the flag skips re-initialisation,
 * and pendingAction is resolved only by this class's finish(), not by the fallback path.
 */
package com.ralrevel.kotlin.modules.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.user.PrivacyConstants
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.color
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.price.R
import com.ralrevel.price.activity.LoginActivity
import com.ralrevel.price.data.DataLoader
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.d.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.d.InitListener
import com.chuanglan.shanyan_sdk.d.PrivacyClickListener
import com.chuanglan.shanyan_sdk.d.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.d.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.d.CustomViewClickListener
import com.chuanglan.shanyan_sdk.e.ShanYanUIConfig
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.utillibrary.json.ScreenUtils2
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dip
import org.jetbrains.anko.px2dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

/**
 * 闪验登录服务
 */
class FlashLoginActivity : FragmentActivity() {

    companion object {
        private const val TAG = "FlashAuth_300"
        /**
         * Process-wide flag, set only when init reports 1022; once true, later authenticate calls
         * skip init and prefetch entirely.
         */
        private var sdkInitialized = false
        /**
         * LazyThreadSafetyMode.NONE takes no lock, so the first access is expected to happen on a
         * single thread.
         */
        private val sdkInstance by lazy(LazyThreadSafetyMode.NONE) { OneKeyLoginManager.getInstance() }
        private fun sdk (): OneKeyLoginManager = sdkInstance

        /**
         * 启动预取号点击开启登录
         */
        fun authenticate(
                context: Context,
                onSuccess: (() -> Unit)? = null,
                onFailure: (() -> Unit)? = null
        ) {
            // When the user is already logged in, the method returns without invoking either
            // callback, so callers such as initAuth get no continuation.
            if (LoginUtils.isLoggedIn(context)) {
                Log.i(TAG, "已登录")
                return
            }
            if (sdkInitialized) {
                onSuccess?.invoke()
                return
            }

            sdk().setDebug(false)
            // The SDK receives the application context rather than the caller, and the result
            // arrives asynchronously through InitCallback.
            sdk().init(context.applicationContext, "YOUR_APP_ID", InitCallback(onSuccess, onFailure))
        }

        /**
         * Holds the caller's two callbacks until the SDK reports the init result.
         */
        private class InitCallback(
                private val onSuccess: (() -> Unit)?,
                private val onFailure: (() -> Unit)?
        ) : InitListener {
            /**
             * 初始化结果回调，1022 时继续预取号
             */
            override fun onInitResult(code: Int, result: String) {
                Log.i(TAG, "初始化, code: $code, result: $result")
                when (code) {
                    1022 -> {
                        sdkInitialized = true
                        // onSuccess runs after the prefetch whatever preCode it reports, so a
                        // failed prefetch still proceeds to the permission request.
                        sdk().getPhoneInfo(GetPhoneInfoListener { preCode, preResult ->
                            Log.i(TAG, "预取号: code: $preCode, result: $preResult")
                            onSuccess?.invoke()
                        })
                    }
                    else -> onFailure?.invoke()
                }
            }
        }
    }

    /**
     * Built once per Activity on the first authView() call, normally from openLoginAuth. Because
     * the views it creates hold this Activity, onDestroy detaches them again.
     */
    private val authViewLazy: Lazy<ShanYanUIConfig> = lazy(LazyThreadSafetyMode.NONE) {
        // Extra custom view on the auth page. Clicking it leaves for LoginActivity with hasRight =
        // true.
        val gesText = TextView(this).apply {
            text = "验证码登录"
            textColor = this@FlashLoginActivity.color(R.color.gray_666666)
            textSize = 16f
            gravity = Gravity.CENTER

            val layoutParams = RelativeLayout.LayoutParams(wrapContent,
                    matchParent)
            layoutParams.rightMargin = context.dip(15)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            this.layoutParams = layoutParams
        }

        // Inflated with a null parent, so its RelativeLayout params must be set by hand. The
        // spinner animation starts here, when the config is built.
        val loadingView = LayoutInflater.from(this).inflate(R.layout.load_dialog_content, null).apply {
            val layoutParams = RelativeLayout.LayoutParams(wrapContent,
                    wrapContent)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            this.layoutParams = layoutParams

            val rotateAnim = AnimationUtils.loadAnimation(context, R.anim.assess_loading)
            val loadView = this.findViewById<View>(R.id.load_content_circle)
            loadView.startAnimation(rotateAnim)
        }

        // Example: a 1080 px wide screen at density 3 gives 360 dp; 360 - 60 + 0.5 = 300.5,
        // truncated to a 300 dp button, which leaves 60 dp of the width unused.
        val uiAdaption = (this.px2dip(ScreenUtils2.getScreenWidth(this)) - 60 + 0.5).toInt()

        val builder = ShanYanUIConfig.Builder()
                .setNavColor(Color.WHITE)
                .setNavText("欢迎登录")
                .setNavTextColor(color(R.color.gray_333333)).setNavTextSize(18)  // header
                .setNavReturnImg(ContextCompat.getDrawable(this, R.drawable.ic_flash_left)) // 返回按钮
                .setNavReturnBtnWidth(20).setNavReturnBtnHeight(20).setNavReturnBtnOffsetX(15)
                .setLogoImg(ContextCompat.getDrawable(this, R.drawable.ic_login_logo))  // logo
                .setLogoWidth(72).setLogoHeight(72).setLogoOffsetY(75)
                .setNumberOffsetY(170).setNumberColor(color(R.color.gray_333333)).setNumberSize(23)
                .setLoginButtonText("本机号码一键登录")
                .setLoginButtonWidth(uiAdaption).setLoginButtonTextColor(Color.WHITE)    // login button
                .setLoginButtonImg(ContextCompat.getDrawable(this, R.drawable.round_60_bg_blue))
                .setLoginButtonOffsetY(262).setLoginButtonTextSize(16)
                .setLoginButtonHeight(48)
                .setPrivacyOne("用户协议", DataLoader.BASE_SERVER + PrivacyConstants.userProtocolPath)  // Privacy1
                .setPrivacyTwo("隐私政策", DataLoader.BASE_SERVER + PrivacyConstants.privacyPolicyPath)
        // The chain continues on the same builder, and the final build() produces the config
        // returned by the lazy block.
        builder
                .setPrivacyColor(color(R.color.text3),
                        color(R.color.blue_2a8cff))  // Privacy2
                .setPrivacyText("已阅读并同意以下协议",
                        "",
                        "", "", "") // Privacy3
                .setPrivacyOffsetY(324).m(true)
                .setPrivacyTextSize(12) // Privacy
                .l(false).m(false)
                .a(0, 0, 0, 15)
                .setCheckTipText("请阅读并勾选协议")   // check box
                .w(true)
                .setUncheckedImg(ContextCompat.getDrawable(this, R.drawable.rule_default))
                .setCheckedImg(ContextCompat.getDrawable(this, R.drawable.rule_selected))
                .setOperatorTextColor(color(R.color.gray_999999))  // 运营商文字
                .setOperatorTextSize(12)
                .setOperatorTextOffsetY(202)
                .setLoadingView(loadingView)  // 加载自定义loading
                .addCustomView(gesText, true, true, CustomViewClickListener { _, _ ->
                    startLoginActivity(true)
                }).
                        build()
    }

    private fun authView (): ShanYanUIConfig = authViewLazy.value

    /**
     * The Activity's own content is only a loading spinner while the SDK works. Tapping the root
     * layout calls finish(), which also resolves any pending login action.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.load_dialog_content)

        val rotateAnim = AnimationUtils.loadAnimation(this, R.anim.assess_loading)
        findViewById<ImageView>(R.id.load_content_circle).startAnimation(rotateAnim)
        findViewById<RelativeLayout>(R.id.toast_layout_root).setOnClickListener { finish() }

        initAuth()
    }

    private fun initAuth() {
        sdk().setPrivacyClickListener(PrivacyClickListener { code, result, operator ->
            Log.i(TAG, "OnPrivacyClick: code: $code, result: $result, operator: $operator")
        })

        // Success leads to the phone-state permission and the auth page. Failure opens
        // LoginActivity with hasRight = false.
        authenticate(this, { requestPhonePermission() }, { startLoginActivity(false) })
    }

    /**
     * Granting the permission opens the auth page; denying it falls back to LoginActivity.
     */
    private fun requestPhonePermission() {
        com.branerio.permission.Permissions.with(this, Manifest.permission.READ_PHONE_STATE)
                .ask({ openLoginAuth() }, { startLoginActivity(false) })
    }

    /**
     * super.finish() skips the override below, so LoginUtils.pendingAction is neither fired nor
     * cleared on this path. The zero transitions hide the switch between activities.
     */
    private fun startLoginActivity (hasRight: Boolean) {
        startActivity(Intent(this, LoginActivity::class.java).putExtra("hasRight", hasRight))
        overridePendingTransition(0, 0)
        super.finish()
    }

    private fun openLoginAuth() {
        // The theme must be set before openLoginAuth, because the auth page is drawn from it.
        sdk().setAuthThemeConfig(authView())
        sdk().openLoginAuth(true,
                OpenLoginAuthListener { code, result ->
                    Log.i(TAG, "openLoginAuth: code: $code, result: $result")
                    when (code) {
                        // 1000 from the open listener leaves control with the auth page. The
                        // result of the login attempt comes later through the second listener.
                        1000 -> { }
                        else -> startLoginActivity(false)
                    }
                },
                OneKeyLoginListener { code, result ->
                    Log.i(TAG, "finishLoginAuth: code: $code, result: $result")
                    when (code) {
                        1000 -> requestLogin(result)/* 成功获取token */
                        1011 -> { // 授权页关闭
                            finish()
                        }
                        else -> startLoginActivity(false)
                    }
                }
        )
    }

    /**
     * Posts the SDK result to the server and either completes login here or falls back to
     * LoginActivity.
     */
    private fun requestLogin(token: String) {
        // With no selected city, an empty city_id is sent.
        val cityId = if (CityHelp.loadSelectedCity(this) != null) {
            CityHelp.loadSelectedCity(this)!!.city_id.toString()
        } else {
            ""
        }

        val observable = HttpUtil.Builder("pro/v2/home/login")
                .Params("type", "3")
                .Params("params", JsonUtils.getString2(token, "token") ?: "")
                .Params("city_id", cityId)
                .Obpost()
        observable.applySchedulers().map {
            BaseModel(it)
        }.subscribe({ model ->
            if (isDestroyed) return@subscribe
            if (model.status) {
                LoginHelper.login(this, model.data)
                toast("登录成功")
                EventTracker(this).put("来源", "创蓝免密登录")
                        .track("登录成功")
                // finish() is the override, so after LoginHelper.login it resolves pendingAction
                // according to LoginUtils.isLoggedIn.
                setResult(Activity.RESULT_OK, Intent())
                finish()
            } else {
                toast(model.msg)
                startLoginActivity(false)
            }
        }, {
            // Network or parse errors take the same fallback as a rejected login, after the
            // generic error display.
            if (isDestroyed) return@subscribe
            HttpUtil.showError(this)
            startLoginActivity(false)
            it.printStackTrace()
        })
    }

    /**
     * Whichever way the page closes (login, cancel with 1011, or a tap), any pending action gets
     * onLoggedIn or onDenied exactly once and is then cleared.
     */
    override fun finish() {
        if (isNotNull(LoginUtils.pendingAction) && LoginUtils.isLoggedIn(this)) LoginUtils.pendingAction!!.onLoggedIn()
        if (isNotNull(LoginUtils.pendingAction) && !LoginUtils.isLoggedIn(this)) LoginUtils.pendingAction!!.onDenied()
        LoginUtils.pendingAction = null
        super.finish()
    }

    override fun onDestroy() {
        // Detaches the config from the SDK before the config itself is emptied.
        sdk().setAuthThemeConfig(null as ShanYanUIConfig?)
        try {
            // Reflection sets the config's declared field aC to null. Any exception here is only
            // printed, so teardown continues.
            val declaredField = authView().javaClass.getDeclaredField("aC")
            declaredField.isAccessible = true
            declaredField.set(authView(), null )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Drops the custom views, which hold this Activity, from the config.
        authView().getCustomViews()?.clear()
        // Closes the auth page and resets the SDK state and listeners, so a later launch registers
        // fresh ones.
        sdk().finishAuthPage()
        sdk().clear()
        sdk().removeAllListeners()
        super.onDestroy()
    }
}
