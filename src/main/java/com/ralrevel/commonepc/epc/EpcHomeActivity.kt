/*
 * Shows the EPC home screen, where the user picks a brand, series and model in a hosted fragment
 * or switches to VIN entry, scanning or query history. The title comes from the launching intent,
 * and a history text view is added into the title bar. A completed selection runs through
 * HostPlugin.shareEPC, then EpcOrderApi.getModelInfo, whose result is wrapped in BaseModel. On
 * success, the returned order_id goes to EpcOrderApi.loadOrderDetailAndTrack. initView must create
 * tvHistory before setupClickListeners reads it. While the fragment reports its car selector open,
 * the system back press is ignored.
 */
package com.ralrevel.commonepc.epc

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.base.EpcTitleBar
import com.ralrevel.commonepc.data.BaseModel
import com.ralrevel.commonepc.plugin.HostPlugin
import com.ralrevel.commonepc.widgets.EpcCarSelectFragment

import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.startActivity
import com.peldevia.utillibrary.json.getString2 as getString

class EpcHomeActivity : EpcBaseActivity() {

    /**
     * Assigned in initView by addHistoryButton; reading it before that, as setupClickListeners
     * does, would throw.
     */
    private lateinit var tvHistory: TextView
    private var carSelectFragment: EpcCarSelectFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.epc_layout_epc_home
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Falls back to the default title when the intent is null or has no "title" extra.
        val title = intent?.getStringExtra("title") ?: "EPC免费查询"
        titleBar?.setTitle(title)
        (titleBar as EpcTitleBar).hideCloseButton()

        // 处理标题栏返回按钮
        val ibLeft = titleBar?.view?.findViewById<View>(R.id.ib_left)
        // Calls finish() directly instead of onBackPressed, so the title-bar arrow closes the
        // screen even while the car selector is open.
        ibLeft.singleClick { finish() }

        // 动态添加查询历史按钮
        tvHistory = addHistoryButton()

        // 品牌车系车型选择
        carSelectFragment = supportFragmentManager.findFragmentByTag("EpcCarSelectFragment") as? EpcCarSelectFragment
            ?: EpcCarSelectFragment()
        // The fragment is first looked up by tag so a restored instance is reused rather than
        // duplicated; the listener is attached on every initView to whichever instance is used.
        carSelectFragment?.setOnCarSelectListener(object : EpcCarSelectFragment.OnCarSelectListener {
            @SuppressLint("CheckResult")
            override fun onSelected(brandId: String, seriesId: String, modelId: String) {
                // The loading indicator and the model-info request run only inside the block
                // handed to HostPlugin.shareEPC.
                HostPlugin.shareEPC(this@EpcHomeActivity) {
                    showLoading()
                    EpcOrderApi.getModelInfo(this@EpcHomeActivity, brandId, seriesId, modelId)
                        .map { BaseModel(it) }
                        .subscribe({
                            hideLoading()
                            // hideLoading has already run, so a failed status just shows the
                            // server message and stops before tracking or loading the order.
                            if (!it.status) {
                                toast(it.msg)
                                return@subscribe
                            }
                            HostPlugin.zhuge("来源", "EPC选择品牌查询", "进入EPC查询一级目录")
                            // A missing order_id becomes an empty string, which is still passed on
                            // to loadOrderDetailAndTrack.
                            val order_id = it.data.getString("order_id") ?: ""
                            EpcOrderApi.loadOrderDetailAndTrack(this@EpcHomeActivity, order_id)
                        }, {
                            // Request errors also clear the loading indicator, then show a generic
                            // error toast instead of a server message.
                            hideLoading()
                            ToastUtil.toastError()
                        })
                }
            }
        })

        // "!= true" also covers a null fragment; the field was set non-null just above, so the
        // following !! holds.
        if (carSelectFragment?.isAdded != true) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, carSelectFragment!!, "EpcCarSelectFragment")
                .commitAllowingStateLoss()
        }

        setupClickListeners()
    }

    private fun setupClickListeners() {
        // VIN码查询
        findViewById<LinearLayout>(R.id.ll_vin_input).singleClick {
            HostPlugin.zhuge("来源", "EPC锁VIN+选择品牌查询页", "进入锁VIN查询页")
            startActivity<EpcQueryActivity>()
        }

        findViewById<ImageView>(R.id.iv_vin_scan).singleClick {
            HostPlugin.zhuge("来源", "EPC锁VIN+选择品牌查询页扫描icon", "车架号统一识别页-扫车架号")
            startActivity<EpcQueryActivity>("scan" to true)
        }

        // 查询历史
        tvHistory.singleClick {
            HostPlugin.zhuge("来源", "EPC锁VIN+选择品牌查询页", "进入EPC查询历史页")
            startActivity<EpcHistoryActivity>()
        }
    }

    /**
     * 动态添加查询历史按钮
     */
    private fun addHistoryButton(): TextView {
        val tvHistory = TextView(this)
        // The colour is the raw data of a theme attribute, so the title bar theme decides the
        // history text colour.
        tvHistory.textColor = resolveThemeAttr(R.attr.epcTitleEpcHistory).data
        tvHistory.setTextSize(16f)
        tvHistory.gravity = Gravity.CENTER
        tvHistory.text = "查询历史"

        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        // Combined with the 15dp end margin, this pins the button to the end edge of the title
        // bar, vertically centred.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.setMarginEnd(this.dip(15))

        (titleBar?.view as RelativeLayout).addView(tvHistory, layoutParams)
        // Returned so initView can store it in tvHistory for the click handler.
        return tvHistory
    }

    override fun onBackPressed() {
        // Returning without calling super keeps the activity open while the car selector is
        // showing.
        if (carSelectFragment?.isCarSelectOpen() == true) return

        super.onBackPressed()
    }
}
