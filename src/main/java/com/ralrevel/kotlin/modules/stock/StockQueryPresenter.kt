/*
 * Fetches four kinds of stock data for one StockQueryParams and passes each result to the view.
 * Each method signs a text built from parameter names and values with Crypt.doSign, and sends
 * those values plus the signature to its endpoint. It then wraps the reply in BaseModel and, when
 * status is true, parses data into a typed object for the view. A false status or an error calls
 * an empty or retry method on the view instead. Rank and trend use GET with
 * applySchedulersWithLife, while stock count and source use POST with applySchedulersLifeLoading.
 */
package com.ralrevel.kotlin.modules.stock

import android.content.Context
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.price.data.CarStockNum
import com.ralrevel.price.data.CarStockSource
import com.ralrevel.price.data.StockQueryParams
import com.ralrevel.price.data.StockRank
import com.ralrevel.price.data.StockTrend
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.SharedUtil
import com.common.crypt.Crypt
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil

class StockQueryPresenter(
	val mContext: Context,
	val mView: StockDataView
) {

	fun loadStockRank(params: StockQueryParams) {
		// Example: username 138, brand 1, series 2 and city 3 give the signed text
		// tel138brand1series2city3; with no username the text is brand1series2city3.
		val username = SharedUtil.getString(mContext, "username")
		// the stored user name is part of the signed text only when it is present
		val sign = if (username != null) Crypt.doSign(
			mContext,
			"tel"+username + "brand" +params.brand + "series"+params.series + "city"+params.city
		)
		else
			Crypt.doSign(mContext, "brand" + params.brand + "series"+params.series + "city"+params.city)

		// Rank queries leave out prov, both in the request and in the signed text.
		HttpUtil.Builder("/pro/v1/estimate/stock-rank").Params("brand", params.brand.toString())
			.Params("series", params.series.toString()).Params("city", params.city.toString())
			.Params("sign", sign).Obget()
			.applySchedulersWithLife(mView)
			.map {
				BaseModel(it)
			}
			.subscribe({
				val jsonOBJ = it
				// A false status and a failed request both end in showRankEmpty, so the view shows
				// the same state for either case.
				if (jsonOBJ.status) {
					val rank = JsonUtil.fromJson(jsonOBJ.data, StockRank::class.java) as StockRank
					mView.showStockRank(rank)
				} else {
					mView.showRankEmpty()
				}
			}, {
				mView.showRankEmpty()
				// The error is only logged, after the view has been updated.
				it.printStackTrace()
			})

	}

	fun loadStockTrend(params: StockQueryParams) {
		// The signed text follows the parameter order brand, series, prov, city; with brand 1,
		// series 2, prov 4 and city 3 it is brand1series2prov4city3.
		val sign = Crypt.doSign(
			mContext,
			"brand" + params.brand + "series"+params.series + "prov"+params.prov + "city" + params.city
		)
		HttpUtil.Builder("/pro/v1/estimate/stock_trend").Params("brand", params.brand.toString())
				.Params("series", params.series.toString()).Params("prov", params.prov.toString())
				.Params("city", params.city.toString()).Params("sign", sign).Obget()
				.applySchedulersWithLife(mView).map {
					BaseModel(it)
				}.subscribe({
					var jsonObj = it
					if (jsonObj.status) {
						val stockTrend = JsonUtil.fromJson(jsonObj.data, StockTrend::class.java) as StockTrend
						mView.showStockTrend(stockTrend)
					} else {
						mView.showTrendEmpty()
					}
				}, {
					mView.showTrendEmpty()
					it.printStackTrace()
				})
	}

	fun loadCarStockNum(params: StockQueryParams) {
		val sign = Crypt.doSign(
			mContext,
			"brand" + params.brand + "series"+params.series + "prov"+params.prov + "city" + params.city
		)
		// Unlike rank and trend, this request is a POST and uses the loading variant of the
		// lifecycle schedulers.
		HttpUtil.Builder("/pro/v2/estimate/stock").Params("brand", params.brand.toString()).Params(
			"series",
			params.series.toString()
		).Params("prov", params.prov.toString()).Params("city", params.city.toString()).Params("sign", sign)
				.Obpost()
				.applySchedulersLifeLoading(mView)
				.map {
					BaseModel(it)
				}.subscribe({
					if (it.status) {
						val carStockNum = JsonUtil.fromJson(it.data, CarStockNum::class.java) as CarStockNum
						mView.showCarStockNum(carStockNum)
					} else {
						mView.showEmpty()
					}
				}, {
					mView.showEmpty()
					it.printStackTrace()
				})
	}

	fun loadCarStockSource(params: StockQueryParams) {
		// Signs the same text as loadCarStockNum, but computes it inline as the value of the sign
		// parameter.
		HttpUtil.Builder("/pro/v2/estimate/source_stock").Params("brand", params.brand.toString()).Params(
			"series",
			params.series.toString()
		).Params("prov", params.prov.toString()).Params("city", params.city.toString()).Params("sign", Crypt.doSign(
			mContext,
			"brand" + params.brand + "series"+params.series + "prov"+params.prov + "city" + params.city
		)).Obpost()
				.applySchedulersLifeLoading(mView)
				.map {
					BaseModel(it)
				}.subscribe({
					var jsonObj = it
					if (jsonObj.status) {
							mView.showCarStockSource(JsonUtil.fromJson(jsonObj.data, CarStockSource::class.java) as CarStockSource)
					} else {
						// On a false status or an error, this request asks the view to offer a
						// retry instead of showing an empty state.
						mView.showRetry()
					}
				}, {
					mView.showRetry()
					it.printStackTrace()
				})
	}
}
