/*
 * Shows a dialog that breaks a PayDetail into its total, its sale, a price for each item and a pay
 * action. newInstance puts the PayDetail into the arguments and keeps the pay and free callbacks
 * in fields. onCreateView reads the arguments back, fills the views and wires the clicks. onStart
 * then sizes the dialog window and pins it to the bottom of the screen. Every click handler closes
 * the dialog with dismissAllowingStateLoss, and the two buttons call their stored listener only
 * after dismissing.
 */
package com.ralrevel.kotlin.modules.pay

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.data.PayDetail
import com.ralrevel.kotlin.data.PayItem
import com.ralrevel.price.R
import com.branerio.imui.ui.singleClick
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class PayDetailDialogFragment : DialogFragment() {
    /**
     * Only newInstance sets these, and they are not saved in the arguments, so a fragment
     * recreated by the system has null listeners and its buttons then only dismiss.
     */
    private var payListener: View.OnClickListener? = null
    private var freeListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.PayDetailDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_pay_detail, null)

        // A missing argument leaves payDetail null, and every read below then falls back to 0.0,
        // false or the default text.
        val payDetail: PayDetail? = arguments?.getParcelable(PAY_DETAIL_KEY)

        view.findViewById<TextView>(R.id.tv_total).text = PriceFormatter.formatPrice(payDetail?.total
                ?: 0.0)
        view.findViewById<TextView>(R.id.tv_sale).text = PriceFormatter.formatPrice(payDetail?.sale ?: 0.0)

        // 点击后关闭弹窗
        view.onClick { this@PayDetailDialogFragment.dismissAllowingStateLoss() }

        val rvDetail = view.findViewById<RecyclerView>(R.id.rv_detail)
        // The adapter is attached only when there is at least one item; with a null or empty list
        // the RecyclerView stays without an adapter.
        if (payDetail?.item.isNullOrEmpty().not()) {
            rvDetail.adapter = RBAdapter<PayItem>(context)
                    .setLayoutId(R.layout.item_dialog_pay_detail)
                    .withData(payDetail?.item)
                    .setConverter(object : ItemConverter<PayItem> {
                        override fun convert(holder: ViewHelper, t: PayItem) {
                            holder.setText(com.peldevia.amoycar.R.id.tv_name, t.name)
                            (holder.findView<View>(R.id.tv_label) as TextView).also {
                                // A positive price uses R.color.gray333333; zero or negative
                                // prices, such as a line of -5.0, use R.color.yellowff6600.
                                it.setTextColor(resources.getColor(if (t.price > 0) R.color.gray333333 else R.color.yellowff6600))
                                it.text = PriceFormatter.formatPrice(t.price)
                            }
                            // Tapping any row also closes the dialog, the same as tapping the root
                            // view.
                            holder.itemView.onClick { this@PayDetailDialogFragment.dismissAllowingStateLoss() }

                        }
                    })
        }
        view.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_price).text = PriceFormatter.formatPrice(payDetail?.total ?: 0.0)
        // The sale is negated for display, so a sale of 5.0 is formatted from -5.0.
        view.findViewById<TextView>(R.id.tv_discount).text = PriceFormatter.formatPrice(-(payDetail?.sale
                ?: 0.0))
        val payBt = view.findViewById<TextView>(R.id.pay_bt).apply {
            // The pay_bt visibility follows isFree through showOrGone, and a missing PayDetail
            // counts as not free.
            showOrGone(payDetail?.isFree ?: false)
        }
        val tvPayAction = view.findViewById<TextView>(R.id.tv_pay_action)
        tvPayAction.text = payDetail?.text ?: "去支付"
        // Free orders get a 90dp action width and others 120dp; dip converts the value to pixels
        // for this context's density.
        tvPayAction.layoutParams.width = if (payDetail?.isFree ?: false) tvPayAction.context.dip(90) else tvPayAction.context.dip(120)

        // Dismissing happens first, then the stored listener runs, and the listener's lambda never
        // looks at the view it is passed.
        tvPayAction.singleClick {
            this@PayDetailDialogFragment.dismissAllowingStateLoss()
            payListener?.onClick(tvPayAction)
        }
        payBt.singleClick {
            this@PayDetailDialogFragment.dismissAllowingStateLoss()
            freeListener?.onClick(payBt)
        }
        return view
    }

    /**
     * The dialog exists by onStart, so its window is set here: pinned to the bottom-start corner
     * at full display width with zero offsets, and back or an outside tap cancels it.
     */
    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        val outMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(outMetrics)
        val params = dialogWindow?.attributes
        params?.apply {
            gravity = Gravity.START or Gravity.BOTTOM
            width = outMetrics.widthPixels
            x = 0
            y = 0
        }
        // Writing the attributes back to the window is what applies the new gravity, width and
        // offsets.
        dialogWindow?.attributes = params
        dialog?.setCancelable(true)//用户可以点击后退键关闭Dialog
        dialog?.setCanceledOnTouchOutside(true)//用户可以点击外面关闭Dialog
    }

    companion object {
        val logTag: String = "PayDetailDialogFragment"
        val PAY_DETAIL_KEY = "pay_detail"
        /**
         * The PayDetail travels in the arguments under PAY_DETAIL_KEY, which onCreateView reads
         * back, while each callback is wrapped as a click listener in a field.
         */
        fun newInstance(payDetail: PayDetail, pay: () -> Unit, free: () -> Unit): PayDetailDialogFragment {
            val bundle = Bundle().apply {
                putParcelable(PAY_DETAIL_KEY, payDetail)
            }
            return PayDetailDialogFragment().apply {
                arguments = bundle
                payListener = PayClickListener(pay)
                freeListener = FreeClickListener(free)
            }
        }
    }
}
