/*
 * Shows a centered, cancelable dialog with the title and scrollable content of a PremiumChannel.
 * newInstance parcels the channel into the fragment arguments, onCreateView reads it back and
 * binds it to the inflated layout, and onStart sizes the window once the dialog exists. Tapping
 * the confirm view dismisses the dialog.
 */
package com.ralrevel.kotlin.modules.pay

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralrevel.kotlin.data.PremiumChannel
import com.peldevia.amoycar.R
import org.jetbrains.anko.sdk27.coroutines.onClick

class PayPremiumDialogFragment : DialogFragment() {

    companion object {
        val tag = "PayPremiumDialogFragment"
        val argKey = "premium_channel"

        /**
         * The channel travels in the arguments bundle rather than a constructor parameter, so it
         * is restored when the system recreates the fragment.
         */
        fun newInstance(premium_channel: PremiumChannel) =
            PayPremiumDialogFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable(argKey, premium_channel)
                arguments = bundle
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This is null when the arguments or the key are missing, and the title and content then
        // fall back to empty text.
        val premiumChannel = arguments?.getParcelable<PremiumChannel>(argKey)

        val view = inflater.inflate(com.ralrevel.price.R.layout.dialog_fragment_pay_premium, null)
        view.findViewById<TextView>(R.id.tv_sure).onClick {
            // dismissAllowingStateLoss still closes the dialog after the host has saved its state,
            // but the dismissal itself is not recorded in that saved state.
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tv_title).text = premiumChannel?.title ?: ""
        view.findViewById<TextView>(R.id.tv_content).apply {
            text = premiumChannel?.content ?: ""
            // Without a movement method, content longer than the view would be cut off instead of
            // scrolling.
            movementMethod = ScrollingMovementMethod.getInstance()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The dialog window only exists by onStart, so it is adjusted here. The transparent
        // background lets the layout's own background shape show.
        dialog?.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val lp: WindowManager.LayoutParams? = attributes
            lp?.gravity = Gravity.CENTER
            // The width is three quarters of the display width, so a 1080 px wide screen gives an
            // 810 px dialog.
            lp?.width = (displayMetrics.widthPixels * 0.75).toInt()
            attributes = lp
        }
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
