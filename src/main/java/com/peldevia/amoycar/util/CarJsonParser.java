/*
 * Turns JSON from car-listing responses into the app's data objects: search entries, series
 * grouped by key, model lists with a gear-to-liter map, brands, single car records and provinces.
 * The keyed parsers read a "keys" array first and then look up each key's array in "data", so
 * output order follows "keys" rather than object order. Most parsers use strict getters and throw
 * JSONException on a missing field, while parseCarInfo catches it and returns a partly filled
 * object. The two brand-pair lookups at the end read SharedCache.hotTwoList, so they return null
 * until that list is loaded.
 */
package com.peldevia.amoycar.util;

import com.peldevia.amoycar.cache.SharedCache;
import com.peldevia.amoycar.data.BrandInfo;
import com.peldevia.amoycar.data.CarInfo;
import com.peldevia.amoycar.data.CarSearchInfo;
import com.peldevia.amoycar.data.LiterInfo;
import com.peldevia.amoycar.data.ModelInfo;
import com.peldevia.amoycar.data.ModelListInfo;
import com.peldevia.amoycar.data.ProvinceInfo;
import com.peldevia.amoycar.data.SeriesInfo;
import com.peldevia.amoycar.data.TwoInfo;
import com.peldevia.utillibrary.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarJsonParser {

	/**
	 * The "title" value fills both the title and the brand name, so entries from this path carry
	 * no separate brand name.
	 */
	public static List<CarSearchInfo> parseCarSearchTitles(JSONArray titlesArray) throws JSONException {
		List<CarSearchInfo> carInfos = new ArrayList<>();
		for (int i = 0; i < titlesArray.length(); i++) {
			JSONObject dataObject = titlesArray.optJSONObject(i);
			CarSearchInfo info = new CarSearchInfo();
			info.setBrand(dataObject.getString("brand"));
			info.setSeries(dataObject.getString("series"));
			String title = dataObject.getString("title");
			info.setTitle(title);
			info.setBrand_name(title);
			carInfos.add(info);
		}
		return carInfos;
	}

	public static List<CarSearchInfo> parseCarSearchList(JSONArray dataJsonArray) throws JSONException {
		List<CarSearchInfo> carInfos = new ArrayList<>();
		for (int i = 0; i < dataJsonArray.length(); i++) {
			JSONObject dataObject = dataJsonArray.optJSONObject(i);
			CarSearchInfo info = new CarSearchInfo();
			info.setBrand(dataObject.getString("brand"));
			info.setSeries(dataObject.getString("series"));
			info.setTitle(dataObject.getString("series_name"));
			info.setBrand_name(dataObject.getString("brand_name"));
			// A search hit with an empty "series_name" is treated as a brand-level hit and shows
			// its brand name as the title.
			if (CommonUtil.isNullOrEmpty(info.getTitle()))
				info.setTitle(info.getBrand_name());
			carInfos.add(info);
		}
		return carInfos;
	}

	/**
	 * Produces one flat list, with each series tagged by the group key it came from, in the order
	 * given by "keys".
	 */
	public static List<SeriesInfo> parseSeriesList(String dataJson) throws JSONException {
		List<SeriesInfo> carInfos = new ArrayList<>();
		JSONObject seriaObject = new JSONObject(dataJson);
		String json = seriaObject.getString("data");
		// "data" is read as text and compared with "[]", which stands for no series; an empty list
		// is returned before "keys" is read.
		if(json.equals("[]")) {
			return carInfos;
		}
		// Otherwise the same text is parsed again, as an object that maps each group key to its
		// array of series.
		JSONObject dataObject = new JSONObject(json);
		JSONArray keyArray = seriaObject.getJSONArray("keys");
		for (int i = 0; i < keyArray.length(); i++) {
			String seriesGroup = keyArray.getString(i);
			JSONArray oneCarSeriesArray = dataObject.getJSONArray(seriesGroup);
			int length = oneCarSeriesArray.length();
			for (int j = 0; j < length; j++) {
				SeriesInfo seriesInfo = new SeriesInfo();
				JSONObject jsonObject = (JSONObject) oneCarSeriesArray.opt(j);
				seriesInfo.setSeriesGroupName(seriesGroup);
				seriesInfo.setId(jsonObject.getInt("id"));
				seriesInfo.setName(jsonObject.getString("name"));
				seriesInfo.setAlias_name(jsonObject.getString("alias_name"));
				// Prices are optional, so a missing bound becomes an empty string rather than an
				// exception.
				seriesInfo.setLowestPrice(jsonObject.optString("price_range_low"));
				seriesInfo.setHighestPrice(jsonObject.optString("price_range_high"));
				carInfos.add(seriesInfo);
			}
		}
		return carInfos;
	}

	/**
	 * Runs in two passes over one response: models per year from "data", then liters per gear type
	 * from "liters", both stored on the returned ModelListInfo.
	 */
	public static ModelListInfo parseModelList(String dataJson) throws JSONException {
		JSONObject modelsObject = new JSONObject(dataJson);
		ModelListInfo modelInfo = new ModelListInfo();
		ArrayList<ModelInfo> modelInfos = new ArrayList<>();
		JSONObject dataObject = modelsObject.getJSONObject("data");
		JSONArray keyArray = modelsObject.getJSONArray("keys");
		for (int j = 0; j < keyArray.length(); j++) {
			String year = keyArray.getString(j);
			JSONArray yearArray = dataObject.getJSONArray(year);
			for (int k = 0; k < yearArray.length(); k++) {
				JSONObject jsonObject1 = yearArray.getJSONObject(k);
				ModelInfo model = new ModelInfo();
				model.setYear(year);
				model.setId(jsonObject1.getInt("id"));
				model.setSimpleName(jsonObject1.getString("name"));
				model.setName(jsonObject1.getString("full_name"));
				// An absent price gives NaN and an absent "min_reg_year" gives 0, while
				// "max_reg_year" is required and throws when missing.
				model.setPrice(jsonObject1.optDouble("price"));
				model.setLiter(jsonObject1.getString("liter"));
				model.setGearType(jsonObject1.getString("gear_type"));
				model.setMinRegYear(jsonObject1.optInt("min_reg_year"));
				model.setMaxRegYear(jsonObject1.getInt("max_reg_year"));
				modelInfos.add(model);
			}
		}

		// Each entry in "gears" names an array in "liters", whose elements are taken as text and
		// read for their name and value through JsonUtils.
		JSONObject literObject = modelsObject.getJSONObject("liters");
		JSONArray gearArray = modelsObject.getJSONArray("gears");
		Map<String, List<LiterInfo.Liter>> gearLiterMap = new HashMap<>();
		for (int g = 0; g < gearArray.length(); g++) {
			String gearType = gearArray.getString(g);
			JSONArray literArray = literObject.getJSONArray(gearType);
			List<LiterInfo.Liter> litersList = new ArrayList<>();
			for (int i = 0; i < literArray.length(); i++) {
				String literJson = literArray.getString(i);
				String literName = JsonUtils.getJsonString(literJson, "name");
				String literValue = JsonUtils.getJsonString(literJson, "value");
				litersList.add(new LiterInfo.Liter(literName, literValue));
			}
			// A gear type listed twice in "gears" is rebuilt from the same array and replaces its
			// earlier map entry.
			gearLiterMap.put(gearType, litersList);
		}
		modelInfo.setModelInfos(modelInfos);
		modelInfo.setGearMap(gearLiterMap);
		return modelInfo;
	}

	/**
	 * Expects a top-level JSON array; the brand id comes from the "brand" field and the name from
	 * "title".
	 */
	public static List<BrandInfo> parseBrandList(String dataJson) throws JSONException {
		List<BrandInfo> brandInfos = new ArrayList<BrandInfo>();
		JSONArray brandJsonArray = new JSONArray(dataJson);
		for (int i = 0; i < brandJsonArray.length(); i++) {
			JSONObject dataObject = brandJsonArray.getJSONObject(i);
			BrandInfo info = new BrandInfo();
			info.setId(dataObject.getInt("brand"));
			info.setName(dataObject.getString("title"));
			brandInfos.add(info);
		}
		return brandInfos;
	}


	/**
	 * Most fields are read with get(...).toString(), so numbers arrive as text and a JSON null
	 * becomes the string "null".
	 */
	public static CarInfo parseCarInfo(JSONObject carObject) {
		CarInfo info = new CarInfo();

		// A missing required key stops the sequence there: fields set before it are kept, later
		// ones stay at their defaults, and the object is still returned, so callers cannot tell a
		// partial record from a full one.
		try {

			info.setAuditDate(carObject.get("audit_date").toString());
			info.setCarBrandID(carObject.get("brand_id").toString());
			info.setCarBrandName(carObject.get("brand_name").toString());
			info.setCarCity(carObject.get("city").toString());
			info.setCarColor(carObject.get("color").toString());
			info.setCarDescription(carObject.get("car_desc").toString());
			info.setCarDetailURL(carObject.get("url").toString());
			info.setCarID(carObject.get("id").toString());
			info.setCarLiter(carObject.get("liter").toString());
			info.setCarModelID(carObject.get("model_id").toString());
			info.setCarModelName(carObject.get("model_name").toString());
			info.setCarPrice(carObject.get("price").toString());
			info.setCarProvince(carObject.get("prov").toString());
			info.setCarSeriesID(carObject.get("series_id").toString());
			info.setCarSeriesName(carObject.get("series_name").toString());
			info.setContactor(carObject.get("contactor").toString());
			info.setDealerName(carObject.get("dealer_name").toString());
			info.setEvalPrice(carObject.get("eval_price").toString());
			info.setGearType(carObject.get("gear_type").toString());
			info.setMiles(carObject.get("mile_age").toString());
			info.setModelPrice(carObject.get("model_price").toString());
			info.setNextYearPrice(carObject.get("next_year_eval_price")
					.toString());
			info.setPicURL(carObject.get("pic_url").toString());
			info.setPostTime(carObject.get("post_time").toString());
			info.setRegisterDate(carObject.get("register_date").toString());
			info.setTel(carObject.get("tel").toString());
			info.setTelUrl(carObject.get("tel_url").toString());
			// The title is filled with the model name, the same value as the model name field.
			info.setTitle(carObject.get("model_name").toString());
			info.setTlciDate(carObject.get("tlci_date").toString());
			info.setUpdateTime(carObject.get("update_time").toString());
			info.setVpr(carObject.get("vpr").toString());
			info.setCarSource(carObject.get("car_source").toString());
			info.setSellerType(carObject.getInt("seller_type"));
			info.setTag(carObject.getString("tag"));
			info.setTagColor(carObject.getString("tag_bg_color"));
			info.setCarStatus(carObject.getString("car_status"));
			// Fields read with opt getters default to "" or false and never end the parse.
			info.setDesc(carObject.optString("desc"));
			info.setPriceDesc(carObject.optString("price_desc"));
			info.setAuthorized(carObject.getInt("authorized"));
			info.setPrice_reduce_offset(carObject.getString("price_reduce_offset"));
			info.setSource_name(carObject.optString("source_name"));
			info.setHasVideo(carObject.optBoolean("is_has_video"));
			info.setOptimumImg(carObject.optString("optimum_img"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Besides the returned list, fills the two caller-supplied maps by name and by id; on a
	 * duplicate key the later province replaces the earlier in the map, while the list keeps both.
	 */
	public static List<ProvinceInfo> parseProvinceList(String provinceJson, Map<String, ProvinceInfo> ProvinceInfoNameMap, Map<Integer, ProvinceInfo> ProvinceInfoIdMap) throws JSONException {

		List<ProvinceInfo> ProvinceInfolist = new ArrayList<ProvinceInfo>();
		JSONArray provinceArray = new JSONArray(provinceJson);
		for (int i = 0; i < provinceArray.length(); i++) {
			ProvinceInfo ProvinceInfo = new ProvinceInfo();
			JSONObject provinceObject = provinceArray.optJSONObject(i);
			ProvinceInfo.setProvinceId(provinceObject.getInt("prov_id"));
			ProvinceInfo.setProvinceName(provinceObject.getString("prov_name"));
			// The related-province string starts with the province's own id, then "expand1"; for
			// example id 3 with "5,7" gives "3,5,7".
			ProvinceInfo.setRealateProvience(provinceObject.getInt("prov_id") + "," +provinceObject.getString("expand1"));
			ProvinceInfo.setRegion_id(provinceObject.getInt("region_id"));
			ProvinceInfo.setSld(provinceObject.getString("sld"));
			ProvinceInfolist.add(ProvinceInfo);
			ProvinceInfoNameMap.put(ProvinceInfo.getProvinceName(), ProvinceInfo);
			ProvinceInfoIdMap.put(ProvinceInfo.getProvinceId(), ProvinceInfo);
		}

		return ProvinceInfolist;
	}


	/**
	 * Returns null when the name fails CommonUtil.isValidString, when the cached pair list is null
	 * or empty, or when no pair matches.
	 */
	public static String findAttachByMain(String mainBrandName) {
		boolean valid = CommonUtil.isValidString(mainBrandName);

		String attachBrandName = null;
        if (valid && SharedCache.hotTwoList != null && SharedCache.hotTwoList.size() > 0) {
            // The loop does not break, so when several pairs share a main brand the last one's
            // attach brand is returned.
            for (TwoInfo hotTwo : SharedCache.hotTwoList) {
                if (mainBrandName.equals(hotTwo.getMain())) {
					attachBrandName = hotTwo.getAttach();
                }
            }
        }
		return attachBrandName;
	}

	/**
	 * Reverse of findAttachByMain, with the same null cases; the last pair whose attach brand
	 * matches supplies the main brand.
	 */
	public static String findMainByAttach(String attachBrandName) {

		boolean valid = CommonUtil.isValidString(attachBrandName);

		String mainBrandName = null;
        if (valid && SharedCache.hotTwoList != null && SharedCache.hotTwoList.size() > 0) {
            for (TwoInfo hotTwo : SharedCache.hotTwoList) {
                if (attachBrandName.equals(hotTwo.getAttach())) {
					mainBrandName = hotTwo.getMain();
                }
            }
        }
		return mainBrandName;
	}

}
