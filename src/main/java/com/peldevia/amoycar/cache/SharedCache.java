/*
 * Stores key/value strings in a private SharedPreferences file named "share" and keeps static
 * in-memory lists for car search, brands, series, models and filter options. saveValue writes a
 * value's string form or removes the key when the value is null, and loadValue reads it back with
 * a default; the string and map helpers all go through these two, the map being stored as one JSON
 * object string. loadHotBrands fetches hot brands over HTTP only while hotBrandList is null, then
 * posts message 0 carrying the given view to the handler, whether the list was cached, fetched or
 * the request failed.
 */
package com.peldevia.amoycar.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import com.peldevia.amoycar.data.BrandInfo;
import com.peldevia.amoycar.data.CarSearchInfo;
import com.peldevia.amoycar.data.ModelListInfo;
import com.peldevia.amoycar.data.SeriesInfo;
import com.peldevia.amoycar.data.TwoInfo;
import com.peldevia.amoycar.util.CarJsonParser;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.ProxyInfo;
import com.peldevia.retrofit.ResultCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 客户端缓存管理
 *
 * 1、{@link #saveValue} 保存数据到sp中
 * 2、{@link #loadValue} 读取sp中的数据
 * 3、{@link #saveString} 以字符串的形式来保存Sp中的数据
 * 4、{@link #loadString} 读取字符串形式保存在sharePerence中的数据
 * 5、{@link #saveStringMap} 将字符串集合保存为sp文件
 * 6、{@link #loadStringMap} 读取字符串集合形式保存在sp的数据
 * 7、{@link #loadHotBrands(Handler, View)} 加载热门品牌数据
 *
 */
public class SharedCache {

    private static final String CITY_MAP_KEY = "cityMap";

    /** 搜索词汇列表 */
    public static List<String> initials;

    /** 搜索汽车结果列表 */
    public static List<CarSearchInfo> carSearchResults;


    public static Map<String, List<CarSearchInfo>> carSearchMap;
    
    public static List<BrandInfo> brands;
    /**
     * Filled by loadHotBrands; null means not loaded yet, or the last fetch failed or could not be
     * parsed.
     */
    public static List<BrandInfo> hotBrandList;
    /** 按品牌id缓存的车系列表 */
    public static SparseArray<List<SeriesInfo>> seriesMap = new SparseArray<>();
    /** 按车系id缓存的车型列表 */
    public static SparseArray<ModelListInfo> modelMap = new SparseArray<>();
    public static ArrayList<TwoInfo> priceTwoList;
    public static ArrayList<TwoInfo> yearTwoList;
    public static ArrayList<TwoInfo> hotTwoList;

    private static Map<String, String> cityNames;

    /**
     * Returns the shared initials list itself, not a copy, and null while nothing has assigned it.
     */
    public static List<String> getSearchWords() {
		return initials;
	}

    /**
     * 保存值，值为null时删除该参数
     * @param context :context
     * @param key :参数名称
     * @param value :参数值
     */
    public static void saveValue(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            // Any object is stored by its toString, so reading back always gives a string: an
            // Integer 5 comes back as "5".
            editor.putString(key, value.toString());
        }
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        editor.commit();
    }

    /**
     * 读取值
     * @param context :context
     * @param key :参数名称
     * @param defVal : 默认值
     * @return 获取sp中的数据
     */
    public static String loadValue(Context context, String key, String defVal) {
        SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        return sp.getString(key, defVal);
    }

    /**
     * 保存字符串
     * @param context :context
     * @param key :参数名称
     * @param value :参数值
     */
    public static void saveString(Context context, String key, String value) {
        saveValue(context, key, value);
    }

    /**
     * 读取字符串
     * @param context :context
     * @param key :参数名称
     * @return sp中的数据
     */
    public static synchronized String loadString(Context context, String key) {
        // The null default makes a missing key return null rather than an empty string.
        return loadValue(context, key, null);
    }

    /**
     * 保存Map<String, String>
     * @param key :参数名称
     * @param map :参数值
     */
    public static void saveStringMap(Context context, String key, Map<String, String> map) {
        JSONObject jo = new JSONObject();
        // A null map throws NullPointerException here; with org.json a null value drops that key
        // from the object instead of storing it.
        for (String mapKey : map.keySet()) {
            String mapValue = map.get(mapKey);
            try {
                jo.put(mapKey, mapValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty map is still saved, as "{}", rather than removing the key.
        saveValue(context, key, jo.toString());
    }
    
    /**
     * 读取Map<String, String>
     * @param context :context
     * @param key :参数名称
     * @return sp中的数据
     */
    public static Map<String, String> loadStringMap(Context context, String key) {
        String mapStr = loadValue(context, key, "");
        Map<String, String> map = new HashMap<String, String>();
        // Text that isValidString rejects, including the "" default for a missing key, yields an
        // empty map without parsing.
        if (!CommonUtil.isValidString(mapStr)) {
            return map;
        }
        try {
            JSONObject jo = new JSONObject(mapStr);
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key1 = keys.next();
                // getString also accepts non-string JSON values and returns their text, so a
                // stored number 3 comes back as "3".
                String value1 = jo.getString(key1);
                map.put(key1, value1);
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return map;
        }
    }

    // 加载热门品牌列表，完成后通知handler
    public static synchronized void loadHotBrands(final Handler handler, final View spinner) {
        // The null check runs before any response arrives, so calls made while a request is still
        // pending each start their own request.
        if (hotBrandList == null) {
            String url = "api/v245/util/brand/hot_brand_list";
            Map<String, String> ps = new HashMap<String, String>();
            HttpUtil.get(url, ps, new ResultCallBack() {
                @Override
                public void onSuccess(String code, String responseStr) {
                    try {
                        // If parsing throws, hotBrandList keeps its previous value, so a null list
                        // makes the next call fetch again.
                        hotBrandList = CarJsonParser.parseBrandList(responseStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent even after a parse failure, with what 0 and the spinner view as obj, so
                    // the handler must not assume the list is loaded.
                    handler.obtainMessage(0, spinner).sendToTarget();
                }

                // On failure the handler is still notified and hotBrandList stays null, so the next
                // call tries again.
                @Override
                public void onFailure(int errorNo, String m, Throwable ex, ProxyInfo pinfo) {
                    handler.obtainMessage(0, spinner).sendToTarget();
                }
            });
        } else {
            // Cached path: no request, the same message is posted to the handler's queue straight
            // away.
            handler.obtainMessage(0, spinner).sendToTarget();
        }
    }
}
