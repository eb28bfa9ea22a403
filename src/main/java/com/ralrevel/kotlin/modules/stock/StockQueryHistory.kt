/*
 * Keeps a history of stock queries in shared preferences as a JSON list. query records the
 * parameters, then asks the view to open the stock amount screen. Recording stamps the current
 * time on them, rebuilds the stored list with the new entry first, saves it under one key and asks
 * the view to reload its history.
 */
package com.ralrevel.kotlin.modules.stock

import android.content.Context
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.price.data.StockQueryParams
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.SharedUtil
import com.google.gson.reflect.TypeToken
import rx.Observable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class StockQueryHistory(
	val mContext: Context,
	val mView: StockQueryView
) {

	/**
	 * Includes the class name, so renaming or moving this class changes the key and the saved
	 * history is no longer found.
	 */
	private val storageKey = this.javaClass.name + "car_stock_tag"

	fun query(params: StockQueryParams) {
		recordParams(params)
		mView.openStockAmount(params)
	}

	private fun recordParams(params: StockQueryParams) {
		val ts = Date()
		params.setTs(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ts))
		val paramsList =
			JsonUtil.fromJson(loadParamList(), object : TypeToken<List<StockQueryParams>>() {}) as List<StockQueryParams>?
		val allParamsList = ArrayList<StockQueryParams>()
		// When no list could be read, the new entry alone becomes the history.
		if (isNull(paramsList)) {
			allParamsList.add(params)
			val newJson = JsonUtil.toJson(allParamsList)
			saveParamList(newJson)
			mView.loadHistory()
		} else {
			allParamsList.add(params)
			// the newest query first, followed by at most nine earlier ones that differ from it
			Observable.from(paramsList).filter { s ->
				!s.equals(params)
			}.take(9).subscribe({
				allParamsList.add(it)
			},{

			},{
				// Observable.from without a scheduler runs synchronously, so the list is saved and
				// the history reloaded before query calls openStockAmount.
				val newJson = JsonUtil.toJson(allParamsList)
				saveParamList(newJson)
				mView.loadHistory()
			})

		}
	}

	fun saveParamList(paramList: String) {
		SharedUtil.putString(mContext, storageKey, paramList)
	}

	fun loadParamList(): String {
		return mContext.getSharedString(storageKey) ?: ""
	}
}
