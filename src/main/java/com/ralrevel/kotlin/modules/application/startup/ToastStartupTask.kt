/*
 * A startup task that installs a toast style, registers a ToastRegistry factory and then starts
 * AutoSize's multi-process setup. ToastStyleProvider builds each toast as a ToastView with
 * centered white 16sp text and a soft shadow. It pads the text 18dp on the sides and 8dp top and
 * bottom, over a black, rounded, partly transparent background.
 */
package com.ralrevel.kotlin.modules.application.startup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.mvvm.ui.ToastFactory
import com.ralrevel.mvvm.ui.ToastRegistry
import com.ralrevel.price.R
import com.xhe.toasty.ToastView
import com.xhe.toasty.a.c_2
import com.xhe.toasty.d_2
import com.xhe.toasty.f
import me.jessyan.autosize.AutoSize
import org.jetbrains.anko.dip

/**
 * Toast 配置与 Auto size 配置启动任务
 */
class ToastStartupTask : InitTask {

    override fun execute() {
        val context = DingjiaApplication.instance
        f.a(ToastStyleProvider(context))
        // The mvvm screens' toasts: shown by Toasty, in the style above, on the screen that asks.
        ToastRegistry.setToastFactory(object : ToastFactory<Activity>() {
            // create returns the activity itself, so the view that show receives is that same
            // activity.
            override fun create(activity: Activity): Activity = activity
            override fun show(view: Activity?, msg: CharSequence) = f.show(view, msg)
        })
        AutoSize.initCompatMultiProcess(context)
    }

    private class ToastStyleProvider(private val application: DingjiaApplication) : d_2() {

        override fun a(outerActivity: Activity?): c_2 {
            val view = ToastView(outerActivity)
            view.textSize = 16f
            view.setTextColor(application.resources.getColor(R.color.white))
            view.gravity = Gravity.CENTER
            view.setShadowLayer(2.75f, 0f, 0f, -0x45000000)
            // dip converts dp to pixels with the application's display density. For example, 18 at
            // density 2 gives 36 px.
            view.setPadding(application.dip(18f), application.dip(8f), application.dip(18f), application.dip(8f))
            val drawable = GradientDrawable()
            drawable.cornerRadius = application.dip(6f).toFloat()
            drawable.setColor(Color.BLACK)
            // An alpha of 200 out of 255 leaves the black background about 78% opaque.
            drawable.alpha = 200
            view.setBackgroundDrawable(drawable)
            return view
        }

    }
}
