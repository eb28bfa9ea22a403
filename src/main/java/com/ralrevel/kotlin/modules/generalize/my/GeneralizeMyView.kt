/*
 * Presenter callback contract; onCoinChanged fires only after a coin change succeeds.
 */
package com.ralrevel.kotlin.modules.generalize.my

import com.peldevia.viewlibrary.mvp.BaseView

interface GeneralizeMyView : BaseView {

    /**
     * 如果币变化了则进行回调
     */
    fun onCoinChanged()
}
