/*
 * Holds one car listing read from JSON by Gson, with no logic beyond plain accessors, so every
 * value a caller reads is exactly what was last deserialized or set. The top-level class carries
 * flat listing fields: identity, location, model text, price and evaluation figures, seller and
 * dealer contact, status and time text. It also points to static nested holders for dealer, model
 * detail, new-car price, recommendations, price history, detail tag and dialog content, telephone
 * location, consignment, video and share data. Every nested class implements Serializable, so the
 * whole graph can be written with Java serialization; any new field type must do the same.
 */
package com.peldevia.amoycar.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarBaseInfo implements Serializable{

    /**
     * Gson reads a boolean field only from JSON true or false, or a quoted form of those, and
     * throws on a number. So show_card must not arrive as 0 or 1, unlike show_url, which is an
     * int.
     */
    public boolean isShow_card() {
        return show_card;
    }

    public void setShow_card(boolean show_card) {
        this.show_card = show_card;
    }

    private String source_name;


    //别人的车还是自己的车
    private int is_owner = -1;

    /**
     * Returns -1 when the JSON had no is_owner key or sent null for it. The initializer runs
     * before Gson writes fields, and Gson does not store null into a primitive. Callers can
     * therefore tell a missing value from an explicit 0.
     */
    public int getIs_owner() {
        return is_owner;
    }

    public void setIs_owner(int is_owner) {
        this.is_owner = is_owner;
    }

    /**
     * The score is kept as text, so any numeric use must parse it first.
     */
    public String getDealer_score() {
        return dealer_score;
    }

    public void setDealer_score(String dealer_score) {
        this.dealer_score = dealer_score;
    }

    /**
     * Returns the nested dealer object, or null when the response had no dealer key. It is
     * separate from the flat dealer_id, dealer_name, dealer_address and dealer_tel fields, and
     * nothing here keeps the two in step.
     */
    public DealerBean getDealer() {
        return dealer;
    }

    public void setDealer(DealerBean dealer) {
        this.dealer = dealer;
    }

    private String dealer_score;
    /**
     * This field has no access modifier, yet Gson still fills it, because Gson reads every
     * non-static, non-transient field regardless of access.
     */
    DealerBean dealer;



    public String getService_money() {
        return service_money;
    }

    public void setService_money(String service_money) {
        this.service_money = service_money;
    }

    //佣金
    private String service_money;
    /**
     * This is independent of service_money: each has its own JSON key and setter, and neither
     * value is derived from the other here.
     */
    private String show_service_money;

    public String getShow_service_money() {
        return show_service_money;
    }

    public void setShow_service_money(String show_service_money) {
        this.show_service_money = show_service_money;
    }

    public String getDeclare() {
        return declare;
    }

    public void setDeclare(String declare) {
        this.declare = declare;
    }

    /**
     * Unrelated to PriceTraceBean.declare; the two share a name but are filled from different JSON
     * objects.
     */
    private String declare;

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    private String detail_url;


    /**
     * An int, so a quoted integer such as "1" still parses, but a fractional or non-numeric value
     * makes Gson fail the whole parse, not just this field.
     */
    public int getInspected() {
        return inspected;
    }

    public void setInspected(int inspected) {
        this.inspected = inspected;
    }

    private int inspected;

    public int getQa_flag() {
        return qa_flag;
    }

    public void setQa_flag(int qa_flag) {
        this.qa_flag = qa_flag;
    }

    private int qa_flag;
    /**
     * Kept as text even when the JSON sends a number, since Gson reads a JSON number into a String
     * field as its literal text.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getProv_name() {
        return prov_name;
    }

    public void setProv_name(String prov_name) {
        this.prov_name = prov_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCar_desc() {
        return car_desc;
    }

    public void setCar_desc(String car_desc) {
        this.car_desc = car_desc;
    }

    /**
     * Holds a single picture address, separate from the picUrls array; a response may fill one
     * without the other.
     */
    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    /**
     * Returns the text as received, so any arithmetic must parse it first. A value carrying
     * non-digit characters, as the sample beside the field does, makes Double.parseDouble throw
     * NumberFormatException.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMile_age() {
        return mile_age;
    }

    public void setMile_age(String mile_age) {
        this.mile_age = mile_age;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getReg_year() {
        return reg_year;
    }

    public void setReg_year(String reg_year) {
        this.reg_year = reg_year;
    }

    public String getGear_type() {
        return gear_type;
    }

    public void setGear_type(String gear_type) {
        this.gear_type = gear_type;
    }

    public String getGear_name() {
        return gear_name;
    }

    public void setGear_name(String gear_name) {
        this.gear_name = gear_name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLiter() {
        return liter;
    }

    public void setLiter(String liter) {
        this.liter = liter;
    }

    public String getLiter_turbo() {
        return liter_turbo;
    }

    public void setLiter_turbo(String liter_turbo) {
        this.liter_turbo = liter_turbo;
    }

    public String getSeries_level() {
        return series_level;
    }

    public void setSeries_level(String series_level) {
        this.series_level = series_level;
    }

    public String getMaker_type() {
        return maker_type;
    }

    public void setMaker_type(String maker_type) {
        this.maker_type = maker_type;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public String getDischarge_standard() {
        return discharge_standard;
    }

    public void setDischarge_standard(String discharge_standard) {
        this.discharge_standard = discharge_standard;
    }

    /**
     * tel and tel_url are separate keys; neither is built from the other here.
     */
    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel_url() {
        return tel_url;
    }

    public void setTel_url(String tel_url) {
        this.tel_url = tel_url;
    }

    public String getContactor() {
        return contactor;
    }

    public void setContactor(String contactor) {
        this.contactor = contactor;
    }

    public String getSeller_type() {
        return seller_type;
    }

    public void setSeller_type(String seller_type) {
        this.seller_type = seller_type;
    }

    public String getRaw_dealer_id() {
        return raw_dealer_id;
    }

    public void setRaw_dealer_id(String raw_dealer_id) {
        this.raw_dealer_id = raw_dealer_id;
    }

    public String getDealer_id() {
        return dealer_id;
    }

    public void setDealer_id(String dealer_id) {
        this.dealer_id = dealer_id;
    }

    public String getDealer_name() {
        return dealer_name;
    }

    public void setDealer_name(String dealer_name) {
        this.dealer_name = dealer_name;
    }

    public String getCar_source() {
        return car_source;
    }

    public void setCar_source(String car_source) {
        this.car_source = car_source;
    }

    public String getCar_status() {
        return car_status;
    }

    public void setCar_status(String car_status) {
        this.car_status = car_status;
    }

    /**
     * Time text as received. Sorting with String.compareTo matches time order only when every
     * value uses the same zero-padded layout, so parse the text with a date formatter before
     * comparing values from different sources.
     */
    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getGrab_time() {
        return grab_time;
    }

    public void setGrab_time(String grab_time) {
        this.grab_time = grab_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getModel_price() {
        return model_price;
    }

    public void setModel_price(String model_price) {
        this.model_price = model_price;
    }

    public String getEval_price() {
        return eval_price;
    }

    public void setEval_price(String eval_price) {
        this.eval_price = eval_price;
    }

    public String getNext_year_eval_price() {
        return next_year_eval_price;
    }

    public void setNext_year_eval_price(String next_year_eval_price) {
        this.next_year_eval_price = next_year_eval_price;
    }

    /**
     * vpr is a double, while vpr_illustration, vpr_advice and vpr_tag are Strings and vprFactor is
     * an int. Each maps to its own key. A missing vpr reads as 0.0, which cannot be told apart
     * from a real zero.
     */
    public double getVpr() {
        return vpr;
    }

    public void setVpr(double vpr) {
        this.vpr = vpr;
    }

    public String getVpr_illustration() {
        return vpr_illustration;
    }

    public void setVpr_illustration(String vpr_illustration) {
        this.vpr_illustration = vpr_illustration;
    }

    public String getVpr_advice() {
        return vpr_advice;
    }

    public void setVpr_advice(String vpr_advice) {
        this.vpr_advice = vpr_advice;
    }

    public String getSync_pub() {
        return sync_pub;
    }

    public void setSync_pub(String sync_pub) {
        this.sync_pub = sync_pub;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public void setReject_reason(String reject_reason) {
        this.reject_reason = reject_reason;
    }

    public String getSold_date() {
        return sold_date;
    }

    public void setSold_date(String sold_date) {
        this.sold_date = sold_date;
    }

    public String getTlci_date() {
        return tlci_date;
    }

    public void setTlci_date(String tlci_date) {
        this.tlci_date = tlci_date;
    }

    public String getCar_service() {
        return car_service;
    }

    public void setCar_service(String car_service) {
        this.car_service = car_service;
    }

    public String getAudit_date() {
        return audit_date;
    }

    public void setAudit_date(String audit_date) {
        this.audit_date = audit_date;
    }

    public String getPrice_change_time() {
        return price_change_time;
    }

    public void setPrice_change_time(String price_change_time) {
        this.price_change_time = price_change_time;
    }

    public String getStatus_change_time() {
        return status_change_time;
    }

    public void setStatus_change_time(String status_change_time) {
        this.status_change_time = status_change_time;
    }

    public String getPrice_reduce_offset() {
        return price_reduce_offset;
    }

    public void setPrice_reduce_offset(String price_reduce_offset) {
        this.price_reduce_offset = price_reduce_offset;
    }

    public String getPrice_reduce_rate() {
        return price_reduce_rate;
    }

    public void setPrice_reduce_rate(String price_reduce_rate) {
        this.price_reduce_rate = price_reduce_rate;
    }

    /**
     * Kept as text, so a count used in a condition must be parsed; an empty string makes
     * Integer.parseInt throw.
     */
    public String getPrice_reduce_count() {
        return price_reduce_count;
    }

    public void setPrice_reduce_count(String price_reduce_count) {
        this.price_reduce_count = price_reduce_count;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getRe_eval() {
        return re_eval;
    }

    public void setRe_eval(String re_eval) {
        this.re_eval = re_eval;
    }

    public String getDealer_address() {
        return dealer_address;
    }

    public void setDealer_address(String dealer_address) {
        this.dealer_address = dealer_address;
    }

    public String getDealer_tel() {
        return dealer_tel;
    }

    public void setDealer_tel(String dealer_tel) {
        this.dealer_tel = dealer_tel;
    }

    /**
     * Bound to the camel-case key modelInfo, unlike most keys here, which use underscores. Returns
     * null when that key was absent.
     */
    public ModelInfoBean getModelInfo() {
        return modelInfo;
    }

    public void setModelInfo(ModelInfoBean modelInfo) {
        this.modelInfo = modelInfo;
    }

    public String getCar_code() {
        return car_code;
    }

    public void setCar_code(String car_code) {
        this.car_code = car_code;
    }

    /**
     * register_date and reg_date are separate fields with separate keys. Nothing here copies one
     * into the other or falls back between them.
     */
    public String getRegister_date() {
        return register_date;
    }

    public void setRegister_date(String register_date) {
        this.register_date = register_date;
    }

    public int getVprFactor() {
        return vprFactor;
    }

    public void setVprFactor(int vprFactor) {
        this.vprFactor = vprFactor;
    }

    /**
     * cityName and city_name bind to the keys cityName and city_name. A response may fill either,
     * both or neither, and nothing here falls back from one to the other. The same holds for
     * provName and prov_name.
     */
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public String getStockCount() {
        return stockCount;
    }

    public void setStockCount(String stockCount) {
        this.stockCount = stockCount;
    }



    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getVpr_tag() {
        return vpr_tag;
    }

    public void setVpr_tag(String vpr_tag) {
        this.vpr_tag = vpr_tag;
    }

    /**
     * Unlike the text price field, this is a double. Gson accepts a plain or quoted number here
     * and leaves 0.0 when the key is absent.
     */
    public double getPrice_with_tax() {
        return price_with_tax;
    }

    public void setPrice_with_tax(double price_with_tax) {
        this.price_with_tax = price_with_tax;
    }

    /**
     * A long, so a JSON value with a fractional part, such as 1500.5, makes Gson fail the parse
     * instead of truncating it.
     */
    public long getMonth_pay() {
        return month_pay;
    }

    public void setMonth_pay(long month_pay) {
        this.month_pay = month_pay;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public int getRisk_level() {
        return risk_level;
    }

    public void setRisk_level(int risk_level) {
        this.risk_level = risk_level;
    }

    public int getAuthorized() {
        return authorized;
    }

    public void setAuthorized(int authorized) {
        this.authorized = authorized;
    }

    public String getShared_url() {
        return shared_url;
    }

    public void setShared_url(String shared_url) {
        this.shared_url = shared_url;
    }

    public NewCarPriceBean getNew_car_price() {
        return new_car_price;
    }

    public void setNew_car_price(NewCarPriceBean new_car_price) {
        this.new_car_price = new_car_price;
    }

    public boolean isHas_koubei_data() {
        return has_koubei_data;
    }

    public void setHas_koubei_data(boolean has_koubei_data) {
        this.has_koubei_data = has_koubei_data;
    }

    public RecommendCarsBean getRecommend_cars() {
        return recommend_cars;
    }

    public void setRecommend_cars(RecommendCarsBean recommend_cars) {
        this.recommend_cars = recommend_cars;
    }

    /**
     * Reads false both when the key was absent and when it was sent as false.
     */
    public boolean isCertificated() {
        return certificated;
    }

    public void setCertificated(boolean certificated) {
        this.certificated = certificated;
    }

    /**
     * Returns the stored array itself, not a copy, so writing to its elements changes this object.
     * Returns null when no picUrls key was present.
     */
    public String[] getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(String[] picUrls) {
        this.picUrls = picUrls;
    }

    /**
     * Returns the stored list reference. Gson fills a List-typed field with an ArrayList whose
     * entries keep the JSON array order; nothing here sorts them.
     */
    public List<PriceTraceBean> getPrice_trace() {
        return price_trace;
    }

    public void setPrice_trace(List<PriceTraceBean> price_trace) {
        this.price_trace = price_trace;
    }

    /**
     * The Java name differs from the JSON key car_detail_tag. If another field in this class is
     * given the same serialized name, Gson throws when it builds the adapter for CarBaseInfo.
     */
    @SerializedName("car_detail_tag")
    private CarDetailTag carDetailTag;
    @SerializedName("price_desc")
    private String priceDesc;
    /**
     * TelCity holds int ids, while the top-level city and prov are Strings. The two sets come from
     * different keys and are not reconciled.
     */
    private TelCity tel_location;
    private Consign consign;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList; Gson
     * creates one for this field type.
     */
    private ArrayList<VideoInfo> video_info;
    private boolean is_record;
    private String url;
    private String city;
    private String prov;
    private String city_name;
    private String prov_name;


    /**
     * Stored exactly as received, with no length or format check.
     */
    private String vin;

    /**
     * 是否置顶
     */
    private boolean stick = false;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Reads false when the key is absent, from the initializer and from Java's own default alike.
     */
    public boolean isStick() {
        return stick;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }

    public CarDetailTag getCarDetailTag() {
        return carDetailTag;
    }

    public void setCarDetailTag(CarDetailTag carDetailTag) {
        this.carDetailTag = carDetailTag;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public TelCity getTel_location() {
        return tel_location;
    }

    public void setTel_location(TelCity tel_location) {
        this.tel_location = tel_location;
    }

    public Consign getConsign() {
        return consign;
    }

    public void setConsign(Consign consign) {
        this.consign = consign;
    }

    public ArrayList<VideoInfo> getVideo_info() {
        return video_info;
    }

    public void setVideo_info(ArrayList<VideoInfo> video_info) {
        this.video_info = video_info;
    }

    public boolean isIs_record() {
        return is_record;
    }

    public void setIs_record(boolean is_record) {
        this.is_record = is_record;
    }

    /**
     * An int code that defaults to 0 when absent, so 0 cannot be told apart from a missing value.
     */
    public int getContact_type() {
        return contact_type;
    }

    public void setContact_type(int contact_type) {
        this.contact_type = contact_type;
    }

    /**
     * An int flag, whereas the similarly named show_card is a boolean; each needs JSON of its own
     * type.
     */
    public int getShow_url() {
        return show_url;
    }

    public void setShow_url(int show_url) {
        this.show_url = show_url;
    }

    private int show_url;
    private int contact_type;
    private boolean show_card;


    /**
     * A static nested class, so Gson and Java serialization can create it without an enclosing
     * CarBaseInfo. It groups a tag's title and images with an optional list of dialog entries.
     */
    public static class CarDetailTag implements Serializable{
        /**
         * title : asdfasdf
         * img : alsdjfkajsdf
         */

        private String title;
        private String img;
        /**
         * Bound by its own name to the key dialog_img, while the list below is renamed by
         * annotation.
         */
        private String dialog_img;

        public String getDialog_img() {
            return dialog_img;
        }

        public void setDialog_img(String dialog_img) {
            this.dialog_img = dialog_img;
        }

        /**
         * Filled from the key dialog_content in JSON array order. It is null, not empty, when the
         * key is absent, so a loop over getDialogContent needs a null check.
         */
        @SerializedName("dialog_content")
        private ArrayList<DialogContent> dialogContent;

        public ArrayList<DialogContent> getDialogContent() {
            return dialogContent;
        }

        public void setDialogContent(ArrayList<DialogContent> dialogContent) {
            this.dialogContent = dialogContent;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
        /**
         * A title and sub_content pair. It must stay Serializable, or writing any CarBaseInfo that
         * holds a CarDetailTag throws NotSerializableException.
         */
        public static class DialogContent implements Serializable {
            private String title;
            private String sub_content;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSub_content() {
                return sub_content;
            }

            public void setSub_content(String sub_content) {
                this.sub_content = sub_content;
            }
        }
    }

    /**
     * Its city_id and prov_id are ints, so a quoted digit string still parses, but a non-numeric
     * id fails the whole parse. Its names are plain text.
     */
    public static class TelCity implements Serializable {
        private int city_id;
        private String city_name;
        private int prov_id;
        private String prov_name;

        public int getCity_id() {
            return city_id;
        }

        public void setCity_id(int city_id) {
            this.city_id = city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public int getProv_id() {
            return prov_id;
        }

        public void setProv_id(int prov_id) {
            this.prov_id = prov_id;
        }

        public String getProv_name() {
            return prov_name;
        }

        public void setProv_name(String prov_name) {
            this.prov_name = prov_name;
        }
    }

    /**
     * Pairs an int is_show flag with a url. Nothing here enforces that url is set when is_show is
     * non-zero.
     */
    public static class Consign implements Serializable {
        private int is_show;
        private String url;

        public int getIs_show() {
            return is_show;
        }

        public void setIs_show(int is_show) {
            this.is_show = is_show;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Two strings, thumbs and path, kept as received with no check that either is present.
     */
    public static class VideoInfo implements Serializable {
        private String thumbs;
        private String path;

        public String getThumbs() {
            return thumbs;
        }

        public void setThumbs(String thumbs) {
            this.thumbs = thumbs;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Every field is a String, including ids, years and price, so numeric JSON values parse as
     * their literal text. Comparisons must therefore parse first: the sample price 0.00 compared
     * as text does not equal "0". It is filled from the modelInfo key.
     */
    public static class ModelInfoBean implements Serializable{
        /**
         * id : 171329
         * drive_name :
         * model_status : 5
         * highlight_config :
         * name : 2009款 3.6 GS 舒畅版
         * short_name : 新2009款
         * market_date : 201002
         * stop_make_year : 2012
         * level_id : 5
         * level : 中型车
         * sname : 丰田
         * ssname : 凯美瑞
         * maker_name : 国产
         * maker_type : 进口
         * star : 加强版
         * sid : 63483
         * bid : 323
         * year :
         * price : 0.00
         * discharge_standard :
         * gear_type :
         * liter :
         * liter_turbo :
         * min_reg_year :
         * max_reg_year :
         */

        private String id;
        private String drive_name;
        private String model_status;
        private String highlight_config;
        private String name;
        private String short_name;
        private String market_date;
        private String stop_make_year;
        private String level_id;
        private String level;
        private String sname;
        private String ssname;
        private String maker_name;
        /**
         * Separate from the top-level maker_type; the two may differ, and nothing here syncs them.
         */
        private String maker_type;
        private String star;
        private String sid;
        private String bid;
        private String year;
        /**
         * Independent of CarBaseInfo.price and NewCarPriceBean.price; each has its own JSON
         * object.
         */
        private String price;
        private String discharge_standard;
        private String gear_type;
        private String liter;
        private String liter_turbo;
        private String min_reg_year;
        private String max_reg_year;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDrive_name() {
            return drive_name;
        }

        public void setDrive_name(String drive_name) {
            this.drive_name = drive_name;
        }

        public String getModel_status() {
            return model_status;
        }

        public void setModel_status(String model_status) {
            this.model_status = model_status;
        }

        public String getHighlight_config() {
            return highlight_config;
        }

        public void setHighlight_config(String highlight_config) {
            this.highlight_config = highlight_config;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShort_name() {
            return short_name;
        }

        public void setShort_name(String short_name) {
            this.short_name = short_name;
        }

        public String getMarket_date() {
            return market_date;
        }

        public void setMarket_date(String market_date) {
            this.market_date = market_date;
        }

        public String getStop_make_year() {
            return stop_make_year;
        }

        public void setStop_make_year(String stop_make_year) {
            this.stop_make_year = stop_make_year;
        }

        public String getLevel_id() {
            return level_id;
        }

        public void setLevel_id(String level_id) {
            this.level_id = level_id;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getSname() {
            return sname;
        }

        public void setSname(String sname) {
            this.sname = sname;
        }

        public String getSsname() {
            return ssname;
        }

        public void setSsname(String ssname) {
            this.ssname = ssname;
        }

        public String getMaker_name() {
            return maker_name;
        }

        public void setMaker_name(String maker_name) {
            this.maker_name = maker_name;
        }

        public String getMaker_type() {
            return maker_type;
        }

        public void setMaker_type(String maker_type) {
            this.maker_type = maker_type;
        }

        public String getStar() {
            return star;
        }

        public void setStar(String star) {
            this.star = star;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDischarge_standard() {
            return discharge_standard;
        }

        public void setDischarge_standard(String discharge_standard) {
            this.discharge_standard = discharge_standard;
        }

        public String getGear_type() {
            return gear_type;
        }

        public void setGear_type(String gear_type) {
            this.gear_type = gear_type;
        }

        public String getLiter() {
            return liter;
        }

        public void setLiter(String liter) {
            this.liter = liter;
        }

        public String getLiter_turbo() {
            return liter_turbo;
        }

        public void setLiter_turbo(String liter_turbo) {
            this.liter_turbo = liter_turbo;
        }

        public String getMin_reg_year() {
            return min_reg_year;
        }

        public void setMin_reg_year(String min_reg_year) {
            this.min_reg_year = min_reg_year;
        }

        public String getMax_reg_year() {
            return max_reg_year;
        }

        public void setMax_reg_year(String max_reg_year) {
            this.max_reg_year = max_reg_year;
        }
    }

    /**
     * Like the other booleans, this must arrive as JSON true or false.
     */
    private boolean has_koubei_data;
    private RecommendCarsBean recommend_cars;
    private boolean certificated;
    /**
     * The name given matches the field name, so it changes nothing now, but it keeps the key fixed
     * if the field is renamed.
     */
    @SerializedName("share")
    private ShareBean share;

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    public static class ShareBean implements Serializable{
        @SerializedName("share_type")
        private String shareType;
        @SerializedName("text")
        private String text;
        @SerializedName("sub_title")
        private String subTitle;

        public String getShareType() {
            return shareType;
        }

        public void setShareType(String shareType) {
            this.shareType = shareType;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }
    }
    /**
     * Stays null when the response omits price_trace, so callers must check for null before
     * iterating.
     */
    private List<PriceTraceBean> price_trace;
    /**
     * Bound to the camel-case key picUrls, not pic_urls.
     */
    private String[] picUrls;
    private String dealer_address;
    private String dealer_tel;

    /**
     * Null unless the JSON object contains modelInfo; the flat model_id and model_name fields stay
     * usable without it.
     */
    private ModelInfoBean modelInfo;
    private String car_code;
    private String register_date;
    private int vprFactor;
    private String cityName;
    private String provName;
    private String stockCount;
    private String tag;
    private String vpr_tag;
    private double price_with_tax;
    /**
     * The monthly figure is integral. A missing key reads as 0, the same as an explicit zero.
     */
    private long month_pay;
    private int favorite_count;//被收藏次数
    private int risk_level;//风险等级
    private int authorized;
    private String shared_url;
    /**
     * Null when the key is absent; callers that read its label or price must check for null first.
     */
    private NewCarPriceBean new_car_price;

    private String re_eval;


    private String title;
    private String car_desc;
    private String pic_url;
    private String brand_id;
    private String brand_name;
    private String series_id;
    private String series_name;
    private String model_id;
    private String model_name;      //2016款 V版
    private String price;           //80.20万
    private String mile_age;        //1.20万
    private String reg_date;        //201606
    private String reg_year;        //2016
    private String gear_type;       //AutoTransmission
    private String gear_name;       //自动
    private String color;           //黑色
    private String liter;           //1.4
    private String liter_turbo;     //T
    private String series_level;    //微型车
    private String maker_type;      //国产
    private String fuel_type;       //汽油
    private String discharge_standard; //国4  (排放标准)
    private String tel;
    private String tel_url;
    private String contactor;
    private String seller_type;     //personal
    private String raw_dealer_id;
    private String dealer_id;
    private String dealer_name;
    private String car_source;      //disk
    private String car_status;      //normal
    private String tlci_date;       //201601283
    private String post_time;       //1988/04/05 23:50:11
    private String grab_time;
    private String update_time;     //1988/04/05 23:50:11
    private String model_price;     //588.12
    private String eval_price;      //77.61
    private String next_year_eval_price;//67.3
    private double vpr;               //2.67
    private String vpr_illustration;//360
    private String vpr_advice;
    private String sync_pub;        //0
    private String reject_reason;   //价格相差比大
    private String sold_date;       //2016/01/28 12:59:44

    private String car_service;     //质保:三包 过户:30天 收车:15天
    private String audit_date;      //2016/01/28 12:59:44


    private String price_change_time;   //3533423
    private String status_change_time;  //35343243
    /**
     * These counters and offsets are Strings, so ordering by compareTo is textual. For example,
     * "100" sorts before "35", so parse them before comparing.
     */
    private String price_reduce_offset; //35
    private String price_reduce_rate;   //50
    private String price_reduce_count;  //2



    /**
     * Its price is text, and the sample in the comment is a range, so one Double.parseDouble call
     * on it throws; splitting on the dash gives the two bounds. Its code, status and stop_make
     * fields are ints that read 0 when absent.
     */
    public static class NewCarPriceBean implements Serializable {
        /**
         * price : 20.25-31.36
         * code : 1
         * label : 指导价
         * dealer_url :
         * dealer_name :
         * report_date :
         * status : 0
         */

        private String price;
        private int code;
        private String label;
        private String dealer_url;
        private String dealer_name;
        private String report_date;
        private int status;
        private int stop_make;

        public int getStop_make() {
            return stop_make;
        }

        public void setStop_make(int stop_make) {
            this.stop_make = stop_make;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getDealer_url() {
            return dealer_url;
        }

        public void setDealer_url(String dealer_url) {
            this.dealer_url = dealer_url;
        }

        public String getDealer_name() {
            return dealer_name;
        }

        public void setDealer_name(String dealer_name) {
            this.dealer_name = dealer_name;
        }

        public String getReport_date() {
            return report_date;
        }

        public void setReport_date(String report_date) {
            this.report_date = report_date;
        }
    }




    /**
     * Two independent lists of CarBean, either of which may be null. For a CarBaseInfo holding
     * recommendations to Java-serialize, CarBean must also be Serializable.
     */
    public static class RecommendCarsBean implements Serializable {
        private List<CarBean> price;
        private List<CarBean> series;

        public List<CarBean> getPrice() {
            return price;
        }

        public void setPrice(List<CarBean> price) {
            this.price = price;
        }

        public List<CarBean> getSeries() {
            return series;
        }

        public void setSeries(List<CarBean> series) {
            this.series = series;
        }


    }

    /**
     * All fields have package access and are still filled by Gson. is_cert is a primitive int,
     * while is_focus is a boxed Boolean, so they behave differently when missing.
     */
    public static class DealerBean implements Serializable {

        String jump_url;
        String uuid;
        String crop_name;
        String crop_type;
        int is_cert;
        String user_name;
        String user_pic;
        String door_pic;
        /**
         * A boxed Boolean that stays null when the key is absent or null, unlike a primitive
         * boolean.
         */
        Boolean is_focus;
        int sale_count;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        /**
         * May return null. Unboxing it directly, as in if (dealer.getIs_focus()), throws
         * NullPointerException, whereas Boolean.TRUE.equals(...) treats null as false.
         */
        public Boolean getIs_focus() {
            return is_focus;
        }

        public void setIs_focus(Boolean is_focus) {
            this.is_focus = is_focus;
        }

        public String getDoor_pic() {
            return door_pic;
        }

        public void setDoor_pic(String door_pic) {
            this.door_pic = door_pic;
        }

        public int getSale_count() {
            return sale_count;
        }

        public void setSale_count(int sale_count) {
            this.sale_count = sale_count;
        }

        public int getIs_cert() {
            return is_cert;
        }

        public void setIs_cert(int is_cert) {
            this.is_cert = is_cert;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }





        public String getCrop_type() {
            return crop_type;
        }

        public void setCrop_type(String crop_type) {
            this.crop_type = crop_type;
        }

        public String getJump_url() {
            return jump_url;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public String getUser_pic() {
            return user_pic;
        }

        public void setUser_pic(String user_pic) {
            this.user_pic = user_pic;
        }

        public String getCrop_name() {
            return crop_name;
        }

        public void setCrop_name(String crop_name) {
            this.crop_name = crop_name;
        }
    }

    /**
     * One entry of the price history. Entries keep the JSON array order, and nothing here sorts
     * them by time.
     */
    public static class PriceTraceBean implements Serializable {
        /**
         * price : 100.0
         * update_time : 2016年2月7日 1:40:37
         * declare : 天龙八部
         */

        private String price;
        /**
         * Time stored as text, so ordering entries by it compares characters, not instants.
         */
        private String update_time;
        private String declare;

        public String getDeclare() {
            return declare;
        }

        public void setDeclare(String declare) {
            this.declare = declare;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

}
