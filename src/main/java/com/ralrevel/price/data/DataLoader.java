package com.ralrevel.price.data;

import android.content.Context;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.gson.Gson;
import com.ralrevel.price.data.home.HomeInfo;
import com.ralrevel.price.util.SharedUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 服务器地址、本地存储与少量全局缓存。服务器地址取自系统属性 "app.server.url"（与 HttpUtil 同一设置）
 * （运行与测试指向本机的服务），未设时为 http://localhost:8080。
 */
public class DataLoader {
    private static final String PREFS = "data_loader";

    public static String BASE_SERVER = System.getProperty("app.server.url", "http://localhost:8080").replaceAll("/+$", "");
    public static String CURRENT_SERVER_SECOND = BASE_SERVER;
    public static String OPEN_SERVER = BASE_SERVER;
    public static String KDJ_SERVER = BASE_SERVER;
    public static String KDJ_SERVER_TEST = BASE_SERVER;
    public static String WEB_URL = BASE_SERVER;
    public static String WEB_TEST_URL = BASE_SERVER;
    public static String[] SERVERS = {BASE_SERVER};
    public static final String APP_FROM = "che300_pro";
    public static final String APP_TYPE = "android_price";

    /** 车源来源、价格区间等列表缓存，进程内有效 */
    public static ArrayList<TwoInfo> carSources;
    public static ArrayList<TwoInfo> priceTwoList;
    /** 新车车型列表，按请求参数缓存 */
    public static Map<Map<String, String>, SeriesResultInfo> newCarModels_ = new HashMap<>();

    private static String longitude = "0";
    private static String latitude = "0";
    private static DataLoader instance;

    private final Context context;
    private final DBHelper dbHelper;
    private HomeInfo homeInfo;

    private DataLoader(Context context) {
        this.context = context;
        this.dbHelper = new DBHelper(context);
    }

    public static synchronized DataLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DataLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    public HomeInfo getHomeInfo() {
        if (homeInfo == null) {
            String json = prefs(context).getString(Constant.HOME_INFO, null);
            if (json == null) {
                json = SharedUtil.getString(context, Constant.HOME_INFO);
            }
            if (json != null) {
                setHomeInfo(json);
            }
        }
        return homeInfo;
    }

