/*
 * Confirms a deposit recharge. It shows the amount passed in the "auctionPrice" extra and offers
 * links to the auction history list and to the auction screen. After WalletService returns wallet
 * info, it shows how many cars the current deposit allows the user to bid on.
 */
package com.ralrevel.kotlin.modules.auction.deposit

import android.os.Bundle
import android.widget.TextView
import com.ralrevel.kotlin.help.WalletService
import com.ralrevel.kotlin.modules.auction.AuctionActivity
import com.ralrevel.kotlin.modules.auction.AuctionListActivity
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class DepositRecjargeSuccessActivity : MVPActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("保证金充值")

        findViewById<TextView>(R.id.tv_my_auction_history).onClick {
            startActivity<AuctionListActivity>()
        }
        findViewById<TextView>(R.id.tv_go_auction).onClick {
            startActivity<AuctionActivity>()
        }
    }

    fun initEvents() {

    }

    override fun initData() {
        val auctionPrice = intent.getStringExtra("auctionPrice")
        findViewById<TextView>(R.id.tv_title).text = "已成功充值保证金${auctionPrice}元"
        WalletService.fetchWalletInfo(mContext, {
            val tvLabel = findViewById<TextView>(R.id.tv_lable)
            // Divides the total bond by the per-car bond and truncates the result. For example,
            // 2500 / 1000 = 2.5, which becomes 2 cars.
            tvLabel.text = "当前可参与竞拍${(it.auction.bond.toDouble() / it.auction.each_bond.toDouble()).toInt()}台车"
        })
    }

    override fun getLayoutId() = R.layout.activity_deposit_recjarge_success
}
