/*
 * Shows a loading dialog with a spinning image. onCreate sets the content layout, show starts an
 * endless rotation on iv_load_circle, and dismiss clears it before closing. A null message is
 * replaced with a default text.
 */
package com.ralrevel.commonboot.base

import android.content.Context
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.ralrevel.commonboot.R
import kotlin.LazyThreadSafetyMode

/**
 * 加载提示框
 *
 */
class LoadingDialog(context: Context) : AlertDialog(context, R.style.BootLoadingDialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cancelable, so the back key can close the dialog without hideLoading being called.
        setCancelable(true)
        setContentView(R.layout.boot_dialog_load_content)
    }

    /**
     * Turns the image a full 360 degrees about its own centre every 1000 ms, with a linear
     * interpolator and endless repeats, so it spins at one steady turn per second. One instance is
     * shared by every show.
     */
    private val animation: RotateAnimation by lazy(LazyThreadSafetyMode.NONE) {
        RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            this.duration = 1000
            this.repeatCount = Animation.INFINITE
            this.interpolator = LinearInterpolator()
        }
    }

    override fun show() {
        // The first super.show runs onCreate, so iv_load_circle can be found only after this call.
        super.show()
        //开始动画
        if (findViewById<ImageView>(R.id.iv_load_circle) != null) {
            findViewById<ImageView>(R.id.iv_load_circle)?.startAnimation(animation)
        }
    }

    override fun dismiss() {
        if (findViewById<ImageView>(R.id.iv_load_circle) != null) {
            //清除动画
            findViewById<ImageView>(R.id.iv_load_circle)?.clearAnimation()
        }
        // The animation is cleared first, so the endless rotation stops before the window goes
        // away.
        super.dismiss()
    }

    override fun setMessage(msg: CharSequence?) {
        if (msg == null) {
            super.setMessage("加载中")
        } else {
            super.setMessage(msg)
        }
    }
}
