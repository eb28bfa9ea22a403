/*
 * Shows a cancelable guide dialog from a layout resource, with two buttons. Each button records in
 * shared preferences that the guide was seen and under which version code, then dismisses. The
 * second button also sends a tracking event and opens EditJobLogActivity. Window size and
 * background are set in onStart, when the dialog window exists.
 */
package com.ralrevel.kotlin.modules.job_log

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.data.Constant
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.SharedUtil2
import com.peldevia.utillibrary.NetworkUtil
import org.jetbrains.anko.startActivity

class JobLogDialog : DialogFragment() {

    override fun onStart() {
        super.onStart()
        // The transparent drawable replaces the default window background, so only the inflated
        // layout is drawn.
        val window = dialog?.window
        window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
        }

        val metrics = DisplayMetrics()

        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        window?.attributes?.run {
            gravity = Gravity.CENTER
            // Width is 75% of the screen, e.g. 1080px wide gives 810px. If there is no activity,
            // the metrics stay at zero and the width becomes 0.
            width = (metrics.widthPixels * 0.75).toInt()
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Assigning the attributes back to the window is what applies the new gravity and
            // size.
            window?.attributes = this
        }
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so the root's XML layout params are dropped and the width comes
        // from onStart instead.
        val view: View = inflater.inflate(R.layout.layout_job_log_dialog, null);
        view.findViewById<TextView>(com.ralrevel.commonepc.R.id.tv_cancel).setSingleClickListener {
            saveAddJobLogState()
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tv_to_job_log).setSingleClickListener {
            EventTracker(context)
                .addParam("来源", "业务日志新用户引导弹框")
                .track("进入业务日志添加页")
            // Saves state before leaving. dismissAllowingStateLoss avoids an exception if the
            // activity has already saved its state.
            saveAddJobLogState()
            requireActivity().startActivity<EditJobLogActivity>()
            dismissAllowingStateLoss()
        }
        return view
    }

    /**
     * Called by both buttons only; a back press or an outside touch closes the dialog without
     * writing these values.
     */
    private fun saveAddJobLogState() {
        /*
       * 关闭引导弹框时保存状态，标记为该用户已经弹出过该窗口
       * */
        SharedUtil2.putBoolean(context, Constant.SHOW_ADD_JOB_LOG, false)
        /*
        * 记录该用户看过引导弹框时的版本号
        * */
        SharedUtil2.putInt(context, Constant.SHOW_ADD_JOB_LOG_VERSION, NetworkUtil.getVersionCode(context, 0))
    }

    companion object {
        const val TAG: String = "JobLogDialog"

        fun createInstance(): JobLogDialog {
            return JobLogDialog()
        }
    }
}
