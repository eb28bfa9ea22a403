/*
 * Shows a reward-collection page: a title bar link to the user's records, a scan entry, a rotating
 * notice of past successes, a banner and rule and contact text. initViews wires listeners and the
 * notice binder. initData fetches the page JSON, parses it into a Clue and fills the views, then
 * starts the notice. Banners load in a separate request. onStart and onStop start and stop both
 * the notice rotation and banner autoplay.
 */
package com.ralrevel.kotlin.modules.clue

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.ralrevel.kotlin.help.ReportUrls
import com.ralrevel.kotlin.modules.ocr.OCRContinueActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.call
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.toHtml
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.BannerInfo
import com.ralrevel.price.data.Clue
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.TrackUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import rx.functions.Action1
import kotlinx.android.synthetic.main.activity_clue.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType
import java.util.concurrent.TimeUnit

class ClueActivity : MVPActivity() {

    override fun getLayoutId(): Int = R.layout.activity_clue

    override fun initViews(savedInstanceState: Bundle?) {
        // initData replaces this title with the intent's "title" extra when that extra is
        // non-empty.
        setTitleText("催收悬赏")
        titleBar.setRightButtonText("我的线索")
        titleBar.showRightButton()
        titleBar.setRightClickListener(View.OnClickListener {
            TrackUtil.getInstance().trackEvent(mContext, "来源", "新版催收", "进入我的线索")
            startActivity<MyClueRecordListActivity>()
        })
        // throttleFirst passes the first click and drops any further clicks within the next 3
        // seconds, so fast taps open only one scan page.
        RxView.clicks(fl_scan)
                .throttleFirst(3L, TimeUnit.SECONDS)
                .subscribe(Action1<Void> {
                    TrackUtil.getInstance().trackEvent(mContext, "来源", "新版催收", "进入新版扫描页")
                    startActivity<OCRContinueActivity>("continuity_scan" to true)
                }, Action1<Throwable> { it.printStackTrace() })
        // Duration 200 and interval 3000 go to NoticeView. The binder fills each item layout from
        // one SuccessListBean.
        notice_view
                .setItemLayout(R.layout.layout_clue_notice)
                .setDuration(200)
                .setInterval(3000)
                .setBinder(NoticeView.ItemBinder<Clue.SuccessListBean> { v, item ->
                    v.find<TextView>(R.id.tv_phone).text = item.tel.toHtml()
                    v.find<TextView>(R.id.tv_user_get).text = item.successMsg.toHtml()
                    // The HTML is the reward key, then the cash in orange font, then the unit.
                    // Only the cash value is colored.
                    v.find<TextView>(R.id.tv_money_value).text = (item.rewardKey + "<font color='#ff6600'>" + item.rewardCash + "</font>" + item.rewardUnit).toHtml()
                })
    }

    override fun initData() {
        val title = intent.getStringExtra("title")
        if (title.isNotEmptyStr()) {
            setTitleText(title)
        }

        // The parsing and filling below run only for a response that reaches onNext. On error, the
        // views keep their layout contents and the notice gets no items.
        HttpUtil.Builder("pro/v2/collection/index")
                .Obget()
                .applySchedulersLifeLoadingSuccess(this)
                .subscribe(Action1<String> {
                    val gson = Gson()
                    val type = object : TypeToken<Clue>() {}.type
                    // Wildcard parameterized types fall back to their raw type for Gson
                    val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                        type.rawType
                    } else {
                        // Clue has no type arguments, so its token type is not a ParameterizedType
                        // and always takes this branch.
                        TypeUtils.removeWildcards(type)
                    }
                    val clue: Clue = gson.fromJson(it, rawType)
                    fillClueViews(clue)
                }, Action1<Throwable> {
                    it.printStackTrace()
                    // Failure only logs and dismisses the dialog, so the loading state does not
                    // stay on screen.
                    dismissDialog()
                })

        // The banner request is independent of the index request. A null or empty list leaves the
        // banner untouched.
        BannerHelper.fetchHomeBanners("8")
                .subscribe(Action1<List<BannerInfo>> {
                    if (it != null && it.isNotEmpty()) {
                        BannerHelper.showBanners(banner, it)
                    }
                }, Action1<Throwable> { it.printStackTrace() })
    }


    private fun fillClueViews(c: Clue) {
        tv_number_label.text = c.carNum.name
        tv_number.text = c.carNum.value
        tv_label1.text = c.carCoin.toHtml()
        tv_label2.text = c.carReward.toHtml()
        tv_introduce.text = c.clickMsg
        tv_rule.text = c.introduceMsg
        tv_rule.onClick {
            TrackUtil.getInstance().trackEvent(mContext, "来源", "新版催收", "进入催收悬赏规则说明")
            // The agreement URL comes from getPageTitle(), whose private value nothing in this
            // class reassigns.
            startActivity<SimpleWebViewActivity>("url" to ReportUrls.getAgreementUrl(getPageTitle()))
        }
        tv_custom_phone.onClick {
            // The dialog shows the service number, and confirming dials that same number through
            // call.
            DialogBuilder2(mContext).setTitle("联系客服").setMessage(c.serviceNum).setSureText2("确定")
                    .setSureColor(R.color.blue_2a8cff).setSureListener(View.OnClickListener {
                        this@ClueActivity.call(c.serviceNum)
                    }).create().show()
        }
        tv_custom_phone.text = ("客服电话   <font color='#2a8cff'>" + c.serviceNum + "</font>").toHtml()
        // Items must be set before start. onStart also calls start, which can run before this
        // request has supplied any items.
        notice_view.setItems(c.successList)
        notice_view.start()
    }

    override fun onStart() {
        super.onStart()
        // Together with onStop, this pauses the notice rotation and banner autoplay while the
        // screen is not visible.
        notice_view.start()
        banner.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
        notice_view.stop()
    }

    companion object {

        /**
         * This value is the only input to the rule page's URL.
         */
        private var pageTitle: String = "追车悬赏"

        fun getPageTitle(): String = pageTitle
    }
}
