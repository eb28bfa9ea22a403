package com.ralrevel.kotlin.modules.stock

import com.ralrevel.stubserver.HostRunner
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.ralrevel.price.data.StockQueryParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.lang.reflect.Proxy

@RunWith(HostRunner::class)
class StockQueryHistoryTest {

    private val opened = mutableListOf<StockQueryParams>()
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(StockQueryView::class.java)) { _, method, args ->
        if (method.name == "openStockAmount") opened.add(args[0] as StockQueryParams)
        null
    } as StockQueryView
    private val history = StockQueryHistory(RuntimeEnvironment.getApplication(), view)

    private fun params(series: Int) = StockQueryParams().apply {
        brand = 1; this.series = series; modeName = ""; selectName = "车系$series"
    }

    private fun stored(): List<Int> =
        Gson().fromJson(history.loadParamList(), Array<StockQueryParams>::class.java).map { it.series }

    @Test
    fun aQueryOpensTheAmountScreenAndIsRemembered() {
        history.query(params(7))
        assertEquals(listOf(7), opened.map { it.series })
        assertEquals(listOf(7), stored())
    }

    @Test
    fun historyKeepsTheNewestTenWithoutRepeats() {
        for (series in 1..12) history.query(params(series))
        history.query(params(5))
        assertEquals(listOf(5, 12, 11, 10, 9, 8, 7, 6, 4, 3), stored())
    }
}
