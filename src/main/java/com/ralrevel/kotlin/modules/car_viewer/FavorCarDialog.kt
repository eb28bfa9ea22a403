/*
 * Shows a full-screen dialog that cannot be cancelled by back or outside taps, with two contact
 * buttons and a close icon, and forwards each button tap to a ContactListener given through
 * setListener. Window setup is spread over lifecycle callbacks: the translucent status flag is set
 * when the dialog is created, no title and a transparent full-size window once the activity is
 * created, and the animation and cancel rules on start. show adds the fragment through a
 * transaction committed allowing state loss, so it does not throw if the host has already saved
 * its state. Until setListener is called, taps on the contact buttons are ignored.
 */
package com.ralrevel.kotlin.modules.car_viewer

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import kotlinx.android.synthetic.main.layout_favor_car.view.*

class FavorCarDialog : DialogFragment() {
    private var listener: ContactListener? = null

    override fun onStart() {
        super.onStart()
        dialog?.window?.setWindowAnimations(R.style.assess_dialog_anim)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false) //外部点击失效
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the layout's root params are not applied; the window is
        // sized to match the parent in onActivityCreated instead.
        val v = inflater.inflate(R.layout.layout_favor_car, null)
        v.tv_contact_owner.setSingleClickListener {
            listener?.onContactOwnerClick()
        }
        v.tv_contact_me.setSingleClickListener {
            listener?.onContactMeClick()
        }
        v.iv_close.setSingleClickListener {
            dismissAllowingStateLoss()
        }
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Must run before super.onActivityCreated, which sets the dialog's content view, because a
        // window feature has to be requested before content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        transaction?.add(this@FavorCarDialog, tag)
        transaction?.commitAllowingStateLoss()
    }

    fun setListener(listener: ContactListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        const val TAG = "FavorCarDialog"
        //获取一个FavorCarDialog对象
        fun create(): FavorCarDialog {
            return FavorCarDialog()
        }
    }
}
