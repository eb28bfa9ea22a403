/*
 * Keeps one saved set of list filters (price, sort, brand, series) in the direct_store_list_tag
 * table and reads it back as nested pairs. saveTag empties the table and inserts one row on a
 * background thread through doAsync. observeTag wraps a synchronous query in an Observable that
 * emits one value and then completes. Nothing orders a save against a later read, so a read that
 * starts right after saveTag may run before its write.
 */
package com.ralrevel.kotlin.modules.store

import android.content.ContentValues
import android.content.Context
import com.ralrevel.price.data.DBHelper
import com.ralrevel.price.data.DataLoader
import org.jetbrains.anko.doAsync
import rx.Observable

class DirectStoreTagStore(context: Context) {

    private var dbHelper: DBHelper = DataLoader.getInstance(context.applicationContext).dbHelper


    /**保存列表的筛选条件*/
    fun saveTag(
        price: String,
        sort: String,
        brandId: Int,
        brandName: String,
        seriesId: Int,
        seriesName: String
    ) {
        doAsync {
            // Emptying the table first leaves at most one row, so queryTag only ever sees the most
            // recent filters.
            dbHelper.delete("direct_store_list_tag", null, null)
            val values = ContentValues()
            values.put("price", price)
            values.put("sort", sort)
            values.put("brandID", brandId)
            values.put("brandName", brandName)
            values.put("seriesID", seriesId)
            values.put("seriesName", seriesName)
            dbHelper.insert("direct_store_list_tag", null, values)
        }
    }

    /**获取保存的筛选条件*/
    fun observeTag(): Observable<Triple<Pair<String, String>, Pair<Int, String>, Pair<Int, String>>> =
        Observable.create(Observable.OnSubscribe<Triple<Pair<String, String>, Pair<Int, String>, Pair<Int, String>>> { n ->
            n.onNext(queryTag())
            n.onCompleted()
        })


    /**获取保存的筛选条件*/
    private fun queryTag(): Triple<Pair<String, String>, Pair<Int, String>, Pair<Int, String>> {
        // If the table is empty, the loop below never runs and the defaults are returned: price
        // "不限", sort "default", both ids 0 and both names "".
        var dbCur = dbHelper.query("direct_store_list_tag", null, null, null, null, null, null)
        var price = "不限"
        var sort = "default"
        var supportBrandId = 0
        var supportBrandName = ""
        var supportSeriesId = 0
        var supportSeriesName = ""
        // If several rows were present, each one overwrites the locals, so the last row read wins.
        while (dbCur.moveToNext()) {
            price = dbCur.getString(dbCur.getColumnIndex("price"))
            sort = dbCur.getString(dbCur.getColumnIndex("sort"))
            supportBrandId = dbCur.getInt(dbCur.getColumnIndex("brandID"))
            supportBrandName = dbCur.getString(dbCur.getColumnIndex("brandName"))
            supportSeriesId = dbCur.getInt(dbCur.getColumnIndex("seriesID"))
            supportSeriesName = dbCur.getString(dbCur.getColumnIndex("seriesName"))
        }
        dbCur.close()
        return Triple(Pair(price, sort), Pair(supportBrandId, supportBrandName), Pair(supportSeriesId, supportSeriesName))
    }

}
