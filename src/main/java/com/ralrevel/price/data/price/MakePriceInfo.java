/*
 * Holds one vehicle valuation report as a plain data object: price, registration, condition and
 * sharing fields sit on the outer type, and nested holder types carry model details, stock counts
 * and trends, the evaluation price set, a floating-window config, sale-cycle tips, condition
 * factors, new-car price and publish state. There is no logic beyond field access. Each getter
 * returns its stored field and each setter overwrites it, so nothing is validated, defaulted,
 * copied or derived. The Gson annotation and the Serializable markers show the object is built
 * from JSON by Gson and can also pass through Java serialization. Keys missing from the input
 * leave reference and boxed fields null and primitive fields at 0 or false, so readers must
 * null-check prices and nested objects before use.
 */
package com.ralrevel.price.data.price;

import com.ralrevel.price.data.CarStockTrendInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The annotation silences unused-member warnings for this class and everything nested in it. No
 * serialVersionUID is declared, so Java serialization derives one from the class structure;
 * adding, removing or retyping any field here or in a nested class makes previously serialized
 * instances unreadable. Under Gson's default naming, Gson binds JSON keys to field names and
 * ignores the getters. The snake_case field names are therefore the contract with the input, and
 * renaming a field quietly stops it from being filled.
 */
@SuppressWarnings("unused")
public class MakePriceInfo implements Serializable {


    /**
     * H5 链接
     */
    private String old_report_url;
    /**
     * 总参考价
     */
    private Double b2c_price;
    /**
     * 总高参考价
     */
    private Double high_b2c_price;
    /**
     * 总低参考价
     */
    private Double low_b2c_price;
    /**
     * 车源id
     */
    private String log_id;
    /**
     * These location, mileage and registration values are all Strings, so any numeric use of mile
     * or reg_month needs an explicit parse by the caller. Each one is null when its key is absent.
     */
    private String city_name;
    private String mile;
    private String mile_tip;
    private String prov_name;
    private String reg_month;
    /**
     * 官方车牌城市id
     */
    private String city;
    /**
     * 保养维修描述
     */
    private String workState_value;
    /**
     * Plain strings copied as received, with no format check applied here.
     */
    private String shop_name;
    private String make_date;
    /**
     * 车漆描述
     */
    private String surface_value;
    /**
     * 车况
     */
    private String workState;
    /**
     * 车内描述
     */
    private String interior_value;
    /**
     * Unlike most neighbours this field is camelCase, so with default Gson naming the input key
     * must be exactly transferTimes. A key spelled transfer_times would not fill it.
     */
    private String transferTimes;
    /**
     * Held as free text rather than an enum, so code that branches on it must compare with equals
     * against the exact string and handle null when the key is missing.
     */
    private String report_type;    //展示型报告还是查询型报告  fake 展示型；real 查询型；
    /**
     * 评估价
     */
    private Double c2b_price;
    /**
     * The low and high values are boxed Doubles that stay null when absent. Assigning one to a
     * primitive double unboxes it and throws NullPointerException on null, so check before
     * arithmetic.
     */
    private Double low_c2b_price;
    private Double high_c2b_price;
    /**
     * Independent of the c2b and b2c values; nothing in this class computes one price from
     * another.
     */
    private Double c2c_price;
    /**
     * 车辆估值统计
     */
    private Double individual_price;

    /**
     * 当前该车售价规律
     */
    private List<SaleCycleTipBean> sale_cycle_tip;
    /**
     * 帮卖低价
     */
    private Double low_help_sold_price;
    /**
     * 市场高批发价
     */
    private Double dealer_high_sold_price;
    /**
     * 市场低批发价查询为dealer_low_sold_price
     */
    private Double dealer_low_sold_price;
    /**
     * 市场低收购价查询为dealer_low_auction_price
     */
    private Double dealer_low_auction_price;
    /**
     * 市场低收购价查询为dealer_low_buy_price
     */
    private Double dealer_low_buy_price;
    /**
     * 市场高收购价查询为dealer_auction_price
     */
    private Double dealer_auction_price;
    /**
     * 市场收购价查询为dealer_buy_price
     */
    private Double dealer_buy_price;
    /**
     * 帮卖价
     */
    private Double help_sold_price;
    /**
     * 收车价
     */
    private Double dealer_price;
    /**
     * 官方车牌省份
     */
    private String prov;
    /**
     * 店铺标识
     */
    private String shop_logo;
    /**
     * 官方新车描述提示
     */
    private NewCarPriceBean newCarPrice;
    /**
     * 保养维修描述提示
     */
    private String work_state_tip;
    /**
     * 车辆转手提示
     */
    private String transfer_times_tip;
    /**
     * Stored as received; no length or character check is done here.
     */
    private String vin;
    /**
     * A primitive int, so an absent key reads as 0 and cannot be told apart from an explicit 0.
     */
    private int user_correct;//是否是用户纠错

