/*
 * Stores store-search history as name and URL rows in direct_store_search_history. saveSearch
 * validates the entry, uses existsInHistory and deleteByUrl to remove any earlier row with the
 * same URL, and then calls insertHistory. As a result a URL appears at most once, and a repeated
 * search moves it to the newest position. getSearchHistory reads all rows newest first.
 * clearHistory empties the table.
 */
package com.ralrevel.kotlin.modules.store

import android.content.ContentValues
import android.content.Context
import com.ralrevel.kotlin.data.StoreSearchInfo
import com.ralrevel.price.data.DBHelper
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.util.Util

class StoreSearchHistoryDao(context: Context) {

    private val dbHelper: DBHelper = DataLoader.getInstance(context.applicationContext).dbHelper

    //获取搜索历史
    fun getSearchHistory(): MutableList<StoreSearchInfo> {
        val searchHistory = ArrayList<StoreSearchInfo>()
        // Ordering by ID descending lists the most recently inserted entry first.
        dbHelper.query(
            "direct_store_search_history",
            null,
            null,
            null,
            null,
            null,
            StoreSearchInfo.ID + " desc"
        ).apply {
            while (moveToNext()) {
                val storeName = getString(getColumnIndex(StoreSearchInfo.STORE_NAME))
                val storeUrl = getString(getColumnIndex(StoreSearchInfo.STORE_URL))
                searchHistory.add(StoreSearchInfo(storeName, storeUrl))
            }
        }.close()
        return searchHistory
    }

    //插入到历史
    private fun insertHistory(searchInfo: StoreSearchInfo?): Boolean {
        // A null entry, or a name or URL that fails Util.checkNULL, is rejected without touching
        // the table.
        if (searchInfo == null || Util.checkNULL(searchInfo.storeName) || Util.checkNULL(searchInfo.storeUrl)) return false
        return ContentValues().run {
            put(StoreSearchInfo.STORE_NAME, searchInfo.storeName)
            put(StoreSearchInfo.STORE_URL, searchInfo.storeUrl)
            // A positive value from insert counts as success; anything else returns false.
            return dbHelper.insert("direct_store_search_history", null, this) > 0
        }
    }

    //保存搜索
    fun saveSearch(info: StoreSearchInfo?): Boolean {
        if (info == null || Util.checkNULL(info.storeName) || Util.checkNULL(info.storeUrl)) return false
        //存在历史删除，然后重新插入
        if (existsInHistory(info)) {
            deleteByUrl(info.storeUrl)
        }
        return insertHistory(info)
    }

    //项目url删除该搜索历史
    private fun deleteByUrl(url: String?): Boolean {
        if (Util.checkNULL(url)) return false
        return dbHelper.delete(
            "direct_store_search_history",
            "${StoreSearchInfo.STORE_URL}=?",
            arrayOf(url)
        ) > 0
    }

    private fun existsInHistory(searchInfo: StoreSearchInfo): Boolean {
        dbHelper.query(
            "direct_store_search_history", null,
            "${StoreSearchInfo.STORE_URL}=?", arrayOf(searchInfo.storeUrl),
            null, null, null
        )
            .run {
                // moveToFirst is true only when at least one row has this URL; the cursor is
                // closed before returning.
                val res = moveToFirst()
                close()
                return res
            }
    }

    //清空搜索历史
    fun clearHistory(): Boolean {
        // Returns false when the table was already empty, because no rows were deleted.
        val result = dbHelper.delete("direct_store_search_history", null, null)
        return result > 0
    }
}
