/*
 * Shows the user's deposit balance, with buttons to recharge, refund and open the deposit bill.
 * initData loads the balance from WalletService into tv_deposit. onRestart reloads it, so the
 * figure is current again on returning from another screen. Refund reads that displayed balance
 * and asks for confirmation first. requestRefund then sends the refund request, and on success
 * opens DepositRefundStateActivity with the returned order ID.
 */
package com.ralrevel.kotlin.modules.auction.deposit

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ralrevel.kotlin.help.WalletService
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class MyDepositActivity : MVPActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_my_deposit
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("我的保证金")
        findViewById<TextView>(R.id.tv_recharge_deposit).onClick {
            startActivity<RechargeDepositActivity>()
        }

        findViewById<TextView>(R.id.tv_refund).onClick {
            if (findViewById<TextView>(R.id.tv_deposit).text.toString().toDouble() <= 0) {
                showToast("当前无可退还保证金")
            } else {
                // The request is sent only when the dialog's confirm button is pressed; dismissing
                // the dialog does nothing.
                DialogBuilder2(mContext)
                        .hideTitleBar()
                        .setMessage("确定退还所有保证金吗？")
                        .setMessageGravity(Gravity.CENTER)
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureListener(View.OnClickListener { requestRefund() })
                        .create()
                        .show()
            }
        }

        findViewById<TextView>(R.id.tv_deposit_bill).onClick {
            startActivity<DepositBillActivity>()
        }
    }

    private fun requestRefund() {
        HttpUtil.Builder("demo/auction/auction_bond_order_create")
                .Params("opt", "refund")
                .Obget()
                .applySchedulersLifeLoading(this)
                .map { jsonString -> BaseModel(jsonString) }
                .subscribe({ model: BaseModel ->
                    showToast(model.msg)
                    // The server message is toasted in both cases, but only a true status reads
                    // order_id; the !! checks throw if data or order_id is absent.
                    if (model.status) {
                        val orderID = JsonUtils.getString2(model.data!!, "order_id")!!
                        startActivity<DepositRefundStateActivity>("orderID" to orderID)
                    }
                }, { it.printStackTrace() })
    }

    override fun onRestart() {
        super.onRestart()
        // Refetches the wallet info so a recharge or refund made on another screen shows up here.
        initData()
    }

    fun initListeners() {
    }

    override fun initData() {
        WalletService.fetchWalletInfo(mContext) {
            findViewById<TextView>(R.id.tv_deposit).text = it.auction.bond
        }
    }
}
