package com.ralrevel.kotlin.modules.pricetool

import android.os.Build
import android.view.View
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.runBranch
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.modules.MvpFragment
import com.google.android.material.tabs.TabLayout
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ScreenUtils
import kotlinx.android.synthetic.main.fragment_price_tool.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class PriceToolFragment : MvpFragment() {

    var tabIndex: Int = -1
    var pageIndex: Int = -1
    var selectedPosition: Int = -1
    var priceType: String = ""
    private lateinit var keyboard: PlateKeyboardHelper
    private var vinLicense: VinLicenseModel? = null

    override fun initViews() {
        keyboard = PlateKeyboardHelper(activity())
        title_header.layoutParams.height = ScreenUtils.getStatusHeight(mContext)
        // The status-bar spacer is made visible only on API 19 and above. Below that it keeps its
        // layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            title_header.visibility = View.VISIBLE
        }
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Runs on every selection, before the branch for the new tab sets its own views.
                resetTabState()
                // Branches match the visible tab label, so renaming a tab title without updating
                // these strings leaves that tab changing nothing here except the reset above.
                when (tab.text) {
                    "精准定价" -> {
                        EventTracker(mContext).put("来源", "估值页面tab切换").track("进入精准定价")
                        ll_vehicle_price.goneView()
                        ll_make_price.showView()
                        ll_assess.goneView()
                        dynamic_extra.goneView()
                        invite_promotion.zhuge = "精准定价"
                        setVinViewsVisible(false)
                    }
                    "免费估值" -> {
                        ll_vehicle_price.goneView()
                        ll_make_price.goneView()
                        ll_assess.showView()
                        dynamic_extra.goneView()
                        invite_promotion.zhuge = "免费估值"
                        setVinViewsVisible(false)
                    }
                    "车况定价" -> {
                        EventTracker(mContext).put("来源", "估值页面tab切换").track("进入车况定价")
                        ll_vehicle_price.showView()
                        ll_make_price.goneView()
                        ll_assess.goneView()
                        invite_promotion.zhuge = "车况定价"
                        setVinViewsVisible(true)
                        // The vehicle price is refreshed every time this tab becomes selected, not
                        // only the first time.
                        refreshVehiclePrice()
                    }
                }
            }

        })
        // Tapping the tip above the button jumps to the precise pricing tab
        tv_assess_tips.onClick {
            EventTracker(mContext).put("来源", "免费估值页button上方触发区域").track("进入精准定价")
            selectTab(1)
        }

        initVinInput()
        bindClickHandlers()
        initInputs()
        showPriceTips("", "")
        showMakePriceTips()
    }

    /**
     * The three VIN views always switch together. Only the 车况定价 tab passes true.
     */
    private fun setVinViewsVisible(visible: Boolean) {
        visible.runBranch({
            vin_line.showView()
        }, {
            vin_line.goneView()
        })
        visible.runBranch({
            lin_vin.showView()
        }, {
            lin_vin.goneView()
        })

        visible.runBranch({
            fl_scan.showView()
        }, {
            fl_scan.goneView()
        })
    }

    fun selectTab(index: Int) {
        // getTabAt returns null for an index outside the tab range, so `!!` throws there.
        // Selecting the tab that is already selected only reaches the empty onTabReselected, so
        // the views are not rebuilt.
        tab_layout.getTabAt(index)!!.select()
    }

    companion object {
        fun getFirstKey(): String = FIRST_KEY
        fun getSecondKey(): String = SECOND_KEY
        fun getTag3(): String = TAG_3
        fun getFourthKey(): String = FOURTH_KEY
        fun getFifthKey(): String = FIFTH_KEY
        fun getSixthKey(): String = SIXTH_KEY
    }

    private var brandName: String = ""
    private var mode: Int = -1
    private val carType: String
    private var buyTimesId: Int = -1
}
