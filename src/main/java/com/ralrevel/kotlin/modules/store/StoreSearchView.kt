/*
 * Defines what the store search screen must provide: switching between history and result layouts,
 * and showing history entries and dealer pages.
 */
package com.ralrevel.kotlin.modules.store

import com.ralrevel.kotlin.data.StoreSearchInfo
import com.ralrevel.price.data.store.DealerInfo
import com.peldevia.viewlibrary.mvp.BaseView

interface StoreSearchView : BaseView {

    fun showHistoryLayout()

    fun showStoreLayout()
    fun showHistory(history: List<StoreSearchInfo>)

    /**
     * StoreSearchPresenter passes its refresh flag here, so the value is true when the list was
     * reset to page 1.
     */
    fun showDealers(isLoadMore: Boolean, dealers: List<DealerInfo>)

}
