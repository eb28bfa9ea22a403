/*
 * Builds a car pricing report by fetching several data sets and handing each one, shaped for
 * display, to a PriceView; it also opens the screens that follow from the report. loadAllData
 * stores the four condition ratios and then starts seven independent requests. Each request builds
 * a parameter map, most also add a sign value, and each runs through NetSchedulersTransformer
 * bound to the view before one callback turns the JSON into chart items or model lists. The
 * ratios, the all-province URL and the prov/city ids taken from responses are shared state that
 * the open* methods read later, so those methods rely on loadAllData and the matching responses
 * having run first.
 */
package com.ralrevel.price.modules.price;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ralrevel.kotlin.util.TextExtKt;
import com.ralrevel.kotlin.modules.cars.PostCarActivity;
import com.ralrevel.price.activity.NetCarSourceActivity;
import com.ralrevel.price.activity.SimpleWebViewActivity;
import com.ralrevel.price.component.BarChartView;
import com.ralrevel.price.component.LineChartView;
import com.ralrevel.price.data.CarCommentBaseInfo;
import com.ralrevel.price.data.CarInfo;
import com.ralrevel.price.data.CountryStockInfo;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.NearProvPrice;
import com.ralrevel.price.data.NetCarSourceBaseInfo;
import com.ralrevel.price.data.NewCarWarnInfo;
import com.ralrevel.price.data.PriceModel;
import com.ralrevel.price.data.RemarkItem;
import com.ralrevel.price.data.SellHistoryInfo;
import com.ralrevel.price.data.price.MakePriceInfo;
import com.ralrevel.price.modules.AppComponent;
import com.ralrevel.price.util.CarConfigureUtil;
import com.ralrevel.price.util.NetSchedulersTransformer;
import com.ralrevel.price.util.TrackUtil;
import com.ralrevel.price.util.Util;
import com.common.crypt.Crypt;
import com.google.gson.reflect.TypeToken;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.viewlibrary.mvp.ActivityScope;

