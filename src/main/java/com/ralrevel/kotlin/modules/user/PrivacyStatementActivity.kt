/*
 * Shows the privacy consent screen, turning the two agreement titles in the closing paragraph into
 * links that open their web pages. Refusing only shows a dialog, so the user stays on this screen.
 * Agreeing records consent through PrivacyConstants, opens MainActivity and finishes. The
 * launching intent picks the flow: first start also clears the first-launch flag and runs the
 * startup tasks, while update only saves the new policy version.
 */
package com.ralrevel.kotlin.modules.user

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View

import com.ralrevel.kotlin.modules.application.startup.HomeInitTask
import com.ralrevel.kotlin.modules.application.startup.MainStartupTask
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.dialglibrary.DialogBuilder2

import kotlinx.android.synthetic.main.activity_privacy_statement.*
import org.jetbrains.anko.startActivity

class PrivacyStatementActivity : MVPActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_privacy_statement
    }

    private var privacyType: PrivacyType = PrivacyType.FIRST_START

    override fun initData() {

    }

    val contentText =
        "欢迎您使用安途之家专业版！本软件是由安途网络服务集团（以下简称“我们”）研发和运营的汽车交易信息相关服务平台，我们将通过《安途之家平台服务协议》和《隐私政策》帮助您了解我们收集、使用、储存和共享个人信息的情况，以及您所享有的相关权利。\n\n" +
                "1.为了向您提供车辆估值、车型判定等服务，我们需要基于场景收集您的设备信息等个人信息。\n" +
                "2.您可以根据使用场景管理您的授权，也可以对上述个人信息进行访问、更正、删除以及注销账户。\n" +
                "3.我们会采用先进的安全技术保护好您的个人信息。\n"
    val bottomText =
        "您可以通过阅读《安途之家平台服务协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。"

    override fun initViews(savedInstanceState: Bundle?) {


        // The statement is shown without the status bar view and the title bar.
        rootLayout.removeView(statusBarView)
        rootLayout.removeView(titleBar)
        setContentBackgroundWhite()
        // A missing extra falls back to FIRST_START, so launching without the key runs the full
        // first-start flow.
        privacyType =
            intent.getSerializableExtra(privacyType_key) as PrivacyType? ?: PrivacyType.FIRST_START
        // Span ranges come from searching the text, so each title must appear in bottomText
        // exactly as it is written here. indexOf matches only its first occurrence.
        val sIndex = bottomText.indexOf("《隐私政策》")
        val spannableString_bottom = SpannableString(bottomText)
        spannableString_bottom.setSpan(object : ClickableSpan() {
            // Links are drawn in the blue colour with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.blue_2a8cff)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                // The page URL is DataLoader.BASE_SERVER followed by the path held in
                // PrivacyConstants.
                startActivity<SimpleWebViewActivity>("url" to DataLoader.BASE_SERVER + PrivacyConstants.privacyPolicyPath)
            }
        }, sIndex, sIndex + "《隐私政策》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val sIndex2 = bottomText.indexOf("《安途之家平台服务协议》")
        spannableString_bottom.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.blue_2a8cff)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                startActivity<SimpleWebViewActivity>("url" to DataLoader.BASE_SERVER + PrivacyConstants.userProtocolPath)
            }
        }, sIndex2, sIndex2 + "《安途之家平台服务协议》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_content.text = contentText
        tv_bottom_content.text = spannableString_bottom
        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // hides the pressed-state background.
        tv_bottom_content.movementMethod = LinkMovementMethod.getInstance()
        tv_bottom_content.highlightColor = Color.TRANSPARENT
        // Refusing saves nothing and does not finish, so the screen remains until the user agrees.
        tv_refuse.setSingleClickListener {
            DialogBuilder2(this)
                .setSureColor(R.color.blue_2a8cff)
                .setSureText("我知道了")
                .hideCancelButton()
                .setMessage("您需要阅读并同意《隐私政策》、《安途之家平台服务协议》方可使用本软件")
                .setMessageGravity(Gravity.CENTER)
                .hideTitleBar()
                .create()
                .show()

        }
        tv_ok.setSingleClickListener {
            when (privacyType) {
                PrivacyType.FIRST_START -> {
                    // The consent flag and version are saved before the startup tasks run and
                    // before MainActivity starts with firstPrivacySure_key set to true.
                    PrivacyConstants.setNeedShowPrivacy(this)
                    PrivacyConstants.savePrivacyVersion(this)
                    MainStartupTask().execute()
                    HomeInitTask().checkAutoLogin()
                    startActivity<MainActivity>(firstPrivacySure_key to true)

                }
                PrivacyType.UPDATE -> {
                    PrivacyConstants.savePrivacyVersion(this)
                    startActivity<MainActivity>()
                }
            }
            // Runs after either branch, so this screen leaves the back stack and Back from
            // MainActivity does not return to it.
            finish()
        }
    }

    companion object {
        /**
         * privacyType_key carries a PrivacyType into this activity, and firstPrivacySure_key is
         * sent to MainActivity after first-start consent.
         */
        val privacyType_key = "Privacy_Type"
        val firstPrivacySure_key = "first_privacy_sure"
    }

    enum class PrivacyType {
        FIRST_START,//app首次启动
        UPDATE//更新隐私政策
    }
}
