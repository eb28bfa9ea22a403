/*
 * Shows a centred dialog that cannot be cancelled and holds a seek bar that displays progress but
 * ignores touches. onCreateView inflates the layout and keeps the seek bar, onStart sizes the
 * window, and callers push values through setProgress.
 */
package com.ralrevel.kotlin.modules.offline_check.widgets

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import com.ralrevel.price.R
import org.jetbrains.anko.dip

/**
 *  @description  prograss对话框
 */
class ProgressDialog : DialogFragment() {
    companion object {
        /**
         * Callers can read this fixed name, but cannot reassign it from outside this class.
         */
        var tag :String = "Offline_check.ProgressDialog"
            private set

        fun newInstance() : ProgressDialog {
            return ProgressDialog()
        }
    }
    private var seekBar : SeekBar? = null

    override fun onStart() {
        super.onStart()
        val window = dialog ?.window
        // Replaces the window's default background, so only the inflated layout draws.
        window ?.setBackgroundDrawableResource(android.R.color.transparent)
        val dm = DisplayMetrics()
        val display = activity ?.windowManager ?.defaultDisplay
        display ?.getMetrics(dm)
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        // The dip call turns 290 dp into pixels; the !! throws when the fragment has no context.
        params?.width = context ?.let { it.dip(290) }!!
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        dialog ?.setCancelable(false)
        dialog ?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // This is requested before the dialog's content is set, because window features cannot be
        // added afterwards.
        dialog?.requestWindowFeature(STYLE_NO_TITLE)
        val view = inflater.inflate(R.layout.layout_progress_dialog, null)
        seekBar = view.findViewById(R.id.sk_progress)
        seekBar?.progress = 0
        seekBar?.isClickable = false
        // Swallow touches so the user cannot drag the progress
        seekBar?.setOnTouchListener{_,_->
            true
        }
        return view
    }

    /**
     * This does nothing until onCreateView has stored the seek bar.
     */
    fun setProgress(progress : Int) {
        seekBar?.progress = progress
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