import dagger.Component;
import dagger.Module;
import dagger.Provides;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PricePersenter {

    Context context;
    PriceView view;
    /**
     * Set from the recommended-cars response and passed on by openNetCarSource; both stay null
     * until that response succeeds.
     */
    String provId;
    String cityId;

    /**
     * Taken from the report's factors in loadAllData and used only to scale the low and high b2c
     * prices into a recommendation price range.
     */
    double excellentRatio;
    double goodRatio;
    double normalRatio;
    double defaultRatio;
    /**
     * Filled by the same-area response; while it is empty, openProvPrices does nothing.
     */
    private String allProvPricesUrl = "";

    public PricePersenter(Context context, PriceView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * The ratios must be assigned before requestRecommendCars, because buildRecommendParams
     * divides by defaultRatio. The requests are not chained, so each view callback fires whenever
     * its own response is handled.
     */
    void loadAllData(MakePriceInfo makePriceInfo) {
        excellentRatio = makePriceInfo.getFactors().getExcellent();
        goodRatio = makePriceInfo.getFactors().getGood();
        normalRatio = makePriceInfo.getFactors().getNormal();
        defaultRatio = makePriceInfo.getFactors().getDefaultX();
        requestPriceHistory(makePriceInfo);
        requestPriceTrend(makePriceInfo);
        requestSameAreaPrices(makePriceInfo);
        requestCityStore(makePriceInfo);
        requestHistoryCarList(makePriceInfo);
        requestRecommendCars(makePriceInfo);
        requestReminder(makePriceInfo.getModelInfo().getSid());
    }

    // ==================== 价格历史 ====================

    private void requestPriceHistory(MakePriceInfo makePriceInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("prov", makePriceInfo.getProv());
        params.put("city", makePriceInfo.getCity());
        params.put("model", makePriceInfo.getModelInfo().getId());
        params.put("month", makePriceInfo.getReg_month());
        params.put("year", makePriceInfo.getReg_year());
        params.put("mile", makePriceInfo.getMile());
        params.put("price", "" + makePriceInfo.getB2c_price());
        params.put("type", "dealer_price");
        params.put("car_type", "" + makePriceInfo.getCar_type());
        params.put("make_date", makePriceInfo.getMake_date());
        // The signed string has its own fixed key order and leaves out make_date. Changing a field
        // here or in params changes the sign that is sent, so the two must be edited together.
        String str = "car_type" + makePriceInfo.getCar_type()
                + "month" + makePriceInfo.getReg_month()
                + "price" + makePriceInfo.getB2c_price()
                + "prov" + makePriceInfo.getProv()
                + "city" + makePriceInfo.getCity()
                + "mile" + makePriceInfo.getMile()
                + "model" + makePriceInfo.getModelInfo().getId()
                + "year" + makePriceInfo.getReg_year()
                + "typedealer_price";
        params.put("sign", Crypt.b(context, str));

        // The raw JSON string is wrapped in a BaseModel before it reaches the callbacks; the
        // failure path and the no-data path end the same way.
        new HttpUtil.Builder("demo/evaluate/getPriceHistorySign").Params(params).Obget()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(view))
                .map(PricePersenter::parsePriceHistory)
                .subscribe(this::onPriceHistoryLoaded, this::onPriceHistoryFailed);
    }

    private static BaseModel parsePriceHistory(String json) {
        return new BaseModel(json);
    }

    /**
     * Needs at least two points: the view gets a chart list only when two or more entries parse,
     * and null in every other case, including a failed status or a null list.
     */
    private void onPriceHistoryLoaded(BaseModel baseModel) {
        if (baseModel.status) {
            List<PriceModel> priceModelList = JsonUtils.fromJsonList(baseModel.data.toString(),
                    new TypeToken<List<PriceModel>>() {
                    });
            if (priceModelList != null) {
                List<LineChartView.ItemInfo> itemInfos = new ArrayList<>();
                // Walks the list from the end, so the chart order is the reverse of the server
                // order. For example, entries A, B, C become items C, B, A, each labelled with its
                // date reformatted as yyyy-MM.
                for (int i = priceModelList.size() - 1; i >= 0; i--) {
                    float priceE = Float.parseFloat(priceModelList.get(i).getEval_price());
                    String d2 = Util.formatDate(Util.parseDate(priceModelList.get(i).getDate()), "yyyy-MM");
                    itemInfos.add(new LineChartView.ItemInfo(priceE, d2));
                }
                if (itemInfos.size() > 1) {
                    view.showPriceHistory(itemInfos);
                    return;
                }
            }
            view.showPriceHistory((List<LineChartView.ItemInfo>) null);
        } else {
            view.showPriceHistory((List<LineChartView.ItemInfo>) null);
        }
    }

    /**
     * A network or parse error gives the same null as an empty history, so the view cannot tell
     * them apart.
     */
    private void onPriceHistoryFailed(Throwable t) {
        view.showPriceHistory((List<LineChartView.ItemInfo>) null);
    }

    // ==================== 价格趋势 ====================

    private void requestPriceTrend(MakePriceInfo makePriceInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("car_type", "" + makePriceInfo.getCar_type());
        params.put("prov", makePriceInfo.getProv());
        params.put("city", makePriceInfo.getCity());
        params.put("model", makePriceInfo.getModelInfo().getId());
        params.put("mile", makePriceInfo.getMile());
        params.put("year", makePriceInfo.getReg_year());
        params.put("month", makePriceInfo.getReg_month());
        // Color is sent only when Util.checkNULL reports it present, and the three condition
        // grades are sent as parseGrade codes.
        if (!Util.checkNULL(makePriceInfo.getColor())) {
            params.put("color", makePriceInfo.getColor());
        }
        params.put("transfer_times", makePriceInfo.getTransferTimes());
        params.put("interior", parseGrade(makePriceInfo.getInterior()));
        params.put("surface", parseGrade(makePriceInfo.getSurface()));
        params.put("work_state", parseGrade(makePriceInfo.getWorkState()));
        params.put("type", "dealer_price");
        params.put("price", "" + makePriceInfo.getB2c_price());
        params.put("make_date", makePriceInfo.getMake_date());
        // The sign string always contains the color key and its value, whether or not color went
        // into params. String concatenation renders a null color as the text "null".
        String str = "car_type" + makePriceInfo.getCar_type()
                + "price" + makePriceInfo.getB2c_price()
                + "prov" + makePriceInfo.getProv()
                + "city" + makePriceInfo.getCity()
                + "mile" + makePriceInfo.getMile()
                + "model" + makePriceInfo.getModelInfo().getId()
                + "year" + makePriceInfo.getReg_year()
                + "month" + makePriceInfo.getReg_month()
                + "typedealer_price"
                + "color" + makePriceInfo.getColor()
                + "transfer_times" + makePriceInfo.getTransferTimes()
                + "interior" + parseGrade(makePriceInfo.getInterior())
                + "surface" + parseGrade(makePriceInfo.getSurface())
                + "work_state" + parseGrade(makePriceInfo.getWorkState());
        params.put("sign", Crypt.b(context, str));

        new HttpUtil.Builder("demo/evaluate/getPriceTrendSign").Params(params).Obget()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(view))
                .map(PricePersenter::parsePriceTrend)
                .subscribe(this::onPriceTrendLoaded, this::onPriceTrendFailed);
    }

    private static BaseModel parsePriceTrend(String json) {
        return new BaseModel(json);
    }

    /**
     * Unlike the history chart, the trend keeps the server order, uses getTrend_Date as the label
     * unchanged, and has no minimum point count.
     */
    private void onPriceTrendLoaded(BaseModel baseModel) {
        if (baseModel.status) {
            List<PriceModel> priceModelList = JsonUtils.fromJsonList(baseModel.data.toString(),
                    new TypeToken<List<PriceModel>>() {
                    });
            if (priceModelList != null) {
                List<LineChartView.ItemInfo> itemInfos = new ArrayList<>();
                for (int i = 0; i < priceModelList.size(); i++) {
                    float priceE = Float.parseFloat(priceModelList.get(i).getEval_price());
                    String d = priceModelList.get(i).getTrend_Date();
                    itemInfos.add(new LineChartView.ItemInfo(priceE, d));
                }
                view.showPriceTrend(itemInfos);
            }
        } else {
            view.showPriceTrend(null);
        }
    }

    /**
     * On failure the chart is cleared with null and the stack trace is printed.
     */
    private void onPriceTrendFailed(Throwable t) {
        view.showPriceTrend(null);
        t.printStackTrace();
    }

    // ==================== 跨区价格 ====================

    private void requestSameAreaPrices(MakePriceInfo makePriceInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("car_type", "" + makePriceInfo.getCar_type());
        params.put("prov", makePriceInfo.getProv());
        params.put("city", makePriceInfo.getCity());
        params.put("model", makePriceInfo.getModelInfo().getId());
        params.put("mile", makePriceInfo.getMile());
        // Year and month are joined with a dash and no padding, e.g. 2018 and 5 give "2018-5"; the
        // sign string below builds the same text.
        params.put("regDate", makePriceInfo.getReg_year() + "-" + makePriceInfo.getReg_month());
        params.put("type", "dealer_price");
        // This request tests color with Util.isEmpty, while the trend request uses Util.checkNULL.
        if (!Util.isEmpty(makePriceInfo.getColor())) {
            params.put("color", makePriceInfo.getColor());
        }
        params.put("transfer_times", makePriceInfo.getTransferTimes());
        params.put("interior", parseGrade(makePriceInfo.getInterior()));
        params.put("surface", parseGrade(makePriceInfo.getSurface()));
        params.put("work_state", parseGrade(makePriceInfo.getWorkState()));
        String str = "car_type" + makePriceInfo.getCar_type()
                + "prov" + makePriceInfo.getProv()
                + "city" + makePriceInfo.getCity()
                + "mile" + makePriceInfo.getMile()
                + "model" + makePriceInfo.getModelInfo().getId()
                + "regDate" + makePriceInfo.getReg_year() + "-" + makePriceInfo.getReg_month()
                + "typedealer_price"
                + "color" + makePriceInfo.getColor()
                + "transfer_times" + makePriceInfo.getTransferTimes()
                + "interior" + parseGrade(makePriceInfo.getInterior())
                + "surface" + parseGrade(makePriceInfo.getSurface())
                + "work_state" + parseGrade(makePriceInfo.getWorkState());
        params.put("sign", Crypt.b(context, str));

        // There is no BaseModel map step here; the raw JSON string goes straight to
        // handleSameAreaPrices.
        new HttpUtil.Builder("app/EvalResult/getSameAreaEvalPricesSign").Params(params).Obget()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(view))
                .subscribe(this::handleSameAreaPrices, this::onSameAreaPricesFailed);
    }

    /**
     * Reads the "success" object and returns quietly if it is missing. all_prov_prices_url is
     * stored before prices is checked, so openProvPrices can work even when the price list is
     * empty.
     */
    private void handleSameAreaPrices(String json) {
        String obj = com.peldevia.utillibrary.json.JsonUtils.getString(json, "success");
        if (obj == null) {
            return;
        }
        allProvPricesUrl = com.peldevia.utillibrary.json.JsonUtils.getString(obj, "all_prov_prices_url");
        String str = com.peldevia.utillibrary.json.JsonUtils.getString(obj, "prices");
        if (!Util.isEmpty(str)) {
            List<NearProvPrice> priceList = com.peldevia.utillibrary.json.JsonUtils.fromJsonList(str,
                    new TypeToken<List<NearProvPrice>>() {
                    });
            if (priceList != null) {
                List<BarChartView.BarItem> barItems = new ArrayList<>();
                for (int i = 0; i < priceList.size(); i++) {
                    // Each price is turned into text with Double.toString (for example 123000.0
                    // becomes "123000.0") and then formatted by Util.formatPrice for the bar
                    // label, next to the province name.
                    String price = Double.toString(priceList.get(i).getPrice());
                    String provName = priceList.get(i).getProvName();
                    barItems.add(new BarChartView.BarItem(provName, Util.formatPrice(price)));
                }
                view.showSameAreaPrices(barItems);
            }
        } else {
            view.showSameAreaPrices(null);
        }
    }

    private void onSameAreaPricesFailed(Throwable t) {
        view.showSameAreaPrices(null);
    }

    // ==================== 城市车源 ====================

    private void requestCityStore(MakePriceInfo makePriceInfo) {
        // Sends only city and model, with no sign.
        Map<String, String> params = new HashMap<>();
        params.put("city", makePriceInfo.getCity());
        params.put("model", makePriceInfo.getModelInfo().getId());

        new HttpUtil.Builder("demo/evaluate/get_city_store").Params(params).Obget()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(view))
                .map(PricePersenter::parseCityStore)
                .subscribe(this::onCityStoreLoaded, PricePersenter::onCityStoreFailed);
    }

    private static BaseModel parseCityStore(String json) {
        return new BaseModel(json);
    }

    /**
     * Parses city_store as a list and local_store as a single object from the same data. The view
     * is called only when the list has at least one entry; each bar pairs a city name with its
     * store count as text.
     */
    private void onCityStoreLoaded(BaseModel baseModel) {
        if (baseModel.status) {
            List<CountryStockInfo> countryStockInfos = JsonUtils.fromJsonList(JsonUtils.getString(baseModel.data, "city_store"),
                    new TypeToken<List<CountryStockInfo>>() {
                    });
            CountryStockInfo countryStockInfo = (CountryStockInfo) JsonUtils.fromJson(JsonUtils.getString(baseModel.data, "local_store"),
                    CountryStockInfo.class);
            if (countryStockInfos != null && !countryStockInfos.isEmpty()) {
                List<BarChartView.BarItem> barItems = new ArrayList<>();
                for (int i = 0; i < countryStockInfos.size(); i++) {
                    String storeNum = "" + countryStockInfos.get(i).getStoreNum();
                    String city = countryStockInfos.get(i).getCity();
                    barItems.add(new BarChartView.BarItem(city, storeNum));
                }
                view.showCityStore(barItems, countryStockInfo);
            }
        }
    }

    /**
     * Failures only print the stack trace; the view is not told.
     */
    private static void onCityStoreFailed(Throwable t) {
        t.printStackTrace();
    }

    // ==================== 历史车源 ====================

    private void requestHistoryCarList(MakePriceInfo makePriceInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("provId", makePriceInfo.getProv());
        params.put("cityId", makePriceInfo.getCity());
        params.put("brandId", makePriceInfo.getModelInfo().getBid());
        params.put("modelId", makePriceInfo.getModelInfo().getId());
        params.put("seriesId", makePriceInfo.getModelInfo().getSid());
        params.put("regYear", makePriceInfo.getReg_year());
        params.put("modelYear", makePriceInfo.getModelInfo().getYear());
        params.put("mile", makePriceInfo.getMile());
        params.put("regMonth", makePriceInfo.getReg_month());
        // This sign covers seven of the nine params: mile and regMonth are sent but not signed,
        // and seriesId comes before modelId here, unlike the map.
        String str = "provId" + makePriceInfo.getProv()
                + "cityId" + makePriceInfo.getCity()
                + "brandId" + makePriceInfo.getModelInfo().getBid()
                + "seriesId" + makePriceInfo.getModelInfo().getSid()
                + "modelId" + makePriceInfo.getModelInfo().getId()
                + "modelYear" + makePriceInfo.getModelInfo().getYear()
                + "regYear" + makePriceInfo.getReg_year();
        params.put("sign", Crypt.b(context, str));

        new HttpUtil.Builder("app/EvalResult/getHistoryCarListSign").Params(params).Obget()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(view))
                .subscribe(this::handleHistoryCarList, this::onHistoryCarListFailed);
    }

    /**
     * An empty body or the literal "[]" means no data and gives null. A parsed list is shown only
     * when it has at least one entry; otherwise the view is not called.
     */
    private void handleHistoryCarList(String json) {
        if (!Util.isEmpty(json) && !json.equals("[]")) {
            List<SellHistoryInfo> sellHistoryInfoList = JsonUtils.fromJsonList(json,
                    new TypeToken<List<SellHistoryInfo>>() {
                    });
            if (sellHistoryInfoList != null && sellHistoryInfoList.size() > 0) {
                view.showHistoryCars(sellHistoryInfoList);
            }
        } else {
            view.showHistoryCars(null);
        }
    }

    private void onHistoryCarListFailed(Throwable t) {
        view.showHistoryCars(null);
    }

    // ==================== 推荐车源 ====================

    void requestRecommendCars(MakePriceInfo makePriceInfo) {
        // The only POST request. Its body comes from buildRecommendParams, which depends on the
        // ratios set in loadAllData.
        new HttpUtil.Builder("/demo/CarService/getRecommendOnSaleCarList")
                .Params(buildRecommendParams(makePriceInfo)).Obpost()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(view))
                .map(PricePersenter::parseRecommendCars)
                .subscribe(this::onRecommendCarsLoaded, this::onRecommendCarsFailed);
    }

    private static BaseModel parseRecommendCars(String json) {
        return new BaseModel(json);
    }

    /**
     * Keeps the response's prov and city as strings for openNetCarSource before showing the car
     * source.
     */
    private void onRecommendCarsLoaded(BaseModel baseModel) {
        if (baseModel.status) {
            NetCarSourceBaseInfo netCarSourceBaseInfo = (NetCarSourceBaseInfo) JsonUtils.fromJson(baseModel.data, NetCarSourceBaseInfo.class);
            if (netCarSourceBaseInfo != null) {
                provId = "" + netCarSourceBaseInfo.getProv();
                cityId = "" + netCarSourceBaseInfo.getCity();
                view.showNetCarSource(netCarSourceBaseInfo);
            }
        } else {
            view.showNetCarSource((NetCarSourceBaseInfo) null);
        }
    }

    private void onRecommendCarsFailed(Throwable t) {
        view.showNetCarSource((NetCarSourceBaseInfo) null);
    }

    // ==================== 新车提醒 ====================

    void requestReminder(String sid) {
        // The series id is appended to the path. The filter passes only responses whose code is 1,
        // so any other code ends without a view call, and only the data field moves on as a
        // string.
        new HttpUtil.Builder("api/car/reminder/" + sid).Open().Obget()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(view))
                .filter(PricePersenter::isReminderSuccess)
                .map(PricePersenter::extractReminderData)
                .subscribe(this::onReminderLoaded, PricePersenter::onReminderFailed);
    }

    private static Boolean isReminderSuccess(String json) {
        return JsonUtils.getInt(json, "code") == 1;
    }

    private static String extractReminderData(String json) {
        return JsonUtils.getString(json, "data");
    }

    /**
     * The parsed list goes to the view as fromJsonList returns it, with no empty check.
     */
    private void onReminderLoaded(String data) {
        List<NewCarWarnInfo> warnInfos = JsonUtils.fromJsonList(data, new TypeToken<List<NewCarWarnInfo>>() {
        });
        view.showReminders(warnInfos);
    }

    private static void onReminderFailed(Throwable t) {
        t.printStackTrace();
    }

    // ==================== 辅助方法 ====================

    private Map<String, String> buildRecommendParams(MakePriceInfo makePriceInfo) {
        // The price range widens the low and high b2c prices. For example, low 100000,
        // defaultRatio 1.0 and normalRatio 0.95 give 100000 × 0.95 × 0.9 = 85500 as minPrice. High
        // 120000 and excellentRatio 1.05 give 120000 × 1.05 × 1.1 = 138600 as maxPrice. Both are
        // sent as double text.
        Map<String, String> params = new HashMap<>();
        params.put("city", makePriceInfo.getCity());
        params.put("prov", makePriceInfo.getProv());
        params.put("brand", makePriceInfo.getModelInfo().getBid());
        params.put("series", makePriceInfo.getModelInfo().getSid());
        params.put("model", makePriceInfo.getModelInfo().getId());
        params.put("minPrice", "" + makePriceInfo.getLow_b2c_price() / defaultRatio * normalRatio * 0.9);
        params.put("maxPrice", "" + makePriceInfo.getHigh_b2c_price() / defaultRatio * excellentRatio * 1.1);
        return params;
    }

    /**
     * Requires a report and a stored all-province URL. The query fields are packed into a
     * NearProv, serialised to JSON and added to the URL as the "params" parameter before the web
     * view opens.
     */
    void openProvPrices(MakePriceInfo makePriceInfo) {
        if (makePriceInfo == null || TextUtils.isEmpty(allProvPricesUrl)) {
            return;
        }
        NearProv nearProv = new NearProv(makePriceInfo.getCity(),
                makePriceInfo.getModelInfo().getId(),
                "dealer_price",
                makePriceInfo.getColor(),
                makePriceInfo.getTransferTimes(),
                parseGrade(makePriceInfo.getSurface()),
                parseGrade(makePriceInfo.getWorkState()),
                parseGrade(makePriceInfo.getInterior()),
                makePriceInfo.getReg_year() + "-" + makePriceInfo.getReg_month(),
                makePriceInfo.getMile(),
                makePriceInfo.getProv(),
                makePriceInfo.getModelInfo().getSid(),
                makePriceInfo.getModelInfo().getBid());
        String url = TextExtKt.addParam(allProvPricesUrl, "params", JsonUtils.toJson(nearProv));
        context.startActivity(new Intent(context, SimpleWebViewActivity.class)
                .putExtra("title", "各省价格")
                .putExtra("url", url));
    }

    /**
     * Does nothing for a null report. It repeats the min/max price formula from
     * buildRecommendParams, and provId/cityId are whatever the last recommendation response
     * stored, or null.
     */
    void openNetCarSource(MakePriceInfo makePriceInfo) {
        Intent intent = new Intent(context, NetCarSourceActivity.class);
        if (makePriceInfo != null) {
            intent.putExtra("brand", makePriceInfo.getModelInfo().getBid());
            intent.putExtra("series", makePriceInfo.getModelInfo().getSid());
            intent.putExtra("provId", provId);
            intent.putExtra("cityId", cityId);
            intent.putExtra("model", makePriceInfo.getModelInfo().getId());
            intent.putExtra("minPrice", "" + makePriceInfo.getLow_b2c_price().doubleValue() / defaultRatio * normalRatio * 0.9);
            intent.putExtra("maxPrice", "" + makePriceInfo.getHigh_b2c_price().doubleValue() / defaultRatio * excellentRatio * 1.1);
            context.startActivity(intent);
        }
    }

    protected void openHistoryWeb(MakePriceInfo makePriceInfo) {
        // The URL is built by plain concatenation of the report fields; evalResult is serialised
        // to JSON and placed in the query string.
        String url = DataLoader.BASE_SERVER + "/h5pages/H5pages/historyCarListBapp?" +
                "brand=" + makePriceInfo.getModelInfo().getBid() +
                "&series=" + makePriceInfo.getModelInfo().getSid() +
                "&model=" + makePriceInfo.getModelInfo().getId() +
                "&regYear=" + makePriceInfo.getReg_year() +
                "&modelYear=" + makePriceInfo.getModelInfo().getYear() +
                "&prov=" + makePriceInfo.getProv() +
                "&city=" + makePriceInfo.getCity() +
                "&evalResult=" + JsonUtils.toJson(makePriceInfo.getEvalResult()) +
                "&modelPrice=" + makePriceInfo.getModelInfo().getPrice();
        context.startActivity(new Intent(context, SimpleWebViewActivity.class)
                .putExtra("title", "更多成交记录")
                .putExtra("url", url));
    }

    /**
     * Logs a tracking event and then copies the report into a CarInfo for the posting screen. The
     * province, city, brand, series and model ids go through Integer.parseInt, so each must be
     * numeric text or a NumberFormatException is thrown.
     */
    void openPostCar(MakePriceInfo makePriceInfo) {
        if (makePriceInfo == null) {
            return;
        }
        TrackUtil.getInstance().trackEvent(context, "来源", "精准定价报告", "批发_进入发布页面");
        Intent intent = new Intent(context, PostCarActivity.class);
        CarInfo carInfo = new CarInfo();
        carInfo.setProv_id(Integer.parseInt(makePriceInfo.getProv()));
        carInfo.setCity_id(Integer.parseInt(makePriceInfo.getCity()));
        carInfo.setVin(makePriceInfo.getVin());
        carInfo.setBrand_id(Integer.parseInt(makePriceInfo.getModelInfo().getBid()));
        carInfo.setBrand_name(makePriceInfo.getModelInfo().getBrand_name());
        carInfo.setSeries_id(Integer.parseInt(makePriceInfo.getModelInfo().getSid()));
        carInfo.setSeries_name(makePriceInfo.getModelInfo().getSname());
        carInfo.setModel_id(Integer.parseInt(makePriceInfo.getModelInfo().getId()));
        carInfo.setModel_name(makePriceInfo.getModelInfo().getName());
        String month = makePriceInfo.getReg_month();
        // Pads a one-digit month and fixes the day to 01, e.g. year 2018 with month "5" gives
        // "2018-05-01", and month "11" gives "2018-11-01".
        String suffix = month.length() == 1 ? "-0" + month + "-01" : "-" + month + "-01";
        String regDate = makePriceInfo.getReg_year() + suffix;
        carInfo.setReg_date(regDate);
        carInfo.setMile_age(makePriceInfo.getMile());
        // Color is set only when Util.getCarColorList contains it, and the stored value is its
        // index in CarConfigureUtil.colorList.
        if (Util.getCarColorList().contains(makePriceInfo.getColor())) {
            carInfo.setColor(CarConfigureUtil.colorList.indexOf(makePriceInfo.getColor()));
        }
        carInfo.setMin_reg_year(makePriceInfo.getModelInfo().getMin_reg_year());
        carInfo.setMax_reg_year(makePriceInfo.getModelInfo().getMax_reg_year());
        carInfo.setWork_state(makePriceInfo.getWorkState());
        carInfo.setInterior(makePriceInfo.getInterior());
        carInfo.setSurface(makePriceInfo.getSurface());
        intent.putExtra("carInfo", carInfo);
        context.startActivity(intent);
    }

    /**
     * Returns false as soon as any of the four text fields is non-empty. Otherwise it parses
     * items_json and returns false on the first checked sub-item or non-empty remark comment. It
     * returns true only when nothing is filled in.
     */
    boolean isCommentEmpty(CarCommentBaseInfo info) {
        if (!Util.isEmpty(info.getMy_b2c_price())) {
            return false;
        }
        if (!Util.isEmpty(info.getMy_c2b_price())) {
            return false;
        }
        if (!Util.isEmpty(info.getTransfer_times())) {
            return false;
        }
        if (!Util.isEmpty(info.getComments())) {
            return false;
        }
        if (!Util.isEmpty(info.getItems_json())) {
            List<RemarkItem> remarkItems = JsonUtils.fromJsonList(info.getItems_json(), new TypeToken<List<RemarkItem>>() {
            });
            for (int i = 0; i < remarkItems.size(); i++) {
                RemarkItem remarkItem = remarkItems.get(i);
                for (int j = 0; j < remarkItem.getItems().size(); j++) {
                    if (remarkItem.getItems().get(j).is_checked()) {
                        return false;
                    }
                }
                if (!Util.isEmpty(remarkItem.getComments())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Maps the four grade labels to level_a through level_d, and anything else to an empty string.
     * The empty check comes first because a switch on a null String throws a NullPointerException.
     */
    private String parseGrade(String original) {
        if (TextUtils.isEmpty(original)) {
            return "";
        }
        switch (original) {
            case "优":
                return "level_a";
            case "良":
                return "level_b";
            case "中":
                return "level_c";
            case "差":
                return "level_d";
            default:
                return "";
        }
    }

    /**
     * Holds the view given when the module is created, so the provided presenter is tied to that
     * view; the Context comes from elsewhere in the component graph.
     */
    @Module
    public static class PriceModule {
        PriceView view;

        public PriceModule(PriceView view) {
            this.view = view;
        }

        /**
         * Under ActivityScope, Dagger creates one presenter per component instance.
         */
        @ActivityScope
        @Provides
        PricePersenter providePresenter(Context context) {
            return new PricePersenter(context, view);
        }
    }

    /**
     * Combines PriceModule with AppComponent to inject MakePriceFragment.
     */
    @Component(modules = {PriceModule.class, AppComponent.class})
    @ActivityScope
    public interface PriceComponent {
        void inject(MakePriceFragment makePriceFragment);
    }

    @Keep
    public static class NearProv {
        private String city;
        private String model;
        private String type;
        private String color;
        private String transfer_times;
        private String surface;
        private String work_state;
        private String interior;
        private String regDate;
        private String mile;
        private String prov;
        private String series;
        private String brand;

        public NearProv(String city, String model, String type, String color, String transfer_times, String surface, String work_state, String interior, String regDate, String mile, String prov, String series, String brand) {
            this.city = city;
            this.model = model;
            this.type = type;
            this.color = color;
            this.transfer_times = transfer_times;
            this.surface = surface;
            this.work_state = work_state;
            this.interior = interior;
            this.regDate = regDate;
            this.mile = mile;
            this.prov = prov;
            this.series = series;
            this.brand = brand;
        }
    }
}
