/*
 * Sets a custom toast look and enables AutoSize multi-process screen adaptation for the app, with
 * init as the single entry point. The toast style builds each toast as a centered ToastView with
 * white text on a rounded, semi-transparent black background.
 */
package com.ralrevel.kotlin.modules.application

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import com.ralrevel.price.R
import com.xhe.toasty.ToastView
import com.xhe.toasty.f
import me.jessyan.autosize.AutoSize
import org.jetbrains.anko.dip

/**
 * Initializes the toast style and AutoSize.
 */
object AppInitializer2 {

    /**
     * The toast style is installed before AutoSize.
     */
    fun init(context: Context) {
        initToast(context)
        initAutoSize(context)
    }

    private fun initToast(context: Context) {
        f.a(ToastStyle(context))
    }

    private fun initAutoSize(context: Context) {
        AutoSize.initCompatMultiProcess(context)
    }

    class ToastStyle(private val context: Context) : com.xhe.toasty.d_2() {
        override fun a(activity: Activity?): com.xhe.toasty.a.c_2 {
            val toastView = ToastView(activity)
            toastView.textSize = 16f
            // The text color comes from the context given to ToastStyle, not from the activity
            // passed in.
            toastView.setTextColor(context.resources.getColor(R.color.white))
            toastView.gravity = Gravity.CENTER
            // Zero x and y offsets put the shadow evenly around the text.
            toastView.setShadowLayer(2.75f, 0f, 0f, -0x45000000)

            // The dip calls convert dp to pixels for the current screen density, so padding and
            // corner radius keep their proportions across devices.
            toastView.setPadding(context.dip(18f), context.dip(8f), context.dip(18f), context.dip(8f))
            val background = GradientDrawable()
            background.cornerRadius = context.dip(6f).toFloat()
            background.setColor(Color.BLACK)
            // GradientDrawable alpha ranges from 0 to 255, so 200 leaves the black background
            // mostly opaque.
            background.alpha = 200
            toastView.setBackgroundDrawable(background)
            return toastView
        }
    }
}