    /**
     * Tip texts like this one are separate strings from the values they describe; setting one
     * never updates the other.
     */
    private String reg_date_tip;
    private String surface;
    /**
     * 车外观颜色和颜色提示
     */
    private String color;
    /**
     * 车漆描述提示
     */
    private String surface_tip;
    /**
     * Opaque string, passed through unchanged.
     */
    private String time_code;
    private String reg_year;
    /**
     * 车款介绍
     */
    private ModelInfoBean modelInfo;
    /**
     * Separate from the newCarPrice object above. The two are filled independently and can
     * disagree or be null on their own.
     */
    private String new_car_price_tip;
    /**
     * Null when the input has no factors object. Callers must check before reading any factor from
     * it.
     */
    private FactorsBean factors;
    /**
     * 车外观颜色
     */
    private String color_tip;
    /**
     * interior, interior_value and interior_tip are three independent strings. Likewise surface,
     * surface_value and surface_tip, and color with color_tip.
     */
    private String interior;
    /**
     * 车内描述提示
     */
    private String interior_tip;
    /**
     * 车辆分享的h5链接
     */
    private String share_url;
    /**
     * camelCase key, so the input must spell it hotLevel; hot_level_tip below uses a different
     * naming style and is a separate field.
     */
    private String hotLevel;
    /**
     * 分享标题
     */
    private String share_title;
    /**
     * Primitive int, so a missing key gives 0. car_type_tip and car_type_name are separate strings
     * not derived from it.
     */
    private int car_type;
    private String car_type_tip;
    private String hot_level_tip;
    /**
     * Held as a String, unlike the Double price fields, so it may carry text that does not parse
     * as a number.
     */
    private String guide_car_price;
    private String car_type_name;
    /**
     * Primitive int defaulting to 0 when absent; nothing here computes it from reg_year, reg_month
     * or make_date.
     */
    private int monthDiff;
    /**
     * 车辆详情评估数据
     */
    private EvalResult evalResult;
    /**
     * 库存数
     */
    private Stock stock;
    /**
     * 库存变化数据
     */
    private StockTrend stockTrend;
    /**
     * 分享正文
     */
    private String share_text;
    /**
     * 分享图片
     */
    private String share_img;
    /**
     * 分享vin到客户的png
     */
    private String share_to_customer_preview_url;
    /**
     * 分享vin到客户其实就是分享的h5链接
     */
    private String share_to_customer_report_url;
    /**
     * 分享vin到同行的png
     */
    private String share_to_dealer_preview_url;
    /**
     * 分享vin到同行其实就是分享的h5链接
     */
    private String share_to_dealer_report_url;
    /**
     * Null when the input has no float_win object, in which case none of its flags or links are
     * available.
     */
    private FloatWin float_win;
    //车型高亮判断
    private boolean is_car_type_highlight;
    /**
     * Null when absent; callers reading the publish flags must check this first.
     */
    private Publish publish;

    /**
     * The accessor name is the field name with an "is" prefix added. Gson reads and writes the
     * field directly, so this method name has no effect on parsing.
     */
    public boolean isIs_car_type_highlight() {
        return is_car_type_highlight;
    }

    public void setIs_car_type_highlight(boolean is_car_type_highlight) {
        this.is_car_type_highlight = is_car_type_highlight;
    }

    public String getGuide_car_price() {
        return guide_car_price;
    }

