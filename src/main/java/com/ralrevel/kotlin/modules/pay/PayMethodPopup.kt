/*
 * Builds a payment-method chooser as a PopupWindow and returns it without showing it, so the
 * caller shows it. Three checkboxes (gold, Alipay, WeChat) act as one radio group through their
 * change listeners, which also rewrite the price and discount labels. The starting selection comes
 * from payType and is set after the listeners are attached, so the chosen box's listener fills in
 * the price. Confirming dismisses the popup and passes a pay code string to pay. The host activity
 * is dimmed as soon as the popup is built and is brightened again when it is dismissed.
 */
package com.ralrevel.kotlin.modules.pay

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.TextView
import com.ralrevel.kotlin.util.formatFloat
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.Payment
import com.ralrevel.price.util.UIUtil

object PayMethodPopup{
    /**
     * context must be an Activity because it is cast for the background dimming; vipPrice is used
     * only with gold and priceType 999, and coinDiscount only drives the labels.
     */
    fun createPayMethodPopup(
        context: Context,
        payType: Payment.PayType,
        coinDesc: String,
        vipPrice: Float,
        price: Float,
        coinDiscount: Float,
        priceType: Int,
        pay: (payType: String) -> Unit
    ): PopupWindow {


        val contentView =
            LayoutInflater.from(context).inflate(R.layout.pop_pay_method_layout, null, false)
        val payMethodPop = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Focusable plus outside-touchable lets a touch outside the window dismiss it, which runs
        // the dismiss listener that restores the background.
        payMethodPop.isFocusable = true
        payMethodPop.animationStyle = R.style.assess_dialog_anim
        payMethodPop.isOutsideTouchable = true
        // Dimming happens at build time, not show time; the dismiss listener below is the only
        // place that sets alpha back to 1.
        UIUtil.setBackgroundAlpha(context as Activity, 0.5f)//使背景变暗

        payMethodPop.setBackgroundDrawable(ColorDrawable(0))
        payMethodPop.setOnDismissListener {
            UIUtil.setBackgroundAlpha(context as Activity, 1f)//使背景亮起
        }
        contentView.findViewById<TextView>(R.id.tv_tuijian).setText(coinDesc)
        val tvPrice = contentView.findViewById<TextView>(R.id.tv_price)
        tvPrice.setText("￥" + formatFloat(price))
        val tvCutPrice = contentView.findViewById<TextView>(R.id.tv_cut_price)
        val tvGoldTip = contentView.findViewById<TextView>(R.id.tv_gold_tip)
        // Initial discount text for a coin payment with a positive discount; the gold listener may
        // overwrite it once the initial selection runs.
        if (payType.isCoin() && coinDiscount > 0) {
            tvGoldTip.setText("金币支付（优惠" + formatFloat(coinDiscount) + "元）")
            tvCutPrice.setText("（金币优惠￥" + formatFloat(coinDiscount) + "）")
        }

        val ckGold = contentView.findViewById<CheckBox>(R.id.ck_gold)!!
        val ckAlipay = contentView.findViewById<CheckBox>(R.id.ck_alipay)!!
        val ckWechat = contentView.findViewById<CheckBox>(R.id.ck_wechat)!!
        // Together with the other two listeners, this keeps exactly one box checked. Unchecking
        // the only checked box re-checks it. Checking a box unchecks the others, and their
        // listeners then see a checked box and leave themselves off.
        ckGold.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, checked: Boolean) {
                if (!checked) {
                    if (!ckAlipay.isChecked() && !ckWechat.isChecked()) {
                        ckGold.setChecked(true)
                    }
                }
                if (checked) {
                    ckAlipay.setChecked(false)
                    ckWechat.setChecked(false)
                    // For example, priceType 999 with vipPrice 8.5 shows 8.5, and any other
                    // priceType shows price; a negative vipPrice such as -1 is clamped to 0.
                    var realCost = if (priceType == 999) vipPrice else price
                    if (realCost < 0f) {
                        realCost = 0f
                    }
                    tvPrice.setText("￥" + formatFloat(realCost))
                    // The cut-price line is shown only in this case; the Alipay and WeChat
                    // listeners hide it again.
                    if (payType.isCoin() && coinDiscount > 0f && priceType == 999) {
                        tvCutPrice.showView()
                        tvGoldTip.setText("金币支付（优惠" + formatFloat(coinDiscount) + "元）")
                    } else {
                        tvGoldTip.setText("金币支付")
                    }
                }

            }

        })
        ckAlipay.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if (!p1) {
                    if (!ckGold.isChecked() && !ckWechat.isChecked()) {
                        ckAlipay.setChecked(true)
                    }
                }
                if (p1) {
                    ckGold.setChecked(false)
                    ckWechat.setChecked(false)
                    // Non-gold methods always show the plain price with no discount line.
                    tvPrice.setText("￥" + formatFloat(price))
                    tvCutPrice.goneView()
                }
            }

        })
        ckWechat.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if (!p1) {
                    if (!ckAlipay.isChecked() && !ckGold.isChecked()) {
                        ckWechat.setChecked(true)
                    }
                }
                if (p1) {
                    ckAlipay.setChecked(false)
                    ckGold.setChecked(false)
                    tvPrice.setText("￥" + formatFloat(price))
                    tvCutPrice.goneView()
                }
            }

        })
        // The gold row is made visible only for a coin payment. When WeChat is allowed alongside
        // Alipay, WeChat is preselected rather than Alipay.
        if (payType.isCoin()) {
            val flGold = contentView.findViewById<View>(R.id.fl_gold)
            flGold.showView()
            ckGold.setChecked(true)
        } else if (payType.isAli() && !payType.isWxpay()) {
            ckAlipay.setChecked(true)
        } else {
            ckWechat.setChecked(true)
        }
        // Each third-party row is visible only if payType allows that method.
        val fl_wxpay = contentView.findViewById<View>(R.id.fl_wxpay)
        fl_wxpay.showOrGone(payType.isWxpay())
        val fl_alipay = contentView.findViewById<View>(R.id.fl_alipay)
        fl_alipay.showOrGone(payType.isAli())
        val tvCancel = contentView.findViewById<View>(com.ralrevel.commonepc.R.id.tv_cancel)
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                payMethodPop.dismiss()
            }

        })
        val tv_sure_pay = contentView.findViewById<View>(R.id.tv_sure_pay)!!
        tv_sure_pay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                payMethodPop.dismiss()
                // One box is always checked, so this default is used only when WeChat is the
                // choice; the popup is dismissed before pay runs, so the background is already
                // restored.
                var payCode = "wechart"
                if (ckAlipay.isChecked()) {
                    payCode = "alipay"
                } else if (ckGold.isChecked()) {
                    payCode = "gold"
                }
                pay.invoke(payCode)
            }

        })
        return payMethodPop
    }
}
