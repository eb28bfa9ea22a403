/*
 * Callbacks the pricing presenter uses to deliver each data set; null tells the view a section has
 * no data or failed to load.
 */
package com.ralrevel.price.modules.price;

import com.ralrevel.price.component.BarChartView;
import com.ralrevel.price.component.LineChartView;
import com.ralrevel.price.data.CountryStockInfo;
import com.ralrevel.price.data.NetCarSourceBaseInfo;
import com.ralrevel.price.data.NewCarWarnInfo;
import com.ralrevel.price.data.SellHistoryInfo;
import com.peldevia.viewlibrary.mvp.BaseView;

import java.util.List;

public interface PriceView extends BaseView {
    void showNetCarSource(NetCarSourceBaseInfo netCarSourceBaseInfo);

    void showPriceHistory(List<LineChartView.ItemInfo> priceList);

    /**
     * Called only with a non-empty list; the presenter never sends null here.
     */
    void showCityStore(List<BarChartView.BarItem> cityCountMap, CountryStockInfo countryStockInfo);

    void showPriceTrend(List<LineChartView.ItemInfo> priceList);

    void showSameAreaPrices(List<BarChartView.BarItem> provPriceMap);

    void showHistoryCars(List<SellHistoryInfo> carList);

    void showReminders(List<NewCarWarnInfo> warnInfoList);
}
