/*
 * Declares the stock query screen's two actions: reload saved history, and open results.
 */
package com.ralrevel.kotlin.modules.stock

import com.ralrevel.price.data.StockQueryParams
import com.peldevia.viewlibrary.mvp.BaseView

interface StockQueryView: BaseView {
    fun loadHistory()
    fun openStockAmount(params: StockQueryParams)
}
