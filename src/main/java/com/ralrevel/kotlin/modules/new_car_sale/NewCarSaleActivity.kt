package com.ralrevel.kotlin.modules.new_car_sale

import android.os.Bundle
import com.ralrevel.kotlin.modules.search_car.NewCarListFragment
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity

/**
 * 新车批售列表 (route "newCarList"): holds the new-car list, whose items open NewCarSaleDetailActivity.
 */
class NewCarSaleActivity : MVPActivity() {
    private val fragmentTag = "new_car_tag"

    override fun getLayoutId() = R.layout.activity_new_car_sale

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("新车批售")
        // A fragment restored after recreation is reused, so replace doesn't add a second one.
        val fragment = supportFragmentManager.findFragmentByTag(fragmentTag) ?: NewCarListFragment()
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment, fragmentTag).commit()
    }
}
