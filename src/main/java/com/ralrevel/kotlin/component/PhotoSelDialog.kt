/*
 * Shows a full-screen choice dialog with a title, an HTML description and an optional image, and
 * reports whether the user picked the camera or the album. newInstance packs the three values into
 * arguments, onCreate reads them back, and onCreateView fills the views and wires the clicks. The
 * photo and album rows send TAKE_PHOTO or ALBUM to the callback set through setOnSelectListener
 * and then dismiss. Cancel and the outer container only dismiss. The callback is held only in a
 * field, not in the arguments.
 */
package com.ralrevel.kotlin.component

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R

class PhotoSelDialog : DialogFragment() {

    private var title: String? = ""
    private var desc: String? = ""
    /**
     * -1 means "no image". onCreateView hides the ImageView for it and otherwise loads it as a
     * resource id.
     */
    private var imgSrc: Int? = -1
    private var listener: StringCallback? = null

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setWindowAnimations(R.style.assess_dialog_anim)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These keys and defaults must match the ones newInstance writes, or the values come back
        // as defaults.
        imgSrc = arguments?.getInt("img_src", -1)
        desc = arguments?.getString("desc", "")
        title = arguments?.getString("title", "")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent. The window size comes from the setLayout call in
        // onActivityCreated instead.
        val view = inflater.inflate(R.layout.layout_photo_sel, null)


        view.findViewById<TextView>(R.id.tv_photograph)
            .setSingleClickListener {
                // With no callback set, this click only closes the dialog.
                listener?.onText(TAKE_PHOTO)
                // The state-loss variant lets the dismiss go ahead even after the host has saved
                // its state.
                dismissAllowingStateLoss()
            }

        view.findViewById<TextView>(R.id.tv_album)
            .setSingleClickListener {
                listener?.onText(ALBUM)
                dismissAllowingStateLoss()
            }

        view.findViewById<TextView>(R.id.tv_cancel)
            .setSingleClickListener {
                dismissAllowingStateLoss()
            }

        view.findViewById<TextView>(R.id.tv_desc).apply {
            // desc is parsed as HTML, so markup such as "<b>x</b>" shows as bold text rather than
            // literal tags.
            text = Html.fromHtml(desc)
        }

        view.findViewById<TextView>(R.id.tv_title).apply {
            text = title
        }
        view.findViewById<ImageView>(R.id.iv_img).apply {
            // For example, newInstance(-1, …) leaves the image GONE, while a drawable id shows it.
            if (imgSrc == -1) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setImageResource(imgSrc!!)
            }
        }
        // A tap on the outer container behaves like Cancel.
        view.findViewById<RelativeLayout>(R.id.rl_container)
            .setSingleClickListener {
                dismissAllowingStateLoss()
            }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        // A window feature must be requested before content is set. It therefore comes before
        // super.onActivityCreated, which puts the view into the dialog.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.apply {
            // The transparent background lets the layout draw the whole MATCH_PARENT area itself.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The translucent status flag lets the dialog window extend under the status bar.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        return dialog
    }

    fun setOnSelectListener(listener: StringCallback) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "PhotoSelDialog"
        const val TAKE_PHOTO = "take_photo"
        const val ALBUM = "album"
        /**
         * Values go through arguments rather than fields, so the fragment framework keeps them
         * when it recreates this fragment.
         */
        fun newInstance(imgSrc: Int, desc: String, title: String): PhotoSelDialog {
            val args = Bundle()
            args.putInt("img_src", imgSrc)
            args.putString("desc", desc)
            args.putString("title", title)
            val fragment = PhotoSelDialog()
            fragment.arguments = args
            return fragment
        }
    }

}
