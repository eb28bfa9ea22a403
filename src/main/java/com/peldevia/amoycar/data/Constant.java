/*
 * Holds app-wide constants and no state: tags named after screens, keys for stored settings and
 * Intent extras, broadcast action strings, activity request codes, operation-type flags,
 * user-facing messages, and the parameter names sent with car search and filter requests; the
 * nested Push class adds link types. Each member is a static final String or int set from a
 * literal, so javac copies the value into every class that uses it, and a changed value only takes
 * effect in those callers once they are recompiled. Several keys in different groups share a
 * value, so mixing them in one map or Bundle makes one overwrite the other.
 */
package com.peldevia.amoycar.data;

public class Constant {

    public static final String APP_TYPE = "android";

    // 热门
    public static final String HOT_CATEGORY_INITIAL = "热门";

    // 不限
    public static final String NOLIMIT_CATEGORY_INITIAL = "#";

    /**
     * These values are class names written as literals, so renaming a class leaves them unchanged,
     * and any value compared against one of them must match this spelling exactly.
     */
    public static final String CAR_BASICINFO = "CarBasicInfoActivity";

    public static final String ASSESS = "AssessFragment";
    public static final String ASSESSHISTORY = "AssessHistoryFragment";

    public static final String SELLCAR = "SellCarFragment";
    public static final String SELLCARHISTORY = "SellCarHistoryFragment";
    public static final String BROWSEHISTORY = "BrowseHistoryFragment";

    public static final String HOME = "HomeFragment";
    public static final String MINE = "MineFragment";


    /**
     * Action and extra strings are matched by exact value, so a sender and every receiver must use
     * these constants rather than retyping the text.
     */
    public static final String BROADCAST_EXTRA_TYPE = "BORADCAST_EXTRA_TYPE";
    public static final String BROADCAST_NEW_MSG = "com.privetor.BORADCAST_NEW_MSG";
    public static final String BROADCAST_READ_MSG = "com.privetor.BORADCAST_READ_MSG";

    public static final String OILPRICE = "OilPriceActivity";
    /**
     *售车的常量key
     */
    public static final String SP_SELL_CAR_CITY_NAME = "SellCarActivityCity";
    /**
     * This is a fallback city name, a value, whereas SP_ASSESS_CITY_NAME and the other SP_
     * constants around it are key names.
     */
    public static final String DEFAULT_CITY_LOCATION = "南京";
    public static final String SP_ASSESS_CITY_NAME = "AccessFragmentCity";

    /**
     * Key names for a stored latitude/longitude pair; the coordinates themselves are not held
     * here.
     */
    public static final String LAT = "Latitude";
    public static final String LNG = "Longitude";

    public static final String LAST_CLASS_NAME = "last_class_name";

    public static final String SP_CAR_BASICINFO_CITY_NAME = "CarBasicInfoActivityCity";
    public static final String NEED_SWITCH_TO_CARFRAGMENT = "need_switch_to_carfragment";
    public static final String CAR_RESOURCE_CITY_4VIPBUY="car_resource_city4vipbuy";


    public static final String BROWSED_CAR_IDS = "browseCarIds";
    public static final String LIMITED_CITIES = "limitedCities";
    /**
     * Three different key strings, so sort settings saved under them stay separate from one
     * another.
     */
    public static final String CAR_SORT_KEY="carSortKey";
    public static final String FAVORITE_CAR_SORT_KEY = "FavoritecarSortKey";
    public static final String FILTER_CAR_LIST_SORT_KEY = "filtercarlistSortKey";
    /**
     * Android ARGB ints; the leading ff byte is full alpha, so both colors are fully opaque.
     */
    public static final int COLOR_BLACK = 0xff666666;
    public static final int COLOR_ORANGE = 0xff2a8cff;

    public static final String INTENT_FLAG ="intent_flag";

    public static final String CAR_SEARCH_MAP_KEY = "CarSearchMapKey";
    /**
     * CarSelectActivity相关
     */
    public static final String CAR_SELECT_LEVEL = "carSelectLevel";
    /**
     * The values rise with depth, brand 1, series 2, model 3, so a numeric comparison orders the
     * selection levels.
     */
    public static final int CAR_SELECT_LEVEL_BRAND = 1;
    public static final int CAR_SELECT_LEVEL_SERIES = 2;
    public static final int CAR_SELECT_LEVEL_MODEL = 3;

    /**
     * PlatformCarFilterActivity
     */
    public static final String PARAM_PLATFORM_CAR_FILTER_SOURCE = "param_platform_car_filter_source";
    public static final String PARAM_PLATFORM_CAR_FILTER_BRAND = "param_platform_car_filter_brand";
    public static final String PARAM_PLATFORM_CAR_FILTER_CITY = "param_platform_car_filter_city";
    public static final String PARAM_PLATFORM_CAR_FILTER_LEVEL = "param_platform_car_filter_level";
    public static final String PARAM_PLATFORM_CAR_FILTER_MODEL_NAME = "param_platform_car_filter_model_name";
    public static final String PARAM_PLATFORM_CAR_FILTER_LIST = "params_platform_car_filter_list_key";

