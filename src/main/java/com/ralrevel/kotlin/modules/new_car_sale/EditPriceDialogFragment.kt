/*
 * Shows a centered dialog that displays the current wholesale and retail prices and lets the user
 * type new ones. newInstance stores the three prices in the arguments bundle, onCreate copies them
 * into fields, and onCreateView builds the view from those fields. Cancel calls onReset and
 * dismisses the dialog. Confirm runs validatePrices and, only if every check passes, hands both
 * entered strings to onCitiesChanged. Button presses reach no one until setListener has supplied a
 * listener.
 */
package com.ralrevel.kotlin.modules.new_car_sale

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R

// 价格编辑弹窗回调接口
interface PriceEditListener {
    // 确认新的批发价和零售价
    fun onCitiesChanged(wholeSalePrice: String, retailPrice: String)
    // 取消编辑
    fun onReset()
}

class EditPriceDialogFragment : DialogFragment() {
    companion object {
        val TAG: String = EditPriceDialogFragment::class.java.simpleName
        /**
         * These keys must match the ones read in onCreate; an empty guidance price turns off the
         * range checks in validatePrices.
         */
        fun newInstance(curWholeSalePrice:String, curRetailPrice:String, guidance_price:String): EditPriceDialogFragment {
            val args = Bundle()
            args.putString("whole_sale_price", curWholeSalePrice)
            args.putString("retail_price", curRetailPrice)
            args.putString("guidance_price", guidance_price)
            val fragment = EditPriceDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The listener is kept only in this field and not in the arguments, so a fragment recreated by
     * the system has no listener until setListener is called again.
     */
    private var listener: PriceEditListener? = null

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val lp = dialog?.window?.attributes

        lp?.gravity = Gravity.CENTER
        // The width is 80% of the display width, e.g. 1080 px gives 864 px; the height follows the
        // content.
        lp?.width = (metrics.widthPixels * 0.8).toInt()
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        dialog?.window?.attributes = lp


        // With both turned off, back presses and outside taps cannot close the dialog, so the
        // cancel button is the in-dialog way out and the one that calls onReset.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }
    private var wholeSalePrice = ""
    private var retailPrice = ""
    private var guidancePrice = ""
    /**
     * A missing argument becomes an empty string, so the later checks can rely on non-null fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wholeSalePrice = arguments?.getString("whole_sale_price", "")?:""
        retailPrice = arguments?.getString("retail_price", "")?:""
        guidancePrice = arguments?.getString("guidance_price", "")?:""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(STYLE_NO_TITLE)
        val dialogView = inflater.inflate(R.layout.layout_edit_price_dialog, null)
        val tvCurWholeSalePrice = dialogView.findViewById<TextView>(R.id.tv_cur_whole_sale_price)
        val vDivider = dialogView.findViewById<View>(com.ralrevel.commonepc.R.id.v_divider)
        val llCurRetail = dialogView.findViewById<LinearLayout>(R.id.ll_cur_retail)
        val llNewRetail = dialogView.findViewById<LinearLayout>(R.id.ll_new_retail)
        tvCurWholeSalePrice.text = wholeSalePrice + "万元"
        val tvCurRetailPrice = dialogView.findViewById<TextView>(R.id.tv_cur_retail_price)
        // No usable retail price (empty or exactly "0.00") hides the divider and both retail rows.
        if (retailPrice.isEmpty() || retailPrice == "0.00") {
            vDivider.goneView()
            llCurRetail.goneView()
            llNewRetail.goneView()
        }
        tvCurRetailPrice.text = retailPrice +"万元"
        val etNewWholeSalePrice = dialogView.findViewById<EditText>(R.id.et_new_whole_sale_price)
        etNewWholeSalePrice.addTextChangedListener(DecimalInputWatcher(etNewWholeSalePrice))
        val etNewRetailPrice = dialogView.findViewById<EditText>(R.id.et_new_retail_price)
        etNewRetailPrice.addTextChangedListener(DecimalInputWatcher(etNewRetailPrice))
        dialogView.findViewById<TextView>(com.ralrevel.commonepc.R.id.tv_cancel).setSingleClickListener {
            listener?.onReset()
            dismissAllowingStateLoss()
        }

        dialogView.findViewById<TextView>(R.id.tv_confirm).setSingleClickListener {
            val newWholeSalePrice = etNewWholeSalePrice.text.toString()
            val newRetailPrice = etNewRetailPrice.text.toString()
            // hasRetail uses the same test as the hiding rule above, so the retail checks apply
            // only when the retail inputs are visible.
            if (!validatePrices(newWholeSalePrice, newRetailPrice, retailPrice.isNotEmpty() && retailPrice != "0.00"))
                return@setSingleClickListener
            // Confirm does not dismiss the dialog; it stays open after a successful submit unless
            // the listener closes it.
            listener?.onCitiesChanged(newWholeSalePrice, newRetailPrice)
        }
        return dialogView
    }

    /**
     * Runs the checks in order and stops at the first failure, showing one toast and returning
     * false. Wholesale is always checked, while the retail checks need hasRetail.
     */
    private fun validatePrices(newWholeSalePrice: String, newRetailPrice: String, hasRetail: Boolean): Boolean {
        if (newWholeSalePrice == "0") {
            Toast.makeText(requireActivity(), "批发价不能为0", Toast.LENGTH_SHORT).show()
            return false
        }
        if (newWholeSalePrice.isEmpty()) {
            Toast.makeText(requireActivity(), "请输入批售价", Toast.LENGTH_SHORT).show()
            return false
        }
        // The accepted range is 30% to 200% of the guidance price: with a guidance price of 20,
        // values from 6 to 40 pass, while 5 or 41 are rejected.
        if (guidancePrice.isNotEmpty() && (newWholeSalePrice.toFloat() < guidancePrice.toFloat() * 0.3 || newWholeSalePrice.toFloat() > guidancePrice.toFloat() * 2)) {
            Toast.makeText(requireActivity(), "请输入合理的批售价", Toast.LENGTH_SHORT).show()
            return false
        }
        if (hasRetail && newRetailPrice.isEmpty()) {
            Toast.makeText(requireActivity(), "请输入新零售价", Toast.LENGTH_SHORT).show()
            return false
        }
        if (hasRetail && newRetailPrice == "0") {
            Toast.makeText(requireActivity(), "零售价不能为0", Toast.LENGTH_SHORT).show()
            return false
        }
        if (hasRetail && guidancePrice.isNotEmpty() && (newRetailPrice.toFloat() < guidancePrice.toFloat() * 0.3 || newRetailPrice.toFloat() > guidancePrice.toFloat() * 2)) {
            Toast.makeText(requireActivity(), "请输入合理的零售价", Toast.LENGTH_SHORT).show()
            return false
        }
        // A wholesale price above the retail price is rejected, e.g. 12 against 11.5; equal prices
        // pass because the difference is 0.
        if (hasRetail && newRetailPrice.isNotEmpty() && newWholeSalePrice.toFloat() - newRetailPrice.toFloat() > 0) {
            Toast.makeText(requireActivity(), "批发价不能大于零售价", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Call this right after newInstance and before showing the dialog, so the button callbacks
     * have a target.
     */
    fun setListener(listener: PriceEditListener) {
        this.listener = listener
    }
}
