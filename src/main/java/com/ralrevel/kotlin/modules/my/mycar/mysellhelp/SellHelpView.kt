/*
 * Callbacks SellHelpPresenter uses to hand list, detail and delete outcomes to the screen.
 * showList gets the refresh flag the list request was made with, and showLoadError may get null
 * when no server message exists.
 */
package com.ralrevel.kotlin.modules.my.mycar.mysellhelp

import com.ralrevel.price.data.sellhelp.MySellHelpInfo
import com.ralrevel.price.data.sellhelp.SellHelpDetailInfo
import com.peldevia.viewlibrary.mvp.BaseView

interface SellHelpView : BaseView {
    /**
     * 显示列表
     */
    fun showList(refresh: Boolean, rows: ArrayList<MySellHelpInfo>)

    /**
     * 显示获取详情错误
     */
    fun showDetailError(msg: String)

    /**
     * 显示详情
     */
    fun showDetail(data: SellHelpDetailInfo?)

    /**
     * 显示加载列表错误
     */
    fun showLoadError(msg: String?)

    /**
     * 显示删除结果
     */
    fun showDeleteResult(deleteSuc: Boolean, msg: String)
}