    public void setGuide_car_price(String guide_car_price) {
        this.guide_car_price = guide_car_price;
    }

    public FloatWin getFloat_win() {
        return float_win;
    }

    public void setFloat_win(FloatWin float_win) {
        this.float_win = float_win;
    }

    /**
     * Settings for a floating window. Both booleans default to false and action and pic_url to
     * null when their keys are missing, so a partially filled object hides the window and skips
     * the login requirement.
     */
    public static class FloatWin implements Serializable {
        /**
         * show
         * <p>
         * 是否显示示例浮窗
         */
        private boolean show;
        /**
         * action
         * <p>
         * deeplink 跳转地址
         */
        private String action;
        /**
         * pic_url
         * <p>
         * 图片链接
         */
        private String pic_url;
        /**
         * 是否需要登录
         */

        private boolean need_login;


        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public void setNeed_login(boolean need_login) {
            this.need_login = need_login;
        }
    }

    /**
     * Returns 0 when the key was absent, the same as an explicit 0.
     */
    public int getCar_type() {
        return car_type;
    }

    public void setCar_type(int car_type) {
        this.car_type = car_type;
    }

    public String getCar_type_name() {
        return car_type_name;
    }

    public void setCar_type_name(String car_type_name) {
        this.car_type_name = car_type_name;
    }

    public String getCar_type_tip() {
        return car_type_tip;
    }

    public void setCar_type_tip(String car_type_tip) {
        this.car_type_tip = car_type_tip;
    }

    public String getSurface_tip() {
        return surface_tip;
    }

    public void setSurface_tip(String surface_tip) {
        this.surface_tip = surface_tip;
    }

    public String getWork_state_tip() {
        return work_state_tip;
    }

    public void setWork_state_tip(String work_state_tip) {
        this.work_state_tip = work_state_tip;
    }

    public String getTransfer_times_tip() {
        return transfer_times_tip;
    }

    public void setTransfer_times_tip(String transfer_times_tip) {
        this.transfer_times_tip = transfer_times_tip;
    }

    public String getColor_tip() {
        return color_tip;
    }

    public void setColor_tip(String color_tip) {
        this.color_tip = color_tip;
    }

    public String getInterior_tip() {
        return interior_tip;
    }

    public void setInterior_tip(String interior_tip) {
        this.interior_tip = interior_tip;
    }

    public String getHot_level_tip() {
        return hot_level_tip;
    }

    public void setHot_level_tip(String hot_level_tip) {
        this.hot_level_tip = hot_level_tip;
    }

    /**
     * May return null; callers reading publish state must check before calling its getters.
     */
    public Publish getPublish() {
        return publish;
    }

    public void setPublish(Publish publish) {
        this.publish = publish;
    }

    public String getTime_code() {
        return time_code;
    }

    public void setTime_code(String time_code) {
        this.time_code = time_code;
    }

    /**
     * Returns null when the input had no evalResult object. Its price set is stored apart from the
     * outer price fields of the same names.
     */
    public EvalResult getEvalResult() {
        return evalResult;
    }

    public void setEvalResult(EvalResult evalResult) {
        this.evalResult = evalResult;
    }