    /** json 为首页接口的回应（取其 data）或首页数据本身 */
    public void setHomeInfo(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            JSONObject data = jo.optJSONObject("data");
            homeInfo = new Gson().fromJson(data != null ? data.toString() : json, HomeInfo.class);
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String load(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void saveMap(String key, Map<String, String> map) {
        saveStringMap(context, key, map);
    }

    public static void saveStringMap(Context context, String key, Map<String, String> map) {
        prefs(context).edit().putString(key, new JSONObject(map).toString()).apply();
    }

    /** 读取 saveStringMap 存的集合；无或损坏时为空集合 */
    public static Map<String, String> loadMap(Context context, String key) {
        Map<String, String> map = new HashMap<>();
        String str = prefs(context).getString(key, null);
        if (str == null || str.isEmpty()) {
            return map;
        }
        try {
            JSONObject jo = new JSONObject(str);
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, jo.getString(k));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String getToken() {
        return instance == null ? "" : instance.load(instance.context, "token", "");
    }

    /** Ends the session on this device: the stored token is dropped. */
    public void logout() {
        save(context, "token", "");
    }

    public void putToken(Map<String, String> params) {
        params.put("token", getToken());
    }

    public static void setLocation(String lng, String lat) {
        longitude = lng;
        latitude = lat;
    }

    public static String longitude() {
        return longitude;
    }

    public static String latitude() {
        return latitude;
    }

    /** 表单公共参数, with the logged-in user's tel as every request of the app carries it */
    public static FormBody.Builder getFromBodyBuilder(Context context) {
        return new FormBody.Builder().add("app_from", APP_FROM).add("app_type", APP_TYPE)
                .add("tel", context.getSharedPreferences("share", 0).getString("username", ""));
    }

    /** 同步上传（multipart 请求体），回应同 okpost */
    public RestResult uploadImage(String url, RequestBody body) throws IOException {
        return post(url, body);
    }

    /** 同步 POST 表单；HTTP 成功时 data 为回应正文 */
    public static RestResult okpost(String url, FormBody body) throws IOException {
        return post(url, body);
    }

    /** 登录验证码来电（语音） */
    public RestResult getLoginCodeByVoice(String phone) {
        return sendCode(phone, "5", true);
    }

    /** 注册短信验证码 */
    public RestResult getRegCode(String phone) {
        return sendCode(phone, "1", false);
    }

    /** 注册验证码来电（语音） */
    public RestResult getRegCodeByVoice(String phone) {
        return sendCode(phone, "1", true);
    }

    /** Synchronous send-code request; success and message come from the reply's status and msg. */
    private RestResult sendCode(String phone, String type, boolean voice) {
        FormBody body = new FormBody.Builder().add("receive_tel", phone).add("type", type)
                .add("voice", voice ? "1" : "0").build();
        return postStatus("/pro/v1/home/send-code", body);
    }

    /** Synchronous POST; success and message come from the reply's status and msg (or error). */
    private static RestResult postStatus(String path, FormBody body) {
        try {
            RestResult result = okpost(BASE_SERVER + path, body);
            JSONObject reply = new JSONObject((String) result.getData());
            result.setSuccess(reply.optBoolean("status") || reply.optInt("status") == 1);
            result.setMessage(reply.optString("msg", reply.optString("error")));
            return result;
        } catch (IOException | JSONException e) {
            RestResult result = new RestResult();
            result.setMessage("网络异常");
            return result;
        }
    }

    /** 删除车源（同步） */
    public RestResult deleteCar(String carId) {
        return postStatus("/demo/api_fast_pricing/delete_car", getFromBodyBuilder(context).add("token", getToken()).add("car_id", carId).build());
    }

    /** 改车源状态（同步）：-1 下架，10 提交审核，30 已售 */
    public RestResult changeCarStatus(String carId, String status) {
        return postStatus("/demo/api_fast_pricing/change_car_status", getFromBodyBuilder(context).add("token", getToken())
                .add("car_id", carId).add("status", status).build());
    }

    /** 调价（万元），在新线程里请求：成功发消息 69，失败发 60 与原因 */
    public void UpdataCarInfoPrice(String carId, String price, android.os.Handler handler) {
        new Thread(() -> {
            RestResult result = postStatus("/demo/api_fast_pricing/update_car_price", getFromBodyBuilder(context)
                    .add("token", getToken()).add("car_id", carId).add("price", price).build());
            if (result.isSuccess()) handler.obtainMessage(69).sendToTarget();
            else handler.obtainMessage(60, result.getMessage()).sendToTarget();
        }).start();
    }

    /** Mails the report text to the address; returns the server's message, or why it failed. */
    public String sendEmail(String email, String content) {
        try {
            RestResult result = okpost(BASE_SERVER + "/demo/evaluate/sendEmail", getFromBodyBuilder(context)
                    .add("email", email).add("content", content).add("token", getToken()).build());
            return result.isSuccess() ? new com.peldevia.retrofit.BaseModel(String.valueOf(result.getData())).msg : "网络操作失败";
        } catch (IOException e) {
            return "网络操作失败";
        }
    }

    /** One page (1-based) of the cars on sale online near the valuation's price; data is the page's cars. */
    public RestResult getNetCarSource(String prov, String city, String brand, String series, int page, String model, String minPrice, String maxPrice) {
        RestResult result = postForData("/demo/CarService/getRecommendOnSaleCarList", "page", page, "prov", prov, "city", city,
                "brand", brand, "series", series, "model", model, "minPrice", minPrice, "maxPrice", maxPrice);
        if (result.isSuccess()) {
            NetCarSourceBaseInfo info = new Gson().fromJson((String) result.getData(), NetCarSourceBaseInfo.class);
            result.setData(info == null || info.getCars() == null ? new ArrayList<>() : new ArrayList<>(info.getCars()));
        }
        return result;
    }

    /** Sends a car's basic data; opt is "add" or "edit" (an existing car goes with its car_id). */
    public RestResult publishCarBasic(String opt, CarInfo car) {
        return postForData("/demo/car/send", "opt", opt, "car_id", car.getCar_id() > 0 ? car.getCar_id() : null,
                "brand_id", car.getBrand_id(), "brand_name", car.getBrand_name(), "series_id", car.getSeries_id(),
                "series_name", car.getSeries_name(), "model_id", car.getModel_id(), "model_name", car.getModel_name(),
                "prov_id", car.getProv_id(), "city_id", car.getCity_id(), "reg_date", car.getReg_date(),
                "mile_age", car.getMile_age(), "color", car.getColor(), "discharge_standard", car.getDischarge_standard(),
                "price", car.getPrice(), "auction_price", car.getB2b_price(), "surface", car.getSurface(),
                "interior", car.getInterior(), "work_state", car.getWork_state(), "vin", car.getVin(),
                "car_desc", car.getCar_desc(), "model_diff_config", car.getModel_diff_configString());
    }

    /** Posts the pairs that have a value, with the token; success and message from the reply's status and msg, data is its data. */
    private RestResult postForData(String path, Object... pairs) {
        FormBody.Builder form = getFromBodyBuilder(context).add("token", getToken());
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null && !String.valueOf(pairs[i + 1]).isEmpty()) form.add((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        RestResult result = new RestResult();
        try {
            JSONObject reply = new JSONObject((String) okpost(BASE_SERVER + path, form.build()).getData());
            result.setSuccess(reply.optBoolean("status") || reply.optInt("status") == 1);
            result.setMessage(reply.optString("msg"));
            result.setData(reply.isNull("data") ? "" : reply.get("data").toString());
        } catch (IOException | JSONException e) {
            result.setMessage("网络操作失败");
        }
        return result;
    }

    private static RestResult post(String url, RequestBody body) throws IOException {
        RestResult result = new RestResult();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            result.setSuccess(response.isSuccessful());
            result.setData(response.body() != null ? response.body().string() : "");
            result.setMessage(response.message());
        }
        return result;
    }
    /** Search history, newest first: a pick already listed moves to the top. */
    public void addSearchInfo(CarSearchInfo info) {
        dbHelper.delete("search_history", "title = ?", new String[]{info.getTitle()});
        ContentValues values = new ContentValues();
        values.put("brandId", info.getBrand());
        values.put("seriesId", info.getSeries());
        values.put("category", info.getCategory());
        values.put("title", info.getTitle());
        dbHelper.insert("search_history", null, values);
    }

    /** The one history list the screens show: reloaded in place, so adapters holding it see the change. */
    private final List<CarSearchInfo> searchInfos = new ArrayList<>();

    public synchronized List<CarSearchInfo> getSearchInfo() {
        List<CarSearchInfo> list = searchInfos;
        list.clear();
        try (Cursor c = dbHelper.query("search_history", new String[]{"brandId", "seriesId", "category", "title"},
                null, null, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                CarSearchInfo info = new CarSearchInfo();
                info.setBrand(c.getString(0));
                info.setSeries(c.getString(1));
                info.setCategory(c.getString(2));
                info.setTitle(c.getString(3));
                list.add(info);
            }
        }
        return list;
    }

    public synchronized void clearSearchInfo() {
        dbHelper.delete("search_history", null, null);
        searchInfos.clear();
    }

    /** The server's hot searches (brand, series, title); called off the main thread. */
    public List<CarSearchInfo> getPopSearch() {
        String json = new com.peldevia.retrofit.HttpUtil.Builder(com.peldevia.retrofit.HttpUtil.V("util/brand/hot_search_list"))
                .Obget().toBlocking().first();
        return new Gson().fromJson(json, new com.google.gson.reflect.TypeToken<List<CarSearchInfo>>() {}.getType());
    }

    /** Initials of the last brand list loaded, in the server's order (the selector's side bar). */
    private List<String> brandInitials;

    public List<String> getBrandInitials() {
        return brandInitials;
    }

    /** Blocking POST of the form to the path; null when the request fails. */
    private static String postBlocking(String path, Map<String, String> params) {
        try {
            return new com.peldevia.retrofit.HttpUtil.Builder(path).Params(params)
                    .Obpost().toBlocking().first();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** All brands, grouped by initial ("initial" gives the order, "data" the brands under each); null on failure. Off the main thread. */
    public List<BrandInfo> getCarBrandList() {
        Map<String, String> params = new HashMap<>();
        params.put("unlimited", "0");
        String json = postBlocking(com.peldevia.retrofit.HttpUtil.V("util/brand/list"), params);
        if (json == null) return null;
        try {
            JSONObject obj = new JSONObject(json);
            org.json.JSONArray initials = obj.getJSONArray("initial");
            JSONObject data = obj.getJSONObject("data");
            List<String> initialList = new ArrayList<>();
            List<BrandInfo> brands = new ArrayList<>();
            for (int i = 0; i < initials.length(); i++) {
                String initial = initials.getString(i);
                initialList.add(initial);
                org.json.JSONArray group = data.getJSONArray(initial);
                for (int j = 0; j < group.length(); j++) {
                    JSONObject item = group.getJSONObject(j);
                    BrandInfo brand = new BrandInfo();
                    brand.setId(item.optInt("id"));
                    brand.setName(item.getString("name"));
                    brand.setInitial(initial);
                    brands.add(brand);
                }
            }
            brandInitials = initialList;
            return brands;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The brand's series; null on failure. Off the main thread. */
    public List<SeriesInfo> getCarSeriesList(int brandId) {
        Map<String, String> params = new HashMap<>();
        params.put("brand", String.valueOf(brandId));
        params.put("unlimited", "0");
        String json = postBlocking(com.peldevia.retrofit.HttpUtil.V("util/brand/find_series_by_brand"), params);
        try {
            return json == null ? null : DataUtil.convertCarsForBrandToJava(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The series' models with the gear/liter map; null on failure. Off the main thread. */
    public ModelListInfo getCarModelList(int seriesId) {
        Map<String, String> params = new HashMap<>();
        params.put("series", String.valueOf(seriesId));
        params.put("unlimited", "0");
        String json = postBlocking("api/v286/util/series/find_model_by_series", params);
        try {
            return json == null ? null : DataUtil.convertCarsDetailsToJava(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The server's hot brands; null on failure. Off the main thread. */
    public List<BrandInfo> getHotBrandInfos() {
        try {
            String json = new com.peldevia.retrofit.HttpUtil.Builder(com.peldevia.retrofit.HttpUtil.V("util/brand/hot_brand_list"))
                    .Obget().toBlocking().first();
            return DataUtil.convertHotBrandToJava(json);
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }
}
