/*
 * Confirms a completed coin recharge. It shows a message built from the optional coin_count value,
 * a button that closes the screen, and a button that routes to a web package page on the app's
 * base server.
 */
package com.ralrevel.kotlin.modules.pay

import android.os.Bundle
import com.ralrevel.kotlin.util.getString
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.toColorFontByResource
import com.ralrevel.kotlin.util.toHtml
import com.ralrevel.price.R
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.modules.MVPActivity
import com.chenenyu.router.Router
import kotlinx.android.synthetic.main.activity_coin_recharge_success.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class CoinRechargeSuccessActivity : MVPActivity() {
    override fun getLayoutId(): Int = R.layout.activity_coin_recharge_success

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("充值成功")

        val coinCount = getString("coin_count", "")
        // With no count, only the plain sentence is shown. With "100", the text "100金币" is
        // appended in orange.
        val text = if (isEmptyStr(coinCount)) "已成功充值"
        else "已成功充值" + (coinCount + "金币").toColorFontByResource(this, R.color.orange)
        // toHtml renders the colour markup that toColorFontByResource added.
        tv_coin_count.text = text.toHtml()

        tv_finish.onClick {
            finish()
        }
        tv_go_package.onClick {
            // The host part of the URL comes from DataLoader.BASE_SERVER, so the page follows
            // whichever server the app is set to use.
            Router.build("che300://open/webv/${DataLoader.BASE_SERVER}/h5pages/H5pages/newPackage?type=2&hiddenTitleBar=true").go(this@CoinRechargeSuccessActivity)

        }
    }

    override fun initData() {
    }

    fun initPresenter() {

    }
}
