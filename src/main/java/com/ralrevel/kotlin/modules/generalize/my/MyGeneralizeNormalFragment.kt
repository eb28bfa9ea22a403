/*
 * Shows the empty-state page for one promotion kind, package or bidding, chosen by the pagerType
 * argument. initData sets the tip text. It also makes the button log a tracking event and open
 * NeedGeneralizeActivity on the matching page. The companion exposes both type codes for whoever
 * builds the arguments.
 */
package com.ralrevel.kotlin.modules.generalize.my

import android.widget.TextView
import com.ralrevel.kotlin.modules.generalize.need.NeedGeneralizeActivity
import com.ralrevel.price.R
import com.ralrevel.price.modules.MvpFragment
import com.peldevia.utillibrary.EventTracker
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

class MyGeneralizeNormalFragment : MvpFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_generalize_normal
    }

    override fun lazyLoad() {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    protected fun onPrepareViews() {

    }

    protected override fun initData() {

        // With no arguments the package page is used; arguments lacking "pagerType" give getInt's
        // 0, which matches neither branch, so tip and button stay unset.
        val type = if (arguments != null) arguments!!.getInt("pagerType") else TYPE_PACKAGE
        if (type == TYPE_PACKAGE){
            // requireView throws IllegalStateException if initData runs before the view exists or
            // after it is destroyed.
            requireView().findViewById<TextView>(R.id.tv_generalize_tip).text = "你还没有参加套餐推广"
            requireView().findViewById<TextView>(R.id.tv_generalize).onClick {
                EventTracker(context)
                        .addParam("来源","我的推广_套餐推广_我要推广")
                        .track("进入我要推广_套餐推广")
                // The "pager" extra is 0 here and 1 for bidding, matching the page indices of
                // NeedGeneralizeActivity's tabs.
                startActivity<NeedGeneralizeActivity>("pager" to 0)
            }
        }else if (type == TYPE_BIDDING){
            requireView().findViewById<TextView>(R.id.tv_generalize_tip).text = "你还没有参加竞价推广"
            requireView().findViewById<TextView>(R.id.tv_generalize).onClick {
                EventTracker(context)
                        .addParam("来源","我的推广_竞价推广_我要推广")
                        .track("进入我要推广_竞价推广")
                startActivity<NeedGeneralizeActivity>("pager" to 1)
            }
        }
    }


    companion object {

        /**
         * The codes are private vars; outside code reads them only through packageType and
         * biddingType.
         */
        private var TYPE_PACKAGE = 1

        private var TYPE_BIDDING = 2

        val packageType: Int
            get() = TYPE_PACKAGE

        val biddingType: Int
            get() = TYPE_BIDDING
    }


}