    /**
     * May return null. The count inside it is a String, not a number.
     */
    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }


    public String getShare_to_customer_report_url() {
        return share_to_customer_report_url;
    }

    public void setShare_to_customer_report_url(String share_to_customer_report_url) {
        this.share_to_customer_report_url = share_to_customer_report_url;
    }

    public String getInterior() {
        return interior;
    }

    public void setInterior(String interior) {
        this.interior = interior;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getOld_report_url() {
        return old_report_url;
    }

    public void setOld_report_url(String old_report_url) {
        this.old_report_url = old_report_url;
    }

    public String getSurface() {
        return surface;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public String getShare_to_dealer_report_url() {
        return share_to_dealer_report_url;
    }

    public void setShare_to_dealer_report_url(String share_to_dealer_report_url) {
        this.share_to_dealer_report_url = share_to_dealer_report_url;
    }

    /**
     * Returns a boxed Double that may be null. Auto-unboxing it into a double throws
     * NullPointerException in that case.
     */
    public Double getC2b_price() {
        return c2b_price;
    }

    public void setC2b_price(Double c2b_price) {
        this.c2b_price = c2b_price;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }

    public String getSurface_value() {
        return surface_value;
    }

    public void setSurface_value(String surface_value) {
        this.surface_value = surface_value;
    }

    public String getTransferTimes() {
        return transferTimes;
    }

    public void setTransferTimes(String transferTimes) {
        this.transferTimes = transferTimes;
    }

    public String getProv_name() {
        return prov_name;
    }

    public void setProv_name(String prov_name) {
        this.prov_name = prov_name;
    }

    public Double getHigh_b2c_price() {
        return high_b2c_price;
    }

    public void setHigh_b2c_price(Double high_b2c_price) {
        this.high_b2c_price = high_b2c_price;
    }

    /**
     * Returns 0 both when the value was 0 and when it was missing.
     */
    public int getUser_correct() {
        return user_correct;
    }

    public void setUser_correct(int user_correct) {
        this.user_correct = user_correct;
    }

    /**
     * Returns the nested object, or null when absent; its price is a String, unlike this class's
     * Double prices.
     */
    public NewCarPriceBean getNewCarPrice() {
        return newCarPrice;
    }

    public void setNewCarPrice(NewCarPriceBean newCarPrice) {
        this.newCarPrice = newCarPrice;
    }

    public String getReg_month() {
        return reg_month;
    }

    public void setReg_month(String reg_month) {
        this.reg_month = reg_month;
    }

    public Double getB2c_price() {
        return b2c_price;
    }

    public void setB2c_price(Double b2c_price) {
        this.b2c_price = b2c_price;
    }

    /**
     * Primitive int, so a missing value reads as 0.
     */
    public int getMonthDiff() {
        return monthDiff;
    }

    public void setMonthDiff(int monthDiff) {
        this.monthDiff = monthDiff;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHotLevel() {
        return hotLevel;
    }

    public void setHotLevel(String hotLevel) {
        this.hotLevel = hotLevel;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getWorkState() {
        return workState;
    }

    public void setWorkState(String workState) {
        this.workState = workState;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getShare_to_customer_preview_url() {
        return share_to_customer_preview_url;
    }

    public void setShare_to_customer_preview_url(String share_to_customer_preview_url) {
        this.share_to_customer_preview_url = share_to_customer_preview_url;
    }

    public String getReg_date_tip() {
        return reg_date_tip;
    }

    public void setReg_date_tip(String reg_date_tip) {
        this.reg_date_tip = reg_date_tip;
    }

    public Double getLow_b2c_price() {
        return low_b2c_price;
    }

    public void setLow_b2c_price(Double low_b2c_price) {
        this.low_b2c_price = low_b2c_price;
    }

    public Double getC2c_price() {
        return c2c_price;
    }

    public void setC2c_price(Double c2c_price) {
        this.c2c_price = c2c_price;
    }

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    /**
     * Returns the stored object, or null; every field inside it is a String.
     */
    public ModelInfoBean getModelInfo() {
        return modelInfo;
    }

    public void setModelInfo(ModelInfoBean modelInfo) {
        this.modelInfo = modelInfo;
    }

    public String getWorkState_value() {
        return workState_value;
    }

    public void setWorkState_value(String workState_value) {
        this.workState_value = workState_value;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }

    public Double getLow_c2b_price() {
        return low_c2b_price;
    }

    public void setLow_c2b_price(Double low_c2b_price) {
        this.low_c2b_price = low_c2b_price;
    }

    public Double getHigh_c2b_price() {
        return high_c2b_price;
    }

    public void setHigh_c2b_price(Double high_c2b_price) {
        this.high_c2b_price = high_c2b_price;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getMile_tip() {
        return mile_tip;
    }

    public void setMile_tip(String mile_tip) {
        this.mile_tip = mile_tip;
    }

    public String getNew_car_price_tip() {
        return new_car_price_tip;
    }

    public void setNew_car_price_tip(String new_car_price_tip) {
        this.new_car_price_tip = new_car_price_tip;
    }

    public FactorsBean getFactors() {
        return factors;
    }

    public void setFactors(FactorsBean factors) {
        this.factors = factors;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    public String getReg_year() {
        return reg_year;
    }

    public void setReg_year(String reg_year) {
        this.reg_year = reg_year;
    }

    public String getShare_to_dealer_preview_url() {
        return share_to_dealer_preview_url;
    }

    public void setShare_to_dealer_preview_url(String share_to_dealer_preview_url) {
        this.share_to_dealer_preview_url = share_to_dealer_preview_url;
    }

    public String getInterior_value() {
        return interior_value;
    }

    public void setInterior_value(String interior_value) {
        this.interior_value = interior_value;
    }

    public String getMake_date() {
        return make_date;
    }

    public void setMake_date(String make_date) {
        this.make_date = make_date;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing items through it
     * changes this object. It is null when the key was absent, which differs from an empty list.
     */
    public List<SaleCycleTipBean> getSale_cycle_tip() {
        return sale_cycle_tip;
    }

    /**
     * Stores the caller's list reference as is; later changes the caller makes to that list show
     * through the getter.
     */
    public void setSale_cycle_tip(List<SaleCycleTipBean> sale_cycle_tip) {
        this.sale_cycle_tip = sale_cycle_tip;
    }

    /**
     * This outer dealer_price is independent of evalResult.getDealer_price(). No code in this
     * class copies one into the other, so a caller must choose which source to read.
     */
    public Double getDealer_price() {
        return dealer_price;
    }

    public void setDealer_price(Double dealer_price) {
        this.dealer_price = dealer_price;
    }

    public Double getIndividual_price() {
        return individual_price;
    }

    public void setIndividual_price(Double individual_price) {
        this.individual_price = individual_price;
    }

    public Double getHelp_sold_price() {
        return help_sold_price;
    }

    public void setHelp_sold_price(Double help_sold_price) {
        this.help_sold_price = help_sold_price;
    }

    public Double getDealer_buy_price() {
        return dealer_buy_price;
    }

    public void setDealer_buy_price(Double dealer_buy_price) {
        this.dealer_buy_price = dealer_buy_price;
    }

    public Double getDealer_auction_price() {
        return dealer_auction_price;
    }

    public void setDealer_auction_price(Double dealer_auction_price) {
        this.dealer_auction_price = dealer_auction_price;
    }

    public Double getDealer_low_buy_price() {
        return dealer_low_buy_price;
    }

    public void setDealer_low_buy_price(Double dealer_low_buy_price) {
        this.dealer_low_buy_price = dealer_low_buy_price;
    }

    public Double getDealer_low_auction_price() {
        return dealer_low_auction_price;
    }

    public void setDealer_low_auction_price(Double dealer_low_auction_price) {
        this.dealer_low_auction_price = dealer_low_auction_price;
    }

    /**
     * Accessor for a field declared further down; field order has no effect on Java or on Gson
     * binding.
     */
    public Double getIndividual_low_sold_price() {
        return individual_low_sold_price;
    }

    public void setIndividual_low_sold_price(Double individual_low_sold_price) {
        this.individual_low_sold_price = individual_low_sold_price;
    }

    public Double getDealer_low_sold_price() {
        return dealer_low_sold_price;
    }

    public void setDealer_low_sold_price(Double dealer_low_sold_price) {
        this.dealer_low_sold_price = dealer_low_sold_price;
    }

    public Double getDealer_high_sold_price() {
        return dealer_high_sold_price;
    }

    public void setDealer_high_sold_price(Double dealer_high_sold_price) {
        this.dealer_high_sold_price = dealer_high_sold_price;
    }

    public Double getLow_help_sold_price() {
        return low_help_sold_price;
    }

    public void setLow_help_sold_price(Double low_help_sold_price) {
        this.low_help_sold_price = low_help_sold_price;
    }

    /**
     * Returns null when the input had no stockTrend object; each list inside can also be null on
     * its own.
     */
    public StockTrend getStockTrend() {
        return stockTrend;
    }

    public void setStockTrend(StockTrend stockTrend) {
        this.stockTrend = stockTrend;
    }

    /**
     * Placed after the accessors but behaves like any other field. It stays null when absent, and
     * its key is individual_low_sold_price.
     */
    private Double individual_low_sold_price;

    /**
     * Holds three trend series, one each for country, province and city. Because the fields are
     * declared as ArrayList, Gson creates ArrayList instances for them. Each list is null when its
     * key is missing and empty when the input array is empty, so callers must handle both cases.
     */
    public static class StockTrend implements Serializable {

        private ArrayList<CarStockTrendInfo> country;
        private ArrayList<CarStockTrendInfo> province;
        private ArrayList<CarStockTrendInfo> city;

        /**
         * Returns the live list, not a copy; mutations through it change this object.
         */
        public ArrayList<CarStockTrendInfo> getCountry() {
            return country;
        }

        public void setCountry(ArrayList<CarStockTrendInfo> country) {
            this.country = country;
        }

        public ArrayList<CarStockTrendInfo> getProvince() {
            return province;
        }

        public void setProvince(ArrayList<CarStockTrendInfo> province) {
            this.province = province;
        }

        public ArrayList<CarStockTrendInfo> getCity() {
            return city;
        }

        public void setCity(ArrayList<CarStockTrendInfo> city) {
            this.city = city;
        }
    }

    /**
     * 库存
     */
    public static class Stock implements Serializable {
        /**
         * The count is a String, so numeric comparisons need a parse, which throws
         * NumberFormatException on text that is not a number.
         */
        private String num;
        private String series_name;
        /**
         * Kept as an unparsed string; no date handling happens here.
         */
        private String update_time;

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getSeries_name() {
            return series_name;
        }

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }
    }

    /**
     * 评估结果
     */
    public class EvalResult implements Serializable {

        /**
         * 收车价
         */
        private Double dealer_price;

        /**
         * 详情页评估价格
         *
         *个人估值
         */
        private Double individual_price;

        /**
         * 帮卖价格
         */
        private Double help_sold_price;

        /**
         * 同行收车价格
         */
        private Double dealer_buy_price;

        /**
         * 同行最高收购价
         */
        private Double dealer_auction_price;

        /**
         * 同行收车低价
         */
        private Double dealer_low_buy_price;

        /**
         * 同行最低收购价
         */
        private Double dealer_low_auction_price;

        /**
         * 用于个人定价的参考价格
         */
        private Double individual_low_sold_price;

        /**
         * 同行售车低价
         */
        private Double dealer_low_sold_price;

        /**
         * 同行售车高价
         */
        private Double dealer_high_sold_price;

        /**
         * 帮卖低价
         */
        private Double low_help_sold_price;

        /**
         * EvalResult is declared without static, unlike the other holders. Creating one in code
         * therefore needs an enclosing instance (outer.new EvalResult()). Java serialization of an
         * EvalResult also writes the enclosing MakePriceInfo it refers to.
         */
        public Double getDealer_price() {
            return dealer_price;
        }

        public void setDealer_price(Double dealer_price) {
            this.dealer_price = dealer_price;
        }

        /**
         * Returns null when the key was absent; the outer getIndividual_price() is a separate
         * value.
         */
        public Double getIndividual_price() {
            return individual_price;
        }

        public void setIndividual_price(Double individual_price) {
            this.individual_price = individual_price;
        }

        public Double getHelp_sold_price() {
            return help_sold_price;
        }

        public void setHelp_sold_price(Double help_sold_price) {
            this.help_sold_price = help_sold_price;
        }

        public Double getDealer_buy_price() {
            return dealer_buy_price;
        }

        public void setDealer_buy_price(Double dealer_buy_price) {
            this.dealer_buy_price = dealer_buy_price;
        }

        public Double getDealer_auction_price() {
            return dealer_auction_price;
        }

        public void setDealer_auction_price(Double dealer_auction_price) {
            this.dealer_auction_price = dealer_auction_price;
        }

        public Double getDealer_low_buy_price() {
            return dealer_low_buy_price;
        }

        public void setDealer_low_buy_price(Double dealer_low_buy_price) {
            this.dealer_low_buy_price = dealer_low_buy_price;
        }

        public Double getDealer_low_auction_price() {
            return dealer_low_auction_price;
        }

        public void setDealer_low_auction_price(Double dealer_low_auction_price) {
            this.dealer_low_auction_price = dealer_low_auction_price;
        }

        /**
         * Separate from the outer field of the same name; setting one never changes the other.
         */
        public Double getIndividual_low_sold_price() {
            return individual_low_sold_price;
        }

        public void setIndividual_low_sold_price(Double individual_low_sold_price) {
            this.individual_low_sold_price = individual_low_sold_price;
        }

        public Double getDealer_low_sold_price() {
            return dealer_low_sold_price;
        }

        public void setDealer_low_sold_price(Double dealer_low_sold_price) {
            this.dealer_low_sold_price = dealer_low_sold_price;
        }

        public Double getDealer_high_sold_price() {
            return dealer_high_sold_price;
        }

        public void setDealer_high_sold_price(Double dealer_high_sold_price) {
            this.dealer_high_sold_price = dealer_high_sold_price;
        }

        /**
         * Like every getter in this class, returns a boxed Double that must be null-checked before
         * unboxing.
         */
        public Double getLow_help_sold_price() {
            return low_help_sold_price;
        }

        public void setLow_help_sold_price(Double low_help_sold_price) {
            this.low_help_sold_price = low_help_sold_price;
        }
    }

    /**
     * One entry of the sale-cycle list, pairing a tip text with a colour string. Both fields are
     * null when missing, and no colour format is checked here.
     */
    public static class SaleCycleTipBean implements Serializable {

        private String tip;
        /**
         * Stored as text; any parse into a colour value is left to the caller and can fail on
         * unexpected strings.
         */
        private String color;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }

    /**
     * Four boxed Double factors keyed good, excellent, normal and default. Any of them is null
     * when missing, so check each before unboxing.
     */
    public static class FactorsBean implements Serializable {
        private Double good;
        private Double excellent;
        private Double normal;
        /**
         * The key "default" is a Java reserved word and cannot be a field name. The annotation
         * maps that key onto defaultX, so renaming this field is safe for Gson but removing the
         * annotation breaks the binding.
         */
        @SerializedName("default")
        private Double defaultX;

        public Double getGood() {
            return good;
        }

        public void setGood(Double good) {
            this.good = good;
        }

        public Double getExcellent() {
            return excellent;
        }

        public void setExcellent(Double excellent) {
            this.excellent = excellent;
        }

        public Double getNormal() {
            return normal;
        }

        public void setNormal(Double normal) {
            this.normal = normal;
        }

        /**
         * Returns the value read from the key "default", or null when that key is absent.
         */
        public Double getDefaultX() {
            return defaultX;
        }

        public void setDefaultX(Double defaultX) {
            this.defaultX = defaultX;
        }
    }


    /**
     * Model description in which every field, including ids, years and price, is a String. Nothing
     * here parses them, so callers must convert and handle null or non-numeric text.
     */
    public static class ModelInfoBean implements Serializable {
        private String brand_name;//车品牌名称
        private String short_name;
        /**
         * Because this is a String, checks must compare against text such as "1" with equals, not
         * against an int.
         */
        private String model_status;//1在产，2停产，0未知
        private String liter;//发动机排量
        private String discharge_standard;//排放标准
        private String gear_type;//变速箱
        private String star;//档次
        private String liter_turbo;
        private String maker_type;//厂商类别
        /**
         * bid and sid are String ids; equality must use equals, not ==.
         */
        private String bid;//品牌id
        private String sid;//车系id
        private String market_date;
        private String price;
        private String maker_name;//厂商名称
        private String name;//车型名称
        private String year;
        private String level;//车型级别
        private String ssname;//子车系品牌
        /**
         * The year bounds are Strings, so comparing them directly is text ordering. For example
         * "9".compareTo("10") is positive, so "9" sorts after "10"; parse to int before comparing
         * ranges.
         */
        private String max_reg_year;
        private String sname;//车系名字
        private String min_reg_year;
        private String id;
        /**
         * Kept as a raw string; any structure inside it is decoded elsewhere, if at all.
         */
        private String highlight_config;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getLiter() {
            return liter;
        }

        public void setLiter(String liter) {
            this.liter = liter;
        }

        public String getMaker_name() {
            return maker_name;
        }

        public void setMaker_name(String maker_name) {
            this.maker_name = maker_name;
        }

        public String getSsname() {
            return ssname;
        }

        public void setSsname(String ssname) {
            this.ssname = ssname;
        }

        public String getMarket_date() {
            return market_date;
        }

        public void setMarket_date(String market_date) {
            this.market_date = market_date;
        }

        public String getGear_type() {
            return gear_type;
        }

        public void setGear_type(String gear_type) {
            this.gear_type = gear_type;
        }

        public String getStar() {
            return star;
        }

        public void setStar(String star) {
            this.star = star;
        }

        public String getModel_status() {
            return model_status;
        }

        public void setModel_status(String model_status) {
            this.model_status = model_status;
        }

        public String getDischarge_standard() {
            return discharge_standard;
        }

        public void setDischarge_standard(String discharge_standard) {
            this.discharge_standard = discharge_standard;
        }

        public String getSname() {
            return sname;
        }

        public void setSname(String sname) {
            this.sname = sname;
        }

        public String getShort_name() {
            return short_name;
        }

        public void setShort_name(String short_name) {
            this.short_name = short_name;
        }

        public String getMax_reg_year() {
            return max_reg_year;
        }

        public void setMax_reg_year(String max_reg_year) {
            this.max_reg_year = max_reg_year;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMaker_type() {
            return maker_type;
        }

        public void setMaker_type(String maker_type) {
            this.maker_type = maker_type;
        }

        public String getMin_reg_year() {
            return min_reg_year;
        }

        public void setMin_reg_year(String min_reg_year) {
            this.min_reg_year = min_reg_year;
        }

        public String getLiter_turbo() {
            return liter_turbo;
        }

        public void setLiter_turbo(String liter_turbo) {
            this.liter_turbo = liter_turbo;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getHighlight_config() {
            return highlight_config;
        }

        public void setHighlight_config(String highlight_config) {
            this.highlight_config = highlight_config;
        }

        /**
         * Returns null when brand_name was absent, as with every String getter here.
         */
        public String getBrand_name() {
            return brand_name;
        }

        public void setBrand_name(String brand_name) {
            this.brand_name = brand_name;
        }
    }

    /**
     * New-car price details, all held as Strings, including price, which unlike the outer Double
     * prices may hold non-numeric text. Every field is null when its key is missing.
     */
    public static class NewCarPriceBean implements Serializable {
        private String price;

        private String dealer_name;

        /**
         * Free-text status; branching on it needs equals against the exact string.
         */
        private String status;

        /**
         * Unparsed string; no date format is enforced.
         */
        private String report_date;

        private String label;

        private String dealer_url;

        private String msg;


        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getReport_date() {
            return report_date;
        }

        public void setReport_date(String report_date) {
            this.report_date = report_date;
        }

        public String getDealer_url() {
            return dealer_url;
        }

        public void setDealer_url(String dealer_url) {
            this.dealer_url = dealer_url;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDealer_name() {
            return dealer_name;
        }

        public void setDealer_name(String dealer_name) {
            this.dealer_name = dealer_name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }


    /**
     * Publish state. The two int flags default to 0 when their keys are missing, and expiry_time
     * is an unparsed string.
     */
    public static class Publish  implements Serializable{

        /**
         * Primitive int; an absent key and an explicit 0 read the same.
         */
        private int is_show;
        private String expiry_time;
        /**
         * Same default rule: 0 when missing, with no distinction from a sent 0.
         */
        private int is_publish_circle;

        /**
         * String id, null when absent; compare with equals.
         */
        private String article_id;

        public int getIs_publish_circle() {
            return is_publish_circle;
        }

        public void setIs_publish_circle(int is_publish_circle) {
            this.is_publish_circle = is_publish_circle;
        }

        public String getExpiry_time() {
            return expiry_time;
        }

        public void setExpiry_time(String expiry_time) {
            this.expiry_time = expiry_time;
        }

        public int getIs_show() {
            return is_show;
        }

        public void setIs_show(int is_show) {
            this.is_show = is_show;
        }

        /**
         * Returns the stored id as is, or null.
         */
        public String getArticle_id() {
            return article_id;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }
    }

}
