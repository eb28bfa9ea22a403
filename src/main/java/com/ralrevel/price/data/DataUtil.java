/*
 * Turns JSON text or org.json values from server responses into the package's data objects, with
 * one static method per response shape and no state kept between calls. Most methods read required
 * fields with getX, which throws JSONException when a key is missing, and optional ones with optX,
 * which falls back to a default. Two methods also fill caller-supplied maps as a side effect:
 * province lookup maps, and per-parameter counters for car configs. One method reads Gson trees
 * instead of org.json.
 */
package com.ralrevel.price.data;

import com.ralrevel.kotlin.help.CityHelp;
import com.ralrevel.price.util.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.peldevia.amoycar.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {


    /**
     * Parses a JSON array of provinces into a list, and indexes each entry in the two given maps
     * by name and by id; both maps must be non-null and mutable.
     */
    public static List<ProvinceInfo> convertProvinceInfo(String result, Map<String, ProvinceInfo> provinceInfoMap, Map<Integer, ProvinceInfo> provinceInfoCodeMap) throws JSONException {
        ProvinceInfo item;
        List<ProvinceInfo> mArrayList = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            item = new ProvinceInfo();
            JSONObject jsonItem = jsonArray.optJSONObject(i);
            item.setProvinceId(jsonItem.getInt("prov_id"));
            item.setProvinceName(jsonItem.getString("prov_name"));
            // The related-provinces text is the province's own id, a comma, then expand1; e.g. id
            // 5 and expand1 "x" give "5,x".
            item.setRealateProvience(jsonItem.getInt("prov_id") + "," + jsonItem.getString("expand1"));
            item.setRegion_id(jsonItem.getInt("region_id"));
            item.setSld(jsonItem.getString("sld"));
            item.setInitial(jsonItem.getString("initial"));
            mArrayList.add(item);
            // A later entry with the same name or id replaces the earlier one in the maps, while
            // the returned list keeps every entry.
            provinceInfoMap.put(item.getProvinceName(), item);
            provinceInfoCodeMap.put(item.getProvinceId(), item);

        }
        return mArrayList;
    }

    /**
     * For each year in the year filter list, takes the model-group array stored under that year as
     * a string key and deserializes it with Gson into ModelBean objects. The LinkedHashMap keeps
     * the years in filter-list order, and the result is stored back on the same info object.
     */
    public static void convertCarModelsToJava(SeriesResultInfo info) {
        JsonObject modelObj = info.getModelGroup();
        Map<String, List<SeriesResultInfo.ModelBean>> modelMap = new LinkedHashMap<>();
        for (int i : info.getYearFilterList()) {
            JsonArray array = modelObj.getAsJsonArray(i + "");
            Gson gson = new Gson();
            List<SeriesResultInfo.ModelBean> modelList = gson.fromJson(array, new TypeToken<List<SeriesResultInfo.ModelBean>>() {
            }.getType());
            modelMap.put(i + "", modelList);
        }
        info.setModelBeen(modelMap);
    }

    /**
     * Reads the models grouped by the year strings listed in "keys" and the liter options grouped
     * by the gear names listed in "gears", then returns both in one ModelListInfo.
     */
    public static ModelListInfo convertCarsDetailsToJava(String result) throws Exception {
        JSONObject jb = new JSONObject(result);

        ModelListInfo modelListInfo = new ModelListInfo();
        ArrayList<ModelInfo> modelInfos = new ArrayList<>();

        //car models
        JSONObject ojb = jb.getJSONObject("data");
        JSONArray keys = jb.getJSONArray("keys");

        for (int i = 0; i < keys.length(); i++) {

            String key = keys.getString(i);
            // Each key in "keys" must have an array under "data", or getJSONArray throws.
            JSONArray jsonArray = ojb.getJSONArray(key);

            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject model = jsonArray.getJSONObject(j);
                ModelInfo item = new ModelInfo();
                item.setYear(key);
                item.setId(model.getInt("id"));
                item.setSimpleName(model.getString("name"));
                item.setName(model.getString("full_name"));
                // optDouble yields NaN and optInt yields 0 when the field is absent, but the max
                // registration and make years use getInt and are required.
                item.setPrice(model.optDouble("price"));
                item.setLiter(model.getString("liter"));
                item.setGearType(model.getString("gear_type"));
                item.setMinRegYear(model.optInt("min_reg_year"));
                item.setMaxRegYear(model.getInt("max_reg_year"));
                item.setMin_make_year(model.optInt("min_make_year"));
                item.setMax_make_Year(model.getInt("max_make_year"));
                modelInfos.add(item);
            }
        }

        //liters
        JSONObject liters = jb.getJSONObject("liters");
        JSONArray gs = jb.getJSONArray("gears");
        Map<String, List<ModelListInfo.Liter>> gearMap = new HashMap<>();
        for (int i = 0; i < gs.length(); i++) {
            String gear = gs.getString(i);

            // Each liter element is taken as a string and its name and value are pulled out
            // through JsonUtil.getString.
            JSONArray lits = liters.getJSONArray(gear);
            List<ModelListInfo.Liter> literList = new ArrayList<>();
            for (int j = 0; j < lits.length(); j++) {
                String litJsonValue = lits.getString(j);
                String literName = JsonUtil.getString(litJsonValue, "name");
                String literValue = JsonUtil.getString(litJsonValue, "value");
                ModelListInfo.Liter liter = new ModelListInfo.Liter(literName, literValue);
                literList.add(liter);
            }

            // gearMap is a HashMap, so the gear order given by "gears" is not kept.
            gearMap.put(gear, literList);
        }

        modelListInfo.setModelInfos(modelInfos);
        modelListInfo.setGearMap(gearMap);

        return modelListInfo;
    }

    /**
     * Each element must be an object with brand, series and title strings; the list keeps the
     * array's order.
     */
    public static List<CarSearchInfo> convertSearchInfoToJava(JSONArray jin) throws JSONException {
        JSONObject item;
        List<CarSearchInfo> temp = new ArrayList<CarSearchInfo>();
        for (int i = 0; i < jin.length(); i++) {
            item = jin.optJSONObject(i);
            CarSearchInfo details = new CarSearchInfo();
            details.setBrand(item.getString("brand"));
            details.setSeries(item.getString("series"));
            details.setTitle(item.getString("title"));
            temp.add(details);
        }
        return temp;
    }

    /**
     * The numeric "brand" field becomes the brand id and "title" becomes its name.
     */
    public static List<BrandInfo> convertHotBrandToJava(String result) throws JSONException {
        JSONObject jb;
        JSONArray ja;
        List<BrandInfo> brandInfos = new ArrayList<BrandInfo>();
        ja = new JSONArray(result);
        for (int z = 0; z < ja.length(); z++) {
            jb = ja.getJSONObject(z);
            BrandInfo brandInfo = new BrandInfo();
            brandInfo.setId(jb.getInt("brand"));
            brandInfo.setName(jb.getString("title"));
            brandInfos.add(brandInfo);
        }
        return brandInfos;
    }

    /**
     * Flattens series grouped under the keys listed in "keys" into one list, tagging each series
     * with its group key.
     */
    public static List<SeriesInfo> convertCarsForBrandToJava(String result) throws Exception {
        List<SeriesInfo> seriesInfos = new ArrayList<>();
        JSONObject o = new JSONObject(result);
        JSONArray keys;
        JSONObject obj;
        JSONArray jsonArray;
        JSONObject item;
        // data is read as text so that the empty-array case can be caught by comparing it to "[]";
        // any other value is parsed again as an object.
        String data = o.getString("data");
        if(data.equals("[]")) {
            return seriesInfos;
        }
        obj = new JSONObject(data);
        keys = o.getJSONArray("keys");
        for (int i = 0; i < keys.length(); i++) {
            String key = keys.getString(i);
            jsonArray = obj.getJSONArray(key);
            int length = jsonArray.length();
            for (int j = 0; j < length; j++) {
                SeriesInfo seriesInfo = new SeriesInfo();
                // The cast needs each element to be a JSON object.
                item = (JSONObject) jsonArray.opt(j);
                seriesInfo.setSeriesGroupName(key);
                seriesInfo.setId(item.getInt("id"));
                seriesInfo.setName(item.getString("name"));
                seriesInfo.setAlias_name(item.getString("alias_name"));
                seriesInfos.add(seriesInfo);
            }
        }
        return seriesInfos;
    }

    /**
     * Each key of the object becomes a color and its value, read as a string, becomes that color's
     * factor.
     */
    public static List<CarColor> convertCarColorToJava(JSONObject jsonObject) throws JSONException {
        List<CarColor> carColors = new ArrayList<CarColor>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String factor = jsonObject.getString(key);
            CarColor carColor = new CarColor();
            carColor.setColor(key);
            carColor.setFactor(factor);

            carColors.add(carColor);
        }
        return carColors;

    }

    /**
     * Every field uses optString, so a missing key leaves an empty string; the month comes from
     * the "mouth" key.
     */
    public static PayInfo covertPayInfoFromJson(JSONObject jsonObject) throws JSONException {
        PayInfo info = new PayInfo();
        info.setId(jsonObject.optString("id"));
        info.setContent(jsonObject.optString("content"));
        info.setActive(jsonObject.optString("active"));
        info.setProductName(jsonObject.optString("product_name"));
        info.setProductDesc(jsonObject.optString("product_desc"));
        info.setAmount(jsonObject.optString("amount"));
        info.setBaseFee(jsonObject.optString("base_fee"));
        info.setCreateTime(jsonObject.optString("create_time"));
        info.setDeviceNum(jsonObject.optString("device_num"));
        info.setDiscount(jsonObject.optString("discount"));
        info.setMonth(jsonObject.optString("mouth"));
        info.setTariffCode(jsonObject.optString("tariff_code"));
        info.setOrderNumber(jsonObject.optString("order_number"));
        info.setAlipayCallback(jsonObject.optString("alipay_callback"));

        return info;
    }

    /**
     * Converts each element in array order through convertMaintenanceOrderInfoFromJson.
     */
    public static ArrayList<MaintenanceOrderInfo> covertMaintenanceOrderInfosFromJson(JSONArray jsonObjects) throws JSONException {
        ArrayList<MaintenanceOrderInfo> list = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++)
            list.add(convertMaintenanceOrderInfoFromJson(jsonObjects.getJSONObject(i)));
        return list;
    }

    /**
     * Only update_time, format_time and status are required; every other field falls back to an
     * empty string. Two statuses are kept: order_status as text and status as an int.
     */
    public static MaintenanceOrderInfo convertMaintenanceOrderInfoFromJson(JSONObject json) throws JSONException {
        MaintenanceOrderInfo info = new MaintenanceOrderInfo();
        info.setOrder_id(json.optString("order_id"));
        info.setSeriesName(json.optString("series_name"));
        info.setVin(json.optString("vin"));
        info.setStatusStr(json.optString("order_status"));
        info.setLogId(json.optString("log_status"));
        info.setOrderPrice(json.optString("price"));
        info.setUpdateTime(json.getString("update_time"));
        info.setFormat_time(json.getString("format_time"));
        info.setStatus(json.getInt("status"));
        info.setAlipayCallback(json.optString("alipay_callback"));
        info.setProductName(json.optString("product_name"));
        info.setProductDesc(json.optString("product_desc"));
        info.setStrokeColor(json.optString("stroke_color"));
        info.setSolidColor(json.optString("solid_color"));
        info.setEngine_no(json.optString("engine_no"));
        info.setFailed_reason(json.optString("failed_reason"));
        info.setOpen_order_id(json.optString("open_order_id"));
        info.setRequery_status(json.optString("requery_status"));
        info.setReport_url(json.optString("report_url"));
        return info;
    }

    /**
     * Builds one CarConfigInfo per element and, in timesInfoMap, counts how many elements list
     * each parameter name. With an empty map passed in, a parameter listed by every element is
     * dropped, so the map ends up holding only parameters that differ between entries.
     */
    public static List<CarConfigInfo> convertCarConfigInfoFromJson(JSONArray jsonObjects, Map<String, CarConfigTimesInfo> timesInfoMap) throws JSONException {
        int jsonObjectsLen = jsonObjects.length();
        List<CarConfigInfo> list = new ArrayList<>(jsonObjectsLen);
        for (int i = 0; i < jsonObjectsLen; i++) {
            JSONObject json = jsonObjects.getJSONObject(i);
            CarConfigInfo info = new CarConfigInfo();
            info.setBrandId(json.getInt("brand_id"));
            info.setSeriesId(json.getInt("series_id"));
            info.setModelId(json.getInt("model_id"));
            info.setName(json.getString("name"));
            info.setPrice(json.optString("price"));
            info.setMinRegYear(json.getInt("min_reg_year"));
            info.setMaxRegYear(json.getInt("max_reg_year"));
            info.setStopMakeYear(json.optString("stop_make_year"));
            info.setDischargeRtandard(json.optString("discharge_standard"));
            info.setMarketDate(json.optString("market_date"));
            JSONArray parameters = json.getJSONArray("parameters");
            int parametersLen = parameters.length();
            List<String> params = new ArrayList<>(parametersLen);
            for (int j = 0; j < parametersLen; j++) {
                String paramName = parameters.getString(j);
                params.add(paramName);
                // Example with 3 elements: "A" in all three gets count 1, then 2, then meets n ==
                // 2 on the third and is removed; "B" in the first and third only reaches 2 and
                // stays. With a single element, nothing is removed, because first sightings take
                // the else branch.
                if (timesInfoMap.containsKey(paramName)) {
                    CarConfigTimesInfo timesInfo = timesInfoMap.get(paramName);
                    int n = timesInfo.getTimes();

                    if (n == jsonObjectsLen - 1) {
                        timesInfoMap.remove(paramName);
                    } else timesInfo.setTimes(++n);
                } else {
                    CarConfigTimesInfo timesInfo = new CarConfigTimesInfo();
                    timesInfo.setTimes(1);
                    timesInfo.setName(paramName);
                    timesInfoMap.put(paramName, timesInfo);
                }
            }
            info.setConfigs(params);
            list.add(info);
        }
        return list;
    }

    public static ArrayList<MaintenanceDetailInfo> covertMaintenanceDetailInfo(JSONArray jsonArray) throws JSONException {
        ArrayList<MaintenanceDetailInfo> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            MaintenanceDetailInfo info = new MaintenanceDetailInfo();
            info.setType(json.optString("type"));
            info.setDate(json.optString("date"));
            info.setMile(json.optInt("mile"));
            info.setDetail(json.optString("detail"));
            info.setOther(json.optString("other"));
            list.add(info);
        }
        return list;
    }

    /**
     * Maps a car entry to the amoycar CarInfo; nearly every field is required and read as a
     * string.
     */
    public static com.peldevia.amoycar.data.CarInfo getConllectCarInfoFromJson(JSONObject json) throws JSONException {
        com.peldevia.amoycar.data.CarInfo carInfo = new com.peldevia.amoycar.data.CarInfo();
        carInfo.setTitle(json.getString("model_name"));
        carInfo.setMiles(json.getString("mile"));
        carInfo.setRegisterDate(json.getString("reg_date"));
        carInfo.setCity_name(json.getString("city_name"));
        // The city id is looked up from the city name through CityHelp and stored as text.
        carInfo.setCarCity("" + CityHelp.INSTANCE.getCityId(json.getString("city_name")));
        carInfo.setCarID(json.getString("id"));
        carInfo.setCarModelID(json.getString("model"));
        carInfo.setCarModelName(json.getString("model_name"));
        carInfo.setCarPrice(json.getString("price"));
        carInfo.setPicURL(json.getString("pic_url"));
        carInfo.setVpr(json.getString("vpr"));
        // eval_price is read with get().toString(), so either a number or a string is accepted.
        carInfo.setEvalPrice(json.get("eval_price").toString());
        carInfo.setPrice_reduce_offset(json.getString("price_reduce_offset"));
        carInfo.setCarSeriesID(json.getString("series"));
        carInfo.setCarBrandID(json.getString("brand"));
        carInfo.setCarSource(json.getString("car_source"));
        carInfo.setSellerType(json.getInt("seller_type"));
        // qa is set only when CommonUtil.isNullOrEmpty reports false for qa_flag; non-numeric text
        // then makes Integer.valueOf throw NumberFormatException.
        if (!CommonUtil.isNullOrEmpty(json.getString("qa_flag")))
            carInfo.setQa(Integer.valueOf(json.getString("qa_flag")));
        carInfo.setInspected(json.getInt("inspected"));
        carInfo.setTag(json.getString("tag"));
        carInfo.setTagColor(json.getString("tag_bg_color"));
        carInfo.setUpdateTime(json.getString("update_date"));
        carInfo.setSource_name(json.getString("source_name"));
        carInfo.setCarStatus(json.getString("car_status"));
        carInfo.setType(json.getString("type"));
        return carInfo;
    }

}