    /**
     *
     * RequestCode事件
     *
     * */
    public static final int REQUEST_LOGIN = 1000;//请求登录

    /**
     * Request codes are distinct multiples of 1000, from 1000 (REQUEST_LOGIN) to 11000. A result
     * handler tells them apart by value, so a new code must not reuse any of these.
     */
    public static final int REQUEST_SEARCH_CAR = 2000;//选择搜索车源的车系
    public static final int REQUEST_FILTER_CAR = 3000;//选择筛选车源的车系
    public static final int REQUEST_DATE = 4000;//选择首次上牌时间
    public static final int REQUEST_MODEL = 5000;//选择车系
    public static final int REQUEST_CITY = 6000;//选择城市
    public static final int REQUEST_PROV = 7000;//选择省份
    public static final int REQUEST_BUY_CAR_CITY = 8000;//选择买车・城市
    public static final int REQUEST_NEW_CAR_FILTER = 9000;//新车 - 筛选
    public static final int REQUEST_FILTER = 10000;//筛选
    public static final int REQUEST_BRAND =11000;//选择品牌车系
    /**
     * 评估报告类型,分类
     */
    public static final String ADDSALERATE = "AddSaleRateActivity";
    public static final String ASSESS_RESULT = "AssessResultActivity";

    /**
     * Operation flags 0 and 1 for the sale-rate screen. ADD_SUBSCRIPTION and ALTER_SUBSCRIPTION
     * continue with 2 and 3, but BOOK_CAR is also 0 and ADVANCE_SEARCH also 1, so a flag only has
     * meaning together with the key it was read from.
     */
    public static final int ADD_SALE_RATE = 0;
    public static final int MODIFY_SALE_RATE = 1;

    /**
     * 浏览车源详情识别码
     */
    public static final String PARAME_KEY_ID = "id";


    /**
     * 咨询价格参数
     */
    public static final String ASK4PRICE_FROM_HOMEPAGE = "android_home";//从首页进来咨询价格
    public static final String ASK4PRICE_FROM_CARDETAIL = "android_car_detail";//从车辆详情页进行咨询报价
    public static final String ASK4PRICE_APP_ENTRANCE = "app_entrance";

    public static final String KEY_USERID = "userid";
    public static final String KEY_USERNAME = "username";

    public static final int ADVANCE_SEARCH = 1;

    /**
     * 开通新功能列表需要传输的参数
     */
    /*卖车信息*/
    public static final String PARAM_KEY_SELLCARINFO = "sellCarInfo";

    public static final String PARAM_KEY_SALERATEINFO = "saleRateInfo";
    public static final String PARAM_KEY_SUBSCRIBEINFO = "subscribeInfo";

    public static final String PARAM_KEY_SERIESNAME = "series_name";

    public static final String PARAM_KEY_CITYCODE = "cityCode";
    /**
     * The value "city" equals PARAM_CAR_CITY, and "prov" and "color" here likewise equal
     * PARAM_CAR_PROV and PARAM_CAR_COLOR, so each pair addresses the same entry in any shared map
     * or Bundle.
     */
    public static final String PARAM_KEY_CITYNAME = "city";
    public static final String PARAM_KEY_MODELPRICE = "modelPrice";

    public static final String PARAM_KEY_PROVNAME = "prov";

    public static final String PARAM_KEY_COLOR = "color";

    public static final String PARAM_KEY_PROVINCECODE = "provinceCode";

    public static final String PARAM_KEY_REGISTERDATE = "registerDate";
    public static final String PARAM_KEY_EVALRESULT = "evalResult";
    public static final String PARAM_KEY_MILESSTR = "milesStr";

    /***车系车型信息*/
    public static final String PARAM_KEY_BRANDID = "brandId";
    public static final String PARAM_KEY_BRANDNAME = "brandName";
    public static final String PARAM_KEY_SERIESID = "seriesId";
    public static final String PARAM_KEY_MODELINFO = "modelInfo";
    public static final String PARAM_KEY_MODELID = "modelId";
    public static final String PARAM_KEY_MODELNAME = "modelName";

    /**
     * 多车比较：车源ID车系ID拼接字符串
     */
    public static final String PARAM_KEY_COMPARE_CAR_ID = "compare_car_ids";
    public static final String PARAM_KEY_MODELYEAR = "modelYear";

    //订阅的最小最大首次上牌日期
    public static final String PARAM_KEY_MODELMAXREGYEAR = "maxRegYear";
    public static final String PARAM_KEY_MODELMINREGYEAR = "minRegYear";

