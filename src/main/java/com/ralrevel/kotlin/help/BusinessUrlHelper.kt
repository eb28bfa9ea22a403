/*
 * Requests a business-URL message for a business type, brand and series, then fills in whichever
 * of the optional views the caller passed. The raw response string is mapped to a BaseModel, and
 * on success the data fields url, recharge, tip, label, zhugeio and query_desc drive view text and
 * visibility, a tappable copy-to-clipboard span and the recharge click handler. Any view passed as
 * null has its part skipped. Scheduling and lifecycle binding go through NetSchedulersTransformer
 * with the given BaseView, and errors are only printed.
 */
package com.ralrevel.kotlin.help

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.data.QueryDesc
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcardType
import com.ralrevel.kotlin.util.type.stripWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.home.HomeInfo
import com.ralrevel.price.util.NetSchedulersTransformer
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.getString2
import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action1
import rx.functions.Func1
import java.lang.reflect.ParameterizedType

/**
 * 介绍:根据业务逻辑获取url
 */
object BusinessUrlHelper {
    fun fetchBusinessUrl(business_type: String, view: BaseView, tipView: TextView? = null,
                         urlView: View? = null, rechargeView: TextView? = null,
                         declareView: TextView? = null, labelView: TextView? = null, brand_id: String = "",
                         series_id: String = "", contractView: TextView? = null) {
        // Empty brand_id and series_id are still sent as parameters. The chain maps the raw string
        // through BaseModelMapper before subscribe, so call receives a BaseModel and failures go
        // to ErrorLogger.
        HttpUtil.Builder("pro/v2/home/business-url-msg").Params("business_type", business_type).Params("brand_id", brand_id).Params("series_id", series_id).Obget().compose(NetSchedulersTransformer.applySchedulersAndLife(view)).map(BaseModelMapper()).subscribe(object : Action1<BaseModel> {
            override fun call(model: BaseModel) {
                // When status is false, no view is touched, so the views keep whatever state they
                // had before the request.
                if (model.status) {
                    val url = JsonUtils.getString3(model.data, "url")
                    val recharge: String? = JsonUtils.getString3(model.data, "recharge")

                    val zhugeio = getString2(model.data, "zhugeio")
                    //表意内容
                    val queryDesc = getString2(model.data, "query_desc").let {
                        // A missing query_desc leaves queryDesc null, which skips both the declare
                        // and the contract blocks below.
                        if (it != null) {
                            val gson = Gson()
                            val type = object : TypeToken<QueryDesc>() {}.type
                            // Parameterized wildcard types resolve to their raw type
                            val rawType = if (type is ParameterizedType && type.isWildcardType()) type.rawType else stripWildcards(type)
                            gson.fromJson<QueryDesc>(it, rawType)
                        } else null
                    }
                    // Visibility follows the data. A null or empty recharge or url passes false to
                    // showOrGone for its view.
                    if (rechargeView != null) rechargeView.showOrGone(!recharge.isNullOrEmpty())
                    if (urlView != null)
                        urlView.showOrGone(!url.isNullOrEmpty())
                    rechargeView?.text = recharge
                    tipView?.text = JsonUtils.getString3(model.data, "tip")
                    labelView?.text = JsonUtils.getString3(model.data, "label")
                    // The declare text needs both declareView and queryDesc. contractView is made
                    // visible here even if the contract text conditions below fail, in which case
                    // it keeps its old text.
                    if (declareView.isNotNull() && queryDesc.isNotNull()) {
                        declareView!!.text = queryDesc!!.declare_msg
                        declareView.showView()
                        if (contractView != null) {
                            contractView.showView()
                        }
                    }
                    // The span is built only when contract_msg and customServiceWechat both pass
                    // isNotEmptyStr, so the two are concatenated and the wechat part becomes the
                    // tappable tail.
                    if (contractView.isNotNull() && queryDesc.isNotNull() && queryDesc?.contract_msg.isNotEmptyStr() && queryDesc?.customServiceWechat.isNotEmptyStr()) {
                        val llString = queryDesc!!.contract_msg + queryDesc.customServiceWechat

                        val clickableSpan: ClickableSpan = object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                // Colours only the span's text and removes the underline, so the
                                // tail stands out from the rest of the contract message without
                                // looking like a default link.
                                ds.color = ContextCompat.getColor(view.activity2, R.color.blue_2a8cff)
                                ds.isUnderlineText = false
                            }

                            override fun onClick(widget: View) {
                                // A tap copies only customServiceWechat, not the whole message, to
                                // the clipboard, then shows a toast naming the copied text.
                                var cmb: ClipboardManager = view.activity2.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager;
                                cmb.setPrimaryClip(ClipData.newPlainText(null, queryDesc.customServiceWechat));
                                ToastUtil2.show(view.activity2, queryDesc.customServiceWechat + "已复制到粘贴板")
                            }
                        }

                        val s = SpannableString(llString)

                        // The span starts right after contract_msg. For example, "Add us: " (8
                        // chars) plus "abc" (3 chars) gives a span from 8 to 11, covering just
                        // "abc".
                        s.setSpan(clickableSpan, (queryDesc.contract_msg ?: "").length, llString.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                        contractView!!.text = s
                        // Without LinkMovementMethod, the TextView does not route touches to
                        // ClickableSpan and onClick never fires.
                        contractView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    if (rechargeView != null)
                        // The listener is attached even when url is empty, so the check happens at
                        // tap time. A blank url makes the tap do nothing, not even tracking.
                        rechargeView.setSingleClickListener {
                            if (url.isNullOrBlank()) {
                                return@setSingleClickListener
                            }
                            // zhugeio is tracked only when it is non-empty and not the literal
                            // text "null". Its key, value and name feed one EventTracker event
                            // before navigation.
                            if (zhugeio != "null" && zhugeio.isNotEmptyStr()) {
                                val zhugeInfo = JsonUtils.fromJson5(zhugeio, HomeInfo.ZhugeIO::class.java) as HomeInfo.ZhugeIO
                                EventTracker(view.activity2).put(zhugeInfo.key, zhugeInfo.value).track(zhugeInfo.name)
                            }
                            // url is appended unencoded to the route path and opened from the
                            // BaseView's activity.
                            Router.build("che300://open/webv/$url").go(view.activity2)
                        }
                }
            }
        }, ErrorLogger())
    }

    /**
     * Wraps each raw response string in a BaseModel so the subscriber can read status and data.
     */
    private class BaseModelMapper : Func1<String, BaseModel> {
        override fun call(s: String): BaseModel {
            return BaseModel(s)
        }
    }

    /**
     * Failures are only printed, so on a network or parse error every passed view stays unchanged
     * and nothing tells the user.
     */
    private class ErrorLogger : Action1<Throwable> {

        override fun call(throwable: Throwable) {
            logError(throwable)
        }

        private fun logError(e: Throwable) {
            e.printStackTrace()
        }
    }
}
