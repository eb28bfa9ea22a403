/*
 * Base activity for view-model screens: after the parent's onCreate it turns off the translucent
 * status bar and paints it a fixed blue.
 */
package com.ralrevel.kotlin.mvvm

import android.os.Bundle
import android.view.WindowManager
import com.ralrevel.mvvm.BaseActivity
import com.ralrevel.price.R

open class BaseVActivity<out T : BaseVM> : BaseActivity<@UnsafeVariance T>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setStatusBarColor(resources.getColor(R.color.blue_2a8cff))
    }
}