    public static final String PARAM_KEY_NOLIMIT = "noLimit";
    public static final String PARAM_KEY_FORCE_DELETE_NO_LIMIT = "forceDeleteNoLimit";
    public static final String PARAM_KEY_CURRENTCITY = "currentCity";
    public static final String PARAM_KEY_ENABLENOLIMIT = "enableNoLimit";
    /**
     * 网络相关
     */
    public static final String NETWORK_ERROR_MSG = "网络操作失败";//网络操作失败
    /**
     * These message texts are literals rather than Android string resources, so they are not
     * localized.
     */
    public static final String NO_CAR = "没有满足条件的车源";//没有车源

    /**
     * Width and height are kept as separate ints. A caller computing the ratio must convert to
     * float first, since 630 / 1242 in int arithmetic is 0, while in float it is about 0.51.
     */
    public static final int firstpage_banner_width = 630;//Bannerimage的宽
    public static final int firstpage_banner_height = 1242;//Bannerimage的高

    /**
     * 卖车的代码跳入二手车评估
     */
    public static final String ADDSALERATEACTIVITY_TYPE = "addSaleRateActivityType";

    /**
     * 订阅的操作类型
     */
    public static final int ADD_SUBSCRIPTION = 2;//添加订阅
    public static final int ALTER_SUBSCRIPTION = 3;//修改订阅的内容

    /**
     *　买车的操作类型
     */
    public static final int BOOK_CAR = 0;
    public static final String BOOKCARACTIVITY_TYPE = "bookCarActivityType";

    /**
     *　桌面卡片状态
     */
    public static class Push {
        /**
         * Link types are compared by exact value; URL_L and OPEN_L are distinct from URL and OPEN,
         * so a check for URL does not match URL_L.
         */
        public static final String URL = "URL";// 链接到h5
        public static final String OPEN = "OPEN";// 链接到应用
        public static final String DEFAULT = "DEFAULT";//默认的

        public static final String URL_L = "URL_L";// 链接到h5
        public static final String OPEN_L = "OPEN_L";// 链接到应用
    }

    public static final String CHE300_SERVICE_SOFTWARE_PROTOCAL = "che300://open/webv/terms_agreement.html";

    public static final String PARAM_CAR_DS = "ds";
    public static final String PARAM_CAR_SOURCE = "carSource";
    public static final String PARAM_CAR_MAP = "carMap";//车源搜索的查询条件map 作为key
    public static final String PARAM_CAR_NAME = "carName";
    public static final String  PARAM_CAR_KEYWORD = "keyword";


    /**
     * Same value as CarInfo.SELLER_TYPE, so either constant names the same key.
     */
    public static final String PARAM_CAR_SELLERTYPE = "sellerType";//经纪人、个人
    public static final String PARAM_CAR_IGNORE = "ignoreCity";//不限


    /**
     * 车源API-筛选 使用
     */
    public static final String PARAM_CAR_LEVEL = "level";
    public static final String PARAM_CAR_SERIES = "series";
    public static final String PARAM_CAR_BRAND = "brand";
    public static final String PARAM_CAR_PROV = "prov";//省份
    public static final String PARAM_CAR_CITY = "city";//城市
    //价格
    public static final String PARAM_CAR_PRICE = "price";
    public static final String PARAM_CAR_MODEL = "model";
    public static final String PARAM_CAR_MADE = "makerType";//进出口
    //里程数
    public static final String PARAM_CAR_MILE = "mile";
    //车龄
    public static final String PARAM_CAR_AGE = "age";
    public static final String PARAM_CAR_YEAR = "year";
    public static final String  PARAM_CAR_GEAR = "gear";//自动／手动
    public static final String PARAM_CAR_COLOR = "color";
    public static final String PARAM_CAR_STRUCT = "body_type";//车身结构
    public static final String PARAM_CAR_ENGINE = "engine";
    public static final String PARAM_CAR_DRIVE = "drive_type";
    public static final String PARAM_CAR_LITER = "liter";
    /**
     * Each sort option has its own key, rather than one shared sort field taking different values.
     */
    public static final String PARAM_CAR_REGDATESORT = "regDateSort";
    public static final String PARAM_CAR_VPRSORT = "vprSort";
    public static final String PARAM_CAR_PRICESORT = "priceSort";//价格升序降序
    public static final String PARAM_CAR_PRICE_REDUCTIONSORT = "reduceRate";//降价幅度
    public static final String PARAM_CAR_MILESORT = "mileSort";//里程数
    public static final String PARAM_CAR_POSTDATESORT = "postDateSort";//发布时间升序降序
    public static final String PARAM_CAR_HIGHLIGHT_CONFIG="highlight_config";//亮点配置
    public static final String PARAM_CAR_PAGE = "page";
    public static final String PARAM_CAR_SUBKEY = "subKey";

}
