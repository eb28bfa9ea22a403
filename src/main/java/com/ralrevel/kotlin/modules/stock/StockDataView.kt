/*
 * Declares the display callbacks a stock data screen implements: one per loaded result type, plus
 * loading, empty, rank-empty, trend-empty and retry states.
 */
package com.ralrevel.kotlin.modules.stock

import com.ralrevel.price.data.CarStockNum
import com.ralrevel.price.data.CarStockSource
import com.ralrevel.price.data.StockRank
import com.ralrevel.price.data.StockTrend
import com.peldevia.viewlibrary.mvp.BaseView

interface StockDataView : BaseView {
    fun showCarStockNum(carStockNum: CarStockNum)
    fun showCarStockSource(carStockSource: CarStockSource)
    fun showStockRank(stockRank: StockRank)
    fun showStockTrend(stockTrend: StockTrend)

    fun showStockLoading()
    fun hideStockLoading()
    fun showEmpty()
    fun showRankEmpty()
    fun showTrendEmpty()
    fun showRetry()
}
